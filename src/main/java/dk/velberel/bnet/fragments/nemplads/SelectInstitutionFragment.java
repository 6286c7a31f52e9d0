/*
 * Lists the institutions that are relevant to a child from a start date, and opens the detail
 * screen for the one tapped. Each time the activity is ready, it reads childId and startDate from
 * the arguments and requests the institutions. On success it shows their names in a ListView in
 * the same order as the institutions array, which row taps index into. The inflated view is
 * cached, and setLoading switches between the progress view and the list.
 */
package dk.velberel.bnet.fragments.nemplads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.nemplads.Institution;

import java.util.Date;

public class SelectInstitutionFragment extends Fragment {
    private View rootView;
    private ListView institutionsListView;
    private View loadingView;

    private int childId;
    private Date startDate;
    /**
     * Same order as the list rows, so a tapped position indexes it directly.
     */
    private Institution[] institutions;

    public SelectInstitutionFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        childId = getArguments().getInt("childId");
        startDate = new Date(getArguments().getLong("startDate"));

        // Fetches on every onActivityCreated, including when the cached view is shown again.
        getInstitutions();
    }

    private void getInstitutions() {
        new VolleyFeedHandles(getActivity()).nemplads_getRelevantInstitutions(childId, startDate, new NetworkListener<Institution[]>() {
            @Override
            public void acceptResponse(Institution[] data) {
                institutions = data;
                // One name per institution, in array order, so positions line up with the
                // institutions array.
                final String[] listItems = new String[institutions.length];
                for (int i = 0; i < institutions.length; i++) {
                    listItems[i] = institutions[i].getName();
                }
                // List and loading views are changed on the main thread, whatever thread delivers
                // the response.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, listItems);
                        institutionsListView.setAdapter(adapter);
                        setLoading(false);
                    }
                });
            }

            @Override
            public void onError(final String error, int statusCode) {
                // Hides the progress view on the main thread; the error text is shown as a toast.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        setLoading(false);
                    }
                });
                Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the cached view, which keeps the existing adapter and click listener.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.nemplads_select_institution_fragment, container, false);
        institutionsListView = (ListView) rootView.findViewById(R.id.listView);
        loadingView = rootView.findViewById(R.id.pbLoading);
        // Starts in the loading state until the request completes.
        setLoading(true);

        institutionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt("childId", childId);
                bundle.putLong("startDate", startDate.getTime());
                // Only the institution id is passed, with no offers list, so the detail screen
                // gets no preloaded offers from here.
                bundle.putInt("institutionId", institutions[position].getObjectId());

                InstitutionOfferDetailFragment fragment = new InstitutionOfferDetailFragment();
                fragment.setArguments(bundle);
                ((BNetActivity) getActivity()).switchFragment(fragment);
            }
        });

        return rootView;
    }

    /**
     * Needs onCreateView to have run first, since both views are set there.
     */
    public void setLoading(boolean isLoading) {
        loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        institutionsListView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }
}
