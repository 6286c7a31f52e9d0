/*
 * Shows the contact book message thread for one child, loads it from the server, and lets the user
 * post a text message with image attachments. getRealView looks up the child, binds the views and
 * calls fetchData. fetchData's response is sorted by prepareData and then either builds the list
 * adapter or refreshes it, depending on mUpdatingAdapterList. Images picked in onActivityResult
 * are queued in mMessageUploadFileAttachments by sendFileWithThumbnail. sendUserMessage posts the
 * text first, then uploads each queued image against the returned thread comment id, and refetches
 * once the queue has drained. The camera path is stored by openPhotoRequest before the picker
 * starts, because onActivityResult needs it afterwards.
 */
package dk.velberel.bnet.contactbook.fragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.util.CommonHelpers;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.contactbook.adapters.ContactBookMessageRecycleAdapter;
import dk.velberel.bnet.contactbook.customviews.ContactBookImageAttachmentView;
import dk.velberel.bnet.contactbook.models.ContactBookMessagePost;
import dk.velberel.bnet.contactbook.models.ContactBookMessagePostDtm;
import dk.velberel.bnet.contactbook.models.ContactBookModel;
import dk.velberel.bnet.contactbook.models.FileUploadAttachment;
import dk.velberel.bnet.contactbook.models.ThreadIdContainer;
import dk.velberel.bnet.contactbook.models.ViewsOfLatestComment;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.imagemanipulation.PathUtils;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.utils.FileChooser;
import dk.velberel.bnet.utils.GeneralUtils;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the child id, the loaded model and the pending attachment queue as state shared between
 * the network callbacks and the view listeners.
 */
public class ContactBookMessagesFragment extends BaseFragment  {
    /**
     * Request code passed to startActivityForResult for the image chooser and checked again in
     * onActivityResult.
     */
    private final static int INTENT_REQUEST_CHOOSE_MEDIA = 1;
    public static final int defaultValue = 0;
    public LinearLayoutManager mLayoutManager;
    private TextView mLoadDataProgressText;
    private ProgressBar mLoadDataProgressBar;
    private View mView;
    /**
     * False for the first load, so fetchData shows the full-screen progress and builds a new
     * adapter. Set to true before each refetch after a send, so the response refreshes the
     * existing adapter instead.
     */
    private boolean mUpdatingAdapterList;
    private EmptyRecyclerView mRecycleView;
    private ContactBookMessageRecycleAdapter mRecycleAdapter;
    private ContactBookModel mContactBookItem;
    /**
     * Set through newInstance, or restored from saved state in getRealView. It keys both the
     * profile lookup and every API call.
     */
    private int mChildObjectId;
    private Child mCurrentUser;
    private TextView mTopBar;
    private RoundedNetworkImageView topBarProfileImage;
    private ImageView mSendMessageIcon;
    private ImageView mUploadFileIcon;
    private ImageView mUploadImageIcon;
    private EditText mMessageEditText;
    private LinearLayout mFileUploadContainer;
    private ProgressBar mSendMessageProgressBar;
    /**
     * Images queued for the next send. Entries are added by sendFileWithThumbnail and removed when
     * their thumbnail is dismissed or when their upload callback fires. The whole list is cleared
     * on a failed post and in updateAdapter.
     */
    private List<FileUploadAttachment> mMessageUploadFileAttachments = new ArrayList<>();
    /**
     * "file:" URI string of the temp file the camera was told to write to. It is read in
     * onActivityResult when the result carries no data.
     */
    private String mCameraPhotoPath;
    private LayoutInflater mInflater;


    /**
     * Orders posts by publish time, oldest first. If either time is null it returns 0, so that
     * post counts as equal to any other.
     */
    public static int comparePublishDates(ContactBookMessagePost a, ContactBookMessagePost b) {
        if(a.getPublishDateTime() != null && b.getPublishDateTime() != null) {
            return a.getPublishDateTime().compareTo(b.getPublishDateTime());
        }
        return 0;
    }

