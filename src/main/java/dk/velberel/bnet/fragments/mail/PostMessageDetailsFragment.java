/*
 * Shows one mail message in full and lets the user download its attachments, delete, archive,
 * restore, reply to or forward it. getRealView binds the views and keeps the root hidden while
 * fetchAdresses loads the user's own post addresses from the cache or the network. initComponents
 * then fills the fields, marks the mail read and decides whether reply is offered, before making
 * the view visible. The button and menu actions send the message's MailId to the server through
 * one shared VolleyFeedHandles and pop this fragment once the server accepts. The attachment
 * picker keeps the chosen index so the download can run again after a permission result.
 */
package dk.velberel.bnet.fragments.mail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.models.PostAddress;
import dk.velberel.bnet.models.PostAttachment;
import dk.velberel.bnet.models.PostMessage;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.FileAttachmentDownloadManager;
import dk.velberel.bnet.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONObject;

public class PostMessageDetailsFragment extends BaseFragment implements View.OnClickListener {


    private TextView sender;
    private TextView subject;
    private TextView content;
    private TextView dateHolder;
    private TextView receiver;
    /**
     * Created on first use by getVolleyFeedHandles and then reused by the mail actions.
     */
    private VolleyFeedHandles volleyFeedHandles;
    private PostMessage postMessage;
    private PostAttachment[] attachments;
    private ImageView attachmentButton;
    private ImageView deleteButton;
    private ImageView replyButton;
    private ImageView moreButton;
    private PostAddress[] postAdresses;
    private FileAttachmentDownloadManager attachmentManager;
    /**
     * Index of the attachment picked last in the dialog; -1 means none has been picked, so a
     * permission result does not start a download.
     */
    private int lastWhich=-1;


    /**
     * Each attachment URL is this prefix followed by the attachment's Id, as built in
     * setupDownload.
     */
    private final String BASE_DOWNLOAD_URL = dk.velberel.bnet.api.UrlHandler.getBaseUrl() + "/mailattachments?id=";

    /**
     * No arguments are set here, but getRealView reads a PostMessage under the key "item", so the
     * caller must supply that bundle before the fragment is shown.
     */
    public static PostMessageDetailsFragment newInstance() {

        PostMessageDetailsFragment fragment = new PostMessageDetailsFragment();
        fragment.init();
        return fragment;


    }

    private void init() {

    }

    private void archiveMail() {
        // Moves the mail to folder 4 on the server, the same value that onClick checks to offer
        // the delete menu; the fragment closes only on success.
        getVolleyFeedHandles().putMailMove(postMessage.MailId, 4, new NetworkListener<JSONObject>() {
            @Override
            public void acceptResponse(JSONObject data) {
                finish();

            }

            @Override
            public void onError(String error, int statusCode) {

            }
        });
    }

    private void deleteMail() {
        // Moves the mail to folder 3, which onClick treats as the folder that gets the restore
        // menu.
        getVolleyFeedHandles().putMailMove(postMessage.MailId, 3, new NetworkListener<JSONObject>() {
            @Override
            public void acceptResponse(JSONObject data) {
                finish();
            }

            @Override
            public void onError(String error, int statusCode) {

            }
        });
    }

    private void buildDialog() {
        // The dialog items come from the attachments array, so a picked position maps straight
        // back to attachments in setupDownload.
        List<String> fileNames = attachmentManager.getFileNames(attachments);
        ViewUtils.createAndShowStringDialog(getActivity(), getString(R.string.nempost_details_download_file), fileNames, new ViewUtils.StringDialogResponds() {
            @Override
            public void onItemSelected(int which) {
                // Kept so onRequestPermissionsResult can repeat the same download.
                lastWhich=which;
                setupDownload(which);
            }
        });

    }


    private void fetchAdresses(final View view) {


        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Only fetches addresses when the cache holds none, and stores the result so later message
        // screens skip the request.
        if (AppCacheUtils.getInstance(getActivity()).getPostAddresses() == null) {
            VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(getActivity());
            volleyFeedHandles.getPostAddresses(new NetworkListener<PostAddress[]>() {
                @Override
                public void acceptResponse(PostAddress[] data) {
                    AppCacheUtils.getInstance(getActivity()).setPostAddresses(data);
                    postAdresses = data;
                    // Runs in the callback, so initComponents happens after getRealView has
                    // already returned the hidden view.
                    initComponents(view);
                }

                @Override
                public void onError(String error, int statusCode) {
                    // An empty list keeps isInAdresses from looping over null and means the reply
                    // button stays hidden.
                    postAdresses = new PostAddress[0];
                    initComponents(view);
                }
            });

        } else {
            postAdresses = AppCacheUtils.getInstance(getActivity()).getPostAddresses();
            initComponents(view);

        }
    }

    /**
     * Only pops the fragment when hosted by BNetActivity; in any other activity the action
     * succeeds but the screen stays.
     */
    private void finish() {
        if (getActivity() instanceof BNetActivity) {
            ((BNetActivity) getActivity()).removeLastFragment();
        }
    }

