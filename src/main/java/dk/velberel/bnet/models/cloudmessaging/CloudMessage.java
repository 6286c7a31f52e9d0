package dk.velberel.bnet.models.cloudmessaging;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Date;

/**
 * A push message, read by Jackson from the data of a Firebase message
 * (see MyFirebaseMessagingService). Firebase data values are all strings, so the
 * receiver and sender arrive as JSON text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CloudMessage {

    /**
     * The field shares its type's name. Jackson maps public fields by field name, so the JSON key
     * is "CloudMessageType".
     */
    public CloudMessageType CloudMessageType;
    public int Count;
    public CloudMessageUser CloudMessageReceiver;
    public CloudMessageUser CloudMessageSender;
    public Date EventTimeStart;
    public Date EventTimeEnd;
    public String ExtraInformation;

    /**
     * The user (child or parent) a message is about or from.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CloudMessageUser {
        public int Id;
        public String Name;

        /**
         * Jackson needs this constructor to build a user from a JSON object, including inside the
         * String constructor.
         */
        public CloudMessageUser() {
        }

        /** Reads the user from the JSON text a Firebase data value carries. */
        public CloudMessageUser(String json) throws IOException {
            // The user is read into a separate object and copied over, since a constructor can't
            // assign this. Unknown keys are skipped by the class annotation.
            CloudMessageUser user = new ObjectMapper().readValue(json, CloudMessageUser.class);
            Id = user.Id;
            Name = user.Name;
        }
    }
}
