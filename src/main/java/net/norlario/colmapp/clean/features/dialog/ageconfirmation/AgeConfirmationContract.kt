/*
 * Pairs a view that is told when the age agreement succeeds with a presenter that updates the
 * agreement or stores a guest's adult flag.
 */
package net.norlario.colmapp.clean.features.dialog.ageconfirmation

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.model.entities.Customer
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.user.UserUtility

class AgeConfirmationContract {
    interface View: IView{
        fun userAgreementAccepted(product: Product?)

    }
    interface AgeConfirmationPresenter<V : View> : IPresenter<V> {
        /**
         * The customer default is evaluated per call, so callers that pass only product use the
         * current customer.
         */
        fun updateUserAgeAgreement(customer: Customer = UserUtility.getCustomer(), product: Product?)
        fun setGuessIsAdultProperty(value: Boolean)
    }
}
