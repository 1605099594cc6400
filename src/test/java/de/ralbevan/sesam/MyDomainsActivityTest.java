/*
 * Drives MyDomainsActivity through its dialogs as a user would, then checks what reached the
 * storage file and the list. A second profile is stored first, so the spinner has two entries to
 * choose from. It adds two domains, edits the first and deletes the second.
 */
package de.ralbevan.sesam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import de.ralbevan.sesam.model.Domain;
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
public class MyDomainsActivityTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void addsEditsAndDeletesDomains()
    {
        JsonStorage storage = JsonStorage.load(app);
        Profil second = new Profil();
        second.setId(2);
        second.setName("Second");
        // Together with the default profile, id 1, this puts Second at spinner position 1.
        storage.getProfile().add(second);
        storage.save(app);

        MyDomainsActivity activity = Robolectric.setupActivity(MyDomainsActivity.class);
        add(activity, "a.org");
        // Both are new Domain objects. They take the spinner's first profile and are listed in the
        // order added.
        add(activity, "b.org");

        // Edit a.org: new name, second profile.
        tapRow(activity, 0, R.id.bearbeiten);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText("c.org");
        ((Spinner) dialog.findViewById(R.id.profil)).setSelection(1);
        // Position 1 is Second, so a.org becomes c.org with profile id 2.
        Fixtures.ok(dialog);

        // Delete b.org after confirmation.
        tapRow(activity, 1, R.id.loeschen);
        // Row 1 is b.org, and ok presses Yes in the confirmation.
        Fixtures.ok(ShadowDialog.getLatestDialog());

        List<Domain> stored = JsonStorage.load(app).getDomains();
        assertEquals(1, stored.size());
        assertEquals("c.org", stored.get(0).getName());
        assertEquals(2, stored.get(0).getProfilID());
        // Editing leaves the use count at 0.
        assertEquals(0, stored.get(0).getUsecount());
        assertEquals(1, ((ListView) activity.findViewById(R.id.list)).getCount());
    }

    private static void add(MyDomainsActivity activity, String name)
    {
        activity.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        Fixtures.ok(dialog);
    }

    /**
     * Taps the row, then the edit or delete button of the dialog that it opens.
     */
    private static void tapRow(MyDomainsActivity activity, int position, int button)
    {
        ListView list = activity.findViewById(R.id.list);
        // The view argument can be null because the activity's listener reads only the position.
        list.performItemClick(null, position, 0);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
