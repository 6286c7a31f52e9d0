/*
 * Loads a child's contract-signing forms through ContractSigningViewModel and shows them grouped
 * by state, each group under a header row, with an empty view when nothing comes back. The
 * fragment must be built through newInstance so the selected child is set before onCreateView
 * creates the view model with it. onResume asks for the list, and the observer turns the result
 * into header and item rows. A click on a row opens GenericFormFragment with that form's id, and a
 * click on any other view opens it without one.
 */
package dk.velberel.bnet.area.genericform.fragments.contractsigning

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import dk.velberel.bnet.R
import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.image.NemBornMediaType
import dk.velberel.bnet.area.genericform.fragments.BaseGenericFormListFragment
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment
import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.area.genericform.views.models.CustomEmptyListModel
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.repositories.helpers.RepoRequestStatusType
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.viewmodels.FormViewModelFactory
import dk.velberel.bnet.viewmodels.contractsigning.ContractSigningViewModel
import dk.velberel.bnet.views.CustomIconValueView

import java.io.Serializable

class ContractSigningFormListFragment : BaseGenericFormListFragment() {

    /**
     * This is set only by newInstance, and initViewModels and onClick read it, so reading it
     * before init throws UninitializedPropertyAccessException.
     */
    private lateinit var selectedUserObjectModel: UserObjectModel<*>
    private val TAG = "generic_form"

    private lateinit var viewModel: ContractSigningViewModel

    enum class ListObjectState {
        Sent, Pending, Approved, Rejected, Unknown;

        fun getTranslation(context: Context) : String {
            return when(this) {
                Sent -> {context.resources.getString(R.string.generic_form_contract_list_state_sent)}
                Pending -> {context.resources.getString(R.string.generic_form_contract_list_state_pending)}
                Approved -> {context.resources.getString(R.string.generic_form_contract_list_state_approved)}
                Rejected -> {context.resources.getString(R.string.generic_form_contract_list_state_rejected)}
                Unknown -> {context.resources.getString(R.string.generic_form_contract_list_state_unknown)}
            }
        }
    }

    /**
     * Header rows carry a null item and only their state, while item rows carry the form model as
     * well.
     */
    class FormListItemModelWrapper(val state: ListObjectState, val item: FormListItemModel?, val isHeader: Boolean)

    /**
     * Gson fills this from the "State" key of an item's metadata JSON, and it can leave the field
     * null even though the type is non-null.
     */
    data class ContractListItemAdditionalData(@field:SerializedName("State") val state : ListObjectState): Serializable

    private fun init(userObjectModel: UserObjectModel<*>) {
        selectedUserObjectModel = userObjectModel
    }

    /**
     * The spinner is hidden first, so only a LOADING result leaves it showing. A null resource is
     * handled the same way as ERROR.
     */
    private val contractItemObserver = Observer<RequestResponseResource<List<FormListItemModel>>?> {
        activityCallback.setProgressVisibility(false)
        when(it?.status){
            RepoRequestStatusType.SUCCESS -> {
                if(it.data.isNullOrEmpty()){
                    emptyListView.setModel(CustomEmptyListModel<Any?>(true))
                }else{
                    handleListItemsRecieved(it.data)
                    emptyListView.setModel(CustomEmptyListModel<Any?>(false))
                }
            }
            RepoRequestStatusType.ERROR -> resetFormWithError()
            RepoRequestStatusType.LOADING -> {
                activityCallback.setProgressVisibility(true)
            }
            null -> resetFormWithError()
        }
    }

    /**
     * Items with null metadata are skipped, so they appear in no group.
     */
    private fun handleListItemsRecieved(items: List<FormListItemModel>) {
        val hashMap = HashMap<ListObjectState, ArrayList<FormListItemModelWrapper>>()
        items.forEach { model ->

            model.metadata?.let{ metadata ->
                val data = Gson().fromJson(metadata, ContractListItemAdditionalData::class.java)
                // a missing state is grouped under Unknown
                val state: ListObjectState = data.state ?: ListObjectState.Unknown
                // An existing group gets the item appended. Otherwise a new one-item list is
                // stored under that state.
                if(hashMap.contains(state)){
                    hashMap[state]?.add(FormListItemModelWrapper(state, model, false))
                }else{
                    hashMap.put(state, arrayListOf(FormListItemModelWrapper(state, model, false)))
                }

            }
        }
        // The rows are flattened as one header per state followed by that state's items. The
        // groups follow HashMap key order, not enum order. For example, two Pending items and one
        // Sent item give a header and two items for Pending and a header and one item for Sent, in
        // whichever group order the map yields.
        val list = arrayListOf<FormListItemModelWrapper>()
        hashMap.keys.forEach {
            list.add(FormListItemModelWrapper(it, null, true))
            hashMap[it]?.forEach {
                list.add(it)
            }
        }
        initAdapterWithHeaders(list)
    }

    private fun observeViewModels() {
        // The fragment is the lifecycle owner, so results are delivered only while it is at least
        // started.
        viewModel.getContractSigningLiveEvent.observe(this, contractItemObserver)
    }

    override fun initViewModels() {
        // The factory passes the selected child to the view model, which is why init must have run
        // first.
        viewModel = ViewModelProviders.of(this, FormViewModelFactory(selectedUserObjectModel)).get(
            ContractSigningViewModel::class.java)
    }

    override fun onClick(v: View?) {

        // Every form request carries the child and institution object ids.
        val urlHandlerHashMap = hashMapOf<UrlHandler.FormatTypes, String>(
            Pair(
                UrlHandler.FormatTypes.ChildObjectId,
                selectedUserObjectModel.userObjectId.toString()
            )
            , Pair(
                UrlHandler.FormatTypes.InstitutionObjectId,
                selectedUserObjectModel.institutionObjectId.toString()
            )
        )
        var path = UrlHandler.RequestPath.GET_CONTRACT_SIGNING_FORM
        when (v) {
            is CustomIconValueView -> {
                val containerModel = v.getContainerModel()
                val associatedDataModel = containerModel.associatedDataModel
                // FormId is added only when the row's data is a FormListItemModel. The path still
                // switches to the id variant when it is not.
                if (associatedDataModel is FormListItemModel) {
                    val idString = associatedDataModel.id
                    urlHandlerHashMap[UrlHandler.FormatTypes.FormId] = idString

                }
                path = UrlHandler.RequestPath.GET_CONTRACT_SIGNING_FORM_WITH_ID
            }
            else -> {
                v!!.id
            }
        }



        // The form page is loaded from the chosen path and submitted as a multipart request of
        // media type Contract.
        val genFrag = GenericFormFragment.newInstance(
            GenericFormFragment().Model(
                path,
                UrlHandler.RequestPath.SEND_CONTRACT_SIGNING_FORM_ITEM_MULTI_PART, null,
                urlHandlerHashMap, NemBornMediaType.Contract,
                null, true, null
            )
        )
        activityCallback.switchFragment(genFrag)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The view model is created and observed before the base class builds the view. Creating
        // it here also makes it exist before onResume uses it.
        initViewModels()
        observeViewModels()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()

        // Because the list is requested on every resume, returning from a form refreshes it.
        viewModel.getContractSigningItemList()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupToolbar()
    }

    /**
     * This empty override replaces whatever toolbar setup the base class would do.
     */
    override fun setupToolbar() {}

    companion object {
        @JvmStatic
        fun newInstance(userObjectModel: UserObjectModel<*>): ContractSigningFormListFragment =
            ContractSigningFormListFragment().apply {
                // This runs init on the new instance before it is returned, so the selected child
                // is set before any lifecycle call.
                init(userObjectModel)
            }
    }
}
