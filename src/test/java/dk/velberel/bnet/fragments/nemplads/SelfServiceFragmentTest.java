/*
 * Drives nemplads self service, opened from the drawer, against the server of the session started
 * in login. It checks the proposal and actions shown on opening and a search for Ida that gives
 * two offers. It also accepts the proposal, resigns the place, books another place and cancels
 * that request. The last tests cover the cookies sent with downloads from the street view web page
 * and the rules, guide and contact text screens. openSolsikkensOffer goes from self service
 * through the search to one offer's detail, and confirm answers a question dialog and then the
 * reply dialog that replaces it.
 */
package dk.velberel.bnet.fragments.nemplads;

import static dk.velberel.bnet.AppSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.time.LocalDate;
import java.util.List;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.Views;
import dk.velberel.bnet.activities.BNetActivity;

/** Nemplads self service from the drawer, against the server stand-in's municipality: the proposal, search, resigning and cancelling; a street view page's download; the rules, guide and contact texts. */
@RunWith(RobolectricTestRunner.class)
public class SelfServiceFragmentTest {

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
    public void showsTheProposalAndActionsThenSearchFindsOffers() {
        BNetActivity activity = AppSession.openFromDrawer(R.id.nav_nemplads_self_service);
        assertTrue(activity.getCurrentFragment() instanceof SelfServiceFragment);
        // Views.find searches the whole drawer layout, so these texts may sit anywhere on the self
        // service screen.
        assertNotNull(Views.find(activity.findViewById(R.id.drawer_layout), "The municipality offers a place at Vuggestuen Mælkebøtten"));
        assertNotNull(Views.find(activity.findViewById(R.id.drawer_layout), "A place at Vuggestuen Mælkebøtten is offered."));

        assertTrue(Views.click(activity.findViewById(R.id.drawer_layout), "Find an institution for Ida"));
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof SearchFragment);
        // Same switch toggle and search as openSolsikkensOffer, which likewise expects exactly two
        // offers.
        activity.findViewById(R.id.swFavorsInstitution).performClick();
        activity.findViewById(R.id.btnSearch).performClick();
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof SearchResultFragment);
        ListView offers = activity.findViewById(R.id.lvOffers);
        assertEquals(2, offers.getAdapter().getCount());
        assertNotNull(Views.find(offers, "Vuggestuen Mælkebøtten"));
        assertNotNull(Views.find(offers, "Børnehuset Solsikken"));
    }

    @Test
    public void aConfirmedPlaceIsResignedAndARequestedOneCancelled() {
        BNetActivity activity = AppSession.openFromDrawer(R.id.nav_nemplads_self_service);
        View root = activity.findViewById(R.id.drawer_layout);
        idleUntil(() -> Views.find(root, "A place at Vuggestuen Mælkebøtten is offered.") != null);
        // Accepting the proposal passes through the two dialogs that confirm handles; the offered
        // place then shows as a place the child has.
        activity.findViewById(R.id.btnProposedAction).performClick();
        confirm();

        // resign the confirmed place by the last day of next month
        idleUntil(() -> Views.find(root, "The child has a place at Vuggestuen Mælkebøtten") != null);
        assertTrue(Views.click(root, "The child has a place at Vuggestuen Mælkebøtten"));
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        // The first day of the month after next, minus one day, is the last day of next month.
        // DatePickerDialog months start at zero, so the next line passes getMonthValue() - 1.
        LocalDate end = LocalDate.now().plusMonths(2).withDayOfMonth(1).minusDays(1);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(end.getYear(), end.getMonthValue() - 1, end.getDayOfMonth());
        confirm();
        // Resigning is complete when an end date shows and the status text saying the child has a
        // place is gone.
        idleUntil(() -> Views.find(root, "End date") != null && Views.find(root, "The child has a place at") == null);

        // request a place at Børnehuset Solsikken, then cancel the request
        openSolsikkensOffer(activity);
        // Booking asks only once, so just its positive button is clicked, with no reply dialog as
        // in confirm.
        assertTrue(Views.click(activity.getCurrentFragment().getView(), "Book place"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> Views.find(root, "The child is waiting for a place at Børnehuset Solsikken") != null);
        assertTrue(Views.click(root, "The child is waiting for a place at Børnehuset Solsikken"));
        confirm();
        // Cancelling returns the self service to its search action, with no waiting status left.
        idleUntil(() -> Views.find(root, "Find an institution for Ida") != null && Views.find(root, "The child is waiting for a place at") == null);
    }

    @Test
    public void aFileThatTheStreetViewPageDownloadsGetsOnlyItsOwnHostsCookie() {
        BNetActivity activity = AppSession.openFromDrawer(R.id.nav_nemplads_self_service);
        openSolsikkensOffer(activity);
        activity.findViewById(R.id.nemplads_institutionHeaderImageView).performClick();
        AppSession.settle();
        assertTrue(activity.getCurrentFragment() instanceof WebContentFragment);

        // Each of the two hosts gets its own cookie, so each download can be checked for carrying
        // only the cookie of its own URL's host.
        CookieManager.getInstance().setCookie("https://api.daycare.example", "session=parent");
        CookieManager.getInstance().setCookie("https://maps.example", "maps=view");
        DownloadListener page = shadowOf((WebView) activity.findViewById(R.id.wvContent)).getDownloadListener();
        // The arguments are URL, user agent, content disposition, MIME type and length; the maps
        // download starts first, so it is request 0 in the download manager.
        page.onDownloadStart("https://maps.example/plan.pdf", "", "", "application/pdf", 100);
        page.onDownloadStart("https://api.daycare.example/files/plan.pdf", "", "", "application/pdf", 100);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(List.of(Pair.create("Cookie", "maps=view")), shadowOf(downloads.getRequest(0)).getRequestHeaders());
        assertEquals(List.of(Pair.create("Cookie", "session=parent")), shadowOf(downloads.getRequest(1)).getRequestHeaders());
    }

    @Test
    public void rulesGuideAndContactShowTheirRenderedTexts() {
        // Builds the main screen directly and selects the three text items one after another on
        // the same activity.
        BNetActivity activity = Robolectric.buildActivity(BNetActivity.class).setup().get();
        AppSession.settle();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        int[] items = {R.id.nav_nemplads_rules, R.id.nav_nemplads_guide, R.id.nav_nemplads_contact};
        // Expected texts as rendered, with paragraphs separated by a blank line; the rendered text
        // is trimmed before comparing.
        String[] shown = {"Regler for pladsanvisning\n\nDer er pasningsgaranti fra barnet er 26 uger.",
                "Sådan gør du\n\nVælg en institution, og skriv barnet op.",
                "Kontakt\n\nPladsanvisningen, tlf. 33 33 33 33."};
        for (int i = 0; i < items.length; i++) {
            activity.onNavigationItemSelected(nav.getMenu().findItem(items[i]));
            AppSession.settle();
            assertTrue(activity.getCurrentFragment() instanceof TextFragment);
            assertEquals(shown[i], ((TextView) activity.findViewById(R.id.tvNemPladsText)).getText().toString().trim());
        }
    }

    /** Searches for Ida from the self service screen and opens Børnehuset Solsikken's offer, once it is loaded. */
    private static void openSolsikkensOffer(BNetActivity activity) {
        assertTrue(Views.click(activity.findViewById(R.id.drawer_layout), "Find an institution for Ida"));
        idleUntil(() -> activity.findViewById(R.id.btnSearch) != null);
        activity.findViewById(R.id.swFavorsInstitution).performClick();
        activity.findViewById(R.id.btnSearch).performClick();
        // Waiting for two attached list children makes sure both offer rows exist before one is
        // picked.
        idleUntil(() -> activity.findViewById(R.id.lvOffers) != null && ((ListView) activity.findViewById(R.id.lvOffers)).getChildCount() == 2);
        ListView offers = activity.findViewById(R.id.lvOffers);
        // Solsikken's row is whichever of the two contains its name, so the order of the offers
        // does not matter.
        int solsikken = Views.find(offers.getChildAt(0), "Børnehuset Solsikken") != null ? 0 : 1;
        offers.performItemClick(offers.getChildAt(solsikken), solsikken, solsikken);
        idleUntil(() -> activity.getCurrentFragment().getView() != null && Views.find(activity.getCurrentFragment().getView(), "Book place") != null);
    }

    /** Confirms the dialog shown, then the dialog with the stand-in's answer. */
    private static void confirm() {
        // The dialog is kept so the wait can tell when a different dialog has replaced it.
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != asked);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
