/*
 * Contract for a host that shows progress and adds or removes fragments.
 */
package dk.velberel.bnet.activities;

import androidx.fragment.app.Fragment;

public interface ActivityCallbackListener {
    public void setProgressVisibility(boolean visible);

    public void switchFragment(Fragment f);

    public void removeLastFragment();

    public void removeLastFragment(int stepsBack);
}
