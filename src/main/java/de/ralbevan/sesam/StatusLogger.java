/*
 * Receives each status message sesam reports while deriving a password.
 */
package de.ralbevan.sesam;

public interface StatusLogger
{
    public void onStatus(String text);
}
