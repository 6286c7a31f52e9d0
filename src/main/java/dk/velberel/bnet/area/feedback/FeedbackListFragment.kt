/*
 * Lists a child's feedback forms and opens a form screen when a listed item or the toolbar add
 * button is tapped. setChild must run before the view is created, because onCreateView reads
 * selectedUserObjectModel to start loading. The load goes from the view model to the shared
 * repository, which publishes loading, success or error resources on one LiveData.
 * listItemObserver turns each resource into the progress indicator, the adapter or the empty-list
 * view. onClick builds the URL arguments and hands a GenericFormFragment to the activity.
 */
package dk.velberel.bnet.area.feedback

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
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.models.profile.Child
import dk.velberel.bnet.repositories.helpers.RepoRequestStatusType
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.sharedmenu.MenuTopbar
import dk.velberel.bnet.views.CustomIconValueView

import kotlin.jvm.JvmStatic

/**
 * A fragment representing a list of Items.
 */
class FeedbackListFragment : BaseGenericFormListFragment(), ChildConsumer {

    /**
     * Set only by setChild; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var selectedUserObjectModel: UserObjectModel<*>
    private lateinit var viewModel: FeedbackViewModel

    private fun init() {

    }

    private fun observeViewModels() {
        this.viewModel.getListItemEvent()
            .observe(viewLifecycleOwner, listItemObserver)
    }

    override fun initViewModels() {
        // Scoped to this fragment, but the repository is the shared singleton, so every instance
        // observes the same event.
        this.viewModel = ViewModelProviders.of(this).get(FeedbackViewModel::class.java)
        this.viewModel.repository = FeedbackRepository.getInstance()

        // Runs on every view creation, so each return to this screen fetches the list again.
        this.viewModel.getItemList(this.selectedUserObjectModel)
    }

    // A list item opens its existing form, any other caller opens a new one
    override fun onClick(v: View?) {
        // Child and institution ids are sent for both new and existing forms.
        val dataArgs = HashMap<UrlHandler.FormatTypes, String>()
        dataArgs[UrlHandler.FormatTypes.ChildObjectId] = selectedUserObjectModel.userObjectId.toString()
        dataArgs[UrlHandler.FormatTypes.InstitutionObjectId] = selectedUserObjectModel.institutionObjectId.toString()

        var url = UrlHandler.RequestPath.FEEDBACK_FORM
        // A null view comes from the toolbar add button and keeps the new-form path.
        if (v is CustomIconValueView) {
            val model = v.containerModel
            (model.associatedDataModel as? FormListItemModel)?.let {
                dataArgs[UrlHandler.FormatTypes.FormId] = it.id
            }
            url = UrlHandler.RequestPath.FEEDBACK_FORM_OPEN
        }

        dataArgs[UrlHandler.FormatTypes.BaseUrl] = "https://api.example"
        val feedbackForm = GenericFormFragment.newInstance(GenericFormFragment().Model(
            url,
            UrlHandler.RequestPath.FEEDBACK_FORM_SUBMIT,
            UrlHandler.RequestPath.FEEDBACK_FORM_UPDATE,
            dataArgs,
            NemBornMediaType.GenericForm,
            null,
            true,
            null))
        // The activity replaces this screen with the form.
        this.activityCallback.switchFragment(feedbackForm)
    }

    companion object {

        @JvmStatic
        fun newInstance(): FeedbackListFragment {
            // The child is not set here; the caller must call setChild before the fragment's view
            // is created.
            val fragment = FeedbackListFragment()
            fragment.init()
            return fragment
        }
    }

    private val listItemObserver = Observer<RequestResponseResource<List<FormListItemModel>>?> {
        // Progress is hidden on every emission, and LOADING shows it again. For a loading then
        // success sequence, the indicator is shown, then hidden, and the adapter is filled.
        this.activityCallback.setProgressVisibility(false)

        when(it?.status) {
            RepoRequestStatusType.SUCCESS -> {
                // A null or empty list shows the empty view with true instead of clearing the
                // adapter.
                if(it?.data != null && it.data.isNotEmpty()) {
                    initAdapter(it.data)

                    this.emptyListView.setModel(CustomEmptyListModel<Any?>(false))
                }
                else this.emptyListView.setModel(CustomEmptyListModel<Any?>(true))
            }

            RepoRequestStatusType.ERROR -> resetFormWithError()
            RepoRequestStatusType.LOADING -> this.activityCallback.setProgressVisibility(true)
            // A null resource is handled like an error.
            null -> resetFormWithError()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must come before observeViewModels, which reads the lateinit viewModel. LiveData replays
        // the latest value, so the loading state set during this call still reaches the observer.
        initViewModels()
        observeViewModels()

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.setupToolbar()
    }

    override fun setChild(child: Child) {
        this.selectedUserObjectModel = UserObjectModel<Any?>(child)
    }

    override fun setupToolbar() {
        this.mToolbar.registerRightButton(object : MenuTopbar.OnMenuRightClicked {
            override fun onMenuRightClick() {
                // Passing null makes onClick open a new, empty form.
                this@FeedbackListFragment.onClick(null)
            }

        }, MenuTopbar.MenuButtonType.ADD)
    }
}
