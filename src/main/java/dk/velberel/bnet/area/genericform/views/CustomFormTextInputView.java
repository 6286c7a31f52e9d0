package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.velberel.bnet.R;

/**
 * Class: CustomFormTextInputView
 * Usage: Compound view containing a header and an edittext field,
 * created for simple input view creation in a code based generic form.
 */
public class CustomFormTextInputView extends RelativeLayout {
    private TextView mTvFormItemHeader;
    private EditText mEtFormInput;

    public CustomFormTextInputView(Context context) {
        super(context);
        initViews();
    }

    public CustomFormTextInputView(Context context, String headerText) {
        super(context);
        initViews();

        setHeaderText(headerText);
    }

    public CustomFormTextInputView(Context context, String headerText, TextWatcher textChangedListener){
        super(context);
        initViews();

        setHeaderText(headerText);
        addEditTextListener(textChangedListener);
    }

    public CustomFormTextInputView(Context context, String headerText, int inputType){
        super(context);
        initViews();

        setHeaderText(headerText);
        setInputType(inputType);
    }

    public CustomFormTextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Method used to register a listener on the text input
     * @param textChangedListener The text input listener
     */
    private void addEditTextListener(TextWatcher textChangedListener){
        // This adds a watcher rather than replacing one, so each call leaves every earlier watcher
        // active as well.
        mEtFormInput.addTextChangedListener(textChangedListener);
    }

    private void initViews() {
        inflate(getContext(), R.layout.form_input_view, this);

        mEtFormInput = (EditText) this.findViewById(R.id.edittext_form_input);
        mTvFormItemHeader = (TextView) this.findViewById(R.id.textview_header_form_input_view);
        // Clears only the underline paint flag and keeps all other flags unchanged.
        mEtFormInput.setPaintFlags(mEtFormInput.getPaintFlags() & (~ Paint.UNDERLINE_TEXT_FLAG));
    }

    /**
     * Getter method for the edittext field in the view
     * @return The edittext
     */
    public EditText getFormInputView(){
        return mEtFormInput;
    }

    /**
     * Getter for the user inputted form text
     * @return The user inputted text
     */
    public String getInputText() {
        // An empty field gives an empty string, not null.
        return mEtFormInput.getText().toString();
    }

    /**
     * Method used to set the header text of the form input view
     * @param headerText The input header text
     */
    public void setHeaderText(String headerText) {
        mTvFormItemHeader.setText(headerText);
    }

    /**
     * Setter method for the input type of the edittext field in the form
     * @param inputType The integer corresponding to the given input type
     */
    public void setInputType(int inputType){
        // Takes the platform InputType class and flag bits, combined with bitwise OR.
        mEtFormInput.setInputType(inputType);
    }

    /**
     * Sets the text changed listener to a listener object, allowing certain things to happen on text change
     * @param textWatcher the callback class for a textchanged listener
     */
    public void setInputWatcher(TextWatcher textWatcher){
        addEditTextListener(textWatcher);
    }

    /**
     * Method used to pre set a value of the form input
     * @param formText The pre set form input value
     */
    public void setText(String formText){
        // Any watchers already registered are called for this change too, just as for typed input.
        mEtFormInput.setText(formText);
    }
}
