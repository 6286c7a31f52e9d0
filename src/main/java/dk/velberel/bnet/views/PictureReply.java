/*
 * Shows a rounded network image for a reply, built from the picture_reply layout; init sets the
 * initials on the image view and passes it the URL to load.
 */
package dk.velberel.bnet.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;

public class PictureReply extends RelativeLayout {
	
	private RoundedNetworkImageView imageView;

	public PictureReply(Context context) {
		super(context);
		RelativeLayout.inflate(context, R.layout.picture_reply, this);
	}
	
	public PictureReply(Context context, AttributeSet attrs) {
		super(context, attrs);
		RelativeLayout.inflate(context, R.layout.picture_reply, this);
	}
	
	public void init(String url, String initials) {
		// The image view is looked up on each init call rather than in the constructors.
		imageView = (RoundedNetworkImageView)findViewById(R.id.picture_reply_image);
		imageView.setInitials(initials);
		
		CommonHelpers.loadNetworkImage(imageView, url);
	}
}
