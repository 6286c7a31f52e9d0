/*
 * Fills a list of login entries with a username and a profile picture read from app-private
 * storage. It turns touches on each row into either a short press or a long press. A touch down
 * schedules the long-press callback after one second, and lifting before then cancels it and
 * reports a press instead. The hasFired flag is shared by all rows and records whether the current
 * gesture was already reported.
 */
package dk.velberel.bnet.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedImage;
import dk.velberel.bnet.models.LoginItem;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class LoginAdapter extends ArrayAdapter<LoginItem> {

    private final Context mContext;
    private OnLongPressListener mOnLongPressListener;
    /**
     * Shared across rows and set by whichever callback runs first, so one gesture is reported only
     * once.
     */
    private boolean hasFired = false;
    private AdapterView.OnItemSelectedListener mSelectedListener;


    public LoginAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        mContext = context;
    }

    /**
     * Loads the image by name from app-private files through openFileInput. A null or empty path
     * leaves the image view unchanged, and a missing file is only logged.
     */
    private void setImage(RoundedImage profileImg, String filePath) {
        FileInputStream fis = null;
        try {
            if (filePath != null && (!filePath.equals(""))) {
                fis = mContext.openFileInput(filePath);
                Bitmap bmp = BitmapFactory.decodeStream(fis);
                profileImg.setImageBitmap(bmp);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LoginItem loginItem = getItem(position);
        // A row view is reused when one is given, so the text, image and touch listener are set
        // again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.login_container_item_laylout, parent, false);
        }
        TextView profileName = (TextView) convertView.findViewById(R.id.login_item_container_textview);
        profileName.setText(loginItem.getUsername());
        RoundedImage profileImg = (RoundedImage) convertView.findViewById(R.id.login_item_container_imageview);

        setImage(profileImg, loginItem.getPictureLink());

        // Created on the thread that calls getView, normally the main thread, so the long-press
        // runnable runs there too.
        Handler handler = new Handler();
        final View theView = convertView;
        Runnable mLongPressed = new Runnable() {
            public void run() {
                if (mOnLongPressListener != null) {
                    mOnLongPressListener.onLongPressed(position, theView);
                    hasFired = true;
                }
            }
        };

        convertView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Returning true for the down event is what makes the view receive the later
                    // up event.
                    handler.postDelayed(mLongPressed, 1000);
                    hasFired = false;
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Removing the pending runnable on release stops a long press from firing
                    // after a quick tap; if the runnable already ran, hasFired blocks the press
                    // callback.
                    handler.removeCallbacks(mLongPressed);
                    if(!hasFired) {
                        if (mOnLongPressListener != null) {
                            mOnLongPressListener.onPress(position, theView);
                        }
                        hasFired = true;
                    }
                }
                return false;
            }
        });
        return convertView;
    }

    public void setLongPressListener(OnLongPressListener onLongPressListener) {
        this.mOnLongPressListener = onLongPressListener;
    }


    public interface OnLongPressListener {
        void onLongPressed(int position, View view);
        void onPress(int position, View view);
    }
}
