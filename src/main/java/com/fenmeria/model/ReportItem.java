/*
 * Holds no data itself and serves only to carry SimpleReportItem, a report row with a name and up
 * to four numbers. The row's constructors set the name with one or two value-unit pairs. value3
 * and value4 can be set only through their setters.
 */
package com.fenmeria.model;

/**
 * Holder of the report row type.
 */
public class ReportItem {

    public ReportItem() {
    }

    /**
     * One row of a report: a name with up to four values. unit1 and unit2 are the units shown after
     * value1 and value2 (a currency symbol or a unit name).
     */
    public static class SimpleReportItem {

        private String name;
        private double value1;
        private String unit1;
        private double value2;
        private String unit2;
        /**
         * value3 and value4 have no unit field and no constructor argument, so they stay 0.0 until
         * they are set.
         */
        private double value3;
        private double value4;

        /**
         * Leaves value2 at 0.0 and unit2 null, so code that shows unit2 must handle null. For
         * example, new SimpleReportItem("Cash", 150.0, "$") gives value2 0.0 and unit2 null.
         */
        public SimpleReportItem(String name, double value1, String unit1) {
            this.name = name;
            this.value1 = value1;
            this.unit1 = unit1;
        }

        /**
         * Fills both value-unit pairs; use it when a row shows a second value, since the
         * three-argument form leaves unit2 null.
         */
        public SimpleReportItem(String name, double value1, String unit1, double value2, String unit2) {
            this.name = name;
            this.value1 = value1;
            this.unit1 = unit1;
            this.value2 = value2;
            this.unit2 = unit2;
        }

        public String getName() {
            return name;
        }

        public String getUnit1() {
            return unit1;
        }

        public String getUnit2() {
            return unit2;
        }

        public double getValue1() {
            return value1;
        }

        public double getValue2() {
            return value2;
        }

        public double getValue3() {
            return value3;
        }

        public double getValue4() {
            return value4;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUnit1(String unit1) {
            this.unit1 = unit1;
        }

        public void setUnit2(String unit2) {
            this.unit2 = unit2;
        }

        public void setValue1(double value1) {
            this.value1 = value1;
        }

        public void setValue2(double value2) {
            this.value2 = value2;
        }

        public void setValue3(double value3) {
            this.value3 = value3;
        }

        public void setValue4(double value4) {
            this.value4 = value4;
        }
    }
}
