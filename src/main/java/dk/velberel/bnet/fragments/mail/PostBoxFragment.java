/*
 * Shows a paged list of mail messages for one mailbox and reloads it on pull-to-refresh, on resume
 * and on search. newInstance calls init to set the mailbox id and slide type before getRealView
 * builds the views, adapter, swipe helper and endless scroll listener. Each page request goes
 * through addItems to VolleyFeedHandles, and the result comes back to acceptResponse or onError on
 * this fragment. The atPage counter, the scroll listener's own page and inSearchMode together
 * decide which page and which request type is sent next. On pause, the adapter's pending delete
 * queue is uploaded.
 */
package dk.velberel.bnet.fragments.mail;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;

import dk.velberel.bnet.R;
import dk.velberel.bnet.abstracts.EndlessRecyclerOnScrollListener;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.models.PostMessage;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.postutils.PostBoxAdapter;
import dk.velberel.bnet.postutils.PostItemTouchHelperCallback;
import dk.velberel.bnet.utils.SlideType;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.views.EmptyRecyclerView;
import dk.velberel.bnet.views.OnDetailsSwitch;

public class PostBoxFragment extends BaseFragment implements NetworkListener<PostMessage[]>{

    /**
     * Set only through init; it picks the header text and is sent with every page request.
     */
    private int mMailboxId;

    private LinearLayoutManager mLayoutManager;

    private EmptyRecyclerView mRecyclerView;
    private PostBoxAdapter adapter;

    private ItemTouchHelper mItemTouchHelper;
    private SwipeRefreshLayout swipeContainer;
    private ImageView empty;

    private FloatingActionButton fab;
    private ImageView searchIcon;

    private TextView headerText;
    private EditText searchTextField;

    private SlideType mSlideType;

    /**
     * 1-based number of the last requested page: fetchData resets it to 1, and each
     * scroll-triggered load increments it before requesting.
     */
    private int atPage = 1;

    /**
     * Created on the first request in addItems and reused for all later ones.
     */
    private VolleyFeedHandles vfh;

    /**
     * Toggled by the search icon; while true, every page request reads the search field's current
     * text, so later pages use whatever the field holds at that moment.
     */
    private boolean inSearchMode = false;


    /**
     * Assigned in getRealView, like adapter and swipeContainer, so fetchData and refresh need the
     * view to have been built first.
     */
    private EndlessRecyclerOnScrollListener scrollListener;

    public PostBoxFragment() {
    }

    /**
     * Starts over: the adapter is emptied before page 1 is requested, so acceptResponse appends
     * into an empty list, and the listener's page is reset along with atPage so scrolling
     * continues from page 2.
     */
    private void fetchData() {
        adapter.clear();
        atPage = 1;
        scrollListener.resetCurrentPage();
        addItems(atPage);
    }


    /**
     * The parameter shadows the field; the caller passes the page to load, and the reply arrives
     * at acceptResponse or onError.
     */
    private void addItems(int atPage) {
        if (vfh == null) {
            vfh = new VolleyFeedHandles(getActivity());
        }

        if (inSearchMode) {
            vfh.getPostForMailboxWithSearchTerm(mMailboxId, atPage, searchTextField.getText().toString(), PostBoxFragment.this);
        } else {
            vfh.getPostForMailbox(mMailboxId, atPage, PostBoxFragment.this);
        }

    }

    /**
     * Ids 1 to 4 map to the sent, inbox, trashbin and archive string resources; any other id gives
     * an empty header.
     */
    private String getHeaderText() {
        switch (mMailboxId) {
            case 1:
                return getString(R.string.drawer_nav_mail_group_item_sent);
            case 2:
                return getString(R.string.drawer_nav_mail_group_item_inbox);
            case 3:
                return getString(R.string.drawer_nav_mail_group_item_trashbin);
            case 4:
                return getString(R.string.drawer_nav_mail_group_item_archive);

        }
        return "";
    }

    /**
     * init runs before the view exists, because getRealView reads mSlideType and mMailboxId.
     */
    public static PostBoxFragment newInstance(SlideType type, int mailboxId) {
        PostBoxFragment frag = new PostBoxFragment();
        frag.init(type, mailboxId);
        return frag;
    }

