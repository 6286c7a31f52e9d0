/*
 * Lists a child's termination contracts and opens the generic form screen to create a new one or
 * open an existing one. The host first calls setChild, then onCreateView obtains the ViewModel,
 * wires it to the shared repository, starts the fetch and observes the result. listItemObserver
 * turns each status into progress, list, empty-state or error views, while onClick builds URL
 * parameters and hands a GenericFormFragment to the activity.
 */
package dk.velberel.bnet.area.termination

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import dk.velberel.bnet.Interfaces.ChildConsumer
import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.image.NemBornMediaType
import dk.velberel.bnet.area.genericform.fragments.BaseGenericFormListFragment
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment
import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.area.genericform.views.models.CustomEmptyListModel
import dk.velberel.bnet.area.termination.repository.TerminationContractRepository
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.models.profile.Child
import dk.velberel.bnet.repositories.helpers.RepoRequestStatusType
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.sharedmenu.MenuTopbar
import dk.velberel.bnet.views.CustomIconValueView

class TerminationListFragment : BaseGenericFormListFragment(), ChildConsumer {
    /**
     * Set only by setChild; it must be called before onCreateView and onClick, or the lateinit
     * access throws.
     */
    private lateinit var selectedUserObjectModel: UserObjectModel<*>
    private lateinit var viewModel: TerminationContractViewModel

    /**
     * Init viewmodels and request the list items
     */
    override fun initViewModels() {
        viewModel = ViewModelProviders.of(this).get(TerminationContractViewModel::class.java)
        // Injected by hand; this must happen before getItemList, which calls the repository.
        viewModel.terminationContractRepository = TerminationContractRepository.instance
        viewModel.getItemList(selectedUserObjectModel)
    }

    private fun observeViewModels() {
        viewModel.listItemEvent.observe(viewLifecycleOwner, listItemObserver)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Order matters: initViewModels creates viewModel, which observeViewModels reads.
        initViewModels()
        observeViewModels()
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
    }

    override fun setupToolbar() {
        mToolbar.registerRightButton(object : MenuTopbar.OnMenuRightClicked {
            override fun onMenuRightClick() {
                // Passing null makes onClick take the new-form path with no FormId.
                onClick(null)
            }
        }, MenuTopbar.MenuButtonType.ADD)
    }

    override fun onClick(v: View?) {
        val params = hashMapOf<UrlHandler.FormatTypes, String>()

        params[UrlHandler.FormatTypes.ChildObjectId] = selectedUserObjectModel.userObjectId.toString()
        params[UrlHandler.FormatTypes.InstitutionObjectId] = selectedUserObjectModel.institutionObjectId.toString()

        var url = UrlHandler.RequestPath.TERMINATiON_FORM

        // A CustomIconValueView switches to the open-form path, which adds FormId only when its
        // associated model is a FormListItemModel. Example: the toolbar add button passes null, so
        // url stays TERMINATiON_FORM and params hold just the two object ids and BaseUrl.
        if (v is CustomIconValueView) {
            if (v.getContainerModel().getAssociatedDataModel() is FormListItemModel)
                params[UrlHandler.FormatTypes.FormId] = (v.getContainerModel().getAssociatedDataModel() as FormListItemModel).id

            url = UrlHandler.RequestPath.TERMINATiON_FORM_OPEN
        }
        params[UrlHandler.FormatTypes.BaseUrl] = "https://api.childcare.example"
        val mFragment = GenericFormFragment.newInstance(
            GenericFormFragment().Model(
                url,
                UrlHandler.RequestPath.TERMINATION_FORM_SUBMIT,
                UrlHandler.RequestPath.TERMINATION_FORM_UPDATE,
                params,
                NemBornMediaType.GenericForm,
                null,
                true,
                null
            )
        )

        activityCallback.switchFragment(mFragment)
    }

    override fun setChild(child: Child) {
        // Wraps the child so its object and institution ids are available to the fetch and to
        // onClick.
        selectedUserObjectModel = UserObjectModel<Any?>(child)
    }

    private val listItemObserver = Observer<RequestResponseResource<List<FormListItemModel>>> { t ->
        activityCallback.setProgressVisibility(false)
        when (t?.status) {
            RepoRequestStatusType.SUCCESS -> {
                val data = t.data

                // Null and empty lists both show the empty-state view; only a non-empty list fills
                // the adapter.
                if (data.isNullOrEmpty().not()) {
                    initAdapter(data!!)
                    emptyListView.setModel(CustomEmptyListModel<Any?>(false))
                } else
                    emptyListView.setModel(CustomEmptyListModel<Any?>(true))
            }

            RepoRequestStatusType.ERROR -> {
                resetFormWithError()
            }

            RepoRequestStatusType.LOADING -> activityCallback.setProgressVisibility(true)

            // A null value or a null status is handled the same way as an error.
            null -> resetFormWithError()

        }
    }

    private fun init() {

    }

    companion object {
        @JvmStatic
        fun newInstance() =
            TerminationListFragment().apply {
                init()
            }
    }
}
