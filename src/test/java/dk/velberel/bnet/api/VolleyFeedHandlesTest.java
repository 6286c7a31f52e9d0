/*
 * Drives VolleyFeedHandles against a StubServer that is started once for the whole class and
 * reached through the bnet.server.url system property. Every request goes through await, which
 * passes in a listener that records either the data or the error status. login walks the
 * new-device sequence: a wrong password, a 409, the challenge, and the code read back from the
 * server. After that the token is held by VolleySingleton, so later calls in the same test are
 * authorised.
 */
package dk.velberel.bnet.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.function.Consumer;

import dk.velberel.bnet.models.Vacation;
import dk.velberel.bnet.models.login.ActivationType;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.dataobjects.AbsenceData;
import dk.velberel.bnet.stubserver.StubServer;

/** VolleyFeedHandles as the app calls it, against the stand-in server (stubs/server) on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationContext.class)
public class VolleyFeedHandlesTest {

    private static final String USER = "parent@bnet.test";
    private static final String PASSWORD = "bnet1234";
    /**
     * Shared by every test in the class, so each test compares against values it reads at its own
     * start rather than fixed counts.
     */
    private static StubServer server;

    /** What a listener got: the data, or the error's status code. */
    private static final class Answer<T> {
        boolean done;
        T data;
        /**
         * -1 means no error was reported; done separates an answer from still waiting, since data
         * may be null even on success.
         */
        int status = -1;
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("bnet.server.url", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Makes the call and runs the main looper (where Volley delivers) until the listener is called. */
    private static <T> Answer<T> await(Consumer<NetworkListener<T>> call) throws InterruptedException {
        Answer<T> answer = new Answer<>();
        call.accept(new NetworkListener<T>() {
            @Override
            public void acceptResponse(T data) {
                answer.data = data;
                answer.done = true;
            }

            @Override
            public void onError(String message, int statusCode) {
                answer.status = statusCode;
                answer.done = true;
            }
        });
        // The ten-millisecond sleep gives the network thread time between idles; after 15000 ms
        // with no answer, the assertion below fails.
        long end = System.currentTimeMillis() + 15000;
        while (!answer.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer from the server", answer.done);
        return answer;
    }

    /** The app's login on a new device: postLogin answers 409, then the two-factor challenge gives the token. */
    private static void login(VolleyFeedHandles handles) throws InterruptedException {
        // The empty third argument is sent with both attempts; the 401 for the wrong password
        // shows that the 409 after it is not a plain refusal.
        assertEquals(401, await((NetworkListener<String> l) -> handles.postLogin(USER, "wrong", "", l)).status);
        assertEquals(409, await((NetworkListener<String> l) -> handles.postLogin(USER, PASSWORD, "", l)).status);
        assertNotNull(await((NetworkListener<ActivationType> l) -> handles.postChallenge(USER, PASSWORD, false, l)).data);
        // The code the server issued for USER is fetched directly and sent back, and the returned
        // token must be the one now set on VolleySingleton.
        String token = await((NetworkListener<String> l) -> handles.putChallenge(USER, PASSWORD, server.challengeCode(USER), l)).data;
        assertEquals(token, VolleySingleton.getInstance().getToken());
    }

    @Test
    public void loginThenGetMeReturnsTheSeededProfile() throws Exception {
        VolleyFeedHandles handles = new VolleyFeedHandles();
        login(handles);
        Profile me = await(handles::getMe).data;
        assertEquals(1001, me.id);
        assertEquals("Mette Hansen", me.name);
        assertEquals(2, me.getChildList().size());
        assertEquals("Emil Hansen", me.getChildList().get(0).name);
        assertEquals(501, me.getChildList().get(0).InstitutionId);
    }

    @Test
    public void aWriteIsSeenByTheNextRead() throws Exception {
        VolleyFeedHandles handles = new VolleyFeedHandles();
        login(handles);
        // The count before the write is read first, so the test holds whatever absences earlier
        // tests left on the shared server.
        int before = await((NetworkListener<Vacation[]> l) -> handles.getVacationHistory(2001, l)).data.length;
        AbsenceData absence = new AbsenceData();
        absence.UserId = 2001;
        absence.Type = "DayOff";
        absence.Comment = "Bedsteforældre";
        Calendar day = Calendar.getInstance();
        // Forty days ahead gives a future single-day absence, with the same date as both first and
        // last day.
        day.add(Calendar.DAY_OF_MONTH, 40);
        absence.FirstAbsentDay = day.getTime();
        absence.LastAbsentDay = day.getTime();
        assertNotNull(await((NetworkListener<AbsenceData> l) -> handles.postAbsence(new AbsenceData[]{absence}, l)).data);
        Vacation[] after = await((NetworkListener<Vacation[]> l) -> handles.getVacationHistory(2001, l)).data;
        assertEquals(before + 1, after.length);
        // The new absence is expected to be last in the history and to carry the comment that was
        // sent.
        assertEquals("Bedsteforældre", after[after.length - 1].Comment);
    }

    @Test
    public void aCallWithoutATokenGets401() throws Exception {
        // VolleySingleton is shared and may still hold a token from an earlier test, so it is
        // cleared for getMe to go out without one.
        VolleySingleton.getInstance().setToken(null);
        assertEquals(401, await(new VolleyFeedHandles()::getMe).status);
    }
}
