/*
 * Asks for a user name and requests a password reset email for it through VolleyFeedHandles,
 * reporting success or failure in a toast. showForgottenPasswordDialog must run first: it stores
 * the context, inflates the dialog layout and pre-fills the name field, and only then builds the
 * dialog with initDialog, which reads those fields. The confirm button is wired in an on-show
 * listener, so an empty name shows a toast and leaves the dialog open instead of closing it.
 */
package dk.velberel.bnet.forgotpassword;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import dk.velberel.bnet.R;
import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;

/**
 * Class that creates the forgot password dialog.
 */
public class ForgotPasswordDialog extends DialogFragment
{
    private View mDialogView;
    private Context mContext;
    private EditText mUserName;

	/**
	 * Initiates the dialog.
	 *
	 * @return The generated dialog.
	 */
	private AlertDialog initDialog()
	{
		// Both buttons get null listeners here; the positive one is replaced once the dialog is
		// shown, while the negative one keeps the default behaviour of dismissing the dialog.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.mContext)
				.setView(this.mDialogView)
				.setTitle(mContext.getResources().getString(R.string.RecoverPasswordHeader))
				.setPositiveButton(mContext.getResources().getString(R.string.forgot_password_alert_dialog_confirm), null)
				.setNegativeButton(mContext.getResources().getString(R.string.forgot_password_alert_dialog_cancel), null);
		AlertDialog dialog = alertDialog.create();
		// The buttons can only be fetched once the dialog is shown, so the confirm handler is
		// attached in onShow; replacing the listener removes the automatic dismiss, which lets
		// validation keep the dialog open.
		dialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialogInterface)
			{
				Button dialogConfirmButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				Button dialogCancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

				dialogConfirmButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						String userText = mUserName.getText().toString();
						InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

						// An empty name keeps the dialog open with a toast; any other text,
						// including text of only spaces, is sent.
						if (userText.isEmpty())
						{
							Toast.makeText(mContext, mContext.getResources().getString(R.string.Du_mangler_lidt_endnu), Toast.LENGTH_SHORT).show();
						}
						else
						{
							// The keyboard is hidden and the dialog closed before the request is
							// sent, so the outcome is reported only through the toasts below.
							imm.hideSoftInputFromWindow(mDialogView.getWindowToken(), 0);
							dialog.dismiss();

							VolleyFeedHandles volleyHandles = new VolleyFeedHandles(mContext);
							// Any error gives the same failure toast, whatever the message and
							// status code; the response body is not read on success.
							volleyHandles.getPasswordReset(mUserName.getText().toString(), new NetworkListener<String>()
							{
								@Override
								public void onError(String error, int statusCode)
								{
									Toast.makeText(mContext, mContext.getResources().getString(R.string.RecoverPasswordEmailSentFailed), Toast.LENGTH_LONG).show();
								}

								@Override
								public void acceptResponse(String data)
								{
									Toast.makeText(mContext, mContext.getResources().getString(R.string.RecoverPasswordEmailSentSucces), Toast.LENGTH_LONG).show();
								}
							});

						}

					}
				});

			}
		});
		return dialog;
	}

	/**
	 * Shows the forgot password dialog.
	 *
	 * @param context  The context the dialog is shown in.
	 * @param username The username string. Can be empty.
	 */
	public void showForgottenPasswordDialog(Context context, String username)
	{
		// Stored before initDialog runs, since that method reads mContext, mDialogView and
		// mUserName.
		mContext = context;

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		mDialogView = layoutInflater.inflate(R.layout.forgot_password_dialog_layout, null);
		mUserName = (EditText) mDialogView.findViewById(R.id.forgot_password_user_edittext);
		mUserName.setText(username, TextView.BufferType.EDITABLE);
		// Puts the cursor after the pre-filled name, so typing appends to it.
		mUserName.setSelection(mUserName.getText().length());

		AlertDialog dialog = initDialog();
		dialog.show();
	}

}
