/*
 * Builds and sends a mail message in one of three modes: new, reply or forward. newInstance stores
 * the original message and the mode, and getRealView inflates the form and locks fields according
 * to the mode. normalResume loads contacts from the shared cache or the network into the recipient
 * autocomplete and the picker dialog. On send, the fields are checked for the mode and a PostSend
 * is built, then posted as a new message or against the original MailId. On success the host
 * activity removes this fragment; on error the send button comes back. mContext comes from
 * onAttach and is used by every toast, dialog and network call.
 */
package dk.velberel.bnet.fragments.mail;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.models.PostAddress;
import dk.velberel.bnet.models.PostMessage;
import dk.velberel.bnet.models.PostSend;
import dk.velberel.bnet.models.PostSendAttachments;
import dk.velberel.bnet.models.PostSendMessage;
import dk.velberel.bnet.postutils.PostAddressAdapter;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.FileChooser;
import dk.velberel.bnet.utils.StringAdapterWithHeader;
import dk.velberel.bnet.utils.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PostComposerFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The mode decides which fields are prefilled and disabled, which validation runs, which
     * operation code is set and which network call sends the message.
     */
    public enum messageType {NEW, REPLY, FORWARD};

    private messageType mType;

    /**
     * The message given to newInstance. Its FromName, Subject and Body prefill the form, and its
     * MailId identifies it when a reply or forward is sent.
     */
    private PostMessage mReplySendMessage;

    private AutoCompleteTextView receiver;
    private EditText subject;
    private EditText body;

    private ImageView sendButton;
    private ImageView attachmentButton;
    private ImageView contactsButton;

    private ProgressBar progress;
    private ProgressBar contactSpinner;

    /**
     * Created once, when contacts first arrive. getPostSend looks up the typed receiver text in it
     * to get the address whose Email becomes the recipient.
     */
    private PostAddressAdapter adapter;

    /**
     * Starts empty, so the picker has no entries and isReceiverLegal is false until normalResume
     * replaces it with a fixed-size Arrays.asList view of the addresses.
     */
    private List<PostAddress> contactsList = new ArrayList<>();
    private VolleyFeedHandles volleyFeedHandles;

    /**
     * The adapter returned when the picker dialog opens. If the dialog opened before contacts
     * loaded, normalResume fills it afterwards with addAll.
     */
    private StringAdapterWithHeader contactsAdapter;

    /**
     * Assigned in onAttach. It must be set before any view callback, network call or toast uses
     * it.
     */
    private Context mContext;

    public PostComposerFragment() {

    }

    /**
     * Reads the chosen file fully into memory and prints any I/O error instead of throwing it.
     */
    private void convertToPdf(File file) {
        try {
            byte[] bytes = read(file);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each contact to its EmailName in the same order as contactsList. This lets a position
     * picked in the dialog index this list directly.
     */
    private List<String> getContactStrings() {
        List<String> retList = new ArrayList<>();
        for (PostAddress pa : this.contactsList) {
            retList.add(pa.EmailName);
        }
        return retList;
    }


    private PostSend getPostSend() {
        // The receiver text is matched against the autocomplete adapter's items. The match is only
        // read in the NEW and FORWARD branches.
        PostAddress postAddress = adapter == null ? null : adapter.getItem(receiver.getText().toString());
        PostSendMessage message = new PostSendMessage();
        //todo: hardcoded no attachments
        message.attachments = new PostSendAttachments[0];
        PostSend postSend = new PostSend();
        postSend.message = message;
        // NEW leaves operation at its default and sends the typed recipient, subject and body.
        // REPLY sets operation 3, leaves recipient and subject null and sends only the typed body.
        // FORWARD sets operation 2, takes the recipient from the contact and takes the body from
        // the original message.
        switch (mType) {
            case NEW:
                message.body = this.body.getText().toString();
                message.subject = this.subject.getText().toString();
                message.toEmail = postAddress.Email;
                break;
            case REPLY:
                postSend.operation = 3;
                message.toEmail = null;
                message.subject = null;
                message.body = this.body.getText().toString();
                break;
            case FORWARD:
                postSend.operation = 2;
                message.toEmail = postAddress.Email;
                message.subject = null;
                message.body = mReplySendMessage.Body;

        }
        return postSend;

    }

    /**
     * Runs from getRealView after every view field is assigned. REPLY fixes the receiver to the
     * sender's name and disables the contact button and subject. FORWARD fixes the subject and
     * body to the original's. If no original message was given, nothing is prefilled or disabled.
     */
    private void handleMessageType() {
        switch (mType) {
            case NEW:
                break;
            case REPLY:
                if (mReplySendMessage != null) {
                    receiver.setText(mReplySendMessage.FromName);
                    receiver.setEnabled(false);
                    contactsButton.setEnabled(false);
                    subject.setText(mReplySendMessage.Subject);
                    subject.setEnabled(false);
                }

                break;
            case FORWARD:
                if (mReplySendMessage != null) {
                    subject.setText(mReplySendMessage.Subject);
                    subject.setEnabled(false);
                    body.setText(mReplySendMessage.Body);
                    body.setEnabled(false);
                }

                break;
        }
    }

    /**
     * Called only from newInstance. It sets plain fields that the view setup and send logic read
     * later.
     */
    private void init(PostMessage message, messageType type) {
        this.mReplySendMessage = message;
        this.mType = type;
    }


    /**
     * First, for NEW and FORWARD, the receiver must exactly equal a loaded contact name. The
     * required fields for the mode are checked next. For example, a NEW message whose receiver is
     * in contacts but whose subject is empty shows the "all fields" toast and returns false. Each
     * failure shows a long toast.
     */
    private boolean isMessageCorrectFormated(messageType messageType) {
        if (!isReceiverLegal(receiver) && (messageType == PostComposerFragment.messageType.NEW || messageType == PostComposerFragment.messageType.FORWARD)) {
            Toast.makeText(mContext, mContext.getString(R.string.nempost_composer_unknown_recipient), Toast.LENGTH_LONG).show();
            return false;
        } else {
            switch (messageType) {
                case NEW:
                    if (!ViewUtils.isTextViewNullOrEmpty(receiver) && !ViewUtils.isTextViewNullOrEmpty(subject) && !ViewUtils.isTextViewNullOrEmpty(body)) {
                        return true;
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.nempost_composer_all_fields_need_to_be_filled), Toast.LENGTH_LONG).show();
                        return false;
                    }

                case REPLY:
                    if (!ViewUtils.isTextViewNullOrEmpty(body)) {
                        return true;
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.nempost_composer_all_fields_need_to_be_filled), Toast.LENGTH_LONG).show();
                        return false;
                    }
                case FORWARD:
                    if (!ViewUtils.isTextViewNullOrEmpty(receiver)) {
                        return true;
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.nempost_composer_all_fields_need_to_be_filled), Toast.LENGTH_LONG).show();
                        return false;
                    }
                default:
                    return false;
            }
        }

    }


    /**
     * An exact, case-sensitive match of the whole text against the contact names. Before contacts
     * load, the list is empty and this returns false.
     */
    private boolean isReceiverLegal(AutoCompleteTextView text) {
        return getContactStrings().contains(text.getText().toString());
    }

    /**
     * The only shown way to set the mode and original message, so fragments should be created
     * through this factory.
     */
    public static PostComposerFragment newInstance(PostMessage message, messageType type) {
        PostComposerFragment frag = new PostComposerFragment();
        frag.init(message, type);
        return frag;
    }

    /**
     * Swaps the send button for the spinner while the request runs. On error it swaps back so the
     * user can send again. On success it pops this fragment when the host is a BNetActivity.
     */
    private void sendPostMessage(PostSend ps) {
        setSendProgressVisibility(true);
        getVolleyFeedHandles().postSendPost(ps, new NetworkListener<String>() {
            @Override
            public void onError(String errorMessage, int statusCode) {
                setSendProgressVisibility(false);
            }

            @Override
            public void acceptResponse(String response) {
                if (mContext instanceof BNetActivity) {
                    ((BNetActivity)mContext).removeLastFragment();
                }
            }
        });
    }


    /**
     * The same flow as sendPostMessage, but it uses postReplyForward and passes the original
     * message's id along with the PostSend.
     */
    private void sendPostMessageWithId(PostSend ps, int id) {
        setSendProgressVisibility(true);
        getVolleyFeedHandles().postReplyForward(ps, id, new NetworkListener<String>() {
            @Override
            public void onError(String errorMessage, int statusCode) {
                setSendProgressVisibility(false);
            }

            @Override
            public void acceptResponse(String response) {
                if (mContext instanceof BNetActivity) {
                    ((BNetActivity)mContext).removeLastFragment();
                }
            }
        });
    }

    /**
     * Shows either the contacts button or its spinner. GONE removes the hidden view from the
     * layout.
     */
    private void setContactProgressVisibility(boolean b) {
        this.contactsButton.setVisibility(b ? View.GONE : View.VISIBLE);
        this.contactSpinner.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden view keeps its space and the toolbar does not
     * shift while sending.
     */
    private void setSendProgressVisibility(boolean b) {
        this.progress.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
        this.sendButton.setVisibility(b ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Opens a file chooser limited to the pdf and png extensions and passes the selected file to
     * convertToPdf.
     */
    private void showAttachmentDialog() {
        FileChooser fileChooser = new FileChooser(mContext);
        List<String> extension = new ArrayList<>();
        extension.add("pdf");
        extension.add("png");
        fileChooser.setExtension(extension);
        fileChooser.setFileListener(new FileChooser.FileSelectedListener() {

            @Override
            public void fileSelected(final File file) {
                convertToPdf(file);
            }
        }).showDialog();
    }

    /**
     * Lists contact names in a dialog. Picking one writes that exact name into the receiver, so it
     * passes isReceiverLegal. The position is resolved against a fresh getContactStrings call,
     * which has the same order as the dialog list.
     */
    private void showContacts() {
        this.contactsAdapter = ViewUtils.createAndShowMailStringDialog(mContext, mContext.getString(R.string.nempost_composer_select_recipient), getContactStrings(), new ViewUtils.StringDialogResponds() {
            @Override
            public void onItemSelected(int position) {
                String temp = PostComposerFragment.this.getContactStrings().get(position);
                PostComposerFragment.this.receiver.setText(temp);
            }
        });
    }


    /**
     * Inflates the form, stores each view and registers this fragment as the click listener for
     * the receiver, send, attachment and contact buttons. handleMessageType must come last because
     * it uses those fields.
     */
    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_composer, container, false);
        this.receiver = view.findViewById(R.id.fragment_post_composer_receiver);
        this.receiver.setOnClickListener(this);
        this.subject = view.findViewById(R.id.fragment_post_composer_subject);
        this.body = view.findViewById(R.id.fragment_post_composer_body);
        this.sendButton = view.findViewById(R.id.fragment_post_composer_send);
        this.sendButton.setOnClickListener(this);
        this.attachmentButton = view.findViewById(R.id.fragment_post_composer_attachment);
        this.attachmentButton.setOnClickListener(this);
        this.contactsButton = view.findViewById(R.id.fragment_post_composer_contacts);
        this.contactsButton.setOnClickListener(this);
        this.contactSpinner = view.findViewById(R.id.fragment_post_composer_contacts_spinner);
        this.progress = view.findViewById(R.id.fragment_post_composer_spinner);
        handleMessageType();


        return view;
    }

    /**
     * Created lazily on first use with mContext, so it must not be called before onAttach.
     */
    public VolleyFeedHandles getVolleyFeedHandles() {
        if (volleyFeedHandles == null) {
            volleyFeedHandles = new VolleyFeedHandles(mContext);
        }
        return volleyFeedHandles;
    }


    /**
     * Shows the contact spinner first. It uses the cached addresses if there are any, or else
     * fetches them, stores them in the cache and fills the views. The adapter is created only
     * once, so later resumes keep the first contact list in the autocomplete.
     */
    @Override
    public void normalResume() {
        setContactProgressVisibility(true);
        final VolleyFeedHandles volleyFeedHandles = getVolleyFeedHandles();
        if(AppCacheUtils.getInstance(mContext).getPostAddresses() == null) {
            volleyFeedHandles.getPostAddresses(new NetworkListener<PostAddress[]>() {
                @Override
                public void onError(String errorMessage, int statusCode) {

                }

                @Override
                public void acceptResponse(PostAddress[] postAddresses) {
                    int length = postAddresses.length;

                    AppCacheUtils.getInstance(mContext).setPostAddresses(postAddresses);

                    // Arrays.asList gives a fixed-size list backed by the array. The adapter gets
                    // its own ArrayList copy.
                    PostComposerFragment.this.contactsList = Arrays.asList(postAddresses);
                    if (PostComposerFragment.this.adapter == null) {
                        PostComposerFragment.this.adapter = new PostAddressAdapter(mContext, 0, new ArrayList<>(PostComposerFragment.this.contactsList));
                        PostComposerFragment.this.receiver.setAdapter(PostComposerFragment.this.adapter);
                        if (PostComposerFragment.this.contactsAdapter != null) {
                            PostComposerFragment.this.contactsAdapter.addAll(PostComposerFragment.this.getContactStrings());
                        }
                    }
                    setContactProgressVisibility(false);
                }

            });
        }else{
            // Cache hit: the same adapter setup runs synchronously, without a network request.
            contactsList = Arrays.asList(AppCacheUtils.getInstance(mContext).getPostAddresses());

            if (adapter == null) {
                adapter = new PostAddressAdapter(mContext, 0, new ArrayList<>(contactsList));
                receiver.setAdapter(adapter);
                if(contactsAdapter != null){
                    this.contactsAdapter.addAll(getContactStrings());
                }
            }
            setContactProgressVisibility(false);
        }


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    /**
     * Tapping the receiver field or the contacts button both open the picker. Send validates
     * first, then posts NEW messages plainly and sends other modes against the original MailId.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_post_composer_attachment:
                showAttachmentDialog();
                break;
            case R.id.fragment_post_composer_contacts:
                showContacts();
                break;
            case R.id.fragment_post_composer_receiver:
                showContacts();
                break;
            case R.id.fragment_post_composer_send:
                if (mType == messageType.NEW) {
                    if (isMessageCorrectFormated(mType)) {

                        sendPostMessage(getPostSend());
                    }

                } else {

                    if (isMessageCorrectFormated(mType)) {
                        sendPostMessageWithId(getPostSend(), mReplySendMessage.MailId);
                    }

                }
                break;
        }
    }

    /**
     * Copies the whole file into memory in 4096-byte chunks; an empty file gives an empty array.
     * Both streams are closed in finally, and close errors are ignored. toByteArray still works
     * after a ByteArrayOutputStream is closed.
     */
    public byte[] read(File file) throws IOException {
        ByteArrayOutputStream ous = null;
        InputStream ios = null;
        try {
            byte[] buffer = new byte[4096];
            ous = new ByteArrayOutputStream();
            ios = new FileInputStream(file);
            int read = 0;
            // read returns -1 at end of file. Only the count actually read is written, so a short
            // final chunk adds no stale buffer bytes.
            while ((read = ios.read(buffer)) != -1) {
                ous.write(buffer, 0, read);
            }
        } finally {
            try {
                if (ous != null)
                    ous.close();
            } catch (IOException e) {
            }

            try {
                if (ios != null)
                    ios.close();
            } catch (IOException e) {
            }
        }
        return ous.toByteArray();
    }

}
