// Stand-in for the SendBird Chat SDK 3.x (not served here): a chat user, kept by the in-memory ChatServer.
package com.sendbird.android;

public class User {

    private final String userId;
    private String nickname = "";
    private String profileUrl;
    private String pushToken;

    User(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    synchronized void update(String nickname, String profileUrl) {
        this.nickname = nickname;
        this.profileUrl = profileUrl;
    }

    synchronized void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }
}
