/*
 * Binds each contact in the current list to a row inflated from contact_list_item through
 * ContactsViewHolder.
 */
package net.norlario.colmapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.norlario.colmapp.R;
import net.norlario.colmapp.adapters.view_holder.ContactsViewHolder;
import net.norlario.colmapp.model.entities.Contact;

/**
 * Phone contacts that can be ticked for an invitation. The shown list is replaced as the user
 * searches; the caller redraws after setContacts.
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsViewHolder> {

    private List<Contact> contacts;

    public ContactsAdapter(List<Contact> contacts) {
        this.contacts = contacts;
    }

    /**
     * Returns the list in use, not a copy, so a caller reads the same Contact objects the rows are
     * bound to.
     */
    public List<Contact> getContacts() {
        return contacts;
    }

    public void setContacts(List<Contact> contacts) {
        // Only the reference is swapped; until the caller notifies, getItemCount already reports
        // the new size while the rows on screen still show the old contacts.
        this.contacts = contacts;
    }

    @NonNull
    @Override
    public ContactsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list_item, parent, false);
        return new ContactsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContactsViewHolder holder, int position) {
        holder.bindElement(contacts.get(position));
    }

    @Override
    public int getItemCount() {
        // The list must not be null; an empty list shows no rows.
        return contacts.size();
    }
}
