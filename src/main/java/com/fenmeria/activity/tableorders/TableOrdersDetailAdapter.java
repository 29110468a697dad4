/*
 * Binds a list of order items to list rows. Each row shows the item's name, unit price, quantity
 * and line total, a text block of chosen extras, and two optional sub-rows, ikram and zayi, whose
 * totals carry a minus sign. The constructor takes the meal and menu services from the application
 * component. getView then reads one Order.OrderItem per position, looks up its name and price
 * through those services by item id and history id, and fills a recycled Holder. Quantities are
 * read in thousandths and option or product surcharges in hundredths, and each amount is scaled
 * before display. A failure while binding is logged and shown as a toast rather than thrown.
 */
package com.fenmeria.activity.tableorders;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.cloud.dagger.AppComponent;
import com.fenmeria.model.AppData;
import com.fenmeria.model.MealHistory;
import com.fenmeria.model.MenuHistory;
import com.fenmeria.model.Order;
import com.fenmeria.services.MealService;
import com.fenmeria.services.MenuService;
import com.fenmeria.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class TableOrdersDetailAdapter.
 */
public final class TableOrdersDetailAdapter extends BaseAdapter {

	/**
	 * Shared by all instances and only used to record failures caught in getView.
	 */
	public static final Logger log = LoggerFactory.getLogger(TableOrdersDetailAdapter.class);

	/**
	 * Used to inflate rows and, in the error path of getView, cast to Activity to post a toast, so
	 * it must be an Activity.
	 */
	public final Context mContext;
	public final MealService mealService;
	public final MenuService menuService;
	/**
	 * Held as passed in. Every element is cast to Order.OrderItem in getView, so any other element
	 * sends that row into the error path.
	 */
	public final List orderItemList;

	public TableOrdersDetailAdapter(FragmentActivity context, List itemList, ArrayList products, ArrayList productOptions) {
		mContext = context;
		orderItemList = itemList;
		// The services come from the application-wide component, so AppData.mainApplication must
		// be set before any adapter is built.
		AppComponent component = AppData.mainApplication.component;
		mealService = component.getMealService();
		menuService = component.getMenuService();
		component.getPropertyService();
	}

	public int getCount() {

		// One row per order item; getView reads rows by position instead of going through getItem.
		return orderItemList.size();
	}

	public Object getItem(int position) {

		return null;
	}

	public long getItemId(int position) {

		return 0;
	}

