/*
 * Shows a dialog fragment with a date picker and a time picker, and reports button presses through
 * OnPickerDateEvent. onCreateView inflates the layout and caches the pickers and buttons. onStart
 * then sizes the window and calls setupView, which wires the buttons and applies the Model's type
 * and date limits. Both buttons pass the same Model instance and the dialog itself back to the
 * listener. The dialog does not dismiss itself here, so the listener can do so.
 */
package dk.velberel.bnet.area.genericform.dialogs.datepicker

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker

import androidx.fragment.app.DialogFragment

import dk.velberel.bnet.R
import dk.velberel.bnet.area.genericform.models.metadata.FormFieldInputDateMeta

import java.util.Date

class FormPickerDateDialog(
    var ctx: Context,
    var model: Model,
    var listener: OnPickerDateEvent,
) : DialogFragment()
{

    private lateinit var datePicker: DatePicker
    private lateinit var timePicker: TimePicker
    private lateinit var btnDone: TextView
    private lateinit var btnCancel: TextView

    interface OnPickerDateEvent {
        fun OnDone(model: Model, dialog: DialogFragment)
        fun onChange(model: Model, dialog: DialogFragment)
        fun OnCancel(model: Model, dialog: DialogFragment)
    }

    /**
     * Holds the picker type, the current selection, optional bounds and a caller-supplied object
     * that travels back with the model in every callback.
     */
    class Model(
        var type: FormFieldInputDateMeta.FormFieldInputDateType,
        var selectedDate: Date?,
        var dateMax: Date?,
        var dateMin: Date?,
        var additionalObject: Any,
    )

    private fun cancelClicked() {
        listener.OnCancel(model, this)
    }

    private fun doneClicked() {
        listener.OnDone(model, this)
    }

    private fun handlePickers() {
        // Only the Date type hides the time picker; every other type leaves both pickers visible.
        when (model.type) {
            FormFieldInputDateMeta.FormFieldInputDateType.Date -> {
                timePicker.visibility = View.GONE
            }
            else -> {
            }
        }
        // Each bound is applied only when it is present, converted to epoch milliseconds as
        // DatePicker expects.
        model.dateMax?.let {
            datePicker.maxDate = it.time
        }
        model.dateMin?.let {
            datePicker.minDate = it.time
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        if (dialog != null && dialog!!.window != null) {
            // A transparent window background lets only the inflated layout's own background show.
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        val rootView: View =
            inflater.inflate(R.layout.form_picker_datetime_dialog, container, false)
        btnCancel = rootView.findViewById(R.id.form_picker_datetime_button_cancel)
        btnDone = rootView.findViewById(R.id.form_picker_datetime_button_done)

        timePicker = rootView.findViewById(R.id.form_picker_datetime_time)
        datePicker = rootView.findViewById(R.id.form_picker_datetime_date)

        return rootView
    }

    override fun onStart() {
        super.onStart()
        // For example, a 1080-pixel-wide screen gives a 918-pixel dialog; the height wraps the
        // content.
        val w =
            (resources.displayMetrics.widthPixels * 0.85).toInt() // width of the dialog
        dialog!!.window?.setLayout(w, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Runs after onCreateView has set the lateinit views, so the listeners and picker bounds
        // are reapplied each time the dialog starts.
        setupView()
    }

    fun setupView() {
        btnDone.setOnClickListener {
            doneClicked()
        }
        btnCancel.setOnClickListener {
            cancelClicked()
        }
        handlePickers()
    }
}
