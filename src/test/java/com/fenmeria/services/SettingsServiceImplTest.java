/*
 * Checks SettingsServiceImpl on the database the app opens. Key/value settings survive closing and
 * reopening the helper, and a new device lists its own meal ticket and debt payment types. Sale
 * taxes are found both as the default and by name, and the order count comes from the newest order
 * id in ORDERS or ARCHIVE_ORDERS. Each service instance is created on the spot and works through
 * AppData.dbHelper, which is why replacing that helper affects the next instance.
 */
package com.fenmeria.services;

import com.fenmeria.dao.DatabaseHelper;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Payment_Type;
import com.fenmeria.model.SaleTax;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The settings, payment types and sale taxes, on the database the app opens at start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsServiceImplTest {

    @Test
    public void aSettingWrittenIsReadBackAfterTheDatabaseIsOpenedAgain() {
        new SettingsServiceImpl().insertOrUpdate("payment_type", "Cash");
        // Writing the same key twice keeps only the second value, so Card is what is read back.
        new SettingsServiceImpl().insertOrUpdate("payment_type", "Card");
        AppData.dbHelper.close();
        // The helper is closed and a new one is opened on the same application, so the value must
        // come from the stored database and not from an open connection.
        AppData.dbHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        SettingsServiceImpl settings = new SettingsServiceImpl();
        assertEquals("Card", settings.getValue("payment_type"));
        // A key that was never written reads as null, not as a default value.
        assertNull(settings.getValue("never_written"));
    }

    @Test
    public void aNewDeviceOffersTheMealTicketAndTheDebtTypeAndTheDefaultTaxIsFound() {
        SettingsServiceImpl settings = new SettingsServiceImpl();
        Payment_Type ticket = new Payment_Type();
        ticket.setName("Ticket");
        ticket.setEnabled(0);
        // A disabled payment type inserted with the cloud action.
        settings.insertPaymentType(ticket, Constants.DataOperationAction.CLOUD.getAction());

        // after the device's own meal ticket (3) and debt (4)
        assertEquals(5, ticket.getId());
        // The disabled cloud type is not among the selectable types, which leaves the device's own
        // two, in this order.
        ArrayList<Payment_Type> selectable = settings.getPaymentTypeListSelectable();
        assertEquals(2, selectable.size());
        assertEquals("Yemek fişi", selectable.get(0).getName());
        assertEquals("Veresiye", selectable.get(1).getName());
        // The debt type is also the lending payment type, and its code is 4.
        assertEquals("Veresiye", settings.getLendingPaymentType().getName());
        assertEquals(4, settings.getPaymentTypeCode("Veresiye"));

        SaleTax vat = new SaleTax();
        vat.setName("VAT");
        vat.setPercent(18.0);
        vat.setEnable(1);
        settings.insertSaleTax(vat, Constants.DataOperationAction.LOCALDB.getAction());
        // With one enabled 18% tax stored, that tax is the default, and the name lookup returns
        // the row id that insert set on the object.
        assertEquals(18.0, settings.getDefaultSaletax().getPercent(), 0.0);
        assertEquals(vat.getId(), settings.getSaleTaxWithName("VAT").getId());
    }

    @Test
    public void theOrderCountIsTheLatestOrderOpenOrArchived() {
        SettingsServiceImpl settings = new SettingsServiceImpl();
        // With no orders at all, the count is -1.
        assertEquals(-1, settings.getOrderCount());
        AppData.dbHelper.getWritableDatabase().execSQL("INSERT INTO ORDERS (ID, ORDER_STATE) VALUES (?, ?)", new Object[]{4, 1});
        AppData.dbHelper.getWritableDatabase().execSQL("INSERT INTO ARCHIVE_ORDERS (ORDER_ID, ORDER_STATE) VALUES (?, ?)", new Object[]{9, 1});
        // Worked: open order id 4 and archived order id 9 give 9, the larger id across the two
        // tables.
        assertEquals(9, settings.getOrderCount());
    }
}
