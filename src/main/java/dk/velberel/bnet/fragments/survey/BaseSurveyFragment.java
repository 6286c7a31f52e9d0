/*
 * Abstract base for fragments that each show one survey question. It holds the state carried
 * through a survey's question sequence, and subclasses write the shown question's selections into
 * mUserAnswers through UpdateUserAnswers.
 */
package dk.velberel.bnet.fragments.survey;

import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.models.SurveyQuestion;
import dk.velberel.bnet.models.SurveyUserAnswerModel;

import java.util.ArrayList;

public abstract class BaseSurveyFragment extends BaseFragment {

    public ArrayList<SurveyUserAnswerModel> mUserAnswers;
    public ArrayList<SurveyQuestion> mQestions;
    public int[] mRecipientUserIds;
    public SurveyQuestion mQuestion;
    public int mChildId;

    /**
     * In both subclasses shown, this is called on forward just before the next question's fragment
     * is opened.
     */
    public abstract void UpdateUserAnswers();

    public ArrayList<SurveyUserAnswerModel> getmUserAnswers() {
        return mUserAnswers;
    }

    public void setmUserAnswers(ArrayList<SurveyUserAnswerModel> mUserAnswers) {
        this.mUserAnswers = mUserAnswers;
    }

}
