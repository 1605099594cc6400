/*
 * Keeps the app's domains and profiles as one Gson-serialized object in sesam.json under a Sesam
 * folder on external storage. load reads that file, or on first use creates a storage with a
 * single Default profile built from Settings and saves it at once; save writes the whole object
 * back, replacing the file. Both create the folder first when it is missing.
 */
package de.ralbevan.sesam.model;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.google.gson.Gson;

import de.ralbevan.sesam.Settings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

public class JsonStorage {
    private List<Domain> domains;
    private List<Profil> profile;

    private JsonStorage() {
    }

    public List<Domain> getDomains() {
        // Lazily creates the list because Gson leaves a field null when the JSON lacks it.
        if (domains == null) {
            domains = new ArrayList<>();
        }
        return domains;
    }

    public void setDomains(List<Domain> domains) {
        this.domains = domains;
    }

    public List<Profil> getProfile() {
        if (profile == null) {
            profile = new ArrayList<>();
        }
        return profile;
    }

    public void setProfile(List<Profil> profile) {
        this.profile = profile;
    }

    /**
     * Linear search returning the first profile with that id, or null when none matches;
     * AuthActivity treats null as grounds to refuse a derivation.
     */
    public Profil getProfilById(int id) {
        for (Profil p : getProfile()) {
            if (p.getId() == id) {
                return p;
            }
        }
        return null;
    }


    public void save(Context context) {
        Gson gson = new Gson();
        // Serializes both list fields; the folder is created before writing because
        // FileOutputStream fails when the parent directory is absent.
        String json = gson.toJson(this);

        try {
            new File(Environment.getExternalStorageDirectory() + "/Sesam/").mkdir();
            String saveFileLocation = Environment.getExternalStorageDirectory() + "/Sesam/sesam.json";

            File file = new File(saveFileLocation);
            // autocloseable resources
            try (FileOutputStream outStream = new FileOutputStream(file);
                 OutputStreamWriter outWriter = new OutputStreamWriter(outStream)) {
                outWriter.append(json);
            }
        } catch (Exception ex) {
            // Any write failure is only logged and shown as a toast, so callers cannot tell that
            // the save did not happen.
            ex.printStackTrace();
            Toast.makeText(context, "Write failure: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    public static JsonStorage load(Context context) {
        new File(Environment.getExternalStorageDirectory() + "/Sesam/").mkdir();
        String saveFileLocation = Environment.getExternalStorageDirectory() + "/Sesam/sesam.json";
        File file = new File(saveFileLocation);

        try (FileReader reader = new FileReader(file)) {
            Gson gson = new Gson();
            // An empty file makes Gson return null here instead of a storage.
            return gson.fromJson(reader, JsonStorage.class);


        } catch (FileNotFoundException e) {
            //create new json storage
            Settings s = new Settings(context);
            JsonStorage jsonStorage = new JsonStorage();
            jsonStorage.setDomains(new ArrayList<>());
            jsonStorage.setProfile(new ArrayList<>());
            Profil p = new Profil();
            p.setId(1);
            p.setName("Default");
            // Length and special characters come from Settings, so a first run reflects the
            // current preferences.
            p.setLength(s.getLengthOfPasswords());
            p.setSonderzeichen(s.getSpecialCharacters());
            jsonStorage.getProfile().add(p);
            jsonStorage.save(context);
            return jsonStorage;
        } catch (IOException e) {
            // Only closing the reader throws this, after the file has been read.
            throw new UncheckedIOException(e);
        }
    }
}
