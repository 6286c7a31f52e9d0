/*
 * Tests the contact-info drawer item, which opens a GenericFormFragment. The form must show the
 * user's phone number and address. A changed address is saved with a success toast. Selecting the
 * item again must show the saved address, read back into a freshly opened form.
 */
package dk.velberel.bnet.fragments.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.Views;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment;

/** Contact info (has_nav_contact_info_generic) from the drawer: the form shows the user's info, a changed address is saved and shown next time. */
@RunWith(RobolectricTestRunner.class)
public class ContactInfoFragmentTest {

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
    public void aChangedAddressIsSavedAndShownNextTime() {
        BNetActivity activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
        AppSession.settle();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Fails early if the menu hides the item, before it is selected.
        assertTrue(nav.getMenu().findItem(R.id.nav_contact_info).isVisible());
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_contact_info));
        AppSession.settle();
        View root = activity.findViewById(R.id.drawer_layout);
        assertTrue(activity.getCurrentFragment() instanceof GenericFormFragment);
        assertNotNull(Views.find(root, "+4520304050"));
        ((EditText) Views.find(root, "Lindevej 4")).setText("Rosenvej 7, 8000 Aarhus C");
        assertTrue(Views.click(root, "Save"));
        AppSession.settle();
        // The success toast confirms that the save went through.
        assertEquals(activity.getString(R.string.drawer_nav_contact_info_prompt_message_success), ShadowToast.getTextOfLatestToast());

        // Reopens the form so the address is read again instead of left in the edited field.
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_contact_info));
        AppSession.settle();
        assertNotNull(Views.find(root, "Rosenvej 7, 8000 Aarhus C"));
    }
}
