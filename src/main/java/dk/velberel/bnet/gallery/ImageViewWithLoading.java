/*
 * Full-screen image with an optional caption and a translate button. After the layout is inflated,
 * onFinishInflate looks up the children. init loads the image through the shared Volley image
 * loader and sets up the caption, which a tap on the image shows or hides. The translate button
 * switches the caption between the original text in mediaDescription and a translation stored in
 * translatedString. The button is shown only for non-empty captions and only when the profile
 * grants the AUTO_TROANSLATION feature.
 */
package dk.velberel.bnet.gallery;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.LocalImageLoader;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.translation.TranslationRequest;
import dk.velberel.bnet.models.translation.TranslationResponse;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.LocaleUtils;

public class ImageViewWithLoading extends RelativeLayout {
	
	private ZoomableImageView zoomableImageView;
	private TextView textDescription;
	private LinearLayout textContainer;
	private boolean isLargeToggle = false;
	private boolean isScrollable = false;
	/**
	 * The original caption, kept so the translate button can translate from it and later restore
	 * it.
	 */
	private String mediaDescription;
    /**
     * Non-null exactly while a translation is on screen; the translate button checks it to decide
     * which way to switch.
     */
    private String translatedString;
    private TextView btnTranslate;

	public ImageViewWithLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.image_view_with_loading, this);

	}

	public ImageViewWithLoading(Context context) {
		super(context);
		inflate(context, R.layout.image_view_with_loading, this);

	}

	/**
	 * Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE.
	 */
	private void toggleText() {
		int newVisiblity = (textContainer.getVisibility() == LinearLayout.VISIBLE) ? LinearLayout.GONE
				: LinearLayout.VISIBLE;

		textContainer.setVisibility(newVisiblity);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		zoomableImageView = (ZoomableImageView) findViewById(R.id.image_view_with_loading_zoomable);
		textDescription = (TextView) findViewById(R.id.image_view_with_loading_text);
		textContainer = (LinearLayout) findViewById(R.id.image_view_with_loading_text_container);
        btnTranslate = (TextView) findViewById(R.id.gallery_media_description_translate);
	}

	public ZoomableImageView getZoomableImageView() {
		return zoomableImageView;
	}

	/**
	 * Hides the caption and replaces any earlier translate listener; the two-argument init sets
	 * the caption afterwards.
	 */
	public void init(String imageFilePath) {
		new LocalImageLoader();
        zoomableImageView.setImageUrl(imageFilePath, VolleySingleton.getInstance().getImageLoader());
		setTextDescription(null);

        btnTranslate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (translatedString != null) {
                    setTextDescription(mediaDescription);
                    btnTranslate.setText(R.string.feed_cell_button_translate);
                    translatedString = null;
                } else {

                    // Requests the caption in the app's language. On success it stores and shows
                    // the translation and relabels the button to offer the original; on error it
                    // shows an alert.
                    String appLanguage = LocaleUtils.getAppLanguage(ApplicationContext.getInstance());
                    TranslationRequest request = new TranslationRequest(mediaDescription, appLanguage);

                    VolleyFeedHandles handles = new VolleyFeedHandles(getContext());
                    handles.translate(request, new NetworkListener<TranslationResponse>() {
                        @Override
                        public void onError(String error, int statusCode) {
                            AlertManager.showErrorCode(ImageViewWithLoading.this.getContext(), "405");
                        }

                        @Override
                        public void acceptResponse(TranslationResponse response) {
                            translatedString = response.getTranslation();
                            setTextDescription(response.getTranslation());
                            btnTranslate.setText(R.string.feed_cell_button_original);
                        }
                    });
                }
            }
        });
	}

	/**
	 * A null text hides the caption and the button and removes the tap-to-toggle listener. Any
	 * other text, even an empty one, shows the caption and lets a tap on the image toggle it.
	 */
	public void setTextDescription(String text) {
		if (text == null) {
			textContainer.setVisibility(GONE);
            btnTranslate.setVisibility(GONE);
			zoomableImageView.setImageClickListener(null);
		} else {
			textContainer.setVisibility(VISIBLE);
            if (Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.AUTO_TROANSLATION)) {
                btnTranslate.setVisibility(VISIBLE);
            }
            else {
                btnTranslate.setVisibility(GONE);
            }
			textDescription.setText(text);
			zoomableImageView.setImageClickListener(new ZoomableImageView.ImageClickListener() {
				@Override
				public void imageClicked() {
					toggleText();
				}
			});
		}
	}
	
	public void init(String imageFilePath, String text) {
		init(imageFilePath);

		mediaDescription = text;
		setTextDescription(text);

		// An empty string passes setTextDescription's null check and gets shown, so the container
		// is hidden again here, and the check below keeps the button hidden.
		if (TextUtils.isEmpty(mediaDescription))
			textContainer.setVisibility(GONE);


        if (!TextUtils.isEmpty(mediaDescription) && Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.AUTO_TROANSLATION)) {
            btnTranslate.setVisibility(VISIBLE);
        }
        else {
            btnTranslate.setVisibility(GONE);
        }
	}

}
