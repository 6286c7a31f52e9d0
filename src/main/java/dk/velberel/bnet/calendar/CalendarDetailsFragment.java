/*
 * Shows the details of one calendar entry. The caller sets the public bci field before the view is
 * created; getRealView then shows a spinner and dispatches on the entry's type. Most types fetch a
 * full feed item over the network, while health status and daily messages are built locally. Each
 * fetched item is given the entry's dates and recipients and passed to initViewWithData, which
 * fills the collage, any type-specific sub-view, the header and the attachment gallery, then hides
 * the spinner. Attachment taps open a file chooser whose picked index is kept in lastWhich, so the
 * download can run again after a permission result.
 */
package dk.velberel.bnet.calendar;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.calendar.models.CalendarItemType;
import dk.velberel.bnet.calendar.models.typeitems.BaseCalendarItem;
import dk.velberel.bnet.calendar.models.typeitems.DailyMessageCalendarItem;
import dk.velberel.bnet.feed.dialoggallery.DialogGalleryView;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.BaseAttachment;
import dk.velberel.bnet.feed.model.ConferenceFeedItem;
import dk.velberel.bnet.feed.model.DailyMessageFeedItem;
import dk.velberel.bnet.feed.model.DiaryFeedItem;
import dk.velberel.bnet.feed.model.FeedAttachment;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.IAttachmentFeedItem;
import dk.velberel.bnet.feed.model.MealPlanFeedItem;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.feed.shared.CollageView;
import dk.velberel.bnet.feed.shared.DetailsContentHeader;
import dk.velberel.bnet.feed.views.SubActivityView;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.models.PlaydateAnswer;
import dk.velberel.bnet.models.PlaydateInvitation;
import dk.velberel.bnet.utils.FileAttachmentDownloadManager;
import dk.velberel.bnet.utils.MediaUtils.MediaUtil;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.List;

public class CalendarDetailsFragment extends BaseFragment {

