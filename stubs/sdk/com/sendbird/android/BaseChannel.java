// Stand-in for the SendBird Chat SDK 3.x (not served here): a chat channel.
package com.sendbird.android;

public abstract class BaseChannel {

    private final String url;
    private final String name;

    BaseChannel(String url, String name) {
        this.url = url;
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }
}
