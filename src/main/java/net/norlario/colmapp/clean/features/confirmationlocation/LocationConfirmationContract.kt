/*
 * Groups the location confirmation roles: a Presenter bound to a View, a View that also provides
 * loading-dialog and message behaviour, and a Router for navigation to other screens.
 */
package net.norlario.colmapp.clean.features.confirmationlocation

import io.reactivex.observers.DisposableObserver
import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.data.models.locationconfirmation.SuggestedPlace
import net.norlario.colmapp.clean.features.base.LoadingDialogable
import net.norlario.colmapp.clean.features.base.MessageShowable
import net.norlario.colmapp.clean.usecases.confirmlocation.LocationConfirmInteractor
import net.norlario.colmapp.model.entities.Address

interface LocationConfirmationContract {


    interface Presenter<V : View> :
        IPresenter<V>
    {
        fun searchAutoComplete(word: String)
        fun sendEmailNotificationAvailableStore(email: String, lat: String, lng: String)
        /**
         * Returns the active observer so the caller can dispose the coverage lookup itself.
         */
        fun getStoreByGuessToken(
            lat: String,
            lng: String
        ): DisposableObserver<LocationConfirmInteractor.Output>

        fun goToAddress()

        /**
         * The key and value are handed to the interactor's setPreference unchanged.
         */
        fun addLocationGuessUser(key: String, value: String)
    }


    interface View : IView, LoadingDialogable, MessageShowable {
        fun searchSuggestionPlaces(suggestionList: List<SuggestedPlace>)
        /**
         * The presenter also passes false when the coverage lookup fails.
         */
        fun setNotStoreCoverageUI(isThereCoverage: Boolean)
        fun successOperation(message: String)
        fun goToAddress()
    }


    interface Router {

        fun goToSuggestStore()
        fun goToFirstScreen()
        /**
         * The flag decides whether the current screen remains on the back stack.
         */
        fun goToAddAddress(isGuessUser: Boolean)
        fun goToEditAddress(address: Address)

    }

}
