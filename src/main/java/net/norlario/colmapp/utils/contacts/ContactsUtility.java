/*
 * Reads the device contacts once and keeps them in static fields for the life of the process.
 * getContactsFromPhone first loads each contact's name and thumbnail, keyed by contact id in
 * contactsMap. Two follow-up queries over the same id list then fill in one phone number and one
 * email per contact. Finally the returned list is rebuilt from the map and sorted by name. A
 * second static list holds the selected contacts and is shared by all callers.
 */
package net.norlario.colmapp.utils.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.norlario.colmapp.model.entities.Contact;

public class ContactsUtility {

    private static final String TAG = "CONTACTS_UTILITY";
    /**
     * Cache for getContactsFromPhone; while it holds any contact, the phone database is not read
     * again.
     */
    private static List<Contact> contacts = new ArrayList<>();
    private static List<Contact> selectedContacts = new ArrayList<>();
    /**
     * Maps each contact id to its Contact, so phone and email rows, which carry only the contact
     * id, reach the right object.
     */
    private static Map<Long, Contact> contactsMap = new HashMap<>();

    public static List<Contact> getContactsFromPhone(Context context) {
        Log.d(TAG, "getContactsFromPhone(Context context)");
        // Only an empty list triggers a read, so a device with no contacts is queried again on
        // every call.
        if(contacts.isEmpty()) {
            Log.d(TAG, "getContactsFromPhone(Context context) - contacts is empty... reading from phone db.");
            final Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        Contact contact = new Contact();
                        final Long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        final String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        final String imageUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
                        contact.setName(name);
                        // Starting from empty strings lets setPhones and setEmails see that no
                        // value is set yet, so each keeps only the first row it finds.
                        contact.setPhone("");
                        contact.setEmail("");
                        if(imageUri!=null) {
                            contact.setImageUri(Uri.parse(imageUri));
                        }
                        contacts.add(contact);
                        // A repeated id replaces the earlier map entry; the list is rebuilt from
                        // the map below, so it ends up with one contact per id.
                        contactsMap.put(id, contact);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.e(TAG, "error reading contacts from phone", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Runs only when at least one contact was read; phones are filled before emails, and
            // each query works on its own.
            if(!contactsMap.isEmpty()) {
                final String idsParams = getIdsParams(contactsMap.keySet().toArray(new Long[0]));
                setPhones(context, idsParams);
                setEmails(context, idsParams);

                // The map values come back in no set order, so the list is cleared, refilled from
                // them and sorted by display name, ignoring case.
                contacts.clear();
                contacts.addAll(contactsMap.values());
                Collections.sort(contacts, new Comparator<Contact>() {
                    @Override
                    public int compare(Contact contact, Contact contact2) {
                        return contact.getName().compareToIgnoreCase(contact2.getName());
                    }
                });
            }
        }
        return contacts;
    }

    /**
     * Builds an SQL IN list by swapping the square brackets from Arrays.toString for parentheses,
     * so [3, 7, 12] becomes (3, 7, 12).
     */
    private static String getIdsParams(Long[] ids) {
        StringBuilder idsParams = new StringBuilder(Arrays.toString(ids));
        idsParams.replace(0, 1, "(");
        idsParams.replace(idsParams.length() - 1, idsParams.length(), ")");
        Log.d(TAG, "Ids params:" + idsParams.toString());

        return idsParams.toString();
    }

    private static void setEmails(Context context, String contactIdParams) {
        Cursor emailCursor = null;
        try {
            // One query fetches the email rows of all cached contacts at once, filtered by the id
            // list.
            emailCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " IN " + contactIdParams, null, null);
            if (emailCursor != null && emailCursor.moveToFirst()) {
                do {
                    String email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    Long id = emailCursor.getLong(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
                    Contact contact = contactsMap.get(id);
                    // Keeps only the first email row for each contact, because later rows find the
                    // field already filled.
                    if(contact.getEmail()==null||contact.getEmail().isEmpty()) {
                        contact.setEmail(email);
                    }
                } while (emailCursor.moveToNext());
            }
        } catch (Exception e) {
            // A failure stops the loop and is logged; contacts not yet reached keep their empty
            // email, and the list is still returned.
            Log.e(TAG, "error retrieving emails for contacts", e);
        } finally {
            if (emailCursor != null) {
                emailCursor.close();
            }
        }
    }

    private static void setPhones(Context context, String contactIdParams) {
        Cursor phoneCursor = null;
        try {
            // One query fetches the phone rows of all cached contacts at once, filtered by the id
            // list.
            phoneCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " IN " +contactIdParams, null, null);
            if (phoneCursor != null && phoneCursor.moveToFirst()) {
                do {
                    String phone = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    Long id = phoneCursor.getLong(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    Contact contact = contactsMap.get(id);
                    // Keeps only the first number for each contact, because later rows for the
                    // same id find the field already set.
                    if(contact.getPhone()==null||contact.getPhone().isEmpty()) {
                        contact.setPhone(phone);
                    }
                } while (phoneCursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "error retrieving phone numbers from contacts", e);
        } finally {
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        }
    }

    /**
     * Returns the shared list itself, so callers add and remove selections in place.
     */
    public static List<Contact> getSelectedContacts() {
        return selectedContacts;
    }
}
