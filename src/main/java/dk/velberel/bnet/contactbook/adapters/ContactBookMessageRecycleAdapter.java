/*
 * Shows a contact book's message thread in a RecyclerView, with one row per message post followed
 * by one trailing row listing who has seen the latest comment. getItemViewType picks the row kind
 * by comparing each post's publisher with the current profile, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder casts the holder and has it fill itself. The holders build
 * their content by adding newly created custom views into layout containers, and they share the
 * adapter's context and date formatting. Posts from others can be translated on demand; the
 * translation is stored on the post object itself, and the text bubble is rebuilt when the
 * response arrives.
 */
package dk.velberel.bnet.contactbook.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.ApplicationContext;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.contactbook.customviews.ContactBookImageView;
import dk.velberel.bnet.contactbook.customviews.ContactBookMessageBubbleView;
import dk.velberel.bnet.contactbook.customviews.ContactBookMessageFileView;
import dk.velberel.bnet.contactbook.customviews.ContactBookMessageProgressView;
import dk.velberel.bnet.contactbook.customviews.ContactBookSeenByView;
import dk.velberel.bnet.contactbook.models.ContactBookMessageAttachment;
import dk.velberel.bnet.contactbook.models.ContactBookMessagePost;
import dk.velberel.bnet.contactbook.models.ContactBookModel;
import dk.velberel.bnet.contactbook.models.ViewsOfLatestComment;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.translation.Translated;
import dk.velberel.bnet.models.translation.TranslationRequest;
import dk.velberel.bnet.models.translation.TranslationResponse;
import dk.velberel.bnet.utils.Alert.AlertManager;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.GeneralUtils;
import dk.velberel.bnet.utils.LocaleUtils;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.utils.NBToolbox.StringUtil;

import java.util.Date;
import java.util.List;

