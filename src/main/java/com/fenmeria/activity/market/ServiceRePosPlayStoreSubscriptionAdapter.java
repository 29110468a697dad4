/*
 * Binds a list of BillingProduct plans to subscription cards that reuse their view holders. Each
 * card shows the plan name, its price and a buy button. The button is disabled and grey when
 * subscriptionManagementService says the plan already exists. Otherwise it opens a
 * KitchenUserActivityClickListener. Subclasses change only purchaseClickClassId and
 * monthlyProductId, so the BuPOS market reuses getView with its own click case and monthly plan
 * id.
 */
package com.fenmeria.activity.market;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bupos.R;
import com.fenmeria.activity.KitchenUserActivityClickListener;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.cloud.services.SubscriptionManagementService;
import com.fenmeria.googlePlayBilling.model.BillingProduct;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.services.PlayStoreManagerService;
import com.fenmeria.services.SettingsService;

import java.util.List;

/**
 * The admin subscription cards of the RePOS market screen (monthly and yearly plan): name, price per
 * period and a buy button; a bought plan shows as purchased. The buy button goes through
 * KitchenUserActivityClickListener case 14, which warns first when an admin plan is already active.
 * Cards use the waiter subscription card layout.
 */
public class ServiceRePosPlayStoreSubscriptionAdapter extends BaseAdapter {

    public PlayStoreManagerService playStoreManagerService;
    public SettingsService settingsService;
    public SubscriptionManagementService subscriptionManagementService;

    /**
     * Must be set before the grid asks for rows, since getCount and getView read it directly.
     */
    public List<BillingProduct> billingProductList;

    public Context mContext;

    /** The plan the segment buttons picked; compareProducts puts it first. */
    public String selectedProductId = "";

    public ServiceRePosPlayStoreSubscriptionAdapter(Context context, List<BillingProduct> billingProductList,
                                                    String selectedProductId) {
        // Calling the no-argument constructor first means both constructors fetch the services the
        // same way.
        this();
        this.mContext = context;
        this.billingProductList = billingProductList;
        this.selectedProductId = selectedProductId;
    }

    /** The services come from the application; the list and context are set by the caller. */
    public ServiceRePosPlayStoreSubscriptionAdapter() {
        this.settingsService = AppData.mainApplication.getComponent().getSettingsService();
        this.playStoreManagerService = AppData.mainApplication.getComponent().getPlayStoreManagerService();
        this.subscriptionManagementService = new SubscriptionManagementService();
    }

    /** The selected plan before the others; the others keep their order. */
    public int compareProducts(BillingProduct first, BillingProduct second) {
        // With selectedProductId "Y", comparing plan Y to plan M gives Boolean.compare(false,
        // true) = -1, so Y sorts first. Two unselected plans compare as 0.
        boolean firstSelected = selectedProductId != null && selectedProductId.equals(first.getProductDetails().getProductId());
        boolean secondSelected = selectedProductId != null && selectedProductId.equals(second.getProductDetails().getProductId());
        return Boolean.compare(secondSelected, firstSelected);
    }

    /** The KitchenUserActivityClickListener case that handles a buy click of this adapter. */
    protected int purchaseClickClassId() {
        return 14;
    }

    /** The product id of the monthly plan of this market. */
    protected String monthlyProductId() {
        return Constants.ReposSubScriptions.MONTHLY.getDescription();
    }

    @Override
    public int getCount() {
        return billingProductList.size();
    }

