/*
 * Requires serializable implementers to accept an org.json JSONObject through fromJSON.
 */
package net.norlario.colmapp.model.entities;

import java.io.Serializable;

import org.json.JSONObject;

public interface Entity extends Serializable {
    void fromJSON(JSONObject jsonObject);
}
