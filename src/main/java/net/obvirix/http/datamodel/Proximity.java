/*
 * Serializable holder for one proximity rule's entry alert, exit alert and URI.
 */
package net.obvirix.http.datamodel;

import java.io.Serializable;

public class Proximity implements Serializable {
    private static final long serialVersionUID = 1L;
    public String ALERTENTRY;
    public String ALERTEXIT;
    public String URI;
}
