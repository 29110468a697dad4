/*
 * Supplies one card per Play Store subscription product to a list view. getView inflates one of
 * two layouts, caches its child views in a Holder, resets the optional sections, then fills the
 * name, monthly price and per-day price and picks an image and detail text by product id. For
 * products the subscription service reports as existing, it also shows the time left until the
 * next renewal and a grayed, disabled "purchased" button. The services come from the application
 * component in the two-argument constructor; the no-argument constructor sets nothing, so only the
 * two-argument one prepares the adapter for use.
 */
package com.fenmeria.activity.market;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.cloud.services.SubscriptionManagementService;
import com.fenmeria.googlePlayBilling.model.BillingProduct;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.services.PlayStoreManagerService;
import com.fenmeria.services.SettingsService;
import com.fenmeria.util.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * SERVICE REPOS PLAY STORE SUBSCRIPTION ADAPTER
 **/
public class ServiceRePosPlayStoreSubscriptionWaiterAdapter extends BaseAdapter {

    public static final Logger log = LoggerFactory.getLogger(ServiceRePosPlayStoreSubscriptionWaiterAdapter.class);

    /**
     * These are annotated for injection, but the two-argument constructor assigns all three
     * itself; the subscription service is created with new rather than taken from the component.
     */
    @Inject
    public PlayStoreManagerService playStoreManagerService;
    @Inject
    public SettingsService settingsService;
    @Inject
    public SubscriptionManagementService subscriptionManagementService;


    /**
     * Backing data for every adapter method; each position indexes straight into this list.
     */
    public List<BillingProduct> billingProductList;

    /**
     * Used only to obtain the layout inflater when a row is first created.
     */
    public Context mContext;

    public ServiceRePosPlayStoreSubscriptionWaiterAdapter(Context context, List<BillingProduct> billingProductList) {
	this.settingsService = AppData.mainApplication.getComponent().getSettingsService();
	this.playStoreManagerService = AppData.mainApplication.getComponent().getPlayStoreManagerService();
	this.subscriptionManagementService = new SubscriptionManagementService();

	this.mContext = context;
	this.billingProductList = billingProductList;
    }

    public ServiceRePosPlayStoreSubscriptionWaiterAdapter() {
    }

    @Override
    public int getCount() {
	return this.billingProductList.size();
    }

    @Override
    public Object getItem(int position) {
	return billingProductList.get(position);
    }

