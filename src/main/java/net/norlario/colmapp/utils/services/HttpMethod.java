package net.norlario.colmapp.utils.services;

/**
 * HTTP methods used by RestHandler. getMethod() equals the constant's name, so valueOf maps it
 * back.
 */
public enum HttpMethod {
    GET("GET"),
    POST("POST");

    private final String method;

    HttpMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }
}
