/*
 * Builds the server addresses the app calls. Each RequestPath holds a template string.
 * getFormattedUrl first puts in the base address from getBaseUrl, then the caller's values keyed
 * by FormatTypes, and last strips any placeholder still left. The names of the FormatTypes
 * constants become the placeholder text, so they must be spelled exactly as the braces in the
 * templates. Nothing is cached: the base address is read again each time a URL is built.
 */
package dk.velberel.bnet.api;

import java.util.Map;

/**
 * The addresses of the BNet server. Each {@link RequestPath} is a template whose placeholders
 * ({BaseUrl}, {ObjectId}, ...) are filled from a map of {@link FormatTypes}.
 */
public class UrlHandler {

    /** The server's base address: the system property bnet.server.url, else the local server. */
    public static String getBaseUrl() {
        return System.getProperty("bnet.server.url", "http://127.0.0.1:8080/api");
    }

    /**
     * Each constant name is matched as text, so UserId fills {UserId}. Renaming a constant without
     * changing the templates leaves that placeholder unfilled, and it is then removed as empty.
     */
    public enum FormatTypes {
        BaseUrl, UserId, ObjectId, ChildObjectId, InstitutionObjectId, ProxyObjectId, FormId, VoucherType,
        NemBornMediaType, MaxResolution
    }

