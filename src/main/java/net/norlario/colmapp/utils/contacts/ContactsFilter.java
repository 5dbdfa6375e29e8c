/*
 * Matches a contact against a search string by name, ignoring case, or by phone number, either as
 * stored or with every non-digit removed.
 */
package net.norlario.colmapp.utils.contacts;

import net.norlario.colmapp.model.entities.Contact;

public class ContactsFilter {
    private String filterString;

    public ContactsFilter(String filter) {
        filterString = filter;
    }

    /**
     * For the phone "(555) 123-4567", the filter "5551" fails the raw check but matches the
     * digits-only form "5551234567".
     */
    public boolean apply(Contact contact) {
        return contact.getName().toLowerCase().contains(filterString.toLowerCase())
                || contact.getPhone().contains(filterString)
                || contact.getPhone().replaceAll("[\\D]", "").contains(filterString);
    }
}
