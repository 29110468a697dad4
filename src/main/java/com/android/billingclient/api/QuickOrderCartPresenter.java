package com.android.billingclient.api;

import com.fenmeria.activity.quickorder.OrderCartItem;
import com.fenmeria.activity.quickorder.QuickOrderCartInteractor;
import com.fenmeria.activity.quickorder.QuickOrderFragment;
import com.fenmeria.activity.report.LongOperation;
import com.fenmeria.activity.report.LongOperationDetail;
import com.fenmeria.activity.report.ReportFragment;
import com.fenmeria.util.CustomDateTimePicker$ICustomDateTimeListener;

import android.view.View;
import android.widget.ImageButton;

import java.util.Calendar;
import java.util.Locale;

/**
 * The app's own class that stands in this package (not a billing library class). It holds
 * zzc, zzb and the classId the caller gave.
 * <ul>
 *   <li>Quick-order cart (classId 0): zzc is the QuickOrderFragment, zzb its QuickOrderCartInteractor.</li>
 *   <li>Notification image (classId 15): zzc is the messaging service, zzb the image view.</li>
 *   <li>Report date picker (classId 14): zzc is the report fragment, zzb the end-date button.</li>
 * </ul>
 */
public final class QuickOrderCartPresenter implements CustomDateTimePicker$ICustomDateTimeListener, com.squareup.picasso.Callback {

    public final int classId;
    public final Object zzb;
    public final Object zzc;

    public QuickOrderCartPresenter(Object zzc, int classId, Object zzb, boolean unused) {
        this.classId = classId;
        this.zzb = zzb;
        this.zzc = zzc;
    }

    private QuickOrderCartInteractor interactor() {
        return (QuickOrderCartInteractor) zzb;
    }

    private QuickOrderFragment view() {
        return (QuickOrderFragment) zzc;
    }

    /** A product picked on the screen or in the product dialog goes into the cart. */
    public void addItem(OrderCartItem orderCartItem) {
        OrderCartItem cartItem = interactor().addItem(orderCartItem);
        view().refreshSummaryAdapter();
        view().refreshOrderInfo(cartItem);
    }

    /** The keypad quantity is applied to the item. */
    public void numeratorProcess(OrderCartItem orderCartItem, double quantity) {
        OrderCartItem cartItem = interactor().numeratorProcess(orderCartItem, quantity);
        view().refreshSummaryAdapter();
        view().refreshOrderInfo(cartItem);
    }

    /** A meal read by the barcode reader goes into the cart as if its card had been tapped. */
    public void addItemFromBarcode(com.fenmeria.model.Meal meal) {
        com.fenmeria.activity.quickorder.OrderProduct product = new com.fenmeria.activity.quickorder.OrderProduct();
        product.setObject(meal);
        product.setType(1);
        view().onProductClicked(product);
    }

    /** One more or one less of a cart line (the +/- buttons on the summary). */
    public void changeQuantity(OrderCartItem orderCartItem, double delta) {
        OrderCartItem cartItem = interactor().changeQuantity(orderCartItem, delta);
        view().refreshSummaryAdapter();
        view().refreshOrderInfo(cartItem);
    }

    /** Ikram and zayi quantities chosen in the summary's dialog. */
    public void setIkramZayi(OrderCartItem orderCartItem, double ikram, double zayi) {
        interactor().setIkramZayi(orderCartItem, ikram, zayi);
        view().refreshSummaryAdapter();
        view().refreshOrderInfo(orderCartItem);
    }

    /**
     * Report start-date picker (classId 14): the set date becomes the start of the range, shown
     * as day.month.year hour:minute, the end-date button works again and the report is prepared
     * again (the cards when they show, else the open detail).
     */
    @Override
    public void onSet(Calendar calendarSelected, int year, int monthNumber, int day, int hour24, int min) {
        ReportFragment fragment = (ReportFragment) zzc;
        fragment.beginCalendar = calendarSelected;
        fragment.tvBeginDateTime.setText(String.format(Locale.getDefault(), "%02d", calendarSelected.get(Calendar.DAY_OF_MONTH)) + "."
                + String.format("%02d", calendarSelected.get(Calendar.MONTH) + 1) + "."
                + calendarSelected.get(Calendar.YEAR) + " "
                + String.format(Locale.getDefault(), "%02d", calendarSelected.get(Calendar.HOUR_OF_DAY)) + ":"
                + String.format("%02d", calendarSelected.get(Calendar.MINUTE)));
        ((ImageButton) zzb).setEnabled(true);
        if (fragment.llCardScreen.getVisibility() == View.VISIBLE) {
            new LongOperation(fragment).execute("");
        } else {
            new LongOperationDetail(fragment, fragment.getSelectedReportType()).execute("");
        }
    }

    @Override
    public void onCancel() {
        ((ImageButton) zzb).setEnabled(true);
    }

    /** Notification image (classId 15): once loaded into the view, the announcement is posted with it. */
    @Override
    public void onSuccess() {
        android.graphics.drawable.Drawable image = ((android.widget.ImageView) zzb).getDrawable();
        ((com.fenmeria.cloud.FirebaseMsgService) zzc).sendNotification(
                image instanceof android.graphics.drawable.BitmapDrawable ? ((android.graphics.drawable.BitmapDrawable) image).getBitmap() : null);
    }

    /** Notification image (classId 15): an image that can't be loaded posts the announcement without it. */
    @Override
    public void onError(Exception e) {
        ((com.fenmeria.cloud.FirebaseMsgService) zzc).sendNotification((android.graphics.Bitmap) null);
    }
}
