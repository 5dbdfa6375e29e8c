/*
 * WorkManager worker that, whenever it runs, saves a general-feedback record built from constant
 * arguments to preferences through PendingFeedBackHandler and always reports success.
 */
package net.norlario.colmapp.clean.features.home

import android.content.Context

import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters

import net.norlario.colmapp.clean.data.models.feedback.GeneralFeedBack
import net.norlario.colmapp.clean.data.source.local.PendingFeedBackHandler

class GeneralFeedBackWorker(context: Context, params: WorkerParameters): Worker(context, params) {

    var context: Context = context

    override fun doWork(): Result {
        // All arguments are fixed, so every run saves the same record, whatever triggered the
        // work.
        val feedBack = GeneralFeedBack(true, 2, 0)
        PendingFeedBackHandler.saveGeneralFeedBackToPreferences(context, feedBack)
        return Result.success()
    }
}
