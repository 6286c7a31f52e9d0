package dk.velberel.bnet.fragments.nemplads;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import dk.velberel.bnet.R;

import java.util.Iterator;

@SuppressLint("SetJavaScriptEnabled")
public class WebContentFragment extends Fragment {

	/**
	 * Both views are looked up in onActivityCreated, so they are null until then, and every
	 * listener and client below relies on that having run.
	 */
	public WebView wvContent;
	public ProgressBar pbLoading;

	public boolean mMenuIsFixed;

	private DownloadListener getDownloadListener() {
		return new DownloadListener() {
			@SuppressLint({ "NewApi", "InlinedApi" })
			@Override
			public void onDownloadStart(String url,
					String userAgentDesktopString, String contentDisposition,
					String mimetype, long contentLength) {
				// The WebView's cookies for this URL are copied into the request, so
				// DownloadManager can fetch files that need the page's session.
				String ckstring = CookieManager.getInstance().getCookie(url);
				DownloadManager dm = (DownloadManager) getActivity()
						.getSystemService(Context.DOWNLOAD_SERVICE);
				DownloadManager.Request r = new DownloadManager.Request(Uri.parse(url));
				r.addRequestHeader("Cookie", ckstring);
				r.setNotificationVisibility(
						DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				dm.enqueue(r);
				Toast.makeText(getActivity(), "Filen hentes.",
						Toast.LENGTH_LONG).show();
			}
		};
	}

	private View.OnLongClickListener getOnLongClickListener() {
		return new View.OnLongClickListener() {
			@SuppressLint({ "NewApi", "InlinedApi" })
			@Override
			public boolean onLongClick(View v) {
				WebView.HitTestResult hr = wvContent.getHitTestResult();
				if (hr.getType() == WebView.HitTestResult.IMAGE_TYPE) {
					// Size parameters are removed so the full image is fetched, e.g.
					// "pic?id=5&width=100&height=80" becomes "pic?id=5".
					String url = hr.getExtra().replaceAll(
							"(&width=[0-9]*)|(&height=[0-9]*)", "");
					String ckstring = CookieManager.getInstance().getCookie(url);
					DownloadManager dm = (DownloadManager) getActivity()
							.getSystemService(Context.DOWNLOAD_SERVICE);
					DownloadManager.Request r = new DownloadManager.Request(
							Uri.parse(url));
					r.addRequestHeader("Cookie", ckstring);
					r.setNotificationVisibility(
							DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					dm.enqueue(r);
					Toast.makeText(getActivity(), "Billedet hentes.",
							Toast.LENGTH_LONG).show();
				}
				// Returning true consumes every long press, whether or not it hit an image, so the
				// WebView does no default long-press handling.
				return true;
			}
		};
	}

	private View.OnTouchListener getOnTouchListener() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int curAction = event.getAction();
				// We need all Down and Up events to have focus on the webview
				if (curAction == MotionEvent.ACTION_DOWN
						|| curAction == MotionEvent.ACTION_UP) {
					if (!v.hasFocus()) {
						v.requestFocus();
					}
				}
				// Returning false passes the event on to the WebView, so scrolling and link clicks
				// still work after focus is taken.
				return false;
			}
		};
	}

	private void loadContent(String uri) {
		wvContent.loadUrl(uri);
	}

	/**
	 * Requires the fragment to have arguments; a missing "Uri" entry gives about:blank instead of
	 * null.
	 */
	public String getCurrentUri() {
		String url = getArguments().getString("Uri");
		if (url == null) {
			url = "about:blank";
		}
		return url;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		wvContent = (WebView) getActivity().findViewById(R.id.wvContent);
		pbLoading = (ProgressBar) getActivity().findViewById(R.id.pbLoading);
		// Clients and listeners are set before loadContent, so the very first load already drives
		// the progress bar.
		wvContent.getSettings().setJavaScriptEnabled(true);
		wvContent.getSettings().setGeolocationEnabled(true);
		wvContent.setWebViewClient(new NemDialogWebClient());
		wvContent.setWebChromeClient(new GeolocationWebChromeClient());
		wvContent.setOnTouchListener(getOnTouchListener());
		wvContent.setDownloadListener(getDownloadListener());
		wvContent.setLongClickable(true);
		wvContent.setOnLongClickListener(getOnLongClickListener());
		loadContent(getCurrentUri());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.web_content_fragment, container, false);
	}

	/**
	 * Returns whether a back step happened, so the caller can fall back to its own back handling
	 * when the WebView has no history.
	 */
	public boolean tryGoBack() {
		boolean result = wvContent.canGoBack();
		if (result) {
			wvContent.goBack();
		}
		return result;
	}

	public static class GeolocationWebChromeClient extends WebChromeClient {
		private GeolocationWebChromeClient() {
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin,
				GeolocationPermissions.Callback callback) {
			// Every origin is granted location access, and the choice is not retained, so each
			// later request is answered the same way again.
			callback.invoke(origin, true, false);
		}
	}

	public class NemDialogWebClient extends WebViewClient {

		private NemDialogWebClient() {
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			if (wvContent.canGoForward()) {
				// Remove history
				wvContent.clearHistory();
				wvContent.reload();
			} else {
				pbLoading.setVisibility(ProgressBar.INVISIBLE);
				wvContent.setVisibility(WebView.VISIBLE);
				wvContent.clearFocus();
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The WebView stays hidden while the progress bar shows, so half-loaded pages are not
			// visible.
			pbLoading.setVisibility(ProgressBar.VISIBLE);
			wvContent.setVisibility(WebView.INVISIBLE);

			if (url.startsWith("native://")) {
				view.stopLoading();
				view.goBack();
				Uri uri = Uri.parse(url);
				Iterator<String> itr = Utils.getQueryParameterNames(uri).iterator();
				// Query names look like extra-<key> or extra-<type>-<key>,
				// e.g. native://about/settings?a=b
				Bundle extras = new Bundle();
				while (itr.hasNext()) {
					String name = itr.next();
					// Example: "extra-title=Hi" stores "Hi" under "title", "extra-int-count=3"
					// stores int 3 under "count", and "extra-bool-on=true" stores true under "on".
					// Integer.valueOf throws if an int value is not a number.
					if (name.startsWith("extra")) {
						String[] extra = name.split("-");
						if (extra.length == 2) {
							extras.putCharSequence(extra[1],
									uri.getQueryParameter(name));
						} else if (extra.length == 3) {
							String type = extra[1];
							if ("int".equals(type)) {
								int val = Integer
										.valueOf(uri.getQueryParameter(name));
								extras.putInt(extra[2], val);
							} else if ("bool".equals(type)) {
								boolean val = Boolean
										.valueOf(uri.getQueryParameter(name));
								extras.putBoolean(extra[2], val);
							} else {
								extras.putCharSequence(extra[1],
										uri.getQueryParameter(name));
							}
						}
					}
				}
			}
			super.onPageStarted(view, url, favicon);
		}
	}
}
