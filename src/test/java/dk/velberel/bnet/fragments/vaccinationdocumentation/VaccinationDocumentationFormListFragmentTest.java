package dk.velberel.bnet.fragments.vaccinationdocumentation;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.Screens;
import dk.velberel.bnet.Views;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment;

/** Vaccination documentation from the drawer: Emil's documented vaccination is listed, and Add opens the vaccination form. */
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
    public void theListShowsTheVaccinationAndAddOpensItsForm() {
        BNetActivity activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
        AppSession.settle();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_vaccination_documentation));
        AppSession.settle();
        View root = activity.findViewById(R.id.drawer_layout);
        assertTrue(Views.click(root, "Emil"));
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof VaccinationDocumentationFormListFragment);
        assertTrue(Screens.texts(root), Screens.texts(root).contains("MFR\n"));

        assertTrue(Views.click(root, "Add"));
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof GenericFormFragment);
        String form = Screens.texts(root);
        assertTrue(form, form.contains("Vaccinationskort") && form.contains("Dato"));
    }
}
