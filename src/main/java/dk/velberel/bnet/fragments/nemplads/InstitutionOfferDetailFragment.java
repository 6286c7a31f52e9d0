/*
 * Shows one institution's details and its offers for a child from a start date, and lets the user
 * book an offer, create a notification for the institution, or open its address on a map or a
 * street-view page. onActivityCreated reads the arguments, starts the institution request and,
 * unless an offers list was passed in, a parallel offers request. Each request clears its own
 * fetching flag on the main thread and hides the spinner only when the other is no longer pending.
 * The view reports user actions through its listener, and booking stores the chosen offer in
 * mOffer before the confirmation dialog's positive button reads it.
 */
package dk.velberel.bnet.fragments.nemplads;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.util.CommonHelpers;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.nemplads.Answer;
import dk.velberel.bnet.models.nemplads.AnswerTypes;
import dk.velberel.bnet.models.nemplads.InstitutionDetails;
import dk.velberel.bnet.models.nemplads.Notification;
import dk.velberel.bnet.models.nemplads.Offer;
import dk.velberel.bnet.views.nemplads.InstitutionOfferDetailView;

import java.util.Date;
import java.util.List;

public class InstitutionOfferDetailFragment extends Fragment implements InstitutionOfferDetailView.InstitutionOfferDetailListener {

    /**
     * These two flags track which of the parallel requests are still pending. Example: if the
     * institution finishes first, isFetchingOffers is still true and the spinner stays; when the
     * offers finish, both are false and it is hidden.
     */
    private boolean isFetchingInstitution = false;
    private boolean isFetchingOffers = false;
    private List<Offer> offers;
    private int institutionId;
    private Date startDate;
    /**
     * onCreateView returns this same instance when it is already set, so the listener and the
     * loaded content survive view recreation, for example when the fragment returns from the back
     * stack.
     */
    private InstitutionOfferDetailView view;
    /**
     * Holds the first element of the details response; it stays null until that arrives, and it is
     * read by the notification, map and street-view handlers.
     */
    private InstitutionDetails institution;
    private int childId;
    /**
     * Set in onBookOfferClicked and read later, at click time, by the dialog's positive-button
     * listener.
     */
    private Offer mOffer;

