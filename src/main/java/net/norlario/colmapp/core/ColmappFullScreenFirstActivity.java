/*
 * Full-screen entry activity base that attaches the presenter without any token check. It makes
 * sure a guest token exists before it forwards onResume to the presenter delegate. Without a
 * token, onResume starts asynchronous guest-token generation, and the delegate is resumed only
 * from the callback once the token is ready. Pause, destroy and Back behave as in
 * ColmappFullScreenActivity.
 */
package net.norlario.colmapp.core;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import net.norlario.colmapp.utils.ColmappCallBack;
import net.norlario.colmapp.utils.login.LoginHelper;
import net.norlario.colmapp.utils.user.UserUtility;

public class ColmappFullScreenFirstActivity<P extends Presenter> extends FragmentActivity {

    protected P presenter;
    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    private PresenterLifecycleDelegate<P> presenterDelegate = new PresenterLifecycleDelegate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setupPresenter() {
        ButterKnife.bind(this);
        presenter.addActivity(this);
        presenterDelegate.setPresenter(presenter);
        if (getIntent().getExtras() != null) {
            presenterDelegate.onRestoreInstanceState(getIntent().getExtras());
        } else {
            presenterDelegate.onCreate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A null or empty guest token counts as missing, and presenter resume is then deferred to
        // the callback.
        if(UserUtility.getGuestLoginToken() == null || UserUtility.getGuestLoginToken().isEmpty()){
            UserUtility.generateGuestToken(this, new ColmappCallBack<Boolean>() {
                @Override
                public void onReady(Boolean value) {
                    // When generation reports false, the delegate is not resumed for this
                    // onResume, and the presenter stays dropped from the preceding onPause.
                    if(value){
                        // The guest customer is parsed from the new token before the presenter
                        // resumes, so the presenter sees it on resume.
                        LoginHelper.INSTANCE.parseGuestCustomerFromToken(UserUtility.getCustomer(), UserUtility.getAuthToken());
                        // The qualified this is needed because a bare this here would be the
                        // anonymous callback.
                        presenterDelegate.onResume(ColmappFullScreenFirstActivity.this);
                    }
                }
            });
        }else {
            presenterDelegate.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenterDelegate.onDropActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenterDelegate.onDestroy(!isChangingConfigurations());
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}