    /**
     * Orders views by view time, oldest first, with the same rule that a null time compares as
     * equal.
     */
    public static int compareViewTimes(ViewsOfLatestComment a, ViewsOfLatestComment b) {
        if(a.getTimeOfView() != null && b.getTimeOfView() != null) {
            return a.getTimeOfView().compareTo(b.getTimeOfView());
        }
        return 0;
    }

    /**
     * The child id is stored in a field rather than an arguments bundle. onSaveInstanceState
     * therefore saves it explicitly so it survives the fragment being recreated.
     */
    public static ContactBookMessagesFragment newInstance(int childObjectId) {
        ContactBookMessagesFragment fragment = new ContactBookMessagesFragment();
        fragment.init(childObjectId);
        return fragment;
    }


    /**
     * createTempFile adds a unique part between the profile id prefix and ".jpg" and creates the
     * empty file in the shared Pictures directory.
     */
    private File createImageFile(int profileId) throws IOException{
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(profileId + "", ".jpg", storageDir);
    }



    /**
     * Loads the thread for the current child's institution and child id. The callback replaces the
     * whole model, sorts it, and then either builds or refreshes the list.
     */
    private void fetchData() {
        if(!mUpdatingAdapterList) {
            // On a refetch after sending, the list stays on screen instead of being covered by the
            // loading indicator.
            setProgressVisibility(getString(R.string.contact_book_fetching_data), true, false);
        }

        int institutionId = mCurrentUser.InstitutionId;
        VolleyFeedHandles bnetApi = new VolleyFeedHandles(getActivity());
        bnetApi.getContactBookMessages(institutionId, mChildObjectId, new NetworkListener<ContactBookModel>() {
            @Override
            public void onError(String errorMsg, int statusCode) {
                setProgressVisibility("", false, true);
                if (getContext() != null) {
                    Toast.makeText(getContext(), getContext().getResources().getText(R.string.general_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void acceptResponse(ContactBookModel repo) {
                mContactBookItem = repo;
                // An empty thread only triggers a toast; processing continues so the adapter is
                // still set up.
                if(mContactBookItem.getContactBookMessagePosts().size() == 0) {
                    Toast.makeText(getContext(), getContext().getResources().getText(R.string.contact_book_no_messages), Toast.LENGTH_SHORT).show();
                }
                prepareData();
                // The first load builds the adapter; every later load pushes the new model into
                // the existing one.
                if(!mUpdatingAdapterList) {
                    setProgressVisibility("", false, true);
                    initAdapter();
                } else {
                    updateAdapter();
                }
            }
        });
    }

    private void init(int childObjectId) {
        this.mChildObjectId = childObjectId;
    }


    /**
     * setStackFromEnd anchors items to the bottom. Because prepareData sorts oldest first, the
     * newest post sits next to the input field. With 5 posts the scroll target is index 4.
     */
    private void initAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setStackFromEnd(true);
        mRecycleAdapter = new ContactBookMessageRecycleAdapter(mContactBookItem, getContext());
        mRecycleView.setLayoutManager(layoutManager);
        mRecycleView.smoothScrollToPosition(mRecycleAdapter.getItemCount() - 1);
        mRecycleView.setAdapter(mRecycleAdapter);
    }

    private void initViews(){
        mRecycleView = mView.findViewById(R.id.contactbook_message_recycle_container);
        mSendMessageIcon = mView.findViewById(R.id.ic_contactbook_message_send);
        mUploadFileIcon = mView.findViewById(R.id.ic_contactbook_message_file_upload);
        mUploadImageIcon = mView.findViewById(R.id.ic_contactbook_message_image_upload);
        mMessageEditText = mView.findViewById(R.id.contactbook_edittext);
        mFileUploadContainer = mView.findViewById(R.id.contactbook_file_upload_container);
        mSendMessageProgressBar = mView.findViewById(R.id.contactbook_message_send_progress);
        mLoadDataProgressBar = mView.findViewById(R.id.fragment_contactbook_progress);
        mLoadDataProgressText = mView.findViewById(R.id.fragment_contactbook_progress_text);
        mTopBar = mView.findViewById(R.id.fragment_contactbook_message_topbar);
        topBarProfileImage = mView.findViewById(R.id.messenger_topbar_profileImg);
        // Without an image URL the top bar avatar is hidden, not left blank.
        if (!TextUtils.isEmpty(mCurrentUser.profileImageUrl))
            CommonHelpers.loadNetworkImage(topBarProfileImage, mCurrentUser.profileImageUrl);
        else
            topBarProfileImage.setVisibility(View.GONE);

        if(mCurrentUser != null) {
            mTopBar.setText(mCurrentUser.displayName);
        }
    }

    private void prepareData() {
        // Both lists are sorted in place on the model, so the adapter receives them already in
        // ascending time order.
        Collections.sort(mContactBookItem.getContactBookMessagePosts(), ContactBookMessagesFragment::comparePublishDates);
        Collections.sort(mContactBookItem.getViewsOfLatestComment(), ContactBookMessagesFragment::compareViewTimes);
        for(ContactBookMessagePost contactBookMessagePost: mContactBookItem.getContactBookMessagePosts()) {
            contactBookMessagePost.setMessage(contactBookMessagePost.getMessage());
        }

    }

    /**
     * Each picked URI is resolved to a file path and read fully into memory. The attachment is
     * always labelled ".jpg", whatever the source file is.
     */
    private void sendFileWithThumbnail(ArrayList<Uri> uris) {
        for(Uri uri: uris) {
            String path =  PathUtils.getPath(getActivity(), uri);
            File toUpload = new File(path);
            String fileName = toUpload.getName();
            byte[] fileData = GeneralUtils.ConvertFileToByteArray(toUpload);

            FileUploadAttachment attachment = new FileUploadAttachment(fileName, ".jpg", fileData);
            mMessageUploadFileAttachments.add(attachment);


            ContactBookImageAttachmentView imageAttachment = new ContactBookImageAttachmentView(getActivity());
            imageAttachment.init(path);
            mFileUploadContainer.addView(imageAttachment);

            // Enabling send here lets a message go out with attachments even when the text is
            // empty.
            mSendMessageIcon.setEnabled(true);
            // Dismissing a thumbnail removes both its view and the exact attachment object it was
            // created with, so the upload queue matches what is shown.
            imageAttachment.removeImageAttachmentView(view -> {
                mFileUploadContainer.removeView(imageAttachment);
                mMessageUploadFileAttachments.remove(attachment);
            });
        }
        // The container is shown after the loop even if no URI was added.
        mFileUploadContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Sends in two phases. First the text is posted, then each queued image goes up against the
     * thread comment id from the reply. Thumbnails are cleared at once, but the queue is kept
     * until the uploads finish.
     */
    private void sendUserMessage(String message) {
        ContactBookMessagePostDtm messagePostDtm = new ContactBookMessagePostDtm(message, mChildObjectId, Profile.getInstance().getChildById(mChildObjectId).InstitutionId);
        mFileUploadContainer.setVisibility(View.GONE);
        mFileUploadContainer.removeAllViews();
        // Locks the input and swaps the send icon for a spinner until a callback calls
        // setMessageViewAsDefault.
        setMessageViewAsSending();


        final VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(getActivity());
        volleyFeedHandles.postContactBookMessage(messagePostDtm, new NetworkListener<NetworkResponse>() {
            @Override
            public void onError(String errorMsg, int statusCode) {
                // The thumbnails are already gone, so a failed post drops the queued images too
                // rather than leaving hidden attachments for the next send.
                mMessageUploadFileAttachments.clear();
                if (getContext() != null) {
                    Toast.makeText(getContext(), getContext().getResources().getText(R.string.contact_book_error_not_delivered), Toast.LENGTH_SHORT).show();
                }
                setMessageViewAsDefault();
            }

            @Override
            public void acceptResponse(NetworkResponse repo) {
                String jsonResult = "";
                try {
                    // Decodes the body using the charset from the response headers. If that fails,
                    // jsonResult stays empty.
                    jsonResult = new String(repo.data, HttpHeaderParser.parseCharset(repo.headers));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Gson g = new Gson();
                // The reply carries the ThreadCommentId that ties each attachment to the text just
                // posted.
                final ThreadIdContainer container = g.fromJson(jsonResult, ThreadIdContainer.class);
                if (!mMessageUploadFileAttachments.isEmpty()) {
                    // Each image is sent as its own request with a null message. Success and
                    // failure both remove the image from the queue, and whichever callback empties
                    // it triggers the single refetch. For example, with 3 images, the third
                    // completion empties the list and calls fetchData once.
                    for (final FileUploadAttachment attachment: mMessageUploadFileAttachments) {
                        ContactBookMessagePostDtm sendAttachment = new ContactBookMessagePostDtm(null, mChildObjectId, Profile.getInstance().getChildById(mChildObjectId).InstitutionId);
                        sendAttachment.setThreadCommentId(container.ThreadCommentId);
                        volleyFeedHandles.putContactBookAttachment(sendAttachment, attachment, new NetworkListener<NetworkResponse>() {
                            @Override
                            public void onError(String errorMsg, int statusCode) {
                                mMessageUploadFileAttachments.remove(attachment);
                                if (mMessageUploadFileAttachments.isEmpty()) {
                                    mUpdatingAdapterList = true;
                                    fetchData();
                                    setMessageViewAsDefault();
                                }
                            }

                            @Override
                            public void acceptResponse(NetworkResponse jsonObject) {
                                mMessageUploadFileAttachments.remove(attachment);
                                if (mMessageUploadFileAttachments.isEmpty()) {
                                    mUpdatingAdapterList = true;
                                    fetchData();
                                    setMessageViewAsDefault();
                                }
                            }
                        });
                    }
                } else {
                    // With nothing to upload, the thread is refetched straight away.
                    mUpdatingAdapterList = true;
                    fetchData();
                    setMessageViewAsDefault();
                }
            }
        });

    }

    /**
     * Reverses setMessageViewAsSending: the input is editable again, the spinner is hidden and the
     * send icon is shown.
     */
    private void setMessageViewAsDefault() {
        mMessageEditText.setFocusableInTouchMode(true);
        mMessageEditText.setClickable(true);
        mMessageEditText.setEnabled(true);
        mSendMessageProgressBar.setVisibility(View.GONE);
        mSendMessageIcon.setVisibility(View.VISIBLE);
        mMessageEditText.setHint(getContext().getString(R.string.contact_book_write_message));
    }

    /**
     * Disabling focus, enabling and clicking together stops any typing while a post is in flight.
     */
    private void setMessageViewAsSending() {
        mSendMessageIcon.setVisibility(View.GONE);
        mSendMessageProgressBar.setVisibility(View.VISIBLE);
        mMessageEditText.setFocusableInTouchMode(false);
        mMessageEditText.setEnabled(false);
        mMessageEditText.setClickable(false);
        mMessageEditText.setHint(getContext().getString(R.string.contact_book_sending));
    }

    /**
     * The progress text and bar are both shown or both hidden according to progressIsVisible.
     */
    private void setProgressVisibility(String text, boolean progressIsVisible, boolean scrollviewIsVisible) {
        mLoadDataProgressText.setText(text);
        mLoadDataProgressBar.setVisibility(progressIsVisible ? View.VISIBLE : View.GONE);
        mLoadDataProgressText.setVisibility(!progressIsVisible ? View.GONE : View.VISIBLE);
    }

    /**
     * Clears the queue, gives the adapter the new model and scrolls to the last item. With 6 items
     * it scrolls to index 5.
     */
    private void updateAdapter() {
        if(mContactBookItem != null) {
            mMessageUploadFileAttachments.clear();
            mRecycleAdapter.updateMessages(mContactBookItem);
            mRecycleView.smoothScrollToPosition(mRecycleAdapter.getItemCount() -1);
            Toast.makeText(getContext(), getContext().getResources().getText(R.string.contact_book_delivered), Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the input bar stays visible
        // above it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if(mInflater == null) {
            mInflater = inflater;
        }
        // The inflated view is kept in a field and reused on later calls instead of being inflated
        // again.
        if(mView == null) {
            mView = inflater.inflate(R.layout.fragment_contact_book_messages, container, false);
        }
        // After recreation the field set by newInstance is gone, so the id comes from the bundle
        // written in onSaveInstanceState.
        if (savedInstanceState != null) {
            mChildObjectId = savedInstanceState.getInt("child_object_id");
        }

        // This must run before initViews and fetchData, which both read mCurrentUser.
        mCurrentUser = Profile.getInstance().getChildById(mChildObjectId);
        mLayoutManager = new LinearLayoutManager(getActivity());
        // Reset so this load counts as a first load and builds a new adapter.
        mUpdatingAdapterList = false;
        initViews();
        fetchData();


        mMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing enables send and clearing the text disables it. Clearing the text after
                // an image is attached therefore disables send as well.
                if (s.length() > 0) {
                    mSendMessageIcon.setEnabled(true);
                } else {
                    mSendMessageIcon.setEnabled(false);
                }
            }
        });
        // Send starts disabled until text is typed or an image is attached.
        mSendMessageIcon.setEnabled(false);
        mSendMessageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = mMessageEditText.getText().toString();
                sendUserMessage(message);
                // Clearing the field fires afterTextChanged with length 0, which disables the send
                // icon again.
                mMessageEditText.setText("");

            }
        });



        mUploadFileIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the generic file chooser dialog; its outcome is not received by this
                // fragment.
                FileChooser fileChooser = new FileChooser(getActivity());
                fileChooser.showDialog();
            }
        });

        mUploadImageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chooser offers the gallery, plus the camera when one is available; the
                // result returns with INTENT_REQUEST_CHOOSE_MEDIA.
                Intent chooserIntent = openPhotoRequest();
                startActivityForResult(chooserIntent, INTENT_REQUEST_CHOOSE_MEDIA);

            }
        });

        return mView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTENT_REQUEST_CHOOSE_MEDIA && resultCode == Activity.RESULT_OK) {
            ArrayList<Uri> imageSelected = new ArrayList<>();
            // A camera capture writes to the EXTRA_OUTPUT file, so its result can have no data or
            // URIs. In that case the stored camera path stands in for the picked image.
            if (data == null || (data.getData() == null && data.getClipData() == null)) {
                // If the image came from the camera request intent.
                if (mCameraPhotoPath != null) {
                    imageSelected = new ArrayList<>();
                    imageSelected.add(Uri.parse(mCameraPhotoPath));
                    sendFileWithThumbnail(imageSelected);
                }
            } else {
                // If the image came from the file picker.
                ClipData mClipData = data.getClipData();
                // A multiple selection arrives as ClipData with one URI per item; a single pick
                // comes through getData.
                if (mClipData != null) {
                    for (int i = 0; i < mClipData.getItemCount(); i++) {
                        imageSelected.add(mClipData.getItemAt(i).getUri());
                    }
                } else if (data.getData() != null) {
                    imageSelected.add(data.getData());
                }
                sendFileWithThumbnail(imageSelected);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void normalResume() {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the child id under the same key that getRealView reads back.
        outState.putInt("child_object_id", mChildObjectId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds a chooser whose main target is an openable image picker that allows multiple
     * selection. A camera capture intent is added as an extra option only if some app can handle
     * it and the temp file was created.
     */
    public Intent openPhotoRequest() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if(takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null){
            File photoFile = null;
            try {
                photoFile = createImageFile(Profile.getInstance().id);
                takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
            } catch (IOException ignored) {
            }

            if(photoFile != null) {
                // The path is stored with a "file:" prefix so onActivityResult can parse it
                // straight into a Uri.
                mCameraPhotoPath = CommonHelpers.startBuilder("file:").append(photoFile.getAbsolutePath()).toString();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            } else {
                // If the temp file could not be created, the camera option is dropped rather than
                // offered without an output file.
                takePictureIntent = null;
            }
        }
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        Intent[] intentArray;
        // EXTRA_INITIAL_INTENTS gets an empty array when there is no camera option, so the chooser
        // shows only the picker.
        if(takePictureIntent != null) {
            intentArray = new Intent[]{takePictureIntent};
        } else {
            intentArray = new Intent[0];
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        return chooserIntent;
    }


}
