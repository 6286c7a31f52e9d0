/*
 * Models a form row that offers a list of string choices in single or multiple selection mode.
 * Selection state lives in each Choice's selected flag. selectedChoices and the required check
 * derive from those flags on every read, so changing a Choice or replacing the list changes both.
 */
package dk.velberel.bnet.area.genericform.views.models

import android.content.Context
import android.view.View

import androidx.fragment.app.FragmentManager

import dk.velberel.bnet.area.genericform.dialogs.stringpicker.FormPickerStringDialog
import dk.velberel.bnet.area.genericform.views.FormViewMultiplePicker
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel

class FormViewMultiplePickerModel<T>(private var associatedDataModel : T
                                     , var context: Context
                                     , choices : List<FormPickerStringDialog.Choice>?
                                     , var isSingleSelection : Boolean
                                     , val fragmentManager: FragmentManager)
    : BaseViewContainerModel<T>() {

    private var choiceList : List<FormPickerStringDialog.Choice>? = choices

    val choices : List<FormPickerStringDialog.Choice>?
        get() = choiceList

    val singleSelection : Boolean
        get() = isSingleSelection

    /**
     * A new view is built from this model on each call.
     */
    override fun getAssociatedView(): View = FormViewMultiplePicker(context, this)
    override fun getAssociatedDataModel() = associatedDataModel
    fun setAssociatedDataModel(model: T) { associatedDataModel = model }

    var headerText : String? = null

    /**
     * Builds a new list on each read, keeping the order of the choices. A null choice list gives
     * an empty result. For example, if the second and third of three choices are selected, this
     * returns those two and the requirement counts as met.
     */
    val selectedChoices : MutableList<FormPickerStringDialog.Choice>
        get() {
            val selected = mutableListOf<FormPickerStringDialog.Choice>()
            choices?.forEach {
                if(it.selected)
                {
                    selected.add(it)
                }
            }
            return selected
        }

    /**
     * The new list brings its own selected flags, so the previous selection is dropped.
     */
    fun setChoices(list: List<FormPickerStringDialog.Choice>) {
        choiceList = list
    }

    /**
     * This is false when there are no choices or when none of them is selected.
     */
    override fun isRequiredfulfilled(): Boolean {
        return selectedChoices.size > 0
    }

}
