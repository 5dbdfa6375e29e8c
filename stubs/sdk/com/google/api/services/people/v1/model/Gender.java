// Stand-in for google-api-services-people (not used with its HTTP client stack here): a person's gender.
package com.google.api.services.people.v1.model;

public class Gender {

    private String value;

    public String getValue() {
        return value;
    }

    public Gender setValue(String value) {
        this.value = value;
        return this;
    }
}
