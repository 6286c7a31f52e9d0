/*
 * Shows a form row with a header and an editable text field whose input is shaped by an optional
 * InputFieldValidationFormat. Setup, from the model constructor or setupView, inflates the layout,
 * fills the header and text, enables editing, applies the validation rules and sets the input
 * type. When the field is editable, a CustomTextWatcher reacts to each edit: it recolors the text
 * by length, inserts or removes delimiter characters by position, copies the text into the model
 * and passes the model to the listener. The model is the state that both the setup steps and the
 * watcher read.
 */
package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.OnGetContainerModelListener;
import dk.velberel.bnet.area.genericform.models.inputvalidation.CharActionType;
import dk.velberel.bnet.area.genericform.models.inputvalidation.CharInputType;
import dk.velberel.bnet.area.genericform.models.inputvalidation.InputCharValidationFormat;
import dk.velberel.bnet.area.genericform.models.inputvalidation.InputFieldValidationFormat;
import dk.velberel.bnet.area.genericform.views.base.FormRowBaseView;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericTextInputModel;
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel;

import java.util.HashSet;
import java.util.List;

public class CustomGenericTextInputView extends FormRowBaseView
{
    private static final String TAG = "TextInputView";

    private CustomGenericTextInputModel containerModel;
    private CustomPrefixEditText mEtFormInput;
    private TextView mTvFormItemHeader;
    private int editTextSize;
    /**
     * Receives the model after every edit that passes through CustomTextWatcher.
     */
    private OnGetContainerModelListener listener;

    /**
     * An inner class, so it reaches the field, the model and the listener of the enclosing view;
     * its private constructor means only this view creates it. The three public strings hold the
     * field's text at each callback stage, and within this class only previousText is read again,
     * as the length to compare against.
     */
    public class CustomTextWatcher implements TextWatcher
    {
        public String beforeTextChanged = "";
        public String afterTextChanged = "";
        public String onTextChanged = "";
        /**
         * Evaluated when the watcher is created, so mEtFormInput must already be bound by
         * initViews before any watcher is built.
         */
        public String previousText = mEtFormInput.getText().toString();

        private CustomTextWatcher() {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            beforeTextChanged = mEtFormInput.getText().toString();
            // Keeps the text from before the edit, so afterTextChanged can tell an insertion
            // (longer text) from a deletion (shorter or equal text).
            previousText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            onTextChanged = mEtFormInput.getText().toString();
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Order matters: the color is set first, then the auto inputs may append or delete
            // characters, and only after that is the final text copied into the model. Changing
            // the Editable inside afterTextChanged runs the watcher again for that nested change.
            handleSetTextColor();
            handleAutoInputs(s, previousText);

            containerModel.setInputText(s.toString());
            listener.onContainerModelGet(containerModel);
            afterTextChanged = mEtFormInput.getText().toString();
        }
    }

    private void initViews()
    {
        RelativeLayout.inflate(getContext(), R.layout.form_input_view, this);
        // Binds the field and the header; every other method that touches them needs this to have
        // run first.
        mEtFormInput = findViewById(R.id.edittext_form_input);
        mTvFormItemHeader = findViewById(R.id.textview_header_form_input_view);

        // Hint and text colors come from resources; handleSetTextColor may later replace the text
        // color with the validation colors.
        mEtFormInput.setHintTextColor(getResources().getColor(R.color.generic_form_placeholder_text));
        mEtFormInput.setBackground(null);
        mEtFormInput.setTextColor(getResources().getColor(R.color.generic_form_selected_text));
    }

    private void addEditTextListener(TextWatcher textWatcher)
    {
        mEtFormInput.addTextChangedListener(textWatcher);
    }

    private void setInputText(String formText)
    {
        mEtFormInput.setText(formText);
    }

    /**
     * Takes a read-only flag, so true disables the field. The watcher is attached only for
     * editable fields, so edits to a read-only field are never written back to the model or
     * reported to the listener.
     */
    private void setIsInputEnabled(boolean isInputReadOnly)
    {
        mEtFormInput.setEnabled(!isInputReadOnly);
        if (!isInputReadOnly) {
            addEditTextListener(new CustomTextWatcher());
        }
    }


