/*
 * Shows the result of an offer search for one child as a list of institutions, with a map icon
 * that opens the same offers on a map. When the hosting activity is ready, it reads the search
 * parameters from the arguments and asks the feed for offers. The response is kept in mOffers,
 * grouped by institution and bound to the list through OfferGroupAdapter. Tapping a row opens
 * InstitutionOfferDetailFragment for that institution, and tapping the map icon opens
 * SearchResultMapFragment with all offers. The inflated view is cached and handed back on later
 * calls to onCreateView, so a result that has already loaded survives back navigation.
 */
package dk.velberel.bnet.fragments.nemplads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.api.VolleySingleton;
import dk.velberel.bnet.api.image.RoundedNetworkImageView;
import dk.velberel.bnet.models.nemplads.Offer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchResultFragment extends Fragment {
    private static final SparseIntArray ActionLookup = new SparseIntArray();

    /**
     * Full, ungrouped offer list from the last successful fetch. The map icon passes it on as is,
     * and a non-null value lets onActivityCreated skip the fetch when a saved state exists.
     */
    public List<Offer> mOffers;
    public Menu mMenu;

    public Date startDate;
    /**
     * Optional: set only when the arguments carry "endDate", so null means no end date is sent to
     * the offer search or to the map.
     */
    public Date endDate;
    public int institutionId;
    public int childId;

    /**
     * Cached root view, returned by onCreateView instead of inflating again.
     */
    private View main;

    public SearchResultFragment() {
        ActionLookup.put(R.id.nemplads_result_map, 6);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("Hidden", isHidden());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The arguments must hold childId, institutionId and startDate in epoch milliseconds; a
        // missing int reads as 0 and a missing startDate as the epoch.
        childId = getArguments().getInt("childId");
        institutionId = getArguments().getInt("institutionId");

        startDate = new Date(getArguments().getLong("startDate"));
        if(getArguments().containsKey("endDate"))
            endDate = new Date(getArguments().getLong("endDate"));

        // Fetches on a first start and whenever no offers are held yet; only a restored fragment
        // that still holds offers skips the request.
        if(savedInstanceState == null || mOffers == null) {
            VolleyFeedHandles volleyFeedHandles = new VolleyFeedHandles(getActivity());
            volleyFeedHandles.nemplads_getOffers(childId, institutionId, startDate, endDate, new NetworkListener<Offer[]>() {
                @Override
                public void acceptResponse(Offer[] data) {
                    // Kept as an ArrayList so the map icon can later put it into a Bundle as a
                    // parcelable list.
                    mOffers = new ArrayList<Offer>(Arrays.asList(data));
                    setOffers(mOffers);
                }

                @Override
                public void onError(String error, int statusCode) {
                    // The response can arrive after the fragment has left its activity, so the
                    // loading view and toast are only touched while it is attached.
                    if(getActivity() != null) {
                        getActivity().findViewById(R.id.llLoading).setVisibility(View.GONE);
                        Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
        if (savedInstanceState != null) {
            // Reads back the flag written in onSaveInstanceState and hides this fragment again in
            // a transaction of its own.
            if (savedInstanceState.getBoolean("Hidden")) {
                // Restore the hidden state
                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.hide(this);
                transaction.commit();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Hides the loading view and shows the offers, or a dialog if there are none.
     */
    private void setOffers(final List<Offer> offers) {
        // Same attached check as onError, because this runs from the network callback.
        if(getActivity() != null) {
            getActivity().findViewById(R.id.llLoading).setVisibility(View.GONE);

            // An empty or null list takes the dialog path, whose confirm button pops the back
            // stack and leaves this result screen.
            if (offers != null && offers.size() > 0)
                initAdapterAndMenu(offers);
            else {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.nemplads_offer_alert_no_available_slots_title))
                        .setMessage(getString(R.string.nemplads_offer_alert_no_available_slots_message))
                        .setPositiveButton(getString(R.string.nemplads_offer_alert_no_available_slots_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getFragmentManager().popBackStack();
                            }
                        })
                        .create();
                alertDialog.show();
            }
        }
    }

    /**
     * Builds institution groups, binds them to the list, wires row taps to the detail screen and
     * the map icon to the map screen, then makes both visible.
     */
    private void initAdapterAndMenu(List<Offer> offers) {
        // Group offers by institution
        ArrayList<List<Offer>> groupedOffers = new ArrayList<List<Offer>>();
        // Linear grouping that keeps first-seen order: offers for institutions 3, 5, 3 give groups
        // [3, 3] and [5], each in input order.
        for(Offer offer : offers){
            boolean added = false;
            for(List<Offer> group : groupedOffers){
                // Only a group's first offer is compared, since every member shares its
                // institution id; groups are never empty.
                if(group.size() > 0 && group.get(0).getInstitutionObjectId() == offer.getInstitutionObjectId()){
                    group.add(offer);
                    added = true;
                    break;
                }
            }

            if(!added){
                ArrayList<Offer> newGroup = new ArrayList<Offer>();
                newGroup.add(offer);
                groupedOffers.add(newGroup);
            }
        }

        OfferGroupAdapter adapter = new OfferGroupAdapter(groupedOffers, getActivity());

        // These views are looked up through the activity, which works only once this fragment's
        // layout is attached to it.
        ListView offersLV = ((ListView) getActivity().findViewById(R.id.lvOffers));
        offersLV.setAdapter(adapter);
        offersLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each group was created as an ArrayList above, so the cast holds, and the whole
                // group goes to the detail screen as "offers".
                ArrayList<Offer> offerGroup = (ArrayList<Offer>) ((OfferGroupAdapter)parent.getAdapter()).getItem(position);

                // The group's first offer stands in for the institution, as all offers in it share
                // the same id.
                Offer offerForInstitution = offerGroup.get(0);
                Bundle bundle = new Bundle();
                bundle.putInt("childId", childId);
                bundle.putInt("institutionId", offerForInstitution.getInstitutionObjectId());
                bundle.putLong("startDate", startDate.getTime());
                bundle.putParcelableArrayList("offers", offerGroup);

                InstitutionOfferDetailFragment fragment = new InstitutionOfferDetailFragment();
                fragment.setArguments(bundle);
                ((BNetActivity) getActivity()).switchFragment(fragment);
            }
        });
        offersLV.setVisibility(View.VISIBLE);

        // The map screen gets the ungrouped list and groups it again on its own.
        View mapIcon = getActivity().findViewById(R.id.nemplads_map_icon);
        mapIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Show map view
                ArrayList<Offer> offerList = (ArrayList)mOffers;

                Bundle args = new Bundle();
                args.putInt("childId", childId);
                args.putLong("startDate", startDate.getTime());
                args.putParcelableArrayList("offers", offerList);
                // Passes endDate only when one was given, matching how it was read from this
                // fragment's arguments.
                if (endDate != null) {
                    args.putLong("endDate", endDate.getTime());
                }

                SearchResultMapFragment fragment = new SearchResultMapFragment();
                fragment.setArguments(args);
                ((BNetActivity) getActivity()).switchFragment(fragment);
            }
        });
        mapIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returns the cached view so the list and its adapter are kept when the fragment comes
        // back from the back stack.
        if(main != null)
            return main;

        main = inflater.inflate(R.layout.nemplads_search_result, container, false);
        return main;
    }

    /**
     * Adapter with one row per institution group, showing data from the group's first offer and
     * the size of the group.
     */
    public static class OfferGroupAdapter extends ArrayAdapter<List<Offer>> {
        public LayoutInflater inflater;
        private List<List<Offer>> groupedOffers;
        private Locale locale;
        private final Context mContext;

        public OfferGroupAdapter(List<List<Offer>> groupedOffers, Context context) {
            super(context, R.layout.nemplads_offergroup_row_item, groupedOffers);
            locale = Config.locale;
            this.groupedOffers = groupedOffers;
            inflater = LayoutInflater.from(context);
            mContext = context;
        }

        /**
         * Reuses convertView when the list supplies one, and otherwise inflates the row layout.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.nemplads_offergroup_row_item, parent, false);
            }

            List<Offer> offerGroup = groupedOffers.get(position);

            TextView tv1 = (TextView) convertView.findViewById(R.id.tv1);
            TextView tv2 = (TextView) convertView.findViewById(R.id.tv2);
            TextView tv3 = (TextView) convertView.findViewById(R.id.tv3);
            RoundedNetworkImageView nivHeader = (RoundedNetworkImageView) convertView.findViewById(R.id.nemplads_institutionHeaderImageView);
            // Groups from initAdapterAndMenu always hold at least one offer, so this branch runs
            // for every row they produce.
            if (offerGroup != null && offerGroup.size() != 0) {
                Offer offer = offerGroup.get(0);
                tv1.setText(offer.getInstitutionName());

                // Shows the distance only when the offer reports that it was calculated; otherwise
                // a fixed "unknown" text is shown.
                if(offer.isDistanceCalculated())
                    tv2.setText(mContext.getString(R.string.nemplads_distance) + " " + offer.getDistanceFromChildHomeInKilometers() + " km");
                else
                    tv2.setText(mContext.getString(R.string.nemplads_unknown_distance));

                // The count is the group size followed by a label, e.g. a group of 3 shows "3 "
                // plus the offers-count string.
                tv3.setText(offerGroup.size() + " " + mContext.getString(R.string.nemplads_offers_count));

                String url = offer.getStreetViewImageSource();
                // The header image is hidden when no street view source is given, so a recycled
                // row does not show another institution's image.
                if(url != null) {
                    nivHeader.setVisibility(View.VISIBLE);
                    nivHeader.setImageUrl(url, VolleySingleton.getInstance().getImageLoader());
                }
                else
                    nivHeader.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
