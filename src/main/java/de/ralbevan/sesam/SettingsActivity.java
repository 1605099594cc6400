/*
 * Inflates the preference screen from res/xml/preferences; PreferenceActivity saves edited values
 * to the default shared preferences, where Settings reads them.
 */
package de.ralbevan.sesam;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the values that Settings reads, and opens the profiles screen.
 */
public class SettingsActivity extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
