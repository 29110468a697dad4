/*
 * Binds the quick order summary list: each row shows one OrderCartItem from quickList with its
 * name and unit price, its quantity, the ikram and zayi counts, its chosen options or menu
 * contents, and a line total that getView works out while binding. Rows are recycled through a
 * Holder kept as the view tag, so getView sets each style it toggles (strike-through, visibility,
 * colours, background) on both branches. Row clicks write the chosen item into the shared
 * AppData.selectedItemFromCart and the last clicked id and type, then drive the owning
 * QuickOrderFragment: its category pager, its quantity buttons and its product dialog. Quantity
 * changes go to cartItemListener.onIncreaseSelected and onDecreaseSelected, through buttons on
 * tablets and through swipes on phones. Separate dialogs edit the ikram and zayi counts and the
 * per-product note.
 */
package com.fenmeria.activity.quickorder;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bupos.R;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.cloud.dagger.AppComponent;
import com.fenmeria.cloud.dagger.DaggerAppComponent;
import com.fenmeria.cloud.dagger.MainApplication;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealCategory;
import com.fenmeria.model.Menu;
import com.fenmeria.services.MenuService;
import com.fenmeria.services.PropertyService;
import com.fenmeria.util.ProductNoteConfirmClickListener;
import com.fenmeria.util.ScreenOrientationManager;
import com.fenmeria.util.Util;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Positions in every method index quickList directly, and each element is cast to OrderCartItem,
 * so the list must hold only OrderCartItem instances or binding stops in getView's catch.
 */
public final class QuickOrderSummaryAdapter extends BaseAdapter {
    public static final Logger log = LoggerFactory.getLogger(QuickOrderSummaryAdapter.class);
    /**
     * Kept by reference, not copied. getView and every click handler read this list when they run,
     * so a change the caller makes shows up on the next bind, and a handler looks up whatever item
     * sits at its captured position at click time.
     */
    public final LinkedList quickList;
    /**
     * Not read by the adapter itself; it is only handed on to ProductNoteConfirmClickListener when
     * a note dialog is confirmed.
     */
    public final List orderItems;
    /**
     * Looks up property item names for the option lines of meal rows.
     */
    public final PropertyService propertyService;
    /**
     * Receives the increase and decrease requests. The adapter also reaches the owning
     * QuickOrderFragment through it to open dialogs and restyle the quantity buttons.
     */
    public final QuickOrderCartItemListener cartItemListener;
    /**
     * Looks up menu item names for the content lines of menu rows.
     */
    public final MenuService menuService;
    /**
     * Stores the lists and the listener as given and takes services from the application's Dagger
     * component. AppData.mainApplication must already hold a component, or requireNonNull throws
     * NullPointerException during construction. The component is cast to DaggerAppComponent, so
     * any other AppComponent implementation fails here with ClassCastException.
     */
    public QuickOrderSummaryAdapter(FragmentActivity context, LinkedList customItem, List orderItems, QuickOrderCartItemListener cartItemListener) {
        mContext = context;
        this.quickList = customItem;
        this.orderItems = orderItems;
        this.cartItemListener = cartItemListener;

        // The component is fetched and checked again before each service getter, so each getter
        // sees the component current at that moment.
        AppComponent appComponent = AppData.mainApplication.getAppComponent();
        Objects.requireNonNull(appComponent);
        DaggerAppComponent daggerAppComponent = (DaggerAppComponent) appComponent;
        propertyService = daggerAppComponent.getPropertyService();

        appComponent = AppData.mainApplication.getAppComponent();
        Objects.requireNonNull(appComponent);
        daggerAppComponent = (DaggerAppComponent) appComponent;
        daggerAppComponent.getMealService();

        appComponent = AppData.mainApplication.getAppComponent();
        Objects.requireNonNull(appComponent);
        daggerAppComponent = (DaggerAppComponent) appComponent;
        menuService = daggerAppComponent.getMenuService();
    }
    /**
     * Used only to get the LayoutInflater system service when a row has to be inflated.
     */
    public final Context mContext;

    @Override
    public final int getCount() {
        try{
            return quickList.size();
        }catch (Throwable ex){
            ex.getStackTrace();
        }
        return 0;
    }

