/*
 * Single-method hook that receives its named arguments as a string-to-object map.
 */
package net.norlario.colmapp.utils;

import java.util.Map;

public interface Callback {

    void execute(Map<String,Object> args);

}
