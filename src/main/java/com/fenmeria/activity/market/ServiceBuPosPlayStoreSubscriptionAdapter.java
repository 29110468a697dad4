package com.fenmeria.activity.market;

import android.content.Context;
import android.widget.GridView;

import com.fenmeria.googlePlayBilling.model.BillingProduct;
import com.fenmeria.model.Constants;

import java.util.List;

/**
 * The admin subscription cards of the BuPOS market screen: the RePOS cards with the BuPOS plans; a
 * buy click goes through KitchenUserActivityClickListener case 13.
 */
public class ServiceBuPosPlayStoreSubscriptionAdapter extends ServiceRePosPlayStoreSubscriptionAdapter {

    public GridView gridView;

    public ServiceBuPosPlayStoreSubscriptionAdapter(Context context, GridView gridView, List<BillingProduct> billingProductList) {
        super(context, billingProductList, Constants.BuPOSSubScriptions.YEARLY.getDescription());
        this.gridView = gridView;
    }

    public ServiceBuPosPlayStoreSubscriptionAdapter() {
        super();
    }

    @Override
    protected int purchaseClickClassId() {
        return 13;
    }

    @Override
    protected String monthlyProductId() {
        return Constants.BuPOSSubScriptions.MONTHLY.getDescription();
    }
}
