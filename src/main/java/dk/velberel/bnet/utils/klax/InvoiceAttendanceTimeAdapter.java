/*
 * Binds a list of daily attendance records to RecyclerView rows, showing each record's date,
 * weekday, overtime, override marker and a status that depends on its absence type.
 * onCreateViewHolder inflates a row and the holder caches its views, then onBindViewHolder fills
 * them and calls one of four private helpers to toggle the status views. Holders are reused, so
 * every bind sets each view's visibility and the check-out text color explicitly instead of
 * relying on layout defaults. UpdateData swaps in a new list and redraws all rows.
 */
package dk.velberel.bnet.utils.klax;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.velberel.bnet.R;
import dk.velberel.bnet.models.invoice.InvoiceAttendanceTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class InvoiceAttendanceTimeAdapter extends RecyclerView.Adapter<InvoiceAttendanceTimeAdapter.InvoiceAttandanceItem>
{
    /**
     * Stored by reference as passed; getItemCount and onBindViewHolder read it directly, so it
     * must be non-null.
     */
    private List<InvoiceAttendanceTime> items;
    private Context context;


    public InvoiceAttendanceTimeAdapter(List<InvoiceAttendanceTime> items, Context context){
        this.items = items;
        this.context = context;
    }

    // START REGION Helpers
    private void setDayOffViewVisibility(InvoiceAttandanceItem invoiceAttandanceItem, InvoiceAttendanceTime invoiceAttendanceTime){
        // Day-off status shows only the vacation icon and hides the check-in and check-out times,
        // their images and the other status icons.
        invoiceAttandanceItem.vacationIcon.setVisibility(View.VISIBLE);
        invoiceAttandanceItem.invoiceActualCheckIn.setVisibility(View.GONE);
        invoiceAttandanceItem.invoiceActualCheckOut.setVisibility(View.GONE);
        invoiceAttandanceItem.checkInActualImage.setVisibility(View.GONE);
        invoiceAttandanceItem.checkOutActualImage.setVisibility(View.GONE);
        invoiceAttandanceItem.absenceIcon.setVisibility(View.GONE);
        invoiceAttandanceItem.illnessIcon.setVisibility(View.GONE);

        invoiceAttandanceItem.vacationIcon.invalidate();

    }

    /**
     * Same pattern as the day-off helper, with the illness icon as the only visible status view.
     */
    private void setIllnessViewVisibility(InvoiceAttandanceItem invoiceAttandanceItem, InvoiceAttendanceTime invoiceAttendanceTime){
        invoiceAttandanceItem.illnessIcon.setVisibility(View.VISIBLE);
        invoiceAttandanceItem.invoiceActualCheckIn.setVisibility(View.GONE);
        invoiceAttandanceItem.invoiceActualCheckOut.setVisibility(View.GONE);
        invoiceAttandanceItem.checkInActualImage.setVisibility(View.GONE);
        invoiceAttandanceItem.checkOutActualImage.setVisibility(View.GONE);
        invoiceAttandanceItem.absenceIcon.setVisibility(View.GONE);
        invoiceAttandanceItem.vacationIcon.setVisibility(View.GONE);
    }

    /**
     * No-absence status shows both times and their images and hides all three absence icons; the
     * not-checked-out image is left to onBindViewHolder.
     */
    private void setNoneViewVisibility(InvoiceAttandanceItem invoiceAttandanceItem, InvoiceAttendanceTime invoiceAttendanceTime){
        invoiceAttandanceItem.checkInActualImage.setVisibility(View.VISIBLE);
        invoiceAttandanceItem.checkOutActualImage.setVisibility(View.VISIBLE);
        invoiceAttandanceItem.invoiceActualCheckIn.setVisibility(View.VISIBLE);
        invoiceAttandanceItem.invoiceActualCheckOut.setVisibility(View.VISIBLE);
        invoiceAttandanceItem.illnessIcon.setVisibility(View.GONE);
        invoiceAttandanceItem.vacationIcon.setVisibility(View.GONE);
        invoiceAttandanceItem.absenceIcon.setVisibility(View.GONE);
    }

    /**
     * Unknown status shows the absence icon alone, hiding the times, the time images and the
     * illness and vacation icons.
     */
    private void setUnknownViewVisibility(InvoiceAttandanceItem invoiceAttandanceItem, InvoiceAttendanceTime invoiceAttendanceTime){
        invoiceAttandanceItem.absenceIcon.setVisibility(View.VISIBLE);
        invoiceAttandanceItem.invoiceActualCheckIn.setVisibility(View.GONE);
        invoiceAttandanceItem.invoiceActualCheckOut.setVisibility(View.GONE);
        invoiceAttandanceItem.checkInActualImage.setVisibility(View.GONE);
        invoiceAttandanceItem.checkOutActualImage.setVisibility(View.GONE);
        invoiceAttandanceItem.illnessIcon.setVisibility(View.GONE);
        invoiceAttandanceItem.vacationIcon.setVisibility(View.GONE);
    }

    // END REGION
    public void UpdateData(ArrayList<InvoiceAttendanceTime> checkInTimes, Context context){
        // Replaces the list reference and context, then notifyDataSetChanged rebinds every visible
        // row because no finer change information is given.
        this.items = checkInTimes;
        this.context = context;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class InvoiceAttandanceItem extends RecyclerView.ViewHolder {
        private TextView invoiceActualCheckIn; // invoice_actual_start
        private TextView invoiceActualCheckOut; // invoice_actual_end
        private TextView invoiceDate; // invoice_Date
        private TextView invoiceWeekDay; // invoice_weekday
        private TextView dayOvertimeHours;
        private ImageView illnessIcon; // R.id.drawable_status_illness
        private ImageView vacationIcon; // R.id.drawable_status_vacation
        private ImageView absenceIcon; // R.id.drawable_status_absent
        private ImageView overrideIcon; // R.id.drawable_override_icon
        private ImageView checkInActualImage; // R.id.drawable_status_actual_checkin
        private ImageView checkOutActualImage; // R.id.drawable_status_actual_checkout
        private ImageView noCheckoutImage; //  R.id.drawable_status_not_checked_out
        /**
         * Check-out text color of the freshly inflated layout, read in the constructor before any
         * bind can turn it red, so onBindViewHolder can restore it on a reused row.
         */
        private int defaultCheckOutColor;

        public InvoiceAttandanceItem(View view) {
            super(view);
            invoiceActualCheckIn = (TextView) view.findViewById(R.id.basis_for_invoice_actual_start);
            invoiceActualCheckOut = (TextView) view.findViewById(R.id.basis_for_invoice_actual_end);
            invoiceDate = (TextView) view.findViewById(R.id.basis_for_invoice_date);
            invoiceWeekDay = (TextView) view.findViewById(R.id.basis_for_invoice_weekday);
            dayOvertimeHours = (TextView) view.findViewById(R.id.basis_for_invoice_day_overtime);
            illnessIcon = (ImageView) view.findViewById(R.id.drawable_status_illness); // R.id.drawable_status_illness
            vacationIcon = (ImageView) view.findViewById(R.id.drawable_status_vacation); // R.id.drawable_status_vacation
            absenceIcon = (ImageView) view.findViewById(R.id.drawable_status_absent); // R.id.drawable_status_absent
            overrideIcon = (ImageView) view.findViewById(R.id.drawable_override_icon); // R.id.drawable_override_icon
            checkInActualImage = (ImageView) view.findViewById(R.id.drawable_status_actual_checkin); // R.id.drawable_status_actual_checkin
            checkOutActualImage = (ImageView) view.findViewById(R.id.drawable_status_actual_checkout); // R.id.drawable_status_actual_checkout
            noCheckoutImage = (ImageView) view.findViewById(R.id.drawable_status_not_checked_out); // R.id.drawable_status_not_checked_out
            defaultCheckOutColor = invoiceActualCheckOut.getCurrentTextColor();
        }
    }

    /**
     * Ignores viewType, so every row inflates the same layout; attachToRoot is false because
     * RecyclerView attaches the view itself, while the parent still supplies layout params.
     */
    @Override
    public InvoiceAttendanceTimeAdapter.InvoiceAttandanceItem onCreateViewHolder(ViewGroup parent, int viewType){
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_invoice_item, parent, false);
        return new InvoiceAttandanceItem(view);
    }

    /**
     * Fills one row; view changes happen only for a non-null record, but the record, null or not,
     * is always stored as the row's tag.
     */
    @Override
    public void onBindViewHolder(InvoiceAttandanceItem holder, int position) {
        InvoiceAttendanceTime checkInTime = items.get(position);

        if(checkInTime != null) {

            // Drops the trailing seconds: the substring up to the last colon turns "08:15:00" into
            // "08:15"; a non-null value without any colon would make substring throw.
            String actualCheckIn = checkInTime.CheckInTime;
            if (actualCheckIn != null) {
                actualCheckIn = actualCheckIn.substring(0, actualCheckIn.lastIndexOf(":"));
            }
            String actualCheckOut = checkInTime.CheckOutTime;
            if (actualCheckOut != null) {
                actualCheckOut = actualCheckOut.substring(0, actualCheckOut.lastIndexOf(":"));
            }

            // Formats the check-in date as day-month-year joined by dashes, and below as the full
            // weekday name, both in the device's default locale and time zone.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(checkInTime.CheckInDate);
            SimpleDateFormat fullDate = new SimpleDateFormat("dd-MM-yyyy");
            String formattedDate =fullDate.format(calendar.getTime());
            holder.invoiceDate.setText(formattedDate);

            SimpleDateFormat weekDayFormat = new SimpleDateFormat("EEEE");
            String weekDay = weekDayFormat.format(checkInTime.CheckInDate);
            holder.invoiceWeekDay.setText(weekDay);

            // Handle overtime hours
            if(checkInTime.OvertimeHours == 0){
                // Overtime label: 0 clears the text, 1 gives "+1 " plus the singular hour string,
                // and any other value uses the plural, e.g. 3 gives "+3 " plus the hours string.
                holder.dayOvertimeHours.setText("");
            }else if (checkInTime.OvertimeHours == 1){
                holder.dayOvertimeHours.setText("+" + Integer.toString(checkInTime.OvertimeHours) + " " + context.getResources().getString(R.string.timemanagement_hour));
            }else{
                holder.dayOvertimeHours.setText("+" + Integer.toString(checkInTime.OvertimeHours) + " " + context.getResources().getString(R.string.timemanagement_hours));
            }

            int defaultColor = holder.defaultCheckOutColor;
            // Both branches set the override icon so a reused row keeps nothing from its previous
            // record.
            if(checkInTime.IsOverriden){
                holder.overrideIcon.setVisibility(View.VISIBLE);
            }else{
                holder.overrideIcon.setVisibility(View.GONE);
            }

            // Each case calls a helper that sets every status view, so the row's status depends
            // only on this record.
            switch (checkInTime.AbsenceType) {
                case None:

                    String intervalCheckIn = checkInTime.ActualCheckInTime;
                    // These interval times are not null-checked, so for this absence type
                    // ActualCheckInTime and ActualCheckOutTime must be non-null and contain a
                    // colon; the same seconds trimming applies.
                    intervalCheckIn = intervalCheckIn.substring(0, intervalCheckIn.lastIndexOf(":"));
                    String intervalCheckOut = checkInTime.ActualCheckOutTime;
                    intervalCheckOut = intervalCheckOut.substring(0, intervalCheckOut.lastIndexOf(":"));

                    holder.invoiceActualCheckIn.setText(intervalCheckIn);
                    holder.invoiceActualCheckOut.setText(intervalCheckOut);
                    setNoneViewVisibility(holder, checkInTime);
                    break;
                case Illness:
                    setIllnessViewVisibility(holder, checkInTime);
                    break;
                case DayOff:
                    setDayOffViewVisibility(holder, checkInTime);
                    break;
                case Unknown:
                    setUnknownViewVisibility(holder, checkInTime);
                    break;
            }

            // Runs after the switch so it can hide the check-out image that the None case made
            // visible, turn the time red and show the not-checked-out image. The else branch
            // leaves the check-out image as the switch set it and restores the saved color.
            if(checkInTime.ParentHasNotCheckedOut){
                holder.checkOutActualImage.setVisibility(View.GONE);
                holder.invoiceActualCheckOut.setTextColor(Color.RED);
                holder.noCheckoutImage.setVisibility(View.VISIBLE);
            }else{
                holder.invoiceActualCheckOut.setTextColor(defaultColor);
                holder.noCheckoutImage.setVisibility(View.GONE);
            }
        }

        // Stores the record on the row view so it can be read back from the view.
        holder.itemView.setTag(checkInTime);
    }

    /**
     * Returns the position itself, so each position is its own view type and RecyclerView reuses a
     * holder only for the same position.
     */
    @Override
    public int getItemViewType(final int position) {
        return position;
    }

}
