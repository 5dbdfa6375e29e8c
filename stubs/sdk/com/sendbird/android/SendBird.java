// Stand-in for the SendBird Chat SDK 3.x (not served here): no chat server is configured, so every call answers at once through its handler with a SendBirdException.
package com.sendbird.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class SendBird {

    static final String NO_SERVER = "No chat server is configured";

    private static final Map<String, ChannelHandler> channelHandlers = new LinkedHashMap<>();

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

    public static void connect(String userId, ConnectHandler handler) {
        if (handler != null) {
            handler.onConnected(null, new SendBirdException(NO_SERVER));
        }
    }

    public static void disconnect(DisconnectHandler handler) {
        if (handler != null) {
            handler.onDisconnected();
        }
    }

    public static void updateCurrentUserInfo(String nickname, String profileUrl, UserInfoUpdateHandler handler) {
        if (handler != null) {
            handler.onUpdated(new SendBirdException(NO_SERVER));
        }
    }

    public static void registerPushTokenForCurrentUser(String token, RegisterPushTokenWithStatusHandler handler) {
        if (handler != null) {
            handler.onRegistered(PushTokenRegistrationStatus.ERROR, new SendBirdException(NO_SERVER));
        }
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
}
