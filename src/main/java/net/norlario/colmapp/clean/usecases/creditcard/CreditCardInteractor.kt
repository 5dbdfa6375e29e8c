/*
 * Wraps credit card repository calls in RxJava Singles that run on the IO scheduler, and turns
 * each HTTP response into a small output object holding a success flag and a message. The
 * card-list fetch feeds default-card selection. The action calls (activate, remove, set default,
 * repay) read a flag from the response body into a BooleanOutput. A separate synchronous path
 * reads the default card from preferences as JSON. When that is missing it falls back to a
 * blocking remote fetch, which writes the card it finds back into preferences.
 */
package net.norlario.colmapp.clean.usecases.creditcard

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseInteractor
import net.norlario.colmapp.clean.data.source.local.PreferencesManager
import net.norlario.colmapp.clean.data.source.repositories.CreditCardRepository
import net.norlario.colmapp.clean.utils.logging.EventLogger
import net.norlario.colmapp.clean.utils.logging.EventLoggerImpl
import net.norlario.colmapp.model.dto.ActivateCreditCardRequest
import net.norlario.colmapp.model.dto.CreditCard
import net.norlario.colmapp.utils.Utility

class CreditCardInteractor: BaseInteractor() {

    private val creditCardRepository: CreditCardRepository = CreditCardRepository
    /**
     * Built only when the inherited context is non-null at construction time; otherwise the logger
     * stays null.
     */
    private val eventLogger:EventLogger? = context?.let { EventLoggerImpl(context!!) }

    /**
     * Chains on getCustomerCreditCards. On success it keeps that call's message and picks the
     * flagged default card, which may be null when no card is flagged. On failure it replaces the
     * message with fixed text and returns no card.
     */
    fun getCustomerDefaultCreditCard():Single<DefaultCreditCardOutPut>{
        return getCustomerCreditCards().flatMap {
            if (it.isSuccessful){
                Single.just(DefaultCreditCardOutPut(it.isSuccessful, it.message, getDefaultCreditCardFromList(it.creditCards)))
            } else{
                Single.just(DefaultCreditCardOutPut(it.isSuccessful, "No se encontro una tarjeta default", null))
            }
        }
    }

    /**
     * Linear scan that returns the first card whose flag is exactly true, so a null flag counts as
     * not default.
     */
    private fun getDefaultCreditCardFromList(creditCards: MutableList<CreditCard>):CreditCard?{
        for(cc in creditCards){
            if(cc.defaultCard == true){
                return cc
            }
        }
        return null
    }

    /**
     * On success the body's data list is copied into the output's list. On failure the list stays
     * empty and the message comes from Utility.parseError applied to the error body text.
     */
    fun getCustomerCreditCards():Single<CreditCardsOutput>{
        return creditCardRepository.getCustomerCreditCards()
                .subscribeOn(Schedulers.io())
                .flatMap {
                    val ccOutput = CreditCardsOutput(it.isSuccessful)
                    if(it.isSuccessful){
                        ccOutput.creditCards.addAll(it.body()?.data as MutableList<CreditCard>)
                    } else{
                        ccOutput.message = Utility.parseError(it.errorBody()?.string()).message
                    }
                    Single.just(ccOutput)
                }
    }

    fun activate(request: ActivateCreditCardRequest):Single<BooleanOutput>{
        return creditCardRepository.activate(request)
                .subscribeOn(Schedulers.io())
                .flatMap {
                    // Defaults are false and an empty string, so a successful response with no
                    // body or null data still reports failure with an empty message.
                    val ccOutput = BooleanOutput()
                    if(it.isSuccessful){
                        if(it.body() != null && it.body()!!.data != null){
                            // A null isActivated is treated as not activated.
                            ccOutput.isSuccessful = it.body()!!.data!!.isActivated ?: false
                            ccOutput.message = it.body()?.message ?: ""
                        }
                    } else{
                        // Falls back to the activation_screen_error string only when the parsed
                        // message is null; if the context is also null, the message ends up null.
                        ccOutput.message = Utility.parseError(it.errorBody()?.string()).message ?: context?.getString(R.string.activation_screen_error)
                    }

                    Single.just(ccOutput)
                }
    }

    fun removeCreditCard(creditCardId:Int):Single<BooleanOutput>{
        return creditCardRepository.deleteCreditCard(creditCardId)
                .subscribeOn(Schedulers.io())
                .flatMap {
                    // Same shape as activate, except that a failed response gets fixed error text
                    // instead of a parsed message.
                    val ccOutput = BooleanOutput()
                    if(it.isSuccessful){
                        if(it.body() != null && it.body()!!.data != null){
                            ccOutput.isSuccessful = it.body()!!.data!!.isRemoved ?: false
                            ccOutput.message = it.body()?.message ?: ""
                        }
                    } else{
                        ccOutput.isSuccessful = false
                        ccOutput.message = "Error trying to remove credit card."
                    }

                    Single.just(ccOutput)
                }
    }

