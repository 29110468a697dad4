/*
 * An id paired with a unit name, set together by the two-argument constructor or one at a time
 * after the empty one.
 */
package com.fenmeria.model;

/**
 * A unit a meal is sold in (piece, kilogram, ...).
 */
public class UnitType {

    private long id;
    private String unitName;

    /**
     * Leaves id at 0 and unitName at null.
     */
    public UnitType() {
    }

    public UnitType(long id, String unitName) {
        this.id = id;
        this.unitName = unitName;
    }

    public long getId() {
        return id;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }
}
