/*
 * Creates, edits or deletes a vacation absence for children that have the vacation feature.
 * onCreate hands the child list and the "userid" extra to the MenuVacation view and wires both the
 * view's save callback and the top bar's accept button to save. When an existing Vacation arrives
 * as the "item" extra, onCreate loads it into the view with a delete action. With no item, save
 * posts every entered absence; when editing, it puts only the entry for the edited vacation's
 * user. Server errors are shown as toasts, and success shows a confirmation and closes the screen.
 */
package dk.velberel.bnet.activities.quickmenu;

import android.os.Bundle;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BaseActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.Vacation;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.sharedmenu.MenuVacation;
import dk.velberel.bnet.sharedmenu.dataobjects.AbsenceData;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.utils.helper_interfaces.DeleteListener;

import java.util.List;

import org.json.JSONObject;

public class VacationActivity extends BaseActivity {
    private Vacation vacationItem;
    /**
     * Read once, from the profile singleton, when the activity object is constructed; this is the
     * list passed to the vacation view.
     */
    private List<Child> childrenWithAccess = Profile.getInstance().getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.VACATION);
    private MenuVacation vacation;

    /**
     * Does nothing unless an existing vacation was loaded. Otherwise it deletes the absence by its
     * Id and reports the outcome in a toast.
     */
    private void deleteVacation() {
        if (vacationItem != null) {
            new VolleyFeedHandles(this).deleteAbsense(vacationItem.Id, new NetworkListener<String>() {
                @Override
                public void acceptResponse(String data) {
                    Toast.makeText(VacationActivity.this, getResources().getString(R.string.vacation_activity_alert_deleted), Toast.LENGTH_LONG).show();
                    finish();
                }

                @Override
                public void onError(String msg, int errorCode) {
                    Toast.makeText(VacationActivity.this, msg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void save() {
        AbsenceData[] data = vacation.getVacationData();
        // A null result from the view means there is nothing to send, and no request is made.
        if (data != null) {
            VolleyFeedHandles ai = new VolleyFeedHandles(this);
            if (vacationItem == null) {
                ai.postAbsence(data, new NetworkListener<AbsenceData>() {
                    @Override
                    public void acceptResponse(AbsenceData data) {
                        Toast.makeText(VacationActivity.this, getResources().getString(R.string.vacation_activity_alert_saved), Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onError(String msg, int errorCode) {
                        Toast.makeText(VacationActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                // When editing, only the entry whose UserId matches the edited vacation's user is
                // sent. If several match, the last one wins; if none match, absence stays null.
                AbsenceData absence = null;
                for (AbsenceData absenceData : data) {
                    if (absenceData.UserId == vacationItem.UserId)
                        absence = absenceData;
                }
                ai.putAbsence(vacationItem.Id, absence, new NetworkListener<JSONObject>() {
                    @Override
                    public void acceptResponse(JSONObject data) {
                        Toast.makeText(VacationActivity.this, getResources().getString(R.string.vacation_activity_alert_saved), Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onError(String msg, int errorCode) {
                        Toast.makeText(VacationActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                });

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vacation);
        // 0 when the launching intent has no "userid" extra.
        int sentId = getIntent().getIntExtra("userid", 0);
        vacation = findViewById(R.id.activity_vacation_menu);
        vacation.init(sentId, new ViewUtils.SaveResponse() {
            @Override
            public void save() {
                VacationActivity.this.save();
            }
        }, childrenWithAccess);

        MenuTopbar header = findViewById(R.id.activity_vacation_top);
        header.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
            @Override
            public void onMenuRightClick() {
                VacationActivity.this.save();
                // The cache flag is set as soon as accept is tapped, whether or not save sends a
                // request or the request succeeds.
                AppCacheUtils.getInstance(VacationActivity.this).setVacationAbsense(true);
            }
        }, MenuTopbar.MenuButtonType.ACCEPT);
        header.registerLeftButton(new MenuTopbar.OnMenuLeftClicked() {
            @Override
            public void onMenuLeftClick() {
                finish();
            }
        }, MenuTopbar.MenuButtonType.CANCEL);
        header.setTitle(getResources().getString(R.string.tabbar_item_vacation));
        Bundle b = getIntent().getExtras();
        // Present only when an existing vacation is opened. Its presence switches save from post
        // to put and enables the delete action.
        vacationItem = b != null ? (Vacation) b.getSerializable("item") : null;
        if (vacationItem != null) {
            vacation.setValues(vacationItem, new DeleteListener() {
                @Override
                public void delete() {
                    deleteVacation();
                    // The activity finishes right after the delete request is started, without
                    // waiting for its reply.
                    finish();
                }
            });
        }
    }
}
