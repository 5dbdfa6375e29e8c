// Stand-in for the Salesforce Marketing Cloud SDK (not served here): inert registration manager; edits are accepted and sent nowhere.
package com.salesforce.marketingcloud.registration;

public class RegistrationManager {

    public RegistrationManager() {
    }

    public Editor edit() {
        return new Editor();
    }

    public static class Editor {

        Editor() {
        }

        public Editor addTags(String... tags) {
            return this;
        }

        public Editor setContactKey(String contactKey) {
            return this;
        }

        public boolean commit() {
            return true;
        }
    }
}
