/*
 * Downloads attachments through DownloadTask and either reports the saved location to a caller's
 * callback or, once the download is done, opens the file through a chooser of viewing apps.
 * downloadFileAndLaunch builds the progress dialog, starts the task and links dialog cancellation
 * to the task. Its completion callback calls setupFileIntents, which finds the file by name and
 * hands a FileProvider URI to other apps. The dialog lives in a field that both download paths
 * read. The name helpers pick display names, preferring titles, and can drop the ones MediaUtil
 * counts as media.
 */
package dk.velberel.bnet.utils;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import dk.velberel.bnet.R;
import dk.velberel.bnet.feed.model.BaseAttachment;
import dk.velberel.bnet.imagemanipulation.PathUtils;
import dk.velberel.bnet.utils.MediaUtils.MediaUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileAttachmentDownloadManager {
    private Context mContext;
    private ProgressDialog mProgressDialog;

    public FileAttachmentDownloadManager(Context context) {
        this.mContext = context;
    }

    private void setupFileIntents(final BaseAttachment attachment) {
        String fileName = attachment.FileName;
        // The file is located only by attachment.FileName in the directory PathUtils computes for
        // the Download type, so opening works only if the download was stored there under that
        // same name.
        File fileToOpen = PathUtils.getDirectoryProcessedFile(fileName, mContext, DownloadDirectoryType.Download);

        Intent intent = new Intent(Intent.ACTION_VIEW);

        String authority = "dk.velberel.bnet.wichtel.provider";
        // Other apps need a content URI to read the file; FileProvider throws
        // IllegalArgumentException when the file lies outside the paths configured for this
        // authority.
        Uri fileUri = FileProvider.getUriForFile(
                mContext.getApplicationContext(),
                authority,
                fileToOpen);
        String mimeType = GeneralUtils.getMimeType(fileToOpen.getPath(), fileToOpen.getName());

        intent.setDataAndType(fileUri,mimeType);

        // Read permission lets the chosen app open the content URI; no-history keeps that app's
        // screen off the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            Intent target = Intent.createChooser(intent, "Open File");
            mContext.startActivity(target);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "No application available to view PDF", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Setting up a progress dialog for the downloading.
     */
    private void setupProgressDialog() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getResources().getString(R.string.file_attachment_manager_downloading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
    }

    /**
     * Passes whatever dialog the field holds, and only setupProgressDialog assigns it. Success and
     * failure are forwarded unchanged to the caller's callback.
     */
    public void downloadFile(String url, final BaseAttachment attachment, final OnAttachmentDownloaded onAttachmentDownloaded) {
        DownloadTask task;
        task = new DownloadTask(mContext, mProgressDialog, new DownloadTask.onDownloadDoneListener() {
            @Override
            public void onDownloadDone(String result) {
                onAttachmentDownloaded.onAttachmentDownloaded(result);
            }

            @Override
            public void onError(DownloadTaskException error) {
                onAttachmentDownloaded.onAttachmentDownloadedError(error);
            }
        });
        task.execute(url, attachment.FileName);
    }

    public void downloadFileAndLaunch(final BaseAttachment attachment, String url) {
        setupProgressDialog();
        final DownloadTask downloadTask = new DownloadTask(mContext, mProgressDialog,
                new DownloadTask.onDownloadDoneListener() {
                    @Override
                    public void onDownloadDone(String result) {
                        setupFileIntents(attachment);
                    }

                    // Errors are ignored here, so a failed download opens nothing and shows no
                    // message.
                    @Override
                    public void onError(DownloadTaskException error) {
                    }
                });
        downloadTask.execute(url, attachment.FileName);

        // Once this is registered, cancelling the dialog cancels the task with interruption
        // allowed.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloadTask.cancel(true);
            }
        });
    }

    public List<String> getFileNames(BaseAttachment[] attachments) {
        List<String> fileNames = new ArrayList<>();
        for (BaseAttachment a : attachments) {
            // A title wins over the file name, and a null or empty title falls back. For example,
            // title "Report" with file "a.pdf" gives "Report", while an empty title gives "a.pdf".
            // Output order matches input order.
            if(a.Title!= null && !a.Title.isEmpty()) {
                fileNames.add(a.Title);
            }else {
                fileNames.add(a.FileName);
            }
        }
        return fileNames;
    }

    /**
     * It tests the names from getFileNames, so an attachment with a title is judged by its title,
     * not by its file name.
     */
    public List<String> getNoneMediaFilenames(BaseAttachment[] attachments) {
        List<String> attachmentFileNames = this.getFileNames(attachments);
        List<String> attachmentNoneMediaFiles = new ArrayList<>();
        MediaUtil mediaUtil = new MediaUtil();
        for (String f : attachmentFileNames) {
            if (!mediaUtil.isFileMedia(f)) {
                attachmentNoneMediaFiles.add(f);
            }
        }
        return attachmentNoneMediaFiles;
    }

    /**
     * Callback pair through which downloadFile reports either the saved location string or the
     * task's exception.
     */
    public interface OnAttachmentDownloaded {
        void onAttachmentDownloaded(String fileLocation);

        void onAttachmentDownloadedError(DownloadTaskException ex);
    }
}
