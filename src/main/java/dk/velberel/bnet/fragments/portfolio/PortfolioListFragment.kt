/*
 * Shows the selected child's portfolio entries as a list and opens a tapped entry as a PDF. The
 * child must be supplied through setChild before the view is created, because onCreateView starts
 * the fetch with it straight away. Fetch results arrive through a LiveData observer that fills
 * either the list or the empty view. A tap downloads the file by its id and hands it to an
 * external viewer through a chooser.
 */
package dk.velberel.bnet.fragments.portfolio

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.github.barteksc.pdfviewer.listener.OnPageErrorListener

import dk.velberel.bnet.Interfaces.ChildConsumer
import dk.velberel.bnet.R
import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.area.genericform.fragments.BaseGenericFormListFragment
import dk.velberel.bnet.area.genericform.models.FormListItemModel
import dk.velberel.bnet.area.genericform.views.models.CustomEmptyListModel
import dk.velberel.bnet.area.portfolio.Portfolio
import dk.velberel.bnet.area.portfolio.PortfolioViewModel
import dk.velberel.bnet.area.portfolio.repository.PortfolioRepository
import dk.velberel.bnet.feed.model.BaseAttachment
import dk.velberel.bnet.feed.model.FeedAttachment
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.models.profile.Child
import dk.velberel.bnet.repositories.helpers.RepoRequestStatusType
import dk.velberel.bnet.repositories.helpers.RequestResponseResource
import dk.velberel.bnet.utils.Alert.AlertManager
import dk.velberel.bnet.utils.DownloadTaskException
import dk.velberel.bnet.utils.FileAttachmentDownloadManager
import dk.velberel.bnet.views.CustomIconValueView

import java.io.File

class PortfolioListFragment : BaseGenericFormListFragment(), ChildConsumer {

    /**
     * Set only by setChild. Reading it earlier throws, so the host must call setChild before
     * onCreateView runs.
     */
    private lateinit var selectedUserObjectModel : UserObjectModel<*>
    private lateinit var viewModel: PortfolioViewModel

    companion object {
        @JvmStatic
        fun newInstance(): PortfolioListFragment {
            return PortfolioListFragment().apply {
                init()
            }
        }
    }

    private fun init() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view model must exist and have its request started before observing, because
        // observeViewModels reads viewModel.
        initViewModels()
        observeViewModels()

        return super<BaseGenericFormListFragment>.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()
    }

    override fun initViewModels() {
        viewModel = ViewModelProviders.of(this).get(PortfolioViewModel::class.java)
        // The repository is assigned before the request, because getPortfolioItemList is called on
        // the next line.
        viewModel.portfolioRepository = PortfolioRepository()
        viewModel.getPortfolioItemList(selectedUserObjectModel)
    }

    private fun observeViewModels() {
        viewModel.portfolioItemEvent.observe(viewLifecycleOwner, portFolioItemObserver)
    }

    /**
     * Progress is hidden first on every emission and shown again only for LOADING, so any other
     * status leaves it off.
     */
    private val portFolioItemObserver = Observer<RequestResponseResource<List<Portfolio>>> {
        activityCallback.setProgressVisibility(false)
        when (it?.status) {
            RepoRequestStatusType.SUCCESS -> {
                // Null or empty data shows the empty-list view instead of an adapter. For example,
                // two portfolios give two rows, each keyed by its fileId, with the title as
                // display text and no subtitle.
                if (it.data != null && it.data!!.isNotEmpty()) {
                    val list = ArrayList<FormListItemModel>()
                    it.data!!.forEach { item ->
                        var listItem = FormListItemModel(item.fileId, item.title, "", "", R.drawable.nav_portfolio)
                        list.add(listItem)
                    }
                    initAdapter(list)
                    emptyListView.setModel(CustomEmptyListModel<Any?>(false))
                } else
                    emptyListView.setModel(CustomEmptyListModel<Any?>(true))
            }
            RepoRequestStatusType.ERROR -> {
                resetFormWithError()
            }
            RepoRequestStatusType.LOADING -> {
                activityCallback.setProgressVisibility(true)
            }
            // A resource without a status is handled like an error.
            null -> resetFormWithError()
        }
    }

    override fun onClick(view: View?) {
        // Only rows built by the observer carry a FormListItemModel, so clicks on anything else
        // are ignored.
        if (view is CustomIconValueView) {
            var vm = view.containerModel
            if (vm.associatedDataModel is FormListItemModel) {
                var fileModel = (vm.associatedDataModel as FormListItemModel)
                requestPDF(fileModel.id.toString(), fileModel.displayName)
            }
        }
    }

    private fun requestPDF(fileID: String, title: String) {
        // The file id and the fixed media type fill the placeholders of the file URL.
        val pathList: MutableMap<UrlHandler.FormatTypes, String> = HashMap()
        pathList[UrlHandler.FormatTypes.ObjectId] = fileID
        pathList[UrlHandler.FormatTypes.NemBornMediaType] = "portfolio"
        val portfolioResultPath: String =
            UrlHandler.RequestPath.GET_FILE_URL.getFormattedUrl(pathList)

        val feedAttachment: BaseAttachment = FeedAttachment()
        // The download is saved under the row title with a .pdf suffix, so a title of "Spring"
        // becomes "Spring.pdf".
        feedAttachment.FileName = "$title.pdf"
        val attachmentDownloadManager =
            FileAttachmentDownloadManager(context)

        object : OnPageErrorListener {
            override fun onPageError(page: Int, t: Throwable?) {
                AlertManager.showErrorCode(context, "302")
            }
        }
        attachmentDownloadManager.downloadFile(
            portfolioResultPath,
            feedAttachment,
            object : FileAttachmentDownloadManager.OnAttachmentDownloaded {
                override fun onAttachmentDownloaded(path: String?) {
                    if (path != null) {
                        val file = File(path)
                        if (file.exists()) {
                            val intent = Intent(Intent.ACTION_VIEW)
                            // A content URI from the FileProvider lets another app open the file
                            // without needing the direct file path.
                            val uri = FileProvider.getUriForFile(
                                context,
                                "dk.velberel.bnet.wichtel.provider",
                                file
                            )
                            intent.setDataAndType(uri, "application/pdf")
                            // NO_HISTORY keeps the viewer out of the back stack, and the read
                            // grant lets the chosen app open the URI.
                            intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            val intent_list = Intent.createChooser(intent, "Open File")
                            try {
                                startActivity(intent_list)
                            } catch (e: ActivityNotFoundException) {
                                AlertManager.showNoSupportForFile(context)
                            }
                        } else {
                            AlertManager.showErrorCode(context, "300")
                        }
                    } else {
                        AlertManager.showErrorCode(context, "101")
                    }
                }

                override fun onAttachmentDownloadedError(ex: DownloadTaskException?) {
                    AlertManager.showErrorCode(context, "3001")
                }
            }
        )
    }

    override fun setupToolbar() {
    }

    /**
     * Wraps the child so initViewModels can request its portfolio. This must run before the view
     * is created.
     */
    override fun setChild(child: Child) {
        selectedUserObjectModel = UserObjectModel<Any?>(child)
    }


}
