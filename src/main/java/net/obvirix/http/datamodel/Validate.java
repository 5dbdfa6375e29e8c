/*
 * Holds a start flag and a message that starts as a non-null string.
 */
package net.obvirix.http.datamodel;

public class Validate {
    public boolean isStart;
    public String message="";
}
