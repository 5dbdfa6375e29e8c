/*
 * Shows the user's notifications in a RecyclerView and hands loading and deleting to a
 * NotificationPresenter. onCreateView inflates the layout, wires the delete-all button, attaches a
 * new presenter and asks it to load when a connection is available. The presenter answers through
 * the View methods. refreshNotificationList rebuilds the adapter and switches between the delete
 * button and the empty state, the loading methods drive a non-cancelable progress dialog, and
 * goToOrderDetail passes to the router. The presenter is detached in onDestroyView.
 */
package net.norlario.colmapp.clean.features.notification

import android.app.ProgressDialog
import android.os.Bundle
import android.view.InflateException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.crashlytics.FirebaseCrashlytics

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseFragment
import net.norlario.colmapp.clean.usecases.uihelpers.ErrorMessagesUIHelper
import net.norlario.colmapp.model.entities.Notification
import net.norlario.colmapp.model.entities.Order
import net.norlario.colmapp.utils.Callback
import net.norlario.colmapp.utils.LogEventUtility
import net.norlario.colmapp.utils.UIUtility
import net.norlario.colmapp.utils.Utility
import net.norlario.colmapp.utils.notification.NotificationUtility

class NotificationFragment : BaseFragment(), NotificationContract.View {

    /**
     * Kept between onCreateView calls so the previous root can be taken off its old parent before
     * a new one is inflated.
     */
    private var rootView: View? = null
    private var notificationList: RecyclerView? = null
    private var noNotificationsTextView: TextView? = null
    private var deleteNotificationContainer: LinearLayout? = null
    private var dialog: ProgressDialog? = null
    private var notificationAdapter: NotificationAdapter? = null
    /**
     * Assigned near the end of onCreateView and detached in onDestroyView.
     */
    private lateinit var presenter: NotificationContract.Presenter<NotificationContract.View>
    val TAG = NotificationFragment::class.java.name
    private lateinit var router: NotificationContract.Router

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Detach the previously created root view from its old parent.
        val parent = rootView?.parent as? ViewGroup
        parent?.removeView(rootView)

        setupDialog()
        // activity!! throws if the fragment has no host activity at this point.
        router = NotificationRouter(activity!!)

        // Only InflateException is caught; it is printed and recorded, and the view fields keep
        // their earlier values (null on first creation), so the null-safe calls that follow do
        // nothing.
        try {
            rootView = inflater.inflate(
                R.layout.fragment_notifications,
                container,
                false
            )
            notificationList = rootView?.findViewById<View>(R.id.notificationList) as RecyclerView
            deleteNotificationContainer =
                rootView?.findViewById<View>(R.id.delete_notification_container) as LinearLayout
            noNotificationsTextView = rootView?.findViewById<View>(R.id.noNotificationsTextView) as TextView

            //Setup lists.
            val notificationLayoutManager = LinearLayoutManager(activity)
            notificationList?.layoutManager = notificationLayoutManager
            notificationList?.isLongClickable = true

            // Check internet connection.
            if (!Utility.isInternetAvailable(activity)) {
                // show alert
                UIUtility.showNoInternetDialog(activity)
            }
        } catch (ie: InflateException) {
            ie.printStackTrace()
            FirebaseCrashlytics.getInstance().recordException(ie)
        }
        setupEvents()
        LogEventUtility.logPageViewEvent(LogEventUtility.PageViewEvent.NOTIFICATION);

        // presenter
        val presenter = NotificationPresenter().apply {
            attach(this@NotificationFragment)
        }
        // With no context, nothing is loaded and no message is shown.
        context?.let { context ->
            if (ErrorMessagesUIHelper.isInternetAvailable(context)) {
                presenter.loadNotifications()
            } else {
                ErrorMessagesUIHelper.showNoInternetMessage(context)
            }
        }
        this.presenter = presenter
        return rootView
    }

    private fun setupEvents() {
        deleteNotificationContainer?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                // Deletion runs only inside the callback given to this two-button alert, and even
                // then only when the connection check passes.
                UIUtility.showAlertWithTwoButtons(
                    context,
                    "¿Está seguro que desea eliminar todas sus notificaciones?",
                    "Eliminar Notificaciones",
                    object : Callback {
                        override fun execute(data: Map<String, Any>) {
                            //Send delete notification calling presenter method
                            context?.let { context ->
                                if (ErrorMessagesUIHelper.isInternetAvailable(context)) {
                                    presenter.deleteAllNotifications()
                                } else {
                                    ErrorMessagesUIHelper.showNoInternetMessage(context)
                                }
                            }
                        }
                    })
            }
        })
    }

    /**
     * true shows the delete button and hides the empty-state text and image, and false does the
     * reverse; requireView throws if the fragment has no view.
     */
    private fun toggleHideShowNotificationsButton(showDeleteButton: Boolean) {
        if (showDeleteButton) {
            deleteNotificationContainer?.visibility = View.VISIBLE
            noNotificationsTextView?.visibility = View.GONE
            val imageView: ImageView? = requireView().findViewById<ImageView>(R.id.notMessageImage)
            imageView?.visibility = View.GONE
        } else {
            deleteNotificationContainer?.visibility = View.GONE
            noNotificationsTextView?.visibility = View.VISIBLE
            val imageView: ImageView? = requireView().findViewById<ImageView>(R.id.notMessageImage)
            imageView?.visibility = View.VISIBLE
        }
    }

    private fun setupDialog() {
        // Not cancelable by back or outside touch, so it stays until hideLoadingDialog dismisses
        // it.
        dialog = ProgressDialog(activity)
        dialog!!.setCancelable(false)
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setMessage(getString(R.string.loading_dialog_label))
    }

    override fun refreshNotificationList(notifications: List<Notification>) {

        // Built from presenter.getFetchedNotifications(), not from the notifications argument;
        // context!! throws if the fragment is detached.
        notificationAdapter =
            NotificationAdapter(
                context!!,
                presenter.getFetchedNotifications(),
                presenter = presenter
            )
        val notificationLayoutManager = LinearLayoutManager(context)
        notificationList?.layoutManager = notificationLayoutManager
        notificationList?.adapter = notificationAdapter
        notificationList?.adapter?.notifyDataSetChanged()

        // The empty state depends on NotificationUtility.getNotification(), not on the list just
        // bound; an empty result hides the delete button and shows the no-notifications text and
        // image.
        if (NotificationUtility.getNotification().isEmpty()) {
            toggleHideShowNotificationsButton(false)
        } else {
            toggleHideShowNotificationsButton(true)
        }
    }

    override fun resetNotificationsCounter() {
        NotificationUtility.setNewNotiCount(0)
    }

    override fun goToOrderDetail(notification: Notification, order: Order?) {
        // A null order means no navigation happens.
        order?.let {
            router.goToOrderDetail(notification, it)
        }
    }

    override fun showLoadingDialog() {
        // Shown only while the fragment is added, visible and marked user-visible;
        // hideLoadingDialog dismisses without any such check.
        var visible: Boolean = isAdded() && isVisible() && getUserVisibleHint();
        if (visible) {
            dialog?.show()
        }
    }

    override fun hideLoadingDialog() {
        dialog?.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detached after the view is gone so the presenter stops addressing this fragment.
        presenter.detach()
    }
}