    /**
     * Applies the input rules: cursor kept at the end, no paste or long click,
     * text color, hint, max length, prefix and allowed characters.
     *
     * @param validationFormat The rules for the input
     */
    private void setInputValidationFormat(InputFieldValidationFormat validationFormat)
    {
        if (validationFormat != null) {

            // Tapping moves the cursor to the end, because the position rules in the watcher treat
            // the cursor position minus one as the index of the typed character.
            mEtFormInput.setOnClickListener(v -> {
                mEtFormInput.setSelection(mEtFormInput.getText().length());
                }
            );

            // Blocks pasting and long-click selection for the field.
            disableActionMode();
            handleSetTextColor();
            setupEditTextHint(validationFormat.getInputCharValidationFormats());
            setupEditTextLength(validationFormat.getMaxLength());
            applyPrefix(validationFormat.getInsertPrefix());
            // Reads the field's input type as it stands at this moment; in both setup paths
            // setInputType runs after this step.
            setupAllowedCharacters(validationFormat.getInputCharValidationFormats());
        }
    }



    private void setupAllowedCharacters(List<InputCharValidationFormat> inputCharValidationFormats)
    {
        // Only an input type exactly equal to TYPE_CLASS_NUMBER qualifies; a number type with
        // extra flags fails this equality test and keeps its current key listener.
        if (mEtFormInput.getInputType() == InputType.TYPE_CLASS_NUMBER) { // Support only number only type

            // A set, so an insert character used at several positions is added once. Example: an
            // insert of "-" at index 4 and at index 7 gives the allowed string "0123456789-".
            HashSet<String> numericWithInsertsCharsToParse = new HashSet<>();
            if (inputCharValidationFormats != null) {
                for (final InputCharValidationFormat inputCharValidationFormat : inputCharValidationFormats) {
                    if (inputCharValidationFormat.getCharActionType().equals(CharActionType.Insert))
                        numericWithInsertsCharsToParse.add(inputCharValidationFormat.getInsertChar());
                }
            }

            StringBuilder allowedNumericWithInsertsCharsToParse = new StringBuilder("0123456789");
            for (String numericToAdd : numericWithInsertsCharsToParse)
                allowedNumericWithInsertsCharsToParse.append(numericToAdd);

            // Typing is limited to the ten digits plus every configured insert character.
            mEtFormInput.setKeyListener(DigitsKeyListener.getInstance(allowedNumericWithInsertsCharsToParse.toString()));
        }
    }

    /**
     * Linear search for the first format whose charIndex equals the given index. It returns null
     * when none matches, so the list need not be in index order, and any later duplicate of an
     * index is ignored.
     */
    private InputCharValidationFormat getValidationCharByIndexAttribute(int validationCharIndex, List<InputCharValidationFormat> inputCharValidationFormats)
    {
        InputCharValidationFormat wantedValidationCharByIndex = null;

        for (final InputCharValidationFormat inputCharValidationFormat : inputCharValidationFormats) {
            if (inputCharValidationFormat.getCharIndex() == validationCharIndex){
                wantedValidationCharByIndex = inputCharValidationFormat;
                break;
            }
        }

        return wantedValidationCharByIndex;
    }

    private void disableActionMode()
    {
        // With setCanPaste(false), CustomPrefixEditText reports no selection to paste checks.
        mEtFormInput.setCanPaste(false);
        mEtFormInput.setLongClickable(false);
    }

    private void setupEditTextLength(Integer numberMaxLength)
    {
        if (numberMaxLength != null) {
            // Replaces every existing filter with this one length filter; a null max length leaves
            // the current filters in place.
            InputFilter[] editFilters = new InputFilter[1];
            editFilters[0] = new InputFilter.LengthFilter(numberMaxLength);
            mEtFormInput.setFilters(editFilters);
        }
    }

