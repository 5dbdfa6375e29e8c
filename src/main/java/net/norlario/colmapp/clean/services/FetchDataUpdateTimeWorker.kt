/*
 * Background check that tells the app when it must rerun its initial data load. A flag already
 * stored in preferences skips the check and only broadcasts. Otherwise the worker blocks on a
 * remote last-update query. When that query says a reload is due, the worker broadcasts and stores
 * the flag. Any exception marks the run as failed.
 */
package net.norlario.colmapp.clean.services

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import net.norlario.colmapp.clean.data.source.local.PreferencesManager
import net.norlario.colmapp.clean.usecases.settings.InitLoadInteractor
import net.norlario.colmapp.utils.ColmappPreferences

class FetchDataUpdateTimeWorker(appContext: Context, params: WorkerParameters): Worker(appContext, params){
    private val initLoadInteractor = InitLoadInteractor()
    private val preferencesManager = PreferencesManager(appContext)

    override fun doWork(): Result {
        try {
            // A flag set by an earlier run leads straight to the broadcast, with no network query.
            if (this.preferencesManager.shouldFetchInitLoad()) {
                LocalBroadcastManager.getInstance(this.applicationContext)
                    .sendBroadcast(Intent(ColmappPreferences.CALL_INIT_LOAD.property))
                return Result.success()
            }
            // Blocking is acceptable because doWork runs on a WorkManager background thread.
            val output = this.initLoadInteractor.fetchLastRedisUpdate().blockingGet()
            if (output.shouldCallInitLoad) {
                LocalBroadcastManager.getInstance(this.applicationContext)
                    .sendBroadcast(Intent(ColmappPreferences.CALL_INIT_LOAD.property))
                // While this flag stays set, each later run broadcasts again without querying.
                this.preferencesManager.setShouldFetchInitLoad(true)
            }
        }catch (e: Exception) {
            return Result.failure()
        }

        return Result.success()
    }

    companion object {
        const val uniqueName = "FETCH_REDIS_UPDATE_TIME"
    }
}
