/*
 * Shows a list dialog of day care institutions and reports the tapped one to a
 * SelectDayCareListener. setDayCares builds the labels from each institution's toString, and
 * setAllOption can put an extra first entry before them that reports null. The labels must be set
 * before the dialog is created, as onCreateDialog reads them once.
 */
package dk.velberel.bnet.fragments.nemplads;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.nemplads.Institution;

import java.util.List;

public class SelectDayCareDialogFragment extends DialogFragment {
    /**
     * Dialog labels, kept index-aligned with dayCares and shifted by one when allOption is set.
     */
    private CharSequence[] strDayCares;
    private List<Institution> dayCares;
    /**
     * Label for the extra first entry; null means the list holds only the institutions.
     */
    private String allOption;
    public SelectDayCareListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Uses strDayCares as it stands at creation time, so setDayCares must already have been
        // called.
        builder.setTitle(R.string.nemplads_notifications_create_select_daycare_prompt)
                .setItems(strDayCares, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Institution institution;
                        // Maps the tapped index back to dayCares: without allOption it matches
                        // directly; with it, index 0 is the extra entry and index k is dayCares[k
                        // - 1].
                        if (allOption == null) {
                            institution = dayCares.get(which);
                        }
                        // Index 0 is the "All" option
                        else if (which - 1 >= 0) {
                            institution = dayCares.get(which - 1);
                        }
                        else {
                            // The extra entry reports null to the listener.
                            institution = null;
                        }

                        // Without a listener the tap only closes the dialog.
                        if (listener != null) {
                            listener.onDayCareSelected(institution);
                        }
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Adds an option that will return null in SelectDayCareListener.onDayCareSelected
     */
    public void setAllOption(String allOption) {
        this.allOption = allOption;
        // Rebuilds the labels when institutions are already set, so the two setters can be called
        // in either order.
        if (dayCares != null) {
            setDayCares(dayCares);
        }
    }

    public void setCallback(SelectDayCareListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the institution list and rebuilds the labels to match it and any allOption.
     */
    public void setDayCares(List<Institution> dayCares) {
        this.dayCares = dayCares;
        if (allOption == null) {
            this.strDayCares = new String[dayCares.size()];
            for (int i = 0; i < dayCares.size(); i++) {
                Institution institution = dayCares.get(i);
                strDayCares[i] = institution.toString();            }
        }
        else {
            // One extra slot for the option: with allOption "All" and institutions [A, B] the
            // labels are ["All", A, B].
            this.strDayCares = new String[dayCares.size() + 1];
            strDayCares[0] = allOption;

            for (int i = 1; i < dayCares.size() + 1; i++) {
                Institution institution = dayCares.get(i - 1);
                strDayCares[i] = institution.toString();
            }
        }
    }

    public interface SelectDayCareListener {
        void onDayCareSelected(Institution institution);
    }
}
