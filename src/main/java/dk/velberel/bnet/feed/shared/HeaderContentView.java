/*
 * Renders the header area of a feed item: title, date line, recipient pictures, attachment icon,
 * body text and read-more label, plus an optional translate/original toggle. init fills the
 * list-row form from the teaser, and initDetails fills the detail form from HTML content. Both
 * call initHeader. Translation state lives on the item in item.translated. translateFeedItem sets
 * or clears it, and activateTranslationButton and showTranslatedText redraw from it, so a redrawn
 * item keeps the user's choice. All view fields are bound in onFinishInflate and must be bound
 * before any init call.
 */
package dk.velberel.bnet.feed.shared;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.feed.model.ActivityFeedItem;
import dk.velberel.bnet.feed.model.DailyMessageFeedItem;
import dk.velberel.bnet.feed.model.FeedItem;
import dk.velberel.bnet.feed.model.IAttachmentFeedItem;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.translation.Translated;
import dk.velberel.bnet.models.translation.TranslationRequest;
import dk.velberel.bnet.models.translation.TranslationResponse;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.LocaleUtils;
import dk.velberel.bnet.utils.State.StateManager;

import java.text.SimpleDateFormat;

public class HeaderContentView extends RelativeLayout {

    private TextView header, date, content, readMore;
    private HeaderProfilePicture profilePicture;
    private ImageView attachment;
    private TextView btnTranslate;

    public HeaderContentView(Context context) {
        super(context);
        inflate(context, R.layout.feed_shared_content, this);
    }