    /**
     * Builds the hint as a mask in list order: each Insert format adds its character (when not
     * null) and each Validate format adds "x". Example: Validate, Validate, Insert "-", Validate
     * gives "xx-x". Formats with any other action type add nothing.
     */
    private void setupEditTextHint(List<InputCharValidationFormat> inputCharValidationFormats) // Place holder
    {
        if (inputCharValidationFormats != null) {
            StringBuilder letters = new StringBuilder();

            for (InputCharValidationFormat inputCharValidation : inputCharValidationFormats) {
                if (inputCharValidation.getCharActionType().equals(CharActionType.Insert)) {
                    if (inputCharValidation.getInsertChar() != null)
                        letters.append(inputCharValidation.getInsertChar());
                } else if (inputCharValidation.getCharActionType().equals(CharActionType.Validate)) letters.append("x");
            }

            mEtFormInput.setHint(letters.toString());
        }
    }

    private void applyPrefix(String insertPrefix)
    {
        if (insertPrefix != null)
            mEtFormInput.setPrefix(insertPrefix);
    }

    /**
     * Colors apply only when the format exists and its max length, min length and both colors are
     * all set, although max length is not used here. Text shorter than min length gets the failed
     * color, otherwise the success color. The colors are hex strings without "#", so "FF0000"
     * becomes "#FF0000".
     */
    private void handleSetTextColor()
    {
        if (containerModel.getValidationFormat() != null
                && containerModel.getValidationFormat().getMaxLength() != null
                && containerModel.getValidationFormat().getFailedValidationColor() != null
                && containerModel.getValidationFormat().getSuccessfulValidationColor() != null
                && containerModel.getValidationFormat().getMinLength() != null
        ) {
            int minLength = containerModel.getValidationFormat().getMinLength();
            String failedColor = containerModel.getValidationFormat().getFailedValidationColor();
            String successColor = containerModel.getValidationFormat().getSuccessfulValidationColor();

            if (mEtFormInput.length() < minLength) {
                mEtFormInput.setTextColor(Color.parseColor("#" + failedColor)); // getResources only accepts ids not colors
            } else {
                mEtFormInput.setTextColor(Color.parseColor("#" + successColor));
            }
        }
    }

    private void handleAllowCharacterInput(Character charTyped)
    {
        if (containerModel.getValidationFormat() != null) {   // If exists
            // The cursor sits just after the typed character, so one less is that character's
            // index. If the format at that index has an insert character and is marked Numeric, a
            // typed non-digit is removed by deleting the last character of the text.
            int currentIndex = mEtFormInput.getSelectionStart() - 1;
            List<InputCharValidationFormat> inputCharValidationFormats = containerModel.getValidationFormat().getInputCharValidationFormats();

            if (inputCharValidationFormats != null && currentIndex >= 0 && currentIndex < inputCharValidationFormats.size()) {   // If exists

                InputCharValidationFormat currentValidationCharByIndex = getValidationCharByIndexAttribute(currentIndex, inputCharValidationFormats);


                if (currentValidationCharByIndex != null
                        && currentValidationCharByIndex.getInsertChar() != null
                        && currentValidationCharByIndex.getCharInputIndex() == CharInputType.Numeric) {
                    if (!Character.isDigit(charTyped)) {

                        Editable text = mEtFormInput.getText();
                        int charCount = text.length();

                        text.delete(charCount - 1, charCount);
                    }

                }
            }
        }
    }

