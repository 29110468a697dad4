/*
 * Shows the stored customers in a RecyclerView beside an index of initials and keeps both in step
 * with the search box. onBind loads the customers from CustomerService, sorts them with a locale
 * Collator and stores them in customerList. search filters that list, and showCustomers pushes the
 * result into the list adapter, rebuilds the initials map in AppData.mapIndex and toggles the
 * empty message. Row checkboxes gather customers in the static AppData.selectedCustomerOperations,
 * which the delete dialog copies and hands to a click listener. customerService must be set before
 * onBind runs, and onCreateView sets it before the first bind.
 */
package com.fenmeria.activity.customermanagement;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bupos.R;
import com.fenmeria.activity.KitchenUserActivityClickListener;
import com.fenmeria.activity.LoginActivityClickListener;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Customer;
import com.fenmeria.services.CustomerService;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import java.text.Collator;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The customers screen of the cash register and admin drawers: the customers in alphabetical
 * order with an index of initials, search, a filter on whether the customer has an app account,
 * calling, multi-select delete, and the customer detail screen for adding or editing.
 */
public class CustomerManagementFragment extends Fragment {
    public static final Logger log = LoggerFactory.getLogger(CustomerManagementFragment.class);
    public static final LoggerUtil logger = new LoggerUtil(CustomerManagementFragment.class);

    public CustomerService customerService;
    /** Every stored customer, sorted by name; the filters and the search work on it. */
    public final MutableLiveData<ArrayList<Customer>> customerList = new MutableLiveData<>(new ArrayList<>());
    public CustomerManagementListAdapter customerManagementListAdapter;
    public CustomerManagementSortAlphabetAdapter customerManagementSortAlphabetAdapter;

