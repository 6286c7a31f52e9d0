/*
 * Shows a read-only summary of a survey's questions next to the user's answers, and posts those
 * answers once the user confirms. newInstance calls init to store the answers, questions,
 * preselected child id and recipient ids. getRealView then builds the child selector rows when
 * there is more than one recipient and calls initViewWithData, which fills the list and wires the
 * toolbar. Submitting posts the answers through VolleyFeedHandles; success opens the feed on a
 * cleared back stack, and an error shows a toast.
 */
package dk.velberel.bnet.fragments.survey;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.components.CustomNavigationToolbar;
import dk.velberel.bnet.fragments.FeedFragment;
import dk.velberel.bnet.models.SurveyQuestion;
import dk.velberel.bnet.models.SurveyQuestionAnswer;
import dk.velberel.bnet.models.SurveySummery;
import dk.velberel.bnet.models.SurveyUserAnswerModel;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.survey.SurveySummeryAdapter;
import dk.velberel.bnet.views.ChildSelectView;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;

/**
 * Shows all the questions and the giver answers as a summery.
 *
 * User will be able to submit the survey in this class.
 */
public class SurveySummeryFragment extends BaseSurveyFragment {

    /**
     * Holds the ChildSelectView rows. It stays null when there is a single recipient, so the
     * submit handler checks for null before reading it.
     */
    private LinearLayout mChildSelectorContainer;

    /**
     * Runs only after a successful post. Clearing the back stack before switching keeps the back
     * button from returning into the finished survey screens.
     */
    private void finishAnsweringSurvey(){
        context.findViewById(R.id.drawerButton).setVisibility(View.VISIBLE);
        FeedFragment fragment = FeedFragment.newInstance();
        ((BNetActivity) getActivity()).clearBackStack();
        ((BNetActivity) getActivity()).switchFragment(fragment);
    }

