// Stand-in for the SendBird Chat SDK 3.x (not served here): a chat user (none is ever connected here).
package com.sendbird.android;

public class User {

    private final String nickname;

    User(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }
}
