/*
 * Shows a form dialog for entering or editing one customer address, and hands the filled-in
 * address to a listener instead of saving it. newInstance packs the customer id, address id,
 * action and default phone into the fragment arguments. onCreateView reads those back only when a
 * dialog exists, wires the views and pre-fills the phone. In update mode it fills the fields from
 * the database row for the address id, or else from AppData.updatedCustomerAddress. The OK button
 * checks three required fields, builds a Customer.CustomerAddress from the views plus customerId
 * and customerAddressId, and passes it to customerAddressListener before closing.
 */
package com.fenmeria.activity.customermanagement;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.bupos.R;
import com.hbb20.CountryCodePicker;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.cloud.dagger.AppComponent;
import com.fenmeria.cloud.dagger.DaggerAppComponent;
import com.fenmeria.dao.CustomerDaoImpl;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Customer;
import com.fenmeria.services.CustomerService;
import com.fenmeria.services.CustomerServiceImpl;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.ScreenOrientationManager;
import com.fenmeria.util.Util;

import java.util.Objects;

import jxl.biff.drawing.Chart;

public class CustomerAddressesFragment extends DialogFragment {
    /**
     * Assigned directly by the caller; when it is null, OK only closes the dialog and the entered
     * address is dropped.
     */
    public CustomerAddressListener customerAddressListener;
    public EditText txtAddressTitle;
    public EditText txtAddress;
    public EditText txtAddressDesc;
    public EditText txtPhone;
    public Spinner spnAdressType;
    public CountryCodePicker ccp;
    /**
     * -1 means no stored customer, so nothing is prefilled from the customer table and OK builds
     * an address whose customer id is -1.
     */
    public long customerId = -1;
    /**
     * -1 means no stored address row; in update mode the form then falls back to
     * AppData.updatedCustomerAddress.
     */
    public long customerAddressId = -1;
    /**
     * Compared with the UPDATE_ADDRESS description to choose update mode; it starts as "" and
     * nulls are replaced, so the equals call on it cannot throw.
     */
    public String action = "";
    public String defaultPhone = "";
    /**
     * Parsed with Integer.parseInt whenever defaultPhone is non-empty, so it must then hold a
     * numeric dialing code.
     */
    public String defaultPhoneCode = "";
    public CustomerService customerService;

    public CustomerAddressesFragment() {
    }

