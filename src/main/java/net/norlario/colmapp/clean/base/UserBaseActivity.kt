package net.norlario.colmapp.clean.base

import android.os.Bundle

import net.norlario.colmapp.clean.usecases.user.RestartApplicationUseCase

abstract class UserBaseActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // BaseActivity setup runs first, so the logout receiver exists before the session check.
        super.onCreate(savedInstanceState)
        // We need a valid user session for continue on this activity
        RestartApplicationUseCase(this).restartApplicationOnUserNotLoggedIn()
    }

}
