/*
 * Shared test helpers and data. Tests call storeDomain before starting the activity under test, so
 * that the activity reads the seeded file. idleUntil waits for the password derivation, which
 * finishes on another thread. ok confirms a dialog and then runs whatever the click posted.
 */
package de.ralbevan.sesam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import de.ralbevan.sesam.model.Domain;
import de.ralbevan.sesam.model.JsonStorage;

import java.util.function.BooleanSupplier;

/**
 * Test data shared by the tests: a stored domain and its password under the default settings.
 */
public final class Fixtures
{
    public static final String DOMAIN = "example.org";
    public static final String MASTER = "secret";
    /**
     * Worked out once outside the app: PBKDF2-HMAC-SHA1 of DOMAIN + MASTER, salt Base64("pepper"),
     * 4096 iterations, 512 bits, written in the default profile's characters, length 10.
     */
    public static final String PASSWORD = "AbT0t6iQNH";

    private Fixtures()
    {
    }

    /**
     * Stores a domain of the default profile (id 1) in sesam.json.
     */
    public static void storeDomain(Context context, String name)
    {
        // Loads afresh each time, so repeated calls append to what earlier calls saved. The new
        // domain keeps use count 0.
        JsonStorage storage = JsonStorage.load(context);
        Domain domain = new Domain();
        domain.setName(name);
        domain.setProfilID(1);
        storage.getDomains().add(domain);
        storage.save(context);
    }

    /**
     * Runs the main looper until done holds: Rx delivers the derived password from a real io thread.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException
    {
        // Runs at most 1000 rounds of 10 ms, about ten seconds. On timeout it returns quietly, and
        // the caller's next assertion reports the failure.
        for( int i = 0; i < 1000 && !done.getAsBoolean(); i++ )
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Presses the dialog's OK button.
     */
    public static void ok(Dialog dialog)
    {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the click posted on the main looper, before the test checks any
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
