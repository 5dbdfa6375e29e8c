/*
 * Reads the "app-version" node of the Firebase Realtime Database and delivers it as a Long through
 * an RxJava Observable. A value listener is attached on subscription. Its first data change emits
 * the value and completes, and a cancellation becomes an error. The subscription work runs on the
 * io scheduler, and results are observed on the Android main thread.
 */
package net.norlario.colmapp.clean.usecases.firebase

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import net.norlario.colmapp.clean.base.BaseInteractor

class FirebaseInteractor : BaseInteractor() {
    fun getLastestVersionMessage(): Observable<Long> {
        return Observable.create<Long> { emitter ->
            val valueEventListener = object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    val version = dataSnapshot.value as Long
                    emitter.onNext(version)
                    emitter.onComplete()
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    emitter.onError(databaseError.toException())
                }
            }

            val reference = FirebaseDatabase.getInstance().getReference("app-version")
            // The cancellable is set before the listener is added, so completing or disposing the
            // stream detaches the listener and later changes to the node emit nothing further.
            emitter.setCancellable { reference.removeEventListener(valueEventListener) }
            reference.addValueEventListener(valueEventListener)

        }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
    }

}
