/*
 * Supplies the splash presenter's data steps. It starts the New Relic loading task and exposes
 * StartupInteractor's startup chain as a Single. It also reads the saved customer, infers the
 * social login from its token, and publishes a customer into UserRepository.
 */
package net.norlario.colmapp.clean.features.splashscreen

import android.app.Application
import io.reactivex.Single
import java.lang.ref.WeakReference
import kotlin.Pair
import net.norlario.colmapp.clean.base.BaseInteractor
import net.norlario.colmapp.clean.base.BaseOutput
import net.norlario.colmapp.clean.data.source.local.PreferencesManager
import net.norlario.colmapp.clean.data.source.repositories.UserRepository
import net.norlario.colmapp.clean.usecases.init.StartupInteractor
import net.norlario.colmapp.core.ColmappApplication
import net.norlario.colmapp.model.entities.Customer
import net.norlario.colmapp.utils.login.LoginHelper
import net.norlario.colmapp.utils.settings.LoadNewRelicTask

class SplashScreenInteractor : BaseInteractor() {

    private val app: Application = ColmappApplication.application
    private val initUseCase = StartupInteractor()
    /**
     * Null when the inherited context is null, in which case getUserAndSocialNetwork returns
     * (null, null).
     */
    private val preferences: PreferencesManager? = context?.run {
        PreferencesManager(this)
    }

    fun startProcess() {
        LoadNewRelicTask(WeakReference(app)).execute()
    }

    fun getInitLoadProcess(): Single<BaseOutput> = initUseCase.initialLoadChain()


    /**
     * The id_token substring decides the network, checked in order: a token containing "facebook"
     * gives FACEBOOK even if it also contains "google", and a null token or one with neither word
     * gives null.
     */
    fun getUserAndSocialNetwork(): Pair<Customer?, LoginHelper.SocialNetwork?> {
        var socialNetwork: LoginHelper.SocialNetwork? = null
        val customer = preferences?.getCustomer()
        customer?.let {
            socialNetwork = when {
                it.id_token?.contains("facebook") == true -> {
                    LoginHelper.SocialNetwork.FACEBOOK
                }
                it.id_token?.contains("google") == true -> {
                    LoginHelper.SocialNetwork.GOOGLE
                }
                else -> {
                    null
                }
            }
        }
        return Pair(customer, socialNetwork)
    }

    fun loadUserInRepository(customer: Customer?) {
        UserRepository.customer = customer
    }



}
