/*
 * Shows a form row with a header text and a hint text, filled from a
 * CustomFormSelectableTextHintModel and laid out by form_selector_view. Every constructor calls
 * initViews first, so the text views exist before any text is set. The model-based paths assign
 * containerModel before calling setButtonHint, because an empty hint falls back to the model's
 * placeholder. When the model is not read-only, a tap hands the model back through its listener's
 * onContainerModelGet. setupView repeats these steps for a model supplied later and ignores models
 * of any other type.
 */
package dk.velberel.bnet.area.genericform.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import dk.velberel.bnet.R
import dk.velberel.bnet.area.genericform.views.base.FormRowBaseView
import dk.velberel.bnet.area.genericform.views.models.CustomFormSelectableTextHintModel
import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel

class CustomFormSelectableTextHintView : FormRowBaseView {
    /**
     * Only the two model constructors and setupView assign this, so reading model or passing an
     * empty hint after the other constructors throws UninitializedPropertyAccessException.
     */
    lateinit private var containerModel: CustomFormSelectableTextHintModel<*>
    private var mLinearLayout: LinearLayout? = null
    private var mTvButtonText: TextView? = null
    private var mTvButtonHint: TextView? = null
    private lateinit var mIvHintArrow: ImageView

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews()
    }

    /**
     * No model is set here, so only the header text and the given click listener are applied.
     */
    constructor(context: Context, buttonText: String, customOnClickListener: View.OnClickListener?) : super(context) {
        initViews()
        setButtonText(buttonText)
        setOnClickListener(customOnClickListener)
    }

    /**
     * The caller's listener is used even when the model is read-only, unlike the constructor
     * below.
     */
    constructor(context: Context, containerModel: CustomFormSelectableTextHintModel<*>, mCustomClickListener: View.OnClickListener?) : super(context) {
        initViews()
        this.containerModel = containerModel
        setButtonText(containerModel.buttonText)
        setButtonHint(containerModel.buttonHint)
        setOnClickListener(mCustomClickListener)
    }

    constructor(context: Context, containerModel: CustomFormSelectableTextHintModel<*>) : super(context) {
        initViews()
        this.containerModel = containerModel
        setButtonText(containerModel.buttonText)
        setButtonHint(containerModel.buttonHint)

        if (!containerModel.isReadOnly) {
            setOnClickListener { containerModel.listener.onContainerModelGet(containerModel) }
        }
    }


    fun setupUI() {}

    private fun initViews() {
        inflate(context, R.layout.form_selector_view, this)
        mTvButtonText = findViewById(R.id.textview_header_form_selector_view)
        mTvButtonHint = findViewById(R.id.textview_hint_form_selector_view)
        mIvHintArrow = findViewById(R.id.imageview_arrow_form_selector_view)
        mLinearLayout = findViewById(R.id.form_selector_view_vertical)

        setupUI()
    }


    private fun setButtonText(text: String) {
        mTvButtonText!!.text = text
    }

    /**
     * A null or empty text keeps the current text and shows containerModel.placeholderText as the
     * hint instead. For example, "" shows the placeholder, while "Monday" replaces the text.
     * Either way the text view has to exist already, so this needs initViews to have run.
     */
    fun setButtonHint(text: String?) {
        if (TextUtils.isEmpty(text)) {
            mTvButtonHint?.hint = containerModel.placeholderText
        } else {
            mTvButtonHint!!.text = text
        }
    }

    override val model: BaseViewContainerModel<*>
        get() = containerModel

    /**
     * It re-inflates the layout and attaches a click listener only for editable models. A
     * read-only model keeps any listener that was already set.
     */
    override fun setupView(model: BaseViewContainerModel<*>) {
        if (model is CustomFormSelectableTextHintModel<*>) {
            containerModel = model
            initViews()
            setButtonText(containerModel.buttonText)
            setButtonHint(containerModel.buttonHint)

            if (!containerModel.isReadOnly) {
                setOnClickListener { view -> containerModel.listener.onContainerModelGet(containerModel) }
            }

        }
    }

}
