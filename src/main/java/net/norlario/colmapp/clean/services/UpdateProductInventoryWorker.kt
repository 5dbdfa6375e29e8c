/*
 * Reloads initial data for the current event session, then broadcasts "update-products" so
 * listeners refresh product data. The nested request object holds a ready periodic request. It
 * repeats every 15 minutes, first runs after 15 minutes, and runs only with a network connection
 * and a battery that is not low.
 */
package net.norlario.colmapp.clean.services

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import io.reactivex.Single
import java.util.concurrent.TimeUnit
import net.norlario.colmapp.clean.data.source.repositories.EventSessionRepository
import net.norlario.colmapp.clean.usecases.settings.InitLoadInteractor

class UpdateProductInventoryWorker(appContext: Context, params: WorkerParameters):
    RxWorker(appContext, params) {

    object request {
        lateinit var constraints: Constraints.Builder;
        val workRequest: PeriodicWorkRequest

        /**
         * Runs when the request object is first accessed, not when the worker class loads.
         */
        init {
            constraints = Constraints.Builder()
                .setRequiresBatteryNotLow(true)
                .setRequiredNetworkType(NetworkType.CONNECTED)

            // 15 minutes is the shortest repeat interval WorkManager allows for periodic work.
            workRequest = PeriodicWorkRequest.Builder(UpdateProductInventoryWorker::class.java, 15, TimeUnit.MINUTES)
                .setInitialDelay(15, TimeUnit.MINUTES)
                .setConstraints(constraints.build())
                .build()
        }
    }

    override fun createWork(): Single<Result> {
        val initLoadInteractor = InitLoadInteractor()
        // With no event session, a null event name is passed on as is.
        val eventName = EventSessionRepository.eventSession?.eventName


        return initLoadInteractor.fetchInitLoad(eventName)
            .map {
                LocalBroadcastManager.getInstance(this.applicationContext)
                    .sendBroadcast(Intent("update-products"));
                Result.success()
            }
    }
}
