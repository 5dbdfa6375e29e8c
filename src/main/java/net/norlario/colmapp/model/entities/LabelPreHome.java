package net.norlario.colmapp.model.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The "label_prehome" object of the settings. No key of it is read, so all are discarded.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LabelPreHome {
}
