/*
 * Seeds two customers in the local database, hosts the customers fragment in a bare themed
 * activity, ticks the checkbox of one row, presses delete and confirms in the dialog. It then
 * checks two things: the service's stored list, which is also used to insert the customers, and
 * the adapter of the list on screen.
 */
package com.fenmeria.activity.customermanagement;

import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bupos.R;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Customer;
import com.fenmeria.services.CustomerServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;

/** Drawer 9: a customer ticked in the customers list is deleted after the confirmation; the others stay. */
@RunWith(RobolectricTestRunner.class)
public class CustomerManagementFragmentTest {

    /**
     * The action string is passed to every service call so the customers go to the local database.
     */
    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();

    @Test
    public void aTickedCustomerIsDeletedAfterTheConfirmation() {
        CustomerServiceImpl customers = new CustomerServiceImpl();
        customers.insertCustomer(new Customer("Ayla", "5550002", "", "", "90", null), LOCAL);
        customers.insertCustomer(new Customer("Deniz", "5550001", "", "", "90", null), LOCAL);

        // The theme is set on the host before the fragment is added, so its views inflate with
        // AppTheme.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        CustomerManagementFragment screen = new CustomerManagementFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        // Runs work the fragment posted to the main looper while starting, so the list is filled
        // before it is measured.
        ShadowLooper.idleMainLooper();

        RecyclerView list = screen.requireView().findViewById(R.id.rvCustomers);
        // A RecyclerView creates view holders only during layout; without measuring and laying it
        // out at 800 by 1200 pixels, findViewHolderForAdapterPosition below would return null.
        list.measure(0, 0);
        list.layout(0, 0, 800, 1200);
        // With Ayla and Deniz listed, position 1 is the row whose removal leaves only Ayla, as the
        // final assertions expect.
        assertEquals(2, list.getAdapter().getItemCount());
        ((CheckBox) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cbxCustomer)).setChecked(true);
        screen.requireView().findViewById(R.id.btnDeleteCustomers).performClick();
        // The delete happens only once the confirm button of the latest dialog is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // Lets the deletion and the list refresh posted after the confirmation run.
        ShadowLooper.idleMainLooper();

        assertEquals(1, customers.getCustomerListInfo().size());
        assertEquals("Ayla", customers.getCustomerListInfo().get(0).getName());
        // The adapter count drops as well, so the screen refreshes its list and not only the
        // store.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
