// Stand-in for the SendBird Chat SDK 3.x (not served here): the client of the in-memory ChatServer for the one user
// that the app connects. As the SDK does, it answers each call through its handler on the main thread, and hands the
// messages that others send to the connected user's channels to the registered channel handlers.
package com.sendbird.android;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SendBird {

    static final String NOT_CONNECTED = "No user is connected to the chat";

    private static final Map<String, ChannelHandler> channelHandlers = new LinkedHashMap<>();

    private static volatile User currentUser;

    public interface ConnectHandler {
        void onConnected(User user, SendBirdException e);
    }

    public interface DisconnectHandler {
        void onDisconnected();
    }

    public interface UserInfoUpdateHandler {
        void onUpdated(SendBirdException e);
    }

    public interface RegisterPushTokenWithStatusHandler {
        void onRegistered(PushTokenRegistrationStatus status, SendBirdException e);
    }

    public enum PushTokenRegistrationStatus {
        SUCCESS, PENDING, ERROR
    }

    public abstract static class ChannelHandler {
        public abstract void onMessageReceived(BaseChannel channel, BaseMessage message);
    }

    /** Connects the user with this id, made on the server on her first connection. */
    public static void connect(String userId, ConnectHandler handler) {
        if (userId == null || userId.isEmpty()) {
            onMain(() -> handler.onConnected(null, new SendBirdException("A user id is needed to connect")));
            return;
        }
        User user = ChatServer.user(userId);
        currentUser = user;
        onMain(() -> handler.onConnected(user, null));
    }

    public static void disconnect(DisconnectHandler handler) {
        currentUser = null;
        onMain(handler::onDisconnected);
    }

    /** The connected user, or null. */
    public static User getCurrentUser() {
        return currentUser;
    }

    public static void updateCurrentUserInfo(String nickname, String profileUrl, UserInfoUpdateHandler handler) {
        User user = currentUser;
        if (user != null) {
            user.update(nickname, profileUrl);
        }
        onMain(() -> handler.onUpdated(user == null ? new SendBirdException(NOT_CONNECTED) : null));
    }

    public static void registerPushTokenForCurrentUser(String token, RegisterPushTokenWithStatusHandler handler) {
        User user = currentUser;
        if (user == null) {
            onMain(() -> handler.onRegistered(PushTokenRegistrationStatus.ERROR, new SendBirdException(NOT_CONNECTED)));
            return;
        }
        user.setPushToken(token);
        onMain(() -> handler.onRegistered(PushTokenRegistrationStatus.SUCCESS, null));
    }

    public static void addChannelHandler(String identifier, ChannelHandler handler) {
        synchronized (channelHandlers) {
            channelHandlers.put(identifier, handler);
        }
    }

    public static void removeChannelHandler(String identifier) {
        synchronized (channelHandlers) {
            channelHandlers.remove(identifier);
        }
    }

    /** Hands a message that another member sent to the channel to each channel handler of the connected user. */
    static void deliver(BaseChannel channel, BaseMessage message) {
        List<ChannelHandler> handlers;
        synchronized (channelHandlers) {
            handlers = new ArrayList<>(channelHandlers.values());
        }
        for (ChannelHandler handler : handlers) {
            onMain(() -> handler.onMessageReceived(channel, message));
        }
    }

    static void onMain(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
