/*
 * Restarts the app from its launch activity when the repository has no customer or the auth token
 * is blank. The restart intent clears the current task, then System.exit ends the running process.
 */
package net.norlario.colmapp.clean.usecases.user

import android.app.Activity
import android.content.Intent

import net.norlario.colmapp.clean.data.source.repositories.UserRepository

class RestartApplicationUseCase(
    private val activity: Activity,
    private val userRepository: UserRepository = UserRepository
) {

    fun restartApplicationOnUserNotLoggedIn() {

        if (userRepository.customer?.authToken.isNullOrBlank()) {
            restartApplication()
        }
    }

    private fun restartApplication() {
        val launchIntent =
            activity.packageManager.getLaunchIntentForPackage(activity.packageName)
        val intent = Intent.makeRestartActivityTask(launchIntent?.component);
        activity.startActivity(intent);
        System.exit(0);
    }
}
