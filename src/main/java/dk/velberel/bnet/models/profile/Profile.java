/*
 * Holds a parent's profile: identity, children, terms-of-use state, NemPlads children, app
 * configuration and badge counts. One shared instance lives in a static field; getInstance creates
 * it empty on first use and setSelf replaces it wholesale. doesChildHasAccess reads children
 * through that shared instance rather than through the object it is called on. Feature checks
 * parse the string values of appConfigurationSettings, either on the profile or on each Child. The
 * child-list accessors create an empty list when none was received, so loops over children never
 * see null.
 */
package dk.velberel.bnet.models.profile;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.models.nemplads.NemPladsChild;
import dk.velberel.bnet.utils.ConfigUtils.CustomerFeatureType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Profile implements Serializable {

    /**
     * getInstance and doesChildHasAccess read this static holder, and getInstance and setSelf
     * write it.
     */
    private static Profile self;
    @SerializedName("Id")
    public int id;
    @SerializedName("Name")
    public String name;
    @SerializedName("DisplayName")
    public String displayName;
    @SerializedName("ProfileImageUrl")
    public String profileImageUrl;
    @SerializedName("Children")
    public List<Child> childList;
    // Consent to terms of service
    @SerializedName("ConditionsOfUseText")
    public String termsOfServiceText;
    @SerializedName("ConditionsOfUseId")
    public String termsOfServiceId;
    @SerializedName("ConditionsOfUseAcceptedStatus")
    public boolean conditionsOfUseAcceptedStatus;
    public String Username;
    @SerializedName("ChildrenNemPlads")
    public List<NemPladsChild> nemPladsChildList;

    public boolean hasShownLocationSetupDialog;

    @SerializedName("AppConfigurationSettings")
    public Map<String, String> appConfigurationSettings;

    @SerializedName("BadgeCounts")
    private ParentBadgeCountModel badgeCounts;

    public Profile() {
        this.hasShownLocationSetupDialog = false;
    }

    public static Profile getInstance() {
        if (self == null) {
            self = new Profile();
        }
        return self;
    }

    /**
     * Replaces the shared instance; passing null makes the next getInstance call create a fresh
     * empty Profile.
     */
    public static void setSelf(Profile profile) {
        self = profile;
    }

    /////////////////////
    // Instance Methods
    /////////////////////

    public boolean customerFeature(CustomerFeatureType customerFeatureType) {
        // Follows the same rule as Child.hasFeature: only a value equal to "true", ignoring case,
        // enables the feature, and a missing map, key or empty value gives false.
        Boolean profileFeature = false;

        if (appConfigurationSettings != null) {
            String profileFeatureString = appConfigurationSettings.get(customerFeatureType.getConfigKey());

            if (!TextUtils.isEmpty(profileFeatureString)) {
                profileFeature = Boolean.parseBoolean(profileFeatureString);
            }
        }

        return profileFeature;
    }

    /**
     * Used to find which features is available in the Profile UI.
     * some Features are based on children traits,
     * but displayed as a profile feature.
     */
    public boolean doesAnyChildHasAccess(CustomerFeatureType customerFeatureType) {
        Boolean profileFeature = false;

        // Checks every child without stopping at the first match, and archived children count too.
        for (Child child : getChildList()) {

            if (child.hasFeature(customerFeatureType.getConfigKey())) {
                profileFeature = true;
            }

        }

        return profileFeature;
    }

    public boolean doesChildHasAccess(int childId, CustomerFeatureType customerFeatureType) {
        // Uses the static self, not this, and returns whatever hasFeature reports for that child.
        Child child = self.getChildById(childId);
        return child.hasFeature(customerFeatureType.getConfigKey());
    }

    public List<BeaconModel> getAllBeacons() {
        List<BeaconModel> list = new ArrayList<>();

        // Beacons are appended child by child, so an institution shared by two siblings
        // contributes its beacons twice.
        for (Child child : getChildList()) {
            if (child.institution != null && child.institution.checkinBeaconRegions != null)
                list.addAll(child.institution.checkinBeaconRegions);
        }

        return list;
    }

    public List<Child> getAllChildrenWithAccess(CustomerFeatureType customerFeatureType) {
        List<Child> list = new ArrayList<>();

        for (Child child : getChildList()) {

            if (child.hasFeature(customerFeatureType.getConfigKey())) {
                list.add(child);
            }

        }

        return list;
    }

    public ParentBadgeCountModel getBadgeCounts() {
        return badgeCounts;
    }

    public void setBadgeCounts(ParentBadgeCountModel badgeCounts) {
        this.badgeCounts = badgeCounts;
    }

    /**
     * Synchronized on this profile; returns the first child with the given id, or null.
     */
    public synchronized Child getChildById(int childId) {
        for (Child child : this.getChildList()) {

            if (child.id == childId)
                return child;

        }

        return null;
    }

    public List<Child> getChildList() {
        if (childList == null) {
            childList = new ArrayList<>();
        }

        return childList;
    }

    /**
     * With removedArchived set, the result is a new filtered list, so adding to it leaves
     * childList unchanged. Without the flag, or when childList was null, the stored list itself is
     * returned.
     */
    public List<Child> getChildList(boolean removedArchived) {
        if (childList == null) {
            childList = new ArrayList<>();
        } else if (removedArchived) {
            List<Child> nonArchivedList = new ArrayList<>();
            for (Child child : childList){
                if (!child.isArchived){
                    nonArchivedList.add(child);
                }
            }
            return nonArchivedList;
        }

        return childList;
    }

    /**
     * The result follows the order of childList, not of selectedChildIds, and each child appears
     * once: children 1, 2, 3 with ids {3, 1, 3} give [1, 3]. contains compares with equals, which
     * Child does not override, so this is an identity check.
     */
    public List<Child> getChildListById(int[] selectedChildIds) {
        List<Child> childList = new ArrayList<>();

        for (Child c : this.getChildList()) {

            for (int selectedId : selectedChildIds) {

                if (selectedId == c.id && !childList.contains(c)) {
                    childList.add(c);
                }

            }

        }

        return childList;
    }

    public String getDisplayName()  {
        if (this.displayName != null && !displayName.isEmpty())  {
            return displayName;
        } else if (this.name != null && !name.isEmpty()) {
            return name;
        }

        return "";
    }

    /**
     * Unlike Child.getInitials, this leaves name untouched; both methods return "" for a null or
     * blank name.
     */
    public String getInitials() {
        if (name == null) return "";
        if (name.trim().equals("")) return "";
        String nameParts[] = name.trim().toUpperCase().split(" ");
        if (nameParts.length <= 0) return "";
        if (nameParts.length == 1) return nameParts[0].substring(0,1);
        String firstNamePart = nameParts[0];
        String lastNamePart = nameParts[nameParts.length-1];
        return firstNamePart.substring(0,1)+lastNamePart.substring(0,1);
    }

    @Override
    public String toString() {
        // Includes the full terms text and the child list, so the string can be long.
        return "Profile{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", displayName='" + displayName + '\'' +
                ", profileImageUrl='" + profileImageUrl + '\'' +
                ", childList=" + childList +
                ", termsOfServiceText='" + termsOfServiceText + '\'' +
                ", termsOfServiceId='" + termsOfServiceId + '\'' +
                ", conditionsOfUseAcceptedStatus=" + conditionsOfUseAcceptedStatus +
                ", Username='" + Username + '\'' +
                ", nemPladsChildList=" + nemPladsChildList +
                ", appConfigurationSettings=" + appConfigurationSettings +
                ", badgeCounts=" + badgeCounts +
                '}';
    }
}