    /**
     * Download URLs are this prefix followed by the attachment id, e.g. id 42 gives the base URL
     * plus "/attachment/42".
     */
    private final String BASE_DOWNLOAD_URL = dk.velberel.bnet.api.UrlHandler.getBaseUrl() + "/attachment/";
    public BaseCalendarItem bci;
    private FeedItem feedItem;
    private CollageView collageView;
    private LinearLayout loadingBar;
    private DetailsContentHeader detailsHeader;
    private DialogGalleryView dialogGalleryView;
    private ImageView statusIcon;
    private FileAttachmentDownloadManager attachmentManager;
    /**
     * -1 means no file has been picked yet, and onRequestPermissionsResult skips the download in
     * that case.
     */
    private int lastWhich = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it exists before the attachment dialog or a download can use it.
        attachmentManager = new FileAttachmentDownloadManager(getActivity());
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details, container, false);

        // Without a calendar item, only the inflated layout is returned and no data is loaded.
        if (bci == null)
            return view;

        loadingBar = view.findViewById(R.id.fragment_details_progress);
        // The spinner stays visible until initViewWithData or setupHealthStatusView hides it.
        loadingBar.setVisibility(View.VISIBLE);

        getData(view);
        return view;
    }

    private void getData(final View view) {
        CalendarItemType type = bci.itemType;

        // Each case either starts a network fetch that later calls initViewWithData, or builds the
        // view at once from bci.
        switch (type) {

            case Activity: {
                getActivityItem(view);
                break;
            }

            case Playdate: {
                getPlaydateItem(view);
                break;
            }

            case Invitation: {
                getInvitationItem(view);
                break;
            }

            case MealPlan: {
                getMealPlanItem(view);
                break;
            }

            case HealthStatus: {
                setupHealthStatusView(view, bci);
                break;
            }

            case ParentDialog: {
                getParentDialogItem(view);
                break;
            }

            case Diary: {
                getDiaryItem(view);
                break;
            }
            case DailyMessage:
                getDailyMessageItem(view);
                break;
        }
    }

    private void getDailyMessageItem(View view) {
        // Built only from the calendar entry, with no network request.
        DailyMessageFeedItem dailyMessageFeedItem = new DailyMessageFeedItem();
        // The cast requires the entry for a DailyMessage type to be a DailyMessageCalendarItem.
        dailyMessageFeedItem.message = ((DailyMessageCalendarItem) bci).Message;
        dailyMessageFeedItem.publishDate = bci.startDate;
        initViewWithData(dailyMessageFeedItem, view);
    }

    private void setupHealthStatusView(View view, BaseCalendarItem item) {
        // Health status bypasses initViewWithData, so it hides the header and collage itself and
        // never sets feedItem or touches the gallery.
        SubActivityView subActivityView = new SubActivityView(getActivity());
        subActivityView.initData(item);
        ((LinearLayout) view.findViewById(R.id.fragment_details_container)).addView(subActivityView);

        detailsHeader = view.findViewById(R.id.fragment_details_header);
        detailsHeader.setVisibility(View.GONE);

        collageView = view.findViewById(R.id.fragment_details_collage);
        collageView.setVisibility(View.GONE);

        loadingBar.setVisibility(View.GONE);
    }

    private void getMealPlanItem(final View view) {
        VolleyFeedHandles vfh = new VolleyFeedHandles(getActivity());
        // The fetched item's publish date and recipients are overwritten with the calendar entry's
        // values before display.
        vfh.getMealPlan(bci.Id, new NetworkListener<MealPlanFeedItem>() {
            @Override
            public void acceptResponse(MealPlanFeedItem item) {
                item.publishDate = bci.startDate;
                item.recipientUserIds = bci.getRecipientIds();
                initViewWithData(item, view);
            }

            // onError has no body, so after a failed request the spinner stays visible and nothing
            // else is shown.
            @Override
            public void onError(String s, int code) {

            }
        });
    }

    private void getDiaryItem(final View view) {
        VolleyFeedHandles vfh = new VolleyFeedHandles(getActivity());
        vfh.getDiary(bci.Id, new NetworkListener<DiaryFeedItem>() {
            @Override
            public void acceptResponse(DiaryFeedItem item) {
                item.publishDate = bci.startDate;
                item.recipientUserIds = bci.getRecipientIds();
                initViewWithData(item, view);
            }

            @Override
            public void onError(String s, int code) {

            }
        });
    }

    private void getActivityItem(final View view) {
        VolleyFeedHandles vfh = new VolleyFeedHandles(getActivity());
        // The activity endpoint takes the id as a string, e.g. 17 becomes "17".
        vfh.getActivity("" + bci.Id, new NetworkListener<ActivityFeedItem>() {
            @Override
            public void acceptResponse(ActivityFeedItem item) {
                // Activities take both start and end times from the entry instead of a publish
                // date.
                item.startTime = bci.startDate;
                item.endTime = bci.endDate;
                item.recipientUserIds = bci.getRecipientIds();
                initViewWithData(item, view);
            }

            @Override
            public void onError(String s, int code) {

            }
        });
    }

    private void getInvitationItem(final View view) {
        VolleyFeedHandles vfh = new VolleyFeedHandles(getActivity());
        vfh.getInvitation(bci.Id, new NetworkListener<ActivityFeedItem>() {
            @Override
            public void acceptResponse(ActivityFeedItem item) {
                item.publishDate = bci.startDate;
                item.recipientUserIds = bci.getRecipientIds();
                initViewWithData(item, view);
            }

            @Override
            public void onError(String s, int code) {

            }
        });
    }

    private void getParentDialogItem(final View view) {
        VolleyFeedHandles vfh = new VolleyFeedHandles(getActivity());
        vfh.getConference(bci.Id, new NetworkListener<ConferenceFeedItem>() {
            @Override
            public void acceptResponse(ConferenceFeedItem item) {
                item.publishDate = bci.startDate;
                item.recipientUserIds = bci.getRecipientIds();
                initViewWithData(item, view);
            }

            @Override
            public void onError(String s, int code) {

            }
        });
    }

    private void getPlaydateItem(final View view) {
        VolleyFeedHandles vfh = new VolleyFeedHandles(getActivity());
        vfh.getPlaydate(bci.Id, new NetworkListener<PlaydateInvitation>() {
            @Override
            public void acceptResponse(PlaydateInvitation playdateInvitation) {
                playdateInvitation.publishDate = bci.startDate;
                playdateInvitation.recipientUserIds = bci.getRecipientIds();
                // The first recipient id decides whose answer and status apply; an empty recipient
                // array would throw here.
                playdateInvitation.relavantFor = bci.getRecipientIds()[0];
                initViewWithData(playdateInvitation, view);
            }

            @Override
            public void onError(String s, int code) {

            }
        });
    }

    /**
     * Returns the first answer whose invitee matches the invitation's relavantFor, or null when
     * none does.
     */
    private PlaydateAnswer getAnswer(PlaydateInvitation item) {
        for (PlaydateAnswer answer : item.Answers) {
            if (answer.InviteeId == item.relavantFor) {
                return answer;
            }
        }
        return null;
    }

    /**
     * Same match as the other overload, but against an explicitly given id and answer list.
     */
    private PlaydateAnswer getAnswer(int relavantFor, List<PlaydateAnswer> answers) {
        for (PlaydateAnswer answer : answers) {
            if (answer.InviteeId == relavantFor) {
                return answer;
            }
        }
        return null;
    }

    /**
     * Checked in order: if the relevant child is the host, the host border wins over any answer.
     * Otherwise the Attending and NotAttending borders follow, and a missing or other answer gets
     * the no-reply border.
     */
    private void setupStatus(PlaydateInvitation playdateInvitation) {
        PlaydateAnswer answer = getAnswer(playdateInvitation);
        if (playdateInvitation.relavantFor == playdateInvitation.HostChildId.Id) {
            statusIcon.setImageResource(R.drawable.playdate_host_border);
        } else if (answer != null && answer.Answer == PlaydateAnswer.AnswerType.Attending) {
            statusIcon.setImageResource(R.drawable.playdate_attending_border);
        } else if (answer != null && answer.Answer == PlaydateAnswer.AnswerType.NotAttending) {
            statusIcon.setImageResource(R.drawable.playdate_not_attending_border);
        } else {
            statusIcon.setImageResource(R.drawable.playdate_noreply_border);
        }
    }

    private void initViewWithData(FeedItem data, View view) {
        collageView = view.findViewById(R.id.fragment_details_collage);
        collageView.initCollage(data.mediaItems);

        LinearLayout rootContainer = view.findViewById(R.id.fragment_details_container);

        if (data instanceof MealPlanFeedItem) {
            String content = "";

            MealPlanFeedItem item = (MealPlanFeedItem) data;
            // Walks the seven days; a day with neither lunch nor afternoon text adds nothing.
            for (int i = 0; i < 7; i++) {

                String lunch = item.getLunchString(i);
                String afternoon = item.getAfternoonString(i);
                String lunchString = context.getString(R.string.MealPlanLunch);
                String afternoonString = context.getString(R.string.MealPlanAfternoon);

                if (!TextUtils.isEmpty(lunch) || !TextUtils.isEmpty(afternoon)) {

                    // The day name comes from the days array at the same index, so that array
                    // needs at least seven entries.
                    content = content + "\n" + context.getResources().getStringArray(R.array.days)[i];

                    if (!TextUtils.isEmpty(lunch))
                        content += "\n" + lunchString + " " + lunch;
                    // Both branches end the day's text with a newline, and the next day starts
                    // with another, e.g. "\nDay\nLunch x\n" followed by "\nDay2...", which leaves
                    // a blank line between days.
                    if (!TextUtils.isEmpty(afternoon))
                        content += "\n" + afternoonString + " " + afternoon + "\n";
                    else
                        content = content + "\n";
                }
                // Runs on every pass with the text so far, so after the loop it holds all days
                // plus one extra leading newline.
                item.additionalContent = "\n" + content;
            }
        } else if (data instanceof ActivityFeedItem) {
            SubActivityView subActivityView = new SubActivityView(getActivity());
            subActivityView.initData((ActivityFeedItem) data);
            rootContainer.addView(subActivityView);

        } else if (data instanceof DailyMessageFeedItem) {
            SubActivityView subActivityView = new SubActivityView(getActivity());
            subActivityView.initData((DailyMessageFeedItem) data);
            rootContainer.addView(subActivityView);
        }

        // Hidden once the collage and any type-specific view are in place, before the header and
        // gallery are set up.
        loadingBar.setVisibility(View.GONE);

        // Kept so the attachment dialog, downloads and updateActivity can reach the shown item
        // later.
        feedItem = data;
        detailsHeader = view.findViewById(R.id.fragment_details_header);
        // Tapping an attachment in the header opens the download chooser.
        detailsHeader.initDetails(data, new DetailsContentHeader.AttachmentClickListener() {
            @Override
            public void onAttachmentClick() {
                buildDialog();
            }
        }, true);

        // Gallery
        dialogGalleryView = view.findViewById(R.id.dialog_gallery_container);

        handleDialogGallery();
    }

    /**
     * The gallery is shown for items with attachments and hidden when the item has none or
     * conversion yields an empty array.
     */
    private void handleDialogGallery() {
        if (feedItem instanceof IAttachmentFeedItem) {
            if (((IAttachmentFeedItem) feedItem).getAttachments().length > 0) {
                dialogGalleryView.setVisibility(View.VISIBLE);

                FeedAttachment[] attachments = ((IAttachmentFeedItem) feedItem).getAttachments();
                MediaUtil mediaUtil = new MediaUtil();
                MediaItem[] mediaItems = mediaUtil.convertAttachmentsToMediaItems(attachments);
                dialogGalleryView.addMediaItems(mediaItems);

                if (mediaItems != null && mediaItems.length == 0) {
                    dialogGalleryView.setVisibility(View.GONE);

                }
            } else {
                dialogGalleryView.setVisibility(View.GONE);
            }

        } else {
            dialogGalleryView.setVisibility(View.GONE);
        }
    }


    private void buildDialog() {
        // The dialog's index maps straight back into getAttachments, so the file names must keep
        // the attachment order.
        List<String> fileNames = attachmentManager.getFileNames(((IAttachmentFeedItem) feedItem).getAttachments());

        ViewUtils.StringDialogResponds stringDialogResponds = new ViewUtils.StringDialogResponds() {
            @Override
            public void onItemSelected(int which) {
                // The index is saved before downloading so the same file can be requested again
                // from onRequestPermissionsResult.
                lastWhich = which;
                setupDownload(which);
            }
        };

        ViewUtils.createAndShowStringDialog(getContext(), getContext().getString(R.string.calendar_details_download_file), fileNames, stringDialogResponds);
    }

    private void setupDownload(int which) {
        // which indexes the same attachment array the chooser list was built from.
        BaseAttachment attachment = ((IAttachmentFeedItem) feedItem).getAttachments()[which];
        String url = BASE_DOWNLOAD_URL + attachment.Id;
        attachmentManager.downloadFileAndLaunch(attachment, url);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any permission result repeats the last picked download, whatever the request code or
        // grant outcome.
        if (lastWhich != -1) {
            setupDownload(lastWhich);
        }
    }

    @Override
    public void normalResume() {

    }

    /**
     * Copies replies and free participant spots from a newer item into the shown one. The current
     * feedItem must be an ActivityFeedItem, or the cast throws.
     */
    public void updateActivity(ActivityFeedItem item) {
        ((ActivityFeedItem) feedItem).Replies = item.Replies;
        ((ActivityFeedItem) feedItem).participantSpotsLeft = item.participantSpotsLeft;
    }
}
