/*
 * Receives the broadcast sent when the copied-password notification is dismissed, and overwrites
 * the clipboard with empty text.
 */
package de.ralbevan.sesam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Empties the clipboard when the "Password in clipboard!" notification is dismissed.
 */
public class ClearClipboard extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Clipboard.save(context, "");
    }
}
