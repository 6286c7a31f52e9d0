/*
 * Holds one child of the profile as received from the server, with its institution, archive flag
 * and per-child feature settings. Display helpers derive names and initials from displayName and
 * name. Status is created lazily from the raw state string and can be replaced through setStatus,
 * which pushes the new value to each registered ChildStatusChangeListener in the order the
 * listeners were added.
 */
package dk.velberel.bnet.models.profile;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import dk.velberel.bnet.models.Status;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Child implements Serializable {

    @SerializedName("Id")
    public int id;

    @SerializedName("DisplayName")
    public String displayName;

    @SerializedName("Name")
    public String name;

    @SerializedName("Age")
    public int age;

    /**
     * This private feature map is read only through hasFeature, which parses its values as
     * booleans.
     */
    @SerializedName("AppConfigurationSettings")
    private Map<String, String> appConfigurationSettings;

    @SerializedName("IsArchived")
    public boolean isArchived;

    @SerializedName("ProfileImageUrl")
    public String profileImageUrl;

    @SerializedName("Gender")
    public String gender;

    @SerializedName("Institution")
    public Institution institution;

    public int InstitutionId;

    @SerializedName("State")
    public String state;

    private Status status;

    public Child() {

    }

    private List<ChildStatusChangeListener> listeners;

    /**
     * The listener list is created on first use; a listener added twice is notified twice.
     */
    public void addChildStatusChangeListener(ChildStatusChangeListener cscl) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        listeners.add(cscl);
    }

    /**
     * Scans the institution's beacons in order and returns null when there is no institution, no
     * beacon list or no match.
     */
    public BeaconModel getBeaconFromUuid(UUID uuid) {
        if (institution != null && institution.checkinBeaconRegions != null) {
            for (BeaconModel beacon : institution.checkinBeaconRegions) {
                if (beacon.Uuid.equals(uuid)) {
                    return beacon;
                }
            }
        }

        return null;
    }

    /**
     * Prefers displayName and falls back to name; if both are null or empty it returns "" rather
     * than null.
     */
    public String getDisplayName() {
        if (this.displayName != null && !displayName.isEmpty()) {
            return displayName;
        } else if (this.name != null && !name.isEmpty()) {
            return name;
        }

        return "";
    }

    public String getFirstName() {
        String name = "";

        if (this.name != null && this.name.length() != 0) {
            // Splits on single spaces, so "Anna Marie Jensen" gives "Anna", while a name with a
            // leading space gives "".
            name = this.name.split(" ")[0];
        }

        return name;
    }

    public String getInitials() {
        if (name == null) return "";
        // Writes the trimmed name back into the field, so calling this method changes name for
        // later readers.
        name = name.trim();
        if (name.equals("")) return "";
        String nameParts[] = name.toUpperCase().split(" ");
        if (nameParts.length <= 0) return "";
        if (nameParts.length == 1) return nameParts[0].substring(0,1);
        String firstNamePart = nameParts[0];
        String lastNamePart = nameParts[nameParts.length-1];
        // Combines the uppercased first letters of the first and last parts, so "anna marie
        // jensen" gives "AJ". A run of inner spaces only adds empty middle parts, which are
        // ignored.
        return firstNamePart.substring(0,1)+lastNamePart.substring(0,1);
    }

    public String getProfileImageUrl() {
        return profileImageUrl;
    }

    public Status getStatus() {
        // The Status is built once from state; later changes to state do not reach a Status that
        // already exists.
        if (status == null) {
            status = new Status();
            status.Status = state;
        }

        return status;
    }

    public ChildType Type;

    public boolean hasFeature(String configKey) {
        Boolean profileFeature = false;

        if (appConfigurationSettings != null) {
            String profileFeatureString = appConfigurationSettings.get(configKey);

            // A missing key or a null or empty value gives false. Otherwise Boolean.parseBoolean
            // accepts only "true", in any case, so "yes" or "1" also give false.
            if (!TextUtils.isEmpty(profileFeatureString)) {
                profileFeature = Boolean.parseBoolean(profileFeatureString);
            }
        }

        return profileFeature;
    }

    public void setStatus(Status status) {
        this.status = status;

        // Listeners run synchronously on the caller's thread after the new status is stored, so
        // getStatus already returns it inside the callback.
        if (listeners != null) {
            for (ChildStatusChangeListener cscl : listeners) {
                cscl.onStatusChanged(this, status);
            }
        }
    }

    public enum ChildType {
        Child, Youth
    }

    public interface ChildStatusChangeListener {
        void onStatusChanged(Child child, Status status);
    }

}
