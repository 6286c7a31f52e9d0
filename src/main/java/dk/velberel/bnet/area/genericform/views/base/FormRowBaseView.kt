package dk.velberel.bnet.area.genericform.views.base

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

import dk.velberel.bnet.area.genericform.views.models.base.BaseViewContainerModel

/**
 * Base class for all "Rows" in form, contains minimal interface to support the view models used for item creation
 */
abstract class FormRowBaseView : RelativeLayout {

    abstract val model : BaseViewContainerModel<*>

    abstract fun setupView(model : BaseViewContainerModel<*>)

    /**
     * JvmOverloads generates the one, two and three argument constructors, so subclasses can call
     * super(context) or super(context, attrs) and the view can be inflated from XML.
     */
    @JvmOverloads
    constructor(context: Context, attrs:AttributeSet? = null, defStyle:Int = 0) : super(context, attrs, defStyle)
}
