/*
 * Runs a garden category with two empty tables through TableServiceImpl. It covers listing by
 * category, counting tables in use, merging one table into another, and renaming in admin while
 * history keeps the old name. Status codes are looked up from status descriptions rather than
 * written as numbers. On the fresh database, table ids 1 and 2 are the two inserts in order.
 */
package com.fenmeria.services;

import com.fenmeria.model.Constants;
import com.fenmeria.model.TableCategory;
import com.fenmeria.model.TableModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Tables as the table management and table order screens keep them. */
@RunWith(RobolectricTestRunner.class)
public class TableServiceImplTest {

    private static final String LOCAL = Constants.DataOperationAction.LOCALDB.getAction();

    @Test
    public void tablesOfACategoryAreMergedAndCountedWhileInUse() {
        TableCategoryServiceImpl categories = new TableCategoryServiceImpl();
        categories.insert(new TableCategory(0L, "Garden"), LOCAL);
        // insert is given 0 as the id, so the category's id is fetched back by name.
        long garden = categories.getId("Garden");

        TableServiceImpl tables = new TableServiceImpl();
        // The numeric code of the EMPTY status, passed twice to each new TableModel.
        int empty = tables.getStatusCode(Constants.MealTableStatus.EMPTY.getDescription());
        tables.insert(new TableModel(0L, empty, 1, "G1", "", empty, 0L, 0L, garden, 0), LOCAL);
        tables.insert(new TableModel(0L, empty, 1, "G2", "", empty, 0L, 0L, garden, 0), LOCAL);
        assertEquals(2, tables.getTableList(garden).size());
        // Both tables are empty, so neither counts as active.
        assertEquals(0, tables.getActiveTableCount());

        TableModel first = tables.getTable(1);
        first.setStatusCode(tables.getStatusCode(Constants.MealTableStatus.ORDER_RECIEVE.getDescription()));
        // Table 1 is marked as having received an order and saved before the merge.
        tables.update(first, LOCAL);
        // Merging table 2 into table 1 makes table 1 its master, and afterwards the active count
        // reads 1.
        tables.mergeTable(first.getTableId(), tables.getTable(2));
        assertEquals(1, tables.getActiveTableCount());
        assertEquals(first.getTableId(), tables.getTable(2).getMasterTableId());
        // The status reads back as the status name, not as its code.
        assertEquals("ORDER_RECIEVE", tables.getTable(1).getStatus());

        TableModel second = tables.getTable(2);
        second.setTableName("G2b");
        // updateinAdmin writes a history row: history id 2 still holds G2, while the latest
        // history row for table 2 holds G2b.
        tables.updateinAdmin(second, LOCAL);
        assertEquals("G2", tables.getTableHistoryWithHID(2).getTableName());
        assertEquals("G2b", tables.getLastTableDataFromHistory(2).getTableName());
    }
}
