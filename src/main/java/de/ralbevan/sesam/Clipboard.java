/*
 * Puts text on the system clipboard as a plain-text clip labelled "simple text", replacing
 * whatever primary clip was there.
 */
package de.ralbevan.sesam;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class Clipboard
{
    private Clipboard()
    {
    }

    public static void save(Context context, String s)
    {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("simple text", s);
        clipboard.setPrimaryClip(clip);
    }
}
