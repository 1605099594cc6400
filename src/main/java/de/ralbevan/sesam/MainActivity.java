/*
 * Main screen that turns a master password and a chosen domain into a derived password. The domain
 * spinner is filled from JsonStorage, which is reloaded from disk each time the spinner is
 * refreshed, including on every resume, so changes saved by other screens show up here. A button
 * press raises the domain's use count, re-sorts and saves the domains, then runs Sesam off the
 * main thread and shows the result. Tapping the shown password hands it to NotificationHandler,
 * which copies it to the clipboard and posts a notification.
 */
package de.ralbevan.sesam;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.ralbevan.sesam.model.Domain;
import de.ralbevan.sesam.model.JsonStorage;
import de.ralbevan.sesam.model.Profil;
import de.ralbevan.sesam.utils.AppDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;

public class MainActivity extends AppCompatActivity
{
    /**
     * Request code sent with the storage permission request in doRequstPermission.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    /**
     * Reassigned by every refreshSpinnerItems call, which reloads it from disk; the click handler
     * reads the field at click time and so uses the latest load.
     */
    private JsonStorage jsonStorage;
    private Spinner domainSpinner;
    /**
     * The last derived password, null while none is shown.
     */
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The request is only started here; storage is loaded on the next line without waiting for
        // the user's answer.
        requestStoragePermission();
        jsonStorage = JsonStorage.load(this);

        final EditText masterpwd = findViewById(R.id.masterpwd);
        domainSpinner = findViewById(R.id.domain);
        refreshSpinnerItems();
        final Button button = findViewById(R.id.button);
        final TextView pwd = findViewById(R.id.pwd);
        pwd.setTypeface(Typeface.createFromAsset(getAssets(), "NotoSerif-Italic.ttf"));
        final ProgressBar progress = findViewById(R.id.progress);
        final TextView detail = findViewById(R.id.detail);

        button.setOnClickListener(view -> {
            // With an empty domain list getSelectedItem returns null, and so does getProfilById for a
            // profile that is gone. Both end in the toast below.
            final Domain selected = (Domain) domainSpinner.getSelectedItem();
            final Profil profil = selected == null ? null : jsonStorage.getProfilById(selected.getProfilID());
            final String master = masterpwd.getText().toString();
            detail.setText("");
            pwd.setText("please wait...");
            // Cleared before the check, so a tap on the password field while a new one is
            // computed, or after a refused press, copies nothing.
            password = null;

            if( profil != null && !master.equals("") )
            {
                // Kept disabled until the subscriber below receives the result, so one press runs
                // one derivation at a time.
                button.setEnabled(false);
                // Raised and saved before derivation starts; where the entry lands after the sort
                // below is decided by the ordering Domain defines.
                selected.setUsecount(selected.getUsecount() + 1);
                Collections.sort(jsonStorage.getDomains());
                jsonStorage.save(this);
                // Reloads storage and rebuilds the adapter, then selects the entry with the same
                // name, because the sort may have moved it to another position.
                refreshSpinnerItems(selected);

                // getPasswordSesam blocks while PBKDF2 runs, so it is emitted on an io thread; it
                // updates the progress bar and detail text itself through runOnUiThread.
                Observable.create(emitter -> {
                    emitter.onNext(Sesam.getPasswordSesam(this, master, selected, profil, progress, detail));
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // Runs on the main thread because of observeOn, so the views can be set here
                    // directly.
                    password = (String) event;
                    pwd.setText(password);
                    button.setEnabled(true);
                });
            }
            else
            {
                Toast.makeText(this, "You must specify a master password and a domain", Toast.LENGTH_SHORT).show();
            }
        });

        // Tapping a derived password copies it to the clipboard and posts a notification titled
        // with the currently selected domain.
        pwd.setOnClickListener(view -> {
            // Both checks are needed: password stays null until a derivation finishes, and the
            // spinner has no selection when the domain list is empty.
            if( password != null && domainSpinner.getSelectedItem() != null )
            {
                NotificationHandler.setPasswordNotification(this,
                        ((Domain) domainSpinner.getSelectedItem()).getName(),
                        password
                );
            }
        });
    }

    private void refreshSpinnerItems()
    {
        refreshSpinnerItems(null);
    }

    /**
     * With a null forSelection the new adapter leaves the spinner on its first entry. Matching is
     * by name, and the first domain with that name wins.
     */
    private void refreshSpinnerItems(Domain forSelection)
    {
        jsonStorage = JsonStorage.load(this);
        ArrayAdapter<Domain> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, jsonStorage.getDomains());
        domainSpinner.setAdapter(dataAdapter);

        if( forSelection != null )
        {
            for( int i = 0; i < jsonStorage.getDomains().size(); i++ )
            {
                if( jsonStorage.getDomains().get(i).getName().equals(forSelection.getName()) )
                {
                    // false skips the selection animation.
                    domainSpinner.setSelection(i, false);
                    break;
                }
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Also runs right after onCreate, and rebuilds the spinner whenever the user comes back
        // from the settings or domain list screens.
        refreshSpinnerItems();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Each known item opens its screen and reports the event as handled; any other item goes
        // to the default handling.
        switch( item.getItemId() )
        {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_liste:
                startActivity(new Intent(this, MyDomainsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Does nothing when the permission is already held. Otherwise it either explains first through
     * a yes/no dialog or asks at once, as the platform's rationale flag decides.
     */
    public void requestStoragePermission()
    {
        if( ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED )
        {
            // Permission is not granted
            // Should we show an explanation?
            if( ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) )
            {
                // Show an AppDialog explaining why the permission is needed and then request the permission
                AppDialog.yesNoAlertDialog(this,
                        "Permission WRITE_EXTERNAL_STORAGE required",
                        "In order to save your settings in a local json file (~/Sesam/sesam.json), this app needs this permission.",
                        (dialog, which) -> {
                            dialog.dismiss();
                            Toast.makeText(MainActivity.this, "Great :D", Toast.LENGTH_LONG).show();
                            doRequstPermission();
                        },
                        (dialog, which) -> {
                            dialog.dismiss();
                            Toast.makeText(MainActivity.this, "Ok, but you can't use this app then.", Toast.LENGTH_LONG).show();
                            // Declining closes the main screen rather than letting it run without
                            // storage access.
                            finish();
                        }
                );
            }
            else
            {
                // Request the permission
                doRequstPermission();
            }
        }
    }

    /**
     * Shows the system permission prompt; the answer is tagged with
     * MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE as request code.
     */
    private void doRequstPermission()
    {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
    }
}
