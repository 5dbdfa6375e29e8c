/*
 * Base presenter that keeps its activity through both a weak and a strong reference. Its public
 * proxies (create, destroy, addActivity, dropActivity) call overridable hooks. destroy first
 * notifies the registered destroy listeners and then clears both references, while dropActivity
 * clears them without notifying anyone.
 */
package net.norlario.colmapp.core;

import android.app.Activity;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Presenter<T extends Activity> {

    protected WeakReference<T> activity;
    /**
     * Both references are set and cleared together, so the weak reference cannot be collected
     * while this field holds the activity.
     */
    protected T activityHolder;

    /**
     * Only stored here; subclasses read and set it through the protected accessors.
     */
    private boolean recreateOnResume = false;

    protected boolean isRecreateOnResume() {
        return recreateOnResume;
    }

    protected void setRecreateOnResume(boolean recreateOnResume) {
        this.recreateOnResume = recreateOnResume;
    }

    // ----------------------------------------------------------------------------------
    // Event Listeners
    // ----------------------------------------------------------------------------------
    private CopyOnWriteArrayList<OnDestroyListener> onDestroyListeners = new CopyOnWriteArrayList<>();

    // ----------------------------------------------------------------------------------
    // Lifecycle methods
    // ----------------------------------------------------------------------------------

    protected void onCreate(Bundle state) {
    }

    protected void onDestroy() {
        this.activity = null;
        this.activityHolder = null;
    }

    protected void onDestroyActivity() {
    }

    protected void onAddActivity(T activity) {
        this.activity = new WeakReference<>(activity);
        this.activityHolder=activity;
    }

    /**
     * The copy-on-write list lets a listener remove itself during destroy's loop without a
     * ConcurrentModificationException.
     */
    protected void addOnDestroyListener(OnDestroyListener onDestroyListener) {
        this.onDestroyListeners.add(onDestroyListener);
    }

    protected void removeOnDestroyListener(OnDestroyListener onDestroyListener) {
        this.onDestroyListeners.remove(onDestroyListener);
    }

    public T getActivity() {
        // Returns the weakly held activity if it is still present, and otherwise falls back to
        // activityHolder, which is null after onDestroy.
        if(this.activity!=null && this.activity.get()!=null) {
            return this.activity.get();
        }else{
            return activityHolder;
        }
    }


    // ----------------------------------------------------------------------------------
    // Proxy methods for lifecycle events
    // ----------------------------------------------------------------------------------

    public void create(Bundle state) {
        this.onCreate(state);
    }

    public void destroy() {
        // Listeners run before onDestroy clears the references, so they can still reach the
        // activity through getActivity.
        for (OnDestroyListener destroyListener : this.onDestroyListeners) {
            destroyListener.onDestroy();
        }
        this.onDestroy();
    }

    public void addActivity(T activity) {
        this.onAddActivity(activity);
    }

    public void dropActivity() {
        // This calls onDestroy rather than onDestroyActivity, so dropping the activity clears both
        // references as destroy does, but without notifying listeners.
        this.onDestroy();
    }

    // ----------------------------------------------------------------------------------
    // Listener interfaces
    // ----------------------------------------------------------------------------------

    public interface OnDestroyListener {
        void onDestroy();
    }


}
