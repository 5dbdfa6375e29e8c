/*
 * Forwards credit card operations to the card API and keeps no state of its own. Validation
 * returns a Retrofit Call, which the caller must execute or enqueue. Activate, listing, setting a
 * default, deleting and repaying an order return RxJava Singles, which run only when subscribed.
 */
package net.norlario.colmapp.clean.data.source.repositories

import io.reactivex.Single
import net.norlario.colmapp.clean.data.source.remote.CreditCardService
import net.norlario.colmapp.model.dto.ActivateCreditCardRequest
import net.norlario.colmapp.model.dto.ActivateCreditCardResponse
import net.norlario.colmapp.model.dto.BaseRequest
import net.norlario.colmapp.model.dto.BaseResponse
import net.norlario.colmapp.model.dto.CreditCard
import net.norlario.colmapp.model.dto.PayOrderResponse
import net.norlario.colmapp.model.dto.RemoveCreditCardResponse
import net.norlario.colmapp.model.dto.SetDefaultCardResponse
import net.norlario.colmapp.model.dto.ValidateCardRequest
import net.norlario.colmapp.model.dto.ValidateCardResponse
import retrofit2.Call
import retrofit2.Response

object CreditCardRepository {

    private val api = CreditCardService().api

    /**
     * The request arrives already wrapped in BaseRequest, whereas activate takes the bare request
     * type.
     */
    fun validate(validateCardRequest: BaseRequest<ValidateCardRequest>)
            : Call<BaseResponse<ValidateCardResponse>> {
        return api.validate(validateCardRequest)
    }

    fun activate(activateCreditCardRequest: ActivateCreditCardRequest): Single<Response<BaseResponse<ActivateCreditCardResponse>>> {
        return api.activate(activateCreditCardRequest)
    }

    fun getCustomerCreditCards(): Single<Response<BaseResponse<List<CreditCard>>>> {
        return api.getCustomerCreditCards()
    }

    fun setAsDefault(card_id: Int): Single<Response<BaseResponse<SetDefaultCardResponse>>> {
        return api.setAsDefault(card_id)
    }

    fun deleteCreditCard(card_id: Int): Single<Response<BaseResponse<RemoveCreditCardResponse>>> {
        return api.deleteCreditCard(card_id)
    }

    /**
     * Repays the order identified by orderId with the card identified by creditCardId. This is the
     * same integer card id that setAsDefault and deleteCreditCard take.
     */
    fun repayOrder(orderId: String, creditCardId: Int): Single<Response<BaseResponse<PayOrderResponse>>> {
        return api.repayOrder(orderId, creditCardId)
    }
}
