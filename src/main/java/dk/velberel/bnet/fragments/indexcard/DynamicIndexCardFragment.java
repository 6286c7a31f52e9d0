/*
 * Fetches a child's dynamic index card from the server, builds one form section per category with
 * a widget per row, and posts the edited card back when the top bar's accept button is pressed.
 * setData builds the widgets and records them in three maps keyed by row phrase; getData walks the
 * same rows with the same key rule and copies each widget's state into SelectedAnswer. mIndexCard
 * holds the card between loading and saving, and getData changes and returns that same object.
 * setChild must run before getRealView, because fetchData reads currentUser.id, and initComponents
 * must run before fetchData, because the progress views it toggles are looked up there.
 */
package dk.velberel.bnet.fragments.indexcard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import dk.velberel.bnet.Interfaces.ChildConsumer;
import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.indexcard.model.DynamicIndexCategoryModel;
import dk.velberel.bnet.indexcard.model.DynamicIndexcard;
import dk.velberel.bnet.indexcard.model.IndexCardRow;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.ViewUtils;

import java.util.HashMap;
import java.util.Locale;

public class DynamicIndexCardFragment extends BaseFragment implements ChildConsumer {

    public ImageView background;

    /**
     * A pager, like a ViewPager
     */
    public ViewPager pager;

    /**
     * A circular progress, when user is waiting
     */
    public ProgressBar progress;

    /**
     * Holds one inflated view per category, added by setData; initComponents empties it before a
     * card is built.
     */
    public LinearLayout scrollViewHolder;

    /**
     * Scrollview text above progress bar
     */
    public TextView progressText;

    /**
     * Shown while the form is usable and hidden while loading or saving, through
     * setProgressVisibility.
     */
    public ScrollView scrollview;

    /**
     * Taken from the first getRealView call only; setData inflates every dynamic view with it, so
     * setData must not run before getRealView.
     */
    private LayoutInflater mInflater;

    /**
     * The dynamic indexCard
     */
    private DynamicIndexcard mIndexCard;

    /**
     * Currentuser
     */
    private Child currentUser;

    /**
     * The key is the row's IndexCardPhrase, or its TypeIdentifier for a FreeText row whose phrase
     * is empty. Two rows with the same key share one entry, and the widget built last wins. A
     * TrueOrCustom row is stored both here in mDynamicEditTexts and in mDynamicRadioGroups.
     */
    private HashMap<String, Switch> mDynamicSwitchs = new HashMap<>();
    private HashMap<String, EditText> mDynamicEditTexts = new HashMap<>();
    private HashMap<String, RadioGroup> mDynamicRadioGroups = new HashMap<>();

