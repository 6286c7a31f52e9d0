/*
 * Exposes whether an item is swipeable and its main, negative and positive containers.
 */
package dk.velberel.bnet.views;

import android.widget.RelativeLayout;

public interface IDualTouch {

	boolean isSwipeable();
	
	RelativeLayout getNegativeBackground();
	
	RelativeLayout getPositiveBackground();
	
	RelativeLayout getMainContainer();
}
