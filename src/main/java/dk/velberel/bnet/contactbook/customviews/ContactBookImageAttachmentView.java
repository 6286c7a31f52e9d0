/*
 * Shows a picked image file as a square-cropped attachment thumbnail with a remove icon. init
 * reads the file, decodes it, scales and crops it to 512 by 512, displays it and keeps the result
 * for getAttachmentBitmap. removeImageAttachmentView only hands a click listener to the icon, so
 * init must run first to look the icon up.
 */
package dk.velberel.bnet.contactbook.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import dk.velberel.bnet.R;
import dk.velberel.bnet.imagemanipulation.BitmapHelper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ContactBookImageAttachmentView extends RelativeLayout {



    private Bitmap mBitmap;
    private ImageView mAttachmentImage;
    private ImageView mRemoveImageIcon;



    public ContactBookImageAttachmentView(Context context) {
        super(context);
        inflate(context, R.layout.contactbook_attachment_item_image, this);
    }

    public ContactBookImageAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.contactbook_attachment_item_image, this);
    }

    /**
     * Null before init runs and after a failed file read.
     */
    public Bitmap getAttachmentBitmap(){
        return mBitmap;
    }

    public void init(String filepath){
        // Views are looked up here rather than in the constructors, so both fields stay null until
        // init runs.
        initVariables();
        // Cleared first so that a read failure leaves null, and the image view below is then given
        // no bitmap.
        mBitmap = null;

        try {

            FileInputStream in = new FileInputStream(filepath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            mBitmap = BitmapFactory.decodeStream(in);
            in.close();
            mBitmap = BitmapHelper.getScaledAndCroppedBitmap(mBitmap,512,512);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mAttachmentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mAttachmentImage.setImageBitmap(mBitmap);

    }

    public void initVariables(){
        mAttachmentImage = (ImageView)findViewById(R.id.contactbook_attachment_image);
        mRemoveImageIcon = (ImageView)findViewById(R.id.contactbook_attachment_remove);
    }

    public void removeImageAttachmentView(OnClickListener listener){
        mRemoveImageIcon.setOnClickListener(listener);
    }

}
