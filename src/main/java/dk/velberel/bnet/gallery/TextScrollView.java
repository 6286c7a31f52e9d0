/*
 * Tells a listener whether the scroll view is at the bottom. On each scroll change it compares the
 * last child's bottom edge with the visible bottom edge (view height plus scroll offset), then
 * calls hitBottom when they match and notAtBottom when they don't.
 */
package dk.velberel.bnet.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class TextScrollView extends ScrollView	{
	
	private ScrollBottomListener scrollBottomListener;

	public TextScrollView(Context context) {
		super(context);
	}
	
	public TextScrollView(Context context, AttributeSet attrs)	{
		super(context, attrs);
	}
	
	public boolean isAtBottom()	{
		View view = getChildAt(getChildCount()-1);
		// Zero only when the last child's bottom sits exactly at the visible bottom; e.g. child
		// bottom 1500, height 500 and scrollY 1000 give 0.
		int dif = view.getBottom() - (getHeight() + getScrollY());
		return dif == 0;
	}
	
	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {

		View view = getChildAt(getChildCount()-1);
		int dif = view.getBottom()-(getHeight()+getScrollY());
		if (dif == 0)	{
			if (scrollBottomListener != null)
				scrollBottomListener.hitBottom();
		}
		else	{
			if (scrollBottomListener != null)
				scrollBottomListener.notAtBottom();
		}
		
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	public void setScrollBottomListener(ScrollBottomListener scrollBottomListener)	{
		this.scrollBottomListener = scrollBottomListener;
	}
	
	public interface ScrollBottomListener	{
		public void hitBottom();
		public void notAtBottom();
	}
	
}
