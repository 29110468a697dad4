/*
 * Orders objects by a type and sort key chosen by the kind fixed at construction. Kind 0 sorts
 * week-view events by start time, then end time. Kinds 1 to 3 sort report items by one of their
 * values, kind 4 sorts meals by how far stock sits above its critical level, and any other kind
 * sorts table categories by position. Callers must pass objects of the type the kind expects, or
 * the casts throw ClassCastException.
 */
package com.fenmeria.util.weekview;

import com.fenmeria.model.Meal;
import com.fenmeria.model.ReportItem;
import com.fenmeria.model.TableCategory;

import java.util.Comparator;

/**
 * Compares items by the criterion selected by kind.
 */
public final class WeekViewComparator implements Comparator {
  /**
   * Selects the switch branch in compare; values outside 0 to 4 fall to the table category branch.
   */
  public final int kind;

  public WeekViewComparator(final int kind) {
    this.kind = kind;
  }

  @Override
  public final int compare(final Object o1, final Object o2) {
    switch (this.kind) {
      case 0:
        final WeekViewEvent a = (WeekViewEvent) o1;
        final WeekViewEvent b = (WeekViewEvent) o2;
        final int comparison = Long.compare(a.mStartTime.getTimeInMillis(), b.mStartTime.getTimeInMillis());
        // The end time is used only to break ties between events that start at the same moment.
        return comparison == 0 ? Long.compare(a.mEndTime.getTimeInMillis(), b.mEndTime.getTimeInMillis()) : comparison;
      case 1:
        final ReportItem.SimpleReportItem a_1 = (ReportItem.SimpleReportItem) o1;
        final ReportItem.SimpleReportItem b_1 = (ReportItem.SimpleReportItem) o2;
        return Double.compare(a_1.getValue3(), b_1.getValue3());
      case 2:
        final ReportItem.SimpleReportItem a_2 = (ReportItem.SimpleReportItem) o1;
        final ReportItem.SimpleReportItem b_2 = (ReportItem.SimpleReportItem) o2;
        return Double.compare(a_2.getValue3(), b_2.getValue3());
      case 3:
        final ReportItem.SimpleReportItem a_3 = (ReportItem.SimpleReportItem) o1;
        final ReportItem.SimpleReportItem b_3 = (ReportItem.SimpleReportItem) o2;
        return Double.compare(a_3.getValue2(), b_3.getValue2());
      case 4:
        final Meal one = (Meal) o1;
        final Meal two = (Meal) o2;
        // Percentage of stock above the critical level, e.g. stock 15 and critical 10 give (15 -
        // 10) * 100 / 10 = 50.0. A critical value of 0 yields Infinity or NaN, which
        // Double.compare orders last.
        return Double.compare(
            ((double) one.getStockNumber().intValue() - one.getCriticalStockNumber().intValue()) * 100.0 / one.getCriticalStockNumber().intValue(),
            ((double) two.getStockNumber().intValue() - two.getCriticalStockNumber().intValue()) * 100.0 / two.getCriticalStockNumber().intValue()
        );
      default:
        final TableCategory a_5 = (TableCategory) o1;
        final TableCategory b_5 = (TableCategory) o2;
        return Integer.compare(a_5.getTableCategoryPosition(), b_5.getTableCategoryPosition());
    }
  }
}
