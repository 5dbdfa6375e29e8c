/*
 * Declares the three roles of the stadium seat screen: a presenter that loads a store's seats and
 * saves a chosen section, row and seat, a view that shows the seats next to any earlier saved
 * choice, and a router that navigates home and reads the store.
 */
package net.norlario.colmapp.clean.features.baseball.seats

import net.norlario.colmapp.clean.base.IPresenter
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.clean.data.models.baseball.BaseballSettings
import net.norlario.colmapp.clean.data.models.baseball.dto.BaseballSeats
import net.norlario.colmapp.clean.features.base.LoadingDialogable
import net.norlario.colmapp.clean.features.base.MessageShowable
import net.norlario.colmapp.model.entities.Colmado

interface BaseballSeatsContract {

    interface Presenter<V : View> : IPresenter<V> {
        fun loadSeats(storeId: String)
        /**
         * Implementations save the choice and then navigate, with no check of the three strings.
         */
        fun saveStadiumSeatsAndGoToHome(section: String, row: String, seat: String)
    }

    interface View : IView, MessageShowable, LoadingDialogable {
        fun updateView(
            seats: List<BaseballSeats>,
            previousSeat: BaseballSettings?
        )

        fun goToBaseballHome()
    }

    interface Router {
        fun goToBaseballHome()
        fun getStore(): Colmado?
    }
}
