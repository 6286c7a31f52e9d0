/*
 * Shows a contact book file attachment as a tappable name row that leads to a download dialog.
 * init creates the download manager, finds the views, wires the tap handler and fills in the file
 * name, and a sent attachment's row is right-aligned. Tapping the row opens a dialog titled with
 * the shown name, and only its download callback starts setupDownload.
 */
package dk.velberel.bnet.contactbook.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.contactbook.models.ContactBookMessageAttachment;
import dk.velberel.bnet.feed.model.BaseAttachment;
import dk.velberel.bnet.utils.FileAttachmentDownloadManager;
import dk.velberel.bnet.utils.ViewUtils;

public class ContactBookMessageFileView extends RelativeLayout {



    private Button mDownloadButton;
    private LinearLayout mFileContainer;
    private TextView mFileName;

    private FileAttachmentDownloadManager attachmentManager;

    public ContactBookMessageFileView(Context context) {
        super(context);
        inflate(context, R.layout.list_item_contact_book_file, this);
    }

    public ContactBookMessageFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.list_item_contact_book_file, this);
    }


    public void init(ContactBookMessageAttachment contactBookMessageAttachment, boolean sent) {
        // A new manager is created on each init call, and setupDownload uses this instance, so
        // init must run before any tap.
        attachmentManager = new FileAttachmentDownloadManager(getContext());

        initVariables();
        // Needs mFileContainer, so it must follow initVariables.
        initDownload();
        mFileName.setText(contactBookMessageAttachment.getFileName());

        // Adds the rule only when sent, and removes nothing otherwise.
        if (sent){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFileContainer.getLayoutParams();
            params.addRule(ALIGN_PARENT_RIGHT);
        }

    }

    private void initVariables() {
        mFileName = (TextView)findViewById(R.id.contact_book_file_name);
        mDownloadButton = (Button)findViewById(R.id.button_contact_book_file_download);
        mFileContainer = (LinearLayout) findViewById(R.id.layout_contact_book_file_message);
    }

    private void initDownload(){
            mFileContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog title is read from the text view at tap time, so it matches the
                    // name set in init.
                    ViewUtils.createAndShowFileDownloadDialog(getContext(),mFileName.getText().toString(), "File size: 0.1 MB", new ViewUtils.FileDownloadDialogResponds() {
                        @Override
                        public void onDownloadClick() {
                            // Reached only through the dialog's download callback.
                            setupDownload();
                        }
                    });
                }
            });
    }


    // Downloads a fixed test attachment rather than the shown one
    private void setupDownload(){

        BaseAttachment attachment = new BaseAttachment();
        attachment.FileName = "Test file";
        attachment.Title = "Testington";

        String url = "https://calibre-ebook.com/downloads/demos/demo.docx";

        attachmentManager.downloadFileAndLaunch(attachment,url);

    }


}
