/*
 * Gson deserializer that picks the concrete StickyFeedItem subclass from the stickyType field and
 * reads the same JSON again as that class. The first read uses StickyCareRequirementRsvp as the
 * probe type only to get stickyType. All reads use timestamps without fraction digits. A missing
 * stickyType or a type without a case here returns null.
 */
package dk.velberel.bnet.feed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import dk.velberel.bnet.feed.model.stickies.StickyCareRequirementRsvp;
import dk.velberel.bnet.feed.model.stickies.StickyContactBook;
import dk.velberel.bnet.feed.model.stickies.StickyContractSigning;
import dk.velberel.bnet.feed.model.stickies.StickyFeedItem;
import dk.velberel.bnet.feed.model.stickies.StickyIncompleteIndexCard;
import dk.velberel.bnet.feed.model.stickies.StickySurvey;
import dk.velberel.bnet.feed.model.stickies.StickyUnreadMail;
import dk.velberel.bnet.feed.model.stickies.StickyVoucher;

import java.lang.reflect.Type;

public class StickyTypeAdapter implements JsonDeserializer<StickyFeedItem> {

    @Override
    public StickyFeedItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Gson gson = builder.create();
        StickyFeedItem base = gson.fromJson(json, StickyCareRequirementRsvp.class);

        if (base.stickyType == null)
            return null;

        switch (base.stickyType) {

            case IncompleteIndexCard:
                return gson.fromJson(json, StickyIncompleteIndexCard.class);

            case CareRequirementRsvp:
                return gson.fromJson(json, StickyCareRequirementRsvp.class);

            case UnreadMail:
                return gson.fromJson(json, StickyUnreadMail.class);
            case Survey:
                return gson.fromJson(json, StickySurvey.class);
            case ContactBook:
                return gson.fromJson(json, StickyContactBook.class);
            case VoucherExpiration:
                return gson.fromJson(json, StickyVoucher.class);
            case ContractToSign:
                return gson.fromJson(json, StickyContractSigning.class);

        }

        return null;
    }
}
