/*
 * Renders one overview entry as a row with an icon, a main sentence, an optional comment line and
 * an optional location line. init drives the work: it trims the timestamp, then asks
 * getAdditionalInfo, getStringFromEntry and getImageResourceFromEntry for the pieces. It then
 * shows or hides the comment and location views by entry type. Entries are cast from
 * OverviewSubType after testing their Type field, so Type must match the runtime class. Health
 * status rows take the child's name from the Profile singleton instead of the short name passed
 * in.
 */
package dk.velberel.bnet.feed.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.OverviewSubType;
import dk.velberel.bnet.feed.model.OverviewSubType.OverviewType;
import dk.velberel.bnet.feed.model.overview.HealthStatusModel;
import dk.velberel.bnet.feed.model.overview.HealthStatusType;
import dk.velberel.bnet.feed.model.overview.NemTjekIndEntry;
import dk.velberel.bnet.feed.model.overview.SleepRegistration;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;

public class OverviewRowView extends RelativeLayout {
    private final Context mContext;

    private final TextView text;
    private final TextView comment;
    private final TextView additional;
    private final LinearLayout additionalContainer;
    private final ImageView icon;

    /**
     * The row layout is inflated into this view first, because the findViewById calls below only
     * find the children once they are attached.
     */
    public OverviewRowView(final Context mContext) {
        super(mContext);
        inflate(mContext, R.layout.feed_row_overview_row_entry, this);

        this.mContext = mContext;

        this.icon = findViewById(R.id.feed_row_overview_row_entry_icon);
        this.text = findViewById(R.id.feed_row_overview_row_entry_text);
        this.comment = findViewById(R.id.feed_row_overview_row_entry_comment_text);
        this.additional = findViewById(R.id.feed_row_overview_additional_text);
        this.additionalContainer = findViewById(R.id.feed_row_overview_additional_container);
    }

    /**
     * For check-in entries the trip name wins over the location. Any other type, or both values
     * null, gives an empty string.
     */
    private String getAdditionalInfo(OverviewSubType mEntry) {
        String additionalInfo = "";
        // The Type check guards the cast, since only NemTjekIndEntry carries a trip name and
        // location.
        if(mEntry.Type == OverviewType.NemTjekIndEntry) {
            NemTjekIndEntry entry = (NemTjekIndEntry)mEntry;
            if(entry.TripName != null) {
                additionalInfo = entry.TripName;
            } else if (entry.Location != null ) {
                additionalInfo = entry.Location;
            }
        }

        return additionalInfo;
    }

    /**
     * Returns 0 when nothing matches, for example a check-in event outside the five listed or a
     * health status type that is not handled.
     */
    private int getImageResourceFromEntry(OverviewSubType overviewFeedDetailItem) {
        int resourceIconId = 0;
        switch(overviewFeedDetailItem.Type) {
            case NemTjekIndEntry:
                NemTjekIndEntry nte = (NemTjekIndEntry)overviewFeedDetailItem;
                switch (nte.Event) {
                    case CheckedIn:
                        resourceIconId = R.drawable.status_checkedin;
                        break;
                    case CheckedOut:
                        resourceIconId = R.drawable.status_checkedout;
                        break;
                    case BusCheckIn:
                        resourceIconId = R.drawable.status_bus_checkedin;
                        break;
                    case BusCheckOut:
                        resourceIconId = R.drawable.stauts_bus_checkedout;
                        break;
                    case Returning:
                        resourceIconId = R.drawable.status_returning;
                        break;
                }
                break;
            case SleepRegistration:
                SleepRegistration sre = (SleepRegistration)overviewFeedDetailItem;
                // Any registration type other than Sleep gets the awake icon.
                resourceIconId = sre.RegistrationType == SleepRegistration.RegType.Sleep ? R.drawable.status_sleeping : R.drawable.status_awake;
                break;
            case HealthStatus:
                HealthStatusModel hsm = (HealthStatusModel)overviewFeedDetailItem;
                // Health icons form a grid of five status kinds by three quality levels (Good, Ok,
                // Bad); a quality outside those leaves the id at 0.
                switch (hsm.StatusType) {
                    case MealTime:
                        switch (hsm.Quality) {
                            case Good:
                                resourceIconId = R.drawable.healthcare_food_good;
                                break;
                            case Ok:
                                resourceIconId = R.drawable.healthcare_food_ok;
                                break;
                            case Bad:
                                resourceIconId = R.drawable.healthcare_food_bad;
                                break;
                        }
                        break;
                    case DiaperChange:
                        switch (hsm.Quality) {
                            case Good:
                                resourceIconId = R.drawable.healthcare_diaper_good;
                                break;
                            case Ok:
                                resourceIconId = R.drawable.healthcare_diaper_ok;
                                break;
                            case Bad:
                                resourceIconId = R.drawable.healthcare_diaper_bad;
                                break;
                        }
                        break;
                    case NapTime:
                        switch (hsm.Quality) {
                            case Good:
                                resourceIconId = R.drawable.healthcare_sleep_good;
                                break;
                            case Ok:
                                resourceIconId = R.drawable.healthcare_sleep_ok;
                                break;
                            case Bad:
                                resourceIconId = R.drawable.healthcare_sleep_bad;
                                break;
                        }
                        break;
                    case Temperature:
                        switch (hsm.Quality) {
                            case Good:
                                resourceIconId = R.drawable.healthcare_temp_good;
                                break;
                            case Ok:
                                resourceIconId = R.drawable.healthcare_temp_ok;
                                break;
                            case Bad:
                                resourceIconId = R.drawable.healthcare_temp_bad;
                                break;
                        }
                        break;
                    case GeneralComment:
                        switch (hsm.Quality) {
                            case Good:
                                resourceIconId = R.drawable.healthcare_comment_good;
                                break;
                            case Ok:
                                resourceIconId = R.drawable.healthcare_comment_ok;
                                break;
                            case Bad:
                                resourceIconId = R.drawable.healthcare_comment_bad;
                                break;
                        }
                        break;
                }
                break;
        }
        return resourceIconId;
    }

