/*
 * Shows a contract PDF downloaded from the file URL in a fragment, and lets the user agree,
 * disagree or open the file in another app. getRealView inflates the layout, binds the views, sets
 * labels and listeners, then starts the download. When the download callback returns an existing
 * file, it is rendered and kept in pdfFile for the share button. Agreeing offers two routes:
 * drawing a signature in DigitalSignatureFragment, which returns a bitmap, or picking images,
 * which return through onActivityResult. Both routes end in signingComplete, which asks for
 * confirmation and then reports the sign type, the file paths and the associated model through the
 * Model's callback.
 */
package dk.velberel.bnet.area.genericform.fragments.digitalsignature

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider

import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.google.gson.Gson

import dk.velberel.bnet.R
import dk.velberel.bnet.api.UrlHandler
import dk.velberel.bnet.api.image.NemBornMediaType
import dk.velberel.bnet.area.genericform.helpers.FileManager
import dk.velberel.bnet.area.genericform.models.GenericFormField
import dk.velberel.bnet.area.genericform.models.GenericFormFile
import dk.velberel.bnet.area.genericform.models.GenericformInputContractMetadata
import dk.velberel.bnet.feed.model.FeedAttachment
import dk.velberel.bnet.fragments.BaseFragment
import dk.velberel.bnet.imagemanipulation.PathUtils
import dk.velberel.bnet.models.profile.Profile
import dk.velberel.bnet.utils.Alert.AlertManager
import dk.velberel.bnet.utils.DownloadTaskException
import dk.velberel.bnet.utils.FileAttachmentDownloadManager
import dk.velberel.bnet.utils.GeneralUtils
import dk.velberel.bnet.utils.ImageIntentHandler
import dk.velberel.bnet.utils.PermissionsUtils
import dk.velberel.bnet.utils.ViewUtils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Everything that downloads, signs or reports reads the Model passed in through newInstance.
 */
class DigitalSignaturePreview(private val model: Model) : BaseFragment() {
    private var mMainView: View? = null
    private var mPDFViewer: PDFView? = null
    private var mBtnShare: Button? = null
    private var mBtnDisagree: Button? = null
    private var mBtnAgree: Button? = null
    private var mTxtTitle: TextView? = null
    private var mTxtDescription: TextView? = null

    /**
     * Set only once the download callback gives an existing file; until then the share button
     * ignores taps.
     */
    private var pdfFile: File? = null
    /**
     * Created in startImageIntent and read again in onActivityResult, where it supplies the camera
     * photo URI when the result carries no data.
     */
    private var imageIntentHandler: ImageIntentHandler? = null

    /**
     * Offers three choices in a list dialog: sign digitally, upload images, or cancel.
     */
    private fun buttonActionAgree() {
        val builder = AlertDialog.Builder(this.context)
        builder.setTitle(context.resources.getString(R.string.generic_form_sign_contract_flow_agree_sheet_title))
        val chooseDigitally = context.resources.getString(R.string.generic_form_sign_contract_flow_agree_sheet_choice_digitally)
        val chooseFromGallery = context.resources.getString(R.string.generic_form_sign_contract_flow_agree_sheet_choice_upload)
        val cancel = context.resources.getString(R.string.generic_form_sign_contract_flow_agree_sheet_choice_cancel)

        val items = arrayOf(chooseDigitally, chooseFromGallery, cancel)
        // The tapped row is matched by comparing its label text with the three labels in order. If
        // two labels were the same string, the first matching branch would win.
        builder.setItems(items) { dialog, item ->
            when {
                items[item] == chooseDigitally -> handleSignDigitally()
                items[item] == chooseFromGallery -> handleSignByPhoto()
                items[item] == cancel -> dialog.dismiss()
            }
        }
        builder.create().show()
    }

