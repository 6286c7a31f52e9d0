/*
 * Collects a free-text comment. The accept button returns the comment to the caller and closes the
 * screen, and the cancel button closes it with RESULT_CANCELED.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BaseActivity;

public class CommentActivity extends BaseActivity {

    private EditText comment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment);

        comment = (EditText) findViewById(R.id.activity_comment_comment);

        final MenuTopbar mTopBar = (MenuTopbar) findViewById(R.id.activity_comment_topbar);
        mTopBar.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
            @Override
            public void onMenuRightClick() {
                // The launching intent is reused as the result, so any extras the caller passed
                // come back alongside the comment under the key "comment".
                Intent returnIntent = CommentActivity.this.getIntent();
                returnIntent.putExtra("comment", comment.getText().toString());
                // Result code 1 equals RESULT_FIRST_USER, not RESULT_OK, so the caller must test
                // for 1.
                setResult(1, returnIntent);
                finish();
            }
        }, MenuTopbar.MenuButtonType.ACCEPT);

        mTopBar.registerLeftButton(new MenuTopbar.OnMenuLeftClicked() {
            @Override
            public void onMenuLeftClick() {
                setResult(RESULT_CANCELED);
                finish();
            }

        }, MenuTopbar.MenuButtonType.CANCEL);

        mTopBar.setTitle(getResources().getString(R.string.comment_activity_comment));

    }


}
