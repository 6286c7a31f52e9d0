/*
 * Builds the app's HTTP calls to the BNet server, queues them and turns the answers into model
 * objects for the callers' listeners. Each method that queues a request picks a RequestPath and
 * fills its placeholders and query parameters through url. It then builds a JSON, raw or multipart
 * body and passes it to send or enqueue under a tag equal to its own name. enqueue wraps each call
 * in an anonymous Volley Request, which reads the session token from VolleySingleton when headers
 * are built and parses the answer by the requested type. The login calls store the token they
 * receive, so later requests carry it. Errors reach a NetworkListener as a message and status
 * code, or a ResponseListener as a RequestError.
 */
package dk.velberel.bnet.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import dk.velberel.bnet.api.UrlHandler.FormatTypes;
import dk.velberel.bnet.api.UrlHandler.RequestPath;
import dk.velberel.bnet.api.models.RequestError;
import dk.velberel.bnet.api.requests.RequestUtils;
import dk.velberel.bnet.area.attendance.old.dataobjects.PickupOverride;
import dk.velberel.bnet.area.attendance.old.models.PostPickupWeek;
import dk.velberel.bnet.area.genericform.models.FormListItemModel;
import dk.velberel.bnet.area.genericform.models.GenericForm;
import dk.velberel.bnet.area.genericform.models.MultiPartFile;
import dk.velberel.bnet.area.genericform.models.MultipartSection;
import dk.velberel.bnet.area.portfolio.Portfolio;
import dk.velberel.bnet.calendar.models.CalendarDay;
import dk.velberel.bnet.calendar.models.CalendarItemType;
import dk.velberel.bnet.calendar.models.typeitems.AbsenceCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.ActivityCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.CheckInCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.DailyMessageCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.DiaryCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.HealthStatusCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.InstitutionHolidayCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.InvitationCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.MealPlanDayCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.ParentDialogCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.PlayDateCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.SectionCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.SleepRegistrationCalendarItem;
import dk.velberel.bnet.childreport.ChildReport;
import dk.velberel.bnet.contactbook.models.ContactBookChildItem;
import dk.velberel.bnet.contactbook.models.ContactBookMessagePostDtm;
import dk.velberel.bnet.contactbook.models.ContactBookModel;
import dk.velberel.bnet.contactbook.models.FileUploadAttachment;
import dk.velberel.bnet.feed.OverviewSubTypeAdapter;
import dk.velberel.bnet.feed.StickyTypeAdapter;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.ConferenceFeedItem;
import dk.velberel.bnet.feed.model.DiaryFeedItem;
import dk.velberel.bnet.feed.model.FeedItemFactory;
import dk.velberel.bnet.feed.model.IFeedItem;
import dk.velberel.bnet.feed.model.InitFeedItem;
import dk.velberel.bnet.feed.model.MealPlanFeedItem;
import dk.velberel.bnet.feed.model.NewMediaItem;
import dk.velberel.bnet.feed.model.OverviewSubType;
import dk.velberel.bnet.feed.model.stickies.StickyFeedItem;
import dk.velberel.bnet.holidayperiods.holidayperiods.AddCareRequirements;
import dk.velberel.bnet.holidayperiods.holidayperiods.HolidayPeriod;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriodDayModel;
import dk.velberel.bnet.holidayperiods.vacationperiods.VacationPeriodWrapper;
import dk.velberel.bnet.indexcard.model.DynamicIndexcard;
import dk.velberel.bnet.models.ActivityAnswer;
import dk.velberel.bnet.models.ConferenceAnswer;
import dk.velberel.bnet.models.Contact;
import dk.velberel.bnet.models.DailyMessage;
import dk.velberel.bnet.models.DebitorCreditInfoDto;
import dk.velberel.bnet.models.EmailNotificationSetting;
import dk.velberel.bnet.models.Illness;
import dk.velberel.bnet.models.InstitutionOpeningHours;
import dk.velberel.bnet.models.PickupOptionsContainer;
import dk.velberel.bnet.models.PlaydateAnswer;
import dk.velberel.bnet.models.PlaydateInvitation;
import dk.velberel.bnet.models.PlaydateInvitationCreate;
import dk.velberel.bnet.models.PlaydatePerson;
import dk.velberel.bnet.models.PostAddress;
import dk.velberel.bnet.models.PostMessage;
import dk.velberel.bnet.models.PostSend;
import dk.velberel.bnet.models.RelayLog;
import dk.velberel.bnet.models.Status;
import dk.velberel.bnet.models.Survey;
import dk.velberel.bnet.models.SurveyUserAnswerModel;
import dk.velberel.bnet.models.Vacation;
import dk.velberel.bnet.models.common.SimpleDateResponse;
import dk.velberel.bnet.models.invoice.CheckInContractOverviewTimeItem;
import dk.velberel.bnet.models.login.ActivationType;
import dk.velberel.bnet.models.nemplads.Action;
import dk.velberel.bnet.models.nemplads.Answer;
import dk.velberel.bnet.models.nemplads.Enrollment;
import dk.velberel.bnet.models.nemplads.Institution;
import dk.velberel.bnet.models.nemplads.InstitutionDetails;
import dk.velberel.bnet.models.nemplads.MunicipalityPropose;
import dk.velberel.bnet.models.nemplads.Notification;
import dk.velberel.bnet.models.nemplads.Offer;
import dk.velberel.bnet.models.nemplads.TextTypes;
import dk.velberel.bnet.models.nemplads.TextWrapper;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.ParentBadgeCountModel;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.questionaire.PutQuestionaireAnswer;
import dk.velberel.bnet.models.questionaire.Questionnaire;
import dk.velberel.bnet.models.schedule.Schedule;
import dk.velberel.bnet.models.settings.ContactInfoPermissions;
import dk.velberel.bnet.models.translation.TranslationRequest;
import dk.velberel.bnet.models.translation.TranslationResponse;
import dk.velberel.bnet.models.usermanagement.AddAdditionalRelationToUserRequest;
import dk.velberel.bnet.models.usermanagement.BasicRoleUserModel;
import dk.velberel.bnet.models.usermanagement.CreateUserRoleRequest;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;
import dk.velberel.bnet.models.usermanagement.TranslatedUserRoleTypeModel;
import dk.velberel.bnet.pincode.GeneratePinCodeRequest;
import dk.velberel.bnet.pincode.GeneratePinCodeResponse;
import dk.velberel.bnet.sharedmenu.dataobjects.AbsenceData;
import dk.velberel.bnet.sharedmenu.dataobjects.DailyMessageData;
import dk.velberel.bnet.termsofagreement.TermsOfAgreementModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's calls to the BNet server. Each call is a Volley request on the VolleySingleton queue,
 * tagged with the name of its method (see {@link #cancelRequest(String)}), carrying the standard
 * headers and the session token; the answer is parsed with Gson into the listener's type.
 */
public class VolleyFeedHandles {

    /**
     * Content type of every body sent through sendJson and of the two check-in calls; it names
     * UTF-8 because json encodes the Gson text with StandardCharsets.UTF_8.
     */
    private static final String JSON = "application/json; charset=utf-8";
    /**
     * Separator between the parts of a multipart body. multipart writes it into the body and the
     * two form methods write the same constant into the Content-Type header, so both must keep
     * using this one value for the server to split the parts.
     */
    private static final String BOUNDARY = "bnet-form-boundary";
    /**
     * Gson's date pattern, used by both parsers and for every Date written into a JSON body, so
     * body dates carry the time of day to the second. url writes query dates with a day-only
     * pattern instead.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * A Class can't name List<IFeedItem>, so the TypeToken captures the generic type; given to
     * Gson, it makes each list element pass through the IFeedItem deserializer registered on GSON.
     */
    private static final Type FEED_ITEMS = new TypeToken<List<IFeedItem>>() { }.getType();

    /** Parses calendar items by their ItemType (no adapter for BaseCalendarItem, so no recursion). */
    private static final Gson CALENDAR_ITEMS = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

    /**
     * The parser used by parse, genericError and json. A registered adapter takes over whenever
     * Gson meets its declared type anywhere in a model. An IFeedItem is built by FeedItemFactory
     * from the raw JSON. A BaseCalendarItem is first sorted by calendarItemClass and then read by
     * CALENDAR_ITEMS as that subclass.
     */
    private static final Gson GSON = new GsonBuilder()
            .setDateFormat(DATE_FORMAT)
            .registerTypeAdapter(IFeedItem.class, (JsonDeserializer<IFeedItem>) (json, type, context) -> FeedItemFactory.getFeedItem(json))
            .registerTypeAdapter(StickyFeedItem.class, new StickyTypeAdapter())
            .registerTypeAdapter(OverviewSubType.class, new OverviewSubTypeAdapter())
            .registerTypeAdapter(BaseCalendarItem.class, (JsonDeserializer<BaseCalendarItem>) (json, type, context) -> CALENDAR_ITEMS.fromJson(json, calendarItemClass(json)))
            .create();

    /**
     * Holds no fields: the queue and the session token live in VolleySingleton, so every instance,
     * built with or without a Context, sends through the same queue with the same token.
     */
    public VolleyFeedHandles() {
    }

    /** Requests go through the application-wide queue, so the calling screen is not kept. */
    public VolleyFeedHandles(Context context) {
        this();
    }

    // ---------------------------------------------------------------- login and session

    /** Logs in with credentials on a known device; the answer is the session token, which is kept. */
    public void postLogin(String username, String password, String instanceGuid, NetworkListener<String> listener) {
        // The body is a JSON object with Username, Password and InstanceGuid in that order.
        // keepToken wraps the listener, so only a successful answer changes the stored token; an
        // error passes through and stores nothing.
        sendJson("postLogin", Method.POST, url(RequestPath.LOGIN), fields("Username", username, "Password", password, "InstanceGuid", instanceGuid), String.class, keepToken(listener));
    }

    /** Asks for a two-factor code by SMS, or by e-mail when useEmail. */
    public void postChallenge(String username, String password, Boolean useEmail, NetworkListener<ActivationType> listener) {
        // UseEmail is a Boolean object: when it is null, Gson leaves the key out of the body,
        // because GSON is built without serializeNulls. The answer is read by Gson as an
        // ActivationType.
        sendJson("postChallenge", Method.POST, url(RequestPath.CHALLENGE), fields("Username", username, "Password", password, "UseEmail", useEmail), ActivationType.class, listener);
    }

    /** Answers the two-factor challenge; the answer is the session token, which is kept. */
    public void putChallenge(String username, String password, String code, NetworkListener<String> listener) {
        // Same token handling as postLogin; the Code field carries the code that the challenge
        // started by postChallenge asked for.
        sendJson("putChallenge", Method.PUT, url(RequestPath.CHALLENGE), fields("Username", username, "Password", password, "Code", code), String.class, keepToken(listener));
    }

    /**
     * With String.class the answer body reaches the listener as raw text, decoded by the response
     * charset; it is not unquoted or parsed as JSON.
     */
    public void getInstanceGuid(NetworkListener<String> listener) {
        get("getInstanceGuid", url(RequestPath.INSTANCE_GUID), String.class, listener);
    }

    public void postInstanceGuid(String deviceName, String instanceGuid, NetworkListener<String> listener) {
        // The body is a JSON object holding only Name and InstanceGuid; the answer is kept as raw
        // text.
        sendJson("postInstanceGuid", Method.POST, url(RequestPath.DEVICES), fields("Name", deviceName, "InstanceGuid", instanceGuid), String.class, listener);
    }

    /**
     * The username is a query parameter, so url passes it through Uri.encode: a name with a space
     * goes out as a%20b. A null username drops the parameter rather than sending an empty one.
     */
    public void getPasswordReset(String username, NetworkListener<String> listener) {
        get("getPasswordReset", url(RequestPath.PASSWORD_RESET, "username", username), String.class, listener);
    }

    public void putUserCredentials(String username, String password, NetworkListener<String> listener) {
        // Sends the credentials as a JSON object; unlike postLogin, the answer is not wrapped by
        // keepToken, so the stored session token stays as it was.
        sendJson("putUserCredentials", Method.PUT, url(RequestPath.USER_CREDENTIALS), fields("Username", username, "Password", password), String.class, listener);
    }

    /**
     * The request carries whatever token VolleySingleton holds when Volley builds the headers;
     * with no token the X-SessionToken header is absent.
     */
    public void getMe(NetworkListener<Profile> listener) {
        get("getMe", url(RequestPath.ME), Profile.class, listener);
    }

    /**
     * userId fills the path's UserId placeholder; postTermsOfAgreementAccept posts to this same
     * url.
     */
    public void getAcceptedTermsOfAgreement(int userId, NetworkListener<TermsOfAgreementModel> listener) {
        get("getAcceptedTermsOfAgreement", url(RequestPath.TERMS_OF_AGREEMENT, FormatTypes.UserId, userId), TermsOfAgreementModel.class, listener);
    }

    public void postTermsOfAgreementAccept(int userId, String termsOfServiceId, NetworkListener<String> listener) {
        // Sends TermsOfServiceId as a JSON string to the same url that getAcceptedTermsOfAgreement
        // reads.
        sendJson("postTermsOfAgreementAccept", Method.POST, url(RequestPath.TERMS_OF_AGREEMENT, FormatTypes.UserId, userId), fields("TermsOfServiceId", termsOfServiceId), String.class, listener);
    }

    public void postNotificationToken(String token, int userId, NetworkListener<String> listener) {
        // Platform is always the literal android; the push token goes in Token and the user id in
        // the path.
        sendJson("postNotificationToken", Method.POST, url(RequestPath.NOTIFICATION_TOKENS, FormatTypes.UserId, userId), fields("Token", token, "Platform", "android"), String.class, listener);
    }

    // ---------------------------------------------------------------- feed

    public void getInitFeedItems(int userId, int take, NetworkListener<InitFeedItem> listener) {
        // Passes 0 as childId, which the four-argument overload turns into null; url then drops
        // the parameter, so no child filter is sent.
        getInitFeedItems(userId, take, listener, 0);
    }

    /** The first feed page with stickies and notifications; childId 0 means all children. */
    public void getInitFeedItems(int userId, int take, NetworkListener<InitFeedItem> listener, int childId) {
        get("getInitFeedItems", url(RequestPath.FEED_INIT, FormatTypes.UserId, userId, "take", take, "childId", childId == 0 ? null : childId), InitFeedItem.class, listener);
    }

    public void getFeedItems(int userId, int skip, int take, NetworkListener<List<IFeedItem>> listener) {
        // Same 0-means-no-child rule as the getInitFeedItems overload above.
        getFeedItems(userId, skip, take, listener, 0);
    }

    /**
     * Trace: userId 7, skip 20, take 10, childId 0 puts 7 in the UserId placeholder and appends
     * skip=20&take=10 (childId 0 becomes null and is dropped). FEED_ITEMS makes Gson build each
     * array entry through FeedItemFactory, so the list holds the concrete feed item types.
     */
    public void getFeedItems(int userId, int skip, int take, NetworkListener<List<IFeedItem>> listener, int childId) {
        get("getFeedItems", url(RequestPath.FEED, FormatTypes.UserId, userId, "skip", skip, "take", take, "childId", childId == 0 ? null : childId), FEED_ITEMS, listener);
    }

    /**
     * Same paging and childId rule as getFeedItems, on the bulletin path; here childId has no
     * overload and must be passed.
     */
    public void getBulletinItems(int userId, int skip, int take, int childId, NetworkListener<List<IFeedItem>> listener) {
        get("getBulletinItems", url(RequestPath.BULLETIN, FormatTypes.UserId, userId, "skip", skip, "take", take, "childId", childId == 0 ? null : childId), FEED_ITEMS, listener);
    }

    /**
     * TextUtils.join turns the ids [3, 5] into 3,5, and Uri.encode turns each comma into %2C,
     * giving childIds=3%2C5. An empty list joins to the empty string, which is not null, so
     * childIds= is still sent.
     */
    public void getBadgesCount(int userId, ArrayList<Integer> childIds, NetworkListener<ParentBadgeCountModel> listener) {
        get("getBadgesCount", url(RequestPath.BADGES, FormatTypes.UserId, userId, "childIds", TextUtils.join(",", childIds)), ParentBadgeCountModel.class, listener);
    }

    /**
     * activityId is a String and goes into the ObjectId placeholder as given.
     */
    public void getActivity(String activityId, NetworkListener<ActivityFeedItem> listener) {
        get("getActivity", url(RequestPath.ACTIVITY, FormatTypes.ObjectId, activityId), ActivityFeedItem.class, listener);
    }

    /** Puts each answer on its own: the listener hears once per answer (the callers count the replies). */
    public void putActivityAnswer(int activityId, List<ActivityAnswer> answers, NetworkListener<JSONObject> listener) {
        // Three answers mean three PUTs to the same url, each with a one-element JSON array as
        // body, and three calls on the listener, each either acceptResponse or onError. All share
        // the tag putActivityAnswer, so cancelRequest with that tag drops every one still pending.
        // An empty list sends nothing and never calls the listener.
        for (ActivityAnswer answer : answers) {
            sendJson("putActivityAnswer", Method.PUT, url(RequestPath.ACTIVITY_ANSWERS, FormatTypes.ObjectId, activityId), Collections.singletonList(answer), JSONObject.class, listener);
        }
    }

    /**
     * An invitation is read into ActivityFeedItem, the same model that getActivity returns.
     */
    public void getInvitation(String invitationId, NetworkListener<ActivityFeedItem> listener) {
        get("getInvitation", url(RequestPath.INVITATION, FormatTypes.ObjectId, invitationId), ActivityFeedItem.class, listener);
    }

    public void getConference(String conferenceId, NetworkListener<ConferenceFeedItem> listener) {
        get("getConference", url(RequestPath.CONFERENCE, FormatTypes.ObjectId, conferenceId), ConferenceFeedItem.class, listener);
    }

    /** Puts each answer on its own: the listener hears once per answer (the caller counts the replies). */
    public void putConferenceAnswer(int conferenceId, List<ConferenceAnswer> answers, NetworkListener<JSONObject> listener) {
        // Same one-request-per-answer pattern as putActivityAnswer, under the tag
        // putConferenceAnswer; a blank answer body still succeeds because parse turns blank text
        // into an empty JSONObject.
        for (ConferenceAnswer answer : answers) {
            sendJson("putConferenceAnswer", Method.PUT, url(RequestPath.CONFERENCE_ANSWERS, FormatTypes.ObjectId, conferenceId), Collections.singletonList(answer), JSONObject.class, listener);
        }
    }

    public void getDiary(String diaryId, NetworkListener<DiaryFeedItem> listener) {
        get("getDiary", url(RequestPath.DIARY, FormatTypes.ObjectId, diaryId), DiaryFeedItem.class, listener);
    }

    public void getMealPlan(String mealPlanId, NetworkListener<MealPlanFeedItem> listener) {
        get("getMealPlan", url(RequestPath.MEAL_PLAN, FormatTypes.ObjectId, mealPlanId), MealPlanFeedItem.class, listener);
    }

    public void getSurvey(String surveyId, NetworkListener<Survey> listener) {
        get("getSurvey", url(RequestPath.SURVEY, FormatTypes.ObjectId, surveyId), Survey.class, listener);
    }

    public void postSurveyUserAnswerModels(ArrayList<SurveyUserAnswerModel> answers, NetworkListener<String> listener) {
        // Unlike the activity and conference answers, the whole list goes in one POST as a JSON
        // array, so the listener hears once.
        sendJson("postSurveyUserAnswerModels", Method.POST, url(RequestPath.SURVEY_ANSWERS), answers, String.class, listener);
    }

    public void translate(TranslationRequest request, NetworkListener<TranslationResponse> listener) {
        // The request object is serialized whole by GSON, and the answer is parsed into
        // TranslationResponse.
        sendJson("translate", Method.POST, url(RequestPath.TRANSLATE), request, TranslationResponse.class, listener);
    }

    public void getStatus(int childId, NetworkListener<Status> listener) {
        get("getStatus", url(RequestPath.CHILD_STATUS, FormatTypes.ChildObjectId, childId), Status.class, listener);
    }

    /** Replaces the child's profile picture with a JPEG. */
    public void putPicture(int childId, byte[] image, NetworkListener<NetworkResponse> listener) {
        // The image bytes form the body without any encoding, sent as image/jpeg. With
        // NetworkResponse as type, parse hands back the raw response, so the listener gets the
        // status code, headers and body bytes untouched.
        send("putPicture", Method.PUT, url(RequestPath.CHILD_PICTURE, FormatTypes.ChildObjectId, childId), image, "image/jpeg", NetworkResponse.class, listener);
    }

    /**
     * Unlike the calls built on send, this goes straight to enqueue with a ResponseListener, so an
     * error arrives as a RequestError with status code, url and body rather than a message string.
     * The url is kept in a local so the same text reaches both the request and the error.
     */
    public void postCheckIn(int childId, int institutionId, ResponseListener<String> listener) {
        String url = url(RequestPath.CHECK_IN, FormatTypes.ChildObjectId, childId);
        // listener must not be null: listener::acceptResponse is evaluated here, which throws a
        // NullPointerException at once for a null listener, and there is no null check as in send.
        enqueue("postCheckIn", Method.POST, url, json(fields("InstitutionId", institutionId)), JSON, String.class, listener::acceptResponse, error -> listener.onError(requestError(error, url)));
    }

    /**
     * Mirror of postCheckIn on the check-out path, with the same JSON body holding only
     * InstitutionId.
     */
    public void postCheckOut(int childId, int institutionId, ResponseListener<String> listener) {
        String url = url(RequestPath.CHECK_OUT, FormatTypes.ChildObjectId, childId);
        enqueue("postCheckOut", Method.POST, url, json(fields("InstitutionId", institutionId)), JSON, String.class, listener::acceptResponse, error -> listener.onError(requestError(error, url)));
    }

    // ---------------------------------------------------------------- calendar and playdates

    /** The calendar of the user's children between two days (yyyy-MM-dd). */
    public void getCalendarData(String from, String to, NetworkListener<CalendarDay[]> listener) {
        get("getCalendarData", url(RequestPath.CALENDAR, "from", from, "to", to), CalendarDay[].class, listener);
    }

    public void getPlaydate(String playdateId, NetworkListener<PlaydateInvitation> listener) {
        get("getPlaydate", url(RequestPath.PLAYDATE, FormatTypes.ObjectId, playdateId), PlaydateInvitation.class, listener);
    }

    public void getPlaydates(int childId, NetworkListener<PlaydateInvitation[]> listener) {
        get("getPlaydates", url(RequestPath.CHILD_PLAYDATES, FormatTypes.ChildObjectId, childId), PlaydateInvitation[].class, listener);
    }

    public void getPlayMates(int childId, NetworkListener<PlaydatePerson[]> listener) {
        get("getPlayMates", url(RequestPath.PLAYMATES, FormatTypes.ChildObjectId, childId), PlaydatePerson[].class, listener);
    }

    public void postPlaydateInvitation(PlaydateInvitationCreate invitation, NetworkListener<String> listener) {
        // The invitation model is serialized whole by GSON; the answer is taken as raw text.
        sendJson("postPlaydateInvitation", Method.POST, url(RequestPath.PLAYDATES), invitation, String.class, listener);
    }

    /**
     * The argument order is answer, inviteeId, playdateId. The path gets playdateId in ObjectId
     * and inviteeId in ChildObjectId, so swapping the two ints addresses a different playdate and
     * child.
     */
    public void putPlaydate(PlaydateAnswer answer, int inviteeId, int playdateId, NetworkListener<JSONObject> listener) {
        sendJson("putPlaydate", Method.PUT, url(RequestPath.PLAYDATE_ANSWER, FormatTypes.ObjectId, playdateId, FormatTypes.ChildObjectId, inviteeId), answer, JSONObject.class, listener);
    }

    // ---------------------------------------------------------------- contact book

    public void getContactBookChildrenWithLatestMessages(NetworkListener<ContactBookChildItem[]> listener) {
        get("getContactBookChildrenWithLatestMessages", url(RequestPath.CONTACT_BOOK_CHILDREN), ContactBookChildItem[].class, listener);
    }

    /**
     * institutionId fills InstitutionObjectId and childId fills ChildObjectId.
     */
    public void getContactBookMessages(int institutionId, int childId, NetworkListener<ContactBookModel> listener) {
        get("getContactBookMessages", url(RequestPath.CONTACT_BOOK_MESSAGES, FormatTypes.InstitutionObjectId, institutionId, FormatTypes.ChildObjectId, childId), ContactBookModel.class, listener);
    }

    /** Posts a message; the answer's body is a ThreadIdContainer naming the new thread comment. */
    public void postContactBookMessage(ContactBookMessagePostDtm message, NetworkListener<NetworkResponse> listener) {
        // With NetworkResponse as type nothing is parsed here; the caller reads the
        // ThreadIdContainer out of the raw body bytes itself.
        sendJson("postContactBookMessage", Method.POST, url(RequestPath.CONTACT_BOOK_POST), message, NetworkResponse.class, listener);
    }

    /** Attaches a file to the thread comment message.ThreadCommentId. */
    public void putContactBookAttachment(ContactBookMessagePostDtm message, FileUploadAttachment attachment, NetworkListener<NetworkResponse> listener) {
        // Depends on postContactBookMessage having run: message.getThreadCommentId() fills the
        // ObjectId placeholder, so message must already hold the id from that answer. Only the
        // attachment is sent as JSON; the rest of message is not part of the body.
        sendJson("putContactBookAttachment", Method.PUT, url(RequestPath.CONTACT_BOOK_ATTACHMENT_UPLOAD, FormatTypes.ObjectId, message.getThreadCommentId()), attachment, NetworkResponse.class, listener);
    }

    /** The address of an attachment's image, scaled to the given size. */
    public String getContactBookAttachmentUrl(String attachmentId, int size) {
        // Builds the address only; nothing is queued, and no header travels with a plain string.
        return url(RequestPath.CONTACT_BOOK_ATTACHMENT, FormatTypes.ObjectId, attachmentId, FormatTypes.MaxResolution, size);
    }

    // ---------------------------------------------------------------- mail

    public void getPostForMailbox(int mailboxId, int page, NetworkListener<PostMessage[]> listener) {
        get("getPostForMailbox", url(RequestPath.MAIL_FOLDER, FormatTypes.ObjectId, mailboxId, "page", page), PostMessage[].class, listener);
    }

    /**
     * page and search are query parameters. The search term is Uri-encoded, and a null term drops
     * the parameter, giving the same url as getPostForMailbox.
     */
    public void getPostForMailboxWithSearchTerm(int mailboxId, int page, String searchTerm, NetworkListener<PostMessage[]> listener) {
        get("getPostForMailboxWithSearchTerm", url(RequestPath.MAIL_FOLDER, FormatTypes.ObjectId, mailboxId, "page", page, "search", searchTerm), PostMessage[].class, listener);
    }

    public void getPostAddresses(NetworkListener<PostAddress[]> listener) {
        get("getPostAddresses", url(RequestPath.MAIL_ADDRESSES), PostAddress[].class, listener);
    }

    public void postSendPost(PostSend post, NetworkListener<String> listener) {
        // The PostSend model is the JSON body; the answer is kept as raw text.
        sendJson("postSendPost", Method.POST, url(RequestPath.MAIL), post, String.class, listener);
    }

    /** Sends a reply to, or a forward of, the mail mailId. */
    public void postReplyForward(PostSend post, int mailId, NetworkListener<String> listener) {
        // The same PostSend body as postSendPost, sent to the reply path of mailId.
        sendJson("postReplyForward", Method.POST, url(RequestPath.MAIL_REPLY, FormatTypes.ObjectId, mailId), post, String.class, listener);
    }

    /** Moves a mail to a folder (1 sent, 2 inbox, 3 deleted, 4 archive). */
    public void putMailMove(int mailId, int folder, NetworkListener<JSONObject> listener) {
        // The folder number goes in a JSON object: folder 4 gives {"MailFolder":4}.
        sendJson("putMailMove", Method.PUT, url(RequestPath.MAIL_MOVE, FormatTypes.ObjectId, mailId), fields("MailFolder", folder), JSONObject.class, listener);
    }

    public void putMailRead(int mailId, NetworkListener<JSONObject> listener) {
        // The body is always {"MailOpened":true}; no call here marks a mail unread.
        sendJson("putMailRead", Method.PUT, url(RequestPath.MAIL_READ, FormatTypes.ObjectId, mailId), fields("MailOpened", true), JSONObject.class, listener);
    }

    /** Takes a deleted mail back to the inbox. */
    public void putMailUndo(int mailId, NetworkListener<JSONObject> listener) {
        // fields() with no pairs gives an empty map, which GSON writes as {}, so the PUT carries
        // an empty JSON object rather than no body.
        sendJson("putMailUndo", Method.PUT, url(RequestPath.MAIL_RESTORE, FormatTypes.ObjectId, mailId), fields(), JSONObject.class, listener);
    }

    public void deleteMail(int mailId, NetworkListener<String> listener) {
        // DELETE with a null body and a null content type: getBody returns null, so nothing is
        // written, and getBodyContentType falls back to Volley's default.
        send("deleteMail", Method.DELETE, url(RequestPath.MAIL_ITEM, FormatTypes.ObjectId, mailId), null, null, String.class, listener);
    }

    // ---------------------------------------------------------------- absence and messages

    public void getVacationHistory(int childId, NetworkListener<Vacation[]> listener) {
        get("getVacationHistory", url(RequestPath.CHILD_ABSENCES, FormatTypes.ChildObjectId, childId, "type", "DayOff"), Vacation[].class, listener);
    }

    /**
     * Same path as getVacationHistory; only the type query value differs (Illness here, DayOff
     * there), and with it the answer model.
     */
    public void getIllnessHistory(int childId, NetworkListener<Illness[]> listener) {
        get("getIllnessHistory", url(RequestPath.CHILD_ABSENCES, FormatTypes.ChildObjectId, childId, "type", "Illness"), Illness[].class, listener);
    }

    /** Registers an absence for each child in absences. */
    public void postAbsence(AbsenceData[] absences, NetworkListener<AbsenceData> listener) {
        // The array becomes one JSON array body, one entry per child, while the answer is read as
        // a single AbsenceData object.
        sendJson("postAbsence", Method.POST, url(RequestPath.ABSENCES), absences, AbsenceData.class, listener);
    }

    public void putAbsence(int absenceId, AbsenceData absence, NetworkListener<JSONObject> listener) {
        sendJson("putAbsence", Method.PUT, url(RequestPath.ABSENCE, FormatTypes.ObjectId, absenceId), absence, JSONObject.class, listener);
    }

    public void deleteAbsense(int absenceId, NetworkListener<String> listener) {
        // Deletes by absence id alone; the path needs no child id.
        send("deleteAbsense", Method.DELETE, url(RequestPath.ABSENCE, FormatTypes.ObjectId, absenceId), null, null, String.class, listener);
    }

    public void getDailyMessages(int childId, NetworkListener<DailyMessage[]> listener) {
        get("getDailyMessages", url(RequestPath.DAILY_MESSAGES, FormatTypes.ChildObjectId, childId), DailyMessage[].class, listener);
    }

    /** Writes the child's (message.UserId) daily message of the message's day, replacing one there. */
    public void postDailyMessage(DailyMessageData message, NetworkListener<JSONObject> listener) {
        // The child id comes from message.UserId and fills ChildObjectId; the same message is then
        // the JSON body.
        sendJson("postDailyMessage", Method.POST, url(RequestPath.DAILY_MESSAGES, FormatTypes.ChildObjectId, message.UserId), message, JSONObject.class, listener);
    }

    /** Deletes the child's daily message of the message's day; nobody waits for the answer. */
    public void deleteDailyMessage(DailyMessage message) {
        // A null listener is allowed because send checks for null before each callback, so both
        // the answer and any error are dropped. message.Date becomes the date query value: url
        // formats it as yyyy-MM-dd when it is a java.util.Date, and with String.valueOf otherwise.
        send("deleteDailyMessage", Method.DELETE, url(RequestPath.DAILY_MESSAGES, FormatTypes.ChildObjectId, message.UserId, "date", message.Date), null, null, String.class, null);
    }

    public void getVacationPeriods(int userId, NetworkListener<VacationPeriodWrapper[]> listener) {
        get("getVacationPeriods", url(RequestPath.VACATION_PERIODS, FormatTypes.UserId, userId), VacationPeriodWrapper[].class, listener);
    }

    /** Answers a vacation period: for each day whether and where the child attends. */
    public void putVacationPeriod(int childId, int vacationPeriodId, List<VacationPeriodDayModel> days, NetworkListener<JSONObject> listener) {
        // childId fills ChildObjectId and vacationPeriodId fills ObjectId; the days go as a JSON
        // array in list order.
        sendJson("putVacationPeriod", Method.PUT, url(RequestPath.VACATION_PERIOD, FormatTypes.ChildObjectId, childId, FormatTypes.ObjectId, vacationPeriodId), days, JSONObject.class, listener);
    }

    public void getHolidayPeriods(int childId, NetworkListener<HolidayPeriod[]> listener) {
        get("getHolidayPeriods", url(RequestPath.HOLIDAY_PERIODS, FormatTypes.ChildObjectId, childId), HolidayPeriod[].class, listener);
    }

    public void postCareRequirements(List<AddCareRequirements> requirements, int childId, int holidayPeriodId, NetworkListener<String> listener) {
        // Same two-placeholder pattern as putVacationPeriod, with the holiday period id in
        // ObjectId.
        sendJson("postCareRequirements", Method.POST, url(RequestPath.CARE_REQUIREMENTS, FormatTypes.ChildObjectId, childId, FormatTypes.ObjectId, holidayPeriodId), requirements, String.class, listener);
    }

    public void getRelaylogs(int childId, NetworkListener<RelayLog[]> listener) {
        get("getRelaylogs", url(RequestPath.RELAY_LOGS, FormatTypes.ChildObjectId, childId), RelayLog[].class, listener);
    }

    public void putRelaylogConsent(int childId, int relayId, boolean consent, NetworkListener<JSONObject> listener) {
        // Consent goes as a JSON boolean; relayId fills ObjectId.
        sendJson("putRelaylogConsent", Method.PUT, url(RequestPath.RELAY_LOG_CONSENT, FormatTypes.ChildObjectId, childId, FormatTypes.ObjectId, relayId), fields("Consent", consent), JSONObject.class, listener);
    }

    public void getChildReports(int userId, NetworkListener<ChildReport[]> listener) {
        get("getChildReports", url(RequestPath.CHILD_REPORTS, FormatTypes.UserId, userId), ChildReport[].class, listener);
    }

    public void getQuestionnaire(int childId, NetworkListener<Questionnaire[]> listener) {
        get("getQuestionnaire", url(RequestPath.QUESTIONNAIRES, FormatTypes.ChildObjectId, childId), Questionnaire[].class, listener);
    }

    public void putQuestionaireAnswer(int questionnaireId, PutQuestionaireAnswer answer, NetworkListener<JSONObject> listener) {
        // questionnaireId fills ObjectId, and the answer model is the body.
        sendJson("putQuestionaireAnswer", Method.PUT, url(RequestPath.QUESTIONNAIRE_ANSWER, FormatTypes.ObjectId, questionnaireId), answer, JSONObject.class, listener);
    }

    // ---------------------------------------------------------------- attendance and pickup

    public void getExpandedSchedule(int childId, int institutionId, NetworkListener<Schedule> listener) {
        get("getExpandedSchedule", url(RequestPath.SCHEDULE, FormatTypes.ChildObjectId, childId, FormatTypes.InstitutionObjectId, institutionId), Schedule.class, listener);
    }

    public void getPickupPersons(int childId, int institutionId, NetworkListener<PickupOptionsContainer> listener) {
        get("getPickupPersons", url(RequestPath.PICKUP_OPTIONS, FormatTypes.ChildObjectId, childId, FormatTypes.InstitutionObjectId, institutionId), PickupOptionsContainer.class, listener);
    }

    public void getOpeningHours(int institutionId, NetworkListener<InstitutionOpeningHours> listener) {
        get("getOpeningHours", url(RequestPath.OPENING_HOURS, FormatTypes.InstitutionObjectId, institutionId), InstitutionOpeningHours.class, listener);
    }

    public void postWeekPickupPlan(PostPickupWeek week, int childId, NetworkListener<PostPickupWeek> listener) {
        // The week is posted as JSON, and the answer is parsed back into a PostPickupWeek, so the
        // caller gets the week as the server returns it.
        sendJson("postWeekPickupPlan", Method.POST, url(RequestPath.ROLLING_WEEKS, FormatTypes.ChildObjectId, childId), week, PostPickupWeek.class, listener);
    }

    public void putRollingWeek(int weekId, int childId, PostPickupWeek week, NetworkListener<JSONObject> listener) {
        // The order here is weekId then childId, while deleteRollingWeek takes childId then
        // weekId; both put childId in ChildObjectId and weekId in ObjectId.
        sendJson("putRollingWeek", Method.PUT, url(RequestPath.ROLLING_WEEK, FormatTypes.ChildObjectId, childId, FormatTypes.ObjectId, weekId), week, JSONObject.class, listener);
    }

    public void deleteRollingWeek(int childId, int weekId, NetworkListener<String> listener) {
        send("deleteRollingWeek", Method.DELETE, url(RequestPath.ROLLING_WEEK, FormatTypes.ChildObjectId, childId, FormatTypes.ObjectId, weekId), null, null, String.class, listener);
    }

    /** Sets the order in which the child's rolling weeks repeat. */
    public void putWeekOrder(int childId, ArrayList<Integer> weekIds, NetworkListener<JSONObject> listener) {
        // The ids go as a plain JSON array of numbers, in list order.
        sendJson("putWeekOrder", Method.PUT, url(RequestPath.ROLLING_WEEK_ORDER, FormatTypes.ChildObjectId, childId), weekIds, JSONObject.class, listener);
    }

    public void postPickupOverride(PickupOverride override, int childId, NetworkListener<PickupOverride> listener) {
        // As with postWeekPickupPlan, the answer is read back into the model type that was posted.
        sendJson("postPickupOverride", Method.POST, url(RequestPath.SCHEDULE_OVERRIDES, FormatTypes.ChildObjectId, childId), override, PickupOverride.class, listener);
    }

    public void deleteScheduleOverride(int overrideId, int childId, NetworkListener<String> listener) {
        // overrideId comes first and childId second, the reverse of deleteRollingWeek's order.
        send("deleteScheduleOverride", Method.DELETE, url(RequestPath.SCHEDULE_OVERRIDE, FormatTypes.ChildObjectId, childId, FormatTypes.ObjectId, overrideId), null, null, String.class, listener);
    }

    /** The basis for invoicing of a child between two days (yyyy-MM-dd). */
    public void getInvoice(int childId, int institutionId, String from, String to, boolean detailed, NetworkListener<CheckInContractOverviewTimeItem> listener) {
        get("getInvoice", url(RequestPath.INVOICE_BASIS, FormatTypes.ChildObjectId, childId, FormatTypes.InstitutionObjectId, institutionId, "from", from, "to", to, "detailed", detailed), CheckInContractOverviewTimeItem.class, listener);
    }

    // ---------------------------------------------------------------- gallery and contacts

    public void getNewGalleryItems(int childId, NetworkListener<NewMediaItem[]> listener) {
        get("getNewGalleryItems", url(RequestPath.GALLERY, FormatTypes.ChildObjectId, childId), NewMediaItem[].class, listener);
    }

    /**
     * institutionId and childId fill the two placeholders.
     */
    public void getInstitutionContacts(int institutionId, int childId, NetworkListener<Contact[]> listener) {
        get("getInstitutionContacts", url(RequestPath.CONTACTS, FormatTypes.InstitutionObjectId, institutionId, FormatTypes.ChildObjectId, childId), Contact[].class, listener);
    }

    // ---------------------------------------------------------------- settings

    public void getEmailNotificationSettings(int userId, NetworkListener<EmailNotificationSetting> listener) {
        get("getEmailNotificationSettings", url(RequestPath.EMAIL_NOTIFICATIONS, FormatTypes.UserId, userId), EmailNotificationSetting.class, listener);
    }

    public void putEmailNotificationSettings(int userId, EmailNotificationSetting settings, NetworkListener<JSONObject> listener) {
        sendJson("putEmailNotificationSettings", Method.PUT, url(RequestPath.EMAIL_NOTIFICATIONS, FormatTypes.UserId, userId), settings, JSONObject.class, listener);
    }

    public void putContactInfo(int userId, String phone, String email, NetworkListener<JSONObject> listener) {
        // A null phone or email is left out of the body by Gson rather than sent as null.
        sendJson("putContactInfo", Method.PUT, url(RequestPath.CONTACT_INFO, FormatTypes.UserId, userId), fields("Phone", phone, "Email", email), JSONObject.class, listener);
    }

    public void getContactInfoPermissions(int userId, int childId, NetworkListener<ContactInfoPermissions> listener) {
        get("getContactInfoPermissions", url(RequestPath.CONTACT_PERMISSIONS, FormatTypes.UserId, userId, FormatTypes.ChildObjectId, childId), ContactInfoPermissions.class, listener);
    }

    public void putContactInfoPermissions(int userId, int childId, ContactInfoPermissions permissions, NetworkListener<JSONObject> listener) {
        // Fills the same two placeholders as getContactInfoPermissions, so reading and writing use
        // the same url.
        sendJson("putContactInfoPermissions", Method.PUT, url(RequestPath.CONTACT_PERMISSIONS, FormatTypes.UserId, userId, FormatTypes.ChildObjectId, childId), permissions, JSONObject.class, listener);
    }

    /** When the user's pin code of the request's type was last generated. */
    public void getPinCodeGenerationDate(GeneratePinCodeRequest request, NetworkListener<SimpleDateResponse> listener) {
        get("getPinCodeGenerationDate", url(RequestPath.PIN_CODE_GENERATION_DATE, FormatTypes.ProxyObjectId, request.getProxyObjectId(), FormatTypes.ObjectId, request.getPinCodeType()), SimpleDateResponse.class, listener);
    }

    public void postGenerateNewPinCode(GeneratePinCodeRequest request, NetworkListener<GeneratePinCodeResponse> listener) {
        // The request object serves twice: its proxy id fills ProxyObjectId in the path, and the
        // whole object is also the JSON body.
        sendJson("postGenerateNewPinCode", Method.POST, url(RequestPath.PIN_CODES, FormatTypes.ProxyObjectId, request.getProxyObjectId()), request, GeneratePinCodeResponse.class, listener);
    }

    /**
     * language is a query parameter; a null language drops it.
     */
    public void getDynamicIndexcard(int childId, String language, NetworkListener<DynamicIndexcard> listener) {
        get("getDynamicIndexcard", url(RequestPath.INDEX_CARD, FormatTypes.ChildObjectId, childId, "language", language), DynamicIndexcard.class, listener);
    }

    public void postDynamicIndexcard(DynamicIndexcard indexcard, int childId, String language, NetworkListener<DynamicIndexcard> listener) {
        // POSTs to the same url as getDynamicIndexcard, with the edited card as body and the card
        // read back from the answer.
        sendJson("postDynamicIndexcard", Method.POST, url(RequestPath.INDEX_CARD, FormatTypes.ChildObjectId, childId, "language", language), indexcard, DynamicIndexcard.class, listener);
    }

    public void getDebitorCreditInfo(int userId, NetworkListener<DebitorCreditInfoDto> listener) {
        get("getDebitorCreditInfo", url(RequestPath.SEPA, FormatTypes.UserId, userId), DebitorCreditInfoDto.class, listener);
    }

    public void postDebitorCreditInfo(DebitorCreditInfoDto info, int userId, NetworkListener<String> listener) {
        // The credit info model is the JSON body; the answer is kept as raw text.
        sendJson("postDebitorCreditInfo", Method.POST, url(RequestPath.SEPA, FormatTypes.UserId, userId), info, String.class, listener);
    }

    // ---------------------------------------------------------------- access management

    public void getAvailableUserRoles(NetworkListener<TranslatedUserRoleTypeModel[]> listener) {
        get("getAvailableUserRoles", url(RequestPath.USER_ROLE_TYPES), TranslatedUserRoleTypeModel[].class, listener);
    }

    public void getChildCreatedRoles(int childId, NetworkListener<RoleUserModel[]> listener) {
        get("getChildCreatedRoles", url(RequestPath.CHILD_USER_ROLES, FormatTypes.ChildObjectId, childId), RoleUserModel[].class, listener);
    }

    public void getExistingUserRoles(int proxyId, NetworkListener<RoleUserModel[]> listener) {
        get("getExistingUserRoles", url(RequestPath.PROXY_USER_ROLES, FormatTypes.ProxyObjectId, proxyId), RoleUserModel[].class, listener);
    }

    /** Role users of the proxy that the child childIdToExclude does not have yet. */
    public void getSuggestedAccessRoleUsers(int proxyId, int childIdToExclude, NetworkListener<BasicRoleUserModel[]> listener) {
        get("getSuggestedAccessRoleUsers", url(RequestPath.SUGGESTED_USER_ROLES, FormatTypes.ProxyObjectId, proxyId, "excludeChildId", childIdToExclude), BasicRoleUserModel[].class, listener);
    }

    public void postRoleRelationToUser(AddAdditionalRelationToUserRequest request, NetworkListener<String> listener) {
        sendJson("postRoleRelationToUser", Method.POST, url(RequestPath.USER_ROLE_RELATIONS), request, String.class, listener);
    }

    public void postUserRole(CreateUserRoleRequest request, NetworkListener<String> listener) {
        sendJson("postUserRole", Method.POST, url(RequestPath.USER_ROLES), request, String.class, listener);
    }

    /** Ends the role roleCode that the user userId holds towards targetId. */
    public void putEndUserRole(int userId, int targetId, String roleCode, NetworkListener<JSONObject> listener) {
        // RoleCode goes in the JSON body; userId and targetId fill UserId and ObjectId.
        sendJson("putEndUserRole", Method.PUT, url(RequestPath.END_USER_ROLE, FormatTypes.UserId, userId, FormatTypes.ObjectId, targetId), fields("RoleCode", roleCode), JSONObject.class, listener);
    }

    // ---------------------------------------------------------------- forms

    public void getVoucherTypes(NetworkListener<FormListItemModel[]> listener) {
        get("getVoucherTypes", url(RequestPath.VOUCHER_TYPES), FormListItemModel[].class, listener);
    }

    public void getVoucherItems(int childId, int institutionId, NetworkListener<FormListItemModel[]> listener) {
        get("getVoucherItems", url(RequestPath.VOUCHER_LIST, FormatTypes.ChildObjectId, childId, FormatTypes.InstitutionObjectId, institutionId), FormListItemModel[].class, listener);
    }

    public void getContractSigningItems(int childId, int institutionId, NetworkListener<FormListItemModel[]> listener) {
        get("getContractSigningItems", url(RequestPath.CONTRACT_SIGNING_LIST, FormatTypes.ChildObjectId, childId, FormatTypes.InstitutionObjectId, institutionId), FormListItemModel[].class, listener);
    }

    public void getVaccinationDocumenationItems(int childId, int institutionId, NetworkListener<FormListItemModel[]> listener) {
        get("getVaccinationDocumenationItems", url(RequestPath.VACCINATION_LIST, FormatTypes.ChildObjectId, childId, FormatTypes.InstitutionObjectId, institutionId), FormListItemModel[].class, listener);
    }

    public void getTerminationContracts(int childId, NetworkListener<FormListItemModel[]> listener) {
        get("getTerminationContracts", url(RequestPath.TERMINATION_LIST, FormatTypes.ChildObjectId, childId), FormListItemModel[].class, listener);
    }

    /** The forms of a list path (such as FEEDBACK_FORM_LIST) for the child. */
    public void getFeedbackListItems(RequestPath path, Child child, NetworkListener<FormListItemModel[]> listener) {
        get("getFeedbackListItems", url(path, FormatTypes.ChildObjectId, child.id, FormatTypes.InstitutionObjectId, child.InstitutionId), FormListItemModel[].class, listener);
    }

    public void getPortfolios(int childId, NetworkListener<Portfolio[]> listener) {
        get("getPortfolios", url(RequestPath.PORTFOLIOS, FormatTypes.ChildObjectId, childId), Portfolio[].class, listener);
    }

    /** A generic form from its full address (a RequestPath's formatted url). */
    public void getGenericForm(String formUrl, NetworkListener<GenericForm> listener) {
        get("getGenericForm", formUrl, GenericForm.class, listener);
    }

    /** Submits a generic form's sections as multipart/form-data. */
    public void postGenericFormMultiPart(String formUrl, List<MultipartSection> sections, NetworkListener<NetworkResponse> listener) {
        // The content type names BOUNDARY, the constant that multipart writes between parts. The
        // answer stays a raw NetworkResponse for the caller.
        send("postGenericFormMultiPart", Method.POST, formUrl, multipart(sections), "multipart/form-data; boundary=" + BOUNDARY, NetworkResponse.class, listener);
    }

    /** Sends the form's current sections and gets the form back as the server recomputes it. */
    public void postGenericFormMultiPartUpdate(String formUrl, List<MultipartSection> sections, NetworkListener<GenericForm> listener) {
        // Same multipart body and header as postGenericFormMultiPart; only the answer differs,
        // being parsed by Gson into GenericForm.
        send("postGenericFormMultiPartUpdate", Method.POST, formUrl, multipart(sections), "multipart/form-data; boundary=" + BOUNDARY, GenericForm.class, listener);
    }

    /** Asks the server for its test error, to show how the app reports errors. */
    public void getTestError(NetworkListener<NetworkResponse> listener) {
        get("getTestError", url(RequestPath.TEST_ERROR), NetworkResponse.class, listener);
    }

    // ---------------------------------------------------------------- nemplads

    public void nemplads_getActionsTask(int childId, NetworkListener<Action[]> listener) {
        get("nemplads_getActionsTask", url(RequestPath.NEMPLADS_CHILD, FormatTypes.ChildObjectId, childId, FormatTypes.ObjectId, "actions"), Action[].class, listener);
    }

    /**
     * Each of these child calls uses NEMPLADS_CHILD and writes a literal segment, here
     * enrollments, into the ObjectId placeholder; nemplads_performEnrollmentTask POSTs to this
     * same url.
     */
    public void nemplads_getEnrollmentsTask(int childId, NetworkListener<Enrollment[]> listener) {
        get("nemplads_getEnrollmentsTask", url(RequestPath.NEMPLADS_CHILD, FormatTypes.ChildObjectId, childId, FormatTypes.ObjectId, "enrollments"), Enrollment[].class, listener);
    }

    /**
     * Unlike the calls around it, the proposal is read as a single object, not an array.
     */
    public void nemplads_getMunicipalityProposesTask(int childId, NetworkListener<MunicipalityPropose> listener) {
        get("nemplads_getMunicipalityProposesTask", url(RequestPath.NEMPLADS_CHILD, FormatTypes.ChildObjectId, childId, FormatTypes.ObjectId, "proposal"), MunicipalityPropose.class, listener);
    }

    public void nemplads_getNotifications(int childId, NetworkListener<Notification[]> listener) {
        get("nemplads_getNotifications", url(RequestPath.NEMPLADS_CHILD, FormatTypes.ChildObjectId, childId, FormatTypes.ObjectId, "notifications"), Notification[].class, listener);
    }

    /** Free places for the child from a day (and up to a day, when endDate is given). */
    public void nemplads_getOffers(int childId, int institutionId, Date startDate, Date endDate, NetworkListener<Offer[]> listener) {
        get("nemplads_getOffers", url(RequestPath.NEMPLADS_CHILD, FormatTypes.ChildObjectId, childId, FormatTypes.ObjectId, "offers", "institutionId", institutionId, "from", startDate, "to", endDate), Offer[].class, listener);
    }

    /**
     * startDate is a Date, so url writes it as yyyy-MM-dd, with Locale.US and the device's default
     * time zone.
     */
    public void nemplads_getRelevantInstitutions(int childId, Date startDate, NetworkListener<Institution[]> listener) {
        get("nemplads_getRelevantInstitutions", url(RequestPath.NEMPLADS_CHILD, FormatTypes.ChildObjectId, childId, FormatTypes.ObjectId, "institutions", "from", startDate), Institution[].class, listener);
    }

    public void nemplads_getInstitutionDetailsTask(int institutionId, NetworkListener<InstitutionDetails[]> listener) {
        get("nemplads_getInstitutionDetailsTask", url(RequestPath.NEMPLADS_INSTITUTION, FormatTypes.InstitutionObjectId, institutionId), InstitutionDetails[].class, listener);
    }

    /**
     * textType is an enum value; String.valueOf gives its toString, which fills ObjectId.
     */
    public void nemplads_getTextTask(TextTypes textType, NetworkListener<TextWrapper> listener) {
        get("nemplads_getTextTask", url(RequestPath.NEMPLADS_TEXT, FormatTypes.ObjectId, textType), TextWrapper.class, listener);
    }

    public void nemplads_performCancellationTask(int childId, int institutionId, Date date, NetworkListener<Answer> listener) {
        // Dates in a body go through GSON and so take DATE_FORMAT with the time of day, unlike the
        // yyyy-MM-dd dates that url puts in query strings.
        sendJson("nemplads_performCancellationTask", Method.POST, url(RequestPath.NEMPLADS_CHILD, FormatTypes.ChildObjectId, childId, FormatTypes.ObjectId, "cancellations"), fields("InstitutionObjectId", institutionId, "Date", date), Answer.class, listener);
    }

    public void nemplads_performEnrollmentTask(int childId, int institutionId, Date startDate, Date endDate, Date requestedDate, NetworkListener<Answer> listener) {
        // A null endDate or requestedDate is left out of the body by Gson, so only the given dates
        // are sent.
        sendJson("nemplads_performEnrollmentTask", Method.POST, url(RequestPath.NEMPLADS_CHILD, FormatTypes.ChildObjectId, childId, FormatTypes.ObjectId, "enrollments"), fields("InstitutionObjectId", institutionId, "StartDate", startDate, "EndDate", endDate, "RequestedDate", requestedDate), Answer.class, listener);
    }

    public void nemplads_performResignationTask(int childId, int institutionId, Date date, Date endDate, NetworkListener<Answer> listener) {
        // Same body shape as the cancellation call, plus EndDate, posted to the resignations
        // segment.
        sendJson("nemplads_performResignationTask", Method.POST, url(RequestPath.NEMPLADS_CHILD, FormatTypes.ChildObjectId, childId, FormatTypes.ObjectId, "resignations"), fields("InstitutionObjectId", institutionId, "Date", date, "EndDate", endDate), Answer.class, listener);
    }

    /** Creates or deletes a place notification; operation is its path below the nemplads root. */
    public void nemplads_createDeleteNotification(Notification notification, NetworkListener<Answer> listener, String operation) {
        // operation is written into ObjectId of the NEMPLADS path as given, so that string alone
        // decides between create and delete; the notification is the body either way.
        sendJson("nemplads_createDeleteNotification", Method.POST, url(RequestPath.NEMPLADS, FormatTypes.ObjectId, operation), notification, Answer.class, listener);
    }

    // ---------------------------------------------------------------- requests

    /** Cancels the pending requests of the method named tag. */
    public void cancelRequest(String tag) {
        // Volley's cancelAll(Object) matches tags by reference. The tags here are string literals,
        // which Java interns, so passing a literal method name matches. A cancelled request
        // delivers neither an answer nor an error to its listener.
        VolleySingleton.getInstance().getRequestQueue().cancelAll(tag);
    }

    private <T> void get(String tag, String url, Type type, NetworkListener<T> listener) {
        // GET with no body and no content type; otherwise it takes the same path as every other
        // call.
        send(tag, Method.GET, url, null, null, type, listener);
    }

    private <T> void sendJson(String tag, int method, String url, Object body, Type type, NetworkListener<T> listener) {
        // Serializes body with GSON and sends it with the JSON content type.
        send(tag, method, url, json(body), JSON, type, listener);
    }

    /**
     * Adapts Volley's two callbacks to NetworkListener. Errors become a message from errorMessage
     * and a status code, which is 0 when there was no HTTP answer, as with a timeout, no
     * connection or a parse failure.
     */
    private <T> void send(String tag, int method, String url, byte[] body, String contentType, Type type, NetworkListener<T> listener) {
        this.<T>enqueue(tag, method, url, body, contentType, type,
                response -> {
                    // The null checks let fire-and-forget calls such as deleteDailyMessage pass no
                    // listener.
                    if (listener != null) listener.acceptResponse(response);
                },
                error -> {
                    if (listener != null) listener.onError(errorMessage(error), error.networkResponse == null ? 0 : error.networkResponse.statusCode);
                });
    }

    /** Queues one request; the answer is parsed into type (String, JSONObject, NetworkResponse or a Gson type). */
    private <T> void enqueue(String tag, int method, String url, byte[] body, String contentType, Type type,
                             Response.Listener<T> onResponse, Response.ErrorListener onError) {
        // Built per call as an anonymous subclass, so its overrides capture this call's body,
        // contentType and type.
        Request<T> request = new Request<T>(method, url, onError) {
            @Override
            public Map<String, String> getHeaders() {
                // A fresh map per call: getHeaders runs when Volley performs the request, so a
                // token stored after queuing, as keepToken does, is still picked up.
                Map<String, String> headers = new HashMap<>();
                RequestUtils.addStandartHeaders(headers);
                String token = VolleySingleton.getInstance().getToken();
                // With no token the header is left out rather than sent empty.
                if (token != null) headers.put("X-SessionToken", token);
                return headers;
            }

            @Override
            public String getBodyContentType() {
                // A null contentType falls back to Volley's default form content type.
                return contentType != null ? contentType : super.getBodyContentType();
            }

            @Override
            public byte[] getBody() {
                // May be null, as for GET and DELETE, and then Volley writes no body.
                return body;
            }

            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                try {
                    // parseCacheHeaders fills the response's cache entry, but
                    // setShouldCache(false) keeps it from being stored.
                    return Response.success(parse(response, type), HttpHeaderParser.parseCacheHeaders(response));
                } catch (JSONException | JsonParseException e) {
                    // Only JSON and Gson parse failures are turned into a ParseError. That error
                    // has no networkResponse, so it reaches send's listeners with status code 0.
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(T response) {
                // Passes the parsed value straight on; for send this is the lambda that
                // null-checks the listener.
                onResponse.onResponse(response);
            }
        };
        // The tag is what cancelRequest matches against.
        request.setTag(tag);
        // Every answer comes fresh from the network; Volley neither stores nor reuses it.
        request.setShouldCache(false);
        // A 20 second timeout with zero retries means each request is tried once. Volley therefore
        // never resends a POST or PUT itself, and a timeout surfaces at once as an error with no
        // networkResponse.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance().getRequestQueue().add(request);
    }

    @SuppressWarnings("unchecked")
    private static <T> T parse(NetworkResponse response, Type type) throws JSONException {
        // Checked before the body is read as text, so binary answers such as images reach the
        // caller intact; Class objects are unique, so == compares types reliably here.
        if (type == NetworkResponse.class) return (T) response;
        String text = text(response);
        if (type == String.class) return (T) text;
        // A blank body gives an empty JSONObject, since new JSONObject on empty text throws
        // JSONException. Example: a body of two spaces becomes {}, and {"Id":4} becomes an object
        // with Id 4.
        if (type == JSONObject.class) return (T) (text.trim().isEmpty() ? new JSONObject() : new JSONObject(text));
        // Any other type, a plain class or a generic one, is read by GSON with its registered
        // adapters.
        return GSON.fromJson(text, type);
    }

    private static String text(NetworkResponse response) {
        // No data gives the empty string instead of a NullPointerException in the String
        // constructor.
        if (response.data == null) return "";
        // The charset comes from the charset parameter of the Content-Type header, and is UTF-8
        // when the header names none.
        return new String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
    }

    /** The server's message: GenericErrorModel's Message when the body is one, else the body text. */
    private static String errorMessage(VolleyError error) {
        // No HTTP answer: the exception's own message, or its toString when the message is null.
        if (error.networkResponse == null) return error.getMessage() != null ? error.getMessage() : error.toString();
        GenericErrorModel model = genericError(error.networkResponse);
        // A body of {"Message":"Not allowed"} yields Not allowed. A body that Gson can't read as
        // that model makes genericError return null, and the raw text is shown instead.
        return model != null && model.getMessage() != null ? model.getMessage() : text(error.networkResponse);
    }

    private static GenericErrorModel genericError(NetworkResponse response) {
        try {
            // Both exception types are caught, so a body that isn't a JSON object of this shape
            // gives null instead of throwing out of the error path.
            return GSON.fromJson(text(response), GenericErrorModel.class);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    /** The error as ResponseListener takes it: status code, url, the body bytes and its GenericErrorModel. */
    private static RequestError requestError(VolleyError error, String url) {
        // Status 0 marks a missing HTTP answer, as in send.
        RequestError requestError = new RequestError(error.networkResponse == null ? 0 : error.networkResponse.statusCode, url);
        if (error.networkResponse != null) {
            // The raw body bytes are kept alongside the parsed model, which is null when the body
            // can't be read as a GenericErrorModel.
            requestError.setMetadata(error.networkResponse.data);
            requestError.setGenericError(genericError(error.networkResponse));
        }
        return requestError;
    }

    /** Keeps the session token of a login answer before the caller sees it. */
    private static NetworkListener<String> keepToken(NetworkListener<String> listener) {
        return new NetworkListener<String>() {
            @Override
            public void onError(String message, int statusCode) {
                // listener must not be null: answers and errors are forwarded without a check.
                listener.onError(message, statusCode);
            }

            @Override
            public void acceptResponse(String token) {
                // Stored before the caller runs, so requests the caller queues in its own callback
                // already send the new token.
                VolleySingleton.getInstance().setToken(token);
                listener.acceptResponse(token);
            }
        };
    }

    /**
     * A url from a path and pairs of (key, value): a FormatTypes key fills the path's placeholder,
     * a String key adds a query parameter (left out when the value is null). Dates go as yyyy-MM-dd.
     */
    private static String url(RequestPath path, Object... pairs) {
        // An EnumMap collects the placeholder values; query parameters go in a list, so they
        // appear in the url in the order passed.
        Map<FormatTypes, String> values = new EnumMap<>(FormatTypes.class);
        List<String> query = new ArrayList<>();
        // pairs must have an even length: an odd count reads past the end and throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            // A Date in value position becomes yyyy-MM-dd, with Locale.US and the default time
            // zone; SimpleDateFormat is not thread-safe, so a fresh one per value avoids sharing
            // it.
            Object value = pairs[i + 1] instanceof Date ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format((Date) pairs[i + 1]) : pairs[i + 1];
            if (pairs[i] instanceof FormatTypes) {
                // Placeholder values are written even when null, through String.valueOf; a
                // repeated FormatTypes key keeps the last value.
                values.put((FormatTypes) pairs[i], String.valueOf(value));
            } else if (value != null) {
                // Only the value is percent-encoded; the keys are literals from this class.
                query.add(pairs[i] + "=" + Uri.encode(String.valueOf(value)));
            }
        }
        // The path is filled by RequestPath before any query is added.
        String url = path.getFormattedUrl(values);
        for (String parameter : query) {
            // Trace: a path without ? and the query [skip=0, take=20] becomes path?skip=0&take=20;
            // if the filled path already holds ?, the first parameter joins with & instead.
            url += (url.contains("?") ? "&" : "?") + parameter;
        }
        return url;
    }

    /** A JSON object body from pairs of (name, value). */
    private static Map<String, Object> fields(Object... pairs) {
        // LinkedHashMap keeps the pairs' order, so the JSON object lists its names in the order
        // given, and a repeated name keeps its last value.
        Map<String, Object> fields = new LinkedHashMap<>();
        // Names must be Strings and pairs must come in twos. A null value stays in the map, and
        // GSON then leaves that name out of the body.
        for (int i = 0; i < pairs.length; i += 2) fields.put((String) pairs[i], pairs[i + 1]);
        return fields;
    }

    private static byte[] json(Object body) {
        // Encoded as UTF-8 to match the charset named in JSON.
        return GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
    }

    /** multipart/form-data: a text part per section, a file part per MultiPartFile. */
    private static byte[] multipart(List<MultipartSection> sections) {
        // ByteArrayOutputStream's write(byte[], int, int) declares no IOException, so no try block
        // is needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (MultipartSection section : sections) {
            // A section is a file part only when it is a MultiPartFile, and then its key doubles
            // as the filename.
            boolean file = section instanceof MultiPartFile;
            // Example for a text section with key Name, value Ann and an empty mime type:
            // --bnet-form-boundary, CRLF, Content-Disposition: form-data; name="Name", CRLF, CRLF,
            // Ann, CRLF. An empty mime type leaves out the Content-Type line; getMimeType must not
            // return null.
            String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + section.getKey() + "\""
                    + (file ? "; filename=\"" + section.getKey() + "\"" : "")
                    + (section.getMimeType().isEmpty() ? "" : "\r\nContent-Type: " + section.getMimeType()) + "\r\n\r\n";
            // Text values become UTF-8 bytes; file data is written as given.
            byte[] data = file ? ((MultiPartFile) section).getFileData() : section.getValue().getBytes(StandardCharsets.UTF_8);
            byte[] headBytes = head.getBytes(StandardCharsets.UTF_8);
            out.write(headBytes, 0, headBytes.length);
            out.write(data, 0, data.length);
            // CRLF ends each part's data before the next boundary line.
            out.write('\r');
            out.write('\n');
        }
        // The closing boundary has two trailing dashes and ends the body; with no sections the
        // body is only this line.
        byte[] end = ("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8);
        out.write(end, 0, end.length);
        return out.toByteArray();
    }

    private static Class<? extends BaseCalendarItem> calendarItemClass(JsonElement json) {
        // Reads ItemType off the raw element, which must be a JSON object or getAsJsonObject
        // throws.
        JsonElement itemType = json.getAsJsonObject().get("ItemType");
        // A missing ItemType maps to Unknown and so to the base class. A present value must match
        // a CalendarItemType constant's name exactly, since valueOf is case-sensitive and throws
        // IllegalArgumentException otherwise. Example: Diary picks DiaryCalendarItem.
        switch (itemType == null ? CalendarItemType.Unknown : CalendarItemType.valueOf(itemType.getAsString())) {
            case Activity: return ActivityCalendarItem.class;
            case Invitation: return InvitationCalendarItem.class;
            case Diary: return DiaryCalendarItem.class;
            case MealPlan: return MealPlanDayCalendarItem.class;
            case Playdate: return PlayDateCalendarItem.class;
            case SleepRegistration: return SleepRegistrationCalendarItem.class;
            case CheckinStatus: return CheckInCalendarItem.class;
            case ParentDialog: return ParentDialogCalendarItem.class;
            case Absence: return AbsenceCalendarItem.class;
            case DailyMessage: return DailyMessageCalendarItem.class;
            case HealthStatus: return HealthStatusCalendarItem.class;
            case SectionHeader: return SectionCalendarItem.class;
            case InstitutionHoliday: return InstitutionHolidayCalendarItem.class;
            // Unknown, and any constant without a case above, is read as the plain base class.
            default: return BaseCalendarItem.class;
        }
    }
}