    /**
     * Has only a neutral button, which leaves the screen through onBackPressed. Dismissing the
     * dialog any other way leaves the user on the preview.
     */
    private fun buttonActionDisagree() {
        val builder = AlertDialog.Builder(this.context)
        builder.setTitle(context.resources.getString(R.string.generic_form_sign_contract_flow_disagree_alert_title))
        builder.setMessage(context.resources.getString(R.string.generic_form_sign_contract_flow_disagree_alert_message))
        builder.setNeutralButton(context.resources.getString(R.string.generic_form_sign_contract_flow_disagree_alert_choice_disagree)) { _, _ ->
            context.onBackPressed()
        }
        builder.show()
    }

    /**
     * Opens the downloaded PDF in an app the user picks. The file is exposed through FileProvider,
     * so the authority string must match a provider the app declares, and the file must sit under
     * one of that provider's paths.
     */
    private fun buttonActionShare(file: File) {
        val shareIntent = Intent(Intent.ACTION_VIEW)
        val data = FileProvider.getUriForFile(
            context.applicationContext,
            "dk.velberel.bnet.wichtel.provider",
            file
        )
        shareIntent.setDataAndType(data, GeneralUtils.getMimeType(file.path, file.name))
        // Gives the chosen app read access to the content URI. NO_HISTORY keeps the viewer
        // activity off the back stack once the user leaves it.
        shareIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NO_HISTORY
        try {
            val intent = Intent.createChooser(shareIntent, "Open File")
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            Toast.makeText(context, context.resources.getString(R.string.general_error), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Acts only when associatedModel is a GenericFormField with non-null metadata; in every other
     * case, choosing upload does nothing.
     */
    private fun handleSignByPhoto() {
        if (model.associatedModel is GenericFormField) {
            val jsonData = (model.associatedModel as GenericFormField).metadata
            jsonData?.let {
                val metadata = Gson().fromJson(it, GenericformInputContractMetadata::class.java)

                // Starts the picker with request code 2 and multiple selection allowed.
                // onActivityResult accepts this code. If the permission is missing, the picker
                // starts right away only when requestPermission returns true.
                if (ViewUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    startImageIntent("", 2, true)
                } else {
                    if (PermissionsUtils.requestPermission(
                            activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            context.getString(R.string.permission_enable_storage_message)
                        )
                    ) {
                        startImageIntent("", 2, true)
                    }
                }
            }
        }
    }

    private fun handleSignDigitally() {
        // The signature fragment hands back a bitmap. The bitmap is written to disk, and its path
        // is sent on as a one-entry list marked as signed digitally.
        val fragment = DigitalSignatureFragment.newInstance( object: DigitalSignatureFragment.OnSignatureDone {
            override fun onSignatureAccepted(bitmap: Bitmap?) {
                if (bitmap != null) {
                    val path = FileManager.writeBitmapToDisc(bitmap, context)
                    signingComplete(SignType.digitally, listOf(path.toString()), model.associatedModel)
                } else {
                    Toast.makeText(context, context.resources.getString(R.string.general_error), Toast.LENGTH_SHORT).show()
                }
            }
        })
        activityCallback.switchFragment(fragment)
    }

    /**
     * Must run after mMainView is inflated. The safe calls leave each field null if the view or id
     * is missing.
     */
    private fun initViews() {
        mTxtTitle = mMainView?.findViewById(R.id.txtTitle)
        mTxtDescription = mMainView?.findViewById(R.id.txtDescription)
        mBtnAgree = mMainView?.findViewById(R.id.buttonAgree)
        mBtnDisagree = mMainView?.findViewById(R.id.buttonDisagree)
        mBtnShare = mMainView?.findViewById(R.id.buttonShare)
        mPDFViewer = mMainView?.findViewById(R.id.pdfView)
    }

    /**
     * Builds the download URL from the file id and the media type name. The local file name is
     * fileName and extension joined as they are: "contract" and ".pdf" give "contract.pdf".
     */
    private fun loadPDF() {
        val parameterMap = HashMap<UrlHandler.FormatTypes, String>()
        parameterMap[UrlHandler.FormatTypes.ObjectId] = model.fileObj.id
        parameterMap[UrlHandler.FormatTypes.NemBornMediaType] = model.mediaType.name

        val url = UrlHandler.RequestPath.GET_FILE_URL.getFormattedUrl(parameterMap)

        val attachment = FeedAttachment()
        attachment.FileName = model.fileObj.fileName + model.fileObj.extension

        val fileAttachmentDownloadManager = FileAttachmentDownloadManager(context)
        val pageErrorListener = OnPageErrorListener { _, _ ->
            Toast.makeText(context, context.resources.getString(R.string.general_error), Toast.LENGTH_SHORT).show()
        }
        // A null path shows error code 101. A path whose file does not exist, or a missing PDF
        // view, shows 980. Otherwise the PDF is drawn fitted to width, and page errors show a
        // toast.
        fileAttachmentDownloadManager.downloadFile(url, attachment, object : FileAttachmentDownloadManager.OnAttachmentDownloaded {
            override fun onAttachmentDownloaded(path: String?) {
                if (path != null) {
                    pdfFile = File(path)
                    if (pdfFile != null && pdfFile!!.exists() && mPDFViewer != null) {
                        mPDFViewer!!
                                .fromFile(pdfFile)
                                .onPageError(pageErrorListener)
                                .pageFitPolicy(FitPolicy.WIDTH)
                                .load()
                    } else {
                        AlertManager.showErrorCode(context, "980")
                    }
                } else {
                    AlertManager.showErrorCode(context, "101")
                }

            }

            override fun onAttachmentDownloadedError(ex: DownloadTaskException?) {
                Toast.makeText(context, context.resources.getString(R.string.general_error), Toast.LENGTH_SHORT).show()
            }
        })

    }

    /**
     * Fills the title, the description and the button labels from string resources, and wires the
     * three buttons. The share button does nothing until loadPDF has set pdfFile.
     */
    private fun setupViews() {
        mTxtTitle?.text = getString(R.string.generic_form_sign_contract_flow_label_review_title)
        mTxtDescription?.text = getString(R.string.generic_form_sign_contract_flow_label_review_description)

        mBtnAgree?.text = getString(R.string.generic_form_sign_contract_flow_button_title_approve)
        mBtnDisagree?.text = getString(R.string.generic_form_sign_contract_flow_button_title_disapprove)
        mBtnShare?.text = getString(R.string.generic_form_sign_contract_flow_button_title_share)

        mBtnAgree?.setOnClickListener { buttonActionAgree() }
        mBtnDisagree?.setOnClickListener { buttonActionDisagree() }
        mBtnShare?.setOnClickListener {
            if (pdfFile != null) {
                buttonActionShare(pdfFile!!)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }


    /**
     * Opens the photo request built by ImageIntentHandler for the current profile. intentId comes
     * back as requestCode in onActivityResult.
     */
    private fun startImageIntent(title: String?, intentId: Int, allowMultiple: Boolean) {
        imageIntentHandler = ImageIntentHandler(context, Profile.getInstance().id)
        if (imageIntentHandler != null) {
            val intent = imageIntentHandler!!.openPhotoRequest(title, allowMultiple)
            startActivityForResult(intent, intentId)
        }
    }

    /**
     * use closes the stream even when compress or flush throws; an IOException from opening the
     * file or from flushing reaches the caller.
     */
    @Throws(IOException::class)
    private fun writeBitmap(file: File, bitmap: Bitmap, format: Bitmap.CompressFormat, quality: Int) {
        val out = FileOutputStream(file)
        out.use {
            bitmap.compress(format, quality, it)
            it.flush()
        }
    }

    override fun normalResume() {}

    /**
     * Order matters: the views must be bound before setupViews labels them, and before loadPDF's
     * callback looks for the PDF view.
     */
    override fun getRealView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mMainView = inflater.inflate(R.layout.fragment_digital_signature_preview, container, false)
        initViews()
        setupViews()
        loadPDF()
        return mMainView
    }

    /**
     * Handles request codes 1 and 2 when the result is OK. clipData means several images were
     * picked, data.data means one, and neither means a camera capture read from
     * imageIntentHandler.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 || requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && (data.data != null || data.clipData != null)) {
                    val clipData = data.clipData
                    if (clipData != null) {
                        // Each clip item's URI becomes a path through PathUtils. For example,
                        // three selected images give a list of three paths, in selection order.
                        val returnList = (0 until clipData.itemCount).map {
                            val item = clipData.getItemAt(it)
                            val uri = item.uri
                            PathUtils.getPath(activity, uri)
                        }
                        signingComplete(SignType.photo_of_contract, returnList, model.associatedModel)
                    } else {
                        val returnList = mutableListOf<String>()
                        data.data?.let {
                            returnList.add(PathUtils.getPath(activity, it))
                            signingComplete(SignType.photo_of_contract, returnList, model.associatedModel)
                        } ?: run {
                            Toast.makeText(context, context.resources.getString(R.string.general_error), Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    // Here the camera URI itself is sent as a string, not a resolved file path as
                    // in the branches above.
                    val picUri = imageIntentHandler!!.cameraPhotoUri
                    if (picUri != null) {
                        val returnList = mutableListOf<String>()
                        returnList.add(picUri.toString())
                        signingComplete(SignType.photo_of_contract, returnList, model.associatedModel)

                    } else {
                        Toast.makeText(context, context.resources.getString(R.string.general_error), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    /**
     * Asks the user to confirm before sending. Cancel only closes the dialog, so the user stays
     * here and can pick again.
     */
    fun signingComplete(signType: SignType, signatures: List<String>, associatedModel: Any) {
        val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                // Removes the top fragment, shows progress, then reports to the Model's callback.
                // The associated model sent is always model.associatedModel.
                DialogInterface.BUTTON_POSITIVE -> {
                    //Yes button clicked
                    activityCallback.removeLastFragment()
                    activityCallback.setProgressVisibility(true)
                    model.onContractSigningComplete.onSignatureAccepted(signType, signatures, model.associatedModel)
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    //No button clicked
                    dialog.dismiss()
                }
            }
        }

        val builder = android.app.AlertDialog.Builder(context)
        builder.setMessage(getString(R.string.digital_signature_view_alert_complete_message))
            .setPositiveButton(getString(R.string.digital_signature_view_alert_complete_action_send_for_approval), dialogClickListener)
            .setNegativeButton(getString(R.string.digital_signature_view_alert_complete_action_cancel), dialogClickListener).show()

    }

    /**
     * digitally marks a drawn signature saved from a bitmap; photo_of_contract marks images from
     * the picker or the camera.
     */
    enum class SignType {
        digitally,
        photo_of_contract
    }

    /**
     * Implemented by whoever opens the preview. signatures holds file paths, or a URI string for a
     * camera photo.
     */
    interface OnContractSigningComplete {
        fun onSignatureAccepted(signType: SignType, signatures: List<String>, associatedModel: Any)
    }

    companion object {
        /**
         *
         * @param model holds the contract file; its associatedModel could be a specific part of the server response we might need to pass back to the site where it all started.
         *              It can be another object or even a string
         * @return A new instance of fragment DigitalSignaturePreview.
         */

        fun newInstance(model: DigitalSignaturePreview.Model) = DigitalSignaturePreview(model)
    }

    /**
     * Bundles four things: the file whose id and name drive the download, the callback that
     * receives the result, the data sent back unchanged with it, and the media type put into the
     * file URL.
     */
    class Model(
        var fileObj: GenericFormFile,
        //Onother callback where we need to report the data
        var onContractSigningComplete: OnContractSigningComplete,
        //Associated model is the data the link the currently with the call for this fragment
        var associatedModel: Any,
        var mediaType: NemBornMediaType)
}
