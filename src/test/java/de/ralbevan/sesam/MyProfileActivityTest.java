/*
 * Drives MyProfileActivity's add, edit and delete dialogs and checks the stored profile list.
 * Storage starts with the default profile, id 1, in row 0. The second test makes sure that a
 * dialog whose length field is empty neither changes a profile nor adds one.
 */
package de.ralbevan.sesam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import de.ralbevan.sesam.model.JsonStorage;
import de.ralbevan.sesam.model.Profil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void addsEditsAndDeletesProfiles()
    {
        MyProfileActivity activity = Robolectric.setupActivity(MyProfileActivity.class);
        activity.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A new profile starts from the settings' length and special characters.
        assertEquals("10", text(dialog, R.id.length));
        // With untouched settings, the fields show the settings' starting values, and the length
        // is expected to be 10.
        assertEquals(new Settings(app).getSpecialCharacters(), text(dialog, R.id.sonderzeichen));
        ((EditText) dialog.findViewById(R.id.name)).setText("Short");
        // Added after the default profile, so it becomes row 1.
        Fixtures.ok(dialog);

        // Row 1 is the new profile: edit its length.
        tapRow(activity, 1, R.id.bearbeiten);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.length)).setText("6");
        Fixtures.ok(dialog);

        // Row 0 is the default profile: delete it.
        tapRow(activity, 0, R.id.loeschen);
        // Confirming the delete leaves the new profile as the only one.
        Fixtures.ok(ShadowDialog.getLatestDialog());

        List<Profil> stored = JsonStorage.load(app).getProfile();
        assertEquals(1, stored.size());
        // The new profile got id 2, one past the default profile's id 1.
        assertEquals(2, stored.get(0).getId());
        assertEquals("Short", stored.get(0).getName());
        assertEquals(6, stored.get(0).getLength());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void anEmptyLengthChangesAndAddsNothing()
    {
        MyProfileActivity activity = Robolectric.setupActivity(MyProfileActivity.class);
        tapRow(activity, 0, R.id.bearbeiten);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("Renamed");
        ((EditText) dialog.findViewById(R.id.length)).setText("");
        // The name is changed but the length is empty, so OK must keep both the old name and the
        // old length.
        Fixtures.ok(dialog);
        activity.findViewById(R.id.fab).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.length)).setText("");
        // A new profile with an empty length must not be added.
        Fixtures.ok(dialog);

        List<Profil> stored = JsonStorage.load(app).getProfile();
        assertEquals(1, stored.size());
        // Still the default profile, with its name unchanged and length 10.
        assertEquals("Default", stored.get(0).getName());
        assertEquals(10, stored.get(0).getLength());
    }

    private static String text(Dialog dialog, int id)
    {
        return ((EditText) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Taps the row, then the edit or delete button of the dialog that it opens.
     */
    private static void tapRow(MyProfileActivity activity, int position, int button)
    {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // RecyclerView lays out its rows through posted work. Without idling first,
        // findViewHolderForAdapterPosition returns null.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
