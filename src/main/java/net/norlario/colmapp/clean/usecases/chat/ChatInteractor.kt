package net.norlario.colmapp.clean.usecases.chat

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.iid.FirebaseInstanceId
import com.sendbird.android.BaseChannel
import com.sendbird.android.BaseMessage
import com.sendbird.android.GroupChannel
import com.sendbird.android.SendBird
import com.sendbird.android.SendBirdException

import io.reactivex.Observable
import io.reactivex.Single

import java.text.SimpleDateFormat
import java.util.Date

import net.norlario.colmapp.clean.base.BaseInteractor
import net.norlario.colmapp.clean.data.source.repositories.UserRepository
import net.norlario.colmapp.core.ColmappApplication
import net.norlario.colmapp.model.entities.ChatPreview
import net.norlario.colmapp.model.entities.Customer

class ChatInteractor : BaseInteractor() {

    private val ORDER_NOTIFICATION_CHANNEL_EVENT_ID = "ORDER_NOTIFICATION_CHANNEL_EVENT_ID";


    // Gets the Id for the new channel for a recently created order.
    fun getNewChannelUrl(orderId: String): Single<String> {

        val userIds = ArrayList<String>()
        // The name uses the device's current day in its default time zone, so a lookup on a later
        // day no longer finds this channel.
        val name = SimpleDateFormat("yyyy/MM/dd").format(Date()) + " - " + orderId
        userIds.add("testcallcentercolmappusertest")

        return Single.create{ emitter ->
            if (!emitter.isDisposed) {
                GroupChannel.createChannelWithUserIds(userIds, false, name, null, null, null) { groupChannel, e ->
                    // A channel has been successfully created from the userIds provided.
                    if (e != null) {
                        emitter.onError(e)
                        return@createChannelWithUserIds
                    }
                    emitter.onSuccess(groupChannel.url)
                }
            }
        }
    }



    // Gets Id from recently used channel for providing assistance to user
    fun getChannelUrlForContactCenter(userId: String): Single<String> {
        val userIds = ArrayList<String>()
        userIds.add("testcallcentercolmappusertest")


        val date = SimpleDateFormat("yyyy/MM/dd").format(Date())

        val name = date + " - " + userId

        // Connects only when the initial load has not run; customer!! throws before any Single is
        // built if no customer is stored.
        return (if (!ColmappApplication.initLoadPerformed) {
               connectChatService(UserRepository.customer!!);
            } else {
                Single.just(true)
        }).flatMap { _ ->
            getChannelsByName(name).flatMap { output ->
                if (!output.isSuccess) {
                    return@flatMap Single.error<String>(Exception(output.message))
                }
                val channel = output.groupChannels.firstOrNull { it.name == name };
                if (channel != null) {
                    // A channel has been successfully recovered for this user
                    Single.just(channel.url)
                } else {
                    return@flatMap Single.create{ emitter ->
                        if (!emitter.isDisposed) {
                            GroupChannel.createChannelWithUserIds(userIds, false, date + " - " + userId, null, null, null) { groupChannel, e ->
                                // A channel has been successfully created from the userIds provided.
                                if (e != null) {
                                    emitter.onError(e)
                                    return@createChannelWithUserIds
                                }
                                emitter.onSuccess(groupChannel.url)
                            }
                        }
                    }
                }
            }
        }
    }

    // Gets the Id for recently used channel for an order in particular
    fun getChannelURLForOrder(orderId: String): Single<String> {
        val userIds = ArrayList<String>()
        userIds.add("testcallcentercolmappusertest")

        val date = SimpleDateFormat("yyyy/MM/dd").format(Date())
        val name = date + " - " + orderId

        // Always reconnects first, whatever the initial load state; the Boolean result is ignored.
        return connectChatService(UserRepository.customer!!).flatMap { _ ->
            getChannelsByName(name).flatMap { output ->

                val channel = output.groupChannels.firstOrNull { it.name == name };
                if (channel != null) {
                    // A channel has been successfully recovered for this current order
                    Single.just(channel.url)
                } else {
                    return@flatMap Single.create{ emitter ->
                        if (!emitter.isDisposed) {
                            GroupChannel.createChannelWithUserIds(userIds, false, date + " - " + orderId, null, null, null) { groupChannel, e ->
                                // A channel has been successfully created from the userIds provided.
                                if (e != null) {
                                    emitter.onError(e)
                                    return@createChannelWithUserIds
                                }
                                emitter.onSuccess(groupChannel.url)
                            }
                        }
                    }
                }
            }
        }
    }


