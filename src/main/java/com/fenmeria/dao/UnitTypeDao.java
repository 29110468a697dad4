package com.fenmeria.dao;

/**
 * Data access for UNIT_TYPE. UnitTypeDaoImpl is the implementation.
 */
public interface UnitTypeDao {

    long insert(String unitName);

    long getId(String unitName);
}
