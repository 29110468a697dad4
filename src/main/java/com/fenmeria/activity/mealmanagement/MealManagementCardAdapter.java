/*
 * Builds grid cards for a list of OrderProduct entries, reusing inflated cards through a Holder
 * kept as the view's tag. Each bind reads the product's type: type 1 is drawn as a meal, and any
 * other type as a dimmed menu with its checkbox hidden. A meal's tick comes from the shared
 * selection, MealManagementFragment.checkAll or a name match in AppData.delOperations.
 * notifyObservers passes tick changes on to every registered delete observer. Errors during a bind
 * are logged, and the view is returned as far as it got bound.
 */
package com.fenmeria.activity.mealmanagement;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.activity.KitchenUserActivityClickListener;
import com.fenmeria.activity.LoginActivityClickListener;
import com.fenmeria.activity.quickorder.OrderProduct;
import com.fenmeria.activity.report.ClickHandler;
import com.fenmeria.adminObservers.AdminDelObserver;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Meal;
import com.fenmeria.model.Menu;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import java.util.ArrayList;

/**
 * The card (grid) form of the meal-management list: one card per OrderProduct of the category.
 * A meal card selects the meal (KitchenUserActivityClickListener 15) and its checkbox marks it for
 * the bulk operations (LoginActivityClickListener 18); a menu card only tells that menus are
 * edited in menu management (ClickHandler 9).
 */
public final class MealManagementCardAdapter extends BaseAdapter {
    public static final LoggerUtil logger = new LoggerUtil(MealManagementCardAdapter.class);
    public FragmentActivity mContext;
    /**
     * Raw list whose elements must each be an OrderProduct, since getView casts them.
     */
    public ArrayList mealList;

    public MealManagementCardAdapter(FragmentActivity context, ArrayList mealList) {
        this.mContext = context;
        this.mealList = mealList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero cards.
        return mealList == null ? 0 : mealList.size();
    }

    @Override
    public Object getItem(int position) {
        return mealList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever entries move.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        try {
            Holder holder;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.fragment_meal_fragment_card_item, parent, false);
                holder = new Holder();
                holder.llCell = view.findViewById(R.id.llAdminMealCardCell);
                holder.tvName = view.findViewById(R.id.txtMealName);
                holder.imgMeal = view.findViewById(R.id.imgMeal);
                holder.imgEnabled = view.findViewById(R.id.imgEnabled);
                holder.checkBox = view.findViewById(R.id.chx);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            // Type 1 products carry a Meal; every other type is cast to Menu in the else branch.
            OrderProduct product = (OrderProduct) mealList.get(position);
            if (product.getType() == 1) {
                Meal meal = (Meal) product.getObject();
                holder.tvName.setText(nameWithPrice(meal.getMealName(), meal.getPrice()));
                // An enabled value of 1 shows the green tick, and any other value shows the
                // no-tick icon.
                holder.imgEnabled.setImageResource(meal.getEnabled() == 1 ? R.drawable.icggreentick : R.drawable.icgnotick);
                // The first image of the meal is the thumbnail. With no images, showImage hides
                // the view.
                showImage(holder.imgMeal, meal.getMealImagesList() != null && !meal.getMealImagesList().isEmpty()
                        ? meal.getMealImagesList().get(0).getImgData() : null);
                // These states are set again because a recycled card may have been a dimmed menu
                // card with a hidden checkbox.
                holder.llCell.setEnabled(true);
                holder.llCell.setAlpha(1f);
                holder.checkBox.setEnabled(true);
                holder.checkBox.setVisibility(View.VISIBLE);
                // A recycled card may come from a checked meal, so the box is set from the
                // pending selection every time.
                boolean checked = MealManagementFragment.checkAll;
                // Meals are matched by name, so a meal sharing its name with any selected meal
                // also shows as ticked.
                if (!checked) {
                    for (Meal selected : AppData.delOperations) {
                        if (meal.getMealName().equals(selected.getMealName())) {
                            checked = true;
                        }
                    }
                }
                holder.checkBox.setChecked(checked);
                holder.llCell.setOnClickListener(new KitchenUserActivityClickListener(this, product, 15));
                holder.checkBox.setOnClickListener(new LoginActivityClickListener(this, 18, holder, meal));
            } else {
                Menu menu = (Menu) product.getObject();
                holder.tvName.setText(nameWithPrice(menu.getMenuName(), menu.getMenuPrice()));
                holder.imgEnabled.setImageResource(menu.getEnabled() == 1 ? R.drawable.icggreentick : R.drawable.icgnotick);
                showImage(holder.imgMeal, menu.getImgData());
                // Only the alpha dims the cell; it stays enabled, so a tap still reaches
                // ClickHandler 9.
                holder.llCell.setAlpha(0.5f);
                holder.checkBox.setEnabled(false);
                holder.checkBox.setVisibility(View.INVISIBLE);
                holder.llCell.setOnClickListener(new ClickHandler(this, 9));
            }
        } catch (Throwable e) {
            logger.recordException("getView", Util.getErrorMsg(e), e);
        }
        return view;
    }

    /**
     * Tells every meal-management delete observer that a meal was ticked or unticked.
     */
    public void notifyObservers(boolean isChecked, Meal meal, boolean isDelExist) {
        // Each observer is cast to MealManagementFragment, so an observer of any other type throws
        // ClassCastException.
        for (AdminDelObserver observer : AppData.mAdminDelObservers) {
            ((MealManagementFragment) observer).onDataChanged(isChecked, meal, isDelExist);
        }
    }

    /**
     * Places the currency symbol by AppData.isSymbolOnLeft. For "Soup" with symbol S and formatted
     * price F, this gives "Soup\n(S F)" on the left, or "Soup\n(F S)" otherwise.
     */
    private static String nameWithPrice(String name, double price) {
        String formatted = Util.FormatDecimal(price);
        if (AppData.isSymbolOnLeft) {
            return name + "\n(" + AppData.symbollocale + " " + formatted + ")";
        }
        return name + "\n(" + formatted + " " + AppData.symbollocale + ")";
    }

    /**
     * INVISIBLE rather than GONE keeps the card's layout the same whether or not it has an image.
     */
    private static void showImage(ImageView imageView, byte[] data) {
        if (data != null && data.length > 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setImageDrawable(null);
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    /** Views of one card, kept as the card's tag. */
    public static class Holder {
        public LinearLayout llCell;
        public TextView tvName;
        public ImageView imgMeal;
        public ImageView imgEnabled;
        public CheckBox checkBox;
    }
}
