/*
 * Full-screen activity base on FragmentActivity with the same presenter setup and lifecycle
 * forwarding as ColmappActivity. Setup first requests a restart when the token is invalid, and
 * then binds views and attaches the presenter. Intent extras choose between restore and create.
 * Back never finishes this activity.
 */
package net.norlario.colmapp.core;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import net.norlario.colmapp.utils.user.UserUtility;

public class ColmappFullScreenActivity<P extends Presenter> extends FragmentActivity {

    protected P presenter;

    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    private PresenterLifecycleDelegate<P> presenterDelegate = new PresenterLifecycleDelegate<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setupPresenter() {
        if (UserUtility.isNotValidToken()){
            ColmappApplication.Companion.doRestart(this);
        }
        ButterKnife.bind(this);
        presenter.addActivity(this);
        presenterDelegate.setPresenter(presenter);
        // Any extras, even unrelated ones, send the delegate down the restore path instead of
        // onCreate.
        if (getIntent().getExtras() != null) {
            presenterDelegate.onRestoreInstanceState(getIntent().getExtras());
        } else {
            presenterDelegate.onCreate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenterDelegate.onResume(this);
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
        // Passing true moves the task back whether or not this is the root activity, so Back
        // leaves the activity alive.
        moveTaskToBack(true);
    }
}
