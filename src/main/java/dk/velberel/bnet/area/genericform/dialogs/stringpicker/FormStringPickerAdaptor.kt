/*
 * Feeds row models to a RecyclerView, creating a FormPickerStringDialogRow for each holder and
 * binding a model by position. Each holder listens for clicks on its view and passes the row's
 * current model to the OnFormStringPickerAdaptorClick listener, so a click only works after
 * bindRow has set that model. The owner refreshes the list by replacing rowModels and calling
 * notifyDataSetChanged.
 */
package dk.velberel.bnet.area.genericform.dialogs.stringpicker

import android.content.Context
import android.view.View
import android.view.ViewGroup

class FormStringPickerAdaptor(val context: Context, var rowModels: ArrayList<FormPickerStringDialogRow.Model>, val listener: OnFormStringPickerAdaptorClick  ) : androidx.recyclerview.widget.RecyclerView.Adapter<FormStringPickerAdaptor.RowHolder>(){

    enum class ROWTYPES(val identifier: Int)
    {
        ROW(1)
    }

    class RowHolder(val v:View, val listener: OnFormStringPickerAdaptorClick)
        :androidx.recyclerview.widget.RecyclerView.ViewHolder(v)
        , View.OnClickListener {

        private lateinit var rowView: FormPickerStringDialogRow

        init {
            // rowView is set only when the view is a FormPickerStringDialogRow; both bindRow and
            // onClick read it.
            if (v is FormPickerStringDialogRow)
            {
                rowView = v
            }
            v.setOnClickListener(this)
        }

        fun bindRow (model : FormPickerStringDialogRow.Model) {
            rowView.setupView(model)
        }

        override fun onClick(v: View?) {
            listener.OnClick(rowView.model)
        }
    }

    interface OnFormStringPickerAdaptorClick {
        fun OnClick(model: FormPickerStringDialogRow.Model)
    }

    override fun getItemCount(): Int {
        return rowModels.size
    }

    /**
     * This always returns 1, so onCreateViewHolder only ever takes its first branch.
     */
    override fun getItemViewType(position: Int): Int {
        return ROWTYPES.ROW.identifier
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        holder.bindRow(rowModels[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {

        /** set each row type **/
        return when (viewType){
            // The row is built from the adapter's context, and parent is not used for it.
            ROWTYPES.ROW.identifier -> RowHolder(FormPickerStringDialogRow(context), listener)
            else -> return RowHolder(parent, listener)
        }
    }
}
