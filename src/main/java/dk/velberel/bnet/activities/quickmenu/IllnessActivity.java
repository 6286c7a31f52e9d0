/*
 * Reports a child's illness, or edits an existing report, through the MenuIllness form and the
 * server's absence requests. onCreate wires the form and the top bar to save(). When the intent
 * carries an Illness, onCreate also hooks up the delete, extend and well-again actions. The
 * illnessItem field decides the path: null means save() posts new absences, otherwise save() and
 * the two dialogs send PUTs for that report's id. Each request closes the screen on success and
 * shows the error text in a toast on failure, leaving the form open.
 */
package dk.velberel.bnet.activities.quickmenu;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BaseActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.Illness;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.MenuIllness;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.sharedmenu.dataobjects.AbsenceData;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.utils.helper_interfaces.DeleteListener;

import java.util.List;

import org.json.JSONObject;

/**
 * Reports a child sick (extra "userid": the child chosen beforehand), or shows a sick report
 * (extra "item": the {@link Illness}) to change, extend, end or delete it.
 */
public class IllnessActivity extends BaseActivity {
    private Illness illnessItem;
    /**
     * Read once when the activity object is constructed, before onCreate runs, so it reflects the
     * profile as it stands at that moment; the list is handed to the form's init.
     */
    private List<Child> childrenWithAccess = Profile.getInstance().getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.ILLNESS);
    private MenuIllness illness;

    private void deleteIllness() {
        // Only reached through the delete listener, which is registered only when a report is
        // shown, so illnessItem is set here.
        new VolleyFeedHandles(this).deleteAbsense(illnessItem.Id, new NetworkListener<String>() {
            @Override
            public void acceptResponse(String data) {
                Toast.makeText(IllnessActivity.this, getResources().getString(R.string.illness_activity_alert_deleted), Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onError(String msg, int errorCode) {
                // On failure the screen stays open for another try, and the message passed by the
                // request layer is shown unchanged.
                Toast.makeText(IllnessActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The report to replace is picked by illnessItem.Id, not by any id inside the absence data,
     * and the screen closes on success.
     */
    private void putIllness(AbsenceData absence) {
        new VolleyFeedHandles(this).putAbsence(illnessItem.Id, absence, new NetworkListener<JSONObject>() {
            @Override
            public void acceptResponse(JSONObject data) {
                Toast.makeText(IllnessActivity.this, getResources().getString(R.string.illness_activity_alert_saved), Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onError(String msg, int errorCode) {
                Toast.makeText(IllnessActivity.this, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** Saves the report with its new last day, as changed by extend or well again. */
    private void putChangedLastDay() {
        // Builds the body from the stored report, not from the form, so it carries the last day
        // just moved by the dialog choice and ignores anything typed in the form.
        AbsenceData absence = new AbsenceData();
        absence.Type = illnessItem.Type;
        absence.UserId = illnessItem.UserId;
        absence.FirstAbsentDay = illnessItem.FirstAbsentDay;
        absence.LastAbsentDay = illnessItem.LastAbsentDay;
        absence.Cause = illnessItem.Cause;
        absence.Comment = illnessItem.Comment;
        putIllness(absence);
    }

    private void save() {
        // A null result ends the save with no request and no message here.
        AbsenceData[] data = illness.getIllnessData();
        if (data == null) return;

        // With no report shown, every entry the form produced goes to the server in one POST.
        if (illnessItem == null) {
            new VolleyFeedHandles(this).postAbsence(data, new NetworkListener<AbsenceData>() {
                @Override
                public void acceptResponse(AbsenceData data) {
                    Toast.makeText(IllnessActivity.this, getResources().getString(R.string.illness_activity_alert_saved), Toast.LENGTH_LONG).show();
                    finish();
                }

                @Override
                public void onError(String msg, int errorCode) {
                    Toast.makeText(IllnessActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // Only entries for the report's child are sent, each as its own PUT against the same
            // report id. Entries for other children are ignored, and if none match, nothing is
            // sent and the screen stays open.
            for (AbsenceData absence : data) {
                if (absence.UserId == illnessItem.UserId) {
                    // A changed report keeps the day the illness began
                    absence.FirstAbsentDay = illnessItem.FirstAbsentDay;
                    putIllness(absence);
                }
            }
        }
    }

    /**
     * The listener's which is 0 for the first choice and 1 for the second, and both dialog
     * handlers rely on that order.
     */
    private void showChoice(String first, String second, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setItems(new String[]{first, second}, listener)
                .show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_illness);
        // Becomes 0 when the extra is absent; the form gets it together with the save callback and
        // the children list.
        int sentId = getIntent().getIntExtra("userid", 0);
        illness = findViewById(R.id.activity_illness_menu);
        illness.init(sentId, new ViewUtils.SaveResponse() {
            @Override
            public void save() {
                IllnessActivity.this.save();
            }
        }, childrenWithAccess);

        MenuTopbar header = findViewById(R.id.activity_illness_top);
        header.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
            @Override
            public void onMenuRightClick() {
                IllnessActivity.this.save();
                AppCacheUtils.getInstance(IllnessActivity.this).setIllnessAbsense(true);
            }
        }, MenuTopbar.MenuButtonType.ACCEPT);
        header.registerLeftButton(new MenuTopbar.OnMenuLeftClicked() {
            @Override
            public void onMenuLeftClick() {
                finish();
            }
        }, MenuTopbar.MenuButtonType.CANCEL);
        header.setTitle(getResources().getString(R.string.tabbar_item_sick));

        Bundle b = getIntent().getExtras();
        // Read after init, so the form is set up before setValues fills it; a missing extras
        // bundle counts the same as no item.
        illnessItem = b != null ? (Illness) b.getSerializable("item") : null;
        if (illnessItem != null) {
            illness.setValues(illnessItem, new DeleteListener() {
                @Override
                public void delete() {
                    deleteIllness();
                }
            }, new MenuIllness.ModifyListener() {
                @Override
                public void extend() {
                    showChoice(getString(R.string.illness_activity_extend_one_day), getString(R.string.illness_activity_extend_one_week),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Index 0 is the first choice. The report is changed in memory
                                    // before the PUT, so the change stays on illnessItem even if
                                    // the request fails.
                                    if (which == 0) illnessItem.addDay();
                                    else illnessItem.addWeek();
                                    putChangedLastDay();
                                }
                            });
                }

                @Override
                public void wellAgain() {
                    showChoice(getString(R.string.illness_activity_well_today), getString(R.string.illness_activity_well_tomorrow),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Same pattern as extend: index 0 stops today, any other index
                                    // stops tomorrow, and then the stored report is saved.
                                    if (which == 0) illnessItem.stopIllnessToday();
                                    else illnessItem.stopIllnessTomorrow();
                                    putChangedLastDay();
                                }
                            });
                }
            });
        }
    }
}
