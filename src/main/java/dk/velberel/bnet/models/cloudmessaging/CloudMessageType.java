package dk.velberel.bnet.models.cloudmessaging;

/**
 * The kinds of push message the server sends; each has a handler in fcm/handlers.
 */
public enum CloudMessageType {
    /**
     * Jackson matches constants by name, so renaming one stops that message type from being read.
     */
    PlaydateInvitation,
    PlaydateReply,
    SleepRegistrationSleeping,
    SleepRegistrationAwake,
    Diary,
    News,
    Bulletin,
    Activity,
    Invitation,
    HolidayPeriod,
    NewNemPost,
    PhotosUploaded,
    ContactBook,
    BusCheckin,
    BusCheckout,
    BusRegretCheckIn,
    Permission
}
