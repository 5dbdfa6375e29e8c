package net.norlario.colmapp.utils.services;

/**
 * URL scheme of the RestHandler base URL. getScheme() is the prefix put before the base URL.
 */
public enum HttpScheme {
    HTTP("http://"),
    HTTPS("https://");

    private final String scheme;

    HttpScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getScheme() {
        return scheme;
    }
}
