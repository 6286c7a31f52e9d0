/*
 * Shows the offers found in a search as map markers, one per institution, and opens the detail
 * screen when a marker's info window is tapped. Once the activity is ready, it reads the offers
 * and search parameters from the arguments and groups the offers by institution. When the map is
 * ready, InitMapTask places markers on a background thread, using stored coordinates or a Geocoder
 * lookup. Marker creation is posted to the UI thread, while the camera bounds are gathered in
 * builder. The task then fits the camera to those bounds, waiting for layout if the map has not
 * been measured yet.
 */
package dk.velberel.bnet.fragments.nemplads;

import android.annotation.SuppressLint;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.nemplads.Offer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SearchResultMapFragment extends SupportMapFragment {
    public Date startDate;
    public Date endDate;
    public int childId;
    /**
     * Set by addMarker once any position is included, so the task knows whether build() has points
     * to work from.
     */
    public boolean builderHasPoints = false;

    /**
     * Guards setup so it runs once per view; onDestroyView clears it so a recreated view gets
     * markers again.
     */
    private boolean once = false;

    /**
     * Created in onMapReady before the task starts; filled from the background thread and read
     * there to build the bounds.
     */
    public LatLngBounds.Builder builder;
    /**
     * Maps each placed marker back to its institution's offers for the info window click; filled
     * on the UI thread.
     */
    public HashMap<Marker, List<Offer>> markerLookup;
    public GoogleMap map;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        once = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Skips a second setup while the current view still exists, so markers are not added
        // twice.
        if (once) return;
        once = true;

        // "offers" is required for a map to be drawn; childId and startDate must also be present,
        // as they are passed on to the detail screen.
        ArrayList<Offer> offerList = getArguments().getParcelableArrayList("offers");
        childId = getArguments().getInt("childId");

        startDate = new Date(getArguments().getLong("startDate"));
        if (getArguments().containsKey("endDate")) {
            endDate = new Date(getArguments().getLong("endDate"));
        }

        // Without offers the map is never requested, so no markers, camera move or click handling
        // are set up.
        if (offerList == null) return;

        // Group offers by institution
        final ArrayList<List<Offer>> groupedOffers = new ArrayList<>();
        // Same grouping as the list screen: groups appear in first-seen order, and each holds
        // offers with one institution id.
        for (Offer offer : offerList) {
            boolean added = false;
            for (List<Offer> group : groupedOffers) {
                if (group.size() > 0 && group.get(0).getInstitutionObjectId() == offer.getInstitutionObjectId()) {
                    group.add(offer);
                    added = true;
                    break;
                }
            }

            if (!added) {
                ArrayList<Offer> newGroup = new ArrayList<>();
                newGroup.add(offer);
                groupedOffers.add(newGroup);
            }
        }

        markerLookup = new HashMap<>(groupedOffers.size());

        // Captured so the task can hold the fragment through a WeakReference from inside this
        // callback.
        final SearchResultMapFragment thisFragment = this;

        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;

                if (map == null) return;
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                // Taps on an info window are matched through markerLookup; a marker missing from
                // the map is ignored.
                map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        List<Offer> offerGroup = markerLookup.get(marker);
                        if (offerGroup != null) {
                            transitionToFragment(offerGroup);
                        }
                    }
                });

                // Move camera to the Copenhagen area
                LatLng cameraPos = new LatLng(55.749144, 12.549448);
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(cameraPos, 11));

                // A fresh builder for each map setup, so bounds from an earlier view are not
                // carried over.
                builder = new LatLngBounds.Builder();

                SearchResultMapFragment.InitMapTask initMapTask = new SearchResultMapFragment.InitMapTask(thisFragment, groupedOffers);
                initMapTask.execute();
            }
        });
    }

    /**
     * Runs geocoding off the main thread, since Geocoder lookups block, and posts all map work
     * back to the UI thread.
     */
    public static class InitMapTask extends AsyncTask<Void, Void, Void> {
        /**
         * Weak, so a pending task does not keep a closed fragment alive; a cleared reference ends
         * the task at once.
         */
        private WeakReference<SearchResultMapFragment> fragmentReference;
        private List<List<Offer>> groupedOffers;

        public InitMapTask(SearchResultMapFragment context, List<List<Offer>> groupedOffers) {
            fragmentReference = new WeakReference<>(context);
            this.groupedOffers = groupedOffers;
        }

        @Override
        public Void doInBackground(Void... params) {
            final SearchResultMapFragment fragment = fragmentReference.get();
            if (fragment == null) return null;

            Locale locale = Config.locale;
            Geocoder geocoder = new Geocoder(fragment.getActivity(), locale);

            // Any exception, such as a failed lookup or bad coordinate text, ends the whole task:
            // later groups get no marker and the camera is not moved.
            for (List<Offer> offerGroup : groupedOffers) {
                try {
                    fragment.addMarker(offerGroup, geocoder);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            // Captured here for use in the layout fallback below, which waits on this view's tree.
            final View mapView =  fragment.getView();
            // With no marker positions, two fixed points are included, because
            // LatLngBounds.Builder.build() throws when nothing was included.
            if (!fragment.builderHasPoints) {
                fragment.builder.include(new LatLng(55.727013, 12.493143));
                fragment.builder.include(new LatLng(55.778504, 12.615366));
            }

            // Get map bounds
            final LatLngBounds bounds = fragment.builder.build();

            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Fits the bounds with 50 px padding, animated over 1500 ms.
                        fragment.map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50), 1500, null);
                    }
                    // Thrown when the map has not been laid out yet
                    catch (IllegalStateException e)
                    {
                        // Move the camera once the layout is done
                        if(mapView.getViewTreeObserver().isAlive())
                            mapView.getViewTreeObserver().addOnGlobalLayoutListener(fragment.getGlobalLayoutListener(mapView, bounds));
                    }
                }
            });
            return null;
        }
    }

    /**
     * The layout needs to have been completed in its final size before this can be done
     * @return OnGlobalLayoutListener to move the camera
     */
    private ViewTreeObserver.OnGlobalLayoutListener getGlobalLayoutListener(final View map, final LatLngBounds bounds) {
        // Removes itself first, so the camera move runs on the first layout only and not on every
        // later layout pass.
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // We are done, remove listener from map
                map.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                SearchResultMapFragment.this.map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50), 1500, null);
            }
        };
    }

    /**
     * Adds a marker for an institution.
     */
    private void addMarker(final List<Offer> offerGroup, final Geocoder geocoder) throws IOException {
        // The first offer stands for the whole group, as every member shares its institution.
        final Offer offer = offerGroup.get(0);

        // Stored coordinates are used only when both strings are non-empty; parseDouble throws on
        // malformed text, which ends InitMapTask.
        if (offer.getLatitude() != null && offer.getLatitude().length() > 0 && offer.getLongitude() != null && offer.getLongitude().length() > 0) {
            final LatLng position = new LatLng(Double.parseDouble(offer.getLatitude()), Double.parseDouble(offer.getLongitude()));

            // Map markers must be created on the UI thread, so only this part is posted; the
            // lookup entry is written when it runs.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Marker marker = map.addMarker(new MarkerOptions()
                            .position(position)
                            .title(offer.getInstitutionName())
                            .snippet(offer.getAddress()));
                    markerLookup.put(marker, offerGroup);
                }
            });

            // Included right away on this thread, so the bounds are complete before the task
            // builds them, even if the posted marker is not yet on the map.
            builder.include(position);
            builderHasPoints = true;
        }
        // Geocode address
        else {
            // Looks up at most one match for the address text; this blocks, which is why addMarker
            // runs in InitMapTask.
            List<Address> addresses = geocoder.getFromLocationName(offer.getAddress(), 1);

            // No match means no marker and no bounds point for this institution.
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                final LatLng position = new LatLng(address.getLatitude(), address.getLongitude());

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Marker marker = map.addMarker(new MarkerOptions()
                                .position(position)
                                .title(offer.getInstitutionName())
                                .snippet(offer.getAddress()));
                        markerLookup.put(marker, offerGroup);
                    }
                });

                builder.include(position);
                builderHasPoints = true;
            }
        }
    }

    /**
     * Opens the detail screen for one institution, passing the group's offers, the search
     * parameters and the institution id of its first offer.
     */
    private void transitionToFragment(List<Offer> offerGroup) {
        Bundle bundle = new Bundle();
        // Groups are built as ArrayList in onActivityCreated, so the cast holds.
        bundle.putParcelableArrayList("offers", (ArrayList<Offer>)offerGroup);
        bundle.putInt("childId", childId);
        bundle.putLong("startDate", startDate.getTime());
        bundle.putInt("institutionId", offerGroup.get(0).getInstitutionObjectId());
        if (endDate != null) {
            bundle.putLong("endDate", endDate.getTime());
        }

        InstitutionOfferDetailFragment fragment = new InstitutionOfferDetailFragment();
        fragment.setArguments(bundle);
        ((BNetActivity) getActivity()).switchFragment(fragment);
    }
}
