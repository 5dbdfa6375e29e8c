/*
 * Binds one contact in a selectable list: the name, a phone and an e-mail that are hidden when
 * empty, a photo from its URI, and a checkbox. The checkbox starts from the contact's selected
 * flag. Clicks keep that flag and the shared list from ContactsUtility.getSelectedContacts() in
 * step.
 */
package net.norlario.colmapp.adapters.view_holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import de.hdodenhof.circleimageview.CircleImageView;

import net.norlario.colmapp.R;
import net.norlario.colmapp.model.entities.Contact;
import net.norlario.colmapp.utils.contacts.ContactsUtility;

public class ContactsViewHolder extends RecyclerView.ViewHolder {

    private TextView contactName;
    private CircleImageView contactImage;
    private TextView contactEmail;
    private TextView contactPhone;
    private CheckBox selectContact;

    public ContactsViewHolder(View itemView) {
        super(itemView);

        contactImage = (CircleImageView) itemView.findViewById(R.id.contactImage);
        contactName = (TextView) itemView.findViewById(R.id.contactName);
        contactEmail = (TextView) itemView.findViewById(R.id.contactEmail);
        contactPhone = (TextView) itemView.findViewById(R.id.contactPhone);
        selectContact = (CheckBox) itemView.findViewById(R.id.selectContact);
    }


    public void bindElement(final Contact contact) {
        contactName.setText(contact.getName());

        if (contact.getPhone() == null || "".equals(contact.getPhone())) {
            contactPhone.setVisibility(View.GONE);
        } else {
            contactPhone.setVisibility(View.VISIBLE);
            // Every run of non-digits is removed, so (55) 12-34 shows as 551234.
            contactPhone.setText(contact.getPhone().replaceAll("[^0-9]+", ""));
        }

        if (contact.getEmail() == null || "".equals(contact.getEmail())) {
            contactEmail.setVisibility(View.GONE);
        } else {
            contactEmail.setVisibility(View.VISIBLE);
            contactEmail.setText(contact.getEmail());
        }

        try {
            // A failure to load the photo is reported to Crashlytics, and the rest of the row
            // still binds.
            contactImage.setImageURI(contact.getImageUri());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // The checkbox state is restored before the listener is replaced, and setChecked does not
        // fire an OnClickListener, so rebinding a recycled row leaves the shared list untouched.
        if(contact.isSelected()) {
            selectContact.setChecked(true);
        }else {
            selectContact.setChecked(false);
        }

        selectContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click listener runs after the checkbox has toggled, so isChecked already holds
                // the new state.
                if(selectContact.isChecked()){
                    contact.setSelected(true);
                    ContactsUtility.getSelectedContacts().add(contact);
                } else {
                    contact.setSelected(false);
                    ContactsUtility.getSelectedContacts().remove(contact);
                }
            }
        });
    }
}