    fun setAsDefault(creditCardId:Int):Single<BooleanOutput>{
        return creditCardRepository.setAsDefault(creditCardId)
                .subscribeOn(Schedulers.io())
                .flatMap {
                    val aOutput = BooleanOutput()
                    if(it.isSuccessful){
                        // The safe call covers both a null body and null data in one check.
                        if(it.body()?.data != null){
                            aOutput.isSuccessful = it.body()!!.data!!.isSetAsDefault ?: false
                            aOutput.message = it.body()?.message ?: ""
                        }
                    } else{
                        aOutput.isSuccessful = false
                        aOutput.message = "Error trying to set default credit card."
                    }
                    Single.just(aOutput)
                }
    }

    /**
     * Synchronous and returns null when there is no context. When forceUpdateFromRemote is true,
     * the stored JSON is read but ignored and a remote fetch is made. Otherwise the stored JSON is
     * deserialized, and the remote fetch happens only when that produces null.
     */
    fun getDefaultCreditCard(forceUpdateFromRemote:Boolean = false):CreditCard?{
        context?.let {
            val preferencesManager = PreferencesManager(it)
            val json = preferencesManager.getDefaultCreditCard()
            val gson = Gson()
            val type = object : TypeToken<CreditCard>(){}.type

            return if(forceUpdateFromRemote){
                getAndUpdateDefaultCreditCardFromRemote(gson, preferencesManager)
            } else{
                val creditCard = gson.fromJson<CreditCard?>(json, type) ?: getAndUpdateDefaultCreditCardFromRemote(gson, preferencesManager)

                return creditCard
            }
        }
        return null
    }

    /**
     * Picks the first card flagged default from a blocking fetch and saves it as JSON. When no
     * card is flagged or the list is empty, preferences are left unchanged and null is returned.
     */
    private fun getAndUpdateDefaultCreditCardFromRemote(gson: Gson, preferencesManager:PreferencesManager):CreditCard?{
        var creditCard:CreditCard? = null
        var creditCards = getCreditCards()
        creditCards?.let {
            if(it.size > 0){
                creditCard = it.firstOrNull { it.defaultCard == true }
                creditCard?.let {
                    val json = gson.toJson(it)
                    preferencesManager.saveDefaultCreditCard(json)
                }
            }
        }

        return creditCard
    }

    private fun getCreditCards():MutableList<CreditCard>{
        // blockingGet makes the calling thread wait for the fetch scheduled on the IO thread, so
        // this path must run off any thread that cannot block.
        var response = creditCardRepository.getCustomerCreditCards()
                .subscribeOn(Schedulers.io())
                .blockingGet()
        if(response.isSuccessful){
            return response.body()?.data as MutableList<CreditCard>
        }

        // An unsuccessful response yields an empty list, which the caller treats as having no
        // default card.
        return mutableListOf()
    }

    fun repayOrder(orderId:String, creditCardId:Int):Single<BooleanOutput>{
        return creditCardRepository.repayOrder(orderId, creditCardId)
                .subscribeOn(Schedulers.io())
                .flatMap {
                    val rOutput = BooleanOutput()
                    if(it.isSuccessful){
                        if(it.body()?.data!= null){
                            // The success flag comes from data.success, and null counts as false.
                            rOutput.isSuccessful = it.body()?.data!!.success ?: false
                            rOutput.message = it.body()?.message ?: ""
                        }
                    } else{
                        rOutput.isSuccessful = false
                        // Failure text is parsed from the error body, the same way
                        // getCustomerCreditCards does it.
                        rOutput.message = Utility.parseError(it.errorBody()?.string()).message
                    }
                    Single.just(rOutput)
                }
    }

    fun logCardSuccess(){

    }

    fun logCardFailure(message:String){

    }

    /**
     * Mutable result holders whose defaults mean "not successful"; each flatMap fills them in
     * after construction.
     */
    data class CreditCardsOutput(var isSuccessful:Boolean = false, var message:String? = "", var creditCards:MutableList<CreditCard> = mutableListOf())

    data class BooleanOutput(var isSuccessful:Boolean = false, var message:String? = "")

    data class DefaultCreditCardOutPut(var isSucessful:Boolean = false, var message:String? = "", var creditCard:CreditCard? = null)

}