    @Override
    public Object getItem(int position) {
        return billingProductList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ServiceRePosPlayStoreSubscriptionWaiterAdapter.Holder holder;
        // A recycled view keeps its Holder in the tag, so the findViewById lookups run only once
        // per inflated card.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // A screenSize below screenSizeLimit picks the _tablet layout.
            view = inflater.inflate(AppData.screenSize < AppData.screenSizeLimit
                    ? R.layout.activity_service_waiter_subscription_fragment_item_tablet
                    : R.layout.activity_service_waiter_subscription_fragment_item, null);
            holder = new ServiceRePosPlayStoreSubscriptionWaiterAdapter.Holder();
            holder.tvProductName = view.findViewById(R.id.tvProductName);
            holder.tvProductPrice = view.findViewById(R.id.tvProductPrice);
            holder.tvProductDetail = view.findViewById(R.id.tvProductDetail);
            holder.btnstatus = view.findViewById(R.id.btnstatus);
            holder.btnHelp = view.findViewById(R.id.imgHelp);
            holder.llpromotion = view.findViewById(R.id.llpromotion);
            holder.llRemainInfo = view.findViewById(R.id.llRemainInfo);
            holder.llmostPref = view.findViewById(R.id.llmostPref);
            holder.llFreeCancel = view.findViewById(R.id.llFreeCancel);
            holder.llPurchasedEmail = view.findViewById(R.id.llPurchasedEmail);
            view.setTag(holder);
        } else {
            holder = (ServiceRePosPlayStoreSubscriptionWaiterAdapter.Holder) view.getTag();
        }
        // These sections are hidden on every bind, so a recycled card never shows promotion,
        // remaining-time, email or free-cancel rows.
        holder.llpromotion.setVisibility(View.GONE);
        holder.llRemainInfo.setVisibility(View.INVISIBLE);
        holder.llPurchasedEmail.setVisibility(View.INVISIBLE);
        holder.llFreeCancel.setVisibility(View.GONE);

        BillingProduct billingProduct = billingProductList.get(position);
        String productId = billingProduct.getProductDetails().getProductId();
        String productName = billingProduct.getProductDetails().getTitle();
        // The title text before the first "(", as on the waiter cards.
        if (productName.contains("(")) {
            productName = productName.substring(0, productName.indexOf("("));
        }
        holder.tvProductName.setText(productName);
        // The price is the formatted price of the first pricing phase of the first offer. For the
        // monthly plan a price of 9.99 shows as "9.99/" followed by the month string.
        String price = billingProduct.getProductDetails().getSubscriptionOfferDetails().get(0)
                .getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
        holder.tvProductPrice.setText(monthlyProductId().equals(productId)
                ? price + "/" + LoginActivity.getStringResources().getString(R.string.month) : price);
        holder.tvProductDetail.setText(billingProduct.getProductDetails().getDescription());
        // Only the selected plan shows the most-preferred badge; the others keep its space as
        // INVISIBLE.
        holder.llmostPref.setVisibility(productId.equals(selectedProductId) ? View.VISIBLE : View.INVISIBLE);

        if (subscriptionManagementService.isSubscriptionExist(productId)) {
            holder.btnstatus.setText(LoginActivity.getStringResources().getString(R.string.purchased));
            holder.btnstatus.setEnabled(false);
            holder.btnstatus.getBackground().setColorFilter(
                    LoginActivity.getStringResources().getColor(R.color.button_gray_google), PorterDuff.Mode.SRC_ATOP);
            // The listener is cleared, so a recycled card that was once buyable can't start a
            // purchase for a plan already bought.
            holder.btnstatus.setOnClickListener(null);
        } else {
            holder.btnstatus.setText(LoginActivity.getStringResources().getString(R.string.productstatus1));
            holder.btnstatus.setEnabled(true);
            holder.btnstatus.getBackground().setColorFilter(
                    LoginActivity.getStringResources().getColor(R.color.login_text_color), PorterDuff.Mode.SRC_ATOP);
            // Each bind attaches a new listener for this row's product, so recycled buttons always
            // buy the product shown.
            holder.btnstatus.setOnClickListener(
                    new KitchenUserActivityClickListener(purchaseClickClassId(), this, billingProduct));
        }
        // Redraws the button so the new background tint shows at once.
        holder.btnstatus.invalidate();
        return view;
    }
}
