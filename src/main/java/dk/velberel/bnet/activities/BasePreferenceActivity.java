/*
 * Empty PreferenceActivity subclass that adds no behaviour of its own.
 */
package dk.velberel.bnet.activities;

import android.preference.PreferenceActivity;

public class BasePreferenceActivity extends PreferenceActivity {
}
