/*
 * Shows the profile's children with their latest contact book messages and opens a child's message
 * thread when a row is tapped. Each onResume calls fetchChildrenData, which shows a progress
 * message and requests the children over the network. It keeps only the items that match a profile
 * child with messenger access, then hands the list to initAdapter. getRealView has to run first,
 * because the fetch writes to the progress views and the adapter goes onto the RecyclerView that
 * initView looks up.
 */
package dk.velberel.bnet.contactbook.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.badges.BadgeHelper;
import dk.velberel.bnet.contactbook.adapters.ContactBookChildRecycleAdapter;
import dk.velberel.bnet.contactbook.models.ContactBookChildItem;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ContactBookChildListFragment extends BaseFragment {

    private View mView;
    private LayoutInflater mInflater;
    private ContactBookChildRecycleAdapter recyleAdapter;
    private EmptyRecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private TextView mProgressText;
    private ArrayList<ContactBookChildItem> mChildViewItem;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Last filtered network result. It is null until the first successful response, and while it
     * is null initAdapter does nothing.
     */
    private List<ContactBookChildItem> mData;
    private boolean mUpdatingAdapterList;

    public static ContactBookChildListFragment newInstance() {
        ContactBookChildListFragment fragment = new ContactBookChildListFragment();
        fragment.init();
        return fragment;
    }

    private void initView()    {
        mRecyclerView = mView.findViewById(R.id.contactbook_child_list);
        mProgressBar =  mView.findViewById(R.id.fragment_contactbook_progress);
        mProgressText = mView.findViewById(R.id.fragment_contactbook_progress_text);
        topbar = (MenuTopbar) mView.findViewById(R.id.dual_header_top_bar);
        // The title depends on a config key. If the key matches neither value, setupTopbar is not
        // called here.
        if (Config.client_translation_key_contactbook.equals("contact_book_title"))
            setupTopbar(getResources().getString(R.string.contact_book_title), false, false);
        else if (Config.client_translation_key_contactbook.equals("contact_book_title_alt"))
            setupTopbar(getResources().getString(R.string.contact_book_title_alt), false, false);
        // Specify a LinearLayoutManager for the RecyclerView
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
    }

    private void initAdapter() {
        if(mData!=null){
            // The adapter is created and attached once. Later responses only pass the new list to
            // updateAdapter.
            if(recyleAdapter==null){
                recyleAdapter = new ContactBookChildRecycleAdapter(mData, getActivity(), new ContactBookChildRecycleAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(ContactBookChildItem item) {
                        ContactBookMessagesFragment messagesFragment
                                = ContactBookMessagesFragment.newInstance(item.getObjectId());
                        // The message badge for the child is cleared only when the profile holds
                        // badge counts. The activity then refreshes its badges before the switch
                        // to the messages fragment.
                        if((Profile.getInstance().getBadgeCounts())!=null){
                            BadgeHelper.removeBadgeCountFromChildMessage(item.getObjectId());
                            ((BNetActivity)getActivity()).setupBadges();
                        }
                        ((BNetActivity)(getActivity())).switchFragment(messagesFragment);
                    }
                });
                mRecyclerView.setAdapter(recyleAdapter);
            }else{
                recyleAdapter.updateAdapter(mData);
            }
        }
    }

    private void setProgressVisibility(String text, boolean progMsg, boolean list) {
        mProgressText.setText(text);
        // The bar and its text are always shown or hidden together.
        mProgressBar.setVisibility(progMsg?View.VISIBLE:View.GONE);
        mProgressText.setVisibility(progMsg?View.VISIBLE:View.GONE);
    }


    public void fetchChildrenData() {
        setProgressVisibility(getString(R.string.contact_book_fetching_data), true, false);
        new VolleyFeedHandles(getActivity()).getContactBookChildrenWithLatestMessages(new NetworkListener<ContactBookChildItem[]>() {
            @Override
            public void acceptResponse(ContactBookChildItem[] result) {

                List<Child> children = Profile.getInstance().getChildList();
                ArrayList<ContactBookChildItem> childrenList = new ArrayList<>();

                // The profile's children drive the outer loop, so the list follows profile order.
                // For example, profile ids 3 and 7 with result ids 7, 3 and 9 give the order 3, 7,
                // and 9 is dropped. A result item is also dropped when its child lacks messenger
                // access.
                for (Child child: children) {
                    for (ContactBookChildItem childItem: result) {
                        if (child.id == childItem.getObjectId().intValue() && (Profile.getInstance().doesChildHasAccess(child.id, ConfigUtils.CustomerFeatureType.MESSENGER))) {
                            // Result items are changed in place so that the profile's portrait and
                            // display name replace whatever the response carried.
                            childItem.setPortraitUrl(child.profileImageUrl);
                            childItem.setName(child.getDisplayName());

                            childrenList.add(childItem);
                        }
                    }
                }

                mData = childrenList;

                setProgressVisibility("", false, true);
                initAdapter();
            }

            @Override
            public void onError(String message, int statuscode) {
                // The progress message is hidden before the context check. If the fragment is
                // detached, the toast is skipped.
                setProgressVisibility("", false, true);
                if (getContext() == null) return;
                Toast.makeText(getContext(), getContext().getResources().getText(R.string.general_error), Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater and the inflated view are kept across calls, so a recreated view reuses the
        // same layout. initView still runs each time to rebind the views and the topbar.
        if (mInflater == null) {
            mInflater = inflater;
        }
        if (mView == null) {
            mView = mInflater.inflate(R.layout.fragment_contactbook_childlist, container, false);
        }
        initView();
        return mView;
    }
    @Override
    public void normalResume() {

    }

    @Override
    public void onResume() {

        super.onResume();
        // The data is fetched on every resume, so coming back from a message thread reloads the
        // children and their latest messages.
        fetchChildrenData();
    }

    public void init() {

    }

}
