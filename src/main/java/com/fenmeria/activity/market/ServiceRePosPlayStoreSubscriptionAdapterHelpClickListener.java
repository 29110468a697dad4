package com.fenmeria.activity.market;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Help button of the warning shown before buying while an admin subscription is active, on the
 * POS flavor admin plan cards (KitchenUserActivityClickListener case 14; classId 1): opens the admin
 * subscription help page in the browser.
 */
public final class ServiceRePosPlayStoreSubscriptionAdapterHelpClickListener implements View.OnClickListener {
    public final Object adapter;
    public final int classId;

    public ServiceRePosPlayStoreSubscriptionAdapterHelpClickListener(Object adapter, int classId) {
        this.adapter = adapter;
        this.classId = classId;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SubscriptionHelpUrls.getAdminSubscriptionHelpUrl()));
        view.getContext().startActivity(intent);
    }
}
