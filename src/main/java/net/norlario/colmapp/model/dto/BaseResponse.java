package net.norlario.colmapp.model.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Envelope of every v2 response: {"code": <int>, "message": <string>, "data": <payload>}. The code
 * constants are Integers, so callers compare them with equals or Kotlin ==.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseResponse<T> {

    public static final Integer CODE_200 = 200;
    public static final Integer CODE_201 = 201;
    public static final Integer CODE_301 = 301;
    public static final Integer CODE_400 = 400;
    public static final Integer CODE_401 = 401;
    public static final Integer CODE_403 = 403;
    public static final Integer CODE_404 = 404;
    public static final Integer CODE_412 = 412;
    public static final Integer CODE_420 = 420;

    private Integer code;

    private String message;

    private T data;

    /**
     * Used by Jackson when reading a response.
     */
    public BaseResponse() {
    }

    public BaseResponse(T data) {
        this.data = data;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "BaseResponse{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }
}
