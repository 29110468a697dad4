/*
 * Binds a list of PaymentPackage items into card views for a payment screen, one card per package,
 * using a phone or tablet layout and caching child views in a Holder. Each bind first restores the
 * row's layout defaults. It then fills in the image, title, price and usage text, and enables or
 * dims the buy button from the expiry and debt flags in AppData. A buy click passes the position,
 * the package and the action tag, Purchase or Refresh, to PaymentFragment.fragmentButtonClick.
 * Errors while binding are shown as a toast and logged rather than thrown.
 */
package com.fenmeria.activity.market;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.model.AppData;
import com.fenmeria.model.PaymentPackage;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.ScreenOrientationManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PaymentFragmentCardAdapter extends BaseAdapter {

    public Context mContext;
    /**
     * Raw list whose elements getView casts to PaymentPackage; its size and order define the cards
     * and their positions.
     */
    public List paymentPackageList;
    public static final Logger log = LoggerFactory.getLogger(PaymentFragmentCardAdapter.class);
    public static final LoggerUtil logger = new LoggerUtil(PaymentFragmentCardAdapter.class);


    /**
     * Keeps the context, used to inflate rows and, cast to Activity, to post error toasts, and the
     * package list.
     */
    public PaymentFragmentCardAdapter(Context context, List paymentPackageList, ArrayList arrayList) {
        this.mContext = context;
        this.paymentPackageList = paymentPackageList;
    }

    /**
     * Leaves both fields null, so getCount throws until the list is assigned.
     */
    public PaymentFragmentCardAdapter() {
    }

    @Override
    public int getCount() {
        return paymentPackageList.size();
    }

    @Override
    public Object getItem(int position) {
        return paymentPackageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PaymentFragmentCardAdapter.Holder holder;
        Context context = mContext;
        try {
            // New rows are inflated without attaching to the parent, while recycled rows reuse the
            // Holder stored in their tag. Because rows are reused, every view state set below has
            // to be set again on every bind.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (!ScreenOrientationManager.isScreenSetForTablet) {
                    convertView = layoutInflater.inflate(R.layout.activity_admin_payment_cardview_item, null);
                } else {
                    convertView = layoutInflater.inflate(R.layout.activity_admin_payment_cardview_item_big, null);
                }

                holder = new PaymentFragmentCardAdapter.Holder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.licence_image);
                holder.tvTitle = convertView.findViewById(R.id.tvTitle);
                holder.tvPrice = convertView.findViewById(R.id.tvPrice);

                holder.llcancel = convertView.findViewById(R.id.llcancel);
                holder.txtRepair = convertView.findViewById(R.id.txtRepair);
                // Saves the layout's initial visibility and text in the views' own tags. Each bind
                // can then restore them before a type 120 package hides the cancel row and swaps
                // the repair text, so a recycled row does not keep those changes.
                holder.llcancel.setTag(holder.llcancel.getVisibility());
                holder.txtRepair.setTag(holder.txtRepair.getText());


                holder.tvUsage = convertView.findViewById(R.id.licence_usage);
                CardView cardView = convertView.findViewById(R.id.cardview_id);
                holder.btnBuy = convertView.findViewById(R.id.btnBuy);
                convertView.setTag(holder);
            } else {
                holder = (PaymentFragmentCardAdapter.Holder) convertView.getTag();
            }

            // Defaults to Purchase on each bind; the click listener reads this tag at click time
            // to decide the action.
            holder.btnBuy.setVisibility(View.VISIBLE);
            holder.btnBuy.setTag("Purchase");

            final PaymentPackage pp = (PaymentPackage) paymentPackageList.get(position);
            // For dev users the price on the listed PaymentPackage object itself is set to 1, so
            // it stays 1 for later binds and for the click handler.
            if (AppData.isDevUser) {
                pp.setPrice(1);
            }

            // An unexpired account with a known expiry date gets the Refresh action and the
            // add-market label.
            if (!AppData.isExpired && AppData.expireDate != null) {
                holder.btnBuy.setTag("Refresh");
                holder.btnBuy.setText(LoginActivity.getStringResources().getString(R.string.addmarket));
            }


            // Debtors see the button at half opacity and disabled; the else branch undoes this on
            // recycled rows.
            if (AppData.isDebtor) {
                holder.btnBuy.setAlpha(0.5f);
                holder.btnBuy.setEnabled(false);
            } else {
                holder.btnBuy.setAlpha(1f);
                holder.btnBuy.setEnabled(true);
            }
            // Turkey, or an unknown country, shows the raw price in lira; any other country gets
            // the price divided by AppData.currencyExchange, shown in dollars.
            if (AppData.countryCode != null) {

                if (AppData.countryCode.equals("TR")) {
                    holder.tvPrice.setText("₺ " + pp.getPrice());
                } else {

                    double exchangePrice = pp.getPrice() / AppData.currencyExchange;
                    // dolara çevir
                    BigDecimal bd = BigDecimal.valueOf(exchangePrice);
                    // For example, a price of 100 with an exchange rate of 3 gives 33.333...,
                    // which rounds half-up to 33.33 and is shown as $ 33.33.
                    bd = bd.setScale(2, RoundingMode.HALF_UP); // virgülden sonra 2 basamak
                    exchangePrice = bd.doubleValue();

                    holder.tvPrice.setText("$ " + exchangePrice);
                }
            } else {
                holder.tvPrice.setText("₺ " + pp.getPrice());
            }

            holder.llcancel.setVisibility((Integer) holder.llcancel.getTag());
            holder.txtRepair.setText((CharSequence) holder.txtRepair.getTag());

            // The package type picks the image and title. Types 1, 3, 6 and 12 each have their own
            // image, while 120 reuses the 12-month image and is the only type that hides the
            // cancel row and shows the limited repair text.
            if (pp.getType() == 1) {
                holder.imageView.setBackgroundResource(R.drawable.package_1_month_image);

                holder.tvTitle.setText(LoginActivity.getStringResources().getString(R.string.marketpospack1));
            } else if (pp.getType() == 3) {
                holder.imageView.setBackgroundResource(R.drawable.package_3_months_image);
                holder.tvTitle.setText(LoginActivity.getStringResources().getString(R.string.marketpospack2));
            } else if (pp.getType() == 6) {
                holder.imageView.setBackgroundResource(R.drawable.package_6_months_image);
                holder.tvTitle.setText(LoginActivity.getStringResources().getString(R.string.marketpospack3));
            } else if (pp.getType() == 12) {
                holder.imageView.setBackgroundResource(R.drawable.package_12_months_image);
                holder.tvTitle.setText(LoginActivity.getStringResources().getString(R.string.marketpospack4));
            } else if (pp.getType() == 120) {
                holder.imageView.setBackgroundResource(R.drawable.package_12_months_image);
                holder.tvTitle.setText(LoginActivity.getStringResources().getString(R.string.marketpospack5));
                holder.llcancel.setVisibility(View.GONE);
                holder.txtRepair.setText(LoginActivity.getStringResources().getString(R.string.repairLimited));
            }


            // Unlike the title, the usage text follows the position, not the type: positions 0 to
            // 3 map to the first four pack strings and every later position to the fifth.
            if (position == 0) {
                holder.tvUsage.setText(LoginActivity.getStringResources().getString(R.string.marketpospack1));
            } else if (position == 1) {
                holder.tvUsage.setText(LoginActivity.getStringResources().getString(R.string.marketpospack2));
            } else if (position == 2) {
                holder.tvUsage.setText(LoginActivity.getStringResources().getString(R.string.marketpospack3));
            } else if (position == 3) {
                holder.tvUsage.setText(LoginActivity.getStringResources().getString(R.string.marketpospack4));
            } else {
                holder.tvUsage.setText(LoginActivity.getStringResources().getString(R.string.marketpospack5));
            }

            // The listener is replaced on each bind, capturing this bind's position and pp, so a
            // recycled button does not fire with an earlier row's package.
            holder.btnBuy.setOnClickListener(view -> {
                PaymentFragment.fragmentButtonClick(position, pp, holder.btnBuy.getTag().toString());
            });
        } catch (Throwable e) {
            // Errors are caught so one row cannot crash the list: the message is toasted on the UI
            // thread, logged, and convertView is returned as it stands.
            StringBuilder builder = new StringBuilder("getView error. ");
            builder.append(e.getMessage());
            ((Activity) context).runOnUiThread(() -> {
                Toast.makeText(context, builder.toString(), Toast.LENGTH_SHORT).show();
            });
            log.info(builder.toString());
        }
        return convertView;
    }

    /**
     * Caches the child views found at inflation so recycled rows skip findViewById.
     */
    public static class Holder {
        private ImageView imageView;
        private TextView tvTitle;
        private TextView tvPrice;
        private TextView tvUsage;
        private Button btnBuy;
        private LinearLayout llcancel;
        private TextView txtRepair;

    }
}
