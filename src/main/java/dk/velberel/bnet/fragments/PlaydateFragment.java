package dk.velberel.bnet.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.quickmenu.PlaydateActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.ListItem;
import dk.velberel.bnet.models.PlaydateAnswer;
import dk.velberel.bnet.models.PlaydateInvitation;
import dk.velberel.bnet.models.PlaydateInvitationCreate;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.postutils.PostItemTouchHelperCallback;
import dk.velberel.bnet.sharedmenu.CommentActivity;
import dk.velberel.bnet.sharedmenu.HistoryAdapter;
import dk.velberel.bnet.sharedmenu.HistoryItemView;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.AppCacheUtils;
import dk.velberel.bnet.utils.ConfigUtils;
import dk.velberel.bnet.utils.SlideType;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PlaydateFragment extends BaseFragment  implements HistoryAdapter.OnItemClick, HistoryAdapter.SwipeListener {

    private LinearLayoutManager mLayoutManager;
    private EmptyRecyclerView history;
    private SwipeRefreshLayout swipeContainer;

    public static PlaydateFragment newInstance() {
        PlaydateFragment fragment = new PlaydateFragment();
        fragment.init();
        return fragment;
    }

    public PlaydateInvitation playdateItem;

    public void init() {

    }

    private List<ListItem> list = new ArrayList<>();
    private HistoryAdapter adapter;
    private int childCount;
    private ImageView empty;
    private ItemTouchHelper mItemTouchHelper;


    private void cancelInvitation(PlaydateInvitation item) {
        VolleyFeedHandles handles = new VolleyFeedHandles(getActivity());
        final PlaydateInvitationCreate create = PlaydateInvitationCreate.getCreateFromInvitation(item);
        create.Canceled = true;

        handles.postPlaydateInvitation(create, new NetworkListener<String>() {
            @Override
            public void onError(String error, int responseCode) {
                fetchData();
            }

            @Override
            public void acceptResponse(String response) {
                fetchData();
            }
        });
    }

    private void refresh() {
        startSpinner();
        fetchData();
    }

    private void fetchData() {
        if(playdateItem == null) {
            startSpinner();
            VolleyFeedHandles handles = new VolleyFeedHandles(getActivity());
            adapter.clear();

            for (final Child c : Profile.getInstance().getChildList()) {
                handles.getPlaydates(c.id, new NetworkListener<PlaydateInvitation[]>() {
                    @Override
                    public void onError(String error, int responseCode) {

                    }

                    @Override
                    public void acceptResponse(PlaydateInvitation[] response) {
                        for (PlaydateInvitation inv : response)
                            inv.relavantFor = c.id;
                        adapter.addItems(response);
                        childCount--;
                        if (childCount == 0) {
                            adapter.notifyDataSetChanged();
                            childCount = Profile.getInstance().getChildList().size();
                            AppCacheUtils.getInstance(PlaydateFragment.this.getContext()).setIllnessAbsense(adapter.getItemCount() == 0 ? false : true);
                            if (adapter.getItemCount() == 0) {
                                history.setEmptyView(empty);
                            }
                            stopSpinner();
                        }
                    }
                });

            }
        } else {
            adapter.clear();
            PlaydateInvitation[] items = new PlaydateInvitation[] { playdateItem };

            for (int i = 0; i < items.length; i++) {
                PlaydateInvitation inv = items[i];
                inv.relavantFor = playdateItem.relavantFor;
            }

            adapter.addItems(items);
            childCount--;
            if (childCount == 0) {
                adapter.notifyDataSetChanged();

                childCount = Profile.getInstance().getChildList().size();
                AppCacheUtils.getInstance(PlaydateFragment.this.getContext()).setIllnessAbsense(adapter.getItemCount() == 0 ? false : true);
                if (adapter.getItemCount() == 0) {
                    history.setEmptyView(empty);
                }
                stopSpinner();
            }

            stopSpinner();
        }
    }

    private void startSpinner() {
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(true);
            }
        });
    }

    private void stopSpinner() {
        swipeContainer.post(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(false);
            }
        });
    }

    @Override
    public void itemClicked(HistoryItemView item, int position) {

    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_illness, container, false);

        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.dual_header_history_layout);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        swipeContainer.setColorSchemeResources(R.color.main);

        swipeContainer.post(new Runnable() {
            @Override
            public void run() {

            }
        });
        history = (EmptyRecyclerView) view.findViewById(R.id.dual_header_history_container);
        adapter = new HistoryAdapter(list, getContext(), (RelativeLayout) view, Profile.getInstance().
                getAllChildrenWithAccess(ConfigUtils.CustomerFeatureType.PLAYDATE));
        history.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        history.setLayoutManager(mLayoutManager);
        history.setAdapter(adapter);

        empty = (ImageView) view.findViewById(R.id.dual_header_empty);
        adapter.setOnItemClickedListener(this);

        PostItemTouchHelperCallback callback = new PostItemTouchHelperCallback(adapter, SlideType.RESTORE);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(history);

        adapter.setSwipeListener(this);

        topbar = (MenuTopbar)view.findViewById(R.id.dual_header_top_bar);
        setupTopbar(getResources().getString(R.string.Legeaftaler), false, false);

        childCount = Profile.getInstance().getChildList().size();

        final FloatingActionButton fab = (FloatingActionButton)view.findViewById(R.id.fragment_illness_fab);
        fab.setIcon(R.drawable.nav_playdate);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(getActivity(), PlaydateActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        fetchData();

        return view;
    }

    private PlaydateAnswer getPlaydateAnswer(PlaydateInvitation playdate, String comment, PlaydateAnswer.AnswerType type) {
        PlaydateAnswer answer = new PlaydateAnswer();
        int playdateAnswerId = 0;
        for(PlaydateAnswer a : playdate.Answers)
            if(a.InviteeId == playdate.relavantFor) {
                playdateAnswerId = a.Id;
                break;
            }
        answer.InviteeId = playdate.relavantFor;
        answer.InviteeParentId = Profile.getInstance().id;
        answer.Answer = type;
        answer.Comment = comment;
        answer.Id = playdateAnswerId;

        return answer;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        startSpinner();
        if(requestCode == 230 && resultCode == 1) {
            PlaydateInvitation item = (PlaydateInvitation)data.getSerializableExtra("playdate");
            String comment = data.getStringExtra("comment");
            final PlaydateAnswer answer = getPlaydateAnswer(item, comment, PlaydateAnswer.AnswerType.NotAttending);

            VolleyFeedHandles handler = new VolleyFeedHandles(getActivity());
            handler.putPlaydate(answer, answer.InviteeId, item.Id, new NetworkListener<JSONObject>() {
                @Override
                public void onError(String error, int responseCode) {
                    fetchData();
                }

                @Override
                public void acceptResponse(JSONObject response) {
                    if(playdateItem != null) {
                        getActivity().onBackPressed();
                    } else {
                        fetchData();
                    }
                }
            });
        } else if(requestCode == 231 && resultCode == 1) {
            PlaydateInvitation item = (PlaydateInvitation)data.getSerializableExtra("playdate");
            String comment = data.getStringExtra("comment");
            final PlaydateAnswer answer = getPlaydateAnswer(item, comment, PlaydateAnswer.AnswerType.Attending);

            VolleyFeedHandles handler = new VolleyFeedHandles(getActivity());
            handler.putPlaydate(answer, answer.InviteeId, item.Id, new NetworkListener<JSONObject>() {
                @Override
                public void onError(String error, int responseCode) {
                    fetchData();
                }

                @Override
                public void acceptResponse(JSONObject response) {
                    if(playdateItem != null) {
                        getActivity().onBackPressed();
                    } else {
                        fetchData();
                    }

                }
            });
        } else {
            startSpinner();
            fetchData();
        }
    }

    @Override
    public void normalResume() {

    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemArchive(final ListItem item, final int position) {
        final PlaydateInvitation inv = (PlaydateInvitation)item;
        if(inv.relavantFor == inv.HostChildId.Id) {
            cancelInvitation(inv);
        } else {
            Intent intent = new Intent(getActivity(), CommentActivity.class);
            intent.putExtra("playdate", inv);
            startActivityForResult(intent, 231);
        }
    }

    @Override
    public void onItemDelete(final ListItem item, final int position) {
        final PlaydateInvitation inv = (PlaydateInvitation)item;
        if(inv.relavantFor == inv.HostChildId.Id) {
            cancelInvitation(inv);
        } else {
            Intent intent = new Intent(getActivity(), CommentActivity.class);
            intent.putExtra("playdate", inv);
            startActivityForResult(intent, 230);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if(Profile.getInstance().id != 0 && adapter != null) {
            adapter.uploadAndEmptyDeleteQueue();
        }
    }

}