    private void handleAutoInputs(Editable formItemsEditable, String previousText)
    {
        if (containerModel.getValidationFormat() != null) {   // If exists
            // Current index of the character (EditText.selectionStart includes only the char typed so we subtract 1)
            int currentIndex = mEtFormInput.getSelectionStart() - 1;
            List<InputCharValidationFormat> inputCharValidationFormats = containerModel.getValidationFormat().getInputCharValidationFormats();

            // The upper bound is size minus 1, so a next index always exists within the list.
            // Example: with 5 formats, indexes 0 to 3 pass, and typing at index 4 does nothing.
            if (inputCharValidationFormats != null && currentIndex >= 0 && currentIndex < inputCharValidationFormats.size() - 1) {   // If exists

                // Longer text means a character was added; anything else, including a replacement
                // of the same length, takes the removal branch.
                if (formItemsEditable.toString().length() > previousText.length()) { // Add

                    // Add ability to enter delimiters based on position
                    currentIndex = currentIndex + 1;    // To the next index
                    InputCharValidationFormat nextCharValidationByIndex = getValidationCharByIndexAttribute(currentIndex, inputCharValidationFormats);

                    // If there is an action after the last entered value, perform
                    if (nextCharValidationByIndex != null && nextCharValidationByIndex.getCharActionType().equals(CharActionType.Insert)) {

                        if (nextCharValidationByIndex.getInsertChar() != null) {
                            // The delimiter is appended to the end of the text. Example: with mask
                            // "xx-x", typing "2" after "1" gives cursor index 1, next index 2 is
                            // an Insert of "-", and the text becomes "12-".
                            formItemsEditable.append(nextCharValidationByIndex.getInsertChar());
                        }
                    }
                } else { // Remove

                    // Example with mask "xx-x": deleting "-" from "12-" leaves "12" with cursor
                    // index 1. Next index 2 is an Insert, so the "2" is deleted as well and "1"
                    // remains. The nested run on "1" then finds a Validate at index 1 and stops.
                    currentIndex = currentIndex + 1;    // To the next index
                    InputCharValidationFormat nextCharValidationByIndex = getValidationCharByIndexAttribute(currentIndex, inputCharValidationFormats);
                    if (nextCharValidationByIndex != null && nextCharValidationByIndex.getCharActionType().equals(CharActionType.Insert)) {
                        Editable text = mEtFormInput.getText();
                        int charCount = text.length();
                        // Guards against deleting from an empty text.
                        if (charCount>0) {
                            text.delete(charCount - 1, charCount);
                        }
                    }
                }
            }
        }
    }

    public void setText(String text)
    {
        mEtFormInput.setText(text);
    }

    public void setInputType(int inputType)
    {
        mEtFormInput.setInputType(inputType);
        // Single-line mode is on unless the type includes TYPE_TEXT_FLAG_MULTI_LINE; for example,
        // TYPE_CLASS_TEXT alone gives a single line.
        Boolean singleLine = (inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0;
        mEtFormInput.setSingleLine(singleLine);

    }

    public void setHeaderText(String headerText)
    {
        // The header goes into the model before it is shown, so containerModel must be set first;
        // the model constructor assigns it before calling this.
        containerModel.setHeaderText(headerText);
        mTvFormItemHeader.setText(containerModel.getHeaderText());
    }

    @Override
    @NonNull
    public BaseViewContainerModel<?> getModel() {
        return containerModel;
    }

    @Override
    public void setupView(@NonNull BaseViewContainerModel<?> model) {
        // Other model types are ignored.
        if (model instanceof CustomGenericTextInputModel) {
            this.containerModel = (CustomGenericTextInputModel) model;
            initViews();
            setHeaderText(containerModel.getHeaderText());
            setInputText(containerModel.getInputText());
            setIsInputEnabled(containerModel.isReadOnly());
            setInputValidationFormat(containerModel.getValidationFormat());
            setInputType(containerModel.getInputType());
        }
    }

    public CustomGenericTextInputView(Context context) {
        super(context);
        initViews();
    }

    public CustomGenericTextInputView(Context context, CustomGenericTextInputModel customGenericTextInputModel, OnGetContainerModelListener listener) {
        super(context);
        // The model and listener are stored before any setup step, because the validation steps
        // read the model and the watcher later reads both.
        containerModel = customGenericTextInputModel;
        this.listener = listener;
        initViews();
        setHeaderText(containerModel.getHeaderText());
        setInputText(containerModel.getInputText());
        setIsInputEnabled(containerModel.isReadOnly());
        setInputValidationFormat(containerModel.getValidationFormat());
        setInputType(containerModel.getInputType());
    }

    public CustomGenericTextInputView(Context context, String headerText, TextWatcher textWatcher) {
        super(context);
        initViews();
        setHeaderText(headerText);
        // Uses the caller's watcher instead of CustomTextWatcher, so edits are neither copied into
        // a model nor run through the position rules.
        addEditTextListener(textWatcher);

    }

    public CustomGenericTextInputView(Context context, String headerText) {
        super(context);
        initViews();
        addEditTextListener(new CustomTextWatcher());
        setHeaderText(headerText);

    }


    public CustomGenericTextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
        addEditTextListener(new CustomTextWatcher());
    }
}
