/*
 * A plain holder for one event, with getters and setters and no serialisation annotations.
 */
package net.norlario.colmapp.model.dto;

import java.util.Map;

/**
 * One analytics event: its name and its parameters.
 */
public class LogEventRequest {

    private String eventName;
    /**
     * Maps each parameter name to its value as text; null until setParameters is called.
     */
    private Map<String, String> parameters;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }
}