    /**
     * Changes visibilibty settings for progress-components
     * @param text Text shown with the progress
     * @param progressVisible Show progress-resources e.g circle progress
     * @param scrollviewVisible Shows the scrollview
     */
    private void setProgressVisibility(String text, boolean progressVisible, boolean scrollviewVisible){
        // Callers pass opposite flags, so either the form or the progress bar with its text is
        // shown, not both.
        scrollview.setVisibility(scrollviewVisible ? View.VISIBLE : View.GONE);
        progressText.setText(text);
        progress.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
        progressText.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the form and shows the progress until the response arrives; currentUser must already
     * be set through setChild.
     */
    public void fetchData() {
        setProgressVisibility(getString(R.string.indexcard_alert_fetching_data), true, false);

        // Get dynamic indexcard from server
        VolleyFeedHandles feedHandles = new VolleyFeedHandles(getActivity());
        // The request carries the device's two-letter language code from the default Locale.
        feedHandles.getDynamicIndexcard(currentUser.id, Locale.getDefault().getLanguage(), new NetworkListener<DynamicIndexcard>() {
            @Override
            public void acceptResponse(DynamicIndexcard indexcard) {
                // A null activity means the fragment is no longer attached, so the views are not
                // touched.
                if(getActivity() == null) {
                    return;
                }

                // Store indexCard for later use
                mIndexCard = indexcard;

                // Set data to the view
                setData(indexcard);

                // The form is shown only after setData has filled it.
                setProgressVisibility("",false, true);
            }

            @Override
            public void onError(String message, int errorCode) {
                if(getActivity() != null) {
                    // On failure the form is still made visible, without any category views in it,
                    // and the server message is shown.
                    setProgressVisibility("", false, true);
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Requires mIndexCard to be loaded; the accept handler checks that before calling. Rows that
     * have no widget in any map keep their SelectedAnswer unchanged.
     */
    public DynamicIndexcard getData() {
        for(DynamicIndexCategoryModel category : mIndexCard.Categories) {
            for(IndexCardRow row : category.IndexCardRows) {
                String key = row.IndexCardPhrase; // Used for lookup in map-dictionaries
                if(ViewUtils.isNullOrEmpty(key)) {
                    key = row.TypeIdentifier;
                }

                // The edit text branch must come before the radio group branch, because a
                // TrueOrCustom row's key is in both maps and has to be read as yes-or-text, not as
                // multiple choice.
                if(mDynamicSwitchs.containsKey(key)) {
                    Switch model = mDynamicSwitchs.get(key);
                    row.SelectedAnswer = Boolean.toString(model.isChecked()); // Set value in datamodel
                } else if(mDynamicEditTexts.containsKey(key)) {
                    EditText editText = mDynamicEditTexts.get(key);
                    RadioGroup otherGroup = mDynamicRadioGroups.get(key);
                    // A FreeText row has no radio group, so otherGroup is null and the typed text
                    // is used. For a TrueOrCustom row with options ["Yes", "No"], choosing yes
                    // stores "Yes"; choosing no stores whatever is in the text box.
                    if(otherGroup != null && otherGroup.getCheckedRadioButtonId() == R.id.advanced_radiobutton_yes) {
                        row.SelectedAnswer = row.AnswerOptions.get(0);
                    } else {
                        row.SelectedAnswer = editText.getText().toString();
                    }
                } else if(mDynamicRadioGroups.containsKey(key)) {
                    RadioGroup group = mDynamicRadioGroups.get(key);
                    // With nothing checked the id is -1, findViewById returns null, indexOfChild
                    // gives -1 and getChildAt(-1) returns null, so the row ends up with an empty
                    // answer.
                    RadioButton checkedRadioButton = group.findViewById(group.getCheckedRadioButtonId());
                    int index = group.indexOfChild(checkedRadioButton);
                    checkedRadioButton = (RadioButton) group.getChildAt(index);
                    row.SelectedAnswer = checkedRadioButton == null ? "" : (String)checkedRadioButton.getText(); // Set value in datamodel
                }
            }
        }
        return mIndexCard;
    }

    @Override
    public View getRealView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first inflater is kept, so later calls reuse the one setData already depends
        // on.
        if(mInflater == null) {
            mInflater = inflater;
        }

        View view = mInflater.inflate(R.layout.fragment_dynamicindexcard, container, false);

        final MenuTopbar topbar = view.findViewById(R.id.fragment_indexcard_top);

        // The accept button collects the form into the card and posts it back to the server.
        topbar.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
            @Override
            public void onMenuRightClick() {
                // Nothing is saved until a card has been loaded.
                if(mIndexCard == null) {
                    return;
                }
                setProgressVisibility(getString(R.string.settings_pref_notifications_receive_pictures_and_video), true, false);
                // getData writes into mIndexCard itself, so the posted object is the cached card
                // with the edited answers.
                DynamicIndexcard data = getData();

                VolleyFeedHandles feedHandles = new VolleyFeedHandles(getActivity());
                feedHandles.postDynamicIndexcard(data, currentUser.id, Locale.getDefault().getLanguage(), new NetworkListener<DynamicIndexcard>() {
                    @Override
                    public void acceptResponse(DynamicIndexcard indexcard) {
                        // On success the form is shown again, a saved toast appears, and the top
                        // bar's progress and cancel button are hidden.
                        if(getActivity() != null) {
                            setProgressVisibility(getString(R.string.indexcard_alert_saving_data), false, true);
                            Toast.makeText(getActivity(), getActivity().getString(R.string.indexcard_alert_saved),
                                    Toast.LENGTH_LONG).show();
                            topbar.setProgressVisible(false);
                            topbar.getCancel().setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onError(String message, int errorCode) {
                        if(getActivity() != null) {
                            setProgressVisibility("", false, true);
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }, MenuTopbar.MenuButtonType.ACCEPT);


        topbar.setTitle(getString(R.string.indexcard_toolbar_header));

        // Get components
        initComponents(view);

        // fetchData needs the views that initComponents looked up just before.
        fetchData();

        return view;
    }

    public void initComponents(View v){
        progress = v.findViewById(R.id.fragment_indexcard_progress);
        progressText = v.findViewById(R.id.fragment_indexcard_progress_text);
        scrollview = v.findViewById(R.id.fragment_indexcard_scrollview);
        scrollViewHolder = v.findViewById(R.id.fragment_dynamicindexcard_scrollviewholder);

        // Removes any views left in the holder before the dynamic categories are added.
        if(scrollViewHolder.getChildCount() > 0) {
            scrollViewHolder.removeAllViews(); // clear dynamic views (probably do nothing)
        }

    }

    @Override
    public void normalResume() {

    }

    @Override
    public void setChild(@NonNull Child childObject) {
        // Must be called before getRealView, since fetchData and the save request both read
        // currentUser.id.
        currentUser = childObject;
    }

    /**
     * For each category, inflates a section, adds one widget per row according to its PhraseType,
     * registers the widget in the matching map, then appends the section to the scroll view
     * holder. A row whose PhraseType matches none of the four cases gets no widget.
     */
    public void setData(DynamicIndexcard indexcard) {
        for(DynamicIndexCategoryModel category : indexcard.Categories) {
            View dynamicCategoryView = mInflater.inflate(R.layout.fragment_dynamicindexcard_category, scrollViewHolder, false);

            TextView categoryTextView = dynamicCategoryView.findViewById(R.id.category_textView);
            LinearLayout categoryHeaderContainer = dynamicCategoryView.findViewById(R.id.category_header_container);

            categoryTextView.setText(category.TranslatedCategoryString);

            for(IndexCardRow indexCardRow : category.IndexCardRows ) {
                switch (indexCardRow.PhraseType){

                    case TrueOrCustom:
                        View dynamicRadioGroupWithOtherTextbox = mInflater.inflate(R.layout.advanced_radiogroup_with_other, categoryHeaderContainer, false);

                        final LinearLayout otherContainer = dynamicRadioGroupWithOtherTextbox.findViewById(R.id.advanced_other_container);
                        RadioGroup radioGroup = dynamicRadioGroupWithOtherTextbox.findViewById(R.id.advanced_radiogroup);
                        TextView radioGroupHeader = dynamicRadioGroupWithOtherTextbox.findViewById(R.id.advanced_radiogroup_header);
                        radioGroupHeader.setText(indexCardRow.IndexCardPhrase);

                        RadioButton rBtnYes = dynamicRadioGroupWithOtherTextbox.findViewById(R.id.advanced_radiobutton_yes);
                        RadioButton rBtnNo = dynamicRadioGroupWithOtherTextbox.findViewById(R.id.advanced_radiobutton_no);

                        // SelectedAnswer must not be null here. With options ["Yes", "No"] and
                        // SelectedAnswer "Yes", the yes button is checked and the text box is
                        // hidden; any other value checks no and leaves the text box visible.
                        if(indexCardRow.SelectedAnswer.equals(indexCardRow.AnswerOptions.get(0))){
                            rBtnYes.setChecked(true);
                            otherContainer.setVisibility(View.GONE); // Dont show sub-textbox on "Yes"
                        } else {
                            rBtnNo.setChecked(true);
                        }

                        // The listener is attached after the initial check, so it does not run for
                        // the prefilled state; the visibility for that state is set by hand above.
                        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                if(checkedId == R.id.advanced_radiobutton_yes){
                                    otherContainer.setVisibility(View.GONE);
                                } else {
                                    otherContainer.setVisibility(View.VISIBLE);
                                }
                            }
                        });

                        TextView otherTextViewHeader = dynamicRadioGroupWithOtherTextbox.findViewById(R.id.advanced_other_header);
                        EditText otherEditText = dynamicRadioGroupWithOtherTextbox.findViewById(R.id.advanced_other_edittextbox);
                        // The text box is prefilled with SelectedAnswer even when yes is checked,
                        // so it holds the first option's text until edited.
                        otherEditText.setText(indexCardRow.SelectedAnswer);
                        otherTextViewHeader.setText(indexCardRow.IndexCardSubPhrase);

                        categoryHeaderContainer.addView(dynamicRadioGroupWithOtherTextbox);

                        mDynamicEditTexts.put(indexCardRow.IndexCardPhrase, otherEditText);
                        mDynamicRadioGroups.put(indexCardRow.IndexCardPhrase, radioGroup);

                        break;

                    case MultipleChoice:
                        View dynamicRadioGroup = mInflater.inflate(R.layout.basic_radiogroup, categoryHeaderContainer, false);

                        TextView header = dynamicRadioGroup.findViewById(R.id.basic_radiogroup_header);
                        header.setText(indexCardRow.IndexCardPhrase);
                        RadioGroup radioGroupBasic = dynamicRadioGroup.findViewById(R.id.basic_radiogroup);

                        RadioButton toggleButton = null;
                        // One radio button is created for each answer option, in order.
                        for(String answers : indexCardRow.AnswerOptions) {
                            RadioButton verticalSwitch = new RadioButton(getContext());
                            verticalSwitch.setText(answers);
                            verticalSwitch.setTextSize(15);
                            verticalSwitch.setTextColor(getResources().getColor(R.color.real_black));

                            // Matches the stored answer against each option's exact text; a null
                            // answer leaves no button preselected.
                            if(indexCardRow.SelectedAnswer != null && indexCardRow.SelectedAnswer.equals(answers)) {
                                toggleButton = verticalSwitch; // Set correct radio group
                            }
                            radioGroupBasic.addView(verticalSwitch);
                        }
                        if(radioGroupBasic != null && toggleButton != null) {
                            // The button's id is read after it has been added, because RadioGroup
                            // gives a child without an id a generated one when it is added.
                            radioGroupBasic.check(toggleButton.getId());
                        }

                        categoryHeaderContainer.addView(dynamicRadioGroup);

                        mDynamicRadioGroups.put(indexCardRow.IndexCardPhrase, radioGroupBasic);
                        break;

                    case TrueOrFalse:
                        View dynamicSwitch = mInflater.inflate(R.layout.basic_switch, categoryHeaderContainer, false);

                        Switch switchBtn = dynamicSwitch.findViewById(R.id.basic_switch_button);
                        switchBtn.setText(indexCardRow.IndexCardPhrase);
                        // Only the text "true", in any case, checks the switch; null or any other
                        // value leaves it off.
                        switchBtn.setChecked(Boolean.parseBoolean(indexCardRow.SelectedAnswer));

                        categoryHeaderContainer.addView(dynamicSwitch);

                        mDynamicSwitchs.put(indexCardRow.IndexCardPhrase, switchBtn);
                        break;

                    case FreeText:
                        View dynamicTextboxView = mInflater.inflate(R.layout.basic_textbox_with_header, categoryHeaderContainer, false);
                        // The header stays hidden unless the row has a phrase.
                        if(!ViewUtils.isNullOrEmpty(indexCardRow.IndexCardPhrase)) {
                            TextView textBoxHeader = dynamicTextboxView.findViewById(R.id.basic_textbox_header);
                            textBoxHeader.setVisibility(View.VISIBLE);
                            textBoxHeader.setText(indexCardRow.IndexCardPhrase);
                        }
                        EditText editText = dynamicTextboxView.findViewById(R.id.basic_edittextbox);
                        editText.setText(indexCardRow.SelectedAnswer);
                        categoryHeaderContainer.addView(dynamicTextboxView);

                        // Uses the same fallback key as getData, so a FreeText row without a
                        // phrase is still found when saving.
                        if(ViewUtils.isNullOrEmpty(indexCardRow.IndexCardPhrase)) {
                            mDynamicEditTexts.put(indexCardRow.TypeIdentifier, editText);
                        } else {
                            mDynamicEditTexts.put(indexCardRow.IndexCardPhrase, editText);
                        }

                        break;
                }

            }
            scrollViewHolder.addView(dynamicCategoryView);
        }
    }
}
