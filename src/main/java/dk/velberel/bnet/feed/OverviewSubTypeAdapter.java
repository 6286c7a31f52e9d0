/*
 * Gson deserializer that picks the concrete OverviewSubType subclass from the JSON's Type field.
 * It first reads the element as the base class to get Type, then reads the same element again as
 * the matching subclass, with a date format chosen per type. A null element, a missing Type or a
 * type not handled here gives null.
 */
package dk.velberel.bnet.feed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import dk.velberel.bnet.feed.model.OverviewSubType;
import dk.velberel.bnet.feed.model.overview.HealthStatusModel;
import dk.velberel.bnet.feed.model.overview.NemTjekIndEntry;
import dk.velberel.bnet.feed.model.overview.SleepRegistration;

import java.lang.reflect.Type;

public class OverviewSubTypeAdapter implements JsonDeserializer<OverviewSubType> {

    @Override
    public OverviewSubType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // A plain Gson without this adapter registered, so reading the base class does not call
        // back into this method.
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        OverviewSubType base = gson.fromJson(json, OverviewSubType.class);

        if (base != null && base.Type != null) {
            switch (base.Type) {

                case NemTjekIndEntry:
                    return gson.fromJson(json, NemTjekIndEntry.class);

                case SleepRegistration:

                    // First tries timestamps with seven fraction digits. If parsing throws
                    // JsonSyntaxException, it retries with a format without fractions, so both
                    // forms are accepted.
                    try {
                        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSS");
                        gson = builder.create();
                        return gson.fromJson(json, SleepRegistration.class);
                    } catch (JsonSyntaxException e) {
                        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        gson = builder.create();
                        return gson.fromJson(json, SleepRegistration.class);
                    }

                case HealthStatus:

                    try {
                        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        gson = builder.create();
                        HealthStatusModel model = gson.fromJson(json, HealthStatusModel.class);
                        // Copies ChildId into UserId, so code reading UserId sees the child's id.
                        model.UserId = model.ChildId;
                        return model;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return null;
                    }

            }
        }
        return null;
    }

}
