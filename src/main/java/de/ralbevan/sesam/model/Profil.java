/*
 * A plain mutable record of one profile, which Domain refers to by id, and whose name is what
 * spinners and lists display through toString.
 */
package de.ralbevan.sesam.model;

/**
 * A password profile: the length and the special characters of the passwords derived for its
 * domains. Gson writes these fields to sesam.json.
 */
public class Profil {
    /**
     * Matched against Domain.getProfilID; nothing in this class keeps ids unique.
     */
    private int id;
    private String name;
    private int length;
    private String sonderzeichen;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getSonderzeichen() {
        return sonderzeichen;
    }

    public void setSonderzeichen(String sonderzeichen) {
        this.sonderzeichen = sonderzeichen;
    }

    @Override
    public String toString() {
        return name;
    }
}
