/*
 * Runs a social login and, when it succeeds, copies the registering customer's social credentials
 * onto the returned customer, stores that customer in UserRepository and runs the startup load
 * before emitting. It also decides whether to show the walkthrough by comparing a stored version
 * code with the installed one. storeWalkthroughSaw writes that stored code, so the walkthrough
 * stays hidden until the version changes. Sign-out and update checks pass straight to other
 * interactors.
 */
package net.norlario.colmapp.clean.features.prelogin

import io.reactivex.Single

import net.norlario.colmapp.clean.base.BaseInteractor
import net.norlario.colmapp.clean.data.source.local.PreferencesManager
import net.norlario.colmapp.clean.data.source.repositories.UserRepository
import net.norlario.colmapp.clean.usecases.init.StartupInteractor
import net.norlario.colmapp.clean.usecases.settings.SettingsInteractor
import net.norlario.colmapp.clean.usecases.user.AuthenticationInteractor
import net.norlario.colmapp.model.entities.Customer
import net.norlario.colmapp.utils.login.LoginHelper
import net.norlario.colmapp.utils.user.UserUtility

class PreLoginInteractor : BaseInteractor() {

    /**
     * Null when no context is available; every use goes through ?., so reads and saves are then
     * skipped.
     */
    private val preferencesManager: PreferencesManager? = context?.let { PreferencesManager(it) }

    private val userRepository = UserRepository

    private val authenticationInteractor= AuthenticationInteractor()
    private val initInteractor= StartupInteractor()
    private val settingsInteractor= SettingsInteractor()

    fun loginWithSocialRegister(socialNetwork: LoginHelper.SocialNetwork,customer: Customer): Single<AuthenticationInteractor.Output>{

        return authenticationInteractor
                .getSocialLoginCall(socialNetwork = socialNetwork,
                        socialNetworkToken = customer.socialNetworkToken,socialIdToken = customer.id_token)
                .flatMap { output ->
                    if (output.isSuccess){
                        // Copy the social network data of the registering customer onto the logged-in one
                        output.customer.imageUrl = customer.imageUrl;
                        output.customer.id_token = customer.id_token;
                        output.customer.socialNetworkToken = customer.socialNetworkToken;
                        output.customer.socialNetworkAuthCode = customer.socialNetworkAuthCode;
                        userRepository.customer = output.customer;
                        // The emitted value is still the login output; the startup chain's result
                        // is discarded, and an error in it fails the whole Single.
                        return@flatMap initInteractor.initialLoadChain().flatMap {
                            Single.just(output)
                        }

                    }


                    // Failed logins skip the customer update and the startup load.
                    return@flatMap Single.just(output)

                }

    }

    fun cancelLogin() {
        authenticationInteractor.signOut()
    }

    fun shouldShowWalkthrough(): Boolean {

        // For example, a stored 41 against an installed 42 returns true.
        return preferencesManager?.getAppVersionCode() != UserUtility.getAppVersionCode(context)
    }

    fun storeWalkthroughSaw() {
        val customer = userRepository.customer
        // With no customer in the repository, only the version code is saved.
        customer?.walkthroughSaw = true
        customer?.let { preferencesManager?.saveCustomer(it) }

        val versionCode = UserUtility.getAppVersionCode(context)
        preferencesManager?.saveAppVersionCode(versionCode)
    }

    fun shouldUpdateAp(): Boolean {
        return settingsInteractor.shouldUpdateVersion()
    }
}
