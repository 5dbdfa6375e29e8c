// Stands in for Google Play services' SMS Retriever client (see SmsRetriever): the SMS User Consent listening is done
// by the Play services app, which the host has not, so it starts and no message ever comes.
package com.google.android.gms.auth.api.phone;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {

    SmsRetrieverClient(Context context) {
    }

    public Task<Void> startSmsUserConsent(String senderPhoneNumber) {
        return Tasks.forResult(null);
    }
}
