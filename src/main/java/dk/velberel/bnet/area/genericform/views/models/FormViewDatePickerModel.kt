/*
 * Holds the state of a date-picker form row: its title, the selected date, the min and max bounds,
 * the picker type and a fragment manager. On request it builds a FormViewDatePicker set up from
 * this model.
 */
package dk.velberel.bnet.area.genericform.views.models

import android.content.Context
import android.view.View

import androidx.fragment.app.FragmentManager

import dk.velberel.bnet.area.genericform.models.metadata.FormFieldInputDateMeta
import dk.velberel.bnet.area.genericform.views.FormViewDatePicker
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel

import java.util.Date

class FormViewDatePickerModel<T>
(var title: String
        , var dateSelected: Date?
        , var dateMax: Date
        , var dateMin : Date
        , var pickerType : FormFieldInputDateMeta.FormFieldInputDateType
        , var fragmentManager : FragmentManager
        , private val associatedDataModel : T
        , var context: Context) : BaseViewContainerModel<T>() {


    override fun getAssociatedDataModel() = associatedDataModel
    /**
     * Each call builds a new picker view and passes this model through setupView.
     */
    override fun getAssociatedView(): View
    {
        val datePicker = FormViewDatePicker(context)
        datePicker.setupView(this)
        return datePicker
    }

    /**
     * The requirement counts as met only once a date has been chosen. A null date means the field
     * is still empty.
     */
    override fun isRequiredfulfilled(): Boolean {
        return dateSelected != null
    }
}
