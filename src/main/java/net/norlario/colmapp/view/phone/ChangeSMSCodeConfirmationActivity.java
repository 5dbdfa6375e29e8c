package net.norlario.colmapp.view.phone;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import net.norlario.colmapp.R;
import net.norlario.colmapp.model.dto.ValidatePhoneCodeResponse;
import net.norlario.colmapp.utils.UIUtility;

/**
 * Confirm phone screen
 * <p>
 */
public class ChangeSMSCodeConfirmationActivity extends AbstractSMSCodeConfirmationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * A verified code with no account closes with RESULT_OK. A wrong code closes with
	 * RESULT_CANCELED after the dialog. A verified number that has an account also closes with
	 * RESULT_CANCELED after a dialog.
	 */
	@Override
	public void routeTo(Activity previousActivity, final ValidatePhoneCodeResponse response, String userPhoneNumber) {

		if (response.getVerified() && !response.getHasAccount()) {

			// The keyboard is hidden before finishing.
			UIUtility.hideKeyboard(this);
			setResult(RESULT_OK);
			finish();

		} else {

			final DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setResult(RESULT_CANCELED);
					finish();
				}
			};

			new AlertDialog.Builder(this)
					.setMessage(response.getVerified()
							? getString(R.string.validate_phone_existing_account)
							: "El numero de confirmacion no es correcto")
					.setNeutralButton("Ok", handler)
					.show();
		}


	}
}
