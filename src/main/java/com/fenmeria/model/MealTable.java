package com.fenmeria.model;

/**
 * A table as stored in the cloud's table collection, which holds TableModel documents.
 */
public class MealTable extends TableModel {

    public MealTable() {
    }
}
