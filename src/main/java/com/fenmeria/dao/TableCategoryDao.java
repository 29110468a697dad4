package com.fenmeria.dao;

import com.fenmeria.model.TableCategory;

/**
 * Data access for TABLE_CATEGORY. TableCategoryDaoImpl is the implementation.
 */
public interface TableCategoryDao {

    TableCategory getTableCategory(String name);
}
