/*
 * Downloads the URL in params[0] to a file named by params[1], sending a session-token header, and
 * returns the saved location or a DownloadTaskException. On Android Q and later, images and videos
 * are written through a new MediaStore row; everything else goes to a directory chosen by
 * PathUtils. Calls run in AsyncTask order. onPreExecute checks write permission and cancels if it
 * is missing, otherwise it takes a wake lock and shows the dialog. doInBackground streams the data
 * and publishes percentages to onProgressUpdate, and onPostExecute releases the lock and informs
 * the listener.
 */
package dk.velberel.bnet.utils;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.imagemanipulation.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, Object> {

    private final ProgressDialog mProgressDialog;
    private final onDownloadDoneListener mDownloadDoneListener;
    private Fragment fragment;
    private String fileLocation;

    private Context context;
    private PowerManager.WakeLock mWakeLock;

    /**
     * Exactly one of context or fragment is set, depending on the constructor; every lookup
     * prefers context and falls back to the fragment's context.
     */
    public DownloadTask(Context context, ProgressDialog mProgressDialog, onDownloadDoneListener mDownloadDoneListener) {
        this.context = context;
        this.mProgressDialog = mProgressDialog;
        this.mDownloadDoneListener = mDownloadDoneListener;
    }

    public DownloadTask(Fragment fragment, ProgressDialog mProgressDialog, onDownloadDoneListener mDownloadDoneListener) {
        this.fragment = fragment;
        this.mProgressDialog = mProgressDialog;
        this.mDownloadDoneListener = mDownloadDoneListener;
    }

    /**
     * Removes a partly written download: the file by its path, and the MediaStore row when one was
     * inserted.
     */
    private void cleanFile(String fileLocation, ContentResolver contentResolver, Uri rowId) {
        if (fileLocation != null) {
            GeneralUtils.deleteFileByUrl(fileLocation);
        }

        if (contentResolver != null && rowId != null) {
            contentResolver.delete(rowId, null, null);
        }
    }

    @Override
    public Object doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        String fileLocationUri = null;
        Uri mRowId = null;
        ContentResolver contentResolver = null;

        try {
            // sUrl must hold at least two entries: the URL and the target file name.
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent", "NemDialogApp/0.4 (Foobar)");
            connection.setRequestProperty("X-SessionToken", VolleySingleton.getInstance().getToken());
            connection.connect();

            // expect HTTP 200 OK
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // A non-200 reply, for example 404, is returned as an exception carrying that
                // code; finally still disconnects.
                return new DownloadTaskException(connection.getResponseCode());
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();

            // the task may have been created from a fragment only
            Context taskContext = this.context != null ? this.context : fragment.getContext();

            String fileLocationName = sUrl[1];
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && (PathUtils.isFileAnImage(fileLocationName) || PathUtils.isFileAVideo(fileLocationName))) {
                contentResolver = taskContext.getContentResolver();
                ContentValues cv = GeneralUtils.getContentValuesForMediaFile(contentResolver, fileLocationName);
                Uri rowId = null;

                if (PathUtils.isFileAnImage(fileLocationName)) {
                    rowId = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                } else if (PathUtils.isFileAVideo(fileLocationName)) {
                    rowId = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv);
                }

                mRowId = rowId;
                // The URI path is kept both as the return value and for cleanFile if the download
                // is cancelled.
                fileLocationUri = rowId.getPath();
                output = contentResolver.openOutputStream(rowId);
            } else {
                File pathFile;

                if (PathUtils.isFileAnImage(fileLocationName) || PathUtils.isFileAVideo(fileLocationName)) {
                    pathFile = PathUtils.getDirectoryProcessedMedia(fileLocationName);
                } else {
                    pathFile = PathUtils.getDirectoryProcessedFile(fileLocationName, taskContext, DownloadDirectoryType.Download);
                }
                fileLocationUri = pathFile.getAbsolutePath();
                fileLocation = pathFile.getAbsolutePath();
                output = new FileOutputStream(pathFile);
            }

            byte[] data = new byte[4096];
            long total = 0;
            int count;

            // Reads 4096-byte chunks until read returns -1 at end of stream.
            while ((count = input.read(data)) != -1) {
                // allow canceling
                if (isCancelled()) {
                    cleanFile(fileLocationUri, contentResolver, mRowId);
                    input.close();
                    return null;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                {
                    // total is a long, so total * 100 does not overflow int; 2048000 of 4096000
                    // bytes gives 50.
                    publishProgress((int) (total * 100 / fileLength));
                }
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including I/O failures, is reported with status 0, distinct from real
            // HTTP codes.
            return new DownloadTaskException(0);
        } finally {
            try {
                // Also covers cancellation after the loop has finished: the file is removed and
                // null is returned instead of its path.
                if (isCancelled()) {
                    cleanFile(fileLocationUri, contentResolver, mRowId);
                    fileLocationUri = null;
                }

                if (output != null) {
                    output.flush();
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException unused) {

            }

            if (connection != null)
                connection.disconnect();
        }
        // Null here means the download was cancelled.
        return fileLocationUri;
    }

    @Override
    public void onPostExecute(Object result) {
        // AsyncTask calls onPostExecute only for tasks that were not cancelled, so the wake lock
        // acquired in onPreExecute exists here.
        mWakeLock.release();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        if (result instanceof DownloadTaskException) {
            mDownloadDoneListener.onError((DownloadTaskException) result);
        } else if (result != null && result instanceof String) {
            String filePath = (String) result;

            try {
                MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The listener receives the field fileLocation, which only the plain-file branch
            // assigns; filePath is used only for the media scan.
            mDownloadDoneListener.onDownloadDone(fileLocation);
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

        // Without the permission, the task requests it and cancels itself, so doInBackground does
        // no work and no wake lock is taken.
        if (!ViewUtils.hasPermission(context == null ? fragment.getContext() : context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (context != null) {
                ViewUtils.requirePermission(context);
            } else {
                ViewUtils.requirePermission(fragment);
            }

            cancel(true);
            return;
        }

        // keep the CPU running during the download
        PowerManager pm = (PowerManager) (context != null ? context.getSystemService(Context.POWER_SERVICE) : fragment.getContext().getSystemService(Context.POWER_SERVICE));
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        // The 600000 ms timeout (10 minutes) lets the lock expire on its own if it is never
        // released.
        mWakeLock.acquire(600000);
        if (mProgressDialog != null) {
            mProgressDialog.show();
        }
    }

    @Override
    public void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // if we get here, length is known, now set indeterminate to false
        if (mProgressDialog != null) {
            // Progress is published only when the content length is known, so the dialog switches
            // to a 0–100 scale only in that case.
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgress(progress[0]);
        }
    }

    /**
     * Both callbacks run on the main thread from onPostExecute.
     */
    public interface onDownloadDoneListener {
        void onDownloadDone(String fileLocation);

        void onError(DownloadTaskException e);
    }
}
