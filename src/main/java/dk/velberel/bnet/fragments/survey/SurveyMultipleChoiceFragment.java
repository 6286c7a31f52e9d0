/*
 * Shows one multiple-choice survey question as a checkbox list with an optional comment, and
 * records every checked option as a separate answer. getRealView collects this question's existing
 * entries from the shared answer list into mCurrentQuestionUserAnswers, and initViewWithData
 * builds the checkbox items from them. Each tap in itemClicked flips an item and adds or removes
 * the matching entry in mCurrentQuestionUserAnswers. The shared list is untouched until forward,
 * where UpdateUserAnswers swaps this question's entries for the current selection and the fragment
 * for the next SortOrder is opened.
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

public class SurveyMultipleChoiceFragment extends BaseSurveyFragment implements SurveyCheckboxAdapter.SurveyOnItemClick {

    /**
     * Holds the checkbox items; itemClicked reads and flips them by position.
     */
    private SurveyCheckboxAdapter adapter;
    private EditText etCommentField;
    /**
     * This question's selected answers, one entry per checked option, rebuilt from mUserAnswers in
     * each getRealView.
     */
    private ArrayList<SurveyUserAnswerModel> mCurrentQuestionUserAnswers = new ArrayList<>();

    private void initViewWithData(View v) {

        CustomNavigationToolbar customToolbar = (CustomNavigationToolbar) v.findViewById(R.id.toolbar);
        EmptyRecyclerView checkboxItemsContainer = (EmptyRecyclerView) v.findViewById(R.id.multiple_choice_answer_container);
        TextView question = (TextView) v.findViewById(R.id.survey_multiple_choice_question_textview);
        etCommentField = (EditText) v.findViewById(R.id.question_comment);

        // UpdateUserAnswers gives every entry of a question the same comment, so the first entry's
        // Comment is enough to prefill the field.
        if (mCurrentQuestionUserAnswers.size() > 0 && mCurrentQuestionUserAnswers.get(0).Comment != null)  {
            etCommentField.setText(mCurrentQuestionUserAnswers.get(0).Comment);
        }
        LinearLayout commentHeader = (LinearLayout)v.findViewById(R.id.comment_header);
        question.setText(mQuestion.QuestionText);

        // The comment header and field are made visible only when the question allows a comment;
        // otherwise they keep their layout default.
        if(mQuestion.HasComment) {
            commentHeader.setVisibility(View.VISIBLE);
            etCommentField.setVisibility(View.VISIBLE);
        }


        ArrayList<SurveyCheckboxItem> answers = new ArrayList<>();

        //Building checkbox items, pre-checking the ones already answered
        for (SurveyQuestionAnswer q : mQuestion.Answers) {
            SurveyCheckboxItem newItem = new SurveyCheckboxItem(q.Id, q.AnswerText, false);
            // An item starts checked when any existing entry has its id, so choices already in
            // mUserAnswers show as checked.
            if (mCurrentQuestionUserAnswers.size() > 0) {
                for (SurveyUserAnswerModel a : mCurrentQuestionUserAnswers) {
                    if (q.Id == a.AnswerId) {
                        newItem.checked = true;
                    }
                }
            }

            answers.add(newItem);
        }

        // The items are kept apart from mCurrentQuestionUserAnswers; itemClicked keeps the two in
        // step.
        adapter = new SurveyCheckboxAdapter(answers, SurveyCheckboxAdapter.SurveyAdapterType.Multiple);

        checkboxItemsContainer.setHasFixedSize(true);
        checkboxItemsContainer.setLayoutManager(new LinearLayoutManager((getActivity())));
        checkboxItemsContainer.setAdapter(adapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.recycler_divider));
        checkboxItemsContainer.addItemDecoration(dividerItemDecoration);

        adapter.setOnItemClickedListener(this);

        //Setting toolbar content
        customToolbar.setForwardText(getContext().getResources().getString(R.string.survey_stickyfeed_next));
        // Header position is 1-based: SortOrder 2 in a list of four questions passes 3 and 4.
        customToolbar.setHeaderText(
                String.format(getContext()
                                .getResources()
                                .getString(R.string.survey_stickyfeed_x_of_y),
                        mQuestion.SortOrder + 1,
                        mQestions.size()));

        customToolbar.setToolbarListener(new CustomNavigationToolbar.ToolbarListener() {
            @Override
            public void backClick() {
                BNetActivity.hideKeyboard((BNetActivity) getActivity());
                getActivity().onBackPressed();
            }

            @Override
            public void forwardClick() {
                BNetActivity.hideKeyboard((BNetActivity) getActivity());
                // At least one option must be checked to continue, and a comment alone does not
                // count; otherwise a toast asks the user to check the answers.
                if (mCurrentQuestionUserAnswers != null && mCurrentQuestionUserAnswers.size() > 0) {
                    UpdateUserAnswers();
                    // Built over the same shared lists, now holding this question's answers, to
                    // get the fragment at SortOrder + 1.
                    SurveyQuestionAdapter adapter = new SurveyQuestionAdapter(getFragmentManager(), mQestions, mUserAnswers, mChildId, mRecipientUserIds);
                    ((BNetActivity) getActivity()).switchFragment(adapter.getItem(mQuestion.SortOrder + 1));
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.survey_stickyfeed_check_answers), Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    public static SurveyMultipleChoiceFragment newInstance(ArrayList<SurveyUserAnswerModel> answers, ArrayList<SurveyQuestion> questions, int position, int childId, int[] recipientUserIds) {
        SurveyMultipleChoiceFragment fragment = new SurveyMultipleChoiceFragment();
        fragment.init(answers, questions, position, childId, recipientUserIds);
        return fragment;
    }

    @Override
    public void UpdateUserAnswers() {
        // Iterates a copy so that removing from mUserAnswers doesn't throw
        // ConcurrentModificationException. Every entry for any of this question's options is
        // removed before the current selection is added back. Example: shared list [B, A1], where
        // A1 belongs to this question and the user has A1 and A2 checked, becomes [B, A1, A2].
        ArrayList<SurveyUserAnswerModel> tmp = new ArrayList<>();
        tmp.addAll(mUserAnswers);
        for (SurveyQuestionAnswer a : mQuestion.Answers) {
            for (SurveyUserAnswerModel m : tmp) {
                if (a.Id == m.AnswerId) {
                    mUserAnswers.remove(m);
                }
            }
        }

        // Every selected entry gets the same comment, or null when the field is empty; without
        // HasComment, existing comments are left as they were.
        if (mQuestion.HasComment) {
            for(SurveyUserAnswerModel a : mCurrentQuestionUserAnswers) {
                a.Comment = (etCommentField.getText().toString().length() > 0 ? etCommentField.getText().toString() : null);
            }
        }

        mUserAnswers.addAll(mCurrentQuestionUserAnswers);
    }

    @Override
    public void normalResume() {

    }

    @Override
    public View getRealView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_survey_multiple_choice, container, false);
        // Reset on every view creation so entries from a previous view are not counted twice.
        mCurrentQuestionUserAnswers = new ArrayList<>();
        // Nulls are stripped so the match below can read AnswerId from every shared entry.
        mUserAnswers.removeAll(Collections.singleton(null));
        for (SurveyUserAnswerModel answerModel : mUserAnswers) {
            for (SurveyQuestionAnswer questionAnswer : mQuestion.Answers) {
                if (questionAnswer.Id == answerModel.AnswerId) {
                    // These are the same objects as in mUserAnswers, so UpdateUserAnswers removes
                    // and then re-adds them.
                    mCurrentQuestionUserAnswers.add(answerModel);
                }
            }
        }
        initViewWithData(v);
        return v;
    }

    public void init(ArrayList<SurveyUserAnswerModel> answers, ArrayList<SurveyQuestion> questions, int position, int childId, int[] recipientUserIds) {
        mUserAnswers = answers;
        mQestions = questions;
        mQuestion = questions.get(position);
        mChildId = childId;
        mRecipientUserIds = recipientUserIds;
    }

    @Override
    public void itemClicked(SurveyMultipleOrSingleChoiceView view, int position) {
        SurveyCheckboxItem tappedObject = adapter.getItem(position);
        // The checked flag is flipped first, so the branch below sees the new state: unchecked
        // removes the entry and checked adds a new one.
        tappedObject.checked = !tappedObject.checked;
        if (!tappedObject.checked) {
            SurveyUserAnswerModel forDelete = null;
            // Only the first entry with the tapped id is removed.
            for (SurveyUserAnswerModel a : mCurrentQuestionUserAnswers) {
                if (a.AnswerId == tappedObject.id) {
                    forDelete = a;
                    break;
                }
            }
            if (forDelete != null) {
                int index = mCurrentQuestionUserAnswers.indexOf(forDelete);
                if (index != -1) {
                    mCurrentQuestionUserAnswers.remove(index);
                }
            }
        } else {
            // Comment stays unset here until UpdateUserAnswers copies the field text onto it on
            // forward.
            SurveyUserAnswerModel newAnswer = new SurveyUserAnswerModel();
            newAnswer.AnswerId = tappedObject.id;
            newAnswer.ForUserId = mChildId;
            newAnswer.ByUserId = Profile.getInstance().id;
            mCurrentQuestionUserAnswers.add(newAnswer);
        }

        // Redraws all rows so the flipped checkbox shows its new state.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
