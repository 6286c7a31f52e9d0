/*
 * A labelled button that holds one time of day and lets the user pick it in a 24-hour
 * TimePickerDialog, limited to a minimum and maximum time. Clicking the view (wired up by init)
 * opens the dialog; the timePicker callback checks the pick with isValidTime and either stores it
 * through setDate or shows a toast with the allowed range. setDate and both range setters go
 * through updateHint, which pulls the stored date into range and writes it as HH:mm to the hint
 * view. The text and hint views are looked up in onFinishInflate, so that must run before init or
 * the text setters.
 */
package dk.velberel.bnet.views;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CustomTimePickerButton extends RelativeLayout {

	private TextView text;
	private TextView hint;
	private Date date;
	
	private ImageView selectArrow;
	private OnDateChangeListener mListener;
	
	/**
	 * The range defaults to the whole day, 00:00 to 23:59, and changes only through setMinimumTime
	 * and setMaximumTime, which clamp hours to 0-23 and minutes to 0-59.
	 */
	private int minHour = 0;
	private int maxHour = 23;
	private int minMinute = 0;
	private int maxMinute = 59;
	
	public interface OnDateChangeListener {
		public void dateChanged(Date newDate, Date oldDate);
	}
	
	public CustomTimePickerButton(Context context) {
		super(context);
		RelativeLayout.inflate(context, R.layout.custom_time_picker, this);
	}
	
	public CustomTimePickerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		RelativeLayout.inflate(context, R.layout.custom_time_picker, this);
	}
	
	/**
	 * A time passes on the minimum hour at or after minMinute, on the maximum hour at or before
	 * maxMinute, or strictly between the two hours; with a range of 8:30 to 17:15, 8:45 and 12:00
	 * pass while 17:20 fails.
	 */
	private boolean isValidTime(Calendar myCalendar) {
		if(myCalendar.get(Calendar.HOUR_OF_DAY) == minHour && myCalendar.get(Calendar.MINUTE) >= minMinute)
			return true;
		else if(myCalendar.get(Calendar.HOUR_OF_DAY) == maxHour && myCalendar.get(Calendar.MINUTE) <= maxMinute)
			return true;
		else if(myCalendar.get(Calendar.HOUR_OF_DAY) < maxHour && myCalendar.get(Calendar.HOUR_OF_DAY) > minHour)
			return true;
		else
			return false;
	}
	
	public TimePickerDialog.OnTimeSetListener timePicker = new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Only hour and minute are set, so the calendar keeps today's date and the current
			// seconds.
			Calendar myCalendar = Calendar.getInstance(Config.locale);

			myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			myCalendar.set(Calendar.MINUTE, minute);
			
			if(isValidTime(myCalendar))
				setDate(myCalendar.getTime());
			else {
				String string = getResources().getString(R.string.timepicker_dialog_alert_invalid_business_hours);
				// Minutes are zero-padded but hours are not, so a minimum of 8:05 shows as "8:05".
				String minTime =
						minHour + ":" +
						(minMinute < 10 ? "0" + minMinute : minMinute + "");
				String maxTime =
						maxHour + ":" +
						(maxMinute < 10 ? "0" + maxMinute : maxMinute + "");
				// The string resource is used as a format pattern, with the minimum and maximum
				// times as its two arguments.
				string = String.format(string, minTime, maxTime);
				Toast.makeText(getContext(), string, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	public void setOnDateChangeListener(OnDateChangeListener listener) {
		this.mListener = listener;
	}
	
	private void updateHint() {
		if(date != null) {
			String select;
				Calendar myCalendar = Calendar.getInstance(Config.locale);
				myCalendar.setTime(date);
				
				// Clamps into range: with a minimum of 8:30, a stored 7:10 becomes 8:30 and shows
				// as "08:30".
				if(myCalendar.get(Calendar.HOUR_OF_DAY) < minHour ||
						(myCalendar.get(Calendar.HOUR_OF_DAY) == minHour && myCalendar.get(Calendar.MINUTE) < minMinute)) {
					myCalendar.set(Calendar.HOUR_OF_DAY, minHour);
					myCalendar.set(Calendar.MINUTE, minMinute);
				} else if(myCalendar.get(Calendar.HOUR_OF_DAY) > maxHour ||
						(myCalendar.get(Calendar.HOUR_OF_DAY) == maxHour && myCalendar.get(Calendar.MINUTE) > maxMinute)) {
					myCalendar.set(Calendar.HOUR_OF_DAY, maxHour);
					myCalendar.set(Calendar.MINUTE, maxMinute);
				}
				
				// The clamped time replaces the stored date, so getDate returns the in-range
				// value.
				date = myCalendar.getTime();
				select = new SimpleDateFormat("HH:mm").format(date);
			setHint(select);
		}
		else
			setHint(getContext().getString(R.string.Ikke_angivet));
	}
	
	public Date getDate() {
		return date;
	}
	
	public void init(String text, Date date, final boolean hasNothingButton) {
		this.text.setText(text);
		setDate(date);
		
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar myCalendar = Calendar.getInstance(Config.locale);
				// The dialog opens at the stored time, or at the current time when none is set.
				myCalendar.setTime(CustomTimePickerButton.this.date != null ? CustomTimePickerButton.this.date : new Date());
				
				TimePickerDialog picker = new TimePickerDialog(getContext(), timePicker, myCalendar.get(Calendar.HOUR_OF_DAY),
						myCalendar.get(Calendar.MINUTE), true);
				
				// The dialog itself is passed as the handler for the negative button.
				picker.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.timepicker_dialog_cancel), picker);
				if(hasNothingButton) {
					picker.setButton(DialogInterface.BUTTON_NEUTRAL,  getContext().getString(R.string.timepicker_dialog_delete), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clearing bypasses setDate, so the change listener is not called when
							// the time is removed.
							CustomTimePickerButton.this.date = null;
							updateHint();
						}
					});
				}
				picker.show();
			}
		});
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		
		text = (TextView)findViewById(R.id.button_text);
		hint = (TextView)findViewById(R.id.button_hint);
		selectArrow = (ImageView)findViewById(R.id.imageview_select_arrow);
	}
	
	public void setDate(Date date) {
		// The old value is copied before being replaced, and is null when no time was set.
		Date oldDate = this.date != null ? new Date(this.date.getTime()) : null;
		this.date = date;
		
		 // The listener is told after updateHint, and gets the argument as passed in, while the
		 // stored date may already have been moved into range.
		 updateHint();
		 
		 // Alert listener that the value has been changed
		 if(mListener != null)
			 mListener.dateChanged(date, oldDate);
	}

	public void setHint(String hint) {
		this.hint.setText(hint);
	}
	
	public void setText(String text) {
		this.text.setText(text);
	}
	
	public String getHint() {
		return hint.getText().toString();
	}

	public void setMaximumTime(int hours, int minutes) {
		// Out-of-range inputs are clamped, so (25, 70) becomes 23:59; updateHint then pulls any
		// stored time under the new limit.
		if(hours < 0)
			hours = 0;
		if(hours > 23)
			hours = 23;
		if(minutes < 0)
			minutes = 0;
		if(minutes > 59)
			minutes = 59;
		
		maxHour = hours;
		maxMinute = minutes;
		
		updateHint();
	}
	
	public void setMinimumTime(int hours, int minutes) {
		if(hours < 0)
			hours = 0;
		if(hours > 23)
			hours = 23;
		if(minutes < 0)
			minutes = 0;
		if(minutes > 59)
			minutes = 59;
		
		minHour = hours;
		minMinute = minutes;
		
		updateHint();
	}
	
	public void setPickerSelectable(boolean selectable) {
		// INVISIBLE keeps the arrow's space in the layout, so the label does not shift when
		// selection is turned off.
		selectArrow.setVisibility(selectable ? VISIBLE : INVISIBLE);
		setClickable(selectable);
	}
}