    private void initAttachmentButton() {
        // attachments is only assigned here, so it stays null for mails whose AttachmentCount is
        // 0, where the button is hidden.
        attachments = postMessage.Attachments;
        attachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildDialog();
            }
        });
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.post_item_details, container, false);
        // The mail must be in the arguments before any view is filled, since every later step
        // reads postMessage.
        postMessage = (PostMessage) getArguments().getSerializable("item");
        content = (TextView) view.findViewById(R.id.post_item_details_content);
        dateHolder = (TextView) view.findViewById(R.id.post_item_details_date);
        sender = (TextView) view.findViewById(R.id.post_item_details_sender);
        receiver = (TextView) view.findViewById(R.id.post_item_details_receiver);
        subject = (TextView) view.findViewById(R.id.post_item_details_subject);
        attachmentButton = (ImageView) view.findViewById(R.id.post_item_details_attachment);
        deleteButton = (ImageView) view.findViewById(R.id.post_item_details_delete_icon);
        replyButton = (ImageView) view.findViewById(R.id.post_item_details_reply_icon);
        moreButton = (ImageView) view.findViewById(R.id.post_item_details_more_icon);
        // Hidden until initComponents finishes, so the user never sees empty fields while the
        // addresses load.
        view.setVisibility(View.INVISIBLE);
        fetchAdresses(view);


        return view;

    }

    private void initComponents(View view) {
        // The body goes through replaceBrTags before it reaches the TextView.
        content.setText(ViewUtils.replaceBrTags(postMessage.Body));
        subject.setText(postMessage.Subject);
        sender.setText(postMessage.FromName);
        receiver.setText(postMessage.ToName);
        // The month name follows the device's default locale, for example "05. <month> <year> kl
        // 14:30".
        SimpleDateFormat format = new SimpleDateFormat("dd. MMMM yyyy 'kl' HH:mm");
        dateHolder.setText(format.format(postMessage.TimeStamp));
        if (postMessage.AttachmentCount == 0) {
            attachmentButton.setVisibility(View.INVISIBLE);
        } else {
            initAttachmentButton();

        }
        deleteButton.setOnClickListener(this);
        // Sends the read flag only for unopened mail, so reopening an already read message makes
        // no request.
        if (!postMessage.MailOpened) {
            readMail();
        }

        // Reply is offered only when the sender's address is one of the user's own post addresses.
        if (isInAdresses(postMessage.FromEmail)) {
            replyButton.setVisibility(View.VISIBLE);
            replyButton.setOnClickListener(this);

        } else {
            replyButton.setVisibility(View.GONE);
        }

        moreButton.setOnClickListener(this);
        view.setVisibility(View.VISIBLE);


    }

    private boolean isInAdresses(String fromEmail) {
        // Linear scan with exact, case-sensitive string matching; an empty array returns false.
        for (PostAddress address : postAdresses) {
            if (address.Email.equals(fromEmail))
                return true;

        }
        return false;


    }

    @Override
    public void normalResume() {

    }

    private void readMail() {
        // Fire and forget: the local PostMessage is not updated, and both the result and any error
        // are ignored.
        getVolleyFeedHandles().putMailRead(postMessage.MailId, new NetworkListener<JSONObject>() {
            @Override
            public void acceptResponse(JSONObject data) {

            }

            @Override
            public void onError(String error, int statusCode) {

            }
        });
    }

    private void restoreMail() {
        // Asks the server to undo the mail's move and closes the screen on success.
        getVolleyFeedHandles().putMailUndo(postMessage.MailId, new NetworkListener<JSONObject>() {
            @Override
            public void acceptResponse(JSONObject data) {
                finish();
            }

            @Override
            public void onError(String error, int statusCode) {

            }
        });
    }

    public VolleyFeedHandles getVolleyFeedHandles() {
        if (volleyFeedHandles == null) {
            volleyFeedHandles = new VolleyFeedHandles(getActivity());
        }
        return volleyFeedHandles;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.post_item_details_delete_icon:
                deleteMail();
                break;
            case R.id.post_item_details_more_icon:
                // The popup is anchored to the tapped more button and built fresh on each click.
                PopupMenu menu = new PopupMenu(getActivity(), v);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.post_menu_archive:
                                archiveMail();
                                break;
                            case R.id.post_menu_restore:
                                restoreMail();
                                break;
                            case R.id.post_menu_forward:
                                PostComposerFragment fragment = PostComposerFragment.newInstance(postMessage, PostComposerFragment.messageType.FORWARD);
                                ((BNetActivity) getActivity()).switchFragment(fragment);
                                break;
                            default:
                                break;

                        }
                        // Returning false leaves the click open to other handling, after the
                        // chosen action has already started.
                        return false;
                    }
                });

                // Picks the menu by folder: 3 gets the restore menu, 1 or 4 the delete menu, and
                // every other value the archive menu.
                int menuTile = R.menu.post_details_menu_archive;
                int folder = postMessage.MailFolder;
                if (folder == 3)
                    menuTile = R.menu.post_details_menu_restore;
                else if (folder == 1 || folder == 4)
                    menuTile = R.menu.post_details_menu_delete;

                getActivity().getMenuInflater().inflate(menuTile, menu.getMenu());
                menu.show();

                break;
            case R.id.post_item_details_reply_icon:

                PostComposerFragment fragment = PostComposerFragment.newInstance(postMessage, PostComposerFragment.messageType.REPLY);

                ((BNetActivity) getActivity()).switchFragment(fragment);
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the activity, which is available by onCreate, and must exist before the attachment
        // dialog uses it.
        attachmentManager=new FileAttachmentDownloadManager(getActivity());

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Repeats the last chosen download whatever the grant results hold.
        if(lastWhich!=-1){
           setupDownload(lastWhich);
        }
    }

    private void setupDownload(int index) {
        // index is a position in the dialog list, so it must be inside the attachments array.
        PostAttachment postAttachment = attachments[index];
        String url = CommonHelpers.startBuilder(BASE_DOWNLOAD_URL).append(postAttachment.Id).toString();
        attachmentManager.downloadFileAndLaunch(postAttachment,url);
    }



}
