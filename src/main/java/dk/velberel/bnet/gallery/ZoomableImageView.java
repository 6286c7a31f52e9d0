/*
 * Shows a network-loaded image that the user can pinch to zoom, drag to pan and tap. Every gesture
 * edits one shared Matrix that is applied as the image matrix. setImageDrawable records the image
 * size and fits it centered in the view. The ScaleListener scales around the pinch focus, then
 * re-centers the image or pins its edges. onTouchEvent pans only in directions where
 * setScrollability, run after each draw, found hidden image. A short press goes to the
 * ImageClickListener, and each layout pass goes to the LayoutSender.
 */
package dk.velberel.bnet.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;

import dk.velberel.bnet.utils.LayoutListener;
import dk.velberel.bnet.utils.LayoutSender;

import java.util.Calendar;

public class ZoomableImageView extends NetworkImageView implements LayoutListener {

	
	/**
	 * Longest time in milliseconds between press and release that still counts as a tap.
	 */
	private static final int MAX_CLICK_DURATION = 200;
	
	private LayoutSender mLayoutSender;
	
    public Matrix mMatrix = new Matrix();//current transformation matrix
    public Matrix mSavedMatrix = new Matrix();

    /**
     * Current zoom relative to the image's intrinsic size. performCenterFit sets it from the
     * fitted X scale, and pinches multiply and clamp it.
     */
    private float mScaleFactor = 1f;
    /**
     * Directions that still have image hidden past the view edge. They are recomputed after each
     * draw and read by the drag handling.
     */
    private boolean mCanScrollUp;
    private boolean mCanScrollRight;
    private boolean mCanScrollDown;
    private boolean mCanScrollLeft;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Limits that onScale clamps mScaleFactor to.
     */
    private float minScale = 0.25f;
    private float maxScale = 5;

    //values to restore image to center fit, as fit by performCenterFit
    public float mCenterTransOffsetX;
    public float mCenterTransOffsetY;

    //used by touch to determine possible scrolls to be hiding hidden parts of a zoomed image
    public float mImgWidth;
    public float mImgHeight;
    public float mViewWidth;
    public float mViewHeight;
    /**
     * True from a single-finger down until the next up or second-finger down; moves pan only while
     * it is set.
     */
    private boolean mDragging;
    private PointF mLastDragPoint = new PointF();
    private Context mContext;
    
    /**
     * Time of the last down event, compared at release to detect a tap.
     */
    private long startClickTime;

	private ImageClickListener clickListener;

    public ZoomableImageView(Context context) {
        super(context);
        mContext = context;
        init();
    }
    
    private void imageClicked()	{
    	if (clickListener != null)
    		clickListener.imageClicked();
    }


