/*
 * Tests vaccination documentation reached from the drawer. The child's list first shows one
 * documented vaccination. A new GenericFormFragment form is then filled with a picked vaccine and
 * a date and saved. The saved entry, opened from the list, must show the picked vaccine. Between
 * picking and saving, the picker is reopened, another vaccine is tapped and the picker is
 * cancelled, to check that the confirmed choice stays.
 */
package dk.velberel.bnet.fragments.vaccinationdocumentation;

import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.Screens;
import dk.velberel.bnet.Views;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment;

/** Vaccination documentation from the drawer: Emil's documented vaccination is listed, and a vaccine chosen in a new form is sent, listed and stored. */
@RunWith(RobolectricTestRunner.class)
public class VaccinationDocumentationFormListFragmentTest {

    private AppSession session;

    @Before
    public void login() throws Exception {
        session = AppSession.start();
    }

    @After
    public void logout() {
        session.stop();
    }

    @Test
    public void aChosenVaccineIsListedAndStored() {
        BNetActivity activity = AppSession.openFromDrawer(R.id.nav_vaccination_documentation);
        View root = activity.findViewById(R.id.drawer_layout);
        assertTrue(Views.click(root, "Emil"));
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof VaccinationDocumentationFormListFragment);
        // The screen text doubles as the failure message, and the trailing newline requires MFR to
        // end its line.
        assertTrue(Screens.texts(root), Screens.texts(root).contains("MFR\n"));

        assertTrue(Views.click(root, "Add"));
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof GenericFormFragment);
        String form = Screens.texts(root);
        // The new form must show its card title and its date field.
        assertTrue(form, form.contains("Vaccinationskort") && form.contains("Dato"));
        // Picks the vaccine through the Screens helper before the cancel check below.
        Screens.pick(activity, "Vaccine", "DiTeKiPol/Hib");
        // opened again, another vaccine tapped and cancelled: the confirmed one stays
        assertTrue(Views.click(root, "Vaccine"));
        AppSession.settle();
        // The picker is a fragment found by its tag, so its own view is searched rather than the
        // activity's.
        View picker = activity.getSupportFragmentManager().findFragmentByTag("form_view_multiple_picker").getView();
        assertTrue(Views.click(picker, "MFR"));
        picker.findViewById(R.id.txtDone).performClick();   // the dialog's cancel
        AppSession.settle();
        assertTrue(Views.click(root, "Dato"));
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppSession.settle();
        assertTrue(Views.click(root, "Save"));
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof VaccinationDocumentationFormListFragment);
        String list = Screens.texts(root);
        // After saving, both the earlier vaccination and the new entry's title are listed.
        assertTrue(list, list.contains("MFR\n") && list.contains("Vaccinationsdokumentation "));

        // the stand-in's copy, opened from the list, has the chosen vaccine
        assertTrue(Views.click(root, "Vaccinationsdokumentation "));
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof GenericFormFragment);
        // The stored form must carry the vaccine picked before the cancelled change.
        assertTrue(Screens.texts(root), Screens.texts(root).contains("DiTeKiPol/Hib\n"));
    }
}