    /**
     * The keys match the ones read back in onCreateView, so -1 ids keep their "none" meaning after
     * the round trip.
     */
    public static CustomerAddressesFragment newInstance(long customerId, String action, String defaultPhone,
                                                        long addressId, String defaultPhoneCode) {
        CustomerAddressesFragment fragment = new CustomerAddressesFragment();
        Bundle args = new Bundle();
        args.putLong("customerId", customerId);
        args.putLong("customerAddressId", addressId);
        args.putString("action", action);
        args.putString("defaultPhone", defaultPhone);
        args.putString("defaultPhoneCode", defaultPhoneCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * When the fragment is shown as a dialog this closes the dialog; otherwise it pops whatever
     * transaction is on top of the activity's back stack.
     */
    @Override
    public void dismiss() {
        // Dismiss the dialog properly if it exists, otherwise pop off the fragment stack
        if (getDialog() != null) {
            super.dismiss();
        } else {
            // Pop off the fragment stack
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The service comes from the application component cast to DaggerAppComponent, so a
        // component of any other type throws ClassCastException here.
        AppComponent component = AppData.mainApplication.component;
        Objects.requireNonNull(component);
        customerService = ((DaggerAppComponent) component).getCustomerService();
        View rootView = inflater.inflate(R.layout.dialog_customer_address, null);

        // getting the data from arguments, if the fragment is shown as a dialog
        Bundle arguments = getArguments();
        // Arguments are copied only when a dialog exists; otherwise the fields keep -1 and "", so
        // no prefill from arguments and no update mode happen.
        if (arguments != null) {
            // Check if the fragment is inside a dialog
            if (getDialog() != null) {
                this.customerId = arguments.getLong("customerId");
                this.customerAddressId = arguments.getLong("customerAddressId");
                this.action = arguments.getString("action");
                this.defaultPhone = arguments.getString("defaultPhone");
                this.defaultPhoneCode = arguments.getString("defaultPhoneCode");
                // getString returns null for a missing key, and blanks replace those nulls so the
                // later equals calls are safe to make.
                if (action == null) action = "";
                if (defaultPhone == null) defaultPhone = "";
                if (this.defaultPhoneCode == null) this.defaultPhoneCode = "";
            }
        }

        // Back-press and outside touches cannot close the form, so only Cancel and a valid OK end
        // it.
        Objects.requireNonNull(getDialog()).setCancelable(false);
        Objects.requireNonNull(getDialog()).setCanceledOnTouchOutside(false);
        setStyle(STYLE_NO_TITLE, R.style.CustomAlertDialog);

        spnAdressType = rootView.findViewById(R.id.spnAdressType);
        txtAddressTitle = rootView.findViewById(R.id.txtAddressTitle);
        txtAddress = rootView.findViewById(R.id.txtAddress);
        txtAddressDesc = rootView.findViewById(R.id.txtAddressDesc);
        CheckBox cbxSelect = rootView.findViewById(R.id.cbxSelect);
        ccp = rootView.findViewById(R.id.ccp);
        txtPhone = rootView.findViewById(R.id.txtPhone);
        // Links the phone field to the picker so the number is tied to the selected country.
        ccp.registerCarrierNumberEditText(txtPhone);
        // An empty AppData.countryCode leaves the picker's own default; the setCountryForPhoneCode
        // calls below override either choice.
        if (!AppData.countryCode.equals(""))
            ccp.setCountryForNameCode(AppData.countryCode);
        // Prefill order is stored customer first, then default phone, and either one locks the
        // phone field at half opacity. For example, customerId 7 loads customer 7's phone and dial
        // code, while customerId -1 with an empty defaultPhone leaves the field editable and
        // unchecks cbxSelect.
        if (customerId != -1) {
            Customer customer = customerService.getCustomer(customerId);
            txtPhone.setText(customer.getPhone());
            // The stored country code must parse as an integer: "90" selects the country for +90,
            // and a non-numeric value throws NumberFormatException.
            ccp.setCountryForPhoneCode(Integer.parseInt(customer.getCountryCode()));
            txtPhone.setEnabled(false);
            txtPhone.setAlpha(0.5f);
        } else if (defaultPhone != null && !defaultPhone.equals("")){
            txtPhone.setText(defaultPhone);
            ccp.setCountryForPhoneCode(Integer.parseInt(defaultPhoneCode));
            txtPhone.setEnabled(false);
            txtPhone.setAlpha(0.5f);
        } else
            cbxSelect.setChecked(false);
        // Checking locks the phone field again but keeps its text; unchecking unlocks it and
        // clears it, so a prefilled number must then be retyped.
        cbxSelect.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                txtPhone.setEnabled(false);
                txtPhone.setAlpha(0.5f);
            } else {
                txtPhone.setEnabled(true);
                txtPhone.setAlpha(1.0f);
                txtPhone.setText("");
            }
        });
        Button btnCancel = rootView.findViewById(R.id.btnCancel);
        Button btnOk = rootView.findViewById(R.id.btnOk);

        btnCancel.setOnClickListener(view -> {
            Chart.closeKeyboard(requireActivity());
            // Cancel closes the dialog without calling the listener.
            Objects.requireNonNull(getDialog()).dismiss();
        });
        btnOk.setOnClickListener(view -> {
            Chart.closeKeyboard(requireActivity());
            // All three checks run before the decision, so every empty required field shows its
            // own error at once; the description stays optional.
            boolean willAddressBeAdded = true;
            if (txtAddress.getText().toString().equals("")) {
                txtAddress.setError(getString(R.string.AddressError2));
                willAddressBeAdded = false;
            }
            if (txtAddressTitle.getText().toString().equals("")) {
                txtAddressTitle.setError(getString(R.string.addressTitleHint));
                willAddressBeAdded = false;
            }
            if (txtPhone.getText().toString().equals("")) {
                txtPhone.setError(getString(R.string.AddressError3));
                willAddressBeAdded = false;
            }
            if (willAddressBeAdded) {
                Customer.CustomerAddress customerAddress = new Customer.CustomerAddress();
                // The ids come from fields, not the form, so an edit keeps the loaded address id
                // and a new address carries -1.
                customerAddress.setId(customerAddressId);
                customerAddress.setCustomerId(customerId);
                // The spinner position is stored as the address type, so the order of
                // customer_address_type_list defines the type codes.
                customerAddress.setAddressType(spnAdressType.getSelectedItemPosition());
                customerAddress.setAddressTitle(txtAddressTitle.getText().toString());
                customerAddress.setAddress(txtAddress.getText().toString());
                customerAddress.setAddressDescription(txtAddressDesc.getText().toString());
                // Spaces are removed before storing, so "532 111 22 33" becomes "5321112233".
                customerAddress.setPhone(txtPhone.getText().toString().replace(" ", ""));
                customerAddress.setCountryCode(ccp.getSelectedCountryCode());
                if (customerAddressListener != null) {
                    customerAddressListener.onSelectionComplete(customerAddress);
                }
                // Calls the overridden dismiss, which closes the dialog or pops the back stack.
                dismiss();
            }
        });

        ArrayAdapter<String> adapter;
        // Tablet mode uses the larger row layout; both branches show the same string array.
        if (!ScreenOrientationManager.isScreenSetForTablet)
            adapter = new ArrayAdapter<>(requireActivity(), R.layout.spinner_textview, LoginActivity.getStringResources()
                    .getStringArray(R.array.customer_address_type_list));
        else
            adapter = new ArrayAdapter<>(requireActivity(), R.layout.spinner_textview_big, LoginActivity.getStringResources()
                    .getStringArray(R.array.customer_address_type_list));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnAdressType.setAdapter(adapter);
        // The selection is read only on OK through getSelectedItemPosition, so these callbacks do
        // nothing.
        spnAdressType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        if (action.equals(Constants.CustomerOperation.UPDATE_ADDRESS.getDescription())) {
            Customer.CustomerAddress customerAddress = null;
            // With a real id the row is read straight from CUSTOMER_ADDRESSES, with the id bound
            // as a query parameter rather than concatenated.
            if (customerAddressId != -1) {
                // Load the stored address with this id
                LoggerUtil logger = CustomerDaoImpl.logger;
                logger.method("getCustomerAddressWithId", "start", Boolean.FALSE);
                SQLiteDatabase db = AppData.dbHelper.getWritableDatabase();
                // try-with-resources closes the cursor even when an exception is rethrown; only
                // the first matching row is used.
                try (Cursor cursor = db.rawQuery("SELECT * FROM CUSTOMER_ADDRESSES WHERE ID=?",
                        new String[]{String.valueOf(customerAddressId)})) {
                    if (cursor.moveToNext()) {
                        long addressCustomerId = cursor.getLong(cursor.getColumnIndex("CUSTOMER_ID"));
                        String phone = cursor.getString(cursor.getColumnIndex("PHONE"));
                        int addressType = cursor.getInt(cursor.getColumnIndex("ADDRESS_TYPE"));
                        String addressTitle = cursor.getString(cursor.getColumnIndex("ADDRESS_TITLE"));
                        String address = cursor.getString(cursor.getColumnIndex("ADDRESS"));
                        String addressDesc = cursor.getString(cursor.getColumnIndex("ADDRESS_DESC"));
                        String countryCode = cursor.getString(cursor.getColumnIndex("COUNTRY_CODE"));
                        customerAddress = new Customer.CustomerAddress(customerAddressId, addressCustomerId, phone,
                                addressType, addressTitle, address, addressDesc, countryCode);
                    }
                } catch (Throwable e) {
                    logger.recordException("getCustomerAddressWithId", Util.getErrorMsg(e), e);
                    throw e;
                }
                // The adapter was set earlier, so this index maps onto the loaded type list.
                spnAdressType.setSelection(customerAddress.getAddressType());
                txtAddressTitle.setText(customerAddress.getAddressTitle());
                txtAddress.setText(customerAddress.getAddress());
                // A null description is shown as an empty field.
                txtAddressDesc.setText(customerAddress.getAddressDescription() != null ? customerAddress.getAddressDescription() : "");
                ccp.setCountryForPhoneCode(Integer.parseInt(customerAddress.getCountryCode()));
                txtPhone.setText(customerAddress.getPhone());
                // Returns early so the shared fallback address below does not overwrite the loaded
                // row.
                return rootView;
            }
            // Without an address id the form fills from the shared AppData.updatedCustomerAddress,
            // which must be set before the dialog is shown in this mode.
            spnAdressType.setSelection(AppData.updatedCustomerAddress.getAddressType());
            txtAddressTitle.setText(AppData.updatedCustomerAddress.getAddressTitle());
            txtAddress.setText(AppData.updatedCustomerAddress.getAddress());
            txtAddressDesc.setText(AppData.updatedCustomerAddress.getAddressDescription() != null ? AppData.updatedCustomerAddress.getAddressDescription() : "");
            ccp.setCountryForPhoneCode(Integer.parseInt(AppData.updatedCustomerAddress.getCountryCode()));
            txtPhone.setText(AppData.updatedCustomerAddress.getPhone());
            return rootView;
        }
        return rootView;
    }

    /**
     * Runs once the dialog window exists and stretches it to full width, with the height following
     * the content.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null)
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The listener this dialog calls; the same contract as the package's CustomerAddressListener,
     * named here so callers can pass a lambda.
     */
    public interface CustomerAddressListener
            extends com.fenmeria.activity.customermanagement.CustomerAddressListener {
    }
}
