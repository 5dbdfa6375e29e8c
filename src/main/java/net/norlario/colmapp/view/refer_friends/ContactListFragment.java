/*
 * Shows the phone's contacts in a list the user can filter by text and select, then asks the
 * shared presenter to send invitations. onCreateView inflates the layout, loads contacts through
 * ContactsUtility into a ContactsAdapter and then wires listeners in setupEvents, which needs the
 * views and adapter already set. Selection lives in two places: each Contact's selected flag and
 * the list ContactsUtility.getSelectedContacts returns, and select-all updates both. Searching
 * replaces the adapter's list with matches, and clearing the search box reloads the full phone
 * list.
 */
package net.norlario.colmapp.view.refer_friends;

import android.os.Bundle;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import net.norlario.colmapp.R;
import net.norlario.colmapp.adapters.ContactsAdapter;
import net.norlario.colmapp.core.ColmappFragment;
import net.norlario.colmapp.model.entities.Contact;
import net.norlario.colmapp.presenter.ReferFriendsPresenter;
import net.norlario.colmapp.utils.contacts.ContactsFilter;
import net.norlario.colmapp.utils.contacts.ContactsUtility;
import net.norlario.colmapp.view.components.SearchEditText;

public class ContactListFragment extends ColmappFragment<ReferFriendsPresenter> {

    /**
     * The root view of this fragment instance.
     */
    private View rootView;
    private RecyclerView contactList;
    private SearchEditText searchFriendsEditText;
    private CheckBox selectAllCheckbox;
    private Button sendInvitationButton;
    /**
     * Set in each onCreateView; the listeners in setupEvents read this field when they fire, so
     * they use whichever adapter onCreateView set last.
     */
    private ContactsAdapter contactsAdapter;

    /**
     * Used when the fragment manager restores the screen; the host activity then replaces this
     * fragment with one that holds its presenter.
     */
    public ContactListFragment() {
    }

    /**
     * Constructor the activity uses; the presenter goes to ColmappFragment and is reached here as
     * presenter when the invite button is clicked.
     */
    public ContactListFragment(ReferFriendsPresenter referFriendsPresenter) {
        super(referFriendsPresenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // The view may be kept from an earlier call; detach it from its previous parent before reuse
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) parent.removeView(rootView);
        }

        try {
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself.
            rootView = inflater.inflate(R.layout.fragment_agenda, container, false);

            contactList = rootView.findViewById(R.id.contactList);
            searchFriendsEditText = rootView.findViewById(R.id.searchFriendsEditText);
            selectAllCheckbox = rootView.findViewById(R.id.selectAllCheckbox);
            sendInvitationButton = rootView.findViewById(R.id.sendInvitationButton);

            contactList.setLayoutManager(new LinearLayoutManager(getActivity()));

            // Contacts are read from the phone here, and the search and clear handlers read them
            // again instead of reusing this list.
            contactsAdapter = new ContactsAdapter(ContactsUtility.getContactsFromPhone(getActivity()));

            contactList.setAdapter(contactsAdapter);

            setupEvents();

        } catch (InflateException e) {
            // If inflation fails the error is printed and reported to Crashlytics, and the method
            // returns whatever rootView held before, which is null on a first call.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return rootView;

    }

    private void setupEvents() {

        searchFriendsEditText.setListener(new SearchEditText.Listener() {
            @Override
            public void didClearText() {
                // Clearing the search text restores the unfiltered list by reading the phone
                // contacts again; notifyDataSetChanged redraws every row.
                contactsAdapter.setContacts(ContactsUtility.getContactsFromPhone(getActivity()));
                contactsAdapter.notifyDataSetChanged();
            }
        });

        selectAllCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checked marks every contact now in the adapter, which after a search is only the
                // matches, and adds each to the shared selected list; unchecked clears those flags
                // and empties the whole shared list, including contacts picked outside the current
                // filter.
                if (isChecked) {
                    for (Contact contact : contactsAdapter.getContacts()) {
                        contact.setSelected(true);
                        ContactsUtility.getSelectedContacts().add(contact);
                    }
                    contactsAdapter.notifyDataSetChanged();
                } else {
                    for (Contact contact : contactsAdapter.getContacts()) {
                        contact.setSelected(false);
                    }
                    contactsAdapter.notifyDataSetChanged();
                    ContactsUtility.getSelectedContacts().clear();
                }
            }
        });

        searchFriendsEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                // Only the Done and Search keyboard actions run the search; returning true
                // consumes them, while other actions return false so their default handling runs.
                // Empty text consumes the action but leaves the list as it is.
                if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH)) {

                    if (!textView.getText().toString().isEmpty()) {

                        List<Contact> contactsList = ContactsUtility.getContactsFromPhone(getActivity());
                        List<Contact> resultsList = new ArrayList<>();

                        ContactsFilter contactsFilter = new ContactsFilter(textView.getText().toString());

                        // Holds the lock of the returned list while iterating, so other code that
                        // synchronizes on the same list cannot change it during the loop.
                        synchronized (contactsList) {
                            for (Contact contact : contactsList) {
                                // Contacts the ContactsFilter accepts for the typed text are kept
                                // in list order; of five contacts where two match, the adapter
                                // ends up showing just those two.
                                if (contactsFilter.apply(contact)) resultsList.add(contact);
                            }
                        }

                        contactsAdapter.setContacts(resultsList);
                        contactsAdapter.notifyDataSetChanged();
                    }
                    return true;
                }

                return false;
            }
        });

        sendInvitationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.sendContactInvitation();
            }
        });

    }

}
