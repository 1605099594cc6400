/*
 * Runs as the autofill authentication screen: the user picks a stored domain, enters the master
 * password and taps the button to derive a password on a background thread, then taps the shown
 * password to return it. Domains and profiles come from JsonStorage, which is reloaded from disk
 * whenever the spinner is rebuilt, and each derivation raises the domain's use count and saves
 * before deriving. Tapping the password builds a FillResponse through AutofillHelper from the
 * AssistStructure in the launch intent and stores it in mReplyIntent; finish turns that field into
 * RESULT_OK, or into RESULT_CANCELED when no password was chosen.
 */
package de.ralbevan.sesam.autofill;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.assist.AssistStructure;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.os.Bundle;
import android.service.autofill.FillResponse;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.autofill.AutofillManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.ralbevan.sesam.R;
import de.ralbevan.sesam.Sesam;
import de.ralbevan.sesam.model.Domain;
import de.ralbevan.sesam.model.JsonStorage;
import de.ralbevan.sesam.model.Profil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;

/**
 * {@link Activity} that lets the user generate a password and returns a
 * {@link FillResponse} containing it as the result.
 */
public class AuthActivity extends Activity {

    /**
     * Holds the authentication result and stays null until a derived password is tapped, which is
     * exactly what finish checks to pick the result code.
     */
    private Intent mReplyIntent;
    /**
     * Replaced by a fresh load from disk on every spinner refresh, so objects taken from an
     * earlier instance, such as a captured Domain or Profil, are not the ones in the current
     * lists.
     */
    private JsonStorage jsonStorage;
    private Spinner domainSpinner;
    /**
     * The last derived password, null while none is shown.
     */
    private String mPassword;

    /**
     * Builds the sender the autofill service attaches to its authentication response. Request code
     * 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for the same intent and issues
     * a new one; the framework adds the assist structure extra when it launches the activity.
     */
    static IntentSender getAuthIntentSenderForResponse(Context context) {
        final Intent intent = new Intent(context, AuthActivity.class);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
                .getIntentSender();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        jsonStorage = JsonStorage.load(this);
        final EditText masterPwdText = findViewById(R.id.masterpwd);
        domainSpinner = findViewById(R.id.domain);
        refreshSpinnerItems();

        final View autofillInfo = findViewById(R.id.autofillInfo);
        autofillInfo.setVisibility(View.VISIBLE);

        final TextView clickInstruction = findViewById(R.id.clickOnPasswordText);
        clickInstruction.setText("Click on password to use it for autofill");
        final Button button = findViewById(R.id.button);
        final TextView pwdTxt = findViewById(R.id.pwd);
        pwdTxt.setTypeface(Typeface.createFromAsset(getAssets(), "NotoSerif-Italic.ttf"));
        final ProgressBar progressBar = findViewById(R.id.progress);
        final TextView detail = findViewById(R.id.detail);
        button.setOnClickListener(v -> {
            final Domain domain = (Domain) domainSpinner.getSelectedItem();
            if (domain == null) {
                // A null selection means the spinner has no domains to show.
                Toast.makeText(this, "You must specify a master password and a domain", Toast.LENGTH_SHORT).show();
                return;
            }
            final Profil profil = jsonStorage.getProfilById(domain.getProfilID());
            final String masterpwd = masterPwdText.getText().toString();
            detail.setText("");
            pwdTxt.setText("please wait...");
            // Cleared before deriving so a tap on the interim "please wait..." text is ignored by
            // the password listener.
            mPassword = null;
            // An empty master password, or a profile that is gone, is rejected. The button stays
            // disabled until the result arrives, so repeated taps cannot start parallel derivations.
            if (profil != null && !masterpwd.equals("")) {
                button.setEnabled(false);
                // The use count is raised, the list re-sorted in Domain's natural order and saved
                // before the derivation starts, so the new count is stored even if no password
                // ever arrives.
                domain.setUsecount(domain.getUsecount() + 1);
                Collections.sort(jsonStorage.getDomains());
                jsonStorage.save(this);
                // The refresh reloads storage from disk, so the domain to reselect is matched by
                // name rather than by object.
                refreshSpinnerItems(domain);
                // The derivation runs on the io scheduler and its result is delivered on the main
                // thread, where the views may be updated and the button enabled again.
                Observable.create((ObservableEmitter<String> emitter) -> {
                    emitter.onNext(Sesam.getPasswordSesam(this, masterpwd, domain, profil, progressBar, detail));
                    emitter.onComplete();
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(sesamPassword -> {
                            mPassword = sesamPassword;
                            pwdTxt.setText(sesamPassword);
                            button.setEnabled(true);
                        });
            } else {
                Toast.makeText(this, "You must specify a master password and a domain", Toast.LENGTH_SHORT).show();
            }
        });
        // Tapping a derived password hands it to the autofill framework as the authentication
        // result.
        pwdTxt.setOnClickListener((v) -> {
            if (mPassword == null) {
                return;
            }
            // 1. Get the AssistStructure from the Intent.
            final Intent intent = getIntent();
            final AssistStructure structure = intent.getParcelableExtra(AutofillManager.EXTRA_ASSIST_STRUCTURE);

            // 2. Parse the structure, create a FillResponse with the generated password
            //    and set the response to the result.
            mReplyIntent = new Intent();
            // The reply carries a response with one dataset that fills every detected password
            // field with mPassword.
            final FillResponse fillResponse = AutofillHelper.newResponse(this, structure,
                    mPassword);
            mReplyIntent.putExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT, fillResponse);
            finish();
        });
    }

    private void refreshSpinnerItems() {
        refreshSpinnerItems(null);
    }

    /**
     * Rebuilds the adapter from a fresh load; with toActivate null the adapter's default selection
     * stays, otherwise the first domain with the same name is selected without animation.
     */
    private void refreshSpinnerItems(Domain toActivate) {
        jsonStorage = JsonStorage.load(this);
        final ArrayAdapter<Domain> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, jsonStorage.getDomains());
        domainSpinner.setAdapter(arrayAdapter);
        if (toActivate != null) {
            for (int i = 0; i < jsonStorage.getDomains().size(); i++) {
                if (jsonStorage.getDomains().get(i).getName().equals(toActivate.getName())) {
                    domainSpinner.setSelection(i, false);
                    break;
                }
            }
        }
    }

    @Override
    public void finish() {
        // Prepare result code and return the data.
        if (mReplyIntent != null) {
            setResult(RESULT_OK, mReplyIntent);
        } else {
            // Reached on back press or whenever no password was tapped, so the autofill framework
            // gets no authentication result.
            setResult(RESULT_CANCELED);
        }
        super.finish();
    }
}
