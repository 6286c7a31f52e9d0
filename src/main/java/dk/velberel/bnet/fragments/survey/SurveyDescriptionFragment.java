/*
 * Shows a survey's title, description, anonymity note and grouping type before the user starts it,
 * then opens the first question. newInstance stores the survey id, child id and recipient ids.
 * getRealView binds the layout and calls getSurveyData, which fetches the survey over the network
 * while a progress bar hides the content. Once the response is stored in mSurveyData, the
 * toolbar's forward button drops questions without answers and renumbers the rest. It then
 * switches the activity to the first question's fragment with a fresh, empty answer list.
 */
package dk.velberel.bnet.fragments.survey;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.components.CustomNavigationToolbar;
import dk.velberel.bnet.feed.SurveyQuestionAdapter;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.models.Survey;
import dk.velberel.bnet.models.SurveyQuestion;
import dk.velberel.bnet.models.SurveyUserAnswerModel;

import java.util.ArrayList;

public class SurveyDescriptionFragment extends BaseFragment {

    private LinearLayout mSurveyDescriptionContainer;

    private CustomNavigationToolbar mCustomToolbar;
    private String mSurveyId;
    private int[] mRecipientUserIds;
    private int mChildId;
    /**
     * Null until the fetch succeeds; forwardClick ignores taps while it is null, including after a
     * failed fetch.
     */
    private Survey mSurveyData;

    private ProgressBar mProgress;
    private TextView mProgressText;

    /**
     * Keeps only questions with at least one answer, in their original order, and overwrites each
     * kept question's SortOrder with its new 0-based position. The question fragments' header and
     * next-page index therefore count only kept questions. Example: answer counts 2, 0, 3 give two
     * questions with SortOrder 0 and 1. Each question's Answers must be non-null.
     */
    private ArrayList<SurveyQuestion> FilterValidSurveyQuestions(ArrayList<SurveyQuestion> questions) {
        ArrayList<SurveyQuestion> resultList = new ArrayList<>();
        int sortOrder = 0;
        for (SurveyQuestion q : questions) {
            if (q.Answers.size() != 0) {
                q.SortOrder = sortOrder;
                resultList.add(q);
                sortOrder++;
            }

        }
        return resultList;
    }

    /**
     * Hides the toolbar and content and shows the loading text until a response or error arrives.
     * Both callbacks then reveal the content and hide the progress bar, so after an error the
     * toolbar is visible but forward does nothing.
     */
    private void getSurveyData(final View v) {
        toggleProgressBar(getResources().getString(R.string.survey_description_fetching_data), true, false);
        VolleyFeedHandles feed = new VolleyFeedHandles(getActivity());
        feed.getSurvey(mSurveyId, new NetworkListener<Survey>() {
            @Override
            public void acceptResponse(Survey response) {
                mSurveyData = response;
                initViewWithData(response, v);
                toggleProgressBar("", false, true);
            }

            @Override
            public void onError(String error, int errorCode) {
                toggleProgressBar("", false, true);
                Toast.makeText(getActivity(), getActivity().getString(R.string.general_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initViewWithData(Survey survey, View v) {

        TextView descriptionView = (TextView) v.findViewById(R.id.survey_description_textview);
        descriptionView.setText(Html.fromHtml(survey.Description));

        TextView surveyTitle = (TextView) v.findViewById(R.id.survey_title_textview);

        // The anonymity notice keeps its layout default visibility unless answers are anonymous.
        if (survey.AnswersAreAnonymous) {
            LinearLayout anonymousContainer = (LinearLayout) v.findViewById(R.id.survey_anonymous_textview_container);
            anonymousContainer.setVisibility(View.VISIBLE);
        }

        TextView typeDescription = (TextView) v.findViewById(R.id.survey_type_description_textview);

        Survey.SurveyAnswerGroupingType type = survey.AnswerGroupingType;

        // Grouping types other than these two leave the type text as set in the layout.
        if(type == Survey.SurveyAnswerGroupingType.OnePerChild) {
            typeDescription.setText(getResources().getString(R.string.survey_stickyfeed_one_per_child));
        } else if(type == Survey.SurveyAnswerGroupingType.OnePerParent) {
            typeDescription.setText(getResources().getString(R.string.survey_stickyfeed_one_per_parent));
        }

        surveyTitle.setText(survey.Title);

    }

    public static SurveyDescriptionFragment newInstance(String surveyid, int childId, int[] recipientUserIds) {
        SurveyDescriptionFragment fragment = new SurveyDescriptionFragment();
        fragment.init(surveyid, childId, recipientUserIds);
        return fragment;
    }

    private void startSurvey(Survey surveyData) {
        ArrayList<SurveyQuestion> filtered = FilterValidSurveyQuestions(surveyData.Questions);
        // With no answerable questions there is nothing to show, so an error toast appears and the
        // user stays on this screen.
        if(filtered.size() != 0) {
            ArrayList<SurveyUserAnswerModel> userAnswers = new ArrayList<SurveyUserAnswerModel>();
            // Each survey start begins with a new, empty answer list, so answers from an earlier
            // run are not reused.
            SurveyQuestionAdapter adapter = new SurveyQuestionAdapter(getFragmentManager(), filtered, userAnswers, mChildId, mRecipientUserIds);
            ((BNetActivity)getActivity()).switchFragment(adapter.getItem(0));
        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.general_error), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * showProgress and showContainer drive separate views; both call sites pass them as opposites,
     * either the loading state or the loaded state.
     */
    private void toggleProgressBar(String message, boolean showProgress, boolean showContainer) {
        mCustomToolbar.setVisibility((showContainer ? View.VISIBLE : View.GONE));
        mSurveyDescriptionContainer.setVisibility((showContainer ? View.VISIBLE : View.GONE));
        mProgressText.setText(message);
        mProgress.setVisibility((showProgress ? View.VISIBLE : View.GONE));
        mProgressText.setVisibility((showProgress ? View.VISIBLE : View.GONE));
    }

    @Override
    public View getRealView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_survey_description, container, false);
        mCustomToolbar = (CustomNavigationToolbar)v.findViewById(R.id.toolbar);
        mSurveyDescriptionContainer = (LinearLayout)v.findViewById(R.id.survey_description_container);
        mProgress = (ProgressBar) v.findViewById(R.id.survey_description_loader_progress);
        mProgressText = (TextView) v.findViewById(R.id.survey_description_loader_progress_text);

        mCustomToolbar.setForwardText(getResources().getString(R.string.survey_stickyfeed_start));
        mCustomToolbar.setToolbarListener(new CustomNavigationToolbar.ToolbarListener() {
            @Override
            public void backClick() {
                // Restores the drawer button hidden in onCreate before leaving this screen.
                getActivity().findViewById(R.id.drawerButton).setVisibility(View.VISIBLE);
                getActivity().onBackPressed();
            }

            @Override
            public void forwardClick() {
                if (mSurveyData != null) {
                    startSurvey(mSurveyData);
                }
            }
        });
        getSurveyData(v);

        return v;
    }

    @Override
    public void normalResume() {

    }

    /**
     * Must run before the view is created, since getRealView immediately fetches using mSurveyId;
     * newInstance does this.
     */
    public void init(String surveyId, int childId, int[] recipientIds) {
        this.mSurveyId = surveyId;
        this.mChildId = childId;
        this.mRecipientUserIds = recipientIds;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the drawer button while this screen is up; backClick shows it again.
        context.findViewById(R.id.drawerButton).setVisibility(View.GONE);
    }


}
