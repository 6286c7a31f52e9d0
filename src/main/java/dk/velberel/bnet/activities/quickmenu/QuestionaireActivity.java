/*
 * Shows one questionnaire, passed in the launching intent under "item", and sends the user's
 * yes/no answer and optional comment back to the server. onCreate reads the item, wires the top
 * bar, looks up the views and then fills them from the item. That order matters because setupViews
 * uses the fields set in initViews. When attachments are present, they are offered in a picker
 * dialog, and the chosen one is downloaded and opened through FileAttachmentDownloadManager. The
 * chosen index is remembered so the download can run again after a permission request.
 */
package dk.velberel.bnet.activities.quickmenu;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BaseActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.feed.model.BaseAttachment;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.questionaire.PutQuestionaireAnswer;
import dk.velberel.bnet.models.questionaire.Questionnaire;
import dk.velberel.bnet.models.questionaire.QuestionnaireAnswer;
import dk.velberel.bnet.questionaire.YesNoItem;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.FileAttachmentDownloadManager;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.List;

import org.json.JSONObject;

public class QuestionaireActivity extends BaseActivity {

    /**
     * Download URLs are built by appending an attachment's Id to this prefix.
     */
    private final String BASE_DOWNLOAD_URL = dk.velberel.bnet.api.UrlHandler.getBaseUrl() + "/attachment/";
    private Questionnaire questionaireItem;
    private YesNoItem yesNoItem;
    private TextView header, info;
    private ImageView attachmentView;
    private EditText comment;
    private FileAttachmentDownloadManager attachmentManager;
    private MenuTopbar menuTop;
    /**
     * Index of the attachment last picked in the dialog. -1 means none has been picked yet, so a
     * permission result before any pick does nothing.
     */
    private int lastWhich = -1;


    /**
     * File names are listed in the same order as getAttachments(), so the dialog position doubles
     * as the array index used by setupDownload.
     */
    private void buildDialog() {
        List<String> fileNames = attachmentManager.getFileNames(questionaireItem.getAttachments());
        ViewUtils.createAndShowStringDialog(this, getString(R.string.questionaire_dialog_download_file), fileNames, new ViewUtils.StringDialogResponds() {
            @Override
            public void onItemSelected(int which) {
                lastWhich = which;
                setupDownload(which);
            }
        });
    }

    /**
     * The answer is tied to the questionnaire's user id, sent as ChildId. When comments are not
     * allowed, setupViews has already emptied the comment field, so an empty text is sent.
     */
    private PutQuestionaireAnswer getAnswer() {
        PutQuestionaireAnswer answer = new PutQuestionaireAnswer();
        answer.Answer = this.yesNoItem.getAnswer();
        answer.text = this.comment.getText().toString();
        answer.ChildId = this.questionaireItem.getUserId();
        return answer;
    }

    /**
     * Buttons are only registered when an item was passed in.
     */
    private void initTopbar() {
        if (questionaireItem != null) {
            menuTop = findViewById(R.id.activity_questionaire_activity_top);
            menuTop.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
                @Override
                public void onMenuRightClick() {
                    sendData();
                }
            }, MenuTopbar.MenuButtonType.ACCEPT);
            menuTop.registerLeftButton(new MenuTopbar.OnMenuLeftClicked() {
                @Override
                public void onMenuLeftClick() {
                    finish();
                }
            }, MenuTopbar.MenuButtonType.CANCEL);
        }
    }

    private void initViews() {
        yesNoItem = findViewById(R.id.activity_questionaire_yes_no);
        header = findViewById(R.id.activity_questionaire_header);
        comment = findViewById(R.id.activity_questionaire_comment);
        info = findViewById(R.id.activity_questionaire_info);
        attachmentView = findViewById(R.id.activity_questionaire_attachments);
    }

    /**
     * Puts the answer against the questionnaire's Id and closes the screen on success. An error
     * leaves the screen open with no message.
     */
    private void sendData() {
        new VolleyFeedHandles(this).putQuestionaireAnswer(questionaireItem.Id, getAnswer(), new NetworkListener<JSONObject>() {
            @Override
            public void acceptResponse(JSONObject data) {
                finish();
            }

            @Override
            public void onError(String msg, int errorCode) {

            }
        });
    }


    private void setupDownload(int which) {

        // which indexes getAttachments() directly; for example, picking the second name in the
        // dialog gives index 1.
        BaseAttachment att = questionaireItem.getAttachments()[which];

        String downloadUrl = CommonHelpers.startBuilder(BASE_DOWNLOAD_URL).append(att.Id).toString();

        attachmentManager.downloadFileAndLaunch(att, downloadUrl);
    }

    private void setupViews() {
        // Needs a non-null item whose user id matches a child in the profile, because that child's
        // profile image is read straight away.
        yesNoItem.init(Profile.getInstance().getChildById(questionaireItem.getUserId()).profileImageUrl);
        attachmentManager = new FileAttachmentDownloadManager(this);
        // The header prefers the HTML question, reduced to trimmed plain text, and falls back to
        // the plain title.
        if (questionaireItem.Question != null) {
            header.setText(Html.fromHtml(questionaireItem.Question).toString().trim());
        } else if (questionaireItem.Title != null) {
            header.setText(questionaireItem.Title);
        }

        if (questionaireItem.ContentHtml != null)
            info.setText(Html.fromHtml(questionaireItem.ContentHtml));


        QuestionnaireAnswer answer = questionaireItem.Answer;
        if (answer != null) {
            comment.setText(answer.Comment);
            // A stored answer value of 1 shows as yes; any other value shows as no.
            yesNoItem.setYes(questionaireItem.Answer.Answer == 1);
        }

        if (questionaireItem.UserComment) {
            comment.setVisibility(View.VISIBLE);
        } else {
            comment.setVisibility(View.GONE);
            // Emptying the field keeps a previously saved comment from being sent again through
            // getAnswer when comments are not allowed.
            comment.setText(null);
        }

        // The attachment icon is shown and made clickable only when there is at least one
        // attachment.
        if (questionaireItem.getAttachments() != null && questionaireItem.getAttachments().length != 0) {
            attachmentView.setVisibility(View.VISIBLE);
            attachmentView.setOnClickListener(v -> {
                buildDialog();
            });
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionaire);

        Bundle b = getIntent().getExtras();

        questionaireItem = b != null ? (Questionnaire) b.getSerializable("item") : null;
        initTopbar();
        initViews();
        setupViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reruns the last chosen download once the permission prompt returns, whatever the grant
        // results are.
        if (lastWhich != -1)
            setupDownload(lastWhich);
    }
}
