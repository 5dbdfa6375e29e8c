// Stand-in for google-api-services-people (not used with its HTTP client stack here): a People API person, reduced to its genders.
package com.google.api.services.people.v1.model;

import java.util.List;

public class Person {

    private List<Gender> genders;

    public List<Gender> getGenders() {
        return genders;
    }

    public Person setGenders(List<Gender> genders) {
        this.genders = genders;
        return this;
    }
}
