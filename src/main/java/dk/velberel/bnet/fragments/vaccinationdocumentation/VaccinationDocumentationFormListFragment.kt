package dk.velberel.bnet.fragments.vaccinationdocumentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import dk.velberel.bnet.Interfaces.ChildConsumer
import dk.velberel.bnet.api.UrlHandler.FormatTypes
import dk.velberel.bnet.api.UrlHandler.RequestPath
import dk.velberel.bnet.api.image.NemBornMediaType
import dk.velberel.bnet.area.genericform.fragments.BaseGenericFormListFragment
import dk.velberel.bnet.area.genericform.fragments.GenericFormFragment
import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.area.genericform.views.models.CustomEmptyListModel
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.models.profile.Child
import dk.velberel.bnet.repositories.helpers.RepoRequestStatusType
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.sharedmenu.MenuTopbar.MenuButtonType
import dk.velberel.bnet.sharedmenu.MenuTopbar.OnMenuRightClicked
import dk.velberel.bnet.viewmodels.FormViewModelFactory
import dk.velberel.bnet.viewmodels.vaccinationdocumentation.VaccinationViewModel
import dk.velberel.bnet.views.CustomIconValueView

/**
 * Lists the vaccination forms of the selected child. The toolbar add button opens an empty form,
 * and tapping a list item opens that form by its id.
 */
class VaccinationDocumentationFormListFragment : BaseGenericFormListFragment(), ChildConsumer{

    /**
     * The object model for the selected user.
     */
    private lateinit var selectedUserObjectModel: UserObjectModel<*>

    /**
     * The viewmodel of this fragment.
     */
    private lateinit var viewModel: VaccinationViewModel

    /**
     * Initializes the fragment with instance variables.
     * @param userObjectModel the selected user object model.
     */
    private fun init(userObjectModel: UserObjectModel<*>) {
        selectedUserObjectModel = userObjectModel
    }

    /**
     * Observe the viewmodels of this fragment.
     */
    private fun observeViewModels() {
        viewModel.getVaccinationItemEvent.observe(viewLifecycleOwner, vaccinationItemObserver)
    }

    /**
     * Initializes the viewmodels used in this fragment.
     */
    override fun initViewModels() {
        // selectedUserObjectModel must already be set through newInstance or setChild, or this
        // lateinit access throws. The provider is scoped to this fragment, so a later call returns
        // the existing view model and its factory model is not read again.
        viewModel = ViewModelProviders.of(this, FormViewModelFactory(selectedUserObjectModel)).get(VaccinationViewModel::class.java)
        viewModel.getVaccinationItemList()
    }

    /**
     * Handles button clicks.
     */
     override fun onClick(v: View?) {
        // The child and institution ids are needed on both paths. The toolbar passes a null view,
        // so it keeps GET_VACCINATION_FORM and adds no FormId.
        val parameters = HashMap<FormatTypes, String>()
        parameters[FormatTypes.ChildObjectId] = selectedUserObjectModel.userObjectId.toString()
        parameters[FormatTypes.InstitutionObjectId] = selectedUserObjectModel.institutionObjectId.toString()
        var path = RequestPath.GET_VACCINATION_FORM

        // Any CustomIconValueView click switches to the with-id path. FormId is only added when
        // its data model is a FormListItemModel.
        if (v is CustomIconValueView) {
            val model = v.containerModel
            val dataModel: Any? = model.associatedDataModel

            if (dataModel is FormListItemModel) {
                // The destructuring takes the first component of FormListItemModel as the form id.
                val (id) = dataModel
                parameters[FormatTypes.FormId] = id
            }
            path = RequestPath.GET_VACCINATION_FORM_WITH_ID
        }

        val modal = GenericFormFragment().Model(
            path,
            RequestPath.SEND_VACCINATION_FORM_ITEM_MULTI_PART,
            null,
            parameters,
            NemBornMediaType.Vaccination, null,
            true, null
        )

        activityCallback.switchFragment(GenericFormFragment.newInstance(modal))
    }

    /**
     * Initializes the view of this fragment.
     * @param inflater the layout inflater used to inflate the layout.
     * @param container the view group the content should be mounted into.
     * @param savedInstanceState the last saved state of the fragment.
     * @return the fragment view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view models are created and observed before the base view is built. The observer is
        // bound to the view lifecycle, so it stops when the view is destroyed.
        initViewModels()
        observeViewModels()

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Obersever that reacts on the vaccination items payLoad.
     */
    private val vaccinationItemObserver = Observer<RequestResponseResource<List<FormListItemModel>?>?> { resource ->
        activityCallback.setProgressVisibility(false)
        // The progress indicator is hidden on every update and only shown again for LOADING.
        when (resource?.status) {
            RepoRequestStatusType.SUCCESS -> {
                if (resource.data != null && resource.data!!.isNotEmpty()) {
                    // Adds items to the list if there is any.
                    initAdapter(resource.data!!)
                    //set model to empty list container
                    emptyListView.setModel(CustomEmptyListModel<Any?>(false))
                } else {
                    // Shows the empty list container when there are no items to show.
                    emptyListView.setModel(CustomEmptyListModel<Any?>(true))
                }
            }
            RepoRequestStatusType.ERROR -> resetFormWithError()
            RepoRequestStatusType.LOADING -> activityCallback.setProgressVisibility(true)
            // A null resource is treated the same as an error.
            null -> resetFormWithError()
        }
    }

    /**
     * Sets up the toolbar.
     *
     * @param savedInstanceState the last state of the view if there is any.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
    }

    override fun setChild(child: Child) {
        // Replacing the model changes the ids used by onClick. It does not change a view model
        // that has already been created.
        this.selectedUserObjectModel = UserObjectModel<Any?>(child)
    }

    override fun setupToolbar() {
        mToolbar.registerRightButton(object : OnMenuRightClicked {
            override fun onMenuRightClick() {
                // Passing null makes onClick open a new, empty form.
                onClick(null)
            }
        }, MenuButtonType.ADD)
    }

    companion object {
        /**
         * Initializes an instance of vaccination.
         * @param userObjectModel a user object model with the corresponding user data.
         * @return a new instance of this view.
         */
        @JvmStatic
        fun newInstance(userObjectModel: UserObjectModel<*>): VaccinationDocumentationFormListFragment {
            val instance = VaccinationDocumentationFormListFragment()
            // The model is set before the fragment is shown, because initViewModels reads it in
            // onCreateView.
            instance.init(userObjectModel)
            return instance
        }
    }
}
