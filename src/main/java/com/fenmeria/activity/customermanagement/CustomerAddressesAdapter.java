/*
 * Backs a list view with a customer's addresses, reading and editing the list it was given in
 * place, so any other holder of that list sees the same changes. Each row shows the title and the
 * address, with a non-empty description on a second line. The edit icon opens the address dialog,
 * and its result takes the original's place. The delete icon removes the entry and refreshes.
 */
package com.fenmeria.activity.customermanagement;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Customer;

import java.util.ArrayList;

/**
 * The addresses of the customer in the customer detail screen. Editing opens the address dialog
 * (CustomerAddressesFragment) and puts its result in place; deleting drops the address from the
 * list that is saved with the customer.
 */
public class CustomerAddressesAdapter extends BaseAdapter {
    private final FragmentActivity activity;
    private final ArrayList<Customer.CustomerAddress> addresses;

    /**
     * With no activity, editAddress returns at once, so rows built this way cannot be edited.
     */
    public CustomerAddressesAdapter() {
        this(null, new ArrayList<>());
    }

    public CustomerAddressesAdapter(FragmentActivity activity, ArrayList<Customer.CustomerAddress> addresses) {
        this.activity = activity;
        this.addresses = addresses;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return addresses.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused, and a new one is inflated only when none is passed in.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_customer_address_item, parent, false);
        }
        Customer.CustomerAddress address = addresses.get(position);
        ((TextView) view.findViewById(R.id.tvAddressTitle)).setText(address.getAddressTitle());
        String text = address.getAddress() == null ? "" : address.getAddress();
        if (address.getAddressDescription() != null && !address.getAddressDescription().isEmpty()) {
            text = text + "\n" + address.getAddressDescription();
        }
        ((TextView) view.findViewById(R.id.tvAddress)).setText(text);
        // Both listeners are set again on every bind, so a recycled row acts on the address it now
        // shows, not the one it showed before.
        view.findViewById(R.id.imgEditAddress).setOnClickListener(v -> editAddress(address));
        view.findViewById(R.id.imgDeleteAddress).setOnClickListener(v -> {
            // remove(Object) drops the first entry equal to this address, so the caller's shared
            // list shrinks too.
            addresses.remove(address);
            notifyDataSetChanged();
        });
        return view;
    }

    private void editAddress(Customer.CustomerAddress address) {
        if (activity == null) {
            return;
        }
        // An address not stored yet (id -1) is handed to the dialog through AppData.
        AppData.updatedCustomerAddress = address;
        CustomerAddressesFragment fragment = CustomerAddressesFragment.newInstance(
                address.getCustomerId(),
                Constants.CustomerOperation.UPDATE_ADDRESS.getDescription(),
                address.getPhone(),
                address.getId(),
                address.getCountryCode());
        fragment.customerAddressListener = updated -> {
            // The result is placed where the original address now sits. If the original was
            // deleted while the dialog was open, indexOf returns -1 and the result is appended
            // instead. Example: a list of 3, address at index 1, deleted meanwhile; the result is
            // added at the end, and the count goes from 2 back to 3.
            int index = addresses.indexOf(address);
            if (index >= 0) {
                addresses.set(index, updated);
            } else {
                addresses.add(updated);
            }
            notifyDataSetChanged();
        };
        fragment.show(activity.getSupportFragmentManager(), Constants.CustomerOperation.UPDATE_ADDRESS.getDescription());
    }
}