    @Override
    public long getItemId(int position) {
	BillingProduct billingProduct = billingProductList.get(position);
	// The offer index is converted through its string form, so anything whose text is not a plain
	// integer makes parseLong throw NumberFormatException.
	long id = Long.parseLong(String.valueOf(billingProduct.getOfferIndexId()));
	return id;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
	Holder holder;
	// A null view means no recycled row is available, so one is inflated and its holder built
	// once; recycled rows reuse the holder stored in their tag.
	if (view == null) {
	    LayoutInflater mInflater = (LayoutInflater) this.mContext
		    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Screens whose AppData.screenSize is below AppData.screenSizeLimit get the layout named
	    // for tablets.
	    if (AppData.screenSize < AppData.screenSizeLimit) {
		view = mInflater.inflate(R.layout.activity_service_waiter_subscription_fragment_item_tablet, null);
	    } else {
		view = mInflater.inflate(R.layout.activity_service_waiter_subscription_fragment_item, null);
	    }

	    holder = new Holder();
	    holder.tvProductName = view.findViewById(R.id.tvProductName);
	    holder.tvProductPrice = view.findViewById(R.id.tvProductPrice);
	    holder.tvProductDetail = view.findViewById(R.id.tvProductDetail);
	    holder.btnstatus = view.findViewById(R.id.btnstatus);
	    holder.btnHelp = view.findViewById(R.id.imgHelp);
	    holder.imgpack = view.findViewById(R.id.imgpack);
	    holder.llpromotion = view.findViewById(R.id.llpromotion);
	    holder.llRemainInfo = view.findViewById(R.id.llRemainInfo);
	    holder.llmostPref = view.findViewById(R.id.llmostPref);
	    holder.txtremainInfo = view.findViewById(R.id.txtremainInfo);
	    view.findViewById(R.id.txtpromotion);
	    holder.txtFreeCancelText = view.findViewById(R.id.txtFreeCancelText);
	    holder.llPurchasedEmail = view.findViewById(R.id.llPurchasedEmail);
	    holder.llFreeCancel = view.findViewById(R.id.llFreeCancel);
	    view.findViewById(R.id.txtPurchasedEmail);
	    holder.row = view.findViewById(R.id.card);
	    view.setTag(holder);
	} else {
	    holder = (Holder) view.getTag();
	}

	// A recycled view keeps the visibilities left by its previous product, so the optional
	// sections are reset before this product is bound.
	holder.llpromotion.setVisibility(View.GONE);
	holder.llRemainInfo.setVisibility(View.INVISIBLE);
	holder.llmostPref.setVisibility(View.INVISIBLE);
	holder.llPurchasedEmail.setVisibility(View.INVISIBLE);
	holder.llFreeCancel.setVisibility(View.GONE);

	BillingProduct billingProduct = billingProductList.get(position);

	// If PlayStore has subscription control it
	// Check Valid Market Sub
	boolean isValid = this.subscriptionManagementService.isSubscriptionExist(billingProduct.getProductDetails().getProductId());

	if (isValid) {
	    holder.llRemainInfo.setVisibility(View.VISIBLE);
	    // Both calendars start at the current instant; time is then moved to the purchase date and
	    // stepped forward past timenow.
	    Calendar time = Calendar.getInstance();
	    Calendar timenow = Calendar.getInstance();

	    // Purchased Date
	    Date purchDate = playStoreManagerService.getPlayStoreManager(billingProduct.getProductDetails().getProductId()).getPurchasedDate();

	    time.setTime(new Date(purchDate.getTime()));
	    // Advance the purchase date period by period until it passes the current time
	    while (time.compareTo(timenow) < 0) {
		// The first row steps one month per pass, and every other row steps twelve months; dev
		// users step 5 and 30 minutes instead. For example, at position 0, a purchase 40 days ago
		// moves ahead one month and then a second month, ending about 20 days in the future. A
		// purchase date already in the future skips the loop.
		if (position == 0) {
		    int test = 1;
		    if (AppData.isDevUser) {
			test = 5;
			time.add(Calendar.MINUTE, test);
		    } else {
			test = 1;
			time.add(Calendar.MONTH, test);
		    }

		} else {
		    int test = 12;
		    if (AppData.isDevUser) {
			test = 30;
			time.add(Calendar.MINUTE, test);
		    } else {
			test = 12;
			time.add(Calendar.MONTH, test);
		    }

		}

	    }

	    long timemilisecond = time.getTimeInMillis();
	    long timemilisecondnow = timenow.getTimeInMillis();

	    long diff = 0;
	    String unit = "";
	    if (AppData.isDevUser) {
		// Integer division truncates toward zero, so 20.9 days remaining shows as 20, and anything
		// under one full unit yields 0.
		diff = ((timemilisecond - timemilisecondnow) / (60 * 1000));
		// Minute
		unit = LoginActivity.getStringResources().getString(R.string.minute);
	    } else {
		diff = ((timemilisecond - timemilisecondnow) / (24 * 60 * 60 * 1000));
		// day
		unit = LoginActivity.getStringResources().getString(R.string.marketremain2);
	    }

	    log.info("PlayStoreSubscription Kalan Gün -> time: " + timemilisecond + " timenow: " + timemilisecondnow + " diff: " + diff);
	    log.info("PlayStoreSubscription SKU -> " + playStoreManagerService.getPlayStoreManager(billingProduct.getProductDetails().getProductId()).getPurchasedDate().getTime());

	    // A zero difference means less than one whole unit is left, so the "Last" text replaces
	    // the number.
	    if (diff == 0) {
		holder.txtremainInfo.setText(LoginActivity.getStringResources().getString(R.string.marketremain1) + "\n" + LoginActivity.getStringResources().getString(R.string.Last) + " " + unit);
	    } else {
		holder.txtremainInfo.setText(LoginActivity.getStringResources().getString(R.string.marketremain1) + "\n" + diff + " " + unit);
	    }

	}

	// This overrides the GONE set during the reset, so the promotion area keeps its space in the
	// layout while staying hidden.
	holder.llpromotion.setVisibility(View.INVISIBLE);

	String productName = billingProduct.getProductDetails().getTitle();
	// The title is cut before its first parenthesis, so "Pack (App)" becomes "Pack " with the
	// trailing space kept.
	if (productName.contains("(")) {
	    productName = productName.substring(0, productName.indexOf("("));
	}

	// All three price values come from the first pricing phase of the first offer; an empty offer
	// or phase list makes get(0) throw.
	String priceCurrency = billingProduct.getProductDetails().getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice();
	String currency = billingProduct.getProductDetails().getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
	long microPrice = billingProduct.getProductDetails().getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros();
	// Product ids matching WAITER_1, WAITER_2 and WAITER_3 get their own image and a count of 1, 2
	// or 3 in the detail text. Any other id falls through to the fourth image and the unlimited
	// text. Only WAITER_1 shows the most-preferred badge.
	if (billingProduct.getProductDetails().getProductId().equals(Constants.ReposSubScriptions.WAITER_1.getDescription())) {
	    holder.imgpack.setBackgroundResource(R.drawable.waiter_backgorund_1);
	    holder.tvProductDetail.setText(1 + " " + LoginActivity.getStringResources().getString(R.string.waiter_subscription_usage));
	    holder.llmostPref.setVisibility(View.VISIBLE);
	    // Dividing the micro amount by 30,000,000 turns micros into currency units (divide by
	    // 1,000,000) and spreads the price over 30 days. For example, 90,000,000 micros, which is
	    // 90.00, gives 3.0 per day.
	    holder.tvProductPrice.setText(priceCurrency + "/" + LoginActivity.getStringResources().getString(R.string.month) + " (" + LoginActivity.getStringResources().getString(R.string.perDay) + " " + Util.FormatDecimalSingle(Double.parseDouble(String.valueOf(microPrice)) / 30000000) + " " + currency + ")");
	} else if (billingProduct.getProductDetails().getProductId().equals(Constants.ReposSubScriptions.WAITER_2.getDescription())) {
	    holder.imgpack.setBackgroundResource(R.drawable.waiter_backgorund_2);
	    holder.tvProductDetail.setText(2 + " " + LoginActivity.getStringResources().getString(R.string.waiter_subscription_usage));
	    holder.llmostPref.setVisibility(View.INVISIBLE);
	    holder.tvProductPrice.setText(priceCurrency + "/" + LoginActivity.getStringResources().getString(R.string.month) + " (" + LoginActivity.getStringResources().getString(R.string.perDay) + " " + Util.FormatDecimalSingle(Double.parseDouble(String.valueOf(microPrice)) / 30000000) + " " + currency + ")");
	} else if (billingProduct.getProductDetails().getProductId().equals(Constants.ReposSubScriptions.WAITER_3.getDescription())) {
	    holder.imgpack.setBackgroundResource(R.drawable.waiter_backgorund_3);
	    holder.tvProductDetail.setText(3 + " " + LoginActivity.getStringResources().getString(R.string.waiter_subscription_usage));
	    holder.llmostPref.setVisibility(View.INVISIBLE);
	    holder.tvProductPrice.setText(priceCurrency + "/" + LoginActivity.getStringResources().getString(R.string.month) + " (" + LoginActivity.getStringResources().getString(R.string.perDay) + " " + Util.FormatDecimalSingle(Double.parseDouble(String.valueOf(microPrice)) / 30000000) + " " + currency + ")");
	} else {
	    holder.imgpack.setBackgroundResource(R.drawable.waiter_backgorund_4);
	    holder.tvProductDetail.setText(LoginActivity.getStringResources().getString(R.string.waiter_subscription_usage_unlimited));
	    holder.llmostPref.setVisibility(View.INVISIBLE);
	    holder.tvProductPrice.setText(priceCurrency + "/" + LoginActivity.getStringResources().getString(R.string.month) + " (" + LoginActivity.getStringResources().getString(R.string.perDay) + " " + Util.FormatDecimalSingle(Double.parseDouble(String.valueOf(microPrice)) / 30000000) + " " + currency + ")");
	}

	holder.tvProductName.setText(productName);

	// The free-cancel text starts hidden on every bind; the row click listener below toggles it.
	holder.txtFreeCancelText.setVisibility(View.GONE);

	String statusText = null;
	holder.row.setEnabled(true);
	holder.btnstatus.setEnabled(true);
	// Same existence check as above, repeated for the button state.
	if (this.subscriptionManagementService.isSubscriptionExist(billingProduct.getProductDetails().getProductId())) {
	    // Button Text
	    statusText = LoginActivity.getStringResources().getString(R.string.purchased);
	    // CardView
	    holder.row.setEnabled(false);
	    // Button
	    holder.btnstatus.setEnabled(false);
	    // SRC_ATOP tints the button background gray while keeping the drawable's shape.
	    holder.btnstatus.getBackground()
		    .setColorFilter(LoginActivity.getStringResources().getColor(R.color.button_gray_google),
			    PorterDuff.Mode.SRC_ATOP);
	} else {
	    statusText = LoginActivity.getStringResources().getString(R.string.productstatus1);
	    // CardView
	    holder.row.setEnabled(false);
	    // Button
	    holder.btnstatus.setEnabled(true);
	    holder.btnstatus.getBackground().setColorFilter(LoginActivity.getStringResources().getColor(R.color.login_text_color),
		    PorterDuff.Mode.SRC_ATOP);
	}

	// Requests a redraw so the new color filter shows on the button.
	holder.btnstatus.invalidate();
	holder.btnstatus.setText(statusText);
	holder.btnstatus.setOnClickListener(v -> {

	});

	// Each tap flips the free-cancel text between visible and gone. The listener reads the holder
	// captured for this row, so it acts on the views of whatever product was bound last.
	holder.row.setOnClickListener(v -> {
	    if (holder.txtFreeCancelText.getVisibility() == View.VISIBLE) {
		holder.txtFreeCancelText.setVisibility(View.GONE);
	    } else {
		holder.txtFreeCancelText.setVisibility(View.VISIBLE);
	    }
	});

	holder.btnHelp.setOnClickListener(view1 -> {
	});

	return view;
    }

    /**
     * Caches the row's child views so that getView calls findViewById only when a row is first
     * inflated.
     */
    public static class Holder {
	public TextView tvProductName, tvProductPrice, tvProductDetail, txtremainInfo, txtFreeCancelText;
	public Button btnstatus;
	public ImageButton btnHelp;
	public ImageView imgpack;
	public LinearLayout llpromotion, llRemainInfo, llmostPref, llFreeCancel, llPurchasedEmail;
	public CardView row;
    }

}