    /**
     * A placeholder may sit in the path or in a query string. One FormatTypes key fills every
     * place it occurs, because String.replace swaps all matches.
     */
    public enum RequestPath {
        // Login and session
        LOGIN("{BaseUrl}/session"),
        CHALLENGE("{BaseUrl}/session/challenge"),
        INSTANCE_GUID("{BaseUrl}/devices/instanceguid"),
        DEVICES("{BaseUrl}/devices"),
        PASSWORD_RESET("{BaseUrl}/users/passwordreset"),
        USER_CREDENTIALS("{BaseUrl}/users/me/credentials"),
        ME("{BaseUrl}/users/me"),
        TERMS_OF_AGREEMENT("{BaseUrl}/users/{UserId}/termsofagreement"),
        NOTIFICATION_TOKENS("{BaseUrl}/users/{UserId}/notificationtokens"),
        // Feed
        FEED_INIT("{BaseUrl}/users/{UserId}/feed/init"),
        FEED("{BaseUrl}/users/{UserId}/feed"),
        BULLETIN("{BaseUrl}/users/{UserId}/bulletin"),
        BADGES("{BaseUrl}/users/{UserId}/badges"),
        /**
         * ObjectId is the generic id slot that most single-item paths use; ObjectId 42 gives
         * .../activities/42.
         */
        ACTIVITY("{BaseUrl}/activities/{ObjectId}"),
        ACTIVITY_ANSWERS("{BaseUrl}/activities/{ObjectId}/answers"),
        INVITATION("{BaseUrl}/invitations/{ObjectId}"),
        CONFERENCE("{BaseUrl}/conferences/{ObjectId}"),
        CONFERENCE_ANSWERS("{BaseUrl}/conferences/{ObjectId}/answers"),
        DIARY("{BaseUrl}/diaries/{ObjectId}"),
        MEAL_PLAN("{BaseUrl}/mealplans/{ObjectId}"),
        SURVEY("{BaseUrl}/surveys/{ObjectId}"),
        SURVEY_ANSWERS("{BaseUrl}/surveys/answers"),
        TRANSLATE("{BaseUrl}/translations"),
        CHILD_STATUS("{BaseUrl}/children/{ChildObjectId}/status"),
        CHILD_PICTURE("{BaseUrl}/children/{ChildObjectId}/picture"),
        CHECK_IN("{BaseUrl}/children/{ChildObjectId}/checkin"),
        CHECK_OUT("{BaseUrl}/children/{ChildObjectId}/checkout"),
        // Calendar and playdates
        CALENDAR("{BaseUrl}/calendar"),
        PLAYDATE("{BaseUrl}/playdates/{ObjectId}"),
        PLAYDATES("{BaseUrl}/playdates"),
        /**
         * Needs two values, ObjectId for the playdate and ChildObjectId for the invitee. With only
         * ObjectId 7 given, the result ends in playdates/7/invitees/ with an empty last segment.
         */
        PLAYDATE_ANSWER("{BaseUrl}/playdates/{ObjectId}/invitees/{ChildObjectId}"),
        CHILD_PLAYDATES("{BaseUrl}/children/{ChildObjectId}/playdates"),
        PLAYMATES("{BaseUrl}/children/{ChildObjectId}/playmates"),
        // Contact book
        CONTACT_BOOK_CHILDREN("{BaseUrl}/contactbook/children"),
        /**
         * Each placeholder is filled on its own: InstitutionObjectId 3 and ChildObjectId 9 give
         * .../institutions/3/children/9/contactbook.
         */
        CONTACT_BOOK_MESSAGES("{BaseUrl}/institutions/{InstitutionObjectId}/children/{ChildObjectId}/contactbook"),
        CONTACT_BOOK_POST("{BaseUrl}/contactbook/messages"),
        CONTACT_BOOK_ATTACHMENT_UPLOAD("{BaseUrl}/contactbook/messages/{ObjectId}/attachments"),
        /**
         * Without MaxResolution the address ends in ?size= with no value, because only the
         * placeholder is removed and the parameter stays.
         */
        CONTACT_BOOK_ATTACHMENT("{BaseUrl}/contactbook/attachments/{ObjectId}?size={MaxResolution}"),
        // Mail (folders: 1 sent, 2 inbox, 3 deleted, 4 archive)
        MAIL_FOLDER("{BaseUrl}/mail/folders/{ObjectId}"),
        MAIL_ADDRESSES("{BaseUrl}/mail/addresses"),
        MAIL("{BaseUrl}/mail"),
        MAIL_ITEM("{BaseUrl}/mail/{ObjectId}"),
        MAIL_REPLY("{BaseUrl}/mail/{ObjectId}/reply"),
        MAIL_MOVE("{BaseUrl}/mail/{ObjectId}/folder"),
        MAIL_READ("{BaseUrl}/mail/{ObjectId}/read"),
        MAIL_RESTORE("{BaseUrl}/mail/{ObjectId}/restore"),
        // Absence, daily messages, holiday and vacation periods, relay logs, reports, questionnaires
        ABSENCES("{BaseUrl}/absences"),
        ABSENCE("{BaseUrl}/absences/{ObjectId}"),
        CHILD_ABSENCES("{BaseUrl}/children/{ChildObjectId}/absences"),
        DAILY_MESSAGES("{BaseUrl}/children/{ChildObjectId}/dailymessages"),
        VACATION_PERIODS("{BaseUrl}/users/{UserId}/vacationperiods"),
        VACATION_PERIOD("{BaseUrl}/children/{ChildObjectId}/vacationperiods/{ObjectId}"),
        HOLIDAY_PERIODS("{BaseUrl}/children/{ChildObjectId}/holidayperiods"),
        CARE_REQUIREMENTS("{BaseUrl}/children/{ChildObjectId}/holidayperiods/{ObjectId}/carerequirements"),
        RELAY_LOGS("{BaseUrl}/children/{ChildObjectId}/relaylogs"),
        RELAY_LOG_CONSENT("{BaseUrl}/children/{ChildObjectId}/relaylogs/{ObjectId}/consent"),
        CHILD_REPORTS("{BaseUrl}/users/{UserId}/childreports"),
        QUESTIONNAIRES("{BaseUrl}/children/{ChildObjectId}/questionnaires"),
        QUESTIONNAIRE_ANSWER("{BaseUrl}/questionnaires/{ObjectId}/answer"),
        // Attendance and pickup
        SCHEDULE("{BaseUrl}/institutions/{InstitutionObjectId}/children/{ChildObjectId}/schedule"),
        PICKUP_OPTIONS("{BaseUrl}/institutions/{InstitutionObjectId}/children/{ChildObjectId}/pickupoptions"),
        OPENING_HOURS("{BaseUrl}/institutions/{InstitutionObjectId}/openinghours"),
        ROLLING_WEEKS("{BaseUrl}/children/{ChildObjectId}/rollingweeks"),
        ROLLING_WEEK("{BaseUrl}/children/{ChildObjectId}/rollingweeks/{ObjectId}"),
        ROLLING_WEEK_ORDER("{BaseUrl}/children/{ChildObjectId}/rollingweeks/order"),
        SCHEDULE_OVERRIDES("{BaseUrl}/children/{ChildObjectId}/overrides"),
        SCHEDULE_OVERRIDE("{BaseUrl}/children/{ChildObjectId}/overrides/{ObjectId}"),
        INVOICE_BASIS("{BaseUrl}/institutions/{InstitutionObjectId}/children/{ChildObjectId}/invoicebasis"),
        // Gallery and contacts
        GALLERY("{BaseUrl}/children/{ChildObjectId}/media"),
        CONTACTS("{BaseUrl}/institutions/{InstitutionObjectId}/children/{ChildObjectId}/contacts"),
        // Settings
        EMAIL_NOTIFICATIONS("{BaseUrl}/users/{UserId}/emailnotifications"),
        CONTACT_INFO("{BaseUrl}/users/{UserId}/contactinfo"),
        CONTACT_PERMISSIONS("{BaseUrl}/users/{UserId}/children/{ChildObjectId}/contactpermissions"),
        /**
         * The user segment takes ProxyObjectId, not UserId. These are separate keys, so filling
         * only UserId leaves users//pincodes.
         */
        PIN_CODES("{BaseUrl}/users/{ProxyObjectId}/pincodes"),
        PIN_CODE_GENERATION_DATE("{BaseUrl}/users/{ProxyObjectId}/pincodes/{ObjectId}/generationdate"),
        INDEX_CARD("{BaseUrl}/children/{ChildObjectId}/indexcard"),
        SEPA("{BaseUrl}/users/{UserId}/sepa"),
        // Access management
        USER_ROLE_TYPES("{BaseUrl}/userroles/types"),
        USER_ROLES("{BaseUrl}/userroles"),
        USER_ROLE_RELATIONS("{BaseUrl}/userroles/relations"),
        CHILD_USER_ROLES("{BaseUrl}/children/{ChildObjectId}/userroles"),
        PROXY_USER_ROLES("{BaseUrl}/users/{ProxyObjectId}/userroles"),
        SUGGESTED_USER_ROLES("{BaseUrl}/users/{ProxyObjectId}/userroles/suggested"),
        END_USER_ROLE("{BaseUrl}/users/{UserId}/userroles/{ObjectId}/end"),
        // Forms (an empty {FormId} means a new form)
        VOUCHER_TYPES("{BaseUrl}/vouchers/types"),
        VOUCHER_LIST("{BaseUrl}/institutions/{InstitutionObjectId}/children/{ChildObjectId}/vouchers"),
        GET_VOUCHER_FORM_WITH_TYPE("{BaseUrl}/institutions/{InstitutionObjectId}/children/{ChildObjectId}/vouchers/form?type={VoucherType}"),
        GET_VOUCHER_FORM_WITH_ID("{BaseUrl}/institutions/{InstitutionObjectId}/children/{ChildObjectId}/vouchers/form?formId={FormId}"),
        /**
         * Has two query values: VoucherType 2 with no FormId gives an address ending in
         * vouchers?formId=&type=2.
         */
        SEND_VOUCHER_FORM_ITEM_MULTI_PART("{BaseUrl}/institutions/{InstitutionObjectId}/children/{ChildObjectId}/vouchers?formId={FormId}&type={VoucherType}"),
        CONTRACT_SIGNING_LIST("{BaseUrl}/institutions/{InstitutionObjectId}/children/{ChildObjectId}/contracts"),
        GET_CONTRACT_SIGNING_FORM("{BaseUrl}/institutions/{InstitutionObjectId}/children/{ChildObjectId}/contracts/form"),
        GET_CONTRACT_SIGNING_FORM_WITH_ID("{BaseUrl}/institutions/{InstitutionObjectId}/children/{ChildObjectId}/contracts/form?formId={FormId}"),
        SEND_CONTRACT_SIGNING_FORM_ITEM_MULTI_PART("{BaseUrl}/institutions/{InstitutionObjectId}/children/{ChildObjectId}/contracts?formId={FormId}"),
        VACCINATION_LIST("{BaseUrl}/institutions/{InstitutionObjectId}/children/{ChildObjectId}/vaccinations"),
        GET_VACCINATION_FORM("{BaseUrl}/institutions/{InstitutionObjectId}/children/{ChildObjectId}/vaccinations/form"),
        GET_VACCINATION_FORM_WITH_ID("{BaseUrl}/institutions/{InstitutionObjectId}/children/{ChildObjectId}/vaccinations/form?formId={FormId}"),
        SEND_VACCINATION_FORM_ITEM_MULTI_PART("{BaseUrl}/institutions/{InstitutionObjectId}/children/{ChildObjectId}/vaccinations?formId={FormId}"),
        TERMINATION_LIST("{BaseUrl}/children/{ChildObjectId}/terminations"),
        TERMINATiON_FORM("{BaseUrl}/institutions/{InstitutionObjectId}/children/{ChildObjectId}/terminations/form"),
        TERMINATiON_FORM_OPEN("{BaseUrl}/institutions/{InstitutionObjectId}/children/{ChildObjectId}/terminations/form?formId={FormId}"),
        TERMINATION_FORM_SUBMIT("{BaseUrl}/institutions/{InstitutionObjectId}/children/{ChildObjectId}/terminations?formId={FormId}"),
        TERMINATION_FORM_UPDATE("{BaseUrl}/institutions/{InstitutionObjectId}/children/{ChildObjectId}/terminations/form/update?formId={FormId}"),
        FEEDBACK_FORM_LIST("{BaseUrl}/institutions/{InstitutionObjectId}/children/{ChildObjectId}/feedback"),
        FEEDBACK_FORM("{BaseUrl}/institutions/{InstitutionObjectId}/children/{ChildObjectId}/feedback/form"),
        FEEDBACK_FORM_OPEN("{BaseUrl}/institutions/{InstitutionObjectId}/children/{ChildObjectId}/feedback/form?formId={FormId}"),
        FEEDBACK_FORM_SUBMIT("{BaseUrl}/institutions/{InstitutionObjectId}/children/{ChildObjectId}/feedback?formId={FormId}"),
        FEEDBACK_FORM_UPDATE("{BaseUrl}/institutions/{InstitutionObjectId}/children/{ChildObjectId}/feedback/form/update?formId={FormId}"),
        GET_CONTACT_INFO_FORM("{BaseUrl}/users/{ProxyObjectId}/contactinfo/form"),
        /**
         * Same address as GET_CONTACT_INFO_FORM; the two differ only in which constant a caller
         * picks.
         */
        SEND_CONTACT_INFO_FORM("{BaseUrl}/users/{ProxyObjectId}/contactinfo/form"),
        PORTFOLIOS("{BaseUrl}/children/{ChildObjectId}/portfolios"),
        TEST_ERROR("{BaseUrl}/test/error"),
        // Files and images the app loads directly
        GET_FILE_URL("{BaseUrl}/files/{NemBornMediaType}/{ObjectId}"),
        GET_IMAGE_URL_SIMPLE("{BaseUrl}/images/{ObjectId}"),
        MEDIA_IMAGE_URL("{BaseUrl}/media/{NemBornMediaType}/{ObjectId}?size={MaxResolution}"),
        /**
         * Leaves out the size query, whereas MEDIA_IMAGE_URL without MaxResolution still ends in
         * ?size= .
         */
        MEDIA_IMAGE_URL_MAX_REZ("{BaseUrl}/media/{NemBornMediaType}/{ObjectId}"),
        // Nemplads ({ObjectId} is the operation's path below the nemplads root)
        NEMPLADS("{BaseUrl}/nemplads/{ObjectId}"),
        NEMPLADS_CHILD("{BaseUrl}/nemplads/children/{ChildObjectId}/{ObjectId}"),
        NEMPLADS_INSTITUTION("{BaseUrl}/nemplads/institutions/{InstitutionObjectId}"),
        NEMPLADS_TEXT("{BaseUrl}/nemplads/texts/{ObjectId}");

