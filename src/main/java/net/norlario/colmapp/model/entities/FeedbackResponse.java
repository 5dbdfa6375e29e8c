package net.norlario.colmapp.model.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * No member of it is read, so every key is discarded.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedbackResponse {
}