    /**
     * Matches the incoming meal keyword case-insensitively, so "Lunch" and "LUNCH" both map to the
     * localized lunch string; any text it does not recognize is returned unchanged.
     */
    private String getMealTimeString(String mealRecordTypeTranslation) {
        //Ensure to use current language  
        String mealTime = "";
        if(mealRecordTypeTranslation.equalsIgnoreCase("lunch")) {
            mealTime = mContext.getString(R.string.MealPlanLunch);
        } else if (mealRecordTypeTranslation.equalsIgnoreCase("breakfast")) {
            mealTime = mContext.getString(R.string.healthcare_meal_breakfast);
        } else if (mealRecordTypeTranslation.equalsIgnoreCase("dinner")) {
            mealTime = mContext.getString(R.string.healthcare_meal_dinner);
        } else if (mealRecordTypeTranslation.equalsIgnoreCase("snack")) {
            mealTime = mContext.getString(R.string.healthcare_meal_snack);
        } else {
            mealTime = mealRecordTypeTranslation;
        }
        return mealTime;
    }

    /**
     * Returns null when the entry type or check-in event has no case here.
     */
    private String getStringFromEntry(OverviewSubType overviewFeedDetailItem, String shortName, String time, String additionalInfo) {
        String rowText = null;
        switch(overviewFeedDetailItem.Type) {
            case NemTjekIndEntry:
                NemTjekIndEntry nte = (NemTjekIndEntry) overviewFeedDetailItem;
                switch (nte.Event) {
                    case CheckedIn:
                        rowText = String.format(mContext.getResources().getString(R.string.person_checked_in_at), shortName, time);
                        break;
                    case CheckedOut:
                        rowText = String.format(mContext.getResources().getString(R.string.person_checked_out_at), shortName, time);
                        break;
                    case BusCheckIn:
                        // Bus events fill three slots in order: short name, bus name, then time.
                        rowText = String.format(mContext.getResources().getString(R.string.person_checked_in_bus_at), shortName, nte.BusName, time);
                        break;
                    case BusCheckOut:
                        rowText = String.format(mContext.getResources().getString(R.string.person_checked_out_bus_at), shortName, nte.BusName, time);
                        break;
                    case Returning:
                        // Returning uses the additional info, which is the trip name when present,
                        // else the location, else an empty string.
                        rowText = String.format(mContext.getResources().getString(R.string.person_returning_from_at), shortName, additionalInfo, time);
                        break;
                }
                break;
            case SleepRegistration:
                SleepRegistration sre = (SleepRegistration)overviewFeedDetailItem;
                if(sre.RegistrationType == SleepRegistration.RegType.Sleep) {
                    rowText = String.format(mContext.getResources().getString(R.string.person_slept_from_time), shortName, time);
                } else {
                    rowText = String.format(mContext.getResources().getString(R.string.person_woke_at_time), shortName, time);
                }
                break;
            case HealthStatus:
                HealthStatusModel hsm = (HealthStatusModel)overviewFeedDetailItem;
                // Health sentences name the child found in the profile by ChildId, and use
                // getTimeOfStatus instead of the trimmed time and the passed short name.
                Child child = Profile.getInstance().getChildById(hsm.ChildId);

                switch (hsm.StatusType) {
                    case MealTime:
                        String mealTime = getMealTimeString(hsm.TypeSpecificInformation);
                        rowText = String.format(mContext.getString(R.string.child_ate_food_at_time), child.getDisplayName(), mealTime, hsm.getTimeOfStatus());
                        break;
                    case DiaperChange:
                        String diaperLabelFormat = mContext.getString(R.string.healthcare_diaper_labeltext);
                        // Swaps the English tokens in the stored text for localized words, so
                        // "Urine, Stool" becomes the two translated words with the same separator
                        // between them; tokens not in this list stay as written.
                        String additionalText = hsm.TypeSpecificInformation.replace("Urine", getResources().getString(R.string.healthcare_urine))
                                .replace("Stool", getResources().getString(R.string.healthcare_stool))
                                .replace("Diarrhea", getResources().getString(R.string.healthcare_diarrhea))
                                .replace("DryDiaper", getResources().getString(R.string.healthcare_drydiaper))
                                .replace("Toilet", getResources().getString(R.string.healthcare_toilet));
                        rowText = String.format(diaperLabelFormat, child.getDisplayName(), hsm.getTimeOfStatus(), additionalText);
                        break;
                    case NapTime:
                        // Nap entries show the stored text as it is, without a template.
                        rowText = hsm.TypeSpecificInformation;
                        break;
                    case Temperature:
                        rowText = String.format(mContext.getString(R.string.healthcare_temperature_labeltext), child.getDisplayName(), hsm.TypeSpecificInformation, hsm.getTimeOfStatus());
                        break;
                    case GeneralComment:
                        // A general comment becomes the main sentence, which is why init hides the
                        // separate comment line for this type.
                        rowText = hsm.Comment != null ? hsm.Comment : "";
                        break;
                    default:
                        // Any other status type gives an empty main text rather than null, so init
                        // still overwrites the text view.
                        rowText = "";
                }
                break;
        }

        return rowText;
    }