	/**
	 * Builds or refreshes the row for one position. The item's type selects the meal path or the
	 * menu path. Both compute a main total and, for nonzero ikram and zayi quantities, separate
	 * totals that use the same unit price and per-unit surcharges.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder = null;
		View view = convertView;
		try {
			Order.OrderItem orderItem = (Order.OrderItem) orderItemList.get(position);
			String propListStr;
			String propItemName;
			double mealPrice = 0.0f;
			double propExtraPrice = 0.0f;
			double quantity, quantityik, quantityzay, totalPrice, totalikPrice, ikPrice, zayiPrice;

			// A null convertView means there is no row to recycle, so the layout is inflated and
			// its views are cached in a Holder stored as the tag. Otherwise the cached Holder is
			// reused, so findViewById runs once per row view.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.fragmet_order_detail_adapter_item, null);
				holder = new Holder();
				view.setTag(holder);

				holder.txtOrderMealName = (TextView) view.findViewById(R.id.txtMealName);
				holder.txtMealPrice = (TextView) view.findViewById(R.id.txtMealPrice);
				holder.txtMealSize = (TextView) view.findViewById(R.id.txtMealSize);
				holder.txtTotalPrice = (TextView) view.findViewById(R.id.txtTotalPrice);
				holder.txtPropList = (TextView) view.findViewById(R.id.txtInfoPropList);
				holder.llExtraPropLine = (LinearLayout) view.findViewById(R.id.llExtraPropLine);

				holder.txtMealPriceikram = (TextView) view.findViewById(R.id.txtMealPriceikram);
				holder.txtMealSizeikram = (TextView) view.findViewById(R.id.txtMealSizeikram);
				holder.txtTotalPriceikram = (TextView) view.findViewById(R.id.txtTotalPriceikram);
				holder.llikram = (LinearLayout) view.findViewById(R.id.llikram);

				holder.txtMealPricezayi = (TextView) view.findViewById(R.id.txtMealPricezayi);
				holder.txtMealSizezayi = (TextView) view.findViewById(R.id.txtMealSizezayi);
				holder.txtTotalPricezayi = (TextView) view.findViewById(R.id.txtTotalPricezayi);
				holder.llzayi = (LinearLayout) view.findViewById(R.id.llzayi);
			}
			else {
				holder = (Holder) view.getTag();
			}

			String orderMealName;

			// type 1 is a single meal, anything else is a menu
			if (orderItem.getType() == 1) {

				// Looks up the meal as it was when ordered, using its history id. If that record
				// is missing, the latest history entry for the same meal is used instead.
				MealHistory meal = mealService.getMealFromHistory(orderItem.getItemId(), orderItem.getItemHistoryId());
				if (meal == null) {
					meal = mealService.getLastMealFromHistory(orderItem.getItemId());
				}

				// Visibility is reset on every bind because a recycled row may have had this block
				// hidden for an earlier item.
				holder.llExtraPropLine.setVisibility(View.VISIBLE);
				orderMealName = meal.getMealName();
				// A positive discount price replaces the list price; zero or below means there is
				// no discount. This price is used as stored, unlike option surcharges, which are
				// divided by 100.
				if (meal.getDiscountPrice() > 0.0f) {
					mealPrice = meal.getDiscountPrice();
				}
				else {
					mealPrice = meal.getPrice();
				}
				// Stored quantities are in thousandths, so 2500 becomes 2.5. The ikram, zayi and
				// ready amounts are scaled the same way.
				quantity = orderItem.getQuantity() / 1000.0;
				quantityik = (double) orderItem.getIkram() / 1000f;
				quantityzay = (double) orderItem.getZayi() / 1000f;
				double readyQuantity = (double) orderItem.getReadyQuantity() / 1000f;
				// The exact comparison holds because both values go through the same scaling. With
				// 2000 ready of 2000 ordered the size text turns green; with 1000 of 2000 it keeps
				// the normal color.
				if (readyQuantity == quantity) {
					holder.txtMealSize.setTextColor(LoginActivity.getStringResources().getColor(R.color.reposgreen));
				}
				else {
					holder.txtMealSize.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
				}
				// Three separate surcharge sums are kept so that the main, ikram and zayi totals
				// each add surcharges times their own quantity. The sums start at zero on every
				// call, so nothing carries over from a recycled row.
				int propCount = 0;
				double propListPrice = 0.0f;
				double propListPriceik = 0.0f;
				double propListPricezay = 0.0f;
				ArrayList<String> uniqueItems = new ArrayList<String>();
				// If the option list is null or empty, the extras block is hidden and every
				// surcharge sum stays zero.
				if (orderItem.getOrderItemOptionList() != null) {
					if (orderItem.getOrderItemOptionList().size() > 0) {
						StringBuilder propListsb = new StringBuilder();
						for (Order.OrderItem.OrderItemOption orderItemOption : orderItem.getOrderItemOptionList()) {
							propItemName = orderItemOption.getPropItemName();

							// Options are grouped by item name. The '*' header line is written the
							// first time a name appears in this row, and each option then adds a
							// '->' line beneath it.
							if (!uniqueItems.contains(propItemName)) {
								uniqueItems.add(propItemName);
								propListsb.append("  *").append(propItemName).append("\n");
							}

							// The last option ends with a blank line instead of a single newline.
							// Otherwise both branches add the same amounts.
							if (propCount == orderItem.getOrderItemOptionList().size() - 1) {
								if (orderItemOption.getPropPrice() > 0.0f) {
									// Each surcharge is in hundredths and is multiplied by each
									// quantity. A surcharge of 150 adds 3.0 to the main sum at
									// quantity 2.0 and 0.75 to the ikram sum at an ikram quantity
									// of 0.5.
									propListPrice += ((orderItemOption.getPropPrice() / 100.0f) * quantity);
									propListPriceik += ((orderItemOption.getPropPrice() / 100.0f) * quantityik);
									propListPricezay += ((orderItemOption.getPropPrice() / 100.0f) * quantityzay);
									propExtraPrice = orderItemOption.getPropPrice();
									double extraPrice = orderItemOption.getPropPrice() / 100d;
									propListsb.append("   ->").append((orderItemOption.getPropName())).append("( ").append(Util.formatPriceWithCurrencySymbol(extraPrice)).append(" )").append("\n\n");
								}
								else {
									propListsb.append("   ->").append((orderItemOption.getPropName())).append("\n\n");
								}
							}
							else {
								if (orderItemOption.getPropPrice() > 0.0f) {
									propExtraPrice = orderItemOption.getPropPrice();
									propListPrice += ((orderItemOption.getPropPrice() / 100.0f) * quantity);
									propListPriceik += ((orderItemOption.getPropPrice() / 100.0f) * quantityik);
									propListPricezay += ((orderItemOption.getPropPrice() / 100.0f) * quantityzay);
									double extraPrice = orderItemOption.getPropPrice() / 100d;
									propListsb.append("   ->").append((orderItemOption.getPropName())).append("( ").append(Util.formatPriceWithCurrencySymbol(extraPrice)).append(" )").append("\n");
								}
								else {
									propListsb.append("   ->").append((orderItemOption.getPropName())).append("\n");
								}
							}
							propCount++;
						}
						propListStr = propListsb.toString();

						holder.txtPropList.setText(propListStr);
					}
					else {
						holder.llExtraPropLine.setVisibility(View.GONE);
					}
				}
				else {
					holder.llExtraPropLine.setVisibility(View.GONE);
				}

				holder.txtOrderMealName.setText(orderMealName);
				// The unit price is rounded once through Util.FormatDecimalDouble, and that same
				// figure appears on the main, ikram and zayi rows.
				double formattedMealPrice = Util.FormatDecimalDouble(mealPrice);
				// symbolright holds the symbol followed by a space and goes before the amount when
				// AppData.isSymbolOnLeft is set. symbolleft holds a space followed by the symbol
				// and goes after the amount otherwise.
				String symbolleft = " " + AppData.symbollocale;
				String symbolright = AppData.symbollocale + " ";


				if (AppData.isSymbolOnLeft) {
					holder.txtMealPrice.setText(symbolright + Util.FormatDecimal(formattedMealPrice) + " ");
				}
				else {
					holder.txtMealPrice.setText(Util.FormatDecimal(formattedMealPrice) + symbolleft);
				}

				// String concatenation prints the double in Java's default form, so 2500 shows as
				// ' x 2.5' and 1000 as ' x 1.0'.
				holder.txtMealSize.setText(" x " + quantity);

				// Take a unit price of 10.0, quantity 2.0 and one option with surcharge 150: the
				// total is 10.0 * 2.0 + 3.0 = 23.0, which is then rounded for display.
				totalPrice = mealPrice * quantity + propListPrice;
				totalPrice = Util.FormatDecimalDouble(totalPrice);

				if (AppData.isSymbolOnLeft) {
					holder.txtTotalPrice.setText(symbolright + Util.FormatDecimal(totalPrice) + " ");
				}
				else {
					holder.txtTotalPrice.setText(Util.FormatDecimal(totalPrice) + symbolleft);
				}

				// The 0 is widened to double, so the ikram row is hidden only when its scaled
				// quantity is exactly zero. A row recycled with this container hidden gets it
				// shown again otherwise.
				if (quantityik == (0l)) {
					holder.llikram.setVisibility(View.GONE);
				}
				else {
					holder.llikram.setVisibility(View.VISIBLE);
					if (AppData.isSymbolOnLeft) {
						holder.txtMealPriceikram.setText(symbolright + Util.FormatDecimal(formattedMealPrice) + " ");
					}
					else {
						holder.txtMealPriceikram.setText(Util.FormatDecimal(formattedMealPrice) + symbolleft);
					}
					holder.txtMealSizeikram.setText(" x " + quantityik);

					// Uses the shared unit price with the ikram surcharge sum, and the result is
					// shown with a leading minus sign.
					ikPrice = mealPrice * quantityik + propListPriceik;
					ikPrice = Util.FormatDecimalDouble(ikPrice);

					if (AppData.isSymbolOnLeft) {
						holder.txtTotalPriceikram.setText("-" + symbolright + Util.FormatDecimal(ikPrice) + " ");
					}
					else {
						holder.txtTotalPriceikram.setText("-" + Util.FormatDecimal(ikPrice) + symbolleft);
					}
				}

				// Works like the ikram row but uses the zayi quantity and the zayi surcharge sum.
				if (quantityzay == (0l)) {
					holder.llzayi.setVisibility(View.GONE);
				}
				else {
					holder.llzayi.setVisibility(View.VISIBLE);

					if (AppData.isSymbolOnLeft) {
						holder.txtMealPricezayi.setText(symbolright + Util.FormatDecimal(formattedMealPrice) + " ");
					}
					else {
						holder.txtMealPricezayi.setText(Util.FormatDecimal(formattedMealPrice) + symbolleft);
					}
					holder.txtMealSizezayi.setText(" x " + quantityzay);

					zayiPrice = mealPrice * quantityzay + propListPricezay;
					zayiPrice = Util.FormatDecimalDouble(zayiPrice);

					if (AppData.isSymbolOnLeft) {
						holder.txtTotalPricezayi.setText("-" + symbolright + Util.FormatDecimal(zayiPrice) + " ");
					}
					else {
						holder.txtTotalPricezayi.setText("-" + Util.FormatDecimal(zayiPrice) + symbolleft);
					}
				}
			}
			else {
				// On the menu path, the menu record is taken by item id and history id, and its
				// name and price feed the same display steps as the meal path.
				MenuHistory menu = menuService.getMenuFromHistory(orderItem.getItemId(), orderItem.getItemHistoryId());
				holder.llExtraPropLine.setVisibility(View.VISIBLE);
				orderMealName = menu.getMenuName();

				if (menu.getDiscountPrice() > 0.0f) {
					mealPrice = menu.getDiscountPrice();
				}
				else {
					mealPrice = menu.getPrice();
				}
				quantity = orderItem.getQuantity() / 1000.0;
				quantityik = orderItem.getIkram() / 1000.0;
				quantityzay = orderItem.getZayi() / 1000.0;
				double readyQuantity = (double) orderItem.getReadyQuantity() / 1000f;
				if (readyQuantity == quantity) {
					holder.txtMealSize.setTextColor(LoginActivity.getStringResources().getColor(R.color.reposgreen));
				}
				else {
					holder.txtMealSize.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
				}
				int propCount = 0;
				double propListPrice = 0.0f;
				double propListPriceik = 0.0f;
				double propListPricezay = 0.0f;
				ArrayList<String> uniqueItems = new ArrayList<String>();
				// The extras block is hidden when both the product list and the option list are
				// null, or when neither has any entry. Products are written first and options
				// after them, sharing one list of header names already written.
				if (orderItem.getOrderItemOptionList() == null && orderItem.getOrderItemProductList() == null) {
					holder.llExtraPropLine.setVisibility(View.GONE);
				}
				else {
					if ((orderItem.getOrderItemOptionList() != null && orderItem.getOrderItemOptionList().size() > 0) || (orderItem.getOrderItemProductList() != null && orderItem.getOrderItemProductList().size() > 0)) {
						StringBuilder propListsb = new StringBuilder();
						// Each product line is named after its meal record, found by history id
						// with the same fallback to the latest entry as the meal path.
						if (orderItem.getOrderItemProductList() != null)
						for (Order.OrderItem.OrderItemProduct orderItemOption : orderItem.getOrderItemProductList()) {
							propItemName = orderItemOption.getPropItemName();
							if (!uniqueItems.contains(propItemName)) {
								uniqueItems.add(propItemName);
								propListsb.append("  *").append(propItemName).append("\n");
							}
							MealHistory meal = mealService.getMealFromHistory(orderItemOption.getMealId(), orderItemOption.getMealHistoryId());
							if (meal == null) {
								meal = mealService.getLastMealFromHistory(orderItemOption.getMealId());
							}
							// Here the surcharge times the quantity is divided by 100, so an extra
							// price of 250 at quantity 2.0 adds 5.0.
							if (propCount == orderItem.getOrderItemProductList().size() - 1) {
								if (orderItemOption.getExtraPrice() > 0.0f) {
									propListPrice += (((orderItemOption.getExtraPrice())) * quantity) / 100;
									propListPriceik += (((orderItemOption.getExtraPrice())) * quantityik) / 100;
									propListPricezay += (((orderItemOption.getExtraPrice())) * quantityzay) / 100;
									propExtraPrice = orderItemOption.getExtraPrice();
									double extraPrice = orderItemOption.getExtraPrice() / 100d;
									propListsb.append("     ->").append((meal.getMealName())).append("( ").append(Util.formatPriceWithCurrencySymbol(extraPrice)).append(" )").append("\n\n");
								}
								else {
									propListsb.append("     ->").append((meal.getMealName())).append("\n\n");
								}
							}
							else {
								// For products other than the last, the extra price is added to
								// all three sums whatever its sign. The positive check only
								// decides whether the amount appears in the label.
								propListPrice += (((orderItemOption.getExtraPrice())) * quantity) / 100;
								propListPriceik += (((orderItemOption.getExtraPrice())) * quantityik) / 100;
								propListPricezay += (((orderItemOption.getExtraPrice())) * quantityzay) / 100;
								propExtraPrice = orderItemOption.getExtraPrice();
								if (orderItemOption.getExtraPrice() > 0.0f)
								{
									double extraPrice = orderItemOption.getExtraPrice() / 100d;
									propListsb.append("     ->").append((meal.getMealName())).append("( ").append(Util.formatPriceWithCurrencySymbol(extraPrice)).append(" )").append("\n");
								} else {
									propListsb.append("     ->").append((meal.getMealName())).append("\n");
								}
							}
							propCount++;
						}

						// This counter runs separately from the product loop, so the closing blank
						// line goes after the last option rather than the last entry overall.
						int propsCount = 0;
						if (orderItem.getOrderItemOptionList() != null)
						for (Order.OrderItem.OrderItemOption orderItemOption : orderItem.getOrderItemOptionList()) {
							propItemName = orderItemOption.getPropItemName();

							if (!uniqueItems.contains(propItemName)) {
								uniqueItems.add(propItemName);
								propListsb.append("  *").append(propItemName).append("\n");
							}

							if (propsCount == orderItem.getOrderItemOptionList().size() - 1) {
								if (orderItemOption.getPropPrice() > 0.0f) {
									propListPrice += (((orderItemOption.getPropPrice())) * quantity) / 100;
									propListPriceik += (((orderItemOption.getPropPrice())) * quantityik) / 100;
									propListPricezay += (((orderItemOption.getPropPrice())) * quantityzay) / 100;

									propExtraPrice = orderItemOption.getPropPrice();
									double extraPrice = orderItemOption.getPropPrice() / 100d;
									propListsb.append("     ->").append((orderItemOption.getPropName())).append("( ").append(Util.formatPriceWithCurrencySymbol(extraPrice)).append(" )").append("\n\n");
								}
								else {
									propListsb.append("     ->").append((orderItemOption.getPropName())).append("\n\n");
								}
							}
							else {
								if (orderItemOption.getPropPrice() > 0.0f) {
									propExtraPrice = orderItemOption.getPropPrice();
									propListPrice += (((orderItemOption.getPropPrice())) * quantity) / 100;
									propListPriceik += (((orderItemOption.getPropPrice())) * quantityik) / 100;
									propListPricezay += (((orderItemOption.getPropPrice())) * quantityzay) / 100;
									double extraPrice = orderItemOption.getPropPrice() / 100d;
									propListsb.append("     ->").append((orderItemOption.getPropName())).append("( ").append(Util.formatPriceWithCurrencySymbol(extraPrice)).append(" )").append("\n");
								}
								else {
									propListsb.append("     ->").append((orderItemOption.getPropName())).append("\n");
								}
							}
							propsCount++;
						}
						propListStr = propListsb.toString();

						holder.txtPropList.setText(propListStr);
					}
					else {
						holder.llExtraPropLine.setVisibility(View.GONE);
					}
				}
				// The display steps below match the meal path: unit price, quantity and main
				// total, then the ikram and zayi rows when their quantities are nonzero.
				holder.txtOrderMealName.setText(orderMealName);

				double formattedMealPrice = Util.FormatDecimalDouble(mealPrice);
				String symbolleft = " " + AppData.symbollocale;
				String symbolright = AppData.symbollocale + " ";

				if (AppData.isSymbolOnLeft) {
					holder.txtMealPrice.setText(symbolright + Util.FormatDecimal(formattedMealPrice) + " ");
				}
				else {
					holder.txtMealPrice.setText(Util.FormatDecimal(formattedMealPrice) + symbolleft);
				}
				holder.txtMealSize.setText(" x " + quantity);

				totalPrice = mealPrice * quantity + propListPrice;
				totalPrice = Util.FormatDecimalDouble(totalPrice);

				if (AppData.isSymbolOnLeft) {
					holder.txtTotalPrice.setText(symbolright + Util.FormatDecimal(totalPrice) + " ");
				}
				else {
					holder.txtTotalPrice.setText(Util.FormatDecimal(totalPrice) + symbolleft);
				}

				if (quantityik == (0l)) {
					holder.llikram.setVisibility(View.GONE);
				}
				else {
					holder.llikram.setVisibility(View.VISIBLE);
					if (AppData.isSymbolOnLeft) {
						holder.txtMealPriceikram.setText(symbolright + Util.FormatDecimal(formattedMealPrice) + " ");
					}
					else {
						holder.txtMealPriceikram.setText(Util.FormatDecimal(formattedMealPrice) + symbolleft);
					}
					holder.txtMealSizeikram.setText(" x " + quantityik);

					ikPrice = mealPrice * quantityik + propListPriceik;
					ikPrice = Util.FormatDecimalDouble(ikPrice);

					if (AppData.isSymbolOnLeft) {
						holder.txtTotalPriceikram.setText("-" + symbolright + Util.FormatDecimal(ikPrice) + " ");
					}
					else {
						holder.txtTotalPriceikram.setText("-" + Util.FormatDecimal(ikPrice) + symbolleft);
					}
				}

				if (quantityzay == (0l)) {
					holder.llzayi.setVisibility(View.GONE);
				}
				else {
					holder.llzayi.setVisibility(View.VISIBLE);

					if (AppData.isSymbolOnLeft) {
						holder.txtMealPricezayi.setText(symbolright + Util.FormatDecimal(formattedMealPrice) + " ");
					}
					else {
						holder.txtMealPricezayi.setText(Util.FormatDecimal(formattedMealPrice) + symbolleft);
					}
					holder.txtMealSizezayi.setText(" x " + quantityzay);

					zayiPrice = mealPrice * quantityzay + propListPricezay;
					zayiPrice = Util.FormatDecimalDouble(zayiPrice);

					if (AppData.isSymbolOnLeft) {
						holder.txtTotalPricezayi.setText("-" + symbolright + Util.FormatDecimal(zayiPrice) + " ");
					}
					else {
						holder.txtTotalPricezayi.setText("-" + Util.FormatDecimal(zayiPrice) + symbolleft);
					}
				}
			}

			return view;

		} catch (final Throwable th) {
			// Any error while binding, such as a failed lookup or cast, is logged and reported to
			// the user. The toast is posted through runOnUiThread so it shows on the main thread.
			log.error("getView error. ", th);
			((Activity) mContext).runOnUiThread(new Runnable() {
				public void run() {
					Util.showToastMessage(((Activity) mContext), mContext.getString(R.string.some_error_on_try));
				}
			});
		}

		// Reached only after an error. It returns the convertView, or the row inflated before the
		// failure, which may be partly filled, or null if inflation itself failed.
		return view;
	}


	/**
	 * The Class Holder.
	 */
	static class Holder {

		/**
		 * Cached views for the main line and the extras block.
		 */
		private TextView txtOrderMealName;
		private TextView txtMealPrice;
		private TextView txtMealSize;
		private TextView txtTotalPrice;
		private TextView txtPropList;
		private LinearLayout llExtraPropLine;

		/**
		 * Views of the ikram sub-row; its container is hidden when its quantity is zero.
		 */
		private TextView txtMealPriceikram;
		private TextView txtMealSizeikram;
		private TextView txtTotalPriceikram;
		private LinearLayout llikram;

		/**
		 * Views of the zayi sub-row, handled in the same way.
		 */
		private TextView txtMealPricezayi;
		private TextView txtMealSizezayi;
		private TextView txtTotalPricezayi;
		private LinearLayout llzayi;

	}
}