    /**
     * Turns the spinner on before reloading; acceptResponse or onError turns it off.
     */
    private void refresh() {
        swipeContainer.setRefreshing(true);
        fetchData();
    }

    public int getMailboxId() {
        return this.mMailboxId;
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_post_box, container, false);

        swipeContainer = view.findViewById(R.id.postbox_swipe_container);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(R.color.main);

        // Posted to the view's message queue, so the spinner is switched on after inflation
        // instead of during it.
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });

        // The hosting activity must implement OnDetailsSwitch, and the layout root must be a
        // RelativeLayout, or these casts throw ClassCastException.
        adapter = new PostBoxAdapter(getActivity(), mSlideType,(OnDetailsSwitch) getActivity(), (RelativeLayout) view);
        mRecyclerView = (EmptyRecyclerView) view.findViewById(R.id.postbox_recyclerview);

        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setAdapter(adapter);

        empty = view.findViewById(R.id.fragment_post_empty);

        // Swipe gestures act on the same adapter and use the same slide type as the list.
        ItemTouchHelper.Callback callback = new PostItemTouchHelperCallback(adapter, mSlideType);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);


        // onLoadMore ignores current_page and advances the fragment's own atPage counter instead.
        scrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                atPage++;
                addItems(atPage);
            }

            @Override
            public void onScrollChange(int dx, int dy) {

            }
        };

        mRecyclerView.setOnScrollListener(scrollListener);

        headerText = view.findViewById(R.id.postbox_header_text);
        headerText.setText(getHeaderText());

        searchTextField = view.findViewById(R.id.postbox_header_edittext);
        searchTextField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME search action is consumed; it reloads from page 1 with the current
                // text. Other actions return false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    refresh();
                    ViewUtils.setKeyboardVisible(false, getActivity(), searchTextField);
                    handled = true;
                }
                return handled;
            }
        });

        searchIcon = view.findViewById(R.id.postbox_header_search);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field's visibility is the toggle state. Opening only enters search mode and
                // waits for the search action. Closing clears the text, leaves search mode and
                // reloads the unfiltered list.
                if (searchTextField.getVisibility() == View.GONE) {
                    headerText.setVisibility(View.GONE);
                    searchTextField.setVisibility(View.VISIBLE);
                    searchTextField.requestFocus();
                    searchIcon.setImageResource(R.drawable.clear);
                    inSearchMode = true;
                    ViewUtils.setKeyboardVisible(true, getActivity(), searchTextField);
                } else {
                    headerText.setVisibility(View.VISIBLE);
                    searchTextField.setText("");
                    searchTextField.setVisibility(View.GONE);
                    searchIcon.setImageResource(R.drawable.loop);
                    inSearchMode = false;
                    refresh();
                    ViewUtils.setKeyboardVisible(false, getActivity(), searchTextField);
                }
            }
        });

        fab = view.findViewById(R.id.fragment_post_box_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new message has no source message, hence null.
                PostComposerFragment pcf = PostComposerFragment.newInstance(null, PostComposerFragment.messageType.NEW);
                ((BNetActivity)getActivity()).switchFragment(pcf);
            }
        });

        return view;
    }

    public void init(SlideType slideType, int mailboxId) {
        mSlideType = slideType;
        mMailboxId = mailboxId;
    }

    @Override
    public void normalResume() {
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        fetchData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public void onError(String error, int statusCode) {
        swipeContainer.setRefreshing(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending deletes are uploaded only when the profile id is nonzero and the view has
        // created the adapter.
        if (Profile.getInstance().id != 0) {
            if(adapter!= null){
                adapter.uploadAndEmptyDeleteQueue();
            }
        }
    }

    @Override
    public void acceptResponse(PostMessage[] data) {
        // Pages are appended, and the empty view is attached only when the total count is zero
        // after the append, for example when page 1 returns no messages.
        adapter.addAll(data);

        if (adapter.getItemCount() == 0) {
            mRecyclerView.setEmptyView(empty);
        }
        swipeContainer.setRefreshing(false);
    }
}
