/*
 * Shows a list of form rows in a RecyclerView, binding each BaseViewContainerModel to a
 * FormRowBaseView held by a RowHolder. Every position reports the same view type, so only one
 * holder kind is ever created. A tap on any row hands that row view's model to the OnFormClicked
 * listener.
 */
package dk.velberel.bnet.area.genericform

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import dk.velberel.bnet.area.genericform.dialogs.stringpicker.FormStringPickerAdaptor
import dk.velberel.bnet.area.genericform.views.base.FormRowBaseView
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel

import java.util.ArrayList

class FormAdaptor(
    val context: Context,
    var rowModels: ArrayList<BaseViewContainerModel<*>>,
    val listener: OnFormClicked,
) : RecyclerView.Adapter<FormAdaptor.RowHolder>() {

    /**
     * Callback for row taps; it receives the model held by the tapped row view.
     */
    interface OnFormClicked {
        fun onFormClicked(model: BaseViewContainerModel<*>)
    }

    override fun getItemCount(): Int {
        return rowModels.size
    }

    override fun getItemViewType(position: Int): Int {
        return FormStringPickerAdaptor.ROWTYPES.ROW.identifier
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        holder.bindRow(rowModels[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        return RowHolder(parent, listener)
    }

    class RowHolder(var v: View, val listener: OnFormClicked) : RecyclerView.ViewHolder(v),
        View.OnClickListener {
        /**
         * Assigned only when the holder's view is a FormRowBaseView; bindRow and onClick both read
         * it, so they require such a view.
         */
        private lateinit var rowView: FormRowBaseView
        init {
            if (v is FormRowBaseView) {
                rowView = v as FormRowBaseView
            }
            // Registered once per holder, so binding a different model later does not add another
            // listener.
            v.setOnClickListener(this)
        }

        fun bindRow(model: BaseViewContainerModel<*>) {
            rowView.setupView(model)
        }

        override fun onClick(v: View?) {
            listener.onFormClicked(rowView.model)
        }
    }
}
