package com.fenmeria.util;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The link for a message reaches the listener that the caller sets after asking for the link,
 * once the calling code has run, as the SMS and share code expects.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicLinkUtilTest {

    @Test
    public void theListenerSetAfterTheRequestGetsTheLink() {
        List<String> received = new ArrayList<>();
        DynamicLinkUtil util = new DynamicLinkUtil();
        util.createShortLink("https://shop.example/order/42");
        util.setOnResultListener(received::add);
        assertTrue(received.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals("https://shop.example/order/42", received.get(0));
    }

    @Test
    public void aListenerAssignedToTheFieldGetsTheLinkToo() {
        List<String> received = new ArrayList<>();
        DynamicLinkUtil util = new DynamicLinkUtil(0);
        util.createShortLink("https://shop.example/menu");
        util.onResultListener = received::add;

        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("https://shop.example/menu"), received);
    }
}
