/*
 * Shows the help center web page inside a preference fragment. onCreateView inflates the layout.
 * initViews then finds the WebView and progress bar and turns on DOM storage and JavaScript.
 * setupViews fills the app's language into the configured URL and starts loading it. The progress
 * bar is shown at the end of setupViews, and the attached WebViewClient hides it when a page
 * finishes.
 */
package dk.velberel.bnet.menu.helpcenter

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceFragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import dk.velberel.bnet.R
import dk.velberel.bnet.api.ApplicationContext
import dk.velberel.bnet.api.Config
import dk.velberel.bnet.utils.LocaleUtils

class HelpCenterFragment : PreferenceFragment() {
    /**
     * mMainView is set in onCreateView, and the other two views are looked up from it, so all
     * three are null until then.
     */
    private var mMainView: View? = null
    private var mWebView: WebView? = null
    private var mProgressBar: ProgressBar? = null

    private fun initViews() {
        mWebView = mMainView?.findViewById(R.id.help_center_webview)
        mProgressBar = mMainView?.findViewById(R.id.help_center_progressbar)

        with(mWebView?.settings) {
            this?.domStorageEnabled = true
            this?.javaScriptEnabled = true
            this?.javaScriptCanOpenWindowsAutomatically = true
        }
    }

    private fun setProgressVisibility(visible: Boolean) {
        // The !! throws if this runs before initViews has found the progress bar in the inflated
        // layout.
        mProgressBar!!.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setupViews() {
        val url = Config.client_help_center_url
        // With an empty or null URL, nothing is loaded and no client is attached, but the bar
        // below is still shown.
        if (!TextUtils.isEmpty(url)) {
            val lang = LocaleUtils.getAppLanguage(ApplicationContext.getAppContext())
            // The configured URL carries a placeholder for the app's language code
            val helpCenterUrl = url.replace("[LANGUAGECODE]", lang)

            mWebView?.let {
                val webViewSettings = it.settings
                if (webViewSettings != null) {
                    webViewSettings.javaScriptEnabled = true
                }
            }
            mWebView?.loadUrl(helpCenterUrl)
            // This callback runs for every finished page, including pages opened from links inside
            // the help center, and each time it hides the bar.
            mWebView?.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    setProgressVisibility(false)
                }
            }
        }
        // This runs after loading has started, so a page that finishes later will hide the bar
        // again.
        setProgressVisibility(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstance: Bundle?) {
        super.onCreate(savedInstance)
        this.setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mMainView = inflater.inflate(R.layout.fragment_help_center, container, false)
        // initViews must run before setupViews, because setupViews uses the views it finds and the
        // !! in setProgressVisibility needs the bar.
        initViews()
        setupViews()
        return mMainView
    }

    companion object {

        /**
         * This takes no arguments, so the fragment gets no arguments Bundle.
         */
        fun newInstance(): HelpCenterFragment {
            val fragment = HelpCenterFragment()

            return fragment
        }
    }
}
