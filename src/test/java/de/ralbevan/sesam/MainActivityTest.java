/*
 * Robolectric tests of MainActivity's derive button, using storage seeded through Fixtures. One
 * test checks a full derivation together with its use-count bookkeeping and reordering. The other
 * two cover the cases where nothing may be derived or copied: no master password, no domain, or a
 * domain whose profile is missing.
 */
package de.ralbevan.sesam;

import static de.ralbevan.sesam.Fixtures.DOMAIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import de.ralbevan.sesam.model.Domain;
import de.ralbevan.sesam.model.JsonStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void derivesTheSelectedDomainsPasswordAndPutsTheMostUsedFirst() throws Exception
    {
        // Two domains are stored in this order, both at use count 0, so spinner position 1 is
        // expected to be DOMAIN.
        Fixtures.storeDomain(app, "other.org");
        Fixtures.storeDomain(app, DOMAIN);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Spinner domains = activity.findViewById(R.id.domain);
        domains.setSelection(1);
        ((EditText) activity.findViewById(R.id.masterpwd)).setText(Fixtures.MASTER);
        activity.findViewById(R.id.button).performClick();

        TextView pwd = activity.findViewById(R.id.pwd);
        // The derivation finishes off the main thread, and pwd shows "please wait..." until the
        // result arrives.
        Fixtures.idleUntil(() -> !pwd.getText().toString().equals("please wait..."));
        assertEquals(Fixtures.PASSWORD, pwd.getText().toString());
        List<Domain> stored = JsonStorage.load(app).getDomains();
        assertEquals(DOMAIN, stored.get(0).getName());
        // Using DOMAIN raised its count to 1 and moved it ahead of other.org, and the spinner
        // selection follows it to its new position.
        assertEquals(1, stored.get(0).getUsecount());
        assertEquals(DOMAIN, domains.getSelectedItem().toString());
    }

    @Test
    public void emptyMasterPasswordDerivesNothing()
    {
        Fixtures.storeDomain(app, DOMAIN);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The master password field is left empty.
        activity.findViewById(R.id.button).performClick();

        assertEquals("You must specify a master password and a domain", ShadowToast.getTextOfLatestToast());
        // pwd keeps its waiting text and the use count stays 0, so the toast is the only effect.
        assertEquals("please wait...", ((TextView) activity.findViewById(R.id.pwd)).getText().toString());
        assertEquals(0, JsonStorage.load(app).getDomains().get(0).getUsecount());
    }

    @Test
    public void withoutADomainOrItsProfileNothingIsDerivedOrCopied() throws Exception
    {
        Fixtures.storeDomain(app, DOMAIN);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.masterpwd)).setText(Fixtures.MASTER);
        activity.findViewById(R.id.button).performClick();
        TextView pwd = activity.findViewById(R.id.pwd);
        Fixtures.idleUntil(() -> !pwd.getText().toString().equals("please wait..."));

        // The domain is deleted elsewhere: the list is empty on return.
        JsonStorage storage = JsonStorage.load(app);
        // The domain is removed behind the activity's back, while pwd still holds the password
        // derived above.
        storage.getDomains().clear();
        storage.save(app);
        // Passing through pause and resume makes the activity pick up the changed storage.
        controller.pause().resume();
        pwd.performClick();
        // With no domain selected, tapping the old password copies nothing.
        assertFalse(((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        activity.findViewById(R.id.button).performClick();
        assertEquals("You must specify a master password and a domain", ShadowToast.getTextOfLatestToast());

        // A file without a profile list: the domain's profile is not found.
        Files.write(new File(Environment.getExternalStorageDirectory(), "Sesam/sesam.json").toPath(),
                ("{\"domains\":[{\"name\":\"" + DOMAIN + "\",\"profilID\":1}]}").getBytes());
        // Resume rereads the file just written, which names a domain of profile 1 but has no
        // profile list.
        controller.pause().resume();
        activity.findViewById(R.id.button).performClick();
        // There is one toast for each refused click, the earlier one and this one; the first,
        // successful derivation showed none.
        assertEquals(2, ShadowToast.shownToastCount());
        // The domain was read without a usecount field, hence 0, and the refused click did not
        // raise it.
        assertEquals(0, JsonStorage.load(app).getDomains().get(0).getUsecount());
    }
}
