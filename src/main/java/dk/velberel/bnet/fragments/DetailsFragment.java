/*
 * Shows the detail screen for one feed item passed in the arguments under "feeditem". getRealView
 * inflates the layout, looks up the child views in initViews, fills the header, collage and
 * gallery in setupViews, then adds content for the item's type in handleFeedItemType; later steps
 * read fields that earlier ones assign, so the order matters. Tapping the header's attachment
 * control opens a list of non-media file names, and choosing one builds a download URL from the
 * attachment Id and hands it to FileAttachmentDownloadManager. The chosen dialog position is kept
 * in lastWhich so a permission result can start the download again.
 */
package dk.velberel.bnet.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.dialoggallery.DialogGalleryView;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.BaseAttachment;
import dk.velberel.bnet.feed.model.FeedAttachment;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.IAttachmentFeedItem;
import dk.velberel.bnet.feed.model.MealPlanFeedItem;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.feed.model.OverviewFeedItem;
import dk.velberel.bnet.feed.model.OverviewSubType;
import dk.velberel.bnet.feed.shared.CollageView;
import dk.velberel.bnet.feed.shared.DetailsContentHeader;
import dk.velberel.bnet.feed.views.OverviewRowView;
import dk.velberel.bnet.feed.views.SubActivityView;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.Converter;
import dk.velberel.bnet.utils.FileAttachmentDownloadManager;
import dk.velberel.bnet.utils.MediaUtils.MediaUtil;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.List;

public class DetailsFragment extends BaseFragment {

    private FeedItem feedItem;
    /**
     * Download URLs are this base followed by an attachment Id; it is computed once, when each
     * fragment instance is created.
     */
    private final String BASE_DOWNLOAD_URL = dk.velberel.bnet.api.UrlHandler.getBaseUrl() + "/attachment/";
    private View mainView;
    private CollageView collageView;
    /**
     * -1 means no file has been chosen from the dialog yet; otherwise it holds the position of the
     * last choice within the dialog's list.
     */
    private int lastWhich = -1;
    private FileAttachmentDownloadManager attachmentManager;
    private LinearLayout detailsContainerLayout;
    private DetailsContentHeader detailsContentHeader;
    private DialogGalleryView dialogGalleryView;
    private MenuTopbar topbar;

    public DetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Assumes feedItem implements IAttachmentFeedItem, since the cast throws ClassCastException
     * otherwise. The dialog lists only the names returned by getNoneMediaFilenames, so a selected
     * position indexes strs, not the attachments array.
     */
    private void buildDialog() {
        IAttachmentFeedItem afi = (IAttachmentFeedItem)feedItem;
        final List<String> strs = attachmentManager.getNoneMediaFilenames(afi.getAttachments());

        ViewUtils.createAndShowStringDialog(getContext(), getContext().getString(R.string.details_fragment_downloading_file), strs, new ViewUtils.StringDialogResponds() {
            @Override
            public void onItemSelected(int which) {
                IAttachmentFeedItem afi = (IAttachmentFeedItem)feedItem;
                FeedAttachment[] attachments = afi.getAttachments();
                String selectedFileName = strs.get(which);

                FeedAttachment attachment = null;
                // Scans every attachment and keeps the last one whose Title passes the comparison;
                // if none does, attachment stays null and no download starts.
                for(FeedAttachment a : attachments)
                    if(a.Title == selectedFileName)
                        attachment = a;

                // Stored before the download attempt, even when no attachment was found.
                lastWhich = which;

                if(attachment != null)
                    setupDownload(attachment);
            }
        });
    }

    /**
     * The gallery stays visible only for attachment items with a non-empty attachments array whose
     * conversion yields media items; an empty result or a non-attachment item hides it.
     */
    private void handleDialogGallery() {
        if(feedItem instanceof IAttachmentFeedItem) {
            IAttachmentFeedItem afi = (IAttachmentFeedItem)feedItem;

            if(afi.getAttachments().length > 0) {
                dialogGalleryView.setVisibility(View.VISIBLE);

                FeedAttachment[] attachments = afi.getAttachments();
                MediaItem[] mediaItems = new MediaUtil().convertAttachmentsToMediaItems(attachments);
                dialogGalleryView.addMediaItems(mediaItems);

                if(mediaItems != null && mediaItems.length == 0)
                    dialogGalleryView.setVisibility(View.GONE);
            }
            else
                dialogGalleryView.setVisibility(View.GONE);
        }
        else
            dialogGalleryView.setVisibility(View.GONE);
    }

