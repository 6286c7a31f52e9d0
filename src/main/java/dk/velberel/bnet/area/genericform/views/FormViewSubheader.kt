/*
 * Shows a subheader title for a form, taken from a FormViewModelSubheader. The init block stores
 * the model, inflates form_view_subheader and copies the model's title into the title text view.
 * setupView repeats the same steps for a new subheader model.
 */
package dk.velberel.bnet.area.genericform.views

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView

import dk.velberel.bnet.R
import dk.velberel.bnet.area.genericform.views.base.FormRowBaseView
import dk.velberel.bnet.area.genericform.views.models.FormViewModelSubheader
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel

class FormViewSubheader(context: Context, model: FormViewModelSubheader<Any>) : FormRowBaseView(context) {
    private lateinit var subheaderModel: FormViewModelSubheader<Any>
    private lateinit var txtTitle: TextView

    init {
        subheaderModel = model
        initView()
        setupUI()
    }

    private fun initView() {
        val root = LayoutInflater.from(context).inflate(R.layout.form_view_subheader, null)
        txtTitle = root.findViewById(R.id.form_view_subheader_title)
    }

    private fun setupUI() {
        txtTitle.text = subheaderModel.title
    }

    override val model: BaseViewContainerModel<*>
        get() = subheaderModel

    override fun setupView(model: BaseViewContainerModel<*>) {
        if (model is FormViewModelSubheader<*>) {
            // The type argument is erased at runtime, so the check above tests only the class, and
            // this cast cannot verify the element type.
            this.subheaderModel = model as FormViewModelSubheader<Any>
            initView()
            setupUI()
        }
    }


}
