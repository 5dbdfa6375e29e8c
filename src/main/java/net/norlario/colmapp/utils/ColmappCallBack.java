/*
 * Generic hook that hands a typed response to onReady.
 */
package net.norlario.colmapp.utils;

public interface ColmappCallBack<T> {

    void onReady(T response);
}