    private void handleFeedItemType() {
        if(feedItem instanceof MealPlanFeedItem) {
            MealPlanFeedItem mealPlan = (MealPlanFeedItem)feedItem;
            String thisWeek = "";

            // Walks day indices 0 to 6; each index also picks the day name from R.array.days. A
            // day with both strings empty is skipped, so a week with only a Monday lunch yields a
            // single day block.
            for (int i = 0; i < 7; i++) {
                String lunchStr = mealPlan.getLunchString(i);
                String afternoonMealStr = mealPlan.getAfternoonString(i);
                String lunch = context.getString(R.string.MealPlanLunch);
                String afternoon = context.getString(R.string.MealPlanAfternoon);

                if(TextUtils.isEmpty(lunchStr) && TextUtils.isEmpty(afternoonMealStr))
                    continue;

                thisWeek = CommonHelpers.startBuilderWithTwoStrings(thisWeek, "\n").append(context.getResources().getStringArray(R.array.days)[i]).toString();

                if (!TextUtils.isEmpty(lunchStr)) {
                    thisWeek = thisWeek +  "\n" + lunch + " " + lunchStr;
                }
                if (!TextUtils.isEmpty(afternoonMealStr)) {
                    // Only the afternoon line carries its own trailing "\n"; when there is no
                    // afternoon meal, concatStrings is called with "\n" instead.
                    thisWeek = thisWeek + "\n" + afternoon + " " + afternoonMealStr + "\n";
                }
                else
                    thisWeek = CommonHelpers.concatStrings(thisWeek, "\n");
            }

            // Written back onto the item after setupViews has already passed the item to the
            // header.
            feedItem.additionalContent = CommonHelpers.concatStrings("\n", thisWeek);
        }
        else if(feedItem instanceof OverviewFeedItem) {
            // Overview items hide the header's second header and get one OverviewRowView per sub
            // type, stacked in the container.
            detailsContentHeader.setSecondHeaderVisibility(View.GONE);
            // Overview screen
            OverviewFeedItem realFeed = (OverviewFeedItem)feedItem;
            List<OverviewSubType> subTypes = realFeed.getItems();

            int i = 0;
            for(OverviewSubType subType : subTypes) {
                OverviewRowView ofiv = new OverviewRowView(getContext());
                ofiv.init(subType, realFeed.getDisplayName());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // Every row gets a 10dp left margin. Only the first row (i == 0) also gets a
                // negative top margin of twice 10dp, pulling it up by 20dp; later rows use 0.
                layoutParams.setMargins(Converter.dpToPx(getContext(), 10), i == 0 ? -Converter.dpToPx(getActivity(),10) * 2 : 0, 0, 0);
                ofiv.setLayoutParams(layoutParams);
                detailsContainerLayout.addView(ofiv);

                i++;
            }
        }
        else if(feedItem instanceof ActivityFeedItem) {
            // Activity items get a single SubActivityView built from the whole item.
            SubActivityView v = new SubActivityView(getActivity());
            v.initData((ActivityFeedItem)feedItem);
            detailsContainerLayout.addView(v);
        }
    }

    /**
     * Must run before setupViews and handleFeedItemType, which dereference these fields.
     */
    private void initViews() {
        detailsContentHeader = mainView.findViewById(R.id.fragment_details_header);
        detailsContentHeader.shouldFilterMediaFromAttachments = true;
        collageView = (CollageView)mainView.findViewById(R.id.fragment_details_collage);
        detailsContainerLayout = (LinearLayout)mainView.findViewById(R.id.fragment_details_container);
        dialogGalleryView = (DialogGalleryView) mainView.findViewById(R.id.dialog_gallery_container);
        topbar = (MenuTopbar) mainView.findViewById(R.id.fragment_details_top);
    }

    /**
     * The URL is the base plus the Id; for example, Id 42 gives the base URL followed by
     * "/attachment/42".
     */
    private void setupDownload(final FeedAttachment attachment) {
        String downloadUrl = CommonHelpers.startBuilder(BASE_DOWNLOAD_URL).append(attachment.Id).toString();
        attachmentManager.downloadFileAndLaunch(attachment, downloadUrl);
    }

    /**
     * A click on an attachment in the header opens the file dialog. The final argument true is
     * passed to initDetails as is.
     */
    private void setupViews() {
        detailsContentHeader.initDetails(feedItem, new DetailsContentHeader.AttachmentClickListener() {
            @Override
            public void onAttachmentClick() {
                buildDialog();
            }
        }, true);

        collageView.initCollage(feedItem.mediaItems);
        handleDialogGallery();
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_details, container, false);

        // If the argument is null, the bare layout is returned with no views set up and
        // attachmentManager left null.
        feedItem = (FeedItem)getArguments().getSerializable("feeditem");
        if(feedItem == null) {
            return mainView;
        }

        // Created before the views are set up, so attachment clicks already have a manager.
        attachmentManager = new FileAttachmentDownloadManager(getActivity());
        initViews();
        setupViews();
        handleFeedItemType();
        return mainView;
    }

    @Override
    public void normalResume() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // After any permission result, this retries only when a file has been chosen, passing the
        // stored position to setupDownload(int).
        if(lastWhich != -1)
            setupDownload(lastWhich);
    }

    /**
     * Copies only Replies and participantSpotsLeft from the fresh data without rebuilding any
     * views. The cast throws ClassCastException if the shown item is not an ActivityFeedItem.
     */
    public void updateActivity(ActivityFeedItem afi) {
        ActivityFeedItem myActivity = (ActivityFeedItem)feedItem;
        myActivity.Replies = afi.Replies;
        myActivity.participantSpotsLeft = afi.participantSpotsLeft;
    }

    private void setupDownload(int which) {
        // Indexes the item's full attachments array directly with which. An index past its end
        // throws ArrayIndexOutOfBoundsException.
        BaseAttachment attacment = ((IAttachmentFeedItem) feedItem).getAttachments()[which];
        String downloadUrl = CommonHelpers.startBuilder(BASE_DOWNLOAD_URL).append(attacment.Id).toString();
        attachmentManager.downloadFileAndLaunch(attacment, downloadUrl);
    }
}
