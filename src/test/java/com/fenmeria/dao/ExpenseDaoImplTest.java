/*
 * Two expenses are stored through the expense service and read back through ExpenseDaoImpl. The
 * test covers id generation, field round-trips, a missing id, and the split between live and
 * archived expenses. It reaches the service through AppData.mainApplication.component, which must
 * already be set up when the test runs.
 */
package com.fenmeria.dao;

import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Expense;
import com.fenmeria.services.ExpenseServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The first commit's ExpenseDaoImpl: an expense the expense service stored in EXPENSES is read back
 * whole, and a new expense id skips the ids already taken; archived ones come from ARCHIVE_EXPENSES.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpenseDaoImplTest {

    @Test
    public void storedExpenseIsReadBackAndNewIdsSkipTakenOnes() throws Exception {
        // The date is parsed in the default time zone; the equality check below needs it to come
        // back to the exact second.
        Date due = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-03-10 23:59:59");
        ExpenseServiceImpl service = (ExpenseServiceImpl) AppData.mainApplication.component.getExpenseService();
        ExpenseDaoImpl dao = new ExpenseDaoImpl();
        // With 1000 free, the id comes back unchanged. After 1000 and 1001 are stored, asking for
        // 1000 returns 1002.
        long id = dao.checkIfExistsAndGenerateNewID(1000);
        assertEquals(1000, id);
        service.insert(new Expense(id, "Kira", 1500.5, due, "mart", "Kira", 0, 0, 0),
                Constants.DataOperationAction.LOCALDB.getAction());
        // This expense differs from the first in its seventh and eighth arguments; the eighth is
        // the one that reads back as payment status 1.
        service.insert(new Expense(1001, "Su", 80, due, "", "Su", 2, 1, 0),
                Constants.DataOperationAction.LOCALDB.getAction());

        Expense read = dao.getExpenseInfo(1000);
        assertEquals("Kira", read.getName());
        assertEquals(1500.5, read.getAmount(), 0.001);
        assertEquals(due, read.getDate());
        assertEquals("mart", read.getNote());
        assertEquals(0, read.getPaymentStatus());
        assertEquals(1, dao.getExpenseInfo(1001).getPaymentStatus());
        // An id that was never stored gives null, not an empty Expense.
        assertNull(dao.getExpenseInfo(5));
        assertEquals(1002, dao.checkIfExistsAndGenerateNewID(1000));

        // An archived expense is read from ARCHIVE_EXPENSES only.
        service.insertArchive(new Expense(7, "Elektrik", 300, due, "", "Elektrik", 1, 1, 1));
        assertEquals("Elektrik", ExpenseDaoImpl.getArchiveExpenseInfo(7).getName());
        // The archived id 7 is not visible through the live-table lookup.
        assertNull(dao.getExpenseInfo(7));
    }
}