    /**
     * Constructor used for layout inflation; the attributes are not applied.
     */
    public OverviewRowView(Context context, AttributeSet attrs) {
       this(context);
    }

    public void init(OverviewSubType mEntry, String shortName) {
        String additionalInfo = getAdditionalInfo(mEntry);
        // Keeps the first five characters, so "08:15:30" becomes "08:15"; shorter timestamps are
        // kept whole.
        String time = mEntry.Timestamp.length() > 5 ? mEntry.Timestamp.substring(0, 5) : mEntry.Timestamp;
        String rowText = getStringFromEntry(mEntry, shortName, time, additionalInfo);
        int resourceIconId = getImageResourceFromEntry(mEntry);
        if(mEntry.Type == OverviewType.NemTjekIndEntry) {
            NemTjekIndEntry nemTjekSpecific = (NemTjekIndEntry)mEntry;
            // The location line appears whenever Location is set, even when the trip name was
            // chosen as additional info.
            if(nemTjekSpecific.Location != null){
                additionalContainer.setVisibility(View.VISIBLE);
                this.additional.setText(nemTjekSpecific.Location);
            } else {
                additionalContainer.setVisibility(View.GONE);
            }
        } else {
            additionalContainer.setVisibility(View.GONE);
        }

        if(mEntry.Type == OverviewType.HealthStatus) {
            HealthStatusModel hsm = (HealthStatusModel)mEntry;
            // Leaving out GeneralComment keeps the same comment from showing twice, once as the
            // main text and once below it.
            boolean hasComment = hsm.StatusType != HealthStatusType.GeneralComment && hsm.Comment != null;
            if(hasComment) {
                comment.setVisibility(View.VISIBLE);
                comment.setText(hsm.Comment);
            } else {
                comment.setVisibility(View.GONE);
            }
        } else {
            comment.setVisibility(View.GONE);
        }

        // rowText is null only when getStringFromEntry found no case; the text view then keeps the
        // content it was inflated with.
        if (rowText != null) {
            this.text.setText(rowText);
        }

        icon.setImageResource(resourceIconId);
    }
}
