/*
 * Handles the result of validating a new phone number during a phone change. When a code was sent,
 * it opens the SMS code screen as a child and passes that screen's OK or canceled result on as
 * this screen's own result before finishing. When no code was sent, it shows a warning chosen by
 * whether the number is verified and already has an account. isExistingCustomer and the
 * userPhoneNumber view come from the parent class.
 */
package net.norlario.colmapp.view.phone;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import java.util.Map;

import net.norlario.colmapp.R;
import net.norlario.colmapp.model.dto.ValidatePhoneResponse;
import net.norlario.colmapp.utils.Callback;
import net.norlario.colmapp.utils.UIUtility;

/**
 * Confirm phone screen
 * <p>
 */
public class ChangePhoneConfirmationActivity extends AbstractPhoneConfirmationActivity {

	/**
	 * Request code that onActivityResult uses to recognize the result coming back from the SMS
	 * code screen.
	 */
	private static final int CHILD_REQUEST = 2; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void routeTo(Activity previousActivity, ValidatePhoneResponse response, String userPhoneNumber) {
		// Stays null on every branch except the code-sent one, so the launch at the end only
		// happens when a code was sent.
		Intent mIntent = null;
		if(response.getCodeSent()){
			mIntent = new Intent(previousActivity, ChangeSMSCodeConfirmationActivity.class);
			mIntent.putExtra("phoneNumber", userPhoneNumber);
			mIntent.putExtra("isExistingCustomer", isExistingCustomer);
		}else {
			// Branch order matters. A verified number with an account lands here when the user is
			// not an existing customer, and reaches the third branch only when they are. This
			// callback re-enables the number view and sets RESULT_CANCELED but does not finish, so
			// the screen stays open.
			if (!isExistingCustomer && (response.getVerified() && response.getHasAccount())) {

				UIUtility.showAlertWithoutTheme(previousActivity, getResources().getString(R.string.validate_phone_existing_account),getResources().getString(R.string.alert_label_warning), new Callback() {
					@Override
					public void execute(Map<String, Object> data) {
						ChangePhoneConfirmationActivity.this.userPhoneNumber.setEnabled(true);
						setResult(RESULT_CANCELED);
					}
				});

			} else if (response.getVerified() && !response.getHasAccount()) {

				// setResult and finish run right after the alert call, not from a dialog callback,
				// so the screen closes with RESULT_OK without waiting for the user.
				UIUtility.showAlertWithoutTheme(previousActivity, getResources().getString(R.string.validate_phone_no_existing_account),getResources().getString(R.string.alert_label_warning));
				setResult(RESULT_OK);
				finish();

			}else if (response.getVerified() && response.getHasAccount()) {

				// Shows the same existing-account message as the first branch, but pressing Ok
				// here also finishes the screen with RESULT_CANCELED.
				DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ChangePhoneConfirmationActivity.this.userPhoneNumber.setEnabled(true);
						setResult(RESULT_CANCELED);
						finish();
					}
				};

				new AlertDialog.Builder(this)
						.setMessage(getResources().getString(R.string.validate_phone_existing_account))
						.setNeutralButton("Ok", handler)
						.show();
			}
		}

		if (mIntent != null) {
			startActivityForResult(mIntent, CHILD_REQUEST);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the SMS screen's request code is handled, and only RESULT_OK and RESULT_CANCELED
		// are relayed. Any other result code leaves this activity open.
		if (requestCode == CHILD_REQUEST) {
			switch(resultCode){
				case RESULT_OK:
					setResult(RESULT_OK);
					finish();
					break;
				case RESULT_CANCELED:
					setResult(RESULT_CANCELED);
					finish();
					break;
			}
		}
	}

}
