/*
 * Shows one survey question as a star rating bar with an optional comment box, and writes the
 * chosen answer into a user-answer list shared with the other question pages. newInstance calls
 * init to bind the shared lists, the question index and the user ids. getRealView then finds any
 * earlier answer to this question before initViewWithData fills in the text, the bar and the
 * toolbar. Touching a star swaps this question's entry in the shared list. The forward button
 * copies the comment in and asks a new SurveyQuestionAdapter for the page at the next index.
 */
package dk.velberel.bnet.fragments.survey;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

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

public class SurveyRatingFragment extends BaseSurveyFragment {
    /**
     * The answer picked for this question, or null. It is the same object that sits in
     * mUserAnswers, so setting its Comment also updates the shared list.
     */
    private SurveyUserAnswerModel mCurrentQuestionUserAnswer;
    private EditText etCommentField;

    private void initCustomToolbar(final CustomNavigationToolbar customToolbar) {
        customToolbar.setForwardText(getContext().getResources().getString(R.string.survey_stickyfeed_next));
        // The header counts from one: with SortOrder 2 and five questions, the format gets 3 and
        // 5.
        customToolbar.setHeaderText(String.format(getContext().getResources().getString(R.string.survey_stickyfeed_x_of_y), mQuestion.SortOrder+1, mQestions.size()));
        customToolbar.setToolbarListener(new CustomNavigationToolbar.ToolbarListener() {
            @Override
            public void backClick() {
                BNetActivity.hideKeyboard(((BNetActivity)getActivity()));
                SurveyRatingFragment.this.getActivity().onBackPressed();
            }

            @Override
            public void forwardClick() {
                BNetActivity.hideKeyboard(((BNetActivity)getActivity()));
                // Moving on needs a rating; without one, only a toast is shown and the page stays.
                if(mCurrentQuestionUserAnswer != null) {
                    if(mQuestion.HasComment) {
                        // An empty comment box is stored as null rather than as an empty string.
                        mCurrentQuestionUserAnswer.Comment =  (etCommentField.getText().toString().length() > 0) ? etCommentField.getText().toString() : null;
                    }
                    // The next page is built from the same shared lists, and SortOrder+1 is used
                    // as that question's position in mQestions.
                    SurveyQuestionAdapter adapter = new SurveyQuestionAdapter(getFragmentManager(), mQestions, mUserAnswers,mChildId,mRecipientUserIds);
                    ((BNetActivity)getActivity()).switchFragment(adapter.getItem(mQuestion.SortOrder+1)  );
                }
                else {
                    Toast.makeText(getActivity(),getResources().getString(R.string.survey_stickyfeed_check_answers),Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void initSimpleRatingsBar(SimpleRatingBar simpleRatingBar, LinearLayout llCommentHeader) {
        // There is one star per answer option, so star n stands for Answers.get(n-1).
        simpleRatingBar.setNumberOfStars(mQuestion.Answers.size());

        if(mCurrentQuestionUserAnswer!= null) {
            for (SurveyQuestionAnswer answer : mQuestion.Answers) {
                if(answer.Id.equals(mCurrentQuestionUserAnswer.AnswerId))
                {
                    // A saved rating is restored by parsing the matching answer's AnswerText as a
                    // whole number; text that is not a number throws NumberFormatException.
                    int index = Integer.parseInt(answer.AnswerText);

                    simpleRatingBar.setRating(index);
                }
            }
        }

        if(mQuestion.HasComment) {
            llCommentHeader.setVisibility(View.VISIBLE);
            etCommentField.setVisibility(View.VISIBLE);
        }
        simpleRatingBar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser) {
                // Only ratings flagged fromUser and above zero count, so a cleared bar adds
                // nothing and Answers.get(-1) is never reached.
                if(fromUser && rating > 0) {
                    SurveyUserAnswerModel answer = new SurveyUserAnswerModel();
                    // The float is cut to an int first, so a rating of 3 picks Answers.get(2).
                    answer.AnswerId = mQuestion.Answers.get((int)(rating-1)).Id;
                    answer.ForUserId = mChildId;
                    answer.ByUserId = Profile.getInstance().id;
                    // The old answer object is taken out before the new one goes in. The comment
                    // is not copied over here; forwardClick fills it in later.
                    if(mCurrentQuestionUserAnswer != null) {
                        mUserAnswers.remove(mCurrentQuestionUserAnswer);
                    }
                    mCurrentQuestionUserAnswer = answer;
                    mUserAnswers.add(mCurrentQuestionUserAnswer);
                }
            }
        });
    }

    private void initViewWithData(View v)
    {
        CustomNavigationToolbar customNavigationToolbar = (CustomNavigationToolbar) v.findViewById(R.id.toolbar);
        SimpleRatingBar ratingBar = (SimpleRatingBar) v.findViewById(R.id.survey_ratingBar);
        TextView tvQuestion = ((TextView) v.findViewById(R.id.survey_rating_question_textview) );
        etCommentField = (EditText) v.findViewById(R.id.question_comment);
        // Check if the answer is already updated
        if(mCurrentQuestionUserAnswer != null) {
            if(mCurrentQuestionUserAnswer.Comment != null) {
                etCommentField.setText(mCurrentQuestionUserAnswer.Comment);
            }
        }
        LinearLayout llCommentHeader = (LinearLayout) v.findViewById(R.id.comment_header);

        tvQuestion.setText(mQuestion.QuestionText);
        initSimpleRatingsBar(ratingBar, llCommentHeader);
        initCustomToolbar(customNavigationToolbar);

    }

    public static SurveyRatingFragment newInstance(ArrayList<SurveyUserAnswerModel> userAnswers,ArrayList<SurveyQuestion> questions, int question,int forUserId,int[] recipientUserIds) {
        SurveyRatingFragment fragment = new SurveyRatingFragment();

        fragment.init(userAnswers, questions, question,forUserId,recipientUserIds);

        return fragment;
    }

    public SurveyRatingFragment() {

    }

    @Override
    public void UpdateUserAnswers(){
        // The loop walks a copy, so removing from mUserAnswers while iterating does not throw
        // ConcurrentModificationException.
        ArrayList<SurveyUserAnswerModel> updatedValues = new ArrayList<>();
        updatedValues.addAll(mUserAnswers);
        for(SurveyQuestionAnswer answer : mQuestion.Answers) {
            for(SurveyUserAnswerModel userAnswer : updatedValues) {
                if(answer.Id == userAnswer.AnswerId) {
                    mUserAnswers.remove(userAnswer);
                }
            }
        }
        // The current answer, with its comment refreshed, is then added back at the end of the
        // list.
        if(mCurrentQuestionUserAnswer != null) {
            if(mQuestion.HasComment) {
                mCurrentQuestionUserAnswer.Comment = (etCommentField.getText().toString().length() > 0) ? etCommentField.getText().toString() : null;
            }
            mUserAnswers.add(mCurrentQuestionUserAnswer);
        }
    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_survey_rating, container, false);
        // Null entries are stripped from the shared list first, so reading AnswerId below cannot
        // hit a null.
        mUserAnswers.removeAll(Collections.singleton(null));
        for(SurveyUserAnswerModel useranswer : mUserAnswers) {
            for(SurveyQuestionAnswer a : mQuestion.Answers) {
                // If several stored answers match this question, the last one in the list wins.
                if(a.Id.equals(useranswer.AnswerId)) {
                    mCurrentQuestionUserAnswer = useranswer;
                }
            }
        }
        // This must follow the search above, because the comment box, the bar and the toolbar all
        // read mCurrentQuestionUserAnswer.
        initViewWithData(v);

        return v;
    }
    @Override
    public void normalResume(){

    }

    /**
     * Keeps the caller's lists by reference, so answers written here show up in the list handed to
     * later pages. An out-of-range question index throws from get.
     */
    public void init(ArrayList<SurveyUserAnswerModel> userAnswers,ArrayList<SurveyQuestion> questions, int question,int forUserId,int[] recipientUserIds) {
        this.mUserAnswers = userAnswers;
        this.mQestions = questions;
        this.mQuestion = mQestions.get(question);
        this.mChildId = forUserId;
        this.mRecipientUserIds = recipientUserIds;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
