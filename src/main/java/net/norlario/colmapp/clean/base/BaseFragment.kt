/*
 * Fragment counterpart of the activity base, with the same dialog title fallback and connectivity
 * check but no logout receiver.
 */
package net.norlario.colmapp.clean.base

import androidx.fragment.app.Fragment

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.data.models.dialog.DialogMessage
import net.norlario.colmapp.clean.features.base.MessageShowable
import net.norlario.colmapp.clean.usecases.uihelpers.ErrorMessagesUIHelper
import net.norlario.colmapp.utils.UIUtility

abstract class BaseFragment : Fragment(), MessageShowable {

    override fun showDialogMessage(message: DialogMessage) {
        // A null title falls back to the information label, as in the activity base.
        val title = message.title ?: getString(R.string.alert_label_information)
        UIUtility.showAlertWithoutTheme(context, message.content, title)
    }

    /**
     * @param body method that will be executed when there is internet connection
     * */
    fun whenInternetAvailable(body: () -> Unit) {

        // When the fragment has no context, such as when it is detached, body does not run and no
        // message is shown.
        context?.apply {
            if (ErrorMessagesUIHelper.isInternetAvailable(this)) {
                body()
            } else {
                ErrorMessagesUIHelper.showNoInternetMessage(this)
            }
        }


    }


}