    public HeaderContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.feed_shared_content, this);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        header = (TextView) findViewById(R.id.feed_shared_content_header);
        date = (TextView) findViewById(R.id.feed_shared_content_date);
        content = (TextView) findViewById(R.id.feed_shared_content_content);
        readMore = (TextView) findViewById(R.id.feed_shared_content_readmore);
        profilePicture = (HeaderProfilePicture) findViewById(R.id.feed_shared_content_profile_picture);
        attachment = (ImageView) findViewById(R.id.feed_shared_content_attachment);
        btnTranslate = (TextView) findViewById(R.id.feed_button_translate);
    }

    /**
     * The null check covers a layout that has no date view.
     */
    public void setDate(String date) {
        if (this.date != null) {
            this.date.setText(date);
        }
    }

    /**
     * Sets the original title, then the date line by item type. Activity items show the start as
     * day, month name, year and time, then " - " and the end time. Other items show only the
     * publish date. Daily messages leave success false, so the whole view is hidden after the date
     * is written.
     */
    private void initHeader(FeedItem item) {
        Boolean success = false;
        header.setText(item.getTitle());
        if (item instanceof ActivityFeedItem) {
            ActivityFeedItem activityFeedItem = (ActivityFeedItem) item;
            // SimpleDateFormat uses the default locale here, so month names follow the device
            // language.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd. MMMM yyyy HH:mm");
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("HH:mm");
            date.setText(simpleDateFormat.format(activityFeedItem.startTime) + " - " + simpleDateFormat2.format(activityFeedItem.endTime));
            success = true;
        }else if (item instanceof DailyMessageFeedItem) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d. MMMM yyyy");
            date.setText(simpleDateFormat.format(item.getPublishDate()));
        }
        else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d. MMMM yyyy");
            date.setText(simpleDateFormat.format(item.getPublishDate()));
            success = true;
        }
        if (success) {
            profilePicture.init(item);
            // attachment is null when the inflated layout has no view with this id. The check
            // avoids touching it in that case.
            if (attachment != null) {
                attachment.setVisibility(View.INVISIBLE);
                if (item instanceof IAttachmentFeedItem) {
                    attachment.setVisibility(((IAttachmentFeedItem) item).getAttachments() != null && ((IAttachmentFeedItem) item).getAttachments().length > 0 ? View.VISIBLE : View.INVISIBLE);

                }
            }
        } else {
            setVisibility(GONE);
        }
    }

    public TextView getHeaderView() {
        return header;
    }

    /**
     * Builds the list-row form. The teaser is trimmed, and a blank teaser hides the body.
     * Otherwise additionalContent is appended directly after it with no separator. Read-more
     * follows item.hasMore.
     */
    public void init(final FeedItem item, Boolean acitivateTranslation) {
        // build header
        initHeader(item);

        // build content
        String itemContentOutput = item.getTeaser();

        // Trims only when the teaser is non-null, so a null teaser stays null and hides the body
        // below.
        if (item.getTeaser() != null)
            itemContentOutput = item.getTeaser().trim();

        if (itemContentOutput == null || itemContentOutput.length() == 0) {

            content.setVisibility(GONE);
        } else {
            content.setVisibility(VISIBLE);

            String additionalOutput = "";
            if (item.additionalContent != null) {
                additionalOutput = item.additionalContent;
            }
            content.setText(itemContentOutput + additionalOutput);
        }

        int readMoreVisibility = item.hasMore ? View.VISIBLE : View.GONE;
        readMore.setVisibility(readMoreVisibility);

        if (acitivateTranslation) activateTranslationButton(item, itemContentOutput);
    }


    /**
     * Builds the detail form from HTML. On Android N and later it uses the legacy parsing mode;
     * older versions use the one-argument fromHtml. LinkMovementMethod makes the links in the
     * parsed text clickable.
     */
    public void initDetails(final FeedItem item, Boolean acitivateTranslation) {
        // header
        initHeader(item);

        // content
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            content.setText(Html.fromHtml(item.getContent(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            content.setText(Html.fromHtml(item.getContent()));
        }
        content.setClickable(true);
        content.setMovementMethod(LinkMovementMethod.getInstance());
        readMore.setVisibility(GONE);

        String htmlContent = "";
        // Parses the HTML again to get a plain String, used as the untranslated text for the
        // toggle and for the redraw below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            htmlContent = Html.fromHtml(item.getContent(), Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            htmlContent = Html.fromHtml(item.getContent()).toString();
        }

        if (acitivateTranslation) activateTranslationButton(item, htmlContent);

        // Runs whether or not translation is enabled. The body then ends up as the stored
        // translation or as the plain text plus additionalContent, replacing the spanned text set
        // above.
        showTranslatedText(item, htmlContent);
    }

    /**
     * Hides the toggle unless some child of the profile has the auto-translation feature and the
     * item's raw content is non-empty. The label reads "original" while a translation is stored
     * and "translate" otherwise. A tap flips the state through translateFeedItem. The method ends
     * by redrawing through showTranslatedText.
     */
    private void activateTranslationButton(FeedItem item, final String noneTranslatedContent) {
        if (!Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.AUTO_TROANSLATION)) {
            btnTranslate.setVisibility(GONE);
            return;
        }

        if (item.content == null || item.content.length() <= 0) {
            btnTranslate.setVisibility(GONE);
            return;
        }
        if (item.translated != null) {
            btnTranslate.setText(getContext().getString(R.string.feed_cell_button_original));
        } else {
            btnTranslate.setText(getContext().getString(R.string.feed_cell_button_translate));
        }

        btnTranslate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                translateFeedItem(item, noneTranslatedContent);
            }
        });

        btnTranslate.setVisibility(VISIBLE);

        showTranslatedText(item, noneTranslatedContent);
    }

    /**
     * With a translation, shows the translated body and title. Without one, shows the original
     * text plus additionalContent, or only additionalContent, or hides the body when both are
     * empty.
     */
    private void showTranslatedText(FeedItem item, String noneTranslatedContent) {
        if (item.translated != null) {
            // content
            content.setText(item.translated.getContent());
            // initHeader resets the title to the original, so the translated title must be set
            // after it.
            initHeader(item);
            // set title
            header.setText(item.translated.getTitle());
        } else {
            initHeader(item);
            if (noneTranslatedContent != null && noneTranslatedContent.length() != 0) {
                content.setVisibility(VISIBLE);
                String additionalOutput = "";
                if (item.additionalContent != null) {
                    additionalOutput = item.additionalContent;
                }
                content.setText(noneTranslatedContent + additionalOutput);
            } else if (item.additionalContent != null){
                content.setText(item.additionalContent);
            } else {
                content.setVisibility(GONE);
            }
        }
    }

    /**
     * Toggles translation. Going back to the original only clears item.translated and redraws,
     * with no network call. Translating strips HTML from title and content and sends the content
     * first in the app language. The title is requested only after the content succeeds. The two
     * failures report different codes, and item.translated stays null.
     */
    private void translateFeedItem(final FeedItem item, String noneTranslatedContent) {
        String addittionalContent = item.additionalContent;
        if (item.additionalContent == null) {
            addittionalContent = "";
        }
        if (item.translated == null) {
            final String title;
            String content = "";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                title = Html.fromHtml(item.title, Html.FROM_HTML_MODE_LEGACY).toString();
                if (item.content != null && item.content.length() > 0) {
                    content = Html.fromHtml(item.content, Html.FROM_HTML_MODE_LEGACY).toString();
                }
            } else {
                title = Html.fromHtml(item.title).toString();
                if (item.content != null && item.content.length() > 0) {
                    content = Html.fromHtml(item.content).toString();
                }
            }

            String textToTranslate = content;
            // The blank-line separator is added only when additionalContent is non-empty. Example:
            // content "Hi" and additional "Bye" give "Hi\n\nBye"; with empty additional text only
            // "Hi" is sent.
            if (!TextUtils.isEmpty(addittionalContent)) {
                textToTranslate = CommonHelpers.concatThreeStrings(content, "\n\n", addittionalContent);
            }

            final VolleyFeedHandles volley;

            TranslationRequest translationRequest = new TranslationRequest(textToTranslate, LocaleUtils.getAppLanguage(ApplicationContext.getInstance()));
            volley = new VolleyFeedHandles(getContext());
            volley.translate(translationRequest, new NetworkListener<TranslationResponse>() {
                @Override
                public void onError(String response, int statusCode) {
                    AlertManager.showErrorCode(getContext(), "400");
                }

                @Override
                public void acceptResponse(final TranslationResponse contentTranslation) {

                    TranslationRequest translationRequest = new TranslationRequest(title, LocaleUtils.getAppLanguage(ApplicationContext.getInstance()));

                    volley.translate(translationRequest, new NetworkListener<TranslationResponse>() {
                        @Override
                        public void onError(String response, int statusCode) {
                            AlertManager.showErrorCode(getContext(), "401");
                        }

                        @Override
                        public void acceptResponse(final TranslationResponse titleTranslation) {
                            // Both responses are combined only after both requests have succeeded.
                            // The redraw then labels the button "original", and the StateManager
                            // flag records that the translation state changed.
                            Translated translated = new Translated(titleTranslation.getTranslation(), contentTranslation.getTranslation());
                            item.translated = translated;
                            activateTranslationButton(item, noneTranslatedContent);
                            StateManager.setTranslationDetailStateChanged(true);
                        }
                    });

                }
            });


        } else {
            item.translated = null;
            activateTranslationButton(item, noneTranslatedContent);
            StateManager.setTranslationDetailStateChanged(true);
        }
    }
}