public class ContactBookMessageRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Row kinds returned by getItemViewType; onCreateViewHolder and onBindViewHolder switch on the
	 * same values.
	 */
	private static final int VIEW_TYPE_USER_MESSAGE_ME = 0;
	private static final int VIEW_TYPE_USER_MESSAGE_OTHER = 1;
	private static final int VIEW_TYPE_SEEN_BY = 3;
	/**
	 * Number of rows that follow the posts; only the single seen-by row is handled.
	 */
	private static final int EXTRA_RECYCLE_VIEW_LIST_OBJECTS = 1;

	private ContactBookModel mContactBook;
	/**
	 * Set by MyMessageHolder.bind for a post flagged isLastMessage; each such bind replaces it
	 * with a new view.
	 */
	public ContactBookMessageProgressView mProgressView;
	private Context context;

	public ContactBookMessageRecycleAdapter(ContactBookModel pContactBook, Context context) {
		mContactBook = pContactBook;
		this.context = context;
	}

	/**
	 * Checks the date from most recent to oldest, and the first match wins. For a date three days
	 * back, the same-day and yesterday checks fail and daysAgo is at most 7, so it gives the
	 * weekday name and time. The last two branches test isSameYear and its negation, so one of
	 * them always matches and the empty start value is always replaced.
	 */
	private String getDateStringToPresent(Date date) {
		String dateString = "";
		if (DateUtil.isSameDay(new Date(), date)) {
			dateString = DateUtil.datePickerDateString(date, "HH:mm");
		} else if (DateUtil.isYesterday(date)) {
			String yesterdayTranslated = context.getString(R.string.date_yesterday);
			dateString = yesterdayTranslated + " " + DateUtil.datePickerDateString(date, "HH:mm");
		} else if (DateUtil.daysAgo(date) <= 7) {
			dateString = DateUtil.datePickerDateString(date, "EEEE HH:mm");
		} else if(DateUtil.isSameYear(new Date(), date)) {
			dateString = DateUtil.datePickerDateString(date, "EEE d MMM HH:mm");
		} else if(!DateUtil.isSameYear(new Date(), date)) {
			dateString = DateUtil.datePickerDateString(date, "d MMM yyyy. HH:mm");
		}
		return dateString;
	}

	@Override
	public int getItemCount() {
		// With no posts this still returns 1, so the seen-by row is always shown.
		return mContactBook.getContactBookMessagePosts().size() + EXTRA_RECYCLE_VIEW_LIST_OBJECTS;
	}

	@Override
	public int getItemViewType(int position) {

		if (position < mContactBook.getContactBookMessagePosts().size()) {
			ContactBookMessagePost message = mContactBook.getContactBookMessagePosts().get(position);
			int publishedById = message.getPublishedById();
			// Both conditions are needed: a post with the current profile's id but flagged as
			// published by an employee is shown on the other side.
			if (publishedById == Profile.getInstance().id && !message.getPublisherIsEmployee()) {
				return VIEW_TYPE_USER_MESSAGE_ME;
			} else {
				return VIEW_TYPE_USER_MESSAGE_OTHER;
			}
		} else {
			// Positions after the posts are counted from zero, so the first extra row gets
			// difference 0 and becomes the seen-by row.
			int difference = position - mContactBook.getContactBookMessagePosts().size();
			if (difference < EXTRA_RECYCLE_VIEW_LIST_OBJECTS) {
				return VIEW_TYPE_SEEN_BY;
			}
		}
		// Reached only for positions beyond the extra rows, which getItemCount never produces.
		return -1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Each bind adds new child views to the row, so a holder that was reused and bound again
		// would show the views from both binds.
		holder.setIsRecyclable(false);
		if (position < mContactBook.getContactBookMessagePosts().size()) {
			ContactBookMessagePost messagePost = mContactBook.getContactBookMessagePosts().get(position);
			switch (holder.getItemViewType()) {
				case VIEW_TYPE_USER_MESSAGE_ME:
					MyMessageHolder messageHolderMe = (MyMessageHolder) holder;
					messageHolderMe.bind(messagePost);
					break;
				case VIEW_TYPE_USER_MESSAGE_OTHER:
					OtherMessageHolder messageHolderOther = (OtherMessageHolder) holder;
					messageHolderOther.bind(messagePost);
					break;
			}

			// Stores the post on the row's view so it can be read back from the view.
			holder.itemView.setTag(messagePost);
		} else {
			// Same position split as getItemViewType, so the cast to SeenByUserHolder matches the
			// holder that was created for this position.
			int difference = position - mContactBook.getContactBookMessagePosts().size();
			if (difference < EXTRA_RECYCLE_VIEW_LIST_OBJECTS) {
				SeenByUserHolder messageHolder = (SeenByUserHolder) holder;
				messageHolder.bind(mContactBook.getViewsOfLatestComment());
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Stays null for any view type other than the three handled below.
		RecyclerView.ViewHolder holder = null;

		View v;
		switch (viewType) {
			case VIEW_TYPE_USER_MESSAGE_ME:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_contact_book_message_me, parent, false);
				holder = new MyMessageHolder(v);
				break;
			case VIEW_TYPE_USER_MESSAGE_OTHER:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_contact_book_message_other, parent, false);
				holder = new OtherMessageHolder(v);
				break;
			case VIEW_TYPE_SEEN_BY:
				v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_contactbook_seen_by, parent, false);
				holder = new SeenByUserHolder(v);
				break;
		}

		return holder;
	}

	/**
	 * Replaces the whole model and redraws every row; item count and row kinds are worked out
	 * again from the new posts.
	 */
	public void updateMessages(ContactBookModel pContactBook) {
		mContactBook = pContactBook;
		this.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so it follows the position and not the post.
		return position;
	}

	public class SeenByUserHolder extends RecyclerView.ViewHolder {

		private RoundedNetworkImageView imageView = new RoundedNetworkImageView(context);
		private LinearLayout seenByText;

		public SeenByUserHolder(View itemView) {
			super(itemView);
			this.seenByText = itemView.findViewById(R.id.contactbook_seen_layout);
		}

		/**
		 * A new seen-by view is added on each call; an empty list adds nothing and leaves the
		 * layout as it was inflated.
		 */
		public void bind(List<ViewsOfLatestComment> seenColleague) {
			if (seenColleague.size() != 0) {
				ContactBookSeenByView customSeenByView = new ContactBookSeenByView(context);
				customSeenByView.init(seenColleague, VIEW_TYPE_SEEN_BY);
				seenByText.addView(customSeenByView);
			}
		}
	}

	public class MyMessageHolder extends RecyclerView.ViewHolder {
		private LinearLayout messangeContent;
		private LinearLayout messageContentContainer;
		private RoundedNetworkImageView messageOwnerProfilePicture;
		private TextView messageOwnerName;
		private TextView messageBubble;
		private TextView messageDate;

		public MyMessageHolder(View itemView) {
			super(itemView);
			this.messageContentContainer = itemView.findViewById(R.id.layout_contact_book_message_content);
			this.messageDate = itemView.findViewById(R.id.contactbook_message_datetime);
			this.messageOwnerName = itemView.findViewById(R.id.contact_book_message_person_name);
			this.messageOwnerProfilePicture = itemView.findViewById(R.id.contact_book_profile_picture);
			messageBubble = itemView.findViewById(R.id.contact_book_message);
		}

		/**
		 * Fills a row for the current user's own post; the attachment views get true here, and
		 * OtherMessageHolder passes false to the same calls.
		 */
		public void bind(ContactBookMessagePost message) {

			String initials = GeneralUtils.getInitials(message.getPublisherName());
			messageOwnerProfilePicture.setInitials(initials);
			String imageUrl = message.getPublisherPortrait();
			messageOwnerProfilePicture.setImageUrl(imageUrl, VolleySingleton.getInstance().getImageLoader());
			// If no first name can be taken from the publisher name, the name view keeps its
			// inflated text.
			String firstName = StringUtil.getFirstName(message.getPublisherName());
			if (firstName != null) {
				messageOwnerName.setText(firstName);
			}

			// The formatted date is written onto the post and then read back to set the label.
			message.setPublishDateString(getDateStringToPresent(message.getPublishDateTime()));
			messageDate.setText(message.getPublishDateString());

			//add text
			if (!message.getMessage().isEmpty()) {
				ContactBookMessageBubbleView bubbleView = new ContactBookMessageBubbleView(context, true, message.getMessage());
				messageContentContainer.addView(bubbleView);
			}

			//add files and images
			for (ContactBookMessageAttachment attachment : message.getAttachments()) {
				// The file extension alone decides between the image view and the generic file
				// view.
				boolean isImage = GeneralUtils.isFileAnImage(attachment.getFileExtension());
				if (isImage) {
					ContactBookImageView contactBookImageView = new ContactBookImageView(context);
					contactBookImageView.init(attachment, true);
					messageContentContainer.addView(contactBookImageView);
				} else {
					ContactBookMessageFileView contactBookMessageFileView = new ContactBookMessageFileView(context);
					contactBookMessageFileView.init(attachment, true);
					messageContentContainer.addView(contactBookMessageFileView);
				}
			}

			// Only the post flagged isLastMessage gets the progress view, which is put in its
			// "sent" state.
			if (message.isLastMessage) {
				mProgressView = new ContactBookMessageProgressView(context);
				mProgressView.messageSent();
				messageContentContainer.addView(mProgressView);
			}

		}
	}

	public class OtherMessageHolder extends RecyclerView.ViewHolder {
		private ViewGroup messageContentContainer;
		private RoundedNetworkImageView messageOwnerProfilePicture;
		private TextView messageOwnerName;
		private TextView messageBubble;
		private TextView messageDate;
		private TextView btnTranslate;
		private LinearLayout messageContainer;
		private LinearLayout messangeContent;

		public OtherMessageHolder(View itemView) {
			super(itemView);
			this.messageContentContainer = itemView.findViewById(R.id.layout_contact_book_message_content);
			this.messangeContent = itemView.findViewById(R.id.messenger_message_content);
			this.messageContainer = itemView.findViewById(R.id.messenger_message_container);
			this.messageDate = itemView.findViewById(R.id.contactbook_message_datetime);
			this.messageOwnerName = itemView.findViewById(R.id.contact_book_message_person_name);
			this.messageOwnerProfilePicture = itemView.findViewById(R.id.contact_book_profile_picture);
			messageBubble = itemView.findViewById(R.id.contact_book_message);
			this.btnTranslate = itemView.findViewById(R.id.messenger_messege_tbn_translate);
		}

		/**
		 * The button is shown only when some child of the profile has the auto-translation
		 * feature. Its label shows the action the next tap will take: "original" when a
		 * translation is stored on the post, "translate" when none is.
		 */
		private void activateTranslationButton(ContactBookMessagePost message) {
			boolean hasTranslateAccess = Profile.getInstance().doesAnyChildHasAccess(ConfigUtils.CustomerFeatureType.AUTO_TROANSLATION);
			if (hasTranslateAccess) {
				if (message.translated != null) {
					btnTranslate.setText(context.getString(R.string.feed_cell_button_original));
				} else {
					btnTranslate.setText(context.getString(R.string.feed_cell_button_translate));
				}
				// The listener is set again on each call and holds this post, so a tap always
				// toggles the post that was last passed in.
				btnTranslate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OtherMessageHolder.this.translateMessage(message, message.getMessage());
					}
				});
				btnTranslate.setVisibility(View.VISIBLE);
			} else {
				btnTranslate.setVisibility(View.GONE);
			}
		}

		/**
		 * Shows the stored translation if there is one, otherwise the original text. Old bubbles
		 * are removed first, so switching back and forth never stacks bubbles, and an empty text
		 * hides the whole message container.
		 */
		private void addBubble(ContactBookMessagePost message){
			String translatedText = "";
			if (message.translated != null) {
				translatedText = message.translated.getContent();
			} else {
				translatedText = message.getMessage();
			}
			messangeContent.removeAllViews();
			ContactBookMessageBubbleView bubbleView = new ContactBookMessageBubbleView(context, false, translatedText);
			messangeContent.addView(bubbleView);
			if (TextUtils.isEmpty(translatedText)) {
				messageContainer.setVisibility(View.GONE);
			} else {
				messageContainer.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * The value argument is not read; the text comes from the post's translated field through
		 * addBubble.
		 */
		private void showTranslatedText(ContactBookMessagePost message, String value) {
			addBubble(message);

		}

		/**
		 * Toggles the post's translation. With none stored, it asks for a translation into the app
		 * language; with one stored, it clears it and shows the original again.
		 */
		private void translateMessage(ContactBookMessagePost message, String value) {

			if (message.translated == null) {
				TranslationRequest reqBody = new TranslationRequest(message.getMessage(), LocaleUtils.getAppLanguage(ApplicationContext.getInstance()));
				VolleyFeedHandles connection = new VolleyFeedHandles(context);

				connection.translate(reqBody, new NetworkListener<TranslationResponse>() {
					@Override
					public void onError(String pError, int statusCode) {
						// On any failure the post stays untranslated, so the next tap sends the
						// request again.
						AlertManager.showErrorCode(context, "405");
					}

					@Override
					public void acceptResponse(TranslationResponse pContent) {
						// The translation is kept on the post object, so a later bind of the same
						// post shows it again. The bubble and the button label are then refreshed
						// in that order on this holder.
						message.translated = new Translated("", pContent.getTranslation());
						addBubble(message);
						activateTranslationButton(message);
					}
				});

			} else {
				// The field is cleared before the redraw so that addBubble picks the original
				// text.
				message.translated = null;
				activateTranslationButton(message);
				showTranslatedText(message, value);
			}
		}

		/**
		 * Text goes into the separate bubble area through showTranslatedText, while attachments
		 * are added to messageContentContainer with false. The avatar is loaded through
		 * CommonHelpers instead of the Volley image loader used for the user's own posts.
		 */
		public void bind(ContactBookMessagePost message) {

			String initials = GeneralUtils.getInitials(message.getPublisherName());
			messageOwnerProfilePicture.setInitials(initials);
			String imageUrl = message.getPublisherPortrait();
			CommonHelpers.loadNetworkImage(messageOwnerProfilePicture, imageUrl);
			message.setPublishDateString(getDateStringToPresent(message.getPublishDateTime()));

			messageDate.setText(message.getPublishDateString());
			String firstName = StringUtil.getFirstName(message.getPublisherName());
			if (firstName != null) {
				messageOwnerName.setText(firstName);
			}
			// The label is set before the bubble is drawn, and both read the same translated field
			// on the post.
			activateTranslationButton(message);
			showTranslatedText(message, message.getMessage());


			//add files and images
			for (ContactBookMessageAttachment attachment : message.getAttachments()) {
				boolean isImage = GeneralUtils.isFileAnImage(attachment.getFileExtension());
				if (isImage) {
					ContactBookImageView contactBookImageView = new ContactBookImageView(context);
					contactBookImageView.init(attachment, false);
					messageContentContainer.addView(contactBookImageView);
				} else {
					ContactBookMessageFileView contactBookMessageFileView = new ContactBookMessageFileView(context);
					contactBookMessageFileView.init(attachment, false);
					messageContentContainer.addView(contactBookMessageFileView);
				}
			}

		}
	}
}