    /**
     * The flag is raised before the request starts so that an offers response arriving first
     * cannot hide the spinner.
     */
    private void getInstitutionDetails(int institutionId) {
        isFetchingInstitution = true;
        new VolleyFeedHandles(getActivity()).nemplads_getInstitutionDetailsTask(
                institutionId,
                new NetworkListener<InstitutionDetails[]>() {
                    @Override
                    public void onError(String message, int statusCode) {
                        // Flag and view changes are posted to the main looper so they run on the
                        // UI thread, in sequence with the other request's updates, whichever
                        // thread delivers the callback.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                isFetchingInstitution = false;
                                if (!isFetchingOffers) {
                                    view.setLoading(false);
                                }
                            }
                        });
                        Toast.makeText(getActivity(),
                                       message,
                                       Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void acceptResponse(final InstitutionDetails[] data) {
                        // Only the first element is used. A null or empty array hides every
                        // section, and institution keeps its previous value, which is null on the
                        // first load.
                        if (data != null && data.length != 0) {
                            final InstitutionDetails institutionDetails = data[0];
                            // This is assigned before the post, so the click handlers can see the
                            // institution as soon as the response is delivered.
                            institution = institutionDetails;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    isFetchingInstitution = false;
                                    if (!isFetchingOffers) {
                                        view.setLoading(false);
                                    }
                                    view.update(institutionDetails);
                                }
                            });
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    isFetchingInstitution = false;
                                    if (!isFetchingOffers) {
                                        view.setLoading(false);
                                    }
                                    view.setAllSectionsVisible(false);
                                }
                            });
                        }
                    }
                });
    }

    private void getOffers(int childId, int institutionId, Date startDate) {
        isFetchingOffers = true;
        new VolleyFeedHandles(getActivity()).nemplads_getOffers(childId, institutionId, startDate, null,
                new NetworkListener<Offer[]>() {
                    @Override
                    public void onError(String message, int statusCode) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                isFetchingOffers = false;
                                if (!isFetchingInstitution) {
                                    view.setLoading(false);
                                }
                            }
                        });
                        Toast.makeText(getActivity(),
                                       message,
                                       Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void acceptResponse(final Offer[] data) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                isFetchingOffers = false;
                                if (!isFetchingInstitution) {
                                    view.setLoading(false);
                                }
                                // The array goes to the view as received; unlike the details
                                // response, it gets no null or empty check here.
                                view.update(data);
                            }
                        });
                    }
                });
    }

    /**
     * The listener reads mOffer when the button is clicked, not when the dialog is built, so it
     * books whichever offer was chosen last.
     */
    private DialogInterface.OnClickListener getPositiveBookOfferClick() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                view.setLoading(true);
                final Date fromDate = mOffer.getAvailableFromDate();
                final Date toDate = mOffer.getAvailableToDate();
                // The offer's available-from date is sent twice, as the first and as the last date
                // argument, with the available-to date between them.
                new VolleyFeedHandles(getActivity()).nemplads_performEnrollmentTask(childId,
                        mOffer.getInstitutionObjectId(), fromDate, toDate, fromDate,
                        new NetworkListener<Answer>() {
                            @Override
                            public void onError(String message, int statusCode) {
                                view.setLoading(false);
                                Toast.makeText(getActivity(),
                                               getString(R.string.nemplads_book_slot_alert_sign_up_error),
                                               Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void acceptResponse(Answer data) {
                                // Only AnswerTypes.Yes counts as success; any other answer type
                                // restores the view and shows the answer's error message.
                                if (data.getAnswerType() == AnswerTypes.Yes) {
                                    // The toast is created while getActivity is still this
                                    // fragment's host and shown after navigating back to
                                    // SelfServiceFragment. The spinner is left on because this
                                    // screen is being left.
                                    final Toast toast = Toast.makeText(getActivity(),
                                                                       data.getDescription(),
                                                                       Toast.LENGTH_LONG);
                                    ((BNetActivity) getActivity()).goBackToFragment(SelfServiceFragment.class);
                                    toast.show();
                                } else {
                                    view.setLoading(false);
                                    Toast.makeText(getActivity(),
                                                   data.getErrorMessage(),
                                                   Toast.LENGTH_LONG).show();
                                }
                            }
                        });
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bundle.getInt and getLong return 0 for a missing key, so a missing startDate becomes the
        // epoch.
        childId = getArguments().getInt("childId");
        startDate = new Date(getArguments().getLong("startDate"));
        institutionId = getArguments().getInt("institutionId");
        // This list is optional; when it is present, the offers request is skipped.
        offers = getArguments().getParcelableArrayList("offers");

        getInstitutionDetails(institutionId);
        if (offers == null) {
            getOffers(childId, institutionId, startDate);
        } else {
            // isFetchingOffers stays false on this path, so the institution response alone turns
            // the spinner off.
            view.update(offers);
        }
    }

    @Override
    public void onBookOfferClicked(Offer offer) {
        mOffer = offer;
        // The message formats the resource pattern with the static SelfServiceFragment.childName,
        // the institution name and the offer's from date.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.nemplads_offer_book))
                .setMessage(String.format(getString(R.string.nemplads_book_slot_alert),
                                          SelfServiceFragment.childName,
                                          mOffer.getInstitutionName(),
                                          mOffer.getAvailableFromDate()))
                .setPositiveButton(getString(R.string.nemplads_book_slot_alert_confirm),
                                   getPositiveBookOfferClick())
                .setNegativeButton(getString(R.string.nemplads_book_slot_alert_cancel),
                                   new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {
                                           dialog.dismiss();
                                       }
                                   }).create();
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateNotificationClicked() {
        // The institution must already be loaded, because its name and objectId are read here
        // together with the search start date and the child.
        final Notification notification = new Notification(institution.name,
                                                            institution.objectId,
                                                            startDate,
                                                            childId);

        // The last argument is the endpoint path used for this request.
        new VolleyFeedHandles(getActivity()).nemplads_createDeleteNotification(notification,
                new NetworkListener<Answer>() {
                    @Override
                    public void onError(String message, int statusCode) {
                        // The raw HTTP status code is appended directly to the error text.
                        Toast.makeText(getActivity(),
                                       getString(R.string.neplads_notification_created_institution_offer_error) +
                                       statusCode,
                                       Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void acceptResponse(Answer data) {
                        Toast.makeText(getActivity(),
                                       getString(R.string.neplads_notification_created_institution_offer),
                                       Toast.LENGTH_LONG).show();
                        // On success this screen is popped, which returns the user to the previous
                        // fragment.
                        getFragmentManager().popBackStack();
                    }
                },
                "api/notification/createnotification");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        if (view != null) {
            return view;
        }
        view = (InstitutionOfferDetailView) inflater.inflate(R.layout.nemplads_institution_offer_detail_fragment,
                                                              container, false);
        // The spinner is on from creation until the pending requests complete.
        view.setLoading(true);
        view.listener = this;
        return view;
    }

    @Override
    public void onShowOnMapClicked() {
        // The handler does nothing until an institution with address info is loaded.
        if (institution != null && institution.addressInfo != null) {
            // The address is built as "houseNumber,street,city,zip", with null parts left empty.
            // For example, "12", "Main", null and "8000" give "12,Main,,8000". This text is
            // URI-encoded, appended to the maps query URL and opened with ACTION_VIEW.
            StringBuilder builder = new StringBuilder();
            String houseNumber =
                    institution.addressInfo.houseNumber == null ?
                            "" :
                            institution.addressInfo.houseNumber;
            builder.append(houseNumber).append(",");
            String street = institution.addressInfo.street == null ?
                    "" :
                    institution.addressInfo.street;
            builder.append(street).append(",");
            String city = institution.addressInfo.city == null ?
                    "" :
                    institution.addressInfo.city;
            builder.append(city).append(",");
            String zip = institution.addressInfo.zip == null ?
                    "" :
                    institution.addressInfo.zip;
            builder.append(zip);
            String url = CommonHelpers
                    .startBuilder("http://maps.google.co.in/maps?q=")
                    .append(Uri.encode(builder.toString())).toString();
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                       Uri.parse(url));
            startActivity(intent);
        }
    }

    @Override
    public void onShowStreetViewClicked() {
        String streetViewHref = institution.addressStreetViewHref;
        // A null or empty link does nothing; otherwise the link is opened inside the app in
        // WebContentFragment, passed under the key "Uri".
        if (streetViewHref != null && !streetViewHref.isEmpty()) {
            Bundle b = new Bundle();
            b.putSerializable("Uri", streetViewHref);
            Fragment fragment = new WebContentFragment();
            fragment.setArguments(b);
            ((BNetActivity) getActivity()).switchFragment(fragment);
        }

    }
}
