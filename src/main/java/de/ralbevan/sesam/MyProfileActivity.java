/*
 * Screen for listing, editing, adding and deleting password profiles, each holding a name, a
 * password length and a set of special characters. ProfilAdapter receives the list from
 * jsonStorage.getProfile() along with one callback that opens an edit dialog and one that asks
 * before deleting. Each change is made on the list from getProfile, saved through jsonStorage.save
 * and followed by refresh, which only tells the adapter to redraw. The floating button opens the
 * same dialog layout prefilled from Settings and appends a profile with a new id.
 */
package de.ralbevan.sesam;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import de.ralbevan.sesam.model.JsonStorage;
import de.ralbevan.sesam.model.Profil;
import de.ralbevan.sesam.utils.AppDialog;

import java.util.regex.Pattern;

public class MyProfileActivity extends AppCompatActivity
{
    /**
     * Matches text of one or more characters other than line breaks, so an empty name fails the
     * check.
     */
    private static final Pattern MIN_EIN_ZEICHEN = Pattern.compile(".+");

    /**
     * Loaded once in onCreate and kept; unlike MainActivity, this screen does not reload it on
     * resume.
     */
    private JsonStorage jsonStorage;
    private RecyclerView recyclerView;
    private ProfilAdapter mAdapter;
    private Typeface myTypeface;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myprofile);

        jsonStorage = JsonStorage.load(this);
        myTypeface = Typeface.createFromAsset(getAssets(), "NotoSerif-Italic.ttf");

        recyclerView = findViewById(R.id.recycler_view);
        // The first callback edits the tapped profile in place, the second removes it after a
        // confirmation.
        mAdapter = new ProfilAdapter(this, jsonStorage.getProfile(), profil -> {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppDialogTheme);
            builder.setTitle("Edit entry");
            View v = getLayoutInflater().inflate(R.layout.dialog_profile, null);
            final EditText e_name = v.findViewById(R.id.name);
            e_name.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                    // ignored
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    // ignored
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // matches() needs the whole text to fit the pattern, so a name holding a line
                    // break fails as well as an empty one.
                    boolean matchFound = MIN_EIN_ZEICHEN.matcher(s.toString()).matches();
                    if( !matchFound )
                    {
                        // The error only marks the field; the OK handler reads the name without
                        // looking at it.
                        e_name.setError("This entry must conatin at least one character");
                    }
                    else
                    {
                        e_name.setError(null);
                    }
                }
            });
            // Set after the watcher is attached, so the check already runs on the prefilled name
            // when the dialog opens.
            e_name.setText(profil.getName());
            final EditText e_laenge = v.findViewById(R.id.length);
            e_laenge.setText(profil.getLength() + "");
            final EditText e_sonder = v.findViewById(R.id.sonderzeichen);
            e_sonder.setTypeface(myTypeface);
            e_sonder.setText(profil.getSonderzeichen());
            builder.setView(v);
            builder.setPositiveButton("OK", (dialog, which) -> {
                // A length that is no number, such as an empty one, is refused and the profile stays as
                // it was.
                final Integer length = parseLength(e_laenge);
                if( length == null )
                {
                    return;
                }
                // Fields are written only after the length has parsed, so a refused length leaves
                // name and special characters unchanged too.
                profil.setName(e_name.getText().toString());
                profil.setLength(length);
                profil.setSonderzeichen(e_sonder.getText().toString());

                jsonStorage.save(this);
                Toast.makeText(this, profil.getName() + " changed", Toast.LENGTH_LONG).show();
                refresh();
                dialog.dismiss();
            });
            builder.show();
        }, profil -> {
            AppDialog.yesNoAlertDialog(this, "Delete?", "Do you want to delete this entry?",
                    (dialog, which) -> {
                        // remove finds the entry through Profil's equals. Domains that still carry
                        // this profile's id are left as they are; MainActivity then finds no
                        // profile for them and shows its toast.
                        jsonStorage.getProfile().remove(profil);
                        jsonStorage.save(this);
                        Toast.makeText(this, profil.getName() + " deleted", Toast.LENGTH_LONG).show();
                        refresh();
                    },
                    null
            );
        });

        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        refresh();

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(v -> {
            // Created on each tap, so the defaults reflect the settings as they are now.
            Settings settings = new Settings(this);

            final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppDialogTheme);
            builder.setTitle("New entry");
            View v1 = getLayoutInflater().inflate(R.layout.dialog_profile, null);
            final EditText e_name = v1.findViewById(R.id.name);
            e_name.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                    // ignored
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    // ignored
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    boolean matchFound = MIN_EIN_ZEICHEN.matcher(s.toString()).matches();
                    if( !matchFound )
                    {
                        e_name.setError("This entry must conatin at least one character");
                    }
                    else
                    {
                        e_name.setError(null);
                    }
                }
            });
            final EditText e_laenge = v1.findViewById(R.id.length);
            // A new profile starts with the default length and special characters from Settings.
            e_laenge.setText(settings.getLengthOfPasswords() + "");
            final EditText e_sonder = v1.findViewById(R.id.sonderzeichen);
            e_sonder.setText(settings.getSpecialCharacters());
            e_sonder.setTypeface(myTypeface);
            builder.setView(v1);
            builder.setPositiveButton("OK", (dialog, which) -> {
                final Integer length = parseLength(e_laenge);
                if( length == null )
                {
                    return;
                }
                // The new id is one above the highest existing id, or 0 for an empty list. With
                // ids 0, 3 and 1 it becomes 1, then 4, then stays 4.
                int newProfilID = 0;
                for( Profil profil : jsonStorage.getProfile() )
                {
                    if( profil.getId() >= newProfilID )
                    {
                        newProfilID = profil.getId() + 1;
                    }
                }

                Profil profil = new Profil();
                profil.setId(newProfilID);
                profil.setName(e_name.getText().toString());
                profil.setLength(length);
                profil.setSonderzeichen(e_sonder.getText().toString());

                // Appended to the list the adapter shows, then saved and redrawn.
                jsonStorage.getProfile().add(profil);
                jsonStorage.save(this);
                Toast.makeText(this, profil.getName() + " added", Toast.LENGTH_LONG).show();
                refresh();
                dialog.dismiss();
            });
            builder.show();
        });
    }

    /**
     * Returns null, after a toast, when the field holds no number.
     */
    private Integer parseLength(EditText e_laenge)
    {
        // parseInt accepts any int text, so "0" or "-3" come back unchanged; text that is no int,
        // like "", "12a" or a number too large for int, gives the toast and null.
        try
        {
            return Integer.parseInt(e_laenge.getText().toString());
        }
        catch( NumberFormatException e )
        {
            Toast.makeText(this, "The length must be a number", Toast.LENGTH_LONG).show();
            return null;
        }
    }

    private void refresh()
    {
        // Redraws every row, since callers change the list without reporting which item changed.
        mAdapter.notifyDataSetChanged();
    }
}
