/*
 * Base activity that binds views, attaches a presenter and forwards lifecycle events to a
 * PresenterLifecycleDelegate. A subclass must call setPresenter and then setupPresenter, because
 * setupPresenter calls presenter.addActivity and a null presenter throws there. Intent extras
 * decide whether the delegate restores state or creates fresh. The store state is static, so every
 * instance in the process reads and writes the same value.
 */
package net.norlario.colmapp.core;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import butterknife.ButterKnife;

import com.optimizely.ab.android.sdk.OptimizelyManager;

import net.norlario.colmapp.utils.store.StoreState;
import net.norlario.colmapp.utils.user.UserUtility;

public abstract class ColmappActivity<P extends Presenter> extends AppCompatActivity {
    private static final String TAG = ColmappActivity.class.getName();

    private OptimizelyManager optimizelyManager;
    /**
     * Starts as the all-stores state with a null second argument, and any activity can replace it
     * through setStoreState.
     */
    private static StoreState storeState = new StoreState(StoreState.StoreStateEnum.ALL_STORES, null);

    public OptimizelyManager getOptimizelyManager() {
        return optimizelyManager;
    }

    protected P presenter;

    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    private PresenterLifecycleDelegate<P> presenterDelegate = new PresenterLifecycleDelegate<>();


    public void setupPresenter() {
        // Setup goes on to bind and attach the presenter even after the restart request, because
        // nothing returns here.
        if (UserUtility.isNotValidToken()){
            ColmappApplication.Companion.doRestart(this);
        }
        ButterKnife.bind(this);
        presenter.addActivity(this);
        presenterDelegate.setPresenter(presenter);
        // The launching intent's extras, not the saved-instance bundle, choose between restore and
        // a fresh create.
        if (getIntent().getExtras() != null) {
            presenterDelegate.onRestoreInstanceState(getIntent().getExtras());
        } else {
            presenterDelegate.onCreate();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);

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
        // The flag is false while the activity is recreated for a configuration change such as
        // rotation, and true on a real finish.
        presenterDelegate.onDestroy(!isChangingConfigurations());
    }

    @Override
    public void onBackPressed() {
        // When this is the task's last activity, Back sends the task to the background instead of
        // finishing, so the activity stays alive.
        if (isTaskRoot()) {
            moveTaskToBack(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public static StoreState getStoreState() {
        return storeState;
    }

    public static void setStoreState(StoreState storeState) {
        ColmappActivity.storeState = storeState;
    }
}
