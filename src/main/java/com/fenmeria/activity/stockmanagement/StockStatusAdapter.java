/*
 * Binds a list of meals to one of two row layouts for stock screens. The constructor may replace
 * the list's contents with AppData.searchedStockMealList and makes this adapter the sole entry of
 * AppData.mAdminDisplayRefreshObserver. Each newly inflated row makes it the sole entry of
 * AppData.mAdminStockReverseObservers, whose onDataChanged callback redraws the list. One getView
 * branch fills review rows with stock counts, a remaining-stock percentage and a chart toggle. The
 * other fills management rows with barcode, prices, stock icon, highlight border and checkbox
 * state, and attaches StockStatusAdapter$DynamicOnClickListener, which reports selection changes
 * back through notifyObservers.
 */
package com.fenmeria.activity.stockmanagement;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.github.mikephil.charting.charts.LineChart;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.adminObservers.AdminStockObserver;
import com.fenmeria.adminObservers.AdminStockReverseObserver;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.StockModel;
import com.fenmeria.services.StockHistoryServiceImpl;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.ReviewRatingClickListener;
import com.fenmeria.util.ScreenOrientationManager;
import com.fenmeria.util.Util;

import java.text.DecimalFormat;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StockStatusAdapter extends BaseAdapter implements AdminStockReverseObserver {

    public static final Logger log = LoggerFactory.getLogger(StockStatusAdapter.class);
    /**
     * Raw list shared with the click listeners, which compare the selection count against its
     * size; getItemId and getView cast its elements to Meal.
     */
    public final List mealList;
    public final Context context;
    /**
     * Passed to observers by the row click listener together with the SELECTED operation.
     */
    public final ArrayList selectedMealList = new ArrayList<>();
    public static final LoggerUtil logger = new LoggerUtil(StockStatusAdapter.class);
    public final StockHistoryServiceImpl stockHistoryService;
    public final ArrayList stockHistorydaycheck = new ArrayList<>();
    /**
     * Name of the meal whose row gets the highlighted border; null means no row is highlighted. It
     * is set and cleared by the click listener.
     */
    public String selectedMealName;

    public StockStatusAdapter(final FragmentActivity fa, final ArrayList mealList,
                              StockHistoryServiceImpl stockHistoryService) {
        this.mealList = mealList;
        this.context = fa;
        this.stockHistoryService = stockHistoryService;

        // When search results exist, the caller's list is cleared and refilled with them; mealList
        // is the same object, so the caller sees the change.
        final List<Meal> tables = AppData.searchedStockMealList;
        if (tables.size() > 0) {
            mealList.clear();
            mealList.addAll(tables);
        }
        new StockContentFragment();
        // Clearing before adding leaves this adapter as the only display-refresh observer,
        // replacing any adapter registered earlier.
        AppData.mAdminDisplayRefreshObserver.clear();
        AppData.mAdminDisplayRefreshObserver.add(this);

    }

    @Override
    public final int getCount() {
        return mealList.size();
    }

    @Override
    public final Object getItem(final int position) {
        return mealList.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        return ((Meal) mealList.get(position)).getId();
    }

    @Override
    public final View getView(int position, View convertView, final ViewGroup parent) {
        final Holder holder;
        // Views are inflated only when no recycled view is offered; a recycled view keeps the
        // layout it was first inflated with and reuses its Holder from the tag.
        if (convertView == null) {
            final LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is chosen from AppData.user's role and AppData.fragmentPos, while the
            // binding branch below is chosen from AppData.roleCode and fragmentPos.
            if (AppData.user.getRole().equals(Constants.Role.ADMIN.getDescription())
                    || AppData.user.getRole().equals(Constants.Role.SERVICE.getDescription())) {
                if (AppData.fragmentPos == 24) {
                    convertView = inflater.inflate(R.layout.fragment_stock_management_item, null);
                } else {
                    convertView = inflater.inflate(R.layout.fragment_stock_review_item, null);
                }
            } else {
                convertView = inflater.inflate(R.layout.fragment_stock_review_item, null);
            }
            // findViewById returns null for ids the inflated layout lacks; rowCashStock and
            // llchart are null-checked later for this reason.
            holder = new Holder();
            holder.tvMealName = convertView.findViewById(R.id.tvMealName);
            holder.tvPrice = convertView.findViewById(R.id.tvMealPrice);
            holder.tvMealSize = convertView.findViewById(R.id.text_number_of_meal);
            holder.tvCriticalStock = convertView.findViewById(
                    R.id.text_critical_number_of_meal);
            holder.tvPurchasePrice = convertView.findViewById(R.id.tvPurchasePrice);
            holder.tvBarcode = convertView.findViewById(R.id.tvBarcode);
            holder.imgEnabled = convertView.findViewById(R.id.imgEnabled);
            holder.checkBox = convertView.findViewById(R.id.checkBoxSelectedItem);
            holder.tvRemain = convertView.findViewById(R.id.txtRemain);
            holder.llchart = convertView.findViewById(R.id.llChart);
            holder.row = convertView.findViewById(R.id.primary_target_stock);
            holder.rowCashStock = convertView.findViewById(R.id.primary_target_stockCash);
            holder.imgChart = convertView.findViewById(R.id.imgchart);
            holder.mChart = convertView.findViewById(R.id.chart);
            holder.llimgChart = convertView.findViewById(R.id.llimgchart);
            new StockContentFragment();
            // Each newly inflated row re-registers this adapter, clearing first so it stays the
            // single reverse observer.
            AppData.mAdminStockReverseObservers.clear();
            AppData.mAdminStockReverseObservers.add(this);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Since && binds tighter than ||, this is the review branch: taken when the role code is
        // neither admin nor service, or when fragmentPos is not 24.
        if (AppData.roleCode != Constants.RoleCode.ADMIN.getDescription() && AppData.roleCode != Constants.RoleCode.SERVICE.getDescription()
                || AppData.fragmentPos != 24) {
            final Meal meal = (Meal) mealList.get(position);
            holder.tvMealName.setText(((Meal) mealList.get(position)).getMealName());
            final double price = ((Meal) mealList.get(position)).getPrice();
            holder.tvPrice.setText(Util.formatPriceWithCurrencySymbol(price));
            if (meal.getStockNumber() == null) {
                holder.tvMealSize.setText(String.valueOf(0));
            } else {
                holder.tvMealSize.setText(String.valueOf(meal.getStockNumber()));
            }

            if (meal.getCriticalStockNumber() == null) {
                holder.tvCriticalStock.setText(String.valueOf(0));
            } else {
                holder.tvCriticalStock.setText(String.valueOf(meal.getCriticalStockNumber()));
            }

            // Every bind resets the row to the collapsed height of 150 with the tag "Closed", so a
            // recycled view does not keep another meal's expanded state.
            if (holder.rowCashStock != null) {
                final ViewGroup.LayoutParams params = holder.rowCashStock.getLayoutParams();
                if (!ScreenOrientationManager.isScreenSetForTablet) {
                    params.height = 150;
                } else {
                    params.height = 150;
                }
                holder.rowCashStock.setTag("Closed");
                holder.rowCashStock.setLayoutParams(params);
                // expands the row to show the meal's stock history in the chart, or collapses it again
                holder.imgChart.setOnClickListener(new ReviewRatingClickListener(this, holder, meal, params, 11));
                // Both branches and the fallback forward to imgChart's click, so tapping this area
                // toggles the chart exactly as the chart icon does, after turning on the
                // right-axis line.
                holder.llimgChart.setOnClickListener(clicked -> {
                    holder.mChart.getAxisRight().setDrawAxisLine(true);

                    if (holder.llchart == null) {
                        holder.imgChart.callOnClick();
                    } else if (holder.llchart.getVisibility() == View.GONE) {
                        holder.imgChart.callOnClick();
                    } else {
                        holder.imgChart.callOnClick();
                    }
                });
            }
            // The chart container starts hidden on every bind, matching the "Closed" tag set
            // above.
            if (holder.llchart != null) {
                holder.llchart.setVisibility(View.GONE);
            }

            holder.tvMealSize.setVisibility(View.VISIBLE);
            holder.tvCriticalStock.setVisibility(View.VISIBLE);
            holder.tvRemain.setVisibility(View.VISIBLE);
            try {
                // History is queried on each bind; the chart icon shows only when entries exist,
                // and INVISIBLE keeps its space in the row. On failure the exception is recorded
                // and the icon keeps its previous visibility.
                final List saleHistorys = stockHistoryService.getStockHistoryList(meal.getId());
                if (saleHistorys.size() > 0) holder.llimgChart.setVisibility(View.VISIBLE);
                else holder.llimgChart.setVisibility(View.INVISIBLE);
            } catch (final Throwable e) {
                final String toastMsg = Util.getErrorMsg(e);
                logger.recordException("getView", toastMsg, e);

            }
            if (meal.getStockNumber() == null) {
                holder.tvMealSize.setText(String.valueOf(0));
            } else {
                holder.tvMealSize.setText(String.valueOf(meal.getStockNumber()));
            }
            final Meal checkMeal = (Meal) mealList.get(position);

            // Remain = (stock − critical) × 100 / critical, computed only when both are set and
            // critical is non-zero, which rules out division by zero. Example: stock 5, critical
            // 20 gives (5 − 20) × 100 / 20 = −75, shown as "%-75.00" in red; stock 30 gives 50,
            // shown as "%50.00".
            if (checkMeal.getStockNumber() != null && checkMeal.getCriticalStockNumber() != null && checkMeal.getCriticalStockNumber() != 0) {
                final double remain = (((double) checkMeal.getStockNumber() - (double) checkMeal.getCriticalStockNumber()) * 100) / (double) checkMeal.getCriticalStockNumber();
                final DecimalFormat decimalFormat = new DecimalFormat("#0.00");
                final String remaindecial = decimalFormat.format(remain);
                holder.tvRemain.setText("%" + remaindecial);
                // The view's original colors are captured once per holder, so a non-negative value
                // can restore them after a recycled row was painted red.
                if (holder.remainColors == null) {
                    holder.remainColors = holder.tvRemain.getTextColors();
                }
                if (remain < 0) {
                    holder.tvRemain.setTextColor(Color.RED);
                } else {
                    holder.tvRemain.setTextColor(holder.remainColors);
                }
            } else {
                // Without both numbers, or with a critical value of 0, no percentage can be
                // computed and a dash is shown.
                holder.tvRemain.setText("-");
            }


        } else {
            final Meal meal = (Meal) mealList.get(position);
            try {
                // The highlighted border goes only to rows whose meal name equals
                // selectedMealName; the other rows, and all rows when it is null, get the plain
                // border.
                if (selectedMealName != null) {
                    if (selectedMealName.equals(meal.getMealName())) {
                        if (!ScreenOrientationManager.isScreenSetForTablet) {
                            holder.row.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_checkbox_big_selection, context.getTheme()));
                        } else {
                            holder.row.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_checkbox_big_selection, context.getTheme()));
                        }
                    } else {
                        if (!ScreenOrientationManager.isScreenSetForTablet) {
                            holder.row.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_checkbox_big, context.getTheme()));
                        } else {
                            holder.row.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_checkbox_big, context.getTheme()));
                        }
                    }
                } else {
                    if (!ScreenOrientationManager.isScreenSetForTablet) {
                        holder.row.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_checkbox_big, context.getTheme()));
                    } else {
                        holder.row.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_checkbox_big, context.getTheme()));
                    }
                }
                holder.tvMealName.setText(meal.getMealName());
                final double price = ((Meal) mealList.get(position)).getPrice();
                final double purchasePrice = ((Meal) mealList.get(position)).getPurchasePrice();
                // A null or empty barcode is shown as "-".
                if (meal.getMealQr() != null) {
                    if (meal.getMealQr().equals("")) {
                        holder.tvBarcode.setText("-");

                    } else {
                        holder.tvBarcode.setText(meal.getMealQr());

                    }
                } else {
                    holder.tvBarcode.setText("-");
                }

                // The disabled icon is shown for a null or zero stock, the enabled icon for any
                // other value.
                if (meal.getStockNumber() != null) {
                    if (meal.getStockNumber() == 0) {
                        holder.imgEnabled.setImageResource(R.drawable.repos_disabled_meal);
                    } else {
                        holder.imgEnabled.setImageResource(R.drawable.repos_enabled_meal_32);
                    }
                } else {
                    holder.imgEnabled.setImageResource(R.drawable.repos_disabled_meal);
                }
                holder.tvPrice.setText(Util.formatPriceWithCurrencySymbol(price));
                holder.tvPurchasePrice.setText(Util.formatPriceWithCurrencySymbol(purchasePrice));
                holder.row.setTag(position);
                // The checkbox is reset first because row views are recycled. It is then checked
                // when StockManagementFragment.checkAll is set, or when any selected StockModel's
                // meal name equals this meal's name.
                holder.checkBox.setChecked(false);
                if (StockManagementFragment.checkAll) {
                    holder.checkBox.setChecked(true);
                } else {
                    for (final StockModel stockModel : AppData.selectedStockOperations) {
                        if (((Meal) mealList.get(position)).getMealName().equals(stockModel.getMeal().getMealName())) {
                            holder.checkBox.setChecked(true);
                        }
                    }
                }
                if (meal.getStockNumber() == null) {
                    holder.tvMealSize.setText(String.valueOf(0));
                } else {
                    holder.tvMealSize.setText(String.valueOf(meal.getStockNumber()));
                    if (holder.mealSizeColors == null) {
                        holder.mealSizeColors = holder.tvMealSize.getTextColors();
                    }
                    // Default colors are restored before the check, so a recycled row does not
                    // keep red. Example: critical 10 and stock 4 turns the count red; a null
                    // critical value leaves it in the default color.
                    holder.tvMealSize.setTextColor(holder.mealSizeColors);
                    if (meal.getCriticalStockNumber() != null) {
                        if (meal.getCriticalStockNumber() > meal.getStockNumber()) {
                            holder.tvMealSize.setTextColor(
                                    LoginActivity.getStringResources().getColor(R.color.reposred));
                        }
                    }
                }
                if (meal.getCriticalStockNumber() == null) {
                    holder.tvCriticalStock.setText(String.valueOf(0));
                } else {
                    holder.tvCriticalStock.setText(String.valueOf(meal.getCriticalStockNumber()));
                }

                // New listeners are attached on every bind, tied to this convertView and the meal
                // at this position, so a recycled view always acts on the meal it currently shows.
                holder.row.setOnClickListener(new StockStatusAdapter$DynamicOnClickListener(this,
                        convertView, ((Meal) mealList.get(position)), R.id.primary_target_stock));

                holder.checkBox.setOnClickListener(new StockStatusAdapter$DynamicOnClickListener(this,
                        convertView, ((Meal) mealList.get(position)), R.id.checkBoxSelectedItem));
            } catch (final Throwable e) {
                log.error("getView error. " + Util.getErrorAndShowMsg(e, (Activity) context));
            }
        }
        return convertView;
    }

    /**
     * Calls each registered AdminStockObserver, cast to StockManagementFragment. A failing
     * observer is recorded, and the loop moves on to the next one.
     */
    public final void notifyObservers(Meal meal, AbstractList selectedMealList, String operationType) {
        for (AdminStockObserver mAdminStockObserver : AppData.mAdminStockObservers) {
            try {
                ((StockManagementFragment) mAdminStockObserver).onDataChanged(meal, selectedMealList, operationType);
            } catch (final Throwable e) {
                final String toastMsg = Util.getErrorMsg(e);
                logger.recordException("notifyObservers", toastMsg, e);

            }
        }
    }

    @SuppressWarnings("nls")
    @Override
    public final void onDataChanged() {
        notifyDataSetChanged();
    }


    /**
     * Row views of one row (fragment_stock_management_item or fragment_stock_review_item), kept
     * as the row's tag.
     */
    public static final class Holder {
        public TextView tvMealName;
        public TextView tvPrice;
        public TextView tvMealSize;
        public TextView tvCriticalStock;
        public TextView tvPurchasePrice;
        public TextView tvBarcode;
        public ImageView imgEnabled;
        public CheckBox checkBox;
        public TextView tvRemain;
        public LinearLayout llchart;
        public LinearLayout row;
        public LinearLayout rowCashStock;
        public ImageView imgChart;
        public LineChart mChart;
        public LinearLayout llimgChart;
        /**
         * Default text colors, cached the first time they are needed so red text can be undone on
         * later binds.
         */
        public ColorStateList remainColors;
        public ColorStateList mealSizeColors;
    }
}
