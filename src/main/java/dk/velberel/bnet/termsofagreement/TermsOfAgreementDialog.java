/*
 * Shows a modal terms-of-service dialog from a custom layout. The caller's HTML terms go into a
 * WebView, the subtitle is filled with the app name, and the accept button runs the caller's click
 * listener. showTermsOfServiceDialog must be called first, because it sets the context, inflates
 * the view and creates the AlertDialog that dismissAlert later closes. Though the class extends
 * DialogFragment, the AlertDialog is shown directly instead of through fragment transactions.
 */
package dk.velberel.bnet.termsofagreement;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import dk.velberel.bnet.R;

public class TermsOfAgreementDialog extends DialogFragment {

    private View mDialogView;
    private TextView acceptButton;
    private WebView termsOfServiceText;
    private TextView termsOfServiceSubHeader;
    private ScrollView scrollView;
    private AlertDialog alertDialog;
    private Context mContext;

    /**
     * Needs mContext and mDialogView to be set already, which showTermsOfServiceDialog does before
     * calling it.
     */
    private AlertDialog initDialog(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        dialogBuilder.setView(mDialogView);

        return dialogBuilder.create();
    }

    private void initViews() {
        acceptButton = (TextView) mDialogView.findViewById(R.id.terms_of_agreement_accept_button);
        termsOfServiceText = (WebView) mDialogView.findViewById(R.id.terms_of_agreement_text);
        termsOfServiceSubHeader = (TextView) mDialogView.findViewById(R.id.terms_of_agreement_subtitle);
        scrollView = (ScrollView) mDialogView.findViewById(R.id.terms_of_agreement_scroll_view);
    }

    /**
     * Needs showTermsOfServiceDialog to have run first, since alertDialog is null until then.
     */
    public void dismissAlert(){
        alertDialog.dismiss();
    }

    public void showTermsOfServiceDialog(final Context context, String response, View.OnClickListener listener) {
        mContext = context;
        // Inflated with a null parent because the AlertDialog supplies the container.
        mDialogView = LayoutInflater.from(mContext).inflate(R.layout.terms_of_agreement_dialog_layout, null);

        initViews();

        String appname = mContext.getResources().getString(R.string.app_name);
        // The string resource is a format pattern, and its placeholder receives the app name.
        String subtitleText = String.format(mContext.getResources().getString(R.string.terms_of_agreements_subheader_new_placeholders), appname);
        termsOfServiceSubHeader.setText(subtitleText);
        alertDialog = initDialog();
        alertDialog.show();

        // response is treated as HTML, and loadData renders it as UTF-8.
        termsOfServiceText.loadData(response, "text/html; charset=utf-8", "UTF-8");

        acceptButton.setOnClickListener(listener);

        // Once the listener is attached, the button is enabled and recoloured to white text on
        // green.
        acceptButton.setEnabled(true);
        acceptButton.setBackgroundColor(context.getResources().getColor(R.color.nemborn_green));
        acceptButton.setTextColor(context.getResources().getColor(R.color.real_white));

        // Back therefore never just dismisses the dialog, and the cast needs context to be an
        // Activity.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    // Back closes the hosting activity; all keys are consumed.
                    ((Activity) context).finish();
                }
                return true;
            }
        });
    }
}
