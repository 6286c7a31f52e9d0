/*
 * Pager adapter that creates one survey fragment per question, choosing the fragment class from
 * the question's QuestionType. Every fragment receives the full question list, the answer list,
 * the child id and the recipient ids, along with its own position. A position equal to the
 * question count is mapped to a summary fragment.
 */
package dk.velberel.bnet.feed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import dk.velberel.bnet.fragments.survey.SurveyFreeTextFragment;
import dk.velberel.bnet.fragments.survey.SurveyMultipleChoiceFragment;
import dk.velberel.bnet.fragments.survey.SurveyRatingFragment;
import dk.velberel.bnet.fragments.survey.SurveySingleChoiceFragment;
import dk.velberel.bnet.fragments.survey.SurveySummeryFragment;
import dk.velberel.bnet.models.SurveyQuestion;
import dk.velberel.bnet.models.SurveyUserAnswerModel;

import java.util.ArrayList;

public class SurveyQuestionAdapter extends FragmentPagerAdapter {

    private ArrayList<SurveyQuestion> mQuestions;
    private ArrayList<SurveyUserAnswerModel> mUserAnswers;
    private int mChildId;
    private int[] mRecipientUserIds;

    public SurveyQuestionAdapter(FragmentManager fm, ArrayList<SurveyQuestion> mQuestions, ArrayList<SurveyUserAnswerModel> mUserAnswers, int mChildId, int[] mRecipientUserIds) {
        super(fm);
        this.mQuestions = mQuestions;
        this.mUserAnswers = mUserAnswers;
        this.mChildId = mChildId;
        this.mRecipientUserIds = mRecipientUserIds;
    }

    @Override
    public int getCount() {
        // Page count equals the number of questions; the summary branch in getItem is not counted
        // here.
        return mQuestions.size();
    }

    @Override
    public Fragment getItem(int position) {

        // Checked before indexing, because mQuestions.get(position) would throw for this position.
        if (position == mQuestions.size()) {
            return SurveySummeryFragment.newInstance(mUserAnswers, mQuestions, mChildId, mRecipientUserIds);
        }

        switch (mQuestions.get(position).QuestionType) {
            case Text:
                return SurveyFreeTextFragment.newInstance(mUserAnswers, mQuestions, position, mChildId, mRecipientUserIds);
            case SingleChoice:
                return SurveySingleChoiceFragment.newInstance(mUserAnswers, mQuestions, position, mChildId, mRecipientUserIds);
            case MultipleChoice:
                return SurveyMultipleChoiceFragment.newInstance(mUserAnswers, mQuestions, position, mChildId, mRecipientUserIds);
            case Rating:
                return SurveyRatingFragment.newInstance(mUserAnswers, mQuestions, position, mChildId, mRecipientUserIds);
            // A question type without a case here yields no fragment.
            default:
                return null;
        }
    }
}
