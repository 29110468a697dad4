/*
 * Binds each customer of the list given by set to a row with the name, the phone, an app icon
 * shown only when the uid is non-empty, a selection checkbox, and tap and call actions that go
 * back to the fragment. The adapter keeps no selection state of its own: each bind reads it from
 * AppData.selectedCustomerOperations by id, so ticks survive list refreshes and row recycling.
 */
package com.fenmeria.activity.customermanagement;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bupos.R;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Customer;

import java.util.ArrayList;

/**
 * The customer rows of CustomerManagementFragment. A row opens the customer, its phone icon
 * offers to call, and its checkbox adds the customer to AppData.selectedCustomerOperations.
 */
public class CustomerManagementListAdapter extends RecyclerView.Adapter<CustomerManagementListAdapter.ViewHolder> {
    private final CustomerManagementFragment fragment;
    private ArrayList<Customer> customers = new ArrayList<>();

    public CustomerManagementListAdapter(CustomerManagementFragment fragment) {
        this.fragment = fragment;
    }

    /** Replaces the shown customers; the caller notifies. */
    public void set(ArrayList<Customer> customers) {
        // The list is kept as given and is not copied, and the fragment passes a new list on each
        // call.
        this.customers = customers;
    }

    public ArrayList<Customer> getCustomers() {
        return customers;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_customer_management_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Customer customer = customers.get(position);
        holder.tvName.setText(customer.getName());
        // A null phone is shown as empty.
        holder.tvPhone.setText(customer.getPhone() == null ? "" : customer.getPhone());
        holder.imgApp.setVisibility(customer.getUid() == null || customer.getUid().isEmpty() ? View.GONE : View.VISIBLE);
        // The listener is cleared before setChecked, or the listener left from the row's previous
        // customer would fire and change that other customer's selection.
        holder.cbxSelect.setOnCheckedChangeListener(null);
        holder.cbxSelect.setChecked(isSelected(customer));
        holder.cbxSelect.setOnCheckedChangeListener((button, checked) -> fragment.onCustomerChecked(customer, checked));
        holder.itemView.setOnClickListener(v -> fragment.openCustomer(customer.getId()));
        holder.imgCall.setOnClickListener(v -> fragment.showCallDialog(customer));
    }

    private static boolean isSelected(Customer customer) {
        for (Customer selected : AppData.selectedCustomerOperations) {
            // Matching by id rather than by object keeps the tick after onBind reloads new
            // Customer objects.
            if (selected.getId() == customer.getId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return customers.size();
    }

    /** Views of one customer row. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox cbxSelect;
        final TextView tvName;
        final TextView tvPhone;
        final ImageView imgApp;
        final ImageView imgCall;

        ViewHolder(View view) {
            super(view);
            cbxSelect = view.findViewById(R.id.cbxCustomer);
            tvName = view.findViewById(R.id.tvCustomerName);
            tvPhone = view.findViewById(R.id.tvCustomerPhone);
            imgApp = view.findViewById(R.id.imgCustomerApp);
            imgCall = view.findViewById(R.id.imgCallCustomer);
        }
    }
}
