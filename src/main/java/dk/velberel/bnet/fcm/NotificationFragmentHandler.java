/*
 * Picks the screen to open for a cloud message type and returns a new fragment instance each time.
 * Most types open the feed; playdate, holiday period, post box, contact book and permission types
 * have their own screens. Types not listed give null.
 */
package dk.velberel.bnet.fcm;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.contactbook.fragments.ContactBookChildListFragment;
import dk.velberel.bnet.fragments.FeedFragment;
import dk.velberel.bnet.fragments.HolidayPeriodFragment;
import dk.velberel.bnet.fragments.PlaydateFragment;
import dk.velberel.bnet.fragments.QuestionaireFragment;
import dk.velberel.bnet.fragments.mail.PostBoxFragment;
import dk.velberel.bnet.models.cloudmessaging.CloudMessageType;
import dk.velberel.bnet.utils.SlideType;

/**
 * Maps a cloud message type to the fragment that should be displayed for it.
 **/
public class NotificationFragmentHandler {

    public Fragment getFragmentFromType(CloudMessageType cloudMessageType) {
        // A null type makes this switch throw NullPointerException, so callers must pass a
        // resolved type.
        switch (cloudMessageType) {
            case PlaydateInvitation:
                return PlaydateFragment.newInstance();
            case PlaydateReply:
                return PlaydateFragment.newInstance();
            case SleepRegistrationSleeping:
                return FeedFragment.newInstance();
            case SleepRegistrationAwake:
                return FeedFragment.newInstance();
            case Diary:
                return FeedFragment.newInstance();
            case News:
                return FeedFragment.newInstance();
            case Bulletin:
                return FeedFragment.newInstance();
            case Activity:
                return FeedFragment.newInstance();
            case Invitation:
                return FeedFragment.newInstance();
            case HolidayPeriod:
                return HolidayPeriodFragment.newInstance();
            case NewNemPost:
                // This is the only case that passes arguments: it opens the post box on the
                // archive slide type.
                return PostBoxFragment.newInstance(SlideType.ARCHIVE, 2);
            case PhotosUploaded:
                return FeedFragment.newInstance();
            case ContactBook:
                return ContactBookChildListFragment.newInstance();
            case BusCheckin:
            case BusCheckout:
            // The three bus check-in status types all open the feed, where their status is
            // expected to appear.
            case BusRegretCheckIn:
                return FeedFragment.newInstance();
            case Permission:
                return QuestionaireFragment.newInstance();
        }
        // Reached for any type not listed above, so callers must handle a null fragment.
        return null;
    }

}
