/*
 * A form for reporting a child's illness. The form has a switch per child, a return date, a
 * symptom dropdown and a comment field. init fills the form for a new report, and getIllnessData
 * turns it into one AbsenceData per switched-on child. setValues instead loads an existing
 * Illness, locks the child switches and shows the extend, well-again and delete buttons. Symptoms
 * are shown in the current language, but the cause is stored as the default-resource entry at the
 * same index of the illnesses array. Both arrays must therefore list the same illnesses in the
 * same order.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;
import dk.velberel.bnet.models.Illness;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.sharedmenu.dataobjects.AbsenceData;
import dk.velberel.bnet.utils.SpinnerWithDefaultText;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.utils.helper_interfaces.DeleteListener;
import dk.velberel.bnet.views.ChildSelectView;
import dk.velberel.bnet.views.CustomDatePickerButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MenuIllness extends RelativeLayout {

    public interface ModifyListener {
        void extend();
        void wellAgain();
    }

    /**
     * Replaced wholesale by init. It starts as an empty list, so the field is never null before
     * init runs.
     */
    private List<Child> childrenwithAccess;
    private final Context mContext;
    private LinearLayout childHolder;
    private CustomDatePickerButton endDate;
    private TextView comments;
    private SpinnerWithDefaultText symptoms;
    private Button deleteButton;
    private Button extendButton;
    private ArrayAdapter<String> adapter;
    private Button wellAgainButton;

    /**
     * Both constructors inflate the same layout into this view. The child views are only looked up
     * afterwards, in onFinishInflate.
     */
    public MenuIllness(Context context) {
        super(context);

        childrenwithAccess = new ArrayList<>();
        mContext = context;
        inflate( context, R.layout.menu_illness_report, this );
    }

    public MenuIllness(Context context, AttributeSet attrs) {
        super(context, attrs);

        childrenwithAccess = new ArrayList<>();
        mContext = context;
        inflate( context, R.layout.menu_illness_report, this );
    }


    /**
     * Maps a localized spinner label back to the default-resource entry by finding its index in
     * languageStrings. Matching on text rather than spinner position is needed because the spinner
     * shows a sorted copy, whose order differs from the array order. For example, a label found at
     * languageStrings[3] returns stringDefaults[3]. A null selection returns "", and a label that
     * matches nothing leaves index at 0, so the first default entry is returned.
     */
    private String getDefaultSymptomsString(String selectedItemString, String[] stringDefaults, String[] languageStrings){
        String defaultStringEn = "";
        if (selectedItemString != null){
            int index = 0;
            for (int i = 0; i < languageStrings.length; i++){
                if (languageStrings[i].equalsIgnoreCase(selectedItemString)){
                    index = i;
                    break;
                }
            }
            defaultStringEn = stringDefaults[index];
        }
        return defaultStringEn;
    }

    /**
     * Reverse of getDefaultSymptomsString: finds the stored cause among the default strings,
     * ignoring case, and returns the localized entry at the same index. If nothing matches, the
     * first localized entry is returned. Both arrays are walked with one index, so they must line
     * up entry for entry.
     */
    private String getLanguageVersion(String cause){
        String[] languageStrings = getResources().getStringArray(R.array.illnesses);
        String[] stringDefaults = getDefaultStrings();

        String returnString = languageStrings[0];
        for (int i = 0; i < languageStrings.length; i++) {
            if (stringDefaults[i].equalsIgnoreCase(cause)) {
                returnString = languageStrings[i];
                break;
            }
        }

        return returnString;
    }

    /**
     * Collects the Child of every row in childHolder whose switch is on, in row order. Each row is
     * cast to ChildSelectView, so childHolder must only hold rows added by init.
     */
    public List<Child> getChildren(){
        List<Child> childList = new ArrayList<>();
        for( int i = 0; i < childHolder.getChildCount(); i++){
            if( ( (ChildSelectView) childHolder.getChildAt( i ) ).getSwitchState() ){
                childList.add( ( (ChildSelectView) childHolder.getChildAt( i ) ).getChild() );
            }
        }
        return childList;
    }

    /**
     * Reads the illnesses array from a Resources object whose configuration uses Locale.ROOT. This
     * resolves to the unqualified default resources whatever the device language is. The
     * configuration is a copy, so the view's own resources keep their locale.
     */
    public String[] getDefaultStrings(){
        Locale currentLocale = getContext().getResources().getConfiguration().locale;
        AssetManager assetManager = getContext().getResources().getAssets();
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        Configuration configDefault = new Configuration(getContext().getResources().getConfiguration());
        configDefault.locale = Locale.ROOT;
        Resources defaultResources = new Resources(assetManager, displayMetrics, configDefault);
        String[] stringDefaults = defaultResources.getStringArray(R.array.illnesses);
        configDefault.locale = currentLocale;
        defaultResources = new Resources(assetManager, displayMetrics, configDefault);

        return stringDefaults;
    }

    /**
     * Returns null after showing a toast when no child is switched on; callers must check for null
     * before saving. Otherwise every entry shares the same comment, cause and dates and differs
     * only in UserId. For example, two selected children give an array of length 2.
     */
    public AbsenceData[] getIllnessData(){
        if (getChildren().size() == 0){
            Toast.makeText(mContext, getResources().getString(R.string.illness_menu_alert_choose_one_child),
                    Toast.LENGTH_LONG).show();
            return null;
        }
        AbsenceData[] datas = new AbsenceData[getChildren().size()];

        int index = 0;

        // The end of the absence is the date picked in endDate, read through a Calendar built with
        // the app's configured locale.
        Calendar endCal = Calendar.getInstance(Config.locale);

        endCal.setTime(endDate.getDate());

        String[] languageStrings = getResources().getStringArray(R.array.illnesses);
        String[] stringDefaults = getDefaultStrings();

        for (Child child : getChildren()){
            AbsenceData data = new AbsenceData();
            data.Type = "Illness";
            data.UserId = child.id;
            // An illness always starts now, at the moment the data is collected.
            data.FirstAbsentDay = new Date();
            data.LastAbsentDay = endCal.getTime();
            data.Comment = comments.getText().toString();
            data.Cause = getDefaultSymptomsString((String) symptoms.getSelectedItem(),stringDefaults,languageStrings);

            datas[index] = data;
            index++;
        }
        return datas;
    }

    /**
     * Must run after onFinishInflate and before setValues, because it creates the child rows and
     * the spinner adapter that setValues relies on. A child is preselected when its id equals
     * defaultChild, or when it is the only child offered.
     */
    public void init(int defaultChild, final ViewUtils.SaveResponse callback, List<Child> childrenWithAccess) {

        this.childrenwithAccess = childrenWithAccess;
        final InputMethodManager inputMgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        comments.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the layout's save action id or IME_NULL (for example the Enter key)
                // triggers the save callback. Returning true marks the action as handled.
                if (actionId == R.id.menu_illness_save || actionId == EditorInfo.IME_NULL) {
                    inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    callback.save();
                    return true;
                }
                return false;
            }
        });

        for (Child child : this.childrenwithAccess) {
            ChildSelectView childSelect = new ChildSelectView(getContext());
            boolean childSelected = false;
            if (defaultChild == child.id || childrenWithAccess.size() == 1) {
                childSelected = true;
            }

            childSelect.init(child, childSelected);
            childHolder.addView(childSelect);
        }

        // The return date starts today, and the minimum date is set to now, so no earlier day can
        // be picked.
        Calendar endCal = Calendar.getInstance(Config.locale);
        endDate.init(getResources().getString(R.string.illness_menu_returning), endCal.getTime());
        endDate.setMinDate(endCal.getTimeInMillis());

        //Set data to the spinner
        String[] languageStrings = getResources().getStringArray(R.array.illnesses);
        ArrayList<String> languageArrayList = new ArrayList<>();
        Collections.addAll(languageArrayList, languageStrings);
        // The spinner shows a sorted copy of the localized names, so spinner positions are not
        // indexes into the resource array.
        Collections.sort(languageArrayList);

        adapter = new ArrayAdapter<String>(mContext, R.layout.dropdown_view_layout, languageArrayList);
        adapter.setDropDownViewResource(R.layout.dropdown_item_layout);

        symptoms.setAdapter(adapter);
        symptoms.setPrompt(mContext.getString(R.string.Symptomer));

        // A new report starts without the modify buttons; setValues or setButtonVisibility show
        // them.
        deleteButton.setVisibility(GONE);
        extendButton.setVisibility(GONE);
        wellAgainButton.setVisibility(GONE);

    }

    /**
     * Binds the views from the inflated layout. Every other method uses these fields, so this must
     * have run first.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        childHolder = (LinearLayout) findViewById(R.id.menu_illness_child_holder);
        endDate = (CustomDatePickerButton) findViewById(R.id.menu_illness_enddate);
        comments = ( TextView) findViewById(R.id.menu_illness_comments );
        symptoms = (SpinnerWithDefaultText) findViewById(R.id.menu_illness_symptoms);
        deleteButton = (Button) findViewById(R.id.menu_illness_delete);
        extendButton = (Button) findViewById(R.id.menu_illness_extend);
        wellAgainButton = (Button) findViewById(R.id.menu_illness_well_again);
    }

    /**
     * Shows or hides the delete, extend and well-again buttons together. A hidden button is GONE,
     * so it takes up no space.
     */
    public void setButtonVisibility(boolean modify){
        deleteButton.setVisibility(modify ? VISIBLE : GONE);
        extendButton.setVisibility(modify ? VISIBLE : GONE);
        wellAgainButton.setVisibility(modify ? VISIBLE : GONE);
    }

    /**
     * Needs init to have run, since it reads the rows in childHolder and the adapter. Only the row
     * whose child id equals UserId is marked selected, and every row is disabled so the child of
     * an existing report cannot be changed.
     */
    public void setValues(Illness illnessItem, final DeleteListener deleteListener, final ModifyListener modifyListener){
        for (int i = 0; i < childHolder.getChildCount(); i++){
            ChildSelectView childView = (ChildSelectView)childHolder.getChildAt(i);
            boolean isSelected = false;
            if (childView.getChild().id == illnessItem.UserId){
                isSelected = true;
            }
            childView.setSelected(isSelected);
            if (illnessItem.getId() != 0
                    && childView.getChild().id != illnessItem.UserId){
            }
            childView.setEnabled(false);
        }

        Calendar endCal = Calendar.getInstance(Config.locale);
        endCal.setTime(illnessItem.LastAbsentDay);
        endDate.setDate(endCal.getTime());


        // An empty cause leaves the spinner on its prompt. Otherwise the stored default-resource
        // string is turned into the localized label, then looked up in the sorted adapter to find
        // its position.
        if (illnessItem.Cause.isEmpty()){
            String def = mContext.getString(R.string.Symptomer);
            symptoms.setPrompt(def);
        }
        else
        {
            String selection = getLanguageVersion(illnessItem.Cause);
            int pos = adapter.getPosition(selection);
            symptoms.setSelection(pos);
        }
        String comment = illnessItem.Comment;
        comments.setText(comment);

        Calendar nowCal = Calendar.getInstance(Config.locale);

        Calendar itemCal = Calendar.getInstance(Config.locale);
        itemCal.setTime(illnessItem.FirstAbsentDay);
        // Deleting is allowed only when the first absent day is the same calendar day as today,
        // comparing year and day of year. An illness that started yesterday gets no delete button.
        // The delete button is never hidden here, so it keeps whatever visibility it already had.
        boolean canDelete = true;
        //Can't delete an already started illness
        if (!(nowCal.get(Calendar.YEAR) == itemCal.get(Calendar.YEAR)
                && nowCal.get(Calendar.DAY_OF_YEAR) == itemCal.get(Calendar.DAY_OF_YEAR))){
            canDelete = false;
        }
        if (canDelete){
            deleteButton.setVisibility(VISIBLE);
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteListener.delete();
                }
            });
        }

        // Extend and well-again are always offered for an existing illness. Their listener may be
        // null, in which case a click does nothing.
        extendButton.setVisibility(VISIBLE);
        wellAgainButton.setVisibility(VISIBLE);

        extendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modifyListener != null){
                    modifyListener.extend();
                }
            }
        });

        wellAgainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modifyListener != null){
                    modifyListener.wellAgain();
                }
            }
        });

    }
}