    /**
     * Init view with data
     */
    private void initViewWithData(View view) {
        CustomNavigationToolbar toolbar = (CustomNavigationToolbar) view.findViewById(R.id.toolbar);

        EmptyRecyclerView mAnswerContainer = (EmptyRecyclerView) view.findViewById(R.id.survey_summery_answer_container);
        // Turns off this list's part in nested scrolling, so the list does not drive scrolling of
        // an enclosing scrolling parent.
        mAnswerContainer.setNestedScrollingEnabled(false);

        // Builds one row per question: the first field is the question text, the second the chosen
        // answers, and the third and fourth an optional comment label and comment.
        ArrayList<SurveySummery> items = new ArrayList<>();
        for (SurveyQuestion question : mQestions) {
            SurveySummery model = new SurveySummery(question.QuestionText,"","","");
            for (SurveyQuestionAnswer answer : question.Answers) {
                // Matches user answers to this question by AnswerId against each answer's Id. A
                // question with no match keeps an empty second field but is still listed.
                for(SurveyUserAnswerModel m_answer : mUserAnswers) {
                    if(m_answer.AnswerId == answer.Id) {
                        // For a multi-choice question where the user picked answers with texts A
                        // and B, the first match sets "A" and the second appends to give "A,\nB".
                        if (model.second.length() > 0) {
                            model.setSecond(model.second + ",\n" + answer.AnswerText);
                        } else {
                            // For text questions the typed text lives in the user answer's
                            // Comment, so that is shown instead of the answer's own text.
                            if(question.QuestionType == SurveyQuestion.SurveyQuestionType.Text) {
                                model.setSecond(m_answer.Comment);
                            } else {
                                model.setSecond(answer.AnswerText);
                            }

                            // The comment label and comment are taken only from the first matching
                            // user answer, because this branch runs only while the second field is
                            // still empty.
                            if(question.HasComment) {
                                model.setThird(getString(R.string.survey_stickyfeed_comment));
                                model.setFourth(m_answer.Comment);
                            }
                        }
                    }
                }
            }
            items.add(model);
        }

        SurveySummeryAdapter surveyAdapter = new SurveySummeryAdapter(items);

        // The list gets a vertical layout and a divider between rows drawn with the app's
        // recycler_divider drawable.
        mAnswerContainer.setHasFixedSize(true);
        mAnswerContainer.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAnswerContainer.setAdapter(surveyAdapter);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.recycler_divider));
        mAnswerContainer.addItemDecoration(itemDecoration);

        // The toolbar's forward button becomes the submit action, and back simply delegates to the
        // activity.
        toolbar.setForwardText(getContext().getResources().getString(R.string.survey_stickyfeed_submit));
        toolbar.setToolbarListener(new CustomNavigationToolbar.ToolbarListener() {
            @Override
            public void backClick() {
                getActivity().onBackPressed();
            }
            @Override
            public void forwardClick() {
                // Submission needs a yes/no confirmation. "No" only closes the dialog and leaves
                // the answers untouched.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getResources().getString(R.string.survey_stickyfeed_submit));
                builder.setMessage(getResources().getString(R.string.survey_stickyfeed_warning));
                builder.setPositiveButton(getResources().getString(R.string.Ja), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        ArrayList<SurveyUserAnswerModel> surveyUserAnswerModels = new ArrayList<>();
                        // With several recipients, each switched-on ChildSelectView gets its own
                        // full copy of every answer, with ForUserId set to that child's id. For
                        // example, two selected children and three answers give six posted models.
                        if(mRecipientUserIds.length > 1) {
                            if(mChildSelectorContainer != null && mChildSelectorContainer.getChildCount() > 1) {
                                for (int i = 0; i < mChildSelectorContainer.getChildCount(); i++) {
                                    if(mChildSelectorContainer.getChildAt(i) instanceof ChildSelectView) {
                                        ChildSelectView tmp = (ChildSelectView) mChildSelectorContainer.getChildAt(i);
                                        // Zero marks a row whose switch is off or that has no
                                        // child, so that row adds nothing.
                                        int selectedReceipient = 0;
                                        if(tmp.getChild() != null && tmp.getSwitchState()) {
                                            selectedReceipient = tmp.getChild().id;
                                        }

                                        if (selectedReceipient != 0) {
                                            for (SurveyUserAnswerModel userAnswer : mUserAnswers) {
                                                // Fresh copies are made per child, so the shared
                                                // entries in mUserAnswers keep their own ForUserId.
                                                SurveyUserAnswerModel childAnswer = new SurveyUserAnswerModel();
                                                childAnswer.AnswerId = userAnswer.AnswerId;
                                                childAnswer.Comment = userAnswer.Comment;
                                                childAnswer.ByUserId = userAnswer.ByUserId;
                                                childAnswer.ForUserId = selectedReceipient;
                                                surveyUserAnswerModels.add(childAnswer);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // With one recipient, the stored answer objects themselves are stamped
                            // with that id and posted.
                            for (SurveyUserAnswerModel userAnswer : mUserAnswers) {
                                userAnswer.ForUserId = mRecipientUserIds[0];
                                surveyUserAnswerModels.add(userAnswer);
                            }
                        }
                        // The response body is ignored; any accepted response counts as success.
                        new VolleyFeedHandles(getActivity()).postSurveyUserAnswerModels(surveyUserAnswerModels, new NetworkListener<String>() {
                            @Override
                            public void acceptResponse(String data) {
                                finishAnsweringSurvey();
                            }

                            @Override
                            public void onError(String data, int statusCode) {
                                // getContext() returns null once the fragment is detached, which
                                // can happen before the response arrives. In that case the toast
                                // is skipped.
                                if (getContext() != null) {
                                    Toast.makeText(getContext(), getString(R.string.general_error), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        // The dialog closes as soon as the request is started, without waiting for
                        // the network result.
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.Nej), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Creates the fragment and stores the survey data through init, so it is in place before
     * getRealView reads mRecipientUserIds.
     */
    public static SurveySummeryFragment newInstance(ArrayList<SurveyUserAnswerModel> m_UserAnswers, ArrayList<SurveyQuestion> m_Qestions, int m_ChildId, int[] recipientUserIds) {
        SurveySummeryFragment fragment;
        fragment = new SurveySummeryFragment();
        fragment.init(m_UserAnswers,m_Qestions,m_ChildId,recipientUserIds);
        return fragment;
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_survey_summery, container, false);

        // The child selector appears only for more than one recipient. Ids with no matching child
        // in the profile are skipped, and the child matching mChildId starts preselected.
        if(mRecipientUserIds.length > 1) {
            LinearLayout linearLayout = v.findViewById(R.id.survey_child_selector_text_container);
            linearLayout.setVisibility(View.VISIBLE);

            mChildSelectorContainer = v.findViewById(R.id.child_selector_container);
            mChildSelectorContainer.setVisibility(View.VISIBLE);
            for (int id : mRecipientUserIds) {
                Child child = Profile.getInstance().getChildById(id);
                if(child != null) {
                    ChildSelectView childSelectView = new ChildSelectView(getContext());
                    childSelectView.init(child, mChildId == child.id, false);
                    mChildSelectorContainer.addView(childSelectView);
                }
            }
        }

        // Called after the selector rows exist. The submit handler reads those rows later, at
        // click time.
        initViewWithData(v);
        return v;
    }

    /**
     * Left empty; this screen does not change the user answers, it only shows and submits them.
     */
    @Override
    public void UpdateUserAnswers() {

    }

    /**
     * Keeps the passed list and array references as given, so later changes through them show up
     * here.
     */
    public void init(ArrayList<SurveyUserAnswerModel> m_UserAnswers, ArrayList<SurveyQuestion> m_Qestions, int m_ChildId, int[] recipientUserIds) {
        this.mUserAnswers = m_UserAnswers;
        this.mQestions = m_Qestions;
        this.mChildId = m_ChildId;
        this.mRecipientUserIds = recipientUserIds;
    }

    /**
     * Left empty, so resuming this screen does nothing extra.
     */
    @Override
    public void normalResume() {

    }
}
