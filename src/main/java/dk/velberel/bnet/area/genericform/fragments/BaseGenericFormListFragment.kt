package dk.velberel.bnet.area.genericform.fragments

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dk.velberel.bnet.R
import dk.velberel.bnet.adapters.GenericAdapter
import dk.velberel.bnet.adapters.GenericViewHolder
import dk.velberel.bnet.area.genericform.fragments.contractsigning.ContractSigningFormListFragment
import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.area.genericform.views.models.CustomEmptyListModel
import dk.velberel.bnet.area.genericform.views.models.CustomGenericIconValueModel
import dk.velberel.bnet.area.genericform.views.models.CustomHeaderModel
import dk.velberel.bnet.fragments.BaseFragment
import dk.velberel.bnet.imagemanipulation.BitmapHelper
import dk.velberel.bnet.sharedmenu.MenuTopbar
import dk.velberel.bnet.views.CustomEmptyListView
import dk.velberel.bnet.views.CustomHeaderView
import dk.velberel.bnet.views.CustomIconValueView

/**
 * This is a base class that serves the base functionality that is common to several fragments that display lists of forms. E.g. voucher form and contract signing form
 */
abstract class BaseGenericFormListFragment : BaseFragment(), View.OnClickListener {

    /**
     * These lateinit views are only set once getRealView has run; touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mToolbar: MenuTopbar
    private lateinit var mMainView: View
    private lateinit var mLayoutContainer: RelativeLayout
    lateinit var emptyListView: CustomEmptyListView
    private lateinit var mRecycleView: RecyclerView

    companion object {
        /**
         * View types returned by getItemViewType and checked in setViewHolder for the header
         * adapter.
         */
        const val ROW_HEADER = 0
        const val ROW_ITEM = 1
    }

    override fun normalResume() {

    }

    /**
     * This method initializes the generic elements of the fragment such as the Toolbar(MenuTopbar), the Empty state component and so on.
     */
    private fun initViews() {
        mToolbar = mMainView.findViewById(R.id.topbar_fragment_generic_form)
        // Starts with a false empty-list model; resetFormWithError later swaps in a true one.
        emptyListView = CustomEmptyListView(getContext(), CustomEmptyListModel<Any?>(false))
        mLayoutContainer = mMainView.findViewById(R.id.relativelayout_fragment_voucher)
        // The empty-state view is added in code rather than declared in the layout.
        mLayoutContainer.addView(emptyListView)
        mRecycleView = mMainView.findViewById(R.id.recycleview_fragment_generic_fragment)
        val linearLayoutManager = LinearLayoutManager(context)
        mRecycleView.layoutManager = linearLayoutManager
    }

    /**
     * Gets the encoded string that describes the Bitmap that will be shown in the item of the list.
     *
     * @param statusIconKey The statusIconKey for the image
     * @return The encoded string of the icon retrieved from Android resources, or an empty string for an unknown key
     */
    open fun getEncodedString(statusIconKey: String): String? {
        when (statusIconKey) {
            "icon_voucher_approved"               -> return getString(R.string.icon_voucher_approved)
            "icon_voucher_pending"                -> return getString(R.string.icon_voucher_pending)
            "icon_contract_documentation_pending" -> return getString(R.string.icon_contract_documentation_pending)
            "icon_voucher_rejected"               -> return getString(R.string.icon_voucher_rejected)
        }
        // Unknown keys, including any key a subclass does not override, return an empty string
        // instead of null.
        return ""
    }

    override fun getRealView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Not attached to the container here, since the inflated view is returned for the caller
        // to place; a null inflater throws.
        mMainView = inflater!!.inflate(R.layout.fragment_generic_form_list, container, false)
        // initViews reads views through mMainView, so it must run after the inflation above.
        initViews()
        return mMainView
    }

    /**
     * Creates the adapter for displaying Form items without headers
     *
     * @param items The list of items that will potentially be shown in the list.
     */
    open fun initAdapter(items: List<FormListItemModel>) {
        val adapter = object : GenericAdapter<FormListItemModel>(context, items) {
            override fun setViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
                val customIconValueView = CustomIconValueView(context)
                // Every item row shares the fragment as its click listener, so the click handler
                // must tell rows apart by the clicked view.
                customIconValueView.setOnClickListener(this@BaseGenericFormListFragment)
                return GenericViewHolder(customIconValueView)
            }

            override fun onBindData(holder: RecyclerView.ViewHolder, item: FormListItemModel, position: Int) {
                val customIconValueView: CustomIconValueView = (holder as GenericViewHolder).mainView as CustomIconValueView
                val model = CustomGenericIconValueModel<Any?>(item.displayName)
                model.setAssociatedDataModel(item)
                // A drawable resource ID, when present, takes precedence over the status icon key;
                // only rows without one go through the Base64-encoded string.
                if (item.drawableIconID == null) {
                    val encodedString = getEncodedString(item.statusIconKey)
                    val bitmap: Bitmap? = BitmapHelper.getBitmapFromBase64String(encodedString)
                    model.setBitmap(bitmap)
                } else {
                    val bitmap: Bitmap = BitmapFactory.decodeResource(context.resources, item.drawableIconID!!)
                    model.setBitmap(bitmap)
                }
                customIconValueView.setContainerModel(model)
            }
        }
        // Replaces whatever adapter was set before, including one from initAdapterWithHeaders.
        mRecycleView.adapter = adapter
    }

    /**
     * Creates the adapter for displaying Form items with headers
     *
     * @param items The list of items that will potentially be shown in the list.
     */
    open fun initAdapterWithHeaders(
        items: java.util.ArrayList<ContractSigningFormListFragment.FormListItemModelWrapper>
    ) {
        val adapter =
            object : GenericAdapter<ContractSigningFormListFragment.FormListItemModelWrapper>(context, items) {
                // Indexes the same list handed to the adapter, so the view type always matches the
                // item bound at that position.
                override fun getItemViewType(position: Int): Int {
                    val formListItemModelWrapper = items[position]
                    return if (formListItemModelWrapper.isHeader) ROW_HEADER else ROW_ITEM
                }

                override fun setViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder? {
                    var toReturn: RecyclerView.ViewHolder? = null
                    // Only item rows get the fragment as click listener; header rows stay
                    // unclickable.
                    if (viewType == ROW_HEADER) {
                        val customHeaderView = CustomHeaderView(context)
                        toReturn = GenericViewHolder(customHeaderView)
                    } else {
                        val customIconValueView = CustomIconValueView(context)
                        customIconValueView.setOnClickListener(this@BaseGenericFormListFragment)
                        toReturn = GenericViewHolder(customIconValueView)
                    }
                    return toReturn
                }

                override fun onBindData(
                    holder: RecyclerView.ViewHolder?,
                    itemWrapper: ContractSigningFormListFragment.FormListItemModelWrapper,
                    position: Int
                ) {
                    // Rows with a null item are bound as headers, but the view type comes from
                    // isHeader, so a wrapper must have isHeader true exactly when item is null, or
                    // the cast to the other view class fails.
                    if (itemWrapper.item != null) {
                        val customIconValueView: CustomIconValueView = (holder as GenericViewHolder).mainView as CustomIconValueView
                        val model = CustomGenericIconValueModel<Any?>(itemWrapper.item!!.displayName)
                        model.setAssociatedDataModel(itemWrapper.item)
                        val bitmap: Bitmap? =
                            BitmapHelper.getBitmapFromBase64String(getEncodedString(itemWrapper.item!!.statusIconKey))
                        model.setBitmap(bitmap)
                        customIconValueView.setContainerModel(model)
                    } else {
                        val customHeaderView: CustomHeaderView = (holder as GenericViewHolder).mainView as CustomHeaderView
                        val headerText = itemWrapper.state.getTranslation(context)
                        val headerModel = CustomHeaderModel<Any?>(headerText)
                        headerModel.setAssociatedDataModel(itemWrapper)
                        customHeaderView.setContainerModel(headerModel)
                    }
                }
            }
        // Replaces whatever adapter was set before, including one from initAdapter.
        mRecycleView.adapter = adapter
    }

    /**
     * Initializes view models for the fragment.
     */
    abstract fun initViewModels()

    /**
     * Setup the TopBar(MenuTopBar) component that is used in the fragment
     */
    abstract fun setupToolbar()

    /**
     * Show the empty state along with a general error message
     */
    fun resetFormWithError() {
        // Shows the error state through the empty-list view and keeps the current adapter in
        // place.
        emptyListView.setModel(CustomEmptyListModel<Any?>(true))
        Toast.makeText(context, getString(R.string.general_error), Toast.LENGTH_SHORT).show()
    }

}
