/*
 * Callbacks a host activity offers its fragments: showing progress, switching fragments and
 * popping the back stack.
 */
package dk.velberel.bnet.activities;

import android.app.Fragment;

public interface PreferenceActivityCallbackListener {
    void setProgressVisibility(boolean isVisible);

    void switchFragment(Fragment fragment, boolean addToBackStack);

    void popFragment();
}
