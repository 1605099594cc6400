/*
 * Checks that an edited salt reaches Settings and changes the derived password, and that the last
 * entry of the settings list opens MyProfileActivity.
 */
package de.ralbevan.sesam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.widget.ListView;

import de.ralbevan.sesam.model.Domain;
import de.ralbevan.sesam.model.JsonStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void changedSaltChangesPasswordsAndProfilesOpenFromHere()
    {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        ListView list = activity.getListView();
        // Position 0 is the salt preference, and the click opens its edit dialog.
        list.performItemClick(null, 0, 0);
        EditTextPreference salt = (EditTextPreference) activity.findPreference("salt");
        // The text is persisted only when the dialog's OK button is pressed.
        salt.getEditText().setText("salt2");
        ((AlertDialog) salt.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("salt2", new Settings(app).getSalt());
        // A Domain with only a name, passed with profile 1 from storage, so the salt is the only
        // input that differs from the setup behind Fixtures.PASSWORD.
        Domain domain = new Domain();
        domain.setName(Fixtures.DOMAIN);
        // Worked out once outside the app, as Fixtures.PASSWORD but with the salt "salt2".
        assertEquals("JD%#%tZ%rJ", Sesam.getPasswordSesam(app, Fixtures.MASTER, domain, JsonStorage.load(app).getProfilById(1)));

        // The last row of the list is the entry that opens the profiles screen.
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        assertEquals(MyProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