    // Gets the lists of channels for a customer
    fun getChannels(numChannels: Int): Single<GroupChannelsOutput> {
        val query = GroupChannel.createMyGroupChannelListQuery() // Creating a GroupChannelListQuery instance.
        // Only the first page of up to numChannels channels is fetched; further pages would need
        // more next() calls.
        query.limit = numChannels // Setting the limit to the number of channels you want to fetch.
        return Single.create{ emitter ->
            if (!emitter.isDisposed) {
                query.next { groupChannels, e ->
                    // This callback returns a list of the query's results. e is null if no error.
                    if (e != null) {
                        emitter.onSuccess(GroupChannelsOutput(false,e.message ?: "",groupChannels ?: emptyList()))
                        return@next
                    }
                    emitter.onSuccess(GroupChannelsOutput(true,"",groupChannels ?: emptyList()))
                }
            }
        }
    }


    // Gets the channels of a customer whose name contains the given text
    fun getChannelsByName(name: String): Single<GroupChannelsOutput> {
        val query = GroupChannel.createMyGroupChannelListQuery() // Creating a GroupChannelListQuery instance.
        // The filter matches any channel whose name contains the text, so an order id "12" also
        // matches a channel named with "- 123" on the same day; callers needing one channel
        // must compare the full name.
        query.setChannelNameContainsFilter(name)

        return Single.create{ emitter ->
            if (!emitter.isDisposed) {
                query.next { groupChannels, e ->
                    // This callback returns a list of the query's results. e is null if no error.
                    if (e != null) {
                        // Failures are emitted as a success with isSuccess false and whatever list
                        // came back, never through onError, so callers must check isSuccess.
                        emitter.onSuccess(GroupChannelsOutput(false,e.message ?: "",groupChannels ?: emptyList()))
                        return@next
                    }
                    emitter.onSuccess(GroupChannelsOutput(true,"",groupChannels ?: emptyList()))
                }
            }
        }
    }


    /**
     * Every failure emits false instead of an error; true is emitted only after the push token is
     * registered, which waits for the instance id lookup to succeed.
     */
    fun connectChatService(customer: Customer): Single<Boolean> {
        return Single.create{ emitter ->
            SendBird.connect(customer.entity_id) { user, e ->
                if (e != null) {
                    emitter.onSuccess(false)
                    FirebaseCrashlytics.getInstance().recordException(e);
                } else {
                val name = user.nickname;
                // The nickname update runs in the background and is not awaited before emitting.
                if (name != customer.fullName) {
                    SendBird.updateCurrentUserInfo(customer.fullName, customer.imageUrl) { updateError ->
                        FirebaseCrashlytics.getInstance().recordException(updateError)
                    }
                }
                    FirebaseInstanceId.getInstance().instanceId
                        .addOnSuccessListener { instanceIdResult ->
                            val deviceToken = instanceIdResult.token
                            SendBird.registerPushTokenForCurrentUser(deviceToken, object : SendBird.RegisterPushTokenWithStatusHandler {
                                override fun onRegistered(status: SendBird.PushTokenRegistrationStatus?, e: SendBirdException?) {
                                    // Always check for errors.
                                    if (e != null) {
                                        emitter.onSuccess(false)
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                        return
                                    }
                                    emitter.onSuccess(true)
                                }
                            })
                        }
                        .addOnFailureListener { idError ->
                            emitter.onSuccess(false)
                            FirebaseCrashlytics.getInstance().recordException(idError)
                        }
                        .addOnCanceledListener {
                            emitter.onSuccess(false)
                        }
                }
            }
        }
    }

    fun disconnectChatService(){
        SendBird.disconnect {}
    }


    // Set up the observable to listen to upcoming messages.
    fun setupChatNotificationObservable(): Observable<ChatPreview> {
        // The handler stays registered after the subscriber disposes;
        // removeChatNotificationObservable() must be called to stop it.
        return Observable.create<ChatPreview> { emitter ->
            SendBird.addChannelHandler(ORDER_NOTIFICATION_CHANNEL_EVENT_ID, object : SendBird.ChannelHandler() {
                override fun onMessageReceived(baseChannel: BaseChannel?, baseMessage: BaseMessage?) {
                    try {
                        val channel = baseChannel;

                        // Messages from channels that are not group channels produce no preview.
                        if (channel is GroupChannel) {
                            val existingPreview = ChatPreview()
                            existingPreview.name = channel.name
                            existingPreview.url = channel.url
                            existingPreview.unreadMessageCount = channel.unreadMessageCount
                            emitter.onNext(existingPreview);
                        }
                    }
                    catch (e: Exception) {
                        // Any exception ends the stream, so no later messages are delivered to
                        // this subscriber.
                        emitter.onError(e);
                    }
                }
            })
        }

    }

    // Remove the observers that are listening for new messages among other chat events
    fun removeChatNotificationObservable(){
        // Uses the same id as setupChatNotificationObservable(), so it removes exactly that
        // handler.
        SendBird.removeChannelHandler(ORDER_NOTIFICATION_CHANNEL_EVENT_ID)

    }


    /**
     * message is empty on success; groupChannels is never null, since missing results become an
     * empty list.
     */
    data class GroupChannelsOutput(
            var isSuccess: Boolean = false,
            var message: String = "",
            var groupChannels: List<GroupChannel>
    )
}
