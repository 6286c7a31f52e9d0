package dk.velberel.bnet.area.genericform.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.models.customviewcontainers.FormViewInputChangeType;
import dk.velberel.bnet.area.genericform.views.models.CustomGenericFormSpinnerModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Class: CustomGenericFormSpinnerView
 * Usage: The customGenericFormSpinnerView is a compound class containing a TextView and a spinner ( android spinner) to setup
 * an input in a generic form
 */
public class CustomGenericFormSpinnerView extends RelativeLayout implements AdapterView.OnItemSelectedListener {
    private TextView mTvHeader;
    private TextView mTvPlaceholder;
    private Spinner mSpinner;

    /**
     * Starts as AUTO, so selections made by code only refresh the placeholder and do not notify
     * the model's input listener.
     */
    private FormViewInputChangeType inputType = FormViewInputChangeType.AUTO;

    private CustomGenericFormSpinnerModel<?> containerModel;

    public CustomGenericFormSpinnerView(Context context) {
        super(context);
        initViews();
    }

    public CustomGenericFormSpinnerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }

    /**
     * The model must be assigned before initViews so that the placeholder text is filled.
     * setMapItems must run before setCurrentSelectedItem, because that method searches the key
     * list it builds.
     */
    public CustomGenericFormSpinnerView(Context context, CustomGenericFormSpinnerModel containerModel) {
        super(context);
        this.containerModel = containerModel;
        initViews();

        setHeaderText(containerModel.getHeaderText());
        setMapItems(containerModel.getKeyValueMap());
        setCurrentSelectedItem(containerModel.getSelectedEntry());
        setSpinnerEnabledStatus(containerModel.isReadOnly());

        mSpinner.setOnItemSelectedListener(this);
    }

    public CustomGenericFormSpinnerView(Context context, String headerText) {
        super(context);
        initViews();

        setHeaderText(headerText);
    }

    /**
     * initialize the view and instantiates internal components
     */
    private void initViews(){
        inflate(getContext(), R.layout.form_spinner_view, this);

        mTvHeader = (TextView) this.findViewById(R.id.textview_header_form_spinner_view);
        mSpinner = (Spinner) this.findViewById(R.id.spinner_form);
        // INVISIBLE rather than GONE, so the spinner keeps its place in the layout while the
        // placeholder stands in for it.
        mSpinner.setVisibility(INVISIBLE);

        mTvPlaceholder = (TextView) findViewById(R.id.textview_picker_placeholder);
        // Without a model the placeholder keeps the text from the layout.
        if (containerModel != null) {
            mTvPlaceholder.setText(containerModel.getPlaceholderValue());
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The next selection is marked as the user's before the list opens, so
                // onItemSelected reports it.
                inputType = FormViewInputChangeType.USER;
                mSpinner.performClick();
            }
        });
    }

    /**
     * If the key is not in the key list, nothing changes. Keys come from a map, so at most one
     * index matches.
     */
    private void setCurrentSelectedItem(Pair selectedEntry){
        if(selectedEntry != null) {
            int selectedItemIndex = -1;

            for (int i = 0; i < containerModel.getKeyList().size(); i++) {
                if(containerModel.getKeyList().get(i).equals(selectedEntry.first)){
                    selectedItemIndex = i;
                }
            }

            if(selectedItemIndex != -1) {
                // Reset to AUTO so the selection caused by this call updates the placeholder
                // without notifying the input listener.
                this.inputType = FormViewInputChangeType.AUTO;
                mSpinner.setSelection(selectedItemIndex);
            }
        }
    }

    /**
     * method is used to set the input header of the spinner
     * @param headerText The text of the header
     */
    private void setHeaderText(String headerText){
        mTvHeader.setText(headerText);
    }

    /**
     * Stores the keys and values of the map in the container model and sets the spinner list with the values
     * @param spinnerMapItems The spinner items
     */
    private void setMapItems(LinkedHashMap<String, String> spinnerMapItems){
        // A LinkedHashMap keeps insertion order, so keys and values share indexes. For example,
        // {a=Alpha, b=Beta} gives keys [a, b] and values [Alpha, Beta], and spinner position 1
        // maps to key b.
        ArrayList<String> spinnerItemsValues = new ArrayList<>(spinnerMapItems.values());
        ArrayList<String> spinnerItemsKeys = new ArrayList<>(spinnerMapItems.keySet());

        containerModel.setKeyList(spinnerItemsKeys);
        containerModel.setValueList(spinnerItemsValues);

        setSpinnerValues(spinnerItemsValues);
    }

    private void setSpinnerEnabledStatus(boolean isReadOnly){
        // Read-only disables only the spinner. The row's own click handler stays set.
        mSpinner.setEnabled(!isReadOnly);
        mSpinner.setClickable(!isReadOnly);
    }

    /**
     * Getter method for the internal spinner
     * @return The android spinner implementation (Only takes String values)
     */
    public Spinner getSpinner() {
        return mSpinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // inputType is not reset here, so later selections keep counting as user input until
        // setCurrentSelectedItem sets it back to AUTO.
        if(inputType == FormViewInputChangeType.USER) {
            String selectedKey = containerModel.getKeyList().get(position);
            // The value is looked up by key in the model's map. Because the lists are aligned,
            // this matches the spinner item at this position.
            String selectedValue = containerModel.getKeyValueMap().get(selectedKey);

            containerModel.setSelectedEntry(new Pair<String, String>(selectedKey, selectedValue));

            mTvPlaceholder.setTextColor(getResources().getColor(R.color.generic_form_selected_text));
            mTvPlaceholder.setText(selectedValue);

            if (containerModel.getOnInputChanged() != null)
                containerModel.getOnInputChanged().onUserInputChanged(containerModel, selectedValue, inputType);
        }else if(inputType == FormViewInputChangeType.AUTO){
            String selectedKey = containerModel.getKeyList().get(position);
            String selectedValue = containerModel.getKeyValueMap().get(selectedKey);

            // On an automatic selection, an entry with an empty or null key leaves the placeholder
            // as it was.
            if(!TextUtils.isEmpty(selectedKey)) {
                mTvPlaceholder.setTextColor(getResources().getColor(R.color.generic_form_selected_text));
                mTvPlaceholder.setText(selectedValue);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * The setItemSelectedListener allows for a listener to be added to the on item select event
     * @param listener The on item select listener
     */
    public void setItemSelectedListener(AdapterView.OnItemSelectedListener listener){
        // Replacing the listener stops this view's own onItemSelected, so the model's selected
        // entry and the placeholder no longer update.
        mSpinner.setOnItemSelectedListener(listener);
    }

    /**
     * The set Spinner values instantiates an internal adapter and sets the spinner list with the spinner items string values
     * @param spinnerItems The spinner items
     */
    public void setSpinnerValues(List<String> spinnerItems){
        // Item order must match the model's key list, because onItemSelected maps positions to
        // keys by index.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getContext(), R.layout.single_line_form_spinner_item, spinnerItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(spinnerAdapter);
    }
}