    public ZoomableImageView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        mContext = ctx;
        init();
    }


    public ZoomableImageView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        mContext = ctx;
        init();
    }


    /**
     * Runs from every constructor. It installs the shared matrix, switches to MATRIX scale type so
     * the matrix is used, and creates the pinch detector.
     */
    private void init() {
        setImageMatrix(mMatrix);
        setScaleType(ImageView.ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(mContext, new ScaleListener());
    }


    /**
     * Scales the image uniformly to fit inside the view and centers it. E.g. a 200x100 image in a
     * 400x400 view gets scale 2 and Y offset 100. The offsets and the scale are kept in fields, so
     * later gestures start from this scale.
     */
    private void performCenterFit() {
        mMatrix.reset();
        RectF viewRect = new RectF(0, 0, mViewWidth, mViewHeight);
        RectF drawableRect = new RectF(0, 0, mImgWidth, mImgHeight);
        mMatrix.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER);

        float[] matrixData = new float[9];
        mMatrix.getValues(matrixData);
        mCenterTransOffsetX = matrixData[Matrix.MTRANS_X];
        mCenterTransOffsetY = matrixData[Matrix.MTRANS_Y];
        mScaleFactor = matrixData[Matrix.MSCALE_X];
        setImageMatrix(mMatrix);
    }

    
    /**
     * Derives the scaled image bounds from the matrix translation and mScaleFactor, then flags
     * each direction that hides image. Left and right need more than 10 pixels hidden; top and
     * bottom need any amount. E.g. view width 400, scaled width 500 and X offset -5 give a right
     * overhang of 95, so right is allowed. Left is not, because -5 is not below -10.
     */
    private void setScrollability()	{
    	float width = mImgWidth * mScaleFactor;
    	float height = mImgHeight * mScaleFactor;
    	 
    	float[] matrixData = new float[9];
        mMatrix.getValues(matrixData);
    	
    	float left = matrixData[Matrix.MTRANS_X];
    	float top = matrixData[Matrix.MTRANS_Y];
    	float right = matrixData[Matrix.MTRANS_X] + width;
    	float bottom = matrixData[Matrix.MTRANS_Y] + height;
    	
    	mCanScrollUp = top < 0;
    	mCanScrollRight = width > mViewWidth && (right - mViewWidth) > 10;
    	mCanScrollDown = bottom > mViewHeight;
    	mCanScrollLeft = left < -10;
    }
    
    public boolean canScrollLeft()	{
    	return mCanScrollLeft;
    }
    
    
    public boolean canScrollRight()	{
    	return mCanScrollRight;
    }

    
    /**
     * Refreshing the flags after each draw keeps them in step with every matrix change that called
     * invalidate.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setScrollability();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) 	{
    	super.onLayout(changed, left, top, right, bottom);
    	if (mLayoutSender != null)
    		mLayoutSender.onLayoutChange();
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        mViewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        PointF curr = new PointF(ev.getX(), ev.getY());
        // Every event goes to the pinch detector before the switch, so a zoom and the drag
        // handling can act on the same event.
        mScaleDetector.onTouchEvent(ev);

        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
        	startClickTime = Calendar.getInstance().getTimeInMillis();
            mDragging = true;
            mLastDragPoint.set(ev.getX(), ev.getY());
            break;
            
        case MotionEvent.ACTION_UP:
        	mDragging = false;
        	long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
        	// A release within 200 ms of the press counts as a tap, whether or not the finger
        	// moved.
        	if (clickDuration < MAX_CLICK_DURATION)	{
		       	imageClicked();
        	}
        	break;

        // A second finger starts a pinch, so panning stops until a new single-finger down.
        case MotionEvent.ACTION_POINTER_DOWN:
            mDragging = false;
            break;

        case MotionEvent.ACTION_MOVE:
            if (mDragging == true) {
                // Deltas are last minus current, so a finger moving left gives a positive deltaX
                // and the image shifts left by that much. E.g. deltaX -30 (finger moving right) is
                // clamped to 0 below when mCanScrollLeft is false.
                float deltaX = mLastDragPoint.x - curr.x;
                float deltaY = mLastDragPoint.y - curr.y;

                //only move in directions where hidden parts of the image remain
                if (!mCanScrollLeft)
                    deltaX = Math.max(0, deltaX);
                if (!mCanScrollRight)
                    deltaX = Math.min(0, deltaX);
                if (!mCanScrollUp)
                    deltaY = Math.max(0, deltaY);
                if (!mCanScrollDown)
                    deltaY = Math.min(0, deltaY);

                if (deltaX != 0 || deltaY != 0) {
                    mMatrix.postTranslate(-deltaX, -deltaY);
                    setImageMatrix(mMatrix);
                    invalidate();
                }

                // The last point is updated even when the move was clamped, so blocked motion
                // never builds up into a later jump.
                mLastDragPoint.set(curr);
            }
            break;
        }

        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }
    

    /**
     * @return true if the pager may scroll, i.e. no drag is in progress and the image is at minimum scale
     */
    public boolean pagerCanScroll() {
        return (!mDragging) && (mScaleFactor == minScale);
    }


    /**
     * A null drawable leaves the earlier size and matrix unchanged. Otherwise the intrinsic size
     * drives a fresh center fit.
     */
    @Override
    public void setImageDrawable(Drawable dr) {
        super.setImageDrawable(dr);
        if (dr != null) {
            mImgWidth = dr.getIntrinsicWidth();
            mImgHeight = dr.getIntrinsicHeight();
            performCenterFit();
        }
    }


    /**
     * Pinch handler that updates mScaleFactor and the shared matrix. It then keeps the image
     * centered on any axis where it is smaller than the view, and flush with both edges where it
     * is larger.
     */
    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private ScaleListener() {}

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float previousScale = mScaleFactor;

            // E.g. scale 4 times a gesture factor of 2 gives 8, which is clamped to 5.
            mScaleFactor *= detector.getScaleFactor();
            mScaleFactor = Math.max(minScale, Math.min(mScaleFactor, maxScale));//limit scaling

            // The matrix gets only the step from the previous scale (here 5 / 4 = 1.25) around the
            // pinch focus, so it stays in step with mScaleFactor.
            float scaleFactor = (mScaleFactor / previousScale);
            mMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());

            float vW = mImgWidth * mScaleFactor;
            float vH = mImgHeight * mScaleFactor;

            float[] matrixData = new float[9];
            mMatrix.getValues(matrixData);
            float imgX = matrixData[Matrix.MTRANS_X];
            float imgY = matrixData[Matrix.MTRANS_Y];
            float imgR = matrixData[Matrix.MTRANS_X] + vW;
            float imgB = matrixData[Matrix.MTRANS_Y] + vH;

            // A short image is shifted by half the difference of the two gaps, using whole pixels.
            // E.g. view height 1000, top 100 and scaled height 600 give bottom 700, and a shift of
            // (300 - 100) / 2 = 100 moves it to top 200 and bottom 800.
            if (vH < mViewHeight) {
                mMatrix.postTranslate(0, (((int) (mViewHeight - imgB) - (int) imgY) / 2));
            } else {
                // A tall image is pulled up if its top leaves a gap and down if its bottom does.
                // Both checks use the bounds measured before either shift.
                if (imgY > 0) {
                    mMatrix.postTranslate(0, -imgY);
                }
                if (imgB < mViewHeight) {
                    mMatrix.postTranslate(0, (mViewHeight - imgB));
                }
            }
            // Same centering or edge pinning for the horizontal axis.
            if (vW < mViewWidth) {
                mMatrix.postTranslate(((int) (mViewWidth - imgR) - (int) imgX) / 2, 0);
            } else {
                if (imgX > 0) {
                    mMatrix.postTranslate(-imgX, 0);
                }
                if (imgR < mViewWidth) {
                    mMatrix.postTranslate((mViewWidth - imgR), 0);
                }
            }
            setImageMatrix(mMatrix);
            invalidate();

            return true;
        }
    }
    
    public void setImageClickListener(ImageClickListener listener)	{
    	this.clickListener = listener;
    }
    
    
    /**
     * Receives the taps detected in onTouchEvent.
     */
    public interface ImageClickListener {
	   public void imageClicked();
	}

	@Override
	public void setLayoutSender(LayoutSender sender) {
		this.mLayoutSender = sender;
	}
 
}
