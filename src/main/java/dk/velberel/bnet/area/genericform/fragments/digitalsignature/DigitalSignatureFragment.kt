/*
 * Shows a signature pad with a title, description, clear button and accept button, and hands the
 * drawn signature to a callback given at construction. getRealView inflates the layout, then
 * initViews looks up the widgets and setupViews sets their texts and click handlers. That order
 * matters because setupViews works on the fields that initViews fills. Clear wipes the pad, and
 * accept reads the pad's bitmap and passes it on.
 */
package dk.velberel.bnet.area.genericform.fragments.digitalsignature

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText

import com.github.gcacace.signaturepad.views.SignaturePad

import dk.velberel.bnet.R
import dk.velberel.bnet.fragments.BaseFragment

import kotlin.jvm.JvmStatic

class DigitalSignatureFragment(private var onSignatureDone: OnSignatureDone) : BaseFragment() {

    interface OnSignatureDone {
        fun onSignatureAccepted(signature : Bitmap?)
    }

    private var mMainView :View ?= null // Main view of the fragment

    //Components
    private var mTxtTitle : EditText ?= null
    private var mTxtDescription : EditText ?= null
    private var mBtnAccept : Button ?= null
    private var mSignaturePad :SignaturePad ?= null
    private var mBtClear :Button ?= null

    companion object {
        @JvmStatic
        fun newInstance(onSignatureDone : OnSignatureDone) = DigitalSignatureFragment(onSignatureDone)
    }

    private fun buttonActionAccept() {
        // Because of the safe call this is null when the pad view was not found, so the callback
        // must accept null.
        val signatureBitmap = mSignaturePad?.signatureBitmap

        // Return result
        onSignatureDone.onSignatureAccepted(signatureBitmap)
    }

    private fun buttonActionClear() {
        mSignaturePad?.clearView()
    }

    private fun initViews() {
        // Each lookup uses a safe call, so if mMainView is still null every field stays null and
        // later calls on it do nothing.
        mSignaturePad    = mMainView?.findViewById(R.id.signature_pad)
        mTxtDescription  = mMainView?.findViewById(R.id.digital_signature_description)
        mTxtTitle        = mMainView?.findViewById(R.id.digital_signature_title)
        mBtnAccept       = mMainView?.findViewById(R.id.buttonAccept)
        mBtClear         = mMainView?.findViewById(R.id.digital_signature_button_clear)
    }

    private fun setupViews() {
        /*
         * Set texts for the display
         */

        // Texts
        mTxtTitle?.setText(getString(R.string.digital_signature_view_title))
        mTxtDescription?.setText(getString(R.string.digital_signature_view_description))
        mBtnAccept?.setText(getString(R.string.digital_signature_view_button_done))

        // Buttons
        mBtClear?.setText(getString(R.string.digital_signature_view_button_clear))
        // Clearing resets only the pad and leaves the title and description text as set.
        mBtClear?.setOnClickListener { buttonActionClear() }

        mBtnAccept?.setOnClickListener { buttonActionAccept() }
    }

    override fun getRealView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        /*
         * Prepare views
         */
        mMainView = inflater.inflate(R.layout.fragment_digital_signature, container, false)
        initViews()
        setupViews()

        return mMainView
    }

    /**
     * Nothing to do on resume, since the views are set up only in getRealView.
     */
    override fun normalResume() {

    }
}
