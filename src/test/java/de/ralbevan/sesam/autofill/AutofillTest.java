/*
 * Tests the autofill service against simulated screens of another app. Each test builds an
 * AssistStructure from real views, sends a FillRequest and reads back the FillResponse. The
 * service first answers with an authentication that launches AuthActivity. Only after the user
 * signs in and taps the derived password does a dataset fill the password field. StructureParser
 * decides which views count as password fields, and screens without one, or the app's own screens,
 * get no response.
 */
package de.ralbevan.sesam.autofill;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.assist.AssistStructure;
import android.content.ComponentName;
import android.content.Intent;
import android.os.CancellationSignal;
import android.service.autofill.Dataset;
import android.service.autofill.FillCallback;
import android.service.autofill.FillContext;
import android.service.autofill.FillRequest;
import android.service.autofill.FillResponse;
import android.service.autofill.IFillCallback;
import android.view.View;
import android.view.autofill.AutofillManager;
import android.view.autofill.AutofillValue;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ralbevan.sesam.Fixtures;
import de.ralbevan.sesam.MainActivity;
import de.ralbevan.sesam.R;
import de.ralbevan.sesam.model.JsonStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AutofillTest
{
    @Test
    public void passwordFieldOfAnotherAppIsFilledAfterSigningIn() throws Exception
    {
        Fixtures.storeDomain(RuntimeEnvironment.getApplication(), Fixtures.DOMAIN);
        // A plain Activity given another package's component, so that its structure reports that
        // app rather than this one.
        Activity login = screen("com.example.shop/.LoginActivity");
        EditText user = field(login, "Email");
        EditText password = field(login, "Password");
        AssistStructure structure = structure(login, user, password);

        // The first answer fills nothing yet. It holds an authentication whose ids list only the
        // password field, not the email field.
        FillResponse locked = fill(structure);
        assertNotNull(locked.getAuthentication());
        assertArrayEquals(new Object[]{password.getAutofillId()}, locked.getAuthenticationIds());

        // The framework fires the authentication with the screen's structure added.
        locked.getAuthentication().sendIntent(RuntimeEnvironment.getApplication(), 0,
                new Intent().putExtra(AutofillManager.EXTRA_ASSIST_STRUCTURE, structure), null, null);
        // The authentication is sent with the screen's structure, as the framework adds it. The
        // activity it started is then read back to build AuthActivity with that same intent.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), intent.getComponent().getClassName());
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
        ((EditText) auth.findViewById(R.id.masterpwd)).setText(Fixtures.MASTER);
        auth.findViewById(R.id.button).performClick();
        TextView pwd = auth.findViewById(R.id.pwd);
        Fixtures.idleUntil(() -> !pwd.getText().toString().equals("please wait..."));
        // Tapping the derived password is what ends AuthActivity with a result.
        pwd.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        // The result carries a new FillResponse under EXTRA_AUTHENTICATION_RESULT, which takes the
        // place of the locked one.
        FillResponse filled = shadowOf(auth).getResultIntent().getParcelableExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT);
        Dataset dataset = filled.getDatasets().get(0);
        // There is one dataset, and it touches only the password field.
        assertEquals(Collections.singletonList(password.getAutofillId()), dataset.getFieldIds());
        assertEquals(Collections.singletonList(AutofillValue.forText(Fixtures.PASSWORD)), dataset.getFieldValues());
    }

    @Test
    public void passwordFieldsAreFoundByHintsElseByTheWholeHintText()
    {
        Activity login = screen("com.example.shop/.LoginActivity");
        // Found through its autofill hint, whatever its hint text says.
        EditText byHint = field(login, "Secret", View.AUTOFILL_HINT_PASSWORD);
        // The hint text says Password, but the username autofill hint rules the field out.
        EditText otherHint = field(login, "Password", View.AUTOFILL_HINT_USERNAME);
        // Has no autofill hint, so it is found by its whole hint text.
        EditText byText = field(login, "PASSWORT");
        // The hint text only contains the word, so this field is not taken.
        EditText partText = field(login, "Enter password");
        EditText plain = field(login, "Name");
        LinearLayout nested = new LinearLayout(login);
        EditText inner = field(login, "password");
        // Sits inside a nested group, so the parser has to walk into child views to find it.
        nested.addView(inner);

        // Results come in view-tree order and are compared by autofill id.
        assertEquals(
                Arrays.asList(byHint.getAutofillId(), byText.getAutofillId(), inner.getAutofillId()),
                new StructureParser(structure(login, byHint, otherHint, byText, partText, plain, nested))
                        .parse().stream().map(AssistStructure.ViewNode::getAutofillId).collect(Collectors.toList()));
    }

    @Test
    public void screensWithoutPasswordFieldAndTheAppsOwnScreensGetNoResponse()
    {
        Activity form = screen("com.example.shop/.SearchActivity");
        // A screen without a password field makes fill return null.
        assertNull(fill(structure(form, field(form, "Search"))));

        Activity own = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A password field on this app's own MainActivity also gives null.
        assertNull(fill(structure(own, field(own, "Password"))));
    }

    @Test
    public void leavingTheSignInScreenWithoutTappingThePasswordFillsNothing()
    {
        // The domain's profile is gone: nothing is derived.
        Fixtures.storeDomain(RuntimeEnvironment.getApplication(), Fixtures.DOMAIN);
        JsonStorage storage = JsonStorage.load(RuntimeEnvironment.getApplication());
        storage.getProfile().clear();
        storage.save(RuntimeEnvironment.getApplication());
        // Started without an autofill intent, so only the sign-in part is exercised.
        AuthActivity auth = Robolectric.setupActivity(AuthActivity.class);
        ((EditText) auth.findViewById(R.id.masterpwd)).setText(Fixtures.MASTER);
        auth.findViewById(R.id.button).performClick();
        // With the profile gone, the click is refused just as when the master password is missing.
        assertEquals("You must specify a master password and a domain", ShadowToast.getTextOfLatestToast());
        assertEquals(0, JsonStorage.load(RuntimeEnvironment.getApplication()).getDomains().get(0).getUsecount());

        // Leaving before any password is tapped cancels with no result intent, so nothing is
        // filled.
        auth.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(auth).getResultCode());
        assertNull(shadowOf(auth).getResultIntent());
    }

    private static Activity screen(String component)
    {
        // unflattenFromString reads "package/.Class", where the leading dot means a class inside
        // that package.
        Intent intent = new Intent().setComponent(ComponentName.unflattenFromString(component));
        return Robolectric.buildActivity(Activity.class, intent).setup().get();
    }

    private static EditText field(Activity activity, String hint, String... autofillHints)
    {
        EditText field = new EditText(activity);
        field.setHint(hint);
        // With no autofill hints given, only the hint text can mark the field.
        field.setAutofillHints(autofillHints);
        return field;
    }

    /**
     * The screen's structure as the framework hands it to an autofill service.
     */
    private static AssistStructure structure(Activity activity, View... views)
    {
        LinearLayout layout = new LinearLayout(activity);
        for( View view : views )
        {
            layout.addView(view);
        }
        // The views must be the activity's content before AssistStructure can capture them.
        activity.setContentView(layout);
        // Snapshot of the activity's view tree as ViewNodes, the form in which the service sees a
        // screen.
        AssistStructure structure = new AssistStructure(activity, true, 0);
        // Set explicitly so that the service sees the package the screen was built for.
        structure.setActivityComponent(activity.getComponentName());
        return structure;
    }

    private static FillResponse fill(AssistStructure structure)
    {
        // An array so that the anonymous callback can store into it. It stays null unless
        // onSuccess runs during onFillRequest, so null covers both a null response and no
        // synchronous answer.
        final FillResponse[] response = new FillResponse[1];
        // One FillContext from the structure, with the root view's autofill id as focused id; the
        // other arguments are left empty or zero.
        FillRequest request = new FillRequest(1, Collections.singletonList(new FillContext(1, structure,
                structure.getWindowNodeAt(0).getRootViewNode().getAutofillId())),
                Collections.emptyList(), null, 0, null, null);
        // IFillCallback.Default ignores every call except onSuccess, which is overridden here to
        // keep the response.
        Robolectric.setupService(MyAutofillService.class).onFillRequest(request, new CancellationSignal(),
                new FillCallback(new IFillCallback.Default()
                {
                    @Override
                    public void onSuccess(FillResponse fillResponse)
                    {
                        response[0] = fillResponse;
                    }
                }, 1));
        return response[0];
    }
}
