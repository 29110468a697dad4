/*
 * Hosts one online orders tab in a frame container and checks what it offers when there are no
 * orders. The shop domain setting decides what the links do. With the domain empty, the visit link
 * only shows a message; with a domain set, sharing still starts a chooser from the host activity
 * after the tab has been removed.
 */
package com.fenmeria.activity.onlineorders;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.model.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A tab of the online orders: with no orders it shows its empty view and the shop links. */
@RunWith(RobolectricTestRunner.class)
public class OnlineOrderSamplePagerItemTest {

    /**
     * The tab shows its empty view, and each link's first child is its label. The settings link
     * starts OnlineSettingsActivity once the main looper has run.
     */
    @Test
    public void anEmptyTabLeadsToTheShopSettingsAndAsksForADomainFirst() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        // A FrameLayout with the frame_container id becomes the host's content, for replace to put
        // the tab into.
        FrameLayout container = new FrameLayout(host);
        container.setId(R.id.frame_container);
        host.setContentView(container);
        // The domain is stored empty, so the visit link shows onlineMarketdomainalert as a toast.
        AppData.mainApplication.component.getSettingsService().insertOrUpdate("ONLINE_RESTAURANT_DOMAIN", "");

        OnlineOrderSamplePagerItem tab = OnlineOrderSamplePagerItem.newInstance(0, Color.BLUE, "Aktif");
        host.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, tab).commitNow();
        View root = tab.requireView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.llnoorder).getVisibility());
        // each link shows its word
        String[] words = {host.getString(R.string.share), "Web sitesi", "Nasıl kullanılır", host.getString(R.string.Option_Settings)};
        int[] links = {R.id.llshare, R.id.llvisit, R.id.lltutorial, R.id.llsettings};
        for (int i = 0; i < links.length; i++) {
            assertEquals(words[i], ((TextView) ((ViewGroup) root.findViewById(links[i])).getChildAt(0)).getText().toString());
        }

        root.findViewById(R.id.llvisit).performClick();
        assertEquals(host.getString(R.string.onlineMarketdomainalert), ShadowToast.getTextOfLatestToast());

        root.findViewById(R.id.llsettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(OnlineSettingsActivity.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Share is clicked and the tab removed before the looper runs, yet the chooser is still
     * started from the host.
     */
    @Test
    public void theShopLinkIsSharedAfterTheTabIsLeft() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.setTheme(R.style.AppTheme);
        FrameLayout container = new FrameLayout(host);
        container.setId(R.id.frame_container);
        host.setContentView(container);
        // A domain and an account are stored before the tab is made.
        AppData.mainApplication.component.getSettingsService().insertOrUpdate("ONLINE_RESTAURANT_DOMAIN", "www.shop.example");
        AppData.mainApplication.component.getSettingsService().insertOrUpdate("GOOGLE_ACCOUNT", "owner@example.com");

        OnlineOrderSamplePagerItem tab = OnlineOrderSamplePagerItem.newInstance(0, Color.BLUE, "Aktif");
        host.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, tab).commitNow();
        tab.requireView().findViewById(R.id.llshare).performClick();
        // the user leaves the tab before the link arrives
        host.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        // The chooser wraps the send intent under EXTRA_INTENT. Its text is the stored domain with
        // the leading www dropped and https in front.
        Intent chooser = shadowOf(host).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://shop.example", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
