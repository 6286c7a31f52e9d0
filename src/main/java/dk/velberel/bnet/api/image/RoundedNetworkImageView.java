/*
 * Draws a Volley network image clipped to a circle, or a light grey disc with centred white
 * initials while no bitmap is shown. The setters store their value and invalidate, so the next
 * onDraw uses it. onDraw asks hasImage whether to draw the image or the placeholder, then strokes
 * the optional border over either one.
 */
package dk.velberel.bnet.api.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A network image drawn as a circle, with an optional border; while there is no image it
 * shows the initials it was given on a grey disc.
 */
public class RoundedNetworkImageView extends NetworkImageView {

    private final Path clipPath = new Path();
    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String initials;
    private int borderWidth;

    public RoundedNetworkImageView(Context context) {
        this(context, null);
    }

    public RoundedNetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        discPaint.setColor(Color.LTGRAY);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
    }

    public void setInitials(String initials) {
        this.initials = initials;
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    /** NetworkImageView clears its image with an empty BitmapDrawable. */
    private boolean hasImage() {
        // A null drawable and an empty BitmapDrawable both count as no image; any other drawable,
        // including a BitmapDrawable that holds a bitmap, counts as an image.
        Drawable drawable = getDrawable();
        return drawable != null && !(drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() == null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The shorter side sets the radius; e.g. a 100x60 view gives a circle of radius 30 centred
        // at (50, 30).
        float radius = Math.min(getWidth(), getHeight()) / 2f;

        if (!hasImage()) {
            canvas.drawCircle(cx, cy, radius, discPaint);
            if (initials != null) {
                textPaint.setTextSize(radius * 0.8f);
                // The text size is 80% of the radius. Ascent is negative, so subtracting half of
                // descent plus ascent moves the baseline down until the glyphs sit vertically
                // centred on cy.
                canvas.drawText(initials, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
            }
        } else {
            clipPath.reset();
            clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
        }

        if (borderWidth > 0) {
            borderPaint.setStrokeWidth(borderWidth);
            // A stroke is centred on its path, so shrinking the radius by half the width keeps the
            // whole border inside the circle; e.g. radius 30 with width 4 draws at 28 and covers
            // 26 to 30.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