    private EditText txtSearchCustomer;
    private ImageButton btnDeleteCustomers;
    private TextView tvNoCustomer;
    private RecyclerView rvCustomers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_customer_management, container, false);
        txtSearchCustomer = view.findViewById(R.id.txtSearchCustomer);
        btnDeleteCustomers = view.findViewById(R.id.btnDeleteCustomers);
        tvNoCustomer = view.findViewById(R.id.tvNoCustomer);
        rvCustomers = view.findViewById(R.id.rvCustomers);
        RecyclerView rvIndex = view.findViewById(R.id.rvCustomerIndex);

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        rvCustomers.setLayoutManager(layoutManager);
        // Publishes this list's manager in the static AppData, and each new view replaces the
        // previous one.
        AppData.layoutManager = layoutManager;
        customerManagementListAdapter = new CustomerManagementListAdapter(this);
        rvCustomers.setAdapter(customerManagementListAdapter);

        rvIndex.setLayoutManager(new LinearLayoutManager(requireContext()));
        customerManagementSortAlphabetAdapter = new CustomerManagementSortAlphabetAdapter(this, this);
        rvIndex.setAdapter(customerManagementSortAlphabetAdapter);

        view.findViewById(R.id.btnAddCustomer).setOnClickListener(v -> openCustomer(-1L));
        view.findViewById(R.id.btnFilterCustomers).setOnClickListener(v -> showFilterDialog());
        btnDeleteCustomers.setOnClickListener(v -> showDeleteDialog());
        txtSearchCustomer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit runs the search again over the full sorted list, not over the last
                // result, so deleting characters widens the result again.
                showCustomers(search(s.toString()));
            }
        });

        // If the service lookup throws, the error is logged, customerService stays null, the view
        // is still returned and onResume then skips binding.
        try {
            customerService = AppData.mainApplication.component.getCustomerService();
            // A selection left over from an earlier visit is dropped, because the static list
            // outlives this fragment.
            AppData.selectedCustomerOperations.clear();
            onBind();
        } catch (Throwable e) {
            logger.recordException("onCreateView", Util.getErrorMsg(e), e);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A customer added or changed in the detail screen shows up on return.
        if (customerService != null) {
            onBind();
        }
    }

    /** Loads the customers, sorts them by name and rebuilds the list and the index of initials. */
    public void onBind() {
        // Sorting works on a copy and leaves the collection that the service returned in its own
        // order.
        ArrayList<Customer> customers = new ArrayList<>(customerService.getCustomerListInfo());
        // Collator compares by the rules of the default locale rather than by raw char values. A
        // null name counts as empty and sorts first.
        Collator collator = Collator.getInstance(Locale.getDefault());
        customers.sort((a, b) -> collator.compare(nameOf(a), nameOf(b)));
        customerList.setValue(customers);
        // The current search text is applied again, so a return from the detail screen keeps the
        // filter, and a missing search box counts as an empty search.
        showCustomers(search(txtSearchCustomer == null ? "" : txtSearchCustomer.getText().toString()));
    }

    /** Clears the selection and the search and shows every customer again. */
    public void cleanScreen() {
        AppData.selectedCustomerOperations.clear();
        if (txtSearchCustomer != null) {
            txtSearchCustomer.setText("");
        }
        if (btnDeleteCustomers != null) {
            btnDeleteCustomers.setVisibility(View.GONE);
        }
        ArrayList<Customer> customers = customerList.getValue();
        // A copy is shown so the adapter never holds the stored list itself.
        showCustomers(customers == null ? new ArrayList<>() : new ArrayList<>(customers));
    }

    /** A tapped initial of the index scrolls the list to the first customer with it. */
    public void onItemClicked(RecyclerView.ViewHolder holder) {
        new KitchenUserActivityClickListener(10, this, holder).onClick(holder.itemView);
    }

    /** Opens the customer detail screen; id -1 opens the form for a new customer. */
    public void openCustomer(long customerId) {
        Intent intent = new Intent(requireContext(), CustomerDetailActivity.class);
        intent.putExtra("customerId", customerId);
        startActivity(intent);
    }

    public void onCustomerChecked(Customer customer, boolean checked) {
        // Removing by id before adding keeps each customer in the selection at most once, and a
        // newer object with the same id replaces the old one.
        AppData.selectedCustomerOperations.removeIf(selected -> selected.getId() == customer.getId());
        if (checked) {
            AppData.selectedCustomerOperations.add(customer);
        }
        // The delete button is visible exactly while at least one customer is selected.
        btnDeleteCustomers.setVisibility(AppData.selectedCustomerOperations.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** Asks whether to call the customer; OK opens the dialer with the number. */
    public void showCallDialog(Customer customer) {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_2button, null);
        AlertDialog dialog = new AlertDialog.Builder(requireContext()).setView(dialogView).create();
        ((TextView) dialogView.findViewById(R.id.txtMessage))
                .setText(getString(R.string.callcustomer).replace("XXX", nameOf(customer)));
        Button btnOk = dialogView.findViewById(R.id.confirm_button);
        btnOk.setText(R.string.call);
        btnOk.setOnClickListener(new LoginActivityClickListener(customer, 10, this, dialog));
        dialogView.findViewById(R.id.cancel_button).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    private void showDeleteDialog() {
        // With nothing selected, no dialog opens.
        if (AppData.selectedCustomerOperations.isEmpty()) {
            return;
        }
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_2button, null);
        AlertDialog dialog = new AlertDialog.Builder(requireContext()).setView(dialogView).create();
        ((TextView) dialogView.findViewById(R.id.txtMessage)).setText(R.string.areYouSureDeleteMultiCustomer);
        dialogView.findViewById(R.id.confirm_button).setOnClickListener(new LoginActivityClickListener(
                new ArrayList<>(AppData.selectedCustomerOperations), 9, this, dialog));
        dialogView.findViewById(R.id.cancel_button).setOnClickListener(
                new KitchenUserActivityClickListener(9, this, dialog));
        dialog.show();
    }

    private void showFilterDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_customer_filter, null);
        CheckBox cbxWithApp = dialogView.findViewById(R.id.cbxCustomersWithApp);
        CheckBox cbxWithoutApp = dialogView.findViewById(R.id.cbxCustomersWithoutApp);
        // Cancel has no listener and only closes the dialog, while OK hands both checkboxes to a
        // listener.
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.customer_filter_title)
                .setView(dialogView)
                .setPositiveButton(R.string.ok, new LoginActivityClickListener(this, 2, cbxWithApp, cbxWithoutApp))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private ArrayList<Customer> search(String text) {
        ArrayList<Customer> all = customerList.getValue() == null ? new ArrayList<>() : customerList.getValue();
        // The needle is trimmed and lower-cased in the default locale, names are lower-cased the
        // same way and phones are matched as stored. For example, "ali " matches "Ali Veli", and
        // "555" matches phone "5551234567".
        String needle = text.trim().toLowerCase(Locale.getDefault());
        if (needle.isEmpty()) {
            // An empty search returns a copy of every customer in sorted order.
            return new ArrayList<>(all);
        }
        ArrayList<Customer> found = new ArrayList<>();
        for (Customer customer : all) {
            String phone = customer.getPhone() == null ? "" : customer.getPhone();
            if (nameOf(customer).toLowerCase(Locale.getDefault()).contains(needle) || phone.contains(needle)) {
                found.add(customer);
            }
        }
        return found;
    }

    private void showCustomers(ArrayList<Customer> customers) {
        // Before onCreateView has built the adapter, there is nothing to show.
        if (customerManagementListAdapter == null) {
            return;
        }
        customerManagementListAdapter.set(customers);
        customerManagementListAdapter.notifyDataSetChanged();
        // The index holds each initial once, pointing at the first customer that has it.
        LinkedHashMap<CharSequence, Integer> index = new LinkedHashMap<>();
        for (int i = 0; i < customers.size(); i++) {
            String name = nameOf(customers.get(i)).trim();
            // Initials are upper-cased in the default locale, and a blank name is filed under "#".
            // For example, sorted names "ali", "Ayşe" and "Bora" give A→0 and B→2.
            String initial = name.isEmpty() ? "#" : name.substring(0, 1).toUpperCase(Locale.getDefault());
            if (!index.containsKey(initial)) {
                index.put(initial, i);
            }
        }
        // The map replaces the previous one in the static AppData.
        AppData.mapIndex = index;
        customerManagementSortAlphabetAdapter.setDataList(new ArrayList<>(index.keySet()));
        customerManagementSortAlphabetAdapter.notifyDataSetChanged();
        tvNoCustomer.setVisibility(customers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static String nameOf(Customer customer) {
        return customer.getName() == null ? "" : customer.getName();
    }
}
