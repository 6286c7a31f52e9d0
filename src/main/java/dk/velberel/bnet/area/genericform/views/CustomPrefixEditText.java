/*
 * Extends the app-compat edit text with a prefix string drawn in front of the text and an option
 * to block pasting. onMeasure measures the prefix into mPrefixRect, getCompoundPaddingLeft adds
 * that width so the text starts after the prefix, and onDraw paints the prefix in the placeholder
 * color at the original left padding. setPrefix only stores the string, so the prefix takes effect
 * the next time the view is measured and drawn.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import dk.velberel.bnet.R;

import java.util.Objects;

public class CustomPrefixEditText extends AppCompatEditText
{
    private String mPrefix = "";

    private boolean canPaste = true;

    // Prefix rect
    private Rect mPrefixRect = new Rect();


    @Override
    public int getCompoundPaddingEnd() {
        return super.getCompoundPaddingEnd();
    }

    @Override
    public int getCompoundPaddingLeft() {
        return super.getCompoundPaddingLeft() + mPrefixRect.width();
    }

    @Override
    public int getSelectionStart() {


        // When pasting is blocked, any call with a method named canPaste on the current stack gets
        // -1, which reads as no selection; every other caller gets the real position.
        if(!canPaste) {
            // Report no selection when asked from canPaste(), so pasting is blocked
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();

            for (StackTraceElement stackTraceElement : stackTraceElements) {
                if (Objects.equals(stackTraceElement.getMethodName(), "canPaste")) {
                    return -1;
                }
            }
        }

        return super.getSelectionStart();
    }



    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (!mPrefix.isEmpty()) {
            getPaint().setColor(getContext().getResources().getColor(R.color.generic_form_placeholder_text));
            canvas.drawText(mPrefix, super.getCompoundPaddingLeft(), getBaseline(), getPaint());
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mPrefix.isEmpty()) {
            getPaint().getTextBounds(mPrefix, 0, mPrefix.length(), mPrefixRect);
            // Widened by the width of one space so the text does not touch the prefix.
            mPrefixRect.right += getPaint().measureText(" ");  // add some offset
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setCanPaste(boolean canPaste) {
        this.canPaste = canPaste;
    }

    public void setPrefix(String prefix) {
        this.mPrefix = prefix;
    }



    public CustomPrefixEditText(Context context) {
        super(context);
    }

    public CustomPrefixEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
