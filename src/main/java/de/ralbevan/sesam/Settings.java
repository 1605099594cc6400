/*
 * Reads the derivation settings and the starting values for new profiles from the default shared
 * preferences. Each getter reads the preferences afresh, so a value saved in SettingsActivity
 * counts from the next call on. All values are stored as strings, and the numeric ones are parsed
 * here.
 */
package de.ralbevan.sesam;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The values that SettingsActivity edits, read from the app's shared preferences. An unset or
 * empty value gives the default from res/values/strings.xml.
 */
public class Settings
{
    private final Context context;
    private final SharedPreferences preferences;

    public Settings(Context context)
    {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getSalt()
    {
        return get("salt", R.string.default_salt);
    }

    public int getIterations()
    {
        // Numbers are kept as text, so a stored value that is not a decimal integer makes
        // Integer.parseInt throw NumberFormatException.
        return Integer.parseInt(get("iterations", R.string.default_iterations));
    }

    public int getHashBitSize()
    {
        return Integer.parseInt(get("hashBitSize", R.string.default_hash_bit_size));
    }

    public String getPasswordCharactersWithoutSpecial()
    {
        return get("passwordCharacters", R.string.default_password_characters);
    }

    /**
     * The length that a new profile starts with.
     */
    public int getLengthOfPasswords()
    {
        return Integer.parseInt(get("length", R.string.default_length));
    }

    /**
     * The special characters that a new profile starts with.
     */
    public String getSpecialCharacters()
    {
        return get("specialCharacters", R.string.default_special_characters);
    }

    private String get(String key, int defaultValue)
    {
        // An absent key and an empty string are treated alike. For example, a cleared salt field
        // gives default_salt again.
        String value = preferences.getString(key, "");
        return value.isEmpty() ? context.getString(defaultValue) : value;
    }
}
