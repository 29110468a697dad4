/*
 * Shows the address dialog fragment over a bare AppCompat host activity and checks its validation
 * and its prefill. The first test collects whatever the dialog hands its listener into a list,
 * through a method reference. The second stores a customer with one address through the customer
 * service. It then opens the dialog on that address's stored id and reads the prefilled fields
 * directly from the fragment.
 */
package com.fenmeria.activity.customermanagement;

import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.bupos.R;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Customer;
import com.fenmeria.services.CustomerServiceImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The customer address dialog: a new address is handed on, a stored one is shown for editing. */
@RunWith(RobolectricTestRunner.class)
public class CustomerAddressesFragmentTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // countryCode is a static field in AppData, so it is set before every test rather than
        // left to a value from an earlier test.
        AppData.countryCode = "TR";
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The app theme is applied to the host so the dialog's views inflate with it.
        activity.setTheme(R.style.AppTheme);
    }

    private CustomerAddressesFragment show(CustomerAddressesFragment fragment) {
        // Committing the pending transaction and then idling the looper makes sure the dialog's
        // view exists before a test reads its fields.
        fragment.show(activity.getSupportFragmentManager(), "address");
        activity.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    @Test
    public void aFilledAddressGoesToTheListenerAndEmptyFieldsAreMarked() {
        List<Customer.CustomerAddress> received = new ArrayList<>();
        // Ids of -1 and empty strings give a dialog for a new address that belongs to no stored
        // customer yet.
        CustomerAddressesFragment fragment = CustomerAddressesFragment.newInstance(-1, "", "", -1, "");
        fragment.customerAddressListener = received::add;
        show(fragment);
        Button ok = fragment.getView().findViewById(R.id.btnOk);

        // With every field empty, one click sets an error on each required field and hands nothing
        // to the listener.
        ok.performClick();
        assertTrue(received.isEmpty());
        assertEquals("Adres boş olamaz.", fragment.txtAddress.getError().toString());
        assertEquals("Adres başlığı boş olamaz.", fragment.txtAddressTitle.getError().toString());
        assertEquals("Telefon numarası boş olamaz.", fragment.txtPhone.getError().toString());

        fragment.txtAddressTitle.setText("Home");
        fragment.txtAddress.setText("Main St 1");
        fragment.txtPhone.setText("555 01 02");
        ok.performClick();
        assertEquals(1, received.size());
        Customer.CustomerAddress address = received.get(0);
        assertEquals("Home", address.getAddressTitle());
        assertEquals("Main St 1", address.getAddress());
        // The phone is handed on with its spaces removed: "555 01 02" becomes "5550102".
        assertEquals("5550102", address.getPhone());
        // The customer id of -1 given to newInstance is carried onto the address unchanged.
        assertEquals(-1, address.getCustomerId());
    }

    @Test
    public void aStoredAddressOpensForEditingWithTheCustomersPhoneLocked() {
        CustomerServiceImpl customers = new CustomerServiceImpl();
        Customer customer = new Customer("Deniz", "5550001", "deniz@example.org", "", "90", null);
        customer.setCustomerAddressList(new ArrayList<>(Collections.singletonList(
                new Customer.CustomerAddress(0, 0, "5550001", 1, "Office", "Park Rd 2", "2nd floor", "90"))));
        customers.insertCustomer(customer, Constants.DataOperationAction.LOCALDB.getAction());
        Customer stored = customers.getCustomer(customer.getId());
        // The address id is read back from storage because insertCustomer assigns it; the id given
        // in the constructor is 0.
        long addressId = stored.getCustomerAddressList().get(0).getId();

        CustomerAddressesFragment fragment = show(CustomerAddressesFragment.newInstance(customer.getId(),
                Constants.CustomerOperation.UPDATE_ADDRESS.getDescription(), "", addressId, ""));

        assertEquals("Office", fragment.txtAddressTitle.getText().toString());
        assertEquals("Park Rd 2", fragment.txtAddress.getText().toString());
        assertEquals("2nd floor", fragment.txtAddressDesc.getText().toString());
        // Spinner position 1 matches the address type 1 stored with the address.
        assertEquals(1, fragment.spnAdressType.getSelectedItemPosition());
        assertEquals("5550001", fragment.txtPhone.getText().toString());
        // On an existing address the phone comes from the customer and cannot be edited.
        assertEquals(false, fragment.txtPhone.isEnabled());
    }
}
