package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import dk.velberel.bnet.R;

import java.util.List;

/**
 * Class: CustomFormSpinnerView
 * Usage: The customFormSpinnerView is a compound class containing a TextView and a spinner ( android spinner) to setup
 * an input in a generic form
 */
public class CustomFormSpinnerView extends RelativeLayout {
    private Spinner mSpinner;
    private TextView mTvHeader;

    public CustomFormSpinnerView(Context context) {
        super(context);
        initViews();
    }

    public CustomFormSpinnerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }

    public CustomFormSpinnerView(Context context, String headText, List<String> spinnerList, AdapterView.OnItemSelectedListener listener) {
        super(context);
        initViews();

        setHeaderText(headText);
        setSpinnerValues(spinnerList);
        setItemSelectedListener(listener);
    }

    public CustomFormSpinnerView(Context context, String headerText, List<String> spinnerList) {
        super(context);
        initViews();

        setHeaderText(headerText);
        setSpinnerValues(spinnerList);
    }

    public CustomFormSpinnerView(Context context, String headerText) {
        super(context);
        initViews();

        setHeaderText(headerText);
    }

    /**
     * initialize the view and instantiates internal components
     */
    private void initViews(){
        // Every constructor must run this before any setter, since the setters use the fields
        // found here.
        inflate(getContext(), R.layout.form_spinner_view, this);

        mTvHeader = (TextView) this.findViewById(R.id.textview_header_form_spinner_view);
        mSpinner = (Spinner) this.findViewById(R.id.spinner_form);
    }

    /**
     * method is used to set the input header of the spinner
     * @param headerText The text of the header
     */
    private void setHeaderText(String headerText){
        mTvHeader.setText(headerText);
    }

    /**
     * Getter method for the internal spinner
     * @return The android spinner implementation (Only takes String values)
     */
    public Spinner getSpinner() {
        return mSpinner;
    }

    /**
     * The setItemSelectedListener allows for a listener to be added to the on item select event
     * @param listener The on item select listener
     */
    public void setItemSelectedListener(AdapterView.OnItemSelectedListener listener){
        // A spinner holds only one selection listener, so this replaces any earlier one.
        mSpinner.setOnItemSelectedListener(listener);
    }

    /**
     * The set Spinner values instantiates an internal adapter and sets the spinner list with the spinner items string values
     * @param spinnerItems The spinner items
     */
    public void setSpinnerValues(List<String> spinnerItems){
        // Each call builds a new adapter and replaces any earlier items. The closed spinner uses
        // the single-line layout, and the open list uses the platform dropdown row.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getContext(), R.layout.single_line_form_spinner_item, spinnerItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(spinnerAdapter);
    }
}
