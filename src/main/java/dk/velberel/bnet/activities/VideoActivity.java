/*
 * Plays the video MediaItem from the "item" extra full screen in a VideoView with a
 * MediaController, sending the app's standard headers with the stream request. Titles ending in
 * "mov" are not streamed. Those titles, like any playback error, lead to a dialog that offers to
 * download the file through FileAttachmentDownloadManager instead. The system bars are hidden at
 * start and again whenever the controller detaches.
 */
package dk.velberel.bnet.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.MediaItem;
import dk.velberel.bnet.utils.FileAttachmentDownloadManager;
import dk.velberel.bnet.utils.ViewUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class VideoActivity extends BaseActivity {

    private MediaItem item;
    private FileAttachmentDownloadManager attachmentManager;
    private VideoView mVideoView;
    private ProgressDialog mProgressDialog;


    /**
     * The video address is taken from getImageUrl. Reflection failures are thrown back to
     * onCreate, which only prints them, so playback simply does not start.
     */
    private void playFile(MediaItem item) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // setVideoURI with headers is resolved reflectively
        Method method = mVideoView.getClass().getMethod("setVideoURI", Uri.class, Map.class);
        method.invoke(mVideoView, Uri.parse(item.getImageUrl()), ViewUtils.getStandartHeaders());
        mVideoView.start();
    }

    /**
     * The positive button starts the download. The negative button does nothing beyond closing the
     * dialog.
     */
    private void showErrorDownloadDialog(final MediaItem item) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        startDownload(item);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(VideoActivity.this);
        builder.setMessage(getString(R.string.old_video_activity_alert_dialog_cant_play_message)).setPositiveButton(getString(R.string.old_video_activity_alert_dialog_cant_play_confirm), dialogClickListener)
                .setNegativeButton(getString(R.string.old_video_activity_alert_dialog_cant_play_deny), dialogClickListener).show();
    }

    /**
     * Downloads from the same getImageUrl value used for streaming, and hands both fetching and
     * opening the file to the manager.
     */
    private void startDownload(MediaItem item) {
        String url = item.getImageUrl();
        attachmentManager.downloadFileAndLaunch(item, url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachmentManager = new FileAttachmentDownloadManager(this);
        setContentView(R.layout.activity_video_old);
        item = (MediaItem) getIntent().getSerializableExtra("item");
        ViewUtils.hideBars(this);
        mVideoView = (VideoView) findViewById(R.id.videoView);
        final MediaController controller = new MediaController(VideoActivity.this);
        controller.setAnchorView(mVideoView);
        controller.setMediaPlayer(mVideoView);
        controller.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                ViewUtils.hideBars(VideoActivity.this);
            }
        });

        mVideoView.setMediaController(controller);

        // Returning true marks the error as handled, so VideoView shows no error dialog of its own
        // and no completion callback follows.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showErrorDownloadDialog(item);
                return true;
            }
        });

        // Checks only the end of the title, ignoring case, so an item titled "clip.MOV" goes
        // straight to the download dialog.
        if (!item.Title.toLowerCase().endsWith("mov")) {
            try {
                playFile(item);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        } else {
            showErrorDownloadDialog(item);
        }

    }

    /**
     * Starts the download after any permission result, whatever the request code or grant state,
     * once the parent class has handled it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        startDownload(item);
    }
}
