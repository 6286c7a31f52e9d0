/*
 * A form for reporting a vacation for one or more children. It reuses the pattern of the illness
 * form, with a start date and an end date instead of a symptom. init builds the child switches and
 * the two date pickers, whose change listeners keep the start date no later than the end date.
 * getVacationData returns one AbsenceData per switched-on child, or null. setValues loads an
 * existing vacation, locks the child switches and shows the delete button.
 */
package dk.velberel.bnet.sharedmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.Vacation;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.sharedmenu.dataobjects.AbsenceData;
import dk.velberel.bnet.utils.ViewUtils;
import dk.velberel.bnet.utils.helper_interfaces.DeleteListener;
import dk.velberel.bnet.views.ChildSelectView;
import dk.velberel.bnet.views.CustomDatePickerButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MenuVacation extends RelativeLayout {

    private List<Child> childrenWithAccess;
    private final Context mContext;
    private LinearLayout childHolder;
    private CustomDatePickerButton startDate;
    private CustomDatePickerButton endDate;
    private EditText comment;
    private Button deleteButton;

    public MenuVacation(Context context) {
        super(context);

        childrenWithAccess = new ArrayList<>();
        mContext = context;
        inflate( context, R.layout.menu_vacation_report, this );
    }

    public MenuVacation(Context context, AttributeSet attrs) {
        super(context, attrs);

        childrenWithAccess = new ArrayList<>();
        mContext = context;
        inflate( context, R.layout.menu_vacation_report, this );
    }

    /**
     * Returns the Child of every row whose switch is on, in row order. Each row is cast to
     * ChildSelectView.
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
     * The selection is read once and reused for both the size and the loop. It returns null after
     * a toast when no child is chosen. Otherwise it returns one "DayOff" entry per child, each
     * with the same dates and comment.
     */
    public AbsenceData[] getVacationData(){
        List<Child> children = getChildren();
        if (children.size() == 0){
            Toast.makeText(mContext, getResources().getString(R.string.vacation_menu_alert_choose_one_child),
                    Toast.LENGTH_LONG).show();
            return null;
        }
        AbsenceData[] datas = new AbsenceData[children.size()];

        int index = 0;

        for (Child child : children){
            AbsenceData data = new AbsenceData();
            data.FirstAbsentDay = startDate.getDate();
            data.LastAbsentDay = endDate.getDate();
            data.Type = "DayOff";
            data.Comment = comment.getText().toString();
            data.UserId = child.id;
            datas[index] = data;
            index++;
        }
        return datas;
    }

    /**
     * Must run after onFinishInflate and before setValues. A defaultChild of 0 preselects every
     * child; any other value preselects only the child with that id.
     */
    public void init(int defaultChild, final ViewUtils.SaveResponse callback, List<Child> childrenWithAccess) {
        this.childrenWithAccess = childrenWithAccess;

        final InputMethodManager inputMgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        comment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == R.id.menu_vacation_save || actionId == EditorInfo.IME_NULL) {
                    inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    callback.save();
                    return true;
                }
                return false;
            }
        });

        for (Child child : this.childrenWithAccess) {
            ChildSelectView childSelect = new ChildSelectView(getContext());
            boolean childSelected = false;
            if (defaultChild == 0 || defaultChild == child.id) {
                childSelected = true;
            }
            childSelect.init(child, childSelected);
            childHolder.addView(childSelect);
        }

        startDate.init(getResources().getString(R.string.vacation_menu_date_start), new Date());
        startDate.setOnDateChangeListener(new CustomDatePickerButton.OnDateChangeListener() {
            @Override
            public void dateChanged( Date newDate)
            {
                // If the new start date falls after the end date, the end date is moved to the
                // same date. For example, with the end on the 10th, picking a start on the 12th
                // moves the end to the 12th.
                if (startDate.getDate().after(endDate.getDate())){
                    endDate.setDate(newDate);
                }
            }
        });
        // The minimum is set one second before the current time. This keeps the Date created a
        // moment earlier for init at or after the minimum.
        startDate.setMinDate(System.currentTimeMillis() - 1000);

        endDate.init(getResources().getString(R.string.vacation_menu_date_end), new Date());
        endDate.setOnDateChangeListener(new CustomDatePickerButton.OnDateChangeListener() {
            @Override
            public void dateChanged( Date newDate)
            {
                // Mirrors the start listener: an end date before the start date pulls the start
                // back to it, so the start never ends up after the end.
                if (endDate.getDate().before(startDate.getDate()))
                {
                    startDate.setDate(newDate);
                }
            }
        });
        endDate.setMinDate(System.currentTimeMillis() - 1000);

        // Delete is hidden for a new report and shown only by setValues.
        deleteButton.setVisibility(GONE);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        childHolder = (LinearLayout) findViewById(R.id.menu_vacation_child_holder);
        startDate = (CustomDatePickerButton) findViewById(R.id.menu_vacation_startdate);
        endDate = (CustomDatePickerButton) findViewById( R.id.menu_vacation_enddate );
        comment = ( EditText) findViewById( R.id.menu_vacation_comments );
        deleteButton = (Button) findViewById( R.id.menu_vacation_delete );
    }

    /**
     * Needs the rows created by init. Only the row matching UserId is marked selected, and every
     * row is disabled. The delete button is always shown for an existing vacation, with no check
     * on its start date.
     */
    public void setValues(Vacation vacationItem, final DeleteListener deleteListener){
        for (int i = 0; i < childHolder.getChildCount(); i++){
            ChildSelectView childView = (ChildSelectView)childHolder.getChildAt(i);
            childView.setSelected(childView.getChild().id == vacationItem.UserId);
            childView.setEnabled(false);
        }

        startDate.setDate(vacationItem.FirstAbsentDay);
        endDate.setDate(vacationItem.LastAbsentDay);
        String vacationComment = vacationItem.Comment;
        comment.setText(vacationComment);

        deleteButton.setVisibility(VISIBLE);
        deleteButton.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.delete();
            }
        });
    }
}
