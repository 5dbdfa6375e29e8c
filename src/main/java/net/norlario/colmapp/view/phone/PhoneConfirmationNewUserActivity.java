/*
 * Logs a page view when created. After a phone validation it always hands off to the SMS code
 * confirmation screen without looking at the response. It passes along the number, the
 * registration model and the customer flags. Sign-ups that started from login also forward the
 * customer and social network extras they were launched with.
 */
package net.norlario.colmapp.view.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import net.norlario.colmapp.clean.features.smscodeconfirmation.SMSCodeConfirmationActivity;
import net.norlario.colmapp.model.dto.ValidatePhoneResponse;
import net.norlario.colmapp.utils.LogEventUtility;
import net.norlario.colmapp.utils.UIUtility;

/**
 * Confirm phone screen
 * <p>
 */
public class PhoneConfirmationNewUserActivity extends AbstractPhoneConfirmationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogEventUtility.logPageViewEvent(LogEventUtility.PageViewEvent.VALIDATE_PHONE_NUMBER);
	}

	@Override
	public void routeTo(Activity previousActivity, ValidatePhoneResponse response, String userPhoneNumber) {
		// The number is stored on the registration model before the model is put in the intent, so
		// the forwarded model carries it.
		registerPresentationModel.setPhoneNumber(userPhoneNumber);
		Intent mIntent = new Intent(previousActivity, SMSCodeConfirmationActivity.class);
		mIntent.putExtra("phoneNumber", userPhoneNumber);
		mIntent.putExtra("isFromRegister", true);
		mIntent.putExtra("isExistingCustomer", isExistingCustomer);
		mIntent.putExtra("REGISTER_REQUEST_BUNDLE", registerPresentationModel);
		// The flag defaults to false when the extra is missing. The customer and socialNetwork
		// extras are forwarded only when the launcher set it to true, even though customer is read
		// either way.
		boolean isNewFromLogin = this.getIntent().getBooleanExtra("isNewFromLogin",false);
		Parcelable customer = this.getIntent().getParcelableExtra("customer");
		if(isNewFromLogin){
			mIntent.putExtra("isNewFromLogin", true);
			mIntent.putExtra("customer", customer);
			mIntent.putExtra("socialNetwork",super.getIntent().getSerializableExtra("socialNetwork"));
		}

		UIUtility.startSubActivity(previousActivity, mIntent);


	}
}
