/*
 * Loads the storage once in onCreate and shows its domains through an ArrayAdapter built on the
 * list that getDomains returned. Tapping a row offers edit, which opens domainDialog on that same
 * object, or delete after a yes/no confirmation. The button passes a fresh Domain through the same
 * dialog. Every change alters jsonStorage's lists in place and then goes through save, which
 * writes the file, shows a toast and refreshes the rows.
 */
package de.ralbevan.sesam;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import de.ralbevan.sesam.model.Domain;
import de.ralbevan.sesam.model.JsonStorage;
import de.ralbevan.sesam.model.Profil;
import de.ralbevan.sesam.utils.AppDialog;

/**
 * Lists the stored domains and adds, edits and deletes them in dialogs. Every change is written
 * back with jsonStorage.save.
 */
public class MyDomainsActivity extends AppCompatActivity
{
    /**
     * Holds everything shown here for the activity's lifetime; it is loaded in onCreate and is not
     * reloaded when the activity resumes.
     */
    private JsonStorage jsonStorage;
    private ArrayAdapter<Domain> adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mydomains);

        jsonStorage = JsonStorage.load(this);
        // ArrayAdapter keeps the given list itself, not a copy, so later changes made through
        // getDomains appear once notifyDataSetChanged runs.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, jsonStorage.getDomains());
        ListView list = findViewById(R.id.list);
        list.setAdapter(adapter);
        // The listener uses only position; the row view it receives is ignored.
        list.setOnItemClickListener((parent, view, position, id) -> {
            final Domain domain = adapter.getItem(position);
            AppDialog.bearbeitenLoeschenDialog(this, domain.getName(),
                    () -> domainDialog("Edit entry", domain),
                    () -> AppDialog.yesNoAlertDialog(this, "Delete?", "Do you want to delete this entry?",
                            (dialog, which) -> {
                                // Domain has no equals of its own, so remove drops this very
                                // object, never another entry that has the same name.
                                jsonStorage.getDomains().remove(domain);
                                save(domain.getName() + " deleted");
                            },
                            null
                    ));
        });

        // A new domain starts with use count 0.
        findViewById(R.id.fab).setOnClickListener(v -> domainDialog("New entry", new Domain()));
    }

    /**
     * Edits the name and profile of domain, and adds it to the stored domains if it is new.
     */
    private void domainDialog(String title, Domain domain)
    {
        View v = getLayoutInflater().inflate(R.layout.dialog_domain, null);
        final EditText e_name = v.findViewById(R.id.name);
        e_name.setText(domain.getName());
        final Spinner s_profil = v.findViewById(R.id.profil);
        s_profil.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, jsonStorage.getProfile()));
        // contains also compares by identity. A Domain taken from the list counts as existing, and
        // one made by the button counts as new. The value is fixed when the dialog opens.
        final boolean isNew = !jsonStorage.getDomains().contains(domain);
        // If getProfilById gives nothing that is in the list, indexOf returns -1 and the spinner
        // stays on its first profile, which OK then assigns. A new Domain has profilID 0.
        final int selected = jsonStorage.getProfile().indexOf(jsonStorage.getProfilById(domain.getProfilID()));
        if( selected >= 0 )
        {
            s_profil.setSelection(selected);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppDialogTheme);
        builder.setTitle(title);
        builder.setView(v);
        builder.setPositiveButton("OK", (dialog, which) -> {
            // The fields are written into the domain object itself, so an existing entry is
            // already changed in the stored list before save writes it.
            domain.setName(e_name.getText().toString());
            domain.setProfilID(((Profil) s_profil.getSelectedItem()).getId());
            if( isNew )
            {
                jsonStorage.getDomains().add(domain);
            }
            // For a new domain the add comes before save, so the written file and the refreshed
            // rows both include it.
            save(domain.getName() + (isNew ? " added" : " changed"));
            dialog.dismiss();
        });
        builder.show();
    }

    private void save(String message)
    {
        // Writes the whole storage, so every add, edit or delete rewrites the file before the
        // toast and the refresh.
        jsonStorage.save(this);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        adapter.notifyDataSetChanged();
    }
}
