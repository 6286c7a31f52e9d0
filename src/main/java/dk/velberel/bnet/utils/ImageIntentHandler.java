/*
 * Builds a chooser intent that lets the user pick images from storage and, when a camera app can
 * be resolved, take a new photo into a temporary JPEG in the public Pictures directory.
 * openPhotoRequest calls createImageFile, which records the new file in imageFile, and then stores
 * that file's path and file Uri in fields that the getters return once the capture has finished.
 * cleanPhotoImageFile deletes that same file. The getters return null until openPhotoRequest has
 * created a file.
 */
package dk.velberel.bnet.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

public class ImageIntentHandler {
    private String mCameraPhotoPath;
    private Uri mCameraPhotoUri;
    /**
     * Holds the last file made by createImageFile, so that cleanPhotoImageFile can delete it.
     */
    private File imageFile;
    private Context mContext;
    private int mId;


    public ImageIntentHandler(Context context, int profileId){
        this.mContext = context;
        this.mId = profileId;
    }

    /**
     * Returns false when no file has been created yet; otherwise it returns the result of
     * FileUtils.deleteFile.
     */
    public boolean cleanPhotoImageFile() {
        if (imageFile != null) {
            return FileUtils.deleteFile(imageFile);
        }
        return false;
    }

    public File createImageFile(int id) throws IOException {
        // Create an image file
        File storageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        // createTempFile creates the empty file on disk at once and adds generated characters
        // between the id prefix and ".jpg". Each call replaces the previous value of imageFile.
        imageFile = File.createTempFile(
                "" + id,  /* prefix */
                ".jpg",         /* suffix */
                storageDirectory      /* directory */
        );

        return imageFile;
    }

    public String getCameraPhotoPath() { return mCameraPhotoPath; }

    public Uri getCameraPhotoUri() {
        return mCameraPhotoUri;
    }

    /**
     * Create and return a photo gallery intent with multi choice
     */
    public Intent openPhotoRequest(String title, boolean chosenImageTypeIsFile) {
        // Check whether a camera capture is available
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A target file is created only when some app resolves the capture action.
        if (takePictureIntent.resolveActivity(mContext.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile(mId);
                takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
            } catch (IOException ex) {
                // Error occurred while creating the File
                this.cleanPhotoImageFile();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                mCameraPhotoPath = photoFile.getAbsolutePath();
                mCameraPhotoUri = Uri.fromFile(photoFile);
                // The camera app gets a FileProvider content Uri rather than the file Uri, and the
                // write grant on the next line lets it store the picture there.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(mContext, "dk.velberel.bnet.wichtel.provider", photoFile));
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } else {
                // With no file, the camera option is dropped, so the chooser offers only the
                // content picker.
                takePictureIntent = null;
            }
        }

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        // Multiple selection is allowed only when chosenImageTypeIsFile is true.
        contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, chosenImageTypeIsFile);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent[] intentArray;
        if (takePictureIntent != null) {
            intentArray = new Intent[]{takePictureIntent};
        } else {
            // An empty array is passed instead of null when there is no camera option.
            intentArray = new Intent[0];
        }

        // The chooser shows the content picker as its main intent, with the camera intent as an
        // extra option under the given title.
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, title);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
        return chooserIntent;
    }
}
