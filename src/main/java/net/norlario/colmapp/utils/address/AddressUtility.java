/*
 * Holds one process-wide list of addresses and one address marked for editing, reached through a
 * lazily created shared instance. setAddresses refills the list in place, so a list reference
 * obtained earlier from getAddresses sees the new entries. getDefaultAddress and updateAddress
 * both work on that list.
 */
package net.norlario.colmapp.utils.address;

import java.util.ArrayList;
import java.util.List;

import net.norlario.colmapp.model.entities.Address;

/**
 * Keeps the list of user addresses and the address being edited.
 */
public class AddressUtility {

    private static AddressUtility ourInstance;
    private List<Address> addresses = new ArrayList<>();
    private Address editingAddress = null;


    /**
     * Singleton
     */
    private AddressUtility() {

    }

    public synchronized static AddressUtility getInstance() {
        if (ourInstance == null) {
            ourInstance = new AddressUtility();
        }
        return ourInstance;

    }


    /**
     * Retorna el valor addresses
     *
     * @return addresses
     */
    public List<Address> getAddresses() {
        return addresses;
    }

    public void setAddresses(List<Address> addresses) {
        this.addresses.clear();
        this.addresses.addAll(addresses);
    }

    public Address getDefaultAddress() {
        // A lone address is returned even if its flag is unset. With several, the first flagged
        // true wins. If none is flagged, or the list is empty, the result is null.
        if (addresses.size() == 1) {
            return addresses.get(0);
        }
        for (Address address : addresses) {
            // A null flag counts as not default.
            if (address.isDefaultAddress() != null && address.isDefaultAddress()) {
                return address;
            }
        }
        return null;
    }

    public Address getEditingAddress() {
        return editingAddress;
    }

    public void setEditingAddress(Address editingAddress) {
        this.editingAddress = editingAddress;
    }


    /**
     * Replaces the first entry whose id equals the given id, keeping its position. For example,
     * ids [a, b, c] with id "b" puts the new address at index 1. If no id matches, the list is
     * left unchanged.
     */
    public void updateAddress(String id, Address address) {
        int i = -1;
        int index = 0;
        for (Address current : addresses) {
            if (current.getEntity_id().equals(id)) {
                i = index;
                break;
            }
            index++;
        }
        if (i != -1) {
            addresses.set(i, address);
        }
    }
}
