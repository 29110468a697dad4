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
        new SettingsServiceImpl().insertOrUpdate("payment_type", "Card");
        AppData.dbHelper.close();
        AppData.dbHelper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        SettingsServiceImpl settings = new SettingsServiceImpl();
        assertEquals("Card", settings.getValue("payment_type"));
        assertNull(settings.getValue("never_written"));
    }

    @Test
    public void theDebtTypeIsListedButNotOfferedForPaymentAndTheDefaultTaxIsFound() {
        SettingsServiceImpl settings = new SettingsServiceImpl();
        Payment_Type ticket = new Payment_Type();
        ticket.setName("Ticket");
        ticket.setEnabled(1);
        settings.insertPaymentType(ticket, Constants.DataOperationAction.LOCALDB.getAction());
        Payment_Type debt = new Payment_Type();
        debt.setName("Debt");
        debt.setEnabled(3);
        settings.insertPaymentType(debt, Constants.DataOperationAction.CLOUD.getAction());

        assertEquals(3, ticket.getId());
        assertEquals(2, settings.getPaymentTypeList().size());
        ArrayList<Payment_Type> selectable = settings.getPaymentTypeListSelectable();
        assertEquals(1, selectable.size());
        assertEquals("Ticket", selectable.get(0).getName());
        assertEquals("Debt", settings.getLendingPaymentType().getName());
        assertEquals(debt.getId(), settings.getPaymentTypeCode("Debt"));

        SaleTax vat = new SaleTax();
        vat.setName("VAT");
        vat.setPercent(18.0);
        vat.setEnable(1);
        settings.insertSaleTax(vat, Constants.DataOperationAction.LOCALDB.getAction());
        assertEquals(18.0, settings.getDefaultSaletax().getPercent(), 0.0);
        assertEquals(vat.getId(), settings.getSaleTaxWithName("VAT").getId());
    }

    @Test
    public void theOrderCountIsTheLatestOrderOpenOrArchived() {
        SettingsServiceImpl settings = new SettingsServiceImpl();
        assertEquals(-1, settings.getOrderCount());
        AppData.dbHelper.getWritableDatabase().execSQL("INSERT INTO ORDERS (ID, ORDER_STATE) VALUES (?, ?)", new Object[]{4, 1});
        AppData.dbHelper.getWritableDatabase().execSQL("INSERT INTO ARCHIVE_ORDERS (ORDER_ID, ORDER_STATE) VALUES (?, ?)", new Object[]{9, 1});
        assertEquals(9, settings.getOrderCount());
    }
}
