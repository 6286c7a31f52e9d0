/*
 * Shows a one-tap check-in or check-out row for a single child and sends the change to the server.
 * The constructor hides the row. init looks the child up in the shared Profile and reveals the row
 * only when both the child and its status exist, labelling and colouring it for the action that
 * applies. changeStatus reads the same cached child, swaps the button for a progress bar and posts
 * check-out or check-in through VolleyFeedHandles. On success it updates the cached status and
 * asks the caller, through OnRemoveItem, to drop the row.
 */
package dk.velberel.bnet.feed.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.ResponseListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.models.RequestError;
import dk.velberel.bnet.feed.model.CheckInFeedItem;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.models.ChildReport;
import dk.velberel.bnet.models.Status;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.Alert.AlertManager;

import java.nio.charset.StandardCharsets;

public class CheckInFeedView extends FeedView {
    /**
     * Opaque green background used when the next action is check-in; red marks check-out.
     */
    private final int checkInColor = Color.argb(255, 77, 192, 161);
    private final int checkOutColor = Color.RED;
    private final Context mContext;
    private final TextView checkInTV;
    private final ProgressBar progressBar;
    private final ImageView image;
    private final View mView;
    private boolean isListening = false;
    /**
     * Holds the item from the latest init call; while it is null, changeStatus does nothing.
     */
    private CheckInFeedItem cifi;

    public CheckInFeedView(View view, Context context) {
        super(view);
        mContext = context;
        checkInTV = view.findViewById(R.id.feed_row_checkin_checkin);
        image = view.findViewById(R.id.feed_row_checkin_button);
        progressBar = view.findViewById(R.id.feed_row_checkin_progress);
        mView = view;
        // Hidden from the start so a row whose child or status cannot be found never appears; init
        // makes it visible.
        mView.setVisibility(View.GONE);
    }

    /**
     * Returns the row to its idle look: button visible, spinner hidden but still taking its space
     * (INVISIBLE), background set to the given colour.
     */
    private void resetView(int color) {
        image.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        mView.setBackgroundColor(color);
    }

    private void setStatus(Status.StatusType statusType, Child child) {
        // Sleeping is treated like CheckedIn, so both offer check-out on a red background; any
        // other status offers check-in in green. The string resources are format patterns filled
        // with the child's display name.
        if (statusType == Status.StatusType.CheckedIn || statusType == Status.StatusType.Sleeping) {
            String text = String.format(mContext.getString(R.string.feed_checkin_check_person_out), child.getDisplayName());
            checkInTV.setText(text);
            resetView(checkOutColor);
        } else { // Checked out or no status show CheckIn
            String text = String.format(mContext.getString(R.string.feed_checkin_check_person_in), child.getDisplayName());
            checkInTV.setText(text);
            resetView(checkInColor);
        }
    }


    /**
     * Callback the owner passes to changeStatus; it runs only after the server accepts the change.
     */
    public interface OnRemoveItem {
        void onRemove();
    }

    public void changeStatus(final OnRemoveItem onRemoveItem) {
        if (cifi != null) {
            // Returns silently when the item's child is absent from the Profile, leaving the
            // button as it was.
            final Child child = Profile.getInstance().getChildById(cifi.getChildId());
            if (child == null) return;

            image.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);

            VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(mContext);
            // If the user is checked in, checkOut
            if (child.getStatus().getStatusType() == Status.StatusType.CheckedIn || child.getStatus().getStatusType() == Status.StatusType.Sleeping) {
                volleyFeedHandles.postCheckOut(child.id, child.institution.InstitutionId, new ResponseListener<String>() {
                    @Override
                    public void acceptResponse(String data) {
                        // The child's existing Status object is changed in place and set back, so
                        // other readers of the Profile see the new state without a reload.
                        Status status = child.getStatus();
                        status.setStatus(Status.StatusType.CheckedOut);
                        child.setStatus(status);
                        onRemoveItem.onRemove();
                    }

                    @Override
                    public void onError(@Nullable RequestError error) {
                        // For request code 551, metadata that is a byte array is decoded as UTF-8
                        // JSON into a ChildReport. Its name and description keys feed a
                        // contact-the-staff alert, then the button comes back while the background
                        // colour is left as it was.
                        if (error.getRequestCode() == 551) {
                            if (error.getMetadata() != null && error.getMetadata() instanceof byte[]) {
                                String json = new String(((byte[]) error.getMetadata()), StandardCharsets.UTF_8);
                                Gson gson = new GsonBuilder().create();
                                ChildReport childReport = gson.fromJson(json, ChildReport.class);
                                AlertManager.showCheckinRepportContactEmployees(childReport.getReportNameKey(), childReport.getReportDescriptionKey(), mContext);
                                image.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            // Any other error shows a generic toast and restores the row with the
                            // check-in colour.
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                            resetView(checkInColor);
                        }
                    }
                });


            } else { // Not checked in, checkin
                volleyFeedHandles.postCheckIn(child.id, child.institution.InstitutionId, new ResponseListener<String>() {
                    @Override
                    public void acceptResponse(String data) {
                        Status status = child.getStatus();
                        status.setStatus(Status.StatusType.CheckedIn);
                        child.setStatus(status);
                        onRemoveItem.onRemove();
                    }

                    @Override
                    public void onError(@Nullable RequestError error) {
                        // Same error handling as the check-out path above.
                        if (error.getRequestCode() == 551) {
                            if (error.getMetadata() != null && error.getMetadata() instanceof byte[]) {
                                String json = new String(((byte[]) error.getMetadata()), StandardCharsets.UTF_8);
                                Gson gson = new GsonBuilder().create();
                                ChildReport childReport = gson.fromJson(json, ChildReport.class);
                                AlertManager.showCheckinRepportContactEmployees(childReport.getReportNameKey(), childReport.getReportDescriptionKey(), mContext);
                                image.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                            resetView(checkInColor);
                        }
                    }
                });

            }
        }
    }


    public CheckInFeedItem getItem() {
        return cifi;
    }

    @Override
    public void init(FeedItem feedItem) {
        cifi = (CheckInFeedItem) feedItem;

        // The status comes from the shared Profile, not from the feed item, so the row reflects
        // the child's current cached state.
        Child child = Profile.getInstance().getChildById(cifi.getChildId());

        if (child == null || child.getStatus() == null) { // Without a child or status, do not show.
            return;
        }
        setStatus(child.getStatus().getStatusType(), child);

        mView.setVisibility(View.VISIBLE);
    }
}
