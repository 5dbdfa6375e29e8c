// Stands in for the Facebook SDK's sign-in: what LoginManager reports a sign-in to.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
