/*
 * A Robolectric test of the congratulations dialog that the admin screen shows at an order
 * milestone. It stores one completed order dated ten days ago, builds the screen and expects the
 * dialog with a usage duration of "11 gün", plus a last_milestone_shown setting of "5". It then
 * clears the recorded dialogs, switches to another view and expects no new congratulations. The
 * congratulations helper tells this dialog apart from others by its congrats_text view.
 */
package com.fenmeria.activity;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.OrderBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The admin screen congratulates once on reaching an order milestone (5 orders), counting the days since
 * the first order was made, and not again on the next screen.
 */
@RunWith(AppTestRunner.class)
public class CongratulationsMilestoneTest {

    /**
     * Returns null when there is no dialog or when the latest one lacks congrats_text, so a
     * different dialog on top counts as no congratulations.
     */
    private static Dialog congratulations() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != null && latest.findViewById(R.id.congrats_text) != null ? latest : null;
    }

    @Test
    public void theFifthOrderIsCongratulatedOnce() throws Exception {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        AppData.isDevUser = false;
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // The order is created 10 × 86400000 ms, ten days, before now and completed now; the
        // expected duration below is one more than those ten days.
        AppData.mainApplication.component.getOrderService().insert(new OrderBuilder().id(5).action(Constants.Action.INSERT)
                .created(new Date(System.currentTimeMillis() - 10 * 86400000L)).completed(new Date()).orderType(Constants.OrderType.REST_ORDER.getCode())
                .orderState(Constants.OrderState.ORDER_COMPLETED.getCode()).totalAmount(10.0).userHistoryId(1)
                .orderItemList(new ArrayList<>()).paymentList(new ArrayList<>()).build(),
                Constants.DataOperationAction.LOCALDB.getAction());

        ServiceUserActivity screen = Robolectric.buildActivity(ServiceUserActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(congratulations());
        assertEquals("11 gün", ((TextView) congratulations().findViewById(R.id.usage_duration)).getText().toString());
        // The milestone is recorded in settings as the string "5".
        assertEquals("5", AppData.mainApplication.component.getSettingsService().getValue("last_milestone_shown"));

        // Forgets the dialogs shown so far, so any dialog found afterwards must come from the view
        // switch.
        ShadowDialog.reset();
        screen.displayView(8);
        shadowOf(Looper.getMainLooper()).idle();
        // With the milestone already recorded, switching to view 8 shows no congratulations.
        assertNull(congratulations());
    }
}