    @Override
    public final Object getItem(int position) {
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        Holder holder;
        try {
            // Inflates and looks up views only when the list has no recycled view to offer.
            // Recycled rows reuse the Holder stored in their tag.
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                // Phones use the compact layout and all other screens use the big one. Both
                // layouts must have the same view ids, because the same lookups follow.
                if (ScreenOrientationManager.isScreenSetForPhone()) {
                    // Inflating with a null parent means the layout's root layout_ attributes are
                    // not applied from the ListView.
                    row = inflater.inflate(R.layout.fragment_quickorder_summary_item, null);
                } else {
                    row = inflater.inflate(R.layout.fragment_quickorder_summary_item_big, null);
                }
                holder = new Holder();
                // The ids txtUserName, txtRole and txtUserIP hold the name, the quantity and the
                // unit price in these layouts.
                holder.mealName = (TextView) row.findViewById(R.id.txtUserName);
                holder.mealQuantity = (TextView) row.findViewById(R.id.txtRole);
                holder.mealPrice = (TextView) row.findViewById(R.id.txtUserIP);
                holder.mealDiscountPrice = (TextView) row.findViewById(R.id.txtDiscount);
                holder.llListItem = (LinearLayout) row.findViewById(R.id.llListItem);
                holder.imgButtonAdd = (ImageButton) row.findViewById(R.id.img_meal_add);
                holder.imgButtonRemove = (ImageButton) row.findViewById(R.id.img_meal_remove);
                holder.llInfoOrder = (LinearLayout) row.findViewById(R.id.llOrderInfo);
                holder.ll = (LinearLayout) row.findViewById(R.id.primary_target);
                holder.totalPrice = (TextView) row.findViewById(R.id.txtTotalOrder);
                holder.mealInfoDiger = (TextView) row.findViewById(R.id.txtMealInfoDiger);
                holder.txtmultiply = (TextView) row.findViewById(R.id.txtMultiply);
                holder.txtikram = (TextView) row.findViewById(R.id.txtikram);
                holder.txtzayi = (TextView) row.findViewById(R.id.txtzayi);
                holder.imgikram = (ImageView) row.findViewById(R.id.imgikram);
                holder.llikram = (LinearLayout) row.findViewById(R.id.llikram);
                holder.llikraminfo = (LinearLayout) row.findViewById(R.id.llikraminfo);
                holder.llmealnote = (LinearLayout) row.findViewById(R.id.llmealnote);
                holder.imgnote = (ImageView) row.findViewById(R.id.imgnote);
                row.findViewById(R.id.tvProductNoteTitle);
                // Storing the holder in the tag lets later binds of this view skip every
                // findViewById call above.
                row.setTag(holder);
            } else {
                // Assumes every convertView came from this adapter, so its tag is a Holder; any
                // other tag makes the cast throw into the catch below.
                holder = (Holder) row.getTag();

            }
            // Set again on each bind, which replaces the listener from the previous bind. The
            // pointer shows a hand while a mouse is over the row and an arrow when it leaves.
            // Returning false leaves the view's normal hover handling in place.
            holder.ll.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_HOVER_ENTER:
                            v.setPointerIcon(PointerIcon.getSystemIcon(v.getContext(), PointerIcon.TYPE_HAND));
                            break;
                        case MotionEvent.ACTION_HOVER_MOVE:
                            break;
                        case MotionEvent.ACTION_HOVER_EXIT:
                            v.setPointerIcon(PointerIcon.getSystemIcon(v.getContext(), PointerIcon.TYPE_ARROW));
                            break;
                    }
                    return false;
                }
            });
            // Type 1 means the product object is a Meal. Any other type is cast to Menu, so only
            // these two kinds can reach this adapter.
            OrderCartItem orderCartItem = (OrderCartItem) quickList.get(position);
            if (orderCartItem.getOrderProduct().getType() == 1) {
                Meal meal = (Meal) orderCartItem.getOrderProduct().getObject();
                holder.mealName.setText(meal.getMealName());
                // With a discount price above zero, the regular price is struck through and the
                // discount price is shown next to it carrying the unit suffix. Without one, the
                // regular price alone carries the suffix.
                if (meal.getDiscountPrice() > 0) {
                    holder.mealDiscountPrice.setVisibility(View.VISIBLE);
                    // ORing in the flag keeps the TextView's other paint flags intact.
                    holder.mealPrice.setPaintFlags(holder.mealPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    // AppData.isSymbolOnLeft only decides where the currency symbol goes: symbol,
                    // space, amount when true, and amount, space, symbol when false. The same rule
                    // is used for every price this adapter prints.
                    if (AppData.isSymbolOnLeft) {
                        holder.mealPrice.setText(AppData.symbollocale + " " + Util.FormatDecimal(meal.getPrice()));
                        holder.mealDiscountPrice.setText(AppData.symbollocale + " " + Util.FormatDecimal(meal.getDiscountPrice()) + " / " + meal.getUnitTypeName());
                    } else {
                        holder.mealPrice.setText(Util.FormatDecimal(meal.getPrice()) + " " + AppData.symbollocale);
                        holder.mealDiscountPrice.setText(Util.FormatDecimal(meal.getDiscountPrice()) + " " + AppData.symbollocale + " / " + meal.getUnitTypeName());
                    }
                } else {
                    // Clears the strike-through left on a recycled row that showed a discount.
                    // Other paint flags of the price view are kept.
                    holder.mealPrice.setPaintFlags(holder.mealPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    // GONE rather than INVISIBLE, so a recycled row that showed a discount does
                    // not keep its empty space.
                    holder.mealDiscountPrice.setVisibility(View.GONE);
                    if (AppData.isSymbolOnLeft) {
                        holder.mealPrice.setText(AppData.symbollocale + " " + Util.FormatDecimal(meal.getPrice()) + " / " + meal.getUnitTypeName());
                    } else {
                        holder.mealPrice.setText(Util.FormatDecimal(meal.getPrice()) + " " + AppData.symbollocale + " / " + meal.getUnitTypeName());
                    }
                }
            } else {
                // Menus are always priced per piece, so the suffix comes from the Piece string
                // resource instead of a unit type name.
                Menu menu = (Menu) orderCartItem.getOrderProduct().getObject();
                holder.mealName.setText(menu.getMenuName());
                if (menu.getDiscountPrice() > 0) {
                    holder.mealDiscountPrice.setVisibility(View.VISIBLE);
                    holder.mealPrice.setPaintFlags(holder.mealPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    if (AppData.isSymbolOnLeft) {
                        holder.mealPrice.setText(AppData.symbollocale + " " + Util.FormatDecimal(menu.getMenuPrice()));
                        holder.mealDiscountPrice.setText(AppData.symbollocale + " " + Util.FormatDecimal(menu.getDiscountPrice()) + " / " + LoginActivity.getStringResources().getString(R.string.Piece));
                    } else {
                        holder.mealPrice.setText(Util.FormatDecimal(menu.getMenuPrice()) + " " + AppData.symbollocale);
                        holder.mealDiscountPrice.setText(Util.FormatDecimal(menu.getDiscountPrice()) + " " + AppData.symbollocale + " / " + LoginActivity.getStringResources().getString(R.string.Piece));
                    }
                } else {
                    // Same reset as for meals: it clears the strike-through a recycled discounted
                    // row may still carry.
                    holder.mealPrice.setPaintFlags(holder.mealPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.mealDiscountPrice.setVisibility(View.GONE);
                    if (AppData.isSymbolOnLeft) {
                        holder.mealPrice.setText(AppData.symbollocale + " " + Util.FormatDecimal(menu.getMenuPrice()) + " / " + LoginActivity.getStringResources().getString(R.string.Piece));
                    } else {
                        holder.mealPrice.setText(Util.FormatDecimal(menu.getMenuPrice()) + " " + AppData.symbollocale + " / " + LoginActivity.getStringResources().getString(R.string.Piece));
                    }
                }
            }

            // Whole quantities show as integers and fractional ones with three decimals. For
            // example 2.0 shows "2" and 1.25 shows "1.250", using the default locale's decimal
            // separator.
            double quantity = ((OrderCartItem) quickList.get(position)).getMainquantity();
            double total = 0;
            DecimalFormat df = new DecimalFormat("#0.000");
            int quantsym = (int) quantity;
            if ((quantity - quantsym) > 0) {

                holder.mealQuantity.setText(df.format(quantity));
            } else {
                holder.mealQuantity.setText(String.valueOf(quantsym));
            }
            // Hidden first and shown again only if the ikram or the zayi count is above zero, so a
            // recycled row never keeps the box from its earlier item.
            holder.llikraminfo.setVisibility(View.GONE);
            // Both counts are truncated to int before they are tested and printed, so 2.7 shows as
            // 2 and 0.5 hides the label.
            int ikramquant = (int) ((OrderCartItem) quickList.get(position)).getIkramquantity();
            if (ikramquant > 0) {
                holder.llikraminfo.setVisibility(View.VISIBLE);
                holder.txtikram.setVisibility(View.VISIBLE);
                holder.txtikram.setText(LoginActivity.getStringResources().getString(R.string.selectikram) + " " + ikramquant);
            } else {
                // INVISIBLE rather than GONE keeps the label's space, so the zayi label beside it
                // does not shift position when only one count is present.
                holder.txtikram.setVisibility(View.INVISIBLE);
            }
            int zayiquant = (int) ((OrderCartItem) quickList.get(position)).getZayiquantity();
            if (zayiquant > 0) {
                holder.llikraminfo.setVisibility(View.VISIBLE);
                holder.txtzayi.setVisibility(View.VISIBLE);
                holder.txtzayi.setText(LoginActivity.getStringResources().getString(R.string.selectzayi) + " " + zayiquant);
            } else {
                holder.txtzayi.setVisibility(View.INVISIBLE);
            }
            // The line total starts as the unit price times the main quantity, using the
            // discounted unit price whenever the item's total discount price is above zero. For
            // example, unit price 10, discounted unit price 8 and main quantity 3 give 24. Option
            // and content extras are added to this below.
            if (((OrderCartItem) quickList.get(position)).getTotaldiscountPrice() > 0) {
                total = ((OrderCartItem) quickList.get(position)).getUnitdiscountPrice()
                        * ((OrderCartItem) quickList.get(position)).getMainquantity();
            } else {
                total = ((OrderCartItem) quickList.get(position)).getUnitPrice()
                        * ((OrderCartItem) quickList.get(position)).getMainquantity();
            }

            // Content details produce both the multi-line description and the extras added to
            // total. With no detail or no content items, the block is hidden and total stays the
            // base price.
            OrderContentDetail orderContentDetail = orderCartItem.getOrderContentDetail();
            if (orderContentDetail != null && orderContentDetail.getContentItems().size() > 0) {
                holder.llInfoOrder.setVisibility(View.VISIBLE);
                StringBuilder stringBuilder = new StringBuilder();
                // Each content item adds its own name line followed by indented "   ->" lines for
                // its choices. Meal rows look the name up in propertyService, and menu rows look
                // it up in menuService. An exception from either lookup ends binding through the
                // outer catch.
                for (OrderContentDetail.ContentItem contentItem : orderContentDetail.getContentItems()) {
                    if (orderCartItem.getOrderProduct().getType() == 1) {
                        stringBuilder.append(propertyService.getPropItem(contentItem.getItemId()).getName());
                        stringBuilder.append("\n");
                        if (contentItem.getContentOptions() != null && contentItem.getContentOptions().size() > 0) {
                            // index marks the last option so that it ends with a blank line, which
                            // separates this content item from the next one. For example, options
                            // A (price 0) and B (price 150) give "   ->A\n   ->B( price )\n\n".
                            int index = 0;

                            for (OrderContentDetail.ContentItem.ContentOptions contentOptions : contentItem.getContentOptions()) {
                                if (index == contentItem.getContentOptions().size() - 1) {
                                    if (contentOptions.getPropPrice() > 0) {
                                        // Option prices are kept in hundredths of the currency
                                        // unit. Each priced option adds price / 100 per unit of
                                        // the row's quantity, so a price of 200 with quantity 3
                                        // adds 6 to total.
                                        total = total + ((contentOptions.getPropPrice() / 100) * quantity);
                                        stringBuilder.append("   ->");
                                        stringBuilder.append(contentOptions.getPropName());
                                        stringBuilder.append("( ");
                                        // The label shows the option price for a single unit, not
                                        // multiplied by the quantity.
                                        stringBuilder.append(Util.formatPriceWithCurrencySymbol((contentOptions.getPropPrice() / 100.0)));
                                        stringBuilder.append(" )");
                                        stringBuilder.append("\n\n");
                                    } else {
                                        stringBuilder.append("   ->");
                                        stringBuilder.append(contentOptions.getPropName());
                                        stringBuilder.append("\n\n");
                                    }
                                } else {
                                    if (contentOptions.getPropPrice() > 0) {
                                        total = total + ((contentOptions.getPropPrice() / 100) * quantity);
                                        stringBuilder.append("   ->");
                                        stringBuilder.append(contentOptions.getPropName());
                                        stringBuilder.append("( ");
                                        stringBuilder.append(Util.formatPriceWithCurrencySymbol((contentOptions.getPropPrice() / 100.0)));
                                        stringBuilder.append(" )");
                                        stringBuilder.append("\n");
                                    } else {
                                        stringBuilder.append("   ->");
                                        stringBuilder.append(contentOptions.getPropName());
                                        stringBuilder.append("\n");
                                    }
                                }
                                index++;
                            }
                        }
                    } else {
                        // Menu rows list the chosen products first, then the options, under the
                        // same content item name.
                        stringBuilder.append(menuService.getMenuItem(contentItem.getItemId()).getName());
                        stringBuilder.append("\n");
                        if (contentItem.getContentProducts() != null && contentItem.getContentProducts().size() > 0) {
                            int index = 0;

                            // Each chosen product shows its meal name. A positive extra price,
                            // kept in hundredths, is added per unit of quantity the same way
                            // option prices are, so an extra of 100 with quantity 2 adds 2.
                            for (OrderContentDetail.ContentItem.ContentProducts contentProducts : contentItem.getContentProducts()) {
                                if (index == contentItem.getContentProducts().size() - 1) {
                                    if (contentProducts.getExtraPrice() > 0) {
                                        total = total + ((contentProducts.getExtraPrice() / 100) * quantity);
                                        stringBuilder.append("   ->");
                                        stringBuilder.append(contentProducts.getMeal().getMealName());
                                        stringBuilder.append("( ");
                                        stringBuilder.append(Util.formatPriceWithCurrencySymbol((contentProducts.getExtraPrice() / 100.0)));
                                        stringBuilder.append(" )");
                                        stringBuilder.append("\n\n");
                                    } else {
                                        stringBuilder.append("   ->");
                                        stringBuilder.append(contentProducts.getMeal().getMealName());
                                        stringBuilder.append("\n\n");
                                    }
                                } else {
                                    if (contentProducts.getExtraPrice() > 0) {
                                        total = total + ((contentProducts.getExtraPrice() / 100) * quantity);
                                        stringBuilder.append("   ->");
                                        stringBuilder.append(contentProducts.getMeal().getMealName());
                                        stringBuilder.append("( ");
                                        stringBuilder.append(Util.formatPriceWithCurrencySymbol((contentProducts.getExtraPrice() / 100.0)));
                                        stringBuilder.append(" )");
                                        stringBuilder.append("\n");
                                    } else {
                                        stringBuilder.append("   ->");
                                        stringBuilder.append(contentProducts.getMeal().getMealName());
                                        stringBuilder.append("\n");
                                    }
                                }
                                index++;
                            }
                        }
                        // Menu options follow the products with the same last-line and pricing
                        // rules as meal options, so a content item with both lists gets two
                        // blank-line endings.
                        if (contentItem.getContentOptions() != null && contentItem.getContentOptions().size() > 0) {
                            int index = 0;

                            for (OrderContentDetail.ContentItem.ContentOptions contentOptions : contentItem.getContentOptions()) {
                                if (index == contentItem.getContentOptions().size() - 1) {
                                    if (contentOptions.getPropPrice() > 0) {
                                        total = total + ((contentOptions.getPropPrice() / 100) * quantity);
                                        stringBuilder.append("   ->");
                                        stringBuilder.append(contentOptions.getPropName());
                                        stringBuilder.append("( ");
                                        stringBuilder.append(Util.formatPriceWithCurrencySymbol((contentOptions.getPropPrice() / 100.0)));
                                        stringBuilder.append(" )");
                                        stringBuilder.append("\n\n");
                                    } else {
                                        stringBuilder.append("   ->");
                                        stringBuilder.append(contentOptions.getPropName());
                                        stringBuilder.append("\n\n");
                                    }
                                } else {
                                    if (contentOptions.getPropPrice() > 0) {
                                        total = total + ((contentOptions.getPropPrice() / 100) * quantity);
                                        stringBuilder.append("   ->");
                                        stringBuilder.append(contentOptions.getPropName());
                                        stringBuilder.append("( ");
                                        stringBuilder.append(Util.formatPriceWithCurrencySymbol((contentOptions.getPropPrice() / 100.0)));
                                        stringBuilder.append(" )");
                                        stringBuilder.append("\n");
                                    } else {
                                        stringBuilder.append("   ->");
                                        stringBuilder.append(contentOptions.getPropName());
                                        stringBuilder.append("\n");
                                    }
                                }
                                index++;
                            }
                        }
                    }
                }
                // Text is only set when details exist. Otherwise the enclosing layout is hidden,
                // so text left over from a recycled row's earlier item is not visible.
                holder.mealInfoDiger.setText(stringBuilder.toString());
            } else {
                holder.llInfoOrder.setVisibility(View.GONE);
            }
            // Shows total after every extra has been added, so the figure includes the base price
            // and all priced options and products.
            if (AppData.isSymbolOnLeft) {
                holder.totalPrice.setText(AppData.symbollocale + " " + Util.FormatDecimal(total));
            } else {
                holder.totalPrice.setText(Util.FormatDecimal(total) + " " + AppData.symbollocale);
            }
            // Renumbers every item in the global AppData.ORDER_CART_ITEM_LIST to its current index
            // on each bind, so positions stay correct after items are added or removed. The row
            // click handler later passes item.getPosition() to OrderProductDialog.
            for (int j = 0; j < AppData.ORDER_CART_ITEM_LIST.size(); j++) {
                AppData.ORDER_CART_ITEM_LIST.get(j).setPosition(j);
            }
            // Highlighting is by reference identity: only the exact OrderCartItem object held in
            // AppData.selectedItemFromCart is drawn blue with white text, and an equal but
            // different object stays white.
            if (AppData.selectedItemFromCart != null && AppData.selectedItemFromCart == quickList.get(position)) {
                if (ScreenOrientationManager.isScreenSetForPhone()) {
                    holder.llListItem.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.blue_rectangle_with_corners_summary, MainApplication.appContext.getTheme()));
                } else {
                    holder.llListItem.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.blue_rectangle_with_corners_summary_big, MainApplication.appContext.getTheme()));
                }
                holder.mealName.setTextColor(Color.WHITE);
                holder.mealInfoDiger.setTextColor(Color.WHITE);
                holder.mealPrice.setTextColor(Color.WHITE);
                holder.mealDiscountPrice.setTextColor(Color.WHITE);
                holder.mealQuantity.setTextColor(Color.WHITE);
                holder.totalPrice.setTextColor(Color.WHITE);
                holder.txtmultiply.setTextColor(Color.WHITE);
                // The ikram icon gets the same drawable in both states. It is set anyway, together
                // with the other styling of the row.
                holder.imgikram.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.imgikram, MainApplication.appContext.getTheme()));
            } else {
                if (ScreenOrientationManager.isScreenSetForPhone()) {
                    holder.llListItem.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.white_rectangle_with_corners_summary, MainApplication.appContext.getTheme()));
                } else {
                    holder.llListItem.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.white_rectangle_with_corners_summary_big, MainApplication.appContext.getTheme()));
                }
                // Unselected rows take the login_text_color resource for every text view that a
                // selected row turns white, so switching back fully undoes the highlight.
                holder.mealName.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
                holder.mealInfoDiger.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
                holder.mealPrice.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
                holder.mealDiscountPrice.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
                holder.mealQuantity.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
                holder.totalPrice.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
                holder.txtmultiply.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
                holder.imgikram.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.imgikram, MainApplication.appContext.getTheme()));
            }
            // Opens the ikram/zayi dialog for the item found at this position when clicked, not at
            // bind time. The dialog starts from the item's current counts, and confirming hands
            // the edited values to IkramZayiConfirmClickListener along with the cart presenter.
            holder.llikram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderCartItem item = (OrderCartItem) quickList.get(position);
                    QuickOrderFragment.logger.userAction("Siparis Ozeti ekraninda IKRAM tiklandi");
                    // The fragment reached through the listener supplies the activity, the current
                    // order action type and the presenter; the presenter's zzb field is cast to
                    // QuickOrderCartInteractor.
                    QuickOrderFragment fragment = cartItemListener.this$0;
                    FragmentActivity activity = fragment.requireActivity();
                    int orderActionType = fragment.order_action_type;
                    QuickOrderCartInteractor interactor = (QuickOrderCartInteractor) fragment.quickOrderCartPresenter.zzb;
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
                    View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_ikram, null);
                    builder.setView(dialogView);
                    // The counts and the main quantity are truncated to int, so the dialog only
                    // ever edits whole numbers; a main quantity of 2.5 is passed on as 2.
                    String ikramQuantity = String.valueOf((int) item.getIkramquantity());
                    String zayiQuantity = String.valueOf((int) item.getZayiquantity());
                    int mainQuantity = (int) item.getMainquantity();
                    Button confirmButton = (Button) dialogView.findViewById(R.id.confirm_button);
                    Button cancelButton = (Button) dialogView.findViewById(R.id.cancel_button);
                    LinearLayout llImgDecrease = (LinearLayout) dialogView.findViewById(R.id.llimgdecrease);
                    ImageView imgDecrease = (ImageView) dialogView.findViewById(R.id.imgdecrease);
                    TextView txtIkramQuantity = (TextView) dialogView.findViewById(R.id.txtikramquantity);
                    LinearLayout llImgIncrease = (LinearLayout) dialogView.findViewById(R.id.llimgincrease);
                    ImageView imgIncrease = (ImageView) dialogView.findViewById(R.id.imgincrease);
                    LinearLayout llImgDecreaseZayi = (LinearLayout) dialogView.findViewById(R.id.llimgdecreasezayi);
                    ImageView imgDecreaseZayi = (ImageView) dialogView.findViewById(R.id.imgdecreasezayi);
                    TextView txtZayiQuantity = (TextView) dialogView.findViewById(R.id.txtikramquantityzayi);
                    LinearLayout llImgIncreaseZayi = (LinearLayout) dialogView.findViewById(R.id.llimgincreasezayi);
                    ImageView imgIncreaseZayi = (ImageView) dialogView.findViewById(R.id.imgincreasezayi);
                    LinearLayout llZayi = (LinearLayout) dialogView.findViewById(R.id.llzayi);
                    confirmButton.setText(LoginActivity.getStringResources().getString(R.string.ok));
                    cancelButton.setText(LoginActivity.getStringResources().getString(R.string.cancel));
                    txtIkramQuantity.setText(ikramQuantity);
                    txtZayiQuantity.setText(zayiQuantity);
                    // waste quantity is only offered outside of quick orders
                    if (orderActionType != Constants.OrderActionType.QUICK_ORDER.getCode()
                            && orderActionType != Constants.OrderActionType.TABLE_QUICK_ORDER.getCode()) {
                        llZayi.setVisibility(View.VISIBLE);
                    } else {
                        llZayi.setVisibility(View.GONE);
                    }
                    // Created before the listeners are attached, because the confirm and cancel
                    // listeners take the dialog as an argument.
                    AlertDialog dialog = builder.create();
                    confirmButton.setOnClickListener(new IkramZayiConfirmClickListener(interactor,
                            txtIkramQuantity, txtZayiQuantity, item, mainQuantity, fragment.quickOrderCartPresenter, dialog));
                    // The boxes around the plus and minus images get their own listeners, which
                    // receive the image and a code from 0 to 3; the images themselves get the
                    // listeners that change the counts.
                    llImgIncrease.setOnClickListener(new IkramZayiImageBoxClickListener(imgIncrease, 0));
                    llImgDecrease.setOnClickListener(new IkramZayiImageBoxClickListener(imgDecrease, 1));
                    // Increase listeners receive the count they change first and the other count
                    // second. The zayi listener swaps the two text views and passes 1 instead of
                    // 0, so both counts can be weighed against the same item.
                    imgIncrease.setOnClickListener(new IkramZayiIncreaseClickListener(txtIkramQuantity,
                            txtZayiQuantity, item, 0));
                    imgDecrease.setOnClickListener(new IkramZayiDecreaseClickListener(txtIkramQuantity, 0));
                    llImgIncreaseZayi.setOnClickListener(new IkramZayiImageBoxClickListener(imgIncreaseZayi, 2));
                    llImgDecreaseZayi.setOnClickListener(new IkramZayiImageBoxClickListener(imgDecreaseZayi, 3));
                    imgIncreaseZayi.setOnClickListener(new IkramZayiIncreaseClickListener(txtZayiQuantity,
                            txtIkramQuantity, item, 1));
                    imgDecreaseZayi.setOnClickListener(new IkramZayiDecreaseClickListener(txtZayiQuantity, 1));
                    // Cancel only needs the dialog; the counts shown in the dialog are not written
                    // back.
                    cancelButton.setOnClickListener(new QuickOrderDialogCancelClickListener(dialog, 27));
                    // The analytics event is logged after the dialog is shown, with state set to
                    // true, each time the dialog opens, whether or not it is later confirmed.
                    dialog.show();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("state", true);
                    FirebaseAnalytics.getInstance(fragment.requireContext()).logEvent("quickSale_Ikram_Zayi", bundle);
                }
            });
            // Every listener below captures this holder, the one belonging to the view being
            // bound, and uses it to restyle the row when a click or swipe happens.
            final Holder finalholder = holder;
            // The icon forwards its click to llikram, so both open the same dialog.
            holder.imgikram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalholder.llikram.performClick();
                }
            });
            // Updated on every bind. The swipe handler reads it when a swipe opens, while the
            // click handlers use the position captured by their closures. Both agree because every
            // handler is replaced on each bind.
            holder.position = position;
            // Opens the note dialog for the item found at this position when clicked, prefilled
            // with item.productNote. Saving is left to ProductNoteConfirmClickListener, which
            // receives the listener, the edit field, the item, orderItems, the dialog and 8.
            holder.llmealnote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderCartItem item = (OrderCartItem) quickList.get(position);
                    QuickOrderFragment.logger.userAction("Urun bazli not ekle tiklandi");
                    QuickOrderFragment fragment = cartItemListener.this$0;
                    View dialogView = LayoutInflater.from(fragment.requireContext())
                            .inflate(R.layout.dialog_product_note, null);
                    TextView tvProductNoteTitle = (TextView) dialogView.findViewById(R.id.tvProductNoteTitle);
                    EditText etProductNote = (EditText) dialogView.findViewById(R.id.etProductNote);
                    Button confirmButton = (Button) dialogView.findViewById(R.id.confirm_button);
                    Button cancelButton = (Button) dialogView.findViewById(R.id.cancel_button);
                    Object product = item.getOrderProduct().getObject();
                    // Only meal rows set the dialog title, to the meal name; menu rows keep the
                    // layout's own title text.
                    if (product instanceof Meal) {
                        tvProductNoteTitle.setText(((Meal) product).getMealName());
                    }
                    etProductNote.setText(item.productNote);
                    AlertDialog dialog = new AlertDialog.Builder(fragment.requireContext()).setView(dialogView).create();
                    confirmButton.setOnClickListener(new ProductNoteConfirmClickListener(cartItemListener,
                            etProductNote, item, orderItems, dialog, 8));
                    cancelButton.setOnClickListener(new QuickOrderDialogCancelClickListener(dialog, 29));
                    dialog.show();
                }
            });
            holder.imgnote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalholder.llmealnote.performClick();

                }
            });
            // Selects the item: it records it as the last clicked product and as
            // AppData.selectedItemFromCart, moves the category pager to its category, opens
            // OrderProductDialog when the product has choices, and marks the quantity button that
            // matches the item's quantity.
            holder.llListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skips everything when the list has shrunk since this row was bound and the
                    // captured position is no longer valid.
                    if (quickList.size() > position){
                        if (((OrderCartItem) quickList.get(position)).getOrderProduct().getType() == 1) {
                            // The id and type are written here and again below, both times with
                            // the same values: type 1 with the meal's getId() for meals, type 0
                            // with getMenuId() for menus.
                            AppData.setLastClickedMealId(((Meal) ((OrderCartItem) quickList.get(position)).getOrderProduct().getObject()).getId());
                            AppData.setLastClickedMealType(1);
                            AppData.selectedItemFromCart = (OrderCartItem) quickList.get(position);
                        } else {
                            AppData.setLastClickedMealId(((Menu) ((OrderCartItem) quickList.get(position)).getOrderProduct().getObject()).getMenuId());
                            AppData.setLastClickedMealType(0);
                            AppData.selectedItemFromCart = (OrderCartItem) quickList.get(position);
                        }
                        OrderCartItem item = (OrderCartItem) quickList.get(position);
                        QuickOrderFragment fragment = cartItemListener.this$0;
                        if (item.getOrderProduct().getType() == 1) {
                            Meal meal = (Meal) item.getOrderProduct().getObject();
                            AppData.setLastClickedMealId(meal.getId());
                            AppData.setLastClickedMealType(1);
                            // The category is looked up by name for meals and by id for menus.
                            // Pager pages are offset by one from categoryPosition, so a category
                            // at position 3 selects page index 2.
                            MealCategory mealCategory = fragment.mealCategoryService.getMealCategory(meal.getCategoryName());
                            QuickOrderFragment.mViewPager.setCurrentItem(mealCategory.getCategoryPosition() - 1);
                            // Meals open the product dialog only when they have property items to
                            // choose from, while menus always open it.
                            // createLeftSideOrderSummaryWithNumerator runs on every path, before
                            // any dialog is shown.
                            if (fragment.propertyService.getPropertyItemList(meal.getId()).size() > 0) {
                                fragment.createLeftSideOrderSummaryWithNumerator();
                                // The dialog receives the product id, its type and the item's
                                // position, which getView kept in step with the index in
                                // AppData.ORDER_CART_ITEM_LIST.
                                DialogFragment productDialog = OrderProductDialog.newInstance(meal.getId(), item.getOrderProduct().getType(), item.getPosition());
                                FragmentManager fm = fragment.requireActivity().getSupportFragmentManager();
                                FragmentTransaction transaction = fm.beginTransaction();
                                productDialog.show(transaction, "Menu");
                            } else {
                                fragment.createLeftSideOrderSummaryWithNumerator();
                            }

                        } else {
                            Menu menu = (Menu) item.getOrderProduct().getObject();
                            AppData.setLastClickedMealId(menu.getMenuId());
                            AppData.setLastClickedMealType(0);
                            MealCategory mealCategory = fragment.mealCategoryService.getMealCategoryWithId(menu.getCategoryId());
                            QuickOrderFragment.mViewPager.setCurrentItem(mealCategory.getCategoryPosition() - 1);
                            fragment.createLeftSideOrderSummaryWithNumerator();
                            // For menus the dialog gets menu.getId(), while the last clicked id
                            // above uses getMenuId().
                            DialogFragment productDialog = OrderProductDialog.newInstance(menu.getId(), item.getOrderProduct().getType(), item.getPosition());
                            FragmentManager fm = fragment.requireActivity().getSupportFragmentManager();
                            FragmentTransaction transaction = fm.beginTransaction();
                            productDialog.show(transaction, "Menu");
                        }
                        // highlight the quantity button matching the selected item
                        double qua = item.getQuantity();

                        // Each preset button's text is parsed as a double and compared with the
                        // item's quantity. The match is drawn blue with white text and every other
                        // button white. Each text must parse as a number, because parseDouble
                        // throws NumberFormatException and this handler runs outside getView's
                        // catch.
                        for (Button button : fragment.buttons) {
                            if (button.getText().toString().equals("") && button.getText().toString().endsWith(".")) {
                                continue;
                            }
                            if (Double.compare(qua, Double.parseDouble(button.getText().toString())) == 0) {
                                button.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.blue_rectangle_with_corners_summary_big, MainApplication.appContext.getTheme()));
                                button.setTextColor(Color.WHITE);
                            } else {
                                button.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.white_rectangle_with_corners_summary_big, MainApplication.appContext.getTheme()));
                                button.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
                            }
                        }
                        // The second button set is only touched when the fragment reports a
                        // non-landscape orientation.
                        if (!QuickOrderFragment.isOrientationLandscape()) {
                            for (Button button : fragment.buttonsOS) {
                                if (button.getText().toString().equals("") && button.getText().toString().endsWith(".")) {
                                    continue;
                                }
                                if (Double.compare(qua, Double.parseDouble(button.getText().toString())) == 0) {
                                    button.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.blue_rectangle_with_corners_summary_big, MainApplication.appContext.getTheme()));
                                    button.setTextColor(Color.WHITE);
                                } else {
                                    button.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.white_rectangle_with_corners_summary_big, MainApplication.appContext.getTheme()));
                                    button.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
                                }
                            }
                        }

                        // The special button is reset to white first, and is highlighted again
                        // below only when no preset button matches.
                        fragment.btnSpecial.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.white_rectangle_with_corners_summary_big, MainApplication.appContext.getTheme()));
                        fragment.btnSpecial.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
                        if (!QuickOrderFragment.isOrientationLandscape()) {
                            fragment.btnSpecialOS.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.white_rectangle_with_corners_summary_big, MainApplication.appContext.getTheme()));
                            fragment.btnSpecialOS.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
                        }
                        // flag ends up true only when no preset button in either set matches the
                        // quantity. For example, with presets 1, 2 and 3 and quantity 2.5, the
                        // special button shows the value formatted by
                        // Util.FormatDecimalForQuantity and turns blue.
                        boolean flag = true;
                        for (Button button : fragment.buttons) {
                            if (Double.compare(qua, Double.parseDouble(button.getText().toString())) == 0) {
                                flag = false;
                            }
                        }
                        if (!QuickOrderFragment.isOrientationLandscape()) {
                            for (Button button : fragment.buttonsOS) {
                                if (Double.compare(qua, Double.parseDouble(button.getText().toString())) == 0) {
                                    flag = false;
                                }
                            }
                        }
                        if (flag) {
                            fragment.btnSpecial.setText(Util.FormatDecimalForQuantity(item.getQuantity()));
                            fragment.btnSpecial.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.blue_rectangle_with_corners_summary_big, MainApplication.appContext.getTheme()));
                            fragment.btnSpecial.setTextColor(Color.WHITE);
                            if (!QuickOrderFragment.isOrientationLandscape()) {
                                fragment.btnSpecialOS.setText(Util.FormatDecimalForQuantity(item.getQuantity()));
                                fragment.btnSpecialOS.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.blue_rectangle_with_corners_summary_big, MainApplication.appContext.getTheme()));
                                fragment.btnSpecialOS.setTextColor(Color.WHITE);
                            }
                        } else {
                            fragment.btnSpecial.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.white_rectangle_with_corners_summary_big, MainApplication.appContext.getTheme()));
                            fragment.btnSpecial.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
                            if (!QuickOrderFragment.isOrientationLandscape()) {
                                fragment.btnSpecialOS.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.white_rectangle_with_corners_summary_big, MainApplication.appContext.getTheme()));
                                fragment.btnSpecialOS.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
                            }
                        }

                        // Asks the category pager to refresh its pages after the selected product
                        // and page have changed, when it has an adapter.
                        if (QuickOrderFragment.mViewPager.getAdapter() != null) {
                            QuickOrderFragment.mViewPager.getAdapter().notifyDataSetChanged();
                        }
                        // Restyles only this row right away. Other rows, including the one
                        // selected before, change on their next bind in getView, which compares
                        // them against AppData.selectedItemFromCart.
                        if (!ScreenOrientationManager.isScreenSetForTablet) {
                            finalholder.llListItem.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.blue_rectangle_with_corners_summary, MainApplication.appContext.getTheme()));
                        } else {
                            finalholder.llListItem.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.blue_rectangle_with_corners_summary_big, MainApplication.appContext.getTheme()));
                        }
                        finalholder.mealName.setTextColor(Color.WHITE);
                        finalholder.mealInfoDiger.setTextColor(Color.WHITE);
                        finalholder.mealPrice.setTextColor(Color.WHITE);
                        finalholder.mealDiscountPrice.setTextColor(Color.WHITE);
                        finalholder.mealQuantity.setTextColor(Color.WHITE);
                        finalholder.totalPrice.setTextColor(Color.WHITE);
                        finalholder.txtmultiply.setTextColor(Color.WHITE);
                        finalholder.imgikram.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.imgikram, MainApplication.appContext.getTheme()));
                    }
                }
            });
            // Clicks on the details block and on the outer layout are forwarded to llListItem, so
            // they select the item the same way a click on the row does.
            holder.llInfoOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalholder.llListItem.performClick();
                }
            });
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalholder.llListItem.performClick();
                }
            });
            //if screen size big and data are exist
            if (ScreenOrientationManager.isScreenSetForTablet && AppData.ORDER_CART_ITEM_LIST.size() > 0) {
                // On tablets the plus and minus buttons draw this row as selected and then pass
                // the item to the listener, guarded by the same size check as the row click. They
                // do not change AppData.selectedItemFromCart.
                holder.imgButtonAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tablet flag is read again at click time, so the drawable follows the
                        // value the flag has when the button is clicked.
                        if (!ScreenOrientationManager.isScreenSetForTablet) {
                            finalholder.llListItem.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.blue_rectangle_with_corners_summary, MainApplication.appContext.getTheme()));
                        } else {
                            finalholder.llListItem.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.blue_rectangle_with_corners_summary_big, MainApplication.appContext.getTheme()));
                        }
                        finalholder.mealName.setTextColor(Color.WHITE);
                        finalholder.mealInfoDiger.setTextColor(Color.WHITE);
                        finalholder.mealPrice.setTextColor(Color.WHITE);
                        finalholder.mealDiscountPrice.setTextColor(Color.WHITE);
                        finalholder.mealQuantity.setTextColor(Color.WHITE);
                        finalholder.totalPrice.setTextColor(Color.WHITE);
                        finalholder.txtmultiply.setTextColor(Color.WHITE);
                        finalholder.imgikram.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.imgikram, MainApplication.appContext.getTheme()));
                        if (quickList.size() > position)
                            cartItemListener.onIncreaseSelected((OrderCartItem) quickList.get(position));
                    }
                });
                holder.imgButtonRemove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!ScreenOrientationManager.isScreenSetForTablet) {
                            finalholder.llListItem.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.blue_rectangle_with_corners_summary, MainApplication.appContext.getTheme()));
                        } else {
                            finalholder.llListItem.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.blue_rectangle_with_corners_summary_big, MainApplication.appContext.getTheme()));
                        }
                        finalholder.mealName.setTextColor(Color.WHITE);
                        finalholder.mealInfoDiger.setTextColor(Color.WHITE);
                        finalholder.mealPrice.setTextColor(Color.WHITE);
                        finalholder.mealDiscountPrice.setTextColor(Color.WHITE);
                        finalholder.mealQuantity.setTextColor(Color.WHITE);
                        finalholder.totalPrice.setTextColor(Color.WHITE);
                        finalholder.txtmultiply.setTextColor(Color.WHITE);
                        finalholder.imgikram.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.imgikram, MainApplication.appContext.getTheme()));
                        if (quickList.size() > position)
                            cartItemListener.onDecreaseSelected((OrderCartItem) quickList.get(position));
                    }
                });
            }
            // On phones the quantity changes by swipe instead of buttons. The swipe setup is
            // redone on each bind, because a recycled row may still carry a disabled swipe from
            // its last use.
            if (ScreenOrientationManager.isScreenSetForPhone() && AppData.ORDER_CART_ITEM_LIST.size() > 0) {
                // Taken from the row instead of the holder, so the lookup runs on every phone
                // bind.
                SwipeLayout swipeLayout = (SwipeLayout) row.findViewById(R.id.swipe);
                swipeLayout.setLeftSwipeEnabled(true);
                swipeLayout.setRightSwipeEnabled(true);
                swipeLayout.setBottomSwipeEnabled(true);
                swipeLayout.setTopSwipeEnabled(true);
                // Turns swipe back on here, undoing the disable that onOpen applies after each
                // handled swipe; without this, a row swiped once would stay locked.
                swipeLayout.setSwipeEnabled(true);
                swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
                // A left drag pulls out bottom_wrapper and a right drag pulls out bottom_wrapper2,
                // and onOpen maps these edges to increase and decrease.
                swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeLayout.findViewById(R.id.bottom_wrapper));
                swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.bottom_wrapper2));
                SwipeLayout finalSwipeLayout = swipeLayout;
                // Clears the listeners from earlier binds, because otherwise each rebind of a
                // recycled row would stack another listener and a single swipe would change the
                // quantity several times.
                swipeLayout.removeAllSwipeListener();
                swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                    @Override
                    public void onStartOpen(SwipeLayout swipeLayout) {
                        // When a swipe starts, the four action views bounce for 500 ms after a 100
                        // ms delay.
                        YoYo.with(Techniques.Bounce).duration(500).delay(100).playOn(swipeLayout.findViewById(R.id.trash));
                        YoYo.with(Techniques.Bounce).duration(500).delay(100).playOn(swipeLayout.findViewById(R.id.trash1));
                        YoYo.with(Techniques.Bounce).duration(500).delay(100).playOn(swipeLayout.findViewById(R.id.txtAdd));
                        YoYo.with(Techniques.Bounce).duration(500).delay(100).playOn(swipeLayout.findViewById(R.id.txtDelete));
                    }

                    @Override
                    public void onOpen(SwipeLayout layout) {
                        // Swipe is disabled after the first handled open, so repeated open events
                        // do nothing until the next bind enables it again; each swipe therefore
                        // changes the quantity by exactly one call.
                        if (finalSwipeLayout.isSwipeEnabled()) {

                            // swiping from the left increases, from the right decreases the quantity
                            if (finalSwipeLayout.getDragEdge() == SwipeLayout.DragEdge.Left) {
                                // Closed and disabled before the listener call, so the row snaps
                                // back and cannot fire again while the cart is updating. The
                                // right-edge branch does the same in the opposite order.
                                finalSwipeLayout.close();
                                finalSwipeLayout.setSwipeEnabled(false);
                                if (!ScreenOrientationManager.isScreenSetForTablet) {
                                    finalholder.llListItem.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.blue_rectangle_with_corners_summary, MainApplication.appContext.getTheme()));
                                } else {
                                    finalholder.llListItem.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.blue_rectangle_with_corners_summary_big, MainApplication.appContext.getTheme()));
                                }
                                finalholder.mealName.setTextColor(Color.WHITE);
                                finalholder.mealInfoDiger.setTextColor(Color.WHITE);
                                finalholder.mealPrice.setTextColor(Color.WHITE);
                                finalholder.mealDiscountPrice.setTextColor(Color.WHITE);
                                finalholder.mealQuantity.setTextColor(Color.WHITE);
                                finalholder.totalPrice.setTextColor(Color.WHITE);
                                finalholder.txtmultiply.setTextColor(Color.WHITE);
                                finalholder.imgikram.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.imgikram, MainApplication.appContext.getTheme()));
                                // The item is read through finalholder.position at swipe time,
                                // which matches the position of this row's last bind.
                                cartItemListener.onIncreaseSelected((OrderCartItem) quickList.get(finalholder.position));

                            }
                            if (finalSwipeLayout.getDragEdge() == SwipeLayout.DragEdge.Right) {
                                finalSwipeLayout.setSwipeEnabled(false);
                                finalSwipeLayout.close();
                                if (!ScreenOrientationManager.isScreenSetForTablet) {
                                    finalholder.llListItem.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.blue_rectangle_with_corners_summary, MainApplication.appContext.getTheme()));
                                } else {
                                    finalholder.llListItem.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.blue_rectangle_with_corners_summary_big, MainApplication.appContext.getTheme()));
                                }
                                finalholder.mealName.setTextColor(Color.WHITE);
                                finalholder.mealInfoDiger.setTextColor(Color.WHITE);
                                finalholder.mealPrice.setTextColor(Color.WHITE);
                                finalholder.mealDiscountPrice.setTextColor(Color.WHITE);
                                finalholder.mealQuantity.setTextColor(Color.WHITE);
                                finalholder.totalPrice.setTextColor(Color.WHITE);
                                finalholder.txtmultiply.setTextColor(Color.WHITE);
                                finalholder.imgikram.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.imgikram, MainApplication.appContext.getTheme()));
                                cartItemListener.onDecreaseSelected((OrderCartItem) quickList.get(finalholder.position));

                            }
                        }
                    }
                });
            }
        } catch (Throwable ex) {
            // Any Throwable raised while binding is caught and discarded, and the row is returned
            // bound only up to the failing step. If inflation itself failed, row is still the
            // convertView that was passed in.
            ex.getStackTrace();
        }
        return row;
    }

    /**
     * Caches one row's child views so a recycled row is rebound without new lookups; it stays
     * attached to its view through the tag for as long as the view is recycled.
     */
    public static final class Holder {
        public TextView mealName;
        public TextView mealQuantity;
        public TextView mealPrice;
        public TextView mealDiscountPrice;
        public LinearLayout llListItem;
        public ImageButton imgButtonAdd;
        public ImageButton imgButtonRemove;
        public LinearLayout llInfoOrder;
        public LinearLayout ll;
        public TextView totalPrice;
        public TextView mealInfoDiger;
        public TextView txtmultiply;
        public TextView txtikram;
        public TextView txtzayi;
        public ImageView imgikram;
        public LinearLayout llikram;
        public LinearLayout llikraminfo;
        public LinearLayout llmealnote;
        public ImageView imgnote;
        /**
         * Position from the last bind of this row. The swipe handler reads it to pick the item to
         * increase or decrease.
         */
        public int position;
    }

}
