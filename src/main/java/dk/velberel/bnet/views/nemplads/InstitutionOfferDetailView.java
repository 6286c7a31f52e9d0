/*
 * Renders one institution's details and its bookable offers as a stack of sections that can each
 * be shown or hidden. After XML inflation, onFinishInflate looks up every child view, wires the
 * buttons and hides all sections, so nothing shows until the update methods run.
 * update(InstitutionDetails) fills the header, address, contact, opening-hours, leader and
 * conditions sections. update(Offer[]) fills a list sized to three rows, with a show-more button
 * that expands it to all rows. Clicks that need outside handling go to the public listener, which
 * is checked for null at click time, and setLoading swaps the whole content with a loading
 * indicator.
 */
package dk.velberel.bnet.views.nemplads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.nemplads.InstitutionAddressInfo;
import dk.velberel.bnet.models.nemplads.InstitutionCondition;
import dk.velberel.bnet.models.nemplads.InstitutionDetails;
import dk.velberel.bnet.models.nemplads.Offer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class InstitutionOfferDetailView extends RelativeLayout {
    private final Context mContext;

    private View contentView;
    private View loadingView;

    private View institutionHeaderContainerView;
    private RoundedNetworkImageView institutionHeaderImageView;
    private TextView institutionHeaderNameTextView;
    private TextView institutionHeaderDistanceTextView;

    private View institutionGetNotifiedContainerView;
    private TextView institutionGetNotifiedTextView;
    private Button institutionGetNotifiedButton;

    private View institutionOffersContainerView;
    private ListView institutionOffersListView;
    private View institutionShowMoreOffersContainerView;
    private Button institutionShowMoreOffersButton;

    private View institutionAddressContainerView;
    private TextView institutionAddressStreetTextView;
    private TextView institutionAddressCityTextView;
    private Button institutionAddressButton;

    private View institutionContactContainerView;
    private TextView institutionContactPhoneTextView;
    private TextView institutionContactEmailTextView;

    private View institutionOpeningHoursContainerView;
    private TextView institutionOpeningHoursMondayTextView;
    private TextView institutionOpeningHoursTuesdayTextView;
    private TextView institutionOpeningHoursWednesdayTextView;
    private TextView institutionOpeningHoursThursdayTextView;
    private TextView institutionOpeningHoursFridayTextView;

    private View institutionOpeningHoursWeekendContainerView;
    private TextView institutionOpeningHoursWeekendSaturdayTextView;
    private TextView institutionOpeningHoursWeekendSundayTextView;

    private View institutionLeaderContainerView;
    private TextView institutionLeaderTextView;
    private View institutionSpecialConditionsContainerView;
    private TextView institutionSpecialConditionsTextView;

    /**
     * Read by each button click when it happens, so it may be set after inflation. Each
     * OfferItemAdapter keeps the value it had when that adapter was built, so a new listener
     * reaches the book buttons only after the next update(Offer[]) call.
     */
    public InstitutionOfferDetailListener listener;

    /**
     * Adapter that turns each Offer into a row with its available-from and available-to dates and
     * a book button. It keeps the same list it passes to ArrayAdapter, so getCount and getView see
     * the same items.
     */
    public static class OfferItemAdapter extends ArrayAdapter<Offer> {
        public LayoutInflater inflater;
        private final Context mContext;
        private List<Offer> offers;
        private final InstitutionOfferDetailListener listener;

        public OfferItemAdapter(List<Offer> offers, Context ctx, InstitutionOfferDetailListener listener) {
            super(ctx, R.layout.nemplads_offer_row_item, offers);
            this.offers = offers;

            this.inflater = LayoutInflater.from(ctx);
            this.mContext = ctx;
            this.listener = listener;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.nemplads_offer_row_item, parent, false);
            }

            final Offer offer = offers.get(position);

            TextView availableFromView = (TextView) convertView.findViewById(R.id.nemplads_offerAvailableFromValue);
            TextView availableToView = (TextView) convertView.findViewById(R.id.nemplads_offerAvailableToValue);

            // The pattern prints the day of the month without a leading zero and a period, then
            // the locale's abbreviated month name, then the four-digit year, all taken from the
            // same argument via the 1$ index.
            availableFromView.setText(String.format(Locale.getDefault(), "%1$te. %1$tb %1$tY", offer.getAvailableFromDate() ));
            availableToView.setText(String.format(Locale.getDefault(),"%1$te. %1$tb %1$tY", offer.getAvailableToDate()));
            Button bookOfferButton = (Button) convertView.findViewById(R.id.nemplads_offerBookButton);
            // A new listener is set on every call, replacing any left on a recycled row, so the
            // button always books the offer now shown in that row.
            bookOfferButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onBookOfferClicked(offer);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * One constant per toggleable container. setAllSectionsVisible walks values() by index, so the
     * count and order here matter to it.
     */
    public enum Section {
        institutionHeader,
        notificationBanner,
        offers,
        showMoreOffers,
        address,
        contactInformation,
        openingHours,
        openingHoursWeekend,
        leader,
        specialConditions,
    }

    /**
     * The three constructors are the standard View constructors, used for creation from code, from
     * XML, and from XML with a default style.
     */
    public InstitutionOfferDetailView(Context context) {
        super(context);
        this.mContext = context;
    }

    public InstitutionOfferDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public InstitutionOfferDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    // An itemLimit of 0 sizes the list for all items.
    private void setInstitutionOffersListViewHeightBasedOnChildren(int itemLimit) {
        OfferItemAdapter listAdapter = (OfferItemAdapter) institutionOffersListView.getAdapter();
        // Before the first update(Offer[]) call the list has no adapter, so there is nothing to
        // measure.
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        int adapterItems = 0;

        if (itemLimit == 0) {
            adapterItems = listAdapter.getCount();
        }
        else {
            adapterItems = Math.min(listAdapter.getCount(), itemLimit);
        }

        for (int i = 0; i < adapterItems; i++) {
            // Passing null as convertView inflates a new row for each measurement, which keeps the
            // rows on screen untouched.
            View listItem = listAdapter.getView(i, null, institutionOffersListView);
            // A measure spec of 0 is UNSPECIFIED, so each row reports its natural height with no
            // outside limit.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = institutionOffersListView.getLayoutParams();
        // There is one divider fewer than rows. On the update path this method only runs with at
        // least one offer, so adapterItems is at least 1 here.
        params.height = totalHeight + (institutionOffersListView.getDividerHeight() * (adapterItems - 1));
        institutionOffersListView.setLayoutParams(params);
    }

    /**
     * Maps a Section to its container and sets it VISIBLE or GONE. GONE also frees the space the
     * section took. viewToSet starts as contentView, so a constant without a case would toggle the
     * whole content.
     */
    private void setSectionVisible(Section section, boolean visible) {
        View viewToSet = contentView;
        switch (section) {
            case institutionHeader:
                viewToSet = institutionHeaderContainerView;
                break;
            case notificationBanner:
                viewToSet = institutionGetNotifiedContainerView;
                break;
            case offers:
                viewToSet = institutionOffersContainerView;
                break;
            case showMoreOffers:
                viewToSet = institutionShowMoreOffersContainerView;
                break;
            case address:
                viewToSet = institutionAddressContainerView;
                break;
            case contactInformation:
                viewToSet = institutionContactContainerView;
                break;
            case openingHours:
                viewToSet = institutionOpeningHoursContainerView;
                break;
            case openingHoursWeekend:
                viewToSet = institutionOpeningHoursWeekendContainerView;
                break;
            case leader:
                viewToSet = institutionLeaderContainerView;
                break;
            case specialConditions:
                viewToSet = institutionSpecialConditionsContainerView;
                break;
            default:
                break;
        }
        viewToSet.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Copies the array into an ArrayList and builds a new adapter with the current listener each
     * time. The list is then sized to three rows, the same threshold update(Offer[]) uses to show
     * the show-more button.
     */
    private void updateOfferListView(Offer[] offers) {
        ArrayList<Offer> offersToUse = new ArrayList<>(Arrays.asList(offers));

        OfferItemAdapter offerItemAdapter = new OfferItemAdapter(offersToUse, getContext(), listener);
        institutionOffersListView.setAdapter(offerItemAdapter);
        setInstitutionOffersListViewHeightBasedOnChildren(3);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        contentView = findViewById(R.id.scrollView);
        loadingView = findViewById(R.id.pbLoading);

        institutionHeaderContainerView = findViewById(R.id.nemplads_institutionHeaderContainerView);
        institutionHeaderImageView = (RoundedNetworkImageView) findViewById(R.id.nemplads_institutionHeaderImageView);
        institutionHeaderNameTextView = (TextView) findViewById(R.id.nemplads_institutionHeaderNameTextView);
        institutionHeaderDistanceTextView = (TextView) findViewById(R.id.nemplads_institutionHeaderDistanceTextView);

        institutionGetNotifiedContainerView = findViewById(R.id.nemplads_institutionGetNotifiedContainerView);
        institutionGetNotifiedTextView = (TextView) findViewById(R.id.nemplads_institutionGetNotifiedTextView);
        institutionGetNotifiedButton = (Button) findViewById(R.id.nemplads_institutionGetNotifiedButton);

        institutionOffersContainerView = findViewById(R.id.nemplads_institutionOffersContainerView);
        institutionOffersListView = (ListView) findViewById(R.id.nemplads_institutionOffersListView);

        institutionShowMoreOffersContainerView = findViewById(R.id.nemplads_institutionShowMoreOffersContainerView);
        institutionShowMoreOffersButton = (Button) findViewById(R.id.nemplads_institutionShowMoreOffersButton);

        institutionAddressContainerView = findViewById(R.id.nemplads_institutionAddressContainerView);
        institutionAddressStreetTextView = (TextView) findViewById(R.id.nemplads_institutionAddressStreetTextView);
        institutionAddressCityTextView = (TextView) findViewById(R.id.nemplads_institutionAddressCityTextView);
        institutionAddressButton = (Button) findViewById(R.id.nemplads_institutionAddressButton);

        institutionContactContainerView = findViewById(R.id.nemplads_institutionContactContainerView);
        institutionContactPhoneTextView = (TextView) findViewById(R.id.nemplads_institutionContactPhoneTextView);
        institutionContactEmailTextView = (TextView) findViewById(R.id.nemplads_institutionContactEmailTextView);

        institutionOpeningHoursContainerView = findViewById(R.id.nemplads_institutionOpeningHoursContainerView);
        institutionOpeningHoursMondayTextView = (TextView) findViewById(R.id.nemplads_institutionOpeningHoursMondayTextView);
        institutionOpeningHoursTuesdayTextView = (TextView) findViewById(R.id.nemplads_institutionOpeningHoursTuesdayTextView);
        institutionOpeningHoursWednesdayTextView = (TextView) findViewById(R.id.nemplads_institutionOpeningHoursWednesdayTextView);
        institutionOpeningHoursThursdayTextView = (TextView) findViewById(R.id.nemplads_institutionOpeningHoursThursdayTextView);
        institutionOpeningHoursFridayTextView = (TextView) findViewById(R.id.nemplads_institutionOpeningHoursFridayTextView);

        institutionOpeningHoursWeekendContainerView = findViewById(R.id.nemplads_institutionOpeningHoursWeekendContainerView);
        institutionOpeningHoursWeekendSaturdayTextView = (TextView) findViewById(R.id.nemplads_institutionOpeningHoursWeekendSaturdayTextView);
        institutionOpeningHoursWeekendSundayTextView = (TextView) findViewById(R.id.nemplads_institutionOpeningHoursWeekendSundayTextView);

        institutionLeaderContainerView = findViewById(R.id.nemplads_institutionLeaderContainerView);
        institutionLeaderTextView = (TextView) findViewById(R.id.nemplads_institutionLeaderTextView);
        institutionSpecialConditionsContainerView = findViewById(R.id.nemplads_institutionSpecialConditionsContainerView);
        institutionSpecialConditionsTextView = (TextView) findViewById(R.id.nemplads_institutionSpecialConditionsTextView);

        institutionGetNotifiedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCreateNotificationClicked();
                }
            }
        });

        institutionAddressButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShowOnMapClicked();
                }
            }
        });

        // Grows the list to fit all rows, then hides the button itself. Nothing in the view shows
        // it again until update(Offer[]) receives more than three offers.
        institutionShowMoreOffersButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setInstitutionOffersListViewHeightBasedOnChildren(0);
                setSectionVisible(Section.showMoreOffers, false);
            }
        });

        institutionHeaderImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShowStreetViewClicked();
                }
            }
        });

        // All sections start hidden. Each one appears only when an update method turns it on, and
        // the ones without data stay hidden.
        setAllSectionsVisible(false);
    }

    /**
     * Sets all ten sections to the same visibility, one after another. The loop bound of 10 is
     * fixed and matches the ten Section constants, rather than reading sections.length.
     */
    public void setAllSectionsVisible(boolean visible) {
        Section[] sections = Section.values();

        for (int i = 0; i < 10; ++i) {
            setSectionVisible(sections[i], visible);
        }
    }

    /**
     * Shows either the loading indicator or the content, never both at once. The sections inside
     * the content keep their own visibility.
     */
    public void setLoading(boolean isLoadingValue) {
        loadingView.setVisibility(isLoadingValue ? VISIBLE : GONE);
        contentView.setVisibility(isLoadingValue ? GONE : VISIBLE);
    }

    /**
     * Copies the list into a presized array and hands it to the array overload. offers must be
     * non-null here because size() is called on it.
     */
    public void update(List<Offer> offers) {
        Offer[] offersArray = new Offer[offers.size()];
        update(offers.toArray(offersArray));
    }

    /**
     * A null or empty array hides the offers list and shows the notification banner instead. The
     * header distance text is then left as it was.
     */
    public void update(Offer[] offers) {
        if(offers != null && offers.length > 0) {
            updateOfferListView(offers);
            setSectionVisible(Section.offers, true);
            setSectionVisible(Section.notificationBanner, false);

            // The header distance comes from the first offer only. For example, a first offer with
            // a calculated distance of 2.5 shows the nemplads_distance string, then " 2.5 km".
            Offer firstOffer = offers[0];
            if(firstOffer.isDistanceCalculated()) {
                String distanceText = getContext().getString(R.string.nemplads_distance) + " " + firstOffer.getDistanceFromChildHomeInKilometers() + " km";
                institutionHeaderDistanceTextView.setText(distanceText);
            }
            else {
                institutionHeaderDistanceTextView.setText(getContext().getString(R.string.nemplads_unknown_distance));
            }
        } else {
            setSectionVisible(Section.offers, false);
            setSectionVisible(Section.notificationBanner, true);
        }


        // Only ever turns the show-more section on, when there are more than the three rows the
        // list was sized to. With three or fewer offers it keeps whatever visibility it already
        // had, which is hidden after inflation.
        if(offers != null && offers.length > 3) {
            setSectionVisible(Section.showMoreOffers, true);
        }
    }

    /**
     * Fills every non-offer section from one InstitutionDetails. institutionDetails and its
     * addressInfo are dereferenced without checks, so both must be non-null. The header, address,
     * contact and weekday opening-hours sections are always shown. The weekend, leader and
     * special-conditions sections are shown only when there is data for them.
     */
    public void update(InstitutionDetails institutionDetails) {
        setSectionVisible(Section.institutionHeader, true);
        // The street-view image is loaded and shown only for a non-empty source. Otherwise the
        // image view is removed from the layout, while the name beside it is still set.
        if(institutionDetails.addressStreetViewImageSrc != null && !institutionDetails.addressStreetViewImageSrc.isEmpty()) {
            CommonHelpers.loadNetworkImage(institutionHeaderImageView, institutionDetails.addressStreetViewImageSrc);
            institutionHeaderImageView.setVisibility(VISIBLE);
        }
        else {
            institutionHeaderImageView.setVisibility(GONE);
        }
        institutionHeaderNameTextView.setText(institutionDetails.name);

        setSectionVisible(Section.address, true);
        InstitutionAddressInfo addressInfo = institutionDetails.addressInfo;
        // Both parts must be present to show the street line, and likewise zip and city below. If
        // either part is missing, the line shows the nemplads_contact_info_unknown string instead.
        if(addressInfo.street != null && addressInfo.houseNumber != null) {
            String fullStreetName = institutionDetails.addressInfo.street + " " + institutionDetails.addressInfo.houseNumber;
            institutionAddressStreetTextView.setText(fullStreetName);
        } else {
            institutionAddressStreetTextView.setText(getContext().getString(R.string.nemplads_contact_info_unknown));
        }

        if(addressInfo.zip != null && addressInfo.city != null) {
            String cityAndZip = institutionDetails.addressInfo.zip + " " + institutionDetails.addressInfo.city;
            institutionAddressCityTextView.setText(cityAndZip);
        } else {
            institutionAddressCityTextView.setText(getContext().getString(R.string.nemplads_contact_info_unknown));
        }


        setSectionVisible(Section.contactInformation, true);
        // Null and empty values both fall back to the nemplads_contact_info_unknown string, for
        // phone here and email below.
        if(institutionDetails.phone != null && !institutionDetails.phone.isEmpty()) {
            institutionContactPhoneTextView.setText(institutionDetails.phone);
        } else {
            institutionContactPhoneTextView.setText(getContext().getString(R.string.nemplads_contact_info_unknown));
        }

        if(institutionDetails.email != null && !institutionDetails.email.isEmpty()) {
            institutionContactEmailTextView.setText(institutionDetails.email);
        } else {
            institutionContactEmailTextView.setText(getContext().getString(R.string.nemplads_contact_info_unknown));
        }

        setSectionVisible(Section.openingHours, true);
        // Each weekday shows its open time over its close time on two lines. Only the open time is
        // checked, and the close time is appended as it is. A missing or empty open time shows
        // "00:00" on both lines.
        if(institutionDetails.mondayOpen != null && !institutionDetails.mondayOpen.isEmpty()) {
            String openClosedTimeString = institutionDetails.mondayOpen + "\n" + institutionDetails.mondayClose;
            institutionOpeningHoursMondayTextView.setText(openClosedTimeString);
        } else {
            institutionOpeningHoursMondayTextView.setText("00:00\n00:00");
        }

        if(institutionDetails.tuesdayOpen != null && !institutionDetails.tuesdayOpen.isEmpty()) {
            String openClosedTimeString = institutionDetails.tuesdayOpen + "\n" + institutionDetails.tuesdayClose;
            institutionOpeningHoursTuesdayTextView.setText(openClosedTimeString);
        } else {
            institutionOpeningHoursTuesdayTextView.setText("00:00\n00:00");
        }

        if(institutionDetails.wednesdayOpen != null && !institutionDetails.wednesdayOpen.isEmpty()) {
            String openClosedTimeString = institutionDetails.wednesdayOpen + "\n" + institutionDetails.wednesdayClose;
            institutionOpeningHoursWednesdayTextView.setText(openClosedTimeString);
        } else {
            institutionOpeningHoursWednesdayTextView.setText("00:00\n00:00");
        }

        if(institutionDetails.thursdayOpen != null && !institutionDetails.thursdayOpen.isEmpty()) {
            String openClosedTimeString = institutionDetails.thursdayOpen + "\n" + institutionDetails.thursdayClose;
            institutionOpeningHoursThursdayTextView.setText(openClosedTimeString);
        } else {
            institutionOpeningHoursThursdayTextView.setText("00:00\n00:00");
        }

        if(institutionDetails.fridayOpen != null && !institutionDetails.fridayOpen.isEmpty()) {
            String openClosedTimeString = institutionDetails.fridayOpen + "\n" + institutionDetails.fridayClose;
            institutionOpeningHoursFridayTextView.setText(openClosedTimeString);
        } else {
            institutionOpeningHoursFridayTextView.setText("00:00\n00:00");
        }

        // The weekend row is filled and shown only when openOnWeekends is set. When it is not set,
        // the Saturday and Sunday text is left untouched and the section is hidden.
        if(institutionDetails.openOnWeekends) {
            if(institutionDetails.saturdayOpen != null && !institutionDetails.saturdayOpen.isEmpty()) {
                String openClosedTimeString = institutionDetails.saturdayOpen + "\n" + institutionDetails.saturdayClose;
                institutionOpeningHoursWeekendSaturdayTextView.setText(openClosedTimeString);
            } else {
                institutionOpeningHoursWeekendSaturdayTextView.setText("00:00\n00:00");
            }

            if(institutionDetails.sundayOpen != null && !institutionDetails.sundayOpen.isEmpty()) {
                String openClosedTimeString = institutionDetails.sundayOpen + "\n" + institutionDetails.sundayClose;
                institutionOpeningHoursWeekendSundayTextView.setText(openClosedTimeString);
            } else {
                institutionOpeningHoursWeekendSundayTextView.setText("00:00\n00:00");
            }
            setSectionVisible(Section.openingHoursWeekend, true);
        } else {
            setSectionVisible(Section.openingHoursWeekend, false);
        }


        // A null or empty leader hides the leader section rather than showing placeholder text.
        if(institutionDetails.leader != null && !institutionDetails.leader.isEmpty()) {
            institutionLeaderTextView.setText(institutionDetails.leader);
            setSectionVisible(Section.leader, true);
        } else {
            setSectionVisible(Section.leader, false);
        }


        if(institutionDetails.specialConditions != null && institutionDetails.specialConditions.length > 0) {
            // Each pass rebuilds the text from the previous text, a newline and the next
            // description. For descriptions A and B this gives "\nA", then "\nA\nB".
            String conditionsListText = "";
            for(InstitutionCondition condition : institutionDetails.specialConditions) {
                conditionsListText = CommonHelpers.startBuilderWithTwoStrings(conditionsListText, "\n").append(condition.description).toString();
            }

            // Drops only the first newline, the one in front of the first description, so "\nA\nB"
            // becomes "A\nB".
            conditionsListText = conditionsListText.replaceFirst("\n", "");
            // Fixes the text view to one line per condition, so each description fills one line.
            institutionSpecialConditionsTextView.setLines(institutionDetails.specialConditions.length);
            institutionSpecialConditionsTextView.setText(conditionsListText);
            setSectionVisible(Section.specialConditions, true);
        } else {
            setSectionVisible(Section.specialConditions, false);
        }
    }

    /**
     * Callbacks for the actions this view leaves to its owner: the address button, the header
     * image, the notification banner button and each row's book button, which passes the row's
     * Offer.
     */
    public interface InstitutionOfferDetailListener {
        void onShowOnMapClicked();
        void onShowStreetViewClicked();
        void onCreateNotificationClicked();
        void onBookOfferClicked(Offer offer);
    }
}
