/*
 * Shows one free-text survey question and records the typed text as the user's answer to it. init
 * takes the shared answer list and question list and picks the question at the given position.
 * getRealView then looks up any earlier answer to this question so the text field can be
 * prefilled. On forward, non-empty text replaces this question's entries in the shared list via
 * UpdateUserAnswers, and a new SurveyQuestionAdapter over the same lists supplies the fragment for
 * the next SortOrder.
 */
package dk.velberel.bnet.fragments.survey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.components.CustomNavigationToolbar;
import dk.velberel.bnet.feed.SurveyQuestionAdapter;
import dk.velberel.bnet.models.SurveyQuestion;
import dk.velberel.bnet.models.SurveyQuestionAnswer;
import dk.velberel.bnet.models.SurveyUserAnswerModel;
import dk.velberel.bnet.models.profile.Profile;

import java.util.ArrayList;
import java.util.Collections;

public class SurveyFreeTextFragment extends BaseSurveyFragment {

    private EditText etCommentField;
    /**
     * The entry in mUserAnswers for this question, if one exists; its Comment prefills the text
     * field.
     */
    private SurveyUserAnswerModel mCurrentQuestionUserAnswer;

    private void initViewWithData(View v) {
        CustomNavigationToolbar customToolbar = (CustomNavigationToolbar) v.findViewById(R.id.toolbar);
        TextView question = (TextView) v.findViewById(R.id.survey_free_text_question_textview);
        etCommentField = (EditText)v.findViewById(R.id.free_text_answer);

        if(mCurrentQuestionUserAnswer != null && mCurrentQuestionUserAnswer.Comment != null) {
            etCommentField.setText(mCurrentQuestionUserAnswer.Comment);
        }

        question.setText(mQuestion.QuestionText);
        customToolbar.setForwardText(getContext().getResources().getString(R.string.survey_stickyfeed_next));
        // SortOrder is 0-based, so the first of five questions passes 1 and 5 to the header text.
        customToolbar.setHeaderText(
                String.format(getContext()
                        .getResources()
                        .getString(R.string.survey_stickyfeed_x_of_y),
                        mQuestion.SortOrder+1,
                        mQestions.size()));

        customToolbar.setToolbarListener(new CustomNavigationToolbar.ToolbarListener() {
            @Override
            public void backClick() {
                BNetActivity.hideKeyboard((BNetActivity) getActivity());
                getActivity().onBackPressed();
            }

            @Override
            public void forwardClick() {
                // Empty text blocks moving on and shows a toast, so this free-text question cannot
                // be skipped.
                if(etCommentField.getText().length() > 0) {
                    UpdateUserAnswers();
                    BNetActivity.hideKeyboard((BNetActivity) getActivity());
                    // Passes the same mUserAnswers, now holding this answer, when building the
                    // fragment at SortOrder + 1.
                    SurveyQuestionAdapter adapter = new SurveyQuestionAdapter(getFragmentManager(), mQestions, mUserAnswers, mChildId, mRecipientUserIds);
                    ((BNetActivity)getActivity()).switchFragment(adapter.getItem(mQuestion.SortOrder+1));
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.survey_stickyfeed_check_answers), Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    public static SurveyFreeTextFragment newInstance(ArrayList<SurveyUserAnswerModel> answers, ArrayList<SurveyQuestion> questions, int position, int childId, int[] recipientUserIds) {
        SurveyFreeTextFragment fragment = new SurveyFreeTextFragment();
        fragment.init(answers, questions, position, childId, recipientUserIds);
        return fragment;
    }

    @Override
    public void UpdateUserAnswers() {
        // Iterates a copy because removing from mUserAnswers while looping over it would throw
        // ConcurrentModificationException. Every entry whose AnswerId matches any of this
        // question's answer ids is removed, so repeated forward taps leave a single answer for
        // this question.
        ArrayList<SurveyUserAnswerModel> tmp = new ArrayList<>();
        tmp.addAll(mUserAnswers);
        for(SurveyQuestionAnswer a : mQuestion.Answers) {
            for(SurveyUserAnswerModel m : tmp) {
                if(a.Id == m.AnswerId) {
                    mUserAnswers.remove(m);
                }
            }
        }

        SurveyUserAnswerModel newAnswer = new SurveyUserAnswerModel();
        // The text is always recorded against the question's first answer id, with the typed text
        // as Comment; Answers must be non-empty or get(0) throws IndexOutOfBoundsException.
        newAnswer.AnswerId = mQuestion.Answers.get(0).Id;
        newAnswer.ForUserId = mChildId;
        newAnswer.ByUserId = Profile.getInstance().id;
        newAnswer.Comment = etCommentField.getText().toString();
        mCurrentQuestionUserAnswer = newAnswer;
        mUserAnswers.add(newAnswer);
    }

    @Override
    public void normalResume() {

    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_survey_free_text, container, false);
        // Null entries are dropped first so the lookup below can read AnswerId from every element.
        mUserAnswers.removeAll(Collections.singleton(null));
        // If several entries match this question, the last one found wins.
        for (SurveyUserAnswerModel answerModel : mUserAnswers) {
            for (SurveyQuestionAnswer questionAnswer : mQuestion.Answers) {
                if (questionAnswer.Id.equals(answerModel.AnswerId)) {
                    mCurrentQuestionUserAnswer = answerModel;
                }
            }
        }

        initViewWithData(v);
        return v;
    }

    /**
     * Stores the lists by reference, not as copies, so UpdateUserAnswers edits the caller's list;
     * position must be a valid index into questions.
     */
    public void init(ArrayList<SurveyUserAnswerModel> answers, ArrayList<SurveyQuestion> questions, int position, int childId, int[] recipientUserIds) {
        mUserAnswers = answers;
        mQestions = questions;
        mQuestion = questions.get(position);
        mChildId = childId;
        mRecipientUserIds = recipientUserIds;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
