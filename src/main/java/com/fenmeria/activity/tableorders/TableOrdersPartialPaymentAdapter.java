/*
 * Builds the rows of a partial-payment list from order cart lines. Each row shows the product
 * name, its unit price (struck through when a discounted price applies), its chosen options, its
 * line total and a paid quantity that two buttons raise or lower. A row reads its cart line from
 * the list passed in, but reads and writes its paid quantity in the shared
 * AppData.ORDER_CART_ITEM_LIST_PARTIAL at the same index, so both lists must stay aligned by
 * position. Each button press puts the line into AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID and
 * passes that list to every registered CashPartialObserver.
 */
package com.fenmeria.activity.tableorders;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.quickorder.OrderCartItem;
import com.fenmeria.activity.quickorder.OrderContentDetail;
import com.fenmeria.activity.quickorder.OrderContentDetail.ContentItem;
import com.fenmeria.cashObserver.CashPartialObserver;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Meal;
import com.fenmeria.model.Menu;
import com.fenmeria.services.MenuService;
import com.fenmeria.services.PropertyService;
import com.fenmeria.util.Util;

import java.text.DecimalFormat;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TableOrdersPartialPaymentAdapter extends BaseAdapter {

    public final static Logger log = LoggerFactory.getLogger(TableOrdersPartialPaymentAdapter.class);

    /**
     * Raw list whose elements are read as OrderCartItem by a cast on every access. The constructor
     * keeps the reference it is given, so changes the caller makes to this list show up on the
     * next bind.
     */
    public final LinkedList orderCartItems;
    public final Context mContext;
    /**
     * Resolves the names of content items on meal rows from their item ids.
     */
    public final PropertyService propertyService;
    /**
     * Resolves the names of content items on menu rows from their item ids.
     */
    public final MenuService menuService;


    /**
     * Both services come from the application component reached through AppData, so that component
     * must exist before the adapter is built.
     */
    public TableOrdersPartialPaymentAdapter(Context c, LinkedList orderCartItems) {
        this.mContext = c;
        this.orderCartItems = orderCartItems;
        this.propertyService = AppData.mainApplication.component.getPropertyService();
        AppData.mainApplication.component.getMealService();
        this.menuService = AppData.mainApplication.component.getMenuService();
    }

    @Override
    public int getCount() {
        // If size() throws, for example because the list is null, the exception is caught and the
        // list shows zero rows.
        try {
            return orderCartItems.size();
        }catch (Throwable tr){
            tr.getStackTrace();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    // item id
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A non-null convertView is a recycled row, and every field below is rewritten so that
        // nothing from its previous position remains.
        View view = convertView;

        TableOrdersPartialPaymentAdapter.Holder holder;
        try {
            if (view != null) {
                // Recycled rows carry the Holder that was stored in their tag when they were first
                // inflated.
                holder = (TableOrdersPartialPaymentAdapter.Holder) view.getTag();
            } else {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so the row gets no layout parameters from the list.
                view = inflater.inflate(R.layout.partial_item, null);

                holder = new TableOrdersPartialPaymentAdapter.Holder();

                holder.txtmealName = (TextView) view.findViewById(R.id.txtmealName);
                holder.txtTotalCount = (TextView) view.findViewById(R.id.txtTotalCount);
                holder.txtTotalPrice = (TextView) view.findViewById(R.id.txtTotalPrice);

                holder.txtAmount = (TextView) view.findViewById(R.id.txtAmount);
                holder.txtTotalPaid = (TextView) view.findViewById(R.id.txtTotalPaid);
                holder.txtdetaildisc = (TextView) view.findViewById(R.id.txtdetaildisc);
                holder.imgButtonAdd = (ImageButton) view.findViewById(R.id.img_meal_add);
                holder.imgButtonRemove = (ImageButton) view.findViewById(R.id.img_meal_remove);
                LinearLayout llOrderInfo = (LinearLayout) view.findViewById(R.id.llOrderInfo);
                holder.txtdetail = (TextView) view.findViewById(R.id.txtdetail);
                holder.txtMealInfoDiger = (TextView) view.findViewById(R.id.txtMealInfoDiger);
                LinearLayout primary_target = (LinearLayout) view.findViewById(R.id.primary_target);

                // A new row starts at a paid quantity of "0" until the binding below sets its real
                // value.
                holder.txtAmount.setText("0");

                // Storing the holder lets later binds skip the findViewById lookups.
                view.setTag(holder);
            }
            // The position indexes orderCartItems; the paid quantity further down is read from
            // AppData.ORDER_CART_ITEM_LIST_PARTIAL at the same position.
            OrderCartItem orderCartItem = (OrderCartItem) orderCartItems.get(position);


            // Type 1 means the wrapped product object is a Meal; any other type is cast to Menu in
            // the else branch.
            if (orderCartItem.getOrderProduct().getType() == 1) {
                Meal meal = (Meal) orderCartItem.getOrderProduct().getObject();
                holder.txtmealName.setText(meal.getMealName());
                // With a discount the original price stays in txtdetail with a strike-through, and
                // the discounted price per unit type goes into txtdetaildisc.
                if (((OrderCartItem) orderCartItems.get(position)).getUnitdiscountPrice() > 0) {
                    holder.txtdetaildisc.setVisibility(View.VISIBLE);
                    holder.txtdetail.setPaintFlags(holder.txtdetail.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    // The cast to int means the ikram line is shown only when the whole part of
                    // the quantity is at least 1. It adds the localized label and the quantity on
                    // a new line.
                    if (((int) ((OrderCartItem) orderCartItems.get(position)).getIkramquantity()) > 0) {
                        if (AppData.isSymbolOnLeft) {
                            holder.txtdetail.setText(  AppData.symbollocale+" "+Util.FormatDecimal(meal.getPrice()));
                            holder.txtdetaildisc.setText( AppData.symbollocale+" "+Util.FormatDecimal(meal.getDiscountPrice())+ " / "+meal.getUnitTypeName()+"\n"+ LoginActivity.getStringResources().getString(R.string.selectikram)+" "+((OrderCartItem) orderCartItems.get(position)).getIkramquantity());
                        } else {
                            holder.txtdetail.setText(Util.FormatDecimal(meal.getPrice()) +" "+ AppData.symbollocale);
                            holder.txtdetaildisc.setText(Util.FormatDecimal(meal.getDiscountPrice()) +" "+ AppData.symbollocale+ " / "+meal.getUnitTypeName()+"\n"+ LoginActivity.getStringResources().getString(R.string.selectikram)+" "+((OrderCartItem) orderCartItems.get(position)).getIkramquantity());
                        }
                    } else {
                        if (AppData.isSymbolOnLeft) {
                            holder.txtdetail.setText(  AppData.symbollocale+" "+Util.FormatDecimal(meal.getPrice()));
                            holder.txtdetaildisc.setText( AppData.symbollocale+" "+Util.FormatDecimal(meal.getDiscountPrice())+ " / "+meal.getUnitTypeName());
                        } else {
                            holder.txtdetail.setText(Util.FormatDecimal(meal.getPrice()) +" "+ AppData.symbollocale);
                            holder.txtdetaildisc.setText(Util.FormatDecimal(meal.getDiscountPrice()) +" "+ AppData.symbollocale+ " / "+meal.getUnitTypeName());
                        }
                    }
                } else {
                    // Clears a strike-through left on a recycled view by a discounted row; the
                    // other paint flags are kept.
                    holder.txtdetail.setPaintFlags(holder.txtdetail.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.txtdetaildisc.setVisibility(View.GONE);
                    // Without a discount, the price, the unit type and any ikram line all go into
                    // txtdetail.
                    if (((int) ((OrderCartItem) orderCartItems.get(position)).getIkramquantity()) > 0) {
                        if (AppData.isSymbolOnLeft) {
                            holder.txtdetail.setText(  AppData.symbollocale+" "+Util.FormatDecimal(meal.getPrice())+ " / "+meal.getUnitTypeName()+"\n"+ LoginActivity.getStringResources().getString(R.string.selectikram)+" "+((OrderCartItem) orderCartItems.get(position)).getIkramquantity());
                        } else {
                            holder.txtdetail.setText(Util.FormatDecimal(meal.getPrice()) +" "+ AppData.symbollocale+ " / "+meal.getUnitTypeName()+"\n"+ LoginActivity.getStringResources().getString(R.string.selectikram)+" "+((OrderCartItem) orderCartItems.get(position)).getIkramquantity());
                        }
                    } else {
                        if (AppData.isSymbolOnLeft) {
                            holder.txtdetail.setText(  AppData.symbollocale+" "+Util.FormatDecimal(meal.getPrice())+ " / "+meal.getUnitTypeName());
                        } else {
                            holder.txtdetail.setText(Util.FormatDecimal(meal.getPrice()) +" "+ AppData.symbollocale+ " / "+meal.getUnitTypeName());
                        }
                    }
                }



            } else {
                // Menu rows show no unit price, so the strike-through, the detail text and the
                // discount view are all reset in case a recycled meal row left them set.
                Menu menu = (Menu) orderCartItem.getOrderProduct().getObject();
                holder.txtmealName.setText(menu.getMenuName());
                holder.txtdetail.setPaintFlags(holder.txtdetail.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                holder.txtdetail.setText("");
                holder.txtdetaildisc.setVisibility(View.GONE);
            }

            // Starts the line total as quantity times unit price, with the discounted price used
            // when it is above zero. For example, 3 units at a discounted price of 4.0 give 12.0.
            // Option and extra prices are added to it further down, once for each unit.
            double price = 0.0;

            if(((OrderCartItem) orderCartItems.get(position)).getUnitdiscountPrice() > 0){
                price = ((OrderCartItem) orderCartItems.get(position)).getMainquantity() * (((OrderCartItem) orderCartItems.get(position)).getUnitdiscountPrice());
            }else{
                price = ((OrderCartItem) orderCartItems.get(position)).getMainquantity() * ((OrderCartItem) orderCartItems.get(position)).getUnitPrice();
            }
            // On every bind the paid total is recalculated from the stored paid quantity, in the
            // same way as the add and remove handlers.
            double bindUnitPrice = ((OrderCartItem) orderCartItems.get(position)).getUnitdiscountPrice() > 0 ? ((OrderCartItem) orderCartItems.get(position)).getUnitdiscountPrice() : ((OrderCartItem) orderCartItems.get(position)).getUnitPrice();
            // The paid total uses the row's full quantity, its paid quantity, the unit price
            // chosen as above and the unit option price.
            double paidTotal = Util.calculatePartialLineTotal(((OrderCartItem) orderCartItems.get(position)).getMainquantity(), AppData.ORDER_CART_ITEM_LIST_PARTIAL.get(position).getPaidquantity(), bindUnitPrice, ((OrderCartItem) orderCartItems.get(position)).getUnitoptionPrice());
            if (AppData.isSymbolOnLeft) {
                holder.txtTotalPaid.setText("( " + AppData.symbollocale + " " + Util.FormatDecimal(paidTotal) + " )");
            } else {
                holder.txtTotalPaid.setText("( " + Util.FormatDecimal(paidTotal) + " " + AppData.symbollocale + " )");
            }
            // A paid quantity of zero or less shows as "0". Any other value is printed with
            // String.valueOf on the double, so 2 shows as "2.0".
            if (AppData.ORDER_CART_ITEM_LIST_PARTIAL.get(position).getPaidquantity() <= 0) {
                holder.txtAmount.setText("0");

            } else {

                double paymnt = AppData.ORDER_CART_ITEM_LIST_PARTIAL.get(position).getPaidquantity();
                holder.txtAmount.setText(String.valueOf(paymnt));


            }

            // The full quantity is shown after the paid amount as " / quantity".
            double mainquantity = ((OrderCartItem) orderCartItems.get(position)).getMainquantity();

            final DecimalFormat format = new DecimalFormat("#0.00");


            int tmp = (int) mainquantity;
            // A fractional quantity is shown with two decimals, so 1.5 shows as " / 1.50", while a
            // whole quantity drops its decimals, so 2.0 shows as " / 2".
            if (mainquantity - tmp > 0) { // 1.5
                holder.txtTotalCount.setText(" / " + format.format(mainquantity));
            } else {
                holder.txtTotalCount.setText(" / " + tmp);
            }
            // Builds one text block from the content items: each item's name on its own line, then
            // its children indented with "->". After the last child of an item comes a blank line,
            // which separates the groups.
            OrderContentDetail orderContentDetail = orderCartItem.getOrderContentDetail();
            if (orderContentDetail != null && (orderContentDetail.getContentItems()).size() > 0) {
                StringBuilder stringBuilderetri = new StringBuilder();


                for (OrderContentDetail.ContentItem item : orderContentDetail.getContentItems()) {


                    if (orderCartItem.getOrderProduct().getType() == 1) {
                        // Meal content items are named through the property service and list only
                        // their options.
                        stringBuilderetri.append(propertyService.getPropItem(item.getItemId()).getName() + "\n");
                        if (item.getContentOptions() != null && item.getContentOptions().size() > 0) {
                            int o = 0;
                            for (ContentItem.ContentOptions options : item.getContentOptions()) {
                                if (o == item.getContentOptions().size() - 1) {
                                    // A priced option is divided by 100, shown with the currency
                                    // symbol and added to the line total once for each unit of the
                                    // full quantity.
                                    if (options.getPropPrice() > 0) {
                                        price = price + (options.getPropPrice() / 100) * ((OrderCartItem) orderCartItems.get(position)).getMainquantity();

                                        String op = Util.formatPriceWithCurrencySymbol(options.getPropPrice() / 100);
                                        stringBuilderetri.append("   ->" + options.getPropName() + "( " + op + " )" + "\n\n");
                                    } else {
                                        stringBuilderetri.append("   ->" + options.getPropName() + "\n\n");
                                    }
                                } else {
                                    if (options.getPropPrice() > 0) {
                                        price = price + (options.getPropPrice() / 100) * ((OrderCartItem) orderCartItems.get(position)).getMainquantity();
                                        String op = Util.formatPriceWithCurrencySymbol(options.getPropPrice() / 100);
                                        stringBuilderetri.append("   ->" + options.getPropName() + "( " + op + " )" + "\n");
                                    } else {
                                        stringBuilderetri.append("   ->" + options.getPropName() + "\n");
                                    }

                                }
                                o++;
                            }

                        }
                    } else {
                        // Menu content items are named through the menu service. The chosen
                        // products are listed first, with any extra price, and then the options.
                        stringBuilderetri.append(menuService.getMenuItem(item.getItemId()).getName() + "\n");
                        if (item.getContentProducts() != null && item.getContentProducts().size() > 0) {
                            int o = 0;
                            for (ContentItem.ContentProducts products : item.getContentProducts()) {
                                if (o == item.getContentProducts().size() - 1) {
                                    // Product extra prices are scaled by 100 and added per unit in
                                    // the same way as option prices.
                                    if (products.getExtraPrice() > 0) {
                                        price = price + (products.getExtraPrice() / 100) * ((OrderCartItem) orderCartItems.get(position)).getMainquantity();
                                        String op = Util.formatPriceWithCurrencySymbol(products.getExtraPrice() / 100);
                                        stringBuilderetri.append("   ->" + products.getMeal().getMealName() + "( " + op + " )" + "\n\n");
                                    } else {
                                        stringBuilderetri.append("   ->" + products.getMeal().getMealName() + "\n\n");
                                    }
                                } else {

                                    if (products.getExtraPrice() > 0) {
                                        price = price + (products.getExtraPrice() / 100) * ((OrderCartItem) orderCartItems.get(position)).getMainquantity();
                                        stringBuilderetri.append("   ->" + products.getMeal().getMealName() + "( " + Util.formatPriceWithCurrencySymbol(products.getExtraPrice() / 100) + " )" + "\n");
                                    } else {
                                        stringBuilderetri.append("   ->" + products.getMeal().getMealName() + "\n");

                                    }

                                }
                                o++;
                            }

                        }
                        // After the products, the options of a menu content item are listed and
                        // priced as they are for meals.
                        if (item.getContentOptions() != null && item.getContentOptions().size() > 0) {
                            int o = 0;
                            for (ContentItem.ContentOptions options : item.getContentOptions()) {
                                if (o == item.getContentOptions().size() - 1) {
                                    if (options.getPropPrice() > 0) {
                                        price = price + (options.getPropPrice() / 100) * ((OrderCartItem) orderCartItems.get(position)).getMainquantity();
                                        stringBuilderetri.append("   ->" + options.getPropName() + "( " + Util.formatPriceWithCurrencySymbol(options.getPropPrice() / 100) + " )" + "\n\n");
                                    } else {
                                        stringBuilderetri.append("   ->" + options.getPropName() + "\n\n");
                                    }
                                } else {
                                    if (options.getPropPrice() > 0) {
                                        price = price + (options.getPropPrice() / 100) * ((OrderCartItem) orderCartItems.get(position)).getMainquantity();
                                        stringBuilderetri.append("   ->" + options.getPropName() + "( " + Util.formatPriceWithCurrencySymbol(options.getPropPrice() / 100) + " )" + "\n");
                                    } else {
                                        stringBuilderetri.append("   ->" + options.getPropName() + "\n");
                                    }

                                }
                                o++;
                            }

                        }
                    }

                }

                holder.txtMealInfoDiger.setText(stringBuilderetri.toString());


            } else {
                // Clearing the text keeps a recycled row from showing the contents of another
                // line.
                holder.txtMealInfoDiger.setText("");
            }

            // The total shown here includes the option and extra prices collected while the
            // content text was built.
            if (AppData.isSymbolOnLeft) {
                holder.txtTotalPrice.setText("( " + AppData.symbollocale + " " + Util.FormatDecimal(price) + " )");
            } else {
                holder.txtTotalPrice.setText("( " + Util.FormatDecimal(price) + " " + AppData.symbollocale + " )");
            }

            // The listeners are set again on every bind, so a recycled row's buttons act on this
            // position and this holder, not on the row it showed before.
            holder.imgButtonAdd.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    // An empty field is reset to "0", and the parse below then stores a paid
                    // quantity of 0.
                    if (holder.txtAmount.getText().toString().equals("")) {

                        holder.txtAmount.setText("0");

                    } else {

                        // Raises the paid quantity one unit at a time, up to the full quantity.
                        // With a full quantity of 2.5, presses give 1.0, then 2.0, then 2.5 (less
                        // than one unit was left), and after that nothing changes because 2.5 is
                        // not below 2.5.
                        double paymnt = Double.parseDouble(holder.txtAmount.getText().toString());

                        if (paymnt < AppData.ORDER_CART_ITEM_LIST_PARTIAL.get(position).getMainquantity()) {
                            if ((AppData.ORDER_CART_ITEM_LIST_PARTIAL.get(position).getMainquantity() - paymnt) > 1) {
                                holder.txtAmount.setText(String.valueOf(paymnt + 1));
                            } else {
                                // Adding and then subtracting paymnt leaves the full quantity, so
                                // the last partial step lands on it exactly.
                                holder.txtAmount.setText(String.valueOf((AppData.ORDER_CART_ITEM_LIST_PARTIAL.get(position).getMainquantity() + paymnt) - paymnt));
                            }


                        }


                    }

                    // The text field is the source of the stored value: whatever the steps above
                    // left in it is parsed and written into the shared partial list.
                    AppData.ORDER_CART_ITEM_LIST_PARTIAL.get(position).setPaidquantity(Double.parseDouble(holder.txtAmount.getText().toString()));
                    // The unit price follows the same rule as the bind: the discounted price when
                    // it is above zero, otherwise the regular price.
                    double unitPrice = ((OrderCartItem) orderCartItems.get(position)).getUnitdiscountPrice() > 0 ? ((OrderCartItem) orderCartItems.get(position)).getUnitdiscountPrice() : ((OrderCartItem) orderCartItems.get(position)).getUnitPrice();
                    double totalPrice = Util.calculatePartialLineTotal(((OrderCartItem) orderCartItems.get(position)).getMainquantity(), ((OrderCartItem) orderCartItems.get(position)).getPaidquantity(), unitPrice, ((OrderCartItem) orderCartItems.get(position)).getUnitoptionPrice());


                    if (AppData.isSymbolOnLeft) {
                        holder.txtTotalPaid.setText("( " + AppData.symbollocale + " " + Util.FormatDecimal(totalPrice) + " )");
                    } else {
                        holder.txtTotalPaid.setText("( " + Util.FormatDecimal(totalPrice) +" "+ AppData.symbollocale+ " )");
                    }

                    // Removing the line before adding it means these handlers never list it twice,
                    // and it ends up at the end of the paid list.
                    if (AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID.size() > 0) {
                        AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID.remove(AppData.ORDER_CART_ITEM_LIST_PARTIAL.get(position));
                    }
                    AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID.add(AppData.ORDER_CART_ITEM_LIST_PARTIAL.get(position));
                    // Every observer receives the whole paid list, not only the line that changed.
                    for (CashPartialObserver observer : AppData.mCashPartialObserver) {
                        observer.onDataChanged(AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID);
                    }
                }
            });


            holder.imgButtonRemove.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    double paymnt = 0.0;

                    // An empty field is reset to "0" before the value is stored.
                    if (holder.txtAmount.getText().toString().equals("")) {

                        holder.txtAmount.setText("0");
                    } else {

                        paymnt = Double.parseDouble(holder.txtAmount.getText().toString());

                        // Any value below one unit goes straight to zero, so 0.5 becomes "0".
                        if (paymnt < 1) {

                            holder.txtAmount.setText("0");
                        } else if (paymnt == 0) {
                        } else {
                            // drop the fractional part first, otherwise one whole unit
                            double decimals = paymnt - (int) paymnt;
                            // With 2.5, the first press gives 2.0, then 1.0, then 0.0, and the
                            // next press turns that into "0" through the branch above.
                            if (decimals > 0) {

                                holder.txtAmount.setText(String.valueOf(paymnt - decimals));
                            } else {
                                holder.txtAmount.setText(String.valueOf(paymnt - 1));
                            }


                        }


                    }

                    // Stores the lowered quantity, recomputes the paid total and updates the paid
                    // list in the same way as the add handler.
                    AppData.ORDER_CART_ITEM_LIST_PARTIAL.get(position).setPaidquantity(Double.parseDouble(holder.txtAmount.getText().toString()));
                    double unitPrice = ((OrderCartItem) orderCartItems.get(position)).getUnitdiscountPrice() > 0 ? ((OrderCartItem) orderCartItems.get(position)).getUnitdiscountPrice() : ((OrderCartItem) orderCartItems.get(position)).getUnitPrice();
                    double totalPrice = Util.calculatePartialLineTotal(((OrderCartItem) orderCartItems.get(position)).getMainquantity(), ((OrderCartItem) orderCartItems.get(position)).getPaidquantity(), unitPrice, ((OrderCartItem) orderCartItems.get(position)).getUnitoptionPrice());


                    if (AppData.isSymbolOnLeft) {
                        holder.txtTotalPaid.setText("( " + AppData.symbollocale + " " + Util.FormatDecimal(totalPrice) + " )");
                    } else {
                        holder.txtTotalPaid.setText("( " + Util.FormatDecimal(totalPrice) +" "+ AppData.symbollocale+ " )");
                    }

                    // Removing the line before adding it keeps it listed once and moves it to the
                    // end of the paid list.
                    if (AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID.size() > 0) {

                        AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID.remove(AppData.ORDER_CART_ITEM_LIST_PARTIAL.get(position));
                    }
                    AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID.add(AppData.ORDER_CART_ITEM_LIST_PARTIAL.get(position));
                    // Observers are notified after every press, even when the quantity was already
                    // zero and did not change.
                    for (CashPartialObserver observer : AppData.mCashPartialObserver) {
                        observer.onDataChanged(AppData.ORDER_CART_ITEM_LIST_PARTIAL_PAID);
                    }


                }
            });
            return view;

        }catch (Throwable tr){
            // Any failure during binding is caught here, and the view is returned as far as it had
            // been built.
            tr.getStackTrace();
        }
        return view;
    }

    /**
     * Caches the row's child views so that recycled rows do not look them up again.
     */
    private static class Holder {
        TextView txtmealName;
        TextView txtTotalCount;
        TextView txtTotalPrice;
        TextView txtAmount;
        TextView txtTotalPaid;
        ImageButton imgButtonAdd;
        ImageButton imgButtonRemove;
        TextView txtdetail;
        TextView txtMealInfoDiger;
        TextView txtdetaildisc;


    }


}
