/*
 * Shows a dialog that lists the string choices from a Model, lets the user toggle them, and
 * reports changes, done and cancel to an OnStringPickerEvent listener. onCreateView inflates the
 * layout and finds the views. onStart then sizes the window and calls setupView, which wires the
 * buttons and builds the adapter from the model. Each row model carries its Choice, so a row click
 * flips that Choice in place, rebuilds every row model and hands the same mutated Model to the
 * listener.
 */
package dk.velberel.bnet.area.genericform.dialogs.stringpicker

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import dk.velberel.bnet.R

class FormPickerStringDialog(var ctx: Context, var model: Model, var listener: OnStringPickerEvent) : DialogFragment() {

    private lateinit var recyclePickerItems : androidx.recyclerview.widget.RecyclerView
    private lateinit var btnCancel : TextView
    private lateinit var btnDone : TextView
    private lateinit var linearLayoutManager : androidx.recyclerview.widget.LinearLayoutManager
    private lateinit var adapterPickerDialogRow : FormStringPickerAdaptor

    interface OnStringPickerEvent {
        fun onChange(model:Model, dialog:DialogFragment)
        fun OnCancel(model:Model, dialog:DialogFragment)
        fun OnDone(model:Model, dialog:DialogFragment)
    }

    /**
     * When isSingleSelection is true, a click clears every choice before toggling the clicked one;
     * additionalObject is not read here.
     */
    class Model(var isSingleSelection:Boolean, var choices:List<Choice>, var additionalObject:Any)

    class Choice(var title:String, var selected:Boolean, var additionalObject:Any)

    private fun cancelClicked()
    {
        listener.OnCancel(model, this)
    }

    private fun doneClicked()
    {
        listener.OnDone(model,  this)
    }

    /**
     * Builds one row per choice, in order, and keeps the Choice itself as the row's
     * additionalObject so rowClicked can map a row back to it; an empty choices list gives an
     * empty list.
     */
    private fun makeDataForRecycleView() : List<FormPickerStringDialogRow.Model>{

        var out = ArrayList<FormPickerStringDialogRow.Model>()

        if (model.choices.size>0)
        {
            for (choice in model.choices)
            {
                out.add(FormPickerStringDialogRow.Model(choice.title, choice.selected, choice))
            }
        }

        return out
    }

    private fun rowClicked(rowModel: FormPickerStringDialogRow.Model)
    {
        // Only rows built by makeDataForRecycleView carry a Choice; any other row is ignored and
        // no onChange fires.
        if (rowModel.additionalObject is Choice) {
            if (model.isSingleSelection)
            {
                // Because everything is cleared first, in single mode the clicked choice always
                // ends up selected: a selected row is set to false here and then toggled back to
                // true, so clicking it cannot deselect it.
                for (choice in model.choices){choice.selected=false}
            }

            (rowModel.additionalObject as Choice).selected = !(rowModel.additionalObject as Choice).selected

            // All rows are rebuilt and the adapter's whole list is replaced, so rows cleared by
            // single selection are redrawn along with the clicked one.
            val rows = makeDataForRecycleView()
            adapterPickerDialogRow.rowModels = ArrayList<FormPickerStringDialogRow.Model>(rows)
            adapterPickerDialogRow.notifyDataSetChanged()

            //trig
            listener.onChange(model,this)
        }
    }


    private fun setupRecycleView(rows : List<FormPickerStringDialogRow.Model>)
    {
        linearLayoutManager = LinearLayoutManager(context)
        recyclePickerItems.layoutManager = linearLayoutManager
        // The adapter gets its own copy of the rows, and its click callback routes back into
        // rowClicked.
        adapterPickerDialogRow = FormStringPickerAdaptor(ctx, ArrayList<FormPickerStringDialogRow.Model>(rows), object : FormStringPickerAdaptor.OnFormStringPickerAdaptorClick{
            override fun OnClick(model: FormPickerStringDialogRow.Model) {
                rowClicked(model)
            }
        })
        recyclePickerItems.adapter = adapterPickerDialogRow
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A transparent window background leaves only the inflated layout visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        var view = inflater.inflate(R.layout.form_picker_string_dialog, container, false)

        recyclePickerItems = view.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.form_string_picker_dialog_recycleview)
        btnCancel = view.findViewById(R.id.txtDone)
        btnDone = view.findViewById(R.id.txtCancel)

        return view
    }

    override fun onStart() {
        super.onStart()

        // The width is 85% of the screen width; for example, a 1080 px wide display gives 918 px.
        // The height wraps the content.
        val width = (resources.displayMetrics.widthPixels * 0.85).toInt()
        val height = ViewGroup.LayoutParams.WRAP_CONTENT
        dialog!!.window?.setLayout(width, height)

        setupView()
    }

    /**
     * This runs on every onStart, so the click listeners and the adapter are rebuilt from the
     * current model each time the dialog starts. It needs the views found in onCreateView.
     */
    fun setupView()
    {
        btnDone.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                doneClicked()
            }
        })
        btnCancel.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                cancelClicked()
            }
        })

        setupRecycleView(makeDataForRecycleView())
    }
}
