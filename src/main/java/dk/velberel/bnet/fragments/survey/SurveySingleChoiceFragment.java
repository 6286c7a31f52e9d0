/*
 * Shows one survey question as a single-choice list of answer rows with an optional comment box,
 * and records the picked row as this question's answer in a user-answer list shared with the other
 * pages. After init binds the lists and ids, getRealView finds any earlier answer for this
 * question. initViewWithData then builds one checkbox item per answer, marks the earlier one, and
 * wires up the RecyclerView and the toolbar. A row click only replaces mCurrentQuestionUserAnswer.
 * The shared list changes in UpdateUserAnswers, which the forward button runs before opening the
 * page at the next index.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import dk.velberel.bnet.R;
import dk.velberel.bnet.activities.BNetActivity;
import dk.velberel.bnet.components.CustomNavigationToolbar;
import dk.velberel.bnet.feed.SurveyQuestionAdapter;
import dk.velberel.bnet.models.SurveyCheckboxItem;
import dk.velberel.bnet.models.SurveyQuestion;
import dk.velberel.bnet.models.SurveyQuestionAnswer;
import dk.velberel.bnet.models.SurveyUserAnswerModel;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.survey.SurveyCheckboxAdapter;
import dk.velberel.bnet.survey.SurveyMultipleOrSingleChoiceView;
import dk.velberel.bnet.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.Collections;

public class SurveySingleChoiceFragment extends BaseSurveyFragment implements SurveyCheckboxAdapter.SurveyOnItemClick{
    /**
     * The picked answer, or null until a row is clicked or an earlier answer is found. Unlike the
     * rating page, a new pick does not go into mUserAnswers until UpdateUserAnswers runs.
     */
    private SurveyUserAnswerModel mCurrentQuestionUserAnswer;
    private EditText etCommentField;
    private SurveyCheckboxAdapter adapter;
    /**
     * Position of the row currently checked, or -1 when there is none; itemClicked uses it to
     * uncheck the old row.
     */
    private int preSelectedIndex = -1;



    private void initViewWithData(View v)
    {
        CustomNavigationToolbar customNavigationToolbar = (CustomNavigationToolbar) v.findViewById(R.id.toolbar);
        EmptyRecyclerView checkboxContainer = (EmptyRecyclerView) v.findViewById(R.id.single_choice_answer_container);
        TextView tvQuestion = ((TextView) v.findViewById(R.id.survey_single_choice_question_textview) );
        etCommentField = (EditText) v.findViewById(R.id.question_comment);
        // Check if the answer is already updated
        if(mCurrentQuestionUserAnswer != null) {
            if(mCurrentQuestionUserAnswer.Comment != null) {
                etCommentField.setText(mCurrentQuestionUserAnswer.Comment);
            }
        }
        LinearLayout llCommentHeader = (LinearLayout) v.findViewById(R.id.comment_header);

        tvQuestion.setText(mQuestion.QuestionText);

        if(mQuestion.HasComment) {
            llCommentHeader.setVisibility(View.VISIBLE);
            etCommentField.setVisibility(View.VISIBLE);
        }
        ArrayList<SurveyCheckboxItem> items = new ArrayList<>();
        for(SurveyQuestionAnswer answer: mQuestion.Answers) {
            // Every row starts unchecked; only the row matching the earlier answer is then marked
            // checked.
            SurveyCheckboxItem item = new SurveyCheckboxItem(answer.Id,answer.AnswerText,false);
            if(mCurrentQuestionUserAnswer != null)
            {
                if(answer.Id == mCurrentQuestionUserAnswer.AnswerId) {
                    item.checked = true;
                    // The answer's SortOrder is stored as a row position, and itemClicked later
                    // uses it to index the adapter.
                    preSelectedIndex = answer.SortOrder;
                }
            }
            items.add(item);
        }

        adapter = new SurveyCheckboxAdapter(items, SurveyCheckboxAdapter.SurveyAdapterType.Single);


        // The container's size does not depend on the rows, so RecyclerView can skip relayout when
        // items change.
        checkboxContainer.setHasFixedSize(true);
        // Use a linear layout manager
        checkboxContainer.setLayoutManager(new LinearLayoutManager(getActivity()));
        checkboxContainer.setAdapter(adapter);

        DividerItemDecoration itemDecorator = new DividerItemDecoration(getContext(),DividerItemDecoration.VERTICAL);
        itemDecorator.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.recycler_divider));
        checkboxContainer.addItemDecoration(itemDecorator);
        // The fragment receives row clicks itself through itemClicked.
        adapter.setOnItemClickedListener(this);

        customNavigationToolbar.setForwardText(getContext().getResources().getString(R.string.survey_stickyfeed_next));
        // The header counts from one: SortOrder 0 with four questions gives 1 and 4.
        customNavigationToolbar.setHeaderText(String.format(getContext().getResources().getString(R.string.survey_stickyfeed_x_of_y), mQuestion.SortOrder+1, mQestions.size()));
        customNavigationToolbar.setToolbarListener(new CustomNavigationToolbar.ToolbarListener() {
            @Override
            public void backClick() {
                BNetActivity.hideKeyboard(((BNetActivity)getActivity()));
                getActivity().onBackPressed();
            }

            @Override
            public void forwardClick()
            {
                BNetActivity.hideKeyboard(((BNetActivity)getActivity()));
                if(mCurrentQuestionUserAnswer != null) {
                    // UpdateUserAnswers runs here only after the null check, since it needs a
                    // picked answer. It moves the pick into the shared list before the next page
                    // is built from that list.
                    UpdateUserAnswers();
                    SurveyQuestionAdapter adapter = new SurveyQuestionAdapter(getFragmentManager(), mQestions, mUserAnswers, mChildId, mRecipientUserIds);

                    ((BNetActivity)getActivity()).switchFragment(adapter.getItem(mQuestion.SortOrder + 1));
                }
                else {
                    // Without a picked row, only a toast is shown and the page stays.
                    Toast.makeText(getActivity(),getResources().getString(R.string.survey_stickyfeed_check_answers),Toast.LENGTH_LONG).show();
                }
            }

        });

    }

    public static SurveySingleChoiceFragment newInstance(ArrayList<SurveyUserAnswerModel> userAnswers,ArrayList<SurveyQuestion> questions, int question,int forUserId,int[] recipientUserIds) {
        SurveySingleChoiceFragment fragment = new SurveySingleChoiceFragment();

        fragment.init(userAnswers, questions, question,forUserId,recipientUserIds);

        return fragment;
    }

    public SurveySingleChoiceFragment() {

    }
    @Override
    public void UpdateUserAnswers() {
        // Removal works on mUserAnswers while the loop walks a copy, which avoids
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
        // mCurrentQuestionUserAnswer must be non-null here, as forwardClick ensures. The comment
        // is read again so text typed after the click is kept, and empty text is stored as null.
        if(mQuestion.HasComment) {
            mCurrentQuestionUserAnswer.Comment = (etCommentField.getText().toString().length() > 0) ? etCommentField.getText().toString() : null;
        }
        mUserAnswers.add(mCurrentQuestionUserAnswer);
    }

    public void init(ArrayList<SurveyUserAnswerModel> userAnswers, ArrayList<SurveyQuestion> questions, int question, int forUserId, int[] recipientUserIds) {
        this.mUserAnswers = userAnswers;
        this.mQestions = questions;
        // The caller's lists are kept by reference, so this page's edits reach later pages. An
        // out-of-range question index throws from get.
        this.mQuestion = mQestions.get(question);
        this.mChildId = forUserId;
        this.mRecipientUserIds = recipientUserIds;
    }

    @Override
    public void normalResume(){

    }

    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_survey_single_choice, container, false);
        // Null entries are stripped first, so reading AnswerId below cannot hit a null.
        mUserAnswers.removeAll(Collections.singleton(null));
        for(SurveyUserAnswerModel useranswer : mUserAnswers) {
            for(SurveyQuestionAnswer a : mQuestion.Answers) {
                if(a.Id == useranswer.AnswerId) {
                    // If several stored answers match this question, the last one in the list
                    // wins.
                    mCurrentQuestionUserAnswer = useranswer;
                }
            }
        }
        // This must follow the search above, because both the comment box and the pre-checked row
        // read mCurrentQuestionUserAnswer.
        initViewWithData(v);

        return v;
    }

    @Override
    public void itemClicked(SurveyMultipleOrSingleChoiceView holder, int position) {

        SurveyCheckboxItem item = adapter.getItem(position);
        // Clicking a row checks it and unchecks the row at preSelectedIndex when that is a
        // different row. For example, with row 1 checked, a click on row 3 unchecks row 1 and
        // stores 3.
        item.setChecked(true);
        if(preSelectedIndex > -1 && preSelectedIndex != position) {
            adapter.getItem(preSelectedIndex).setChecked(false);
        }
        preSelectedIndex = position;

        if(item.checked) {
            // A fresh answer object replaces the current one and takes the comment as typed so
            // far. The earlier object stays in mUserAnswers until UpdateUserAnswers clears it.
            SurveyUserAnswerModel answer = new SurveyUserAnswerModel();
            answer.AnswerId = item.id;
            answer.ForUserId = mChildId;
            answer.ByUserId = Profile.getInstance().id;
            if(mQuestion.HasComment) {
                answer.Comment = (etCommentField.getText().toString().length() > 0) ? etCommentField.getText().toString() : null;
            }
            mCurrentQuestionUserAnswer = answer;
        }
        else {
            mCurrentQuestionUserAnswer = null; // null it out
        }
        // Redraws every row so that both the new check and the cleared one appear.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
