package net.norlario.colmapp.core;

import android.app.Activity;
import android.os.Bundle;

/**
 * Drives a presenter from its activity's lifecycle: created once, given the activity on every
 * resume, let go of it on every pause, and destroyed only when the activity finishes for good
 * (not on a configuration change).
 */
public class PresenterLifecycleDelegate<P extends Presenter> {

    private P presenter;

    public void setPresenter(P presenter) {
        this.presenter = presenter;
    }

    public void onCreate() {
        if (presenter != null) {
            presenter.create(null);
        }
    }

    /**
     * Creates the presenter from a saved state (the base activities pass the launch extras).
     */
    public void onRestoreInstanceState(Bundle state) {
        if (presenter != null) {
            presenter.create(state);
        }
    }

    @SuppressWarnings("unchecked")
    public void onResume(Activity activity) {
        if (presenter != null) {
            presenter.addActivity(activity);
        }
    }

    public void onDropActivity() {
        if (presenter != null) {
            presenter.dropActivity();
        }
    }

    public void onDestroy(boolean isFinal) {
        if (presenter != null && isFinal) {
            presenter.destroy();
            presenter = null;
        }
    }
}
