/*
 * Opens the child report list through the drawer and waits for the seeded report to appear. The
 * test then taps it and checks two results: a started activity whose wrapped intent views the
 * file, and a file in the app's Download directory that begins as a PDF. openReports fills the
 * activity field that the test's shadow calls use afterwards.
 */
package dk.velberel.bnet.fragments;

import static dk.velberel.bnet.AppSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import dk.velberel.bnet.AppSession;
import dk.velberel.bnet.R;
import dk.velberel.bnet.Views;
import dk.velberel.bnet.activities.BNetActivity;

/** Child reports as the drawer opens them: the reports of the user's children are listed, a tapped one is downloaded and opened. */
@RunWith(RobolectricTestRunner.class)
public class ChildReportFragmentTest {

    private AppSession session;
    /**
     * Set by openReports and null until it has run.
     */
    private BNetActivity activity;

    @Before
    public void login() throws Exception {
        session = AppSession.start();
    }

    @After
    public void stop() {
        session.stop();
    }

    private View openReports() {
        activity = AppSession.openFromDrawer(R.id.nav_child_report);
        // getView() is null until the fragment's view exists, hence both parts of the condition.
        idleUntil(() -> activity.getCurrentFragment() instanceof ChildReportFragment && activity.getCurrentFragment().getView() != null);
        View list = activity.getCurrentFragment().getView().findViewById(R.id.dual_header_history_container);
        idleUntil(() -> AppSession.texts(list).contains("Statusrapport for Emil"));
        return list;
    }

    @Test
    public void aListedReportIsDownloadedAndHandedOnToBeOpened() throws Exception {
        View list = openReports();
        // The list shows the file name as well as the report title.
        assertTrue(AppSession.texts(list).contains("Statusrapport.pdf"));
        // The storage permission is granted before the tap that starts the download.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(Views.click(list, "Statusrapport for Emil"));
        // The started intent carries the view intent inside EXTRA_INTENT, as a chooser intent
        // does, so it is unwrapped before its action and data are checked.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent open = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().toString().endsWith("/Statusrapport.pdf"));
        // Read as ISO-8859-1 so every byte maps to one char and the binary parts of the PDF cannot
        // break decoding. The header and the title, as a parenthesised PDF string, are then
        // matched as text.
        String pdf = new String(Files.readAllBytes(new File(activity.getExternalFilesDir("Download"), "Statusrapport.pdf").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("(Statusrapport for Emil)"));
    }
}
