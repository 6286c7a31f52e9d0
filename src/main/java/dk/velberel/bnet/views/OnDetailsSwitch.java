/*
 * Callback that receives a fragment to switch to, optionally with four extra int values.
 */
package dk.velberel.bnet.views;

import androidx.fragment.app.Fragment;

public interface OnDetailsSwitch {
	public void switchToDetails(Fragment fragment);
	public void switchToDetails(Fragment fragment, int enter_in, int exit_out, int enter_out, int exit_in);
}
