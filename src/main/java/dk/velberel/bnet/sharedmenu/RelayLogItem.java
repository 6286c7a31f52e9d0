/*
 * Shows a relay log row with the child's picture, the relay name and a consent checkbox, and sends
 * every checkbox change to the server. init binds the item and reattaches the checkbox listener.
 * putCheckChange updates the model at once and, on a network error, reverts the flag and rebinds
 * if the row still shows the same log. The row cannot be swiped and returns null for its container
 * and backgrounds.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.RelayLog;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.views.IDualTouch;

import org.json.JSONObject;

public class RelayLogItem extends HistoryItemView implements IDualTouch {
    private final RoundedNetworkImageView picture;
    private final TextView name;
    private final CheckBox consent;
    private final Context mContext;
    /**
     * The log currently bound; the error callback compares it by identity to tell whether the view
     * was reused for another item.
     */
    private RelayLog relayLog;

    public RelayLogItem(View view, Context context) {
        super(view, context);
        mContext = context;
        name = (TextView) view.findViewById(R.id.history_relaylog_name);
        consent = (CheckBox) view.findViewById(R.id.history_relaylog_consent);
        picture = (RoundedNetworkImageView) view.findViewById(R.id.history_relaylog_picture);
    }

    @Override
    public RelativeLayout getMainContainer() {
        return null;
    }

    @Override
    public RelativeLayout getNegativeBackground() {
        return null;
    }

    @Override
    public RelativeLayout getPositiveBackground() {
        return null;
    }

    @Override
    public void onItemSelected() {

    }

    @Override
    public void init(ListItem listItem) {
        relayLog = (RelayLog) listItem;
        // The listener is detached before setChecked so that showing the stored state does not
        // send an update; it is reattached once the state is shown.
        consent.setOnCheckedChangeListener(null);

        picture.setInitials(Profile.getInstance().getChildById(relayLog.ChildId).getInitials());
        CommonHelpers.loadNetworkImage(picture, Profile.getInstance().getChildById(relayLog.ChildId).profileImageUrl);

        name.setText(relayLog.RelayName);
        consent.setChecked(relayLog.ConsentGiven);
        consent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                putCheckChange(b);
            }
        });
    }

    private void putCheckChange(final boolean checked) {
        // Captures the log being changed, because relayLog may point to another item by the time
        // the response arrives.
        final RelayLog log = relayLog;
        // The model holds the new value before the request finishes, so a rebind in the meantime
        // shows the user's choice.
        log.ConsentGiven = checked;
        VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(mContext);
        volleyFeedHandles.putRelaylogConsent(log.ChildId, log.RelayId, checked, new NetworkListener<JSONObject>() {
            @Override
            public void onError(String errorMessage, int errorCode) {
                // Reverts the model; the checkbox is reset only through init, which runs only
                // while this view still shows the same log, and init detaches the listener first
                // so the revert sends no request.
                log.ConsentGiven = !checked;
                if (relayLog == log) {
                    init(log);
                }
            }

            @Override
            public void acceptResponse(JSONObject response) {

            }
        });
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public void onItemClear() {

    }

    public void restoreToNormal() {
    }
}