        /**
         * Never changed after construction, so one constant can build any number of addresses.
         */
        private final String template;

        RequestPath(String template) {
            this.template = template;
        }

        /**
         * The template with each {Name} replaced by the value for FormatTypes.Name; {BaseUrl} is always
         * the server address setting, and placeholders without a value are left empty.
         */
        public String getFormattedUrl(Map<FormatTypes, String> values) {
            // BaseUrl comes only from getBaseUrl. A BaseUrl entry in the map is skipped below, so
            // a caller cannot point one request at another server.
            String url = template.replace("{BaseUrl}", getBaseUrl());
            // A null map is allowed. The result is then the template with the base address filled
            // in and every other placeholder removed.
            if (values != null) {
                for (Map.Entry<FormatTypes, String> entry : values.entrySet()) {
                    // A null value is skipped the same as a missing key, which leaves its
                    // placeholder for the final strip.
                    if (entry.getKey() != FormatTypes.BaseUrl && entry.getValue() != null) {
                        // Values go in exactly as given, with no URL encoding, so a caller must
                        // pass text that is already valid in that part of the address.
                        url = url.replace("{" + entry.getKey().name() + "}", entry.getValue());
                    }
                }
            }
            // Removes every remaining {word} placeholder. For example, GET_VOUCHER_FORM_WITH_ID
            // with only InstitutionObjectId 3 and ChildObjectId 9 gives
            // .../institutions/3/children/9/vouchers/form?formId= .
            return url.replaceAll("\\{\\w+\\}", "");
        }
    }
}
