/*
 * A RelativeLayout row that inflates its own layout and shows a choice's title with a right-side
 * icon that is visible only while the choice is selected. setupView stores the model and must run
 * before anything reads model, because it is lateinit.
 */
package dk.velberel.bnet.area.genericform.dialogs.stringpicker

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import dk.velberel.bnet.R

class FormPickerStringDialogRow(context: Context) : RelativeLayout(context) {

    lateinit var model :Model

    class Model(var title:String, var isSelected:Boolean, var additionalObject : Any?){

    }

    val txtTitle : TextView
    val iconRight: ImageView

    init {

        RelativeLayout.inflate(context, R.layout.form_string_picker_dialog_row, this)

        txtTitle = findViewById(R.id.form_string_picker_dialog_row_title)
        iconRight = findViewById(R.id.form_string_picker_dialog_row_right_img)

    }

    private fun setStyleSelected()
    {
        // GONE rather than INVISIBLE, so an unselected row also gives up the icon's space in the
        // layout.
        var visi = if (model.isSelected)View.VISIBLE else View.GONE
        iconRight.visibility = visi
    }

    fun setupView(model:Model)
    {
        this.model = model
        txtTitle.text = model.title
        setStyleSelected()
    }

}
