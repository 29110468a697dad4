/*
 * Shows a product detail dialog where the user picks a meal or a set menu, its options and a
 * quantity, then adds it to the quick-order cart or replaces an existing cart line. newInstance
 * packs the item id, type and cart position into arguments. onCreateView reads them, fills the
 * views through openDetailMeal or openDetailMenu, and wires the quantity and button handlers.
 * Selections live in shared AppData lists (the meal and menu selection lists, the min-check list
 * and the two error lists): the detail methods seed them when editing, the OK handler reads them
 * to build an OrderCartItem, and dismiss clears them. A successful OK passes the item to every
 * registered cart observer through notifyObservers.
 */
package com.fenmeria.activity.quickorder;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.provider.OrderAndMenuItemComparator;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.QuickOrderCartPresenter;
import com.bupos.R;
import com.fenmeria.cashObserver.CashOrderProductObserver;
import com.fenmeria.cloud.dagger.AppComponent;
import com.fenmeria.cloud.dagger.DaggerAppComponent;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealContentShow;
import com.fenmeria.model.Menu;
import com.fenmeria.model.MenuContentShow;
import com.fenmeria.model.Property;
import com.fenmeria.model.PropertyItem;
import com.fenmeria.services.MealService;
import com.fenmeria.services.MenuService;
import com.fenmeria.services.PropertyService;
import com.fenmeria.util.GuiUtil;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.ScreenOrientationManager;
import com.fenmeria.util.Util;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Expects the arguments set by newInstance. An itempos of -1 means a new cart item; any other
 * value is an index into AppData.ORDER_CART_ITEM_LIST whose line is being edited.
 */
public class OrderProductDialog extends DialogFragment {

  private static final LoggerUtil logger = new LoggerUtil(OrderProductDialog.class);
  /**
   * Orders the renumbered menu items in openDetailMenu before their child lists are built. Being
   * static, it is shared by every dialog instance.
   */
  private static final OrderAndMenuItemComparator ORDER_SMART = new OrderAndMenuItemComparator(26);

  /**
   * Builds a tally of every menu item id in the list, then looks up this item's id. For entries
   * with ids 5, 5 and 7 it returns 2 for item 5, and 0 for item 9, which is absent from the map.
   */
  private static int checkCountOfMenuItem(Menu.Menu_Item menuItem, List<MenuContentShow> menuContentShowList) {
    Map<Long, Integer> map = new HashMap<>();
    for (MenuContentShow menuContentShow : menuContentShowList) {
      if (!map.containsKey(menuContentShow.getMenuItemId())) {
        map.put(menuContentShow.getMenuItemId(), 1);
      } else {
        map.put(menuContentShow.getMenuItemId(), map.get(menuContentShow.getMenuItemId()) + 1);
      }
    }
    if (!map.containsKey(menuItem.getMenuItemId())) {
      return 0;
    }
    return map.get(menuItem.getMenuItemId());
  }

  /**
   * isMeal 1 selects a meal and any other value a menu. Pass pos -1 to add a new item, or a cart
   * index to edit that line, which also relabels the OK button as an update.
   */
  public static OrderProductDialog newInstance(long mealid, int isMeal, int pos) {
    OrderProductDialog dialogFragment = new OrderProductDialog();
    Bundle args = new Bundle();
    args.putLong("itemid", mealid);
    args.putInt("itemtype", isMeal);
    args.putInt("itempos", pos);
    dialogFragment.setArguments(args);
    return dialogFragment;
  }

  /**
   * Casts each registered observer to QuickOrderFragment, so every entry in
   * AppData.mCashOrderProductObservers must be one. "new" hands the item to the presenter's
   * addItem. "update" removes the old line at pos from the shared cart list, records the edited
   * product as the last clicked one, merges it with matching lines and refreshes the cart views.
   * Any other type string does nothing.
   */
  private static void notifyObservers(OrderCartItem orderCartItem, String type, int pos) {
    for (CashOrderProductObserver mCashOrderProductObserver : AppData.mCashOrderProductObservers) {
      QuickOrderFragment quickOrderFragment = (QuickOrderFragment) mCashOrderProductObserver;
      if (type.equals("new")) {
        quickOrderFragment.quickOrderCartPresenter.addItem(orderCartItem);
      } else if (type.equals("update")) {
        QuickOrderCartPresenter quickOrderCartPresenter = quickOrderFragment.quickOrderCartPresenter;
        AppData.ORDER_CART_ITEM_LIST.remove(pos);
        OrderProduct orderProduct = orderCartItem.orderProduct;
        // Type 1 marks a meal, whose id comes from getId. Otherwise the object is a Menu,
        // identified by getMenuId, and the last clicked type becomes 0.
        if (orderProduct.type == 1) {
          AppData.lastClickedMealId = ((Meal) orderProduct.object).getId();
          AppData.lastClickedMealType = 1;
          AppData.selectedItemFromCart = orderCartItem;
        } else {
          AppData.lastClickedMealId = ((Menu) orderProduct.object).getMenuId();
          AppData.lastClickedMealType = 0;
          AppData.selectedItemFromCart = orderCartItem;
        }
        // The merged result, not the edited item, becomes selectedItemToAddCart and is the item
        // the order info view is refreshed with.
        OrderCartItem mergedItem = QuickOrderCartInteractor.mergeSameItems(orderCartItem);
        AppData.selectedItemToAddCart = mergedItem;
        QuickOrderCartInteractor.getTotalPrice();
        // The view to refresh comes from the presenter's zzc field, cast to QuickOrderFragment.
        QuickOrderFragment cartView = (QuickOrderFragment) quickOrderCartPresenter.zzc;
        cartView.refreshSummaryAdapter();
        cartView.refreshOrderInfo(mergedItem);
      }
    }
  }

  /**
   * Keeps the fraction only when it parses above zero, so "1.0" shows as "1" and a string without
   * a dot is shown unchanged. The dot sits in a character class because split takes a regex, where
   * a bare dot would match any character.
   */
  private static void setQuantityText(EditText txtquantity, String quantity) {
    if (quantity.contains(".")) {
      String[] quantityPart = quantity.split("[.]");
      if ((quantityPart.length > 1) && (Integer.parseInt(quantityPart[1]) > 0)) {
        txtquantity.setText(quantityPart[0] + "." + quantityPart[1]);
      } else txtquantity.setText(quantityPart[0]);
    } else {
      txtquantity.setText(quantity);
    }
  }

  private final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(OrderProductDialog.class);

  private ConstraintLayout llImageList;
  private ViewPager viewPager;
  private SpringDotsIndicator springDotsIndicator;
  private ImageView imgProduct;
  private TextView txtDesc;
  private TextView txtName;
  private TextView txtPrice;
  private TextView txtDiscPrice;
  private ExpandableListView contentList;
  private ImageView imgdecrease;
  private ImageView imgincrease;
  private EditText txtquantity;
  private Button btnCancel;
  private Button btnOk;

  private MealService mealService;
  private MenuService menuService;

  /**
   * All three stay -1 unless onCreateView reads them from the arguments. An itempos of -1 is the
   * new-item case that the handlers and detail methods test for.
   */
  private long itemid = -1;
  private int itemtype = -1;
  private int itempos = -1;

  private PropertyService propertyService;
  private OrderProductMealDialogAdapter orderProductMealDialogAdapter;
  private OrderProductMenuDialogAdapter orderProductMenuDialogAdapter;
  private LinearLayout llimgdecrease;
  private LinearLayout llimgincrease;

  public OrderProductDialog() {
    new ArrayList<>();
  }

  /**
   * Clears every shared selection and error list and resets both adapters' isDialogOpened flags
   * before closing, so the next dialog opens with no leftover choices. When the fragment has no
   * dialog window, it is popped from the back stack instead of being dismissed.
   */
  @Override
  public void dismiss() {
    AppData.menuContentShowList.clear();
    AppData.mealContentShowList.clear();
    AppData.menuContentMinCheckList.clear();
    AppData.menuContentMinErrorList.clear();
    AppData.menuContentMaxErrorList.clear();
    OrderProductCardAdapter.isDialogOpened = false;
    OrderProductListAdapter.isDialogOpened = false;
    if (getDialog() != null) super.dismiss();
    else getFragmentManager().popBackStack();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Set before the superclass builds the dialog, because that call reads the theme given here.
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AlertDialogTheme);
    return super.onCreateDialog(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Services come from the application's component, which must already exist; requireNonNull
    // fails fast if it doesn't.
    AppComponent appComponent = AppData.mainApplication.component;
    Objects.requireNonNull(appComponent);
    DaggerAppComponent daggerAppComponent = (DaggerAppComponent) appComponent;
    daggerAppComponent.getMealCategoryService();
    mealService = daggerAppComponent.getMealService();
    menuService = daggerAppComponent.getMenuService();
    propertyService = daggerAppComponent.getPropertyService();
    View v;
    // Tablet screens get the larger layout. Both layouts must define every view id looked up
    // below.
    if (!ScreenOrientationManager.isScreenSetForTablet) {
      v = inflater.inflate(R.layout.dialog_orderproductdialog, null);
    } else {
      v = inflater.inflate(R.layout.dialog_orderproductdialog_big, null);
    }
    Bundle args = getArguments();
    // Arguments are read only while the fragment is shown as a dialog; otherwise the three fields
    // keep -1.
    if (args != null) {
      if (getDialog() != null) {
        itemid = args.getLong("itemid");
        itemtype = args.getInt("itemtype");
        itempos = args.getInt("itempos");
      }
    }

    // Touching outside the dialog and pressing back can't close it, so it ends only through the
    // Cancel or OK handlers.
    Objects.requireNonNull(getDialog()).setCancelable(false);
    Objects.requireNonNull(getDialog()).setCanceledOnTouchOutside(false);

    imgProduct = v.findViewById(R.id.imgProduct);
    txtDesc = v.findViewById(R.id.txtDesc);
    txtName = v.findViewById(R.id.txtName);
    txtPrice = v.findViewById(R.id.txtPrice);
    txtDiscPrice = v.findViewById(R.id.txtDiscPrice);
    contentList = v.findViewById(R.id.contentList);

    llimgdecrease = v.findViewById(R.id.llimgdecrease);
    imgdecrease = v.findViewById(R.id.imgdecrease);

    llimgincrease = v.findViewById(R.id.llimgincrease);
    imgincrease = v.findViewById(R.id.imgincrease);

    txtquantity = v.findViewById(R.id.txtquantity);
    btnCancel = v.findViewById(R.id.btnCancel);
    btnOk = v.findViewById(R.id.btnOk);
    LinearLayout llimg = v.findViewById(R.id.llimg);

    llImageList = v.findViewById(R.id.llImageList);
    viewPager = v.findViewById(R.id.view_pager);
    springDotsIndicator = v.findViewById(R.id.spring_dots_indicator);

    // A new item is loaded from the service by id and starts at "1.0", which shows as "1". An
    // edited item shows the product object stored in its cart line, so itempos must index an
    // existing line.
    if (itempos == -1) {
      if (itemtype == 1) openDetailMeal(mealService.getMeal(itemid));
      else openDetailMenu(menuService.getMenu(itemid));
      setQuantityText(txtquantity, "1.0");
    } else {
      OrderCartItem orderCartItem = AppData.ORDER_CART_ITEM_LIST.get(itempos);
      if (orderCartItem.orderProduct.type == 1) openDetailMeal((Meal) orderCartItem.orderProduct.object);
      else openDetailMenu((Menu) orderCartItem.orderProduct.object);
      // setQuantityText drops a zero fraction, so a stored 2.0 opens as "2" and 2.5 as "2.5".
      String quantity = String.valueOf(orderCartItem.quantity);
      setQuantityText(txtquantity, quantity);
    }

    // Cancel leaves the cart untouched; dismiss only clears the shared selections.
    btnCancel.setOnClickListener(view -> {
      logger.userAction("URUN SECIM/DETAY: VAZGEC tiklandi");
      dismiss();
    });

    // Lowers the whole part by one and keeps any non-zero fraction: "3.5" becomes "2.5" and "2"
    // becomes "1". "1.5", "1" and "0.5" stay as they are, because the result would be 0 or the
    // whole part is already 0, so this button never takes the whole part below 1. Empty text is
    // left alone.
    llimgdecrease.setOnClickListener(view -> {
      logger.userAction("URUN SECIM/DETAY: MIKTAR AZALT (-) tiklandi");

      String value = txtquantity.getText().toString();

      if (!txtquantity.getText().toString().equals("")) {
        String[] quantityPart = value.split("[.]");
        if (Integer.parseInt(quantityPart[0]) > 0) {
          int quantity = Integer.parseInt(quantityPart[0]) - 1;
          if (quantity != 0) {
            if ((quantityPart.length > 1) && (Integer.parseInt(quantityPart[1]) > 0)) {
              txtquantity.setText(quantity + "." + quantityPart[1]);
            } else {
              txtquantity.setText(String.valueOf(quantity));
            }
          }
        }
      }


    });

    // Raises the whole part by one and keeps a non-zero fraction: "2.5" becomes "3.5", and "2" or
    // "2.0" becomes "3". An empty field is set to "1.0" literally, since this path bypasses
    // setQuantityText.
    llimgincrease.setOnClickListener(view -> {

      logger.userAction("URUN SECIM/DETAY: MIKTAR ARTIR (+) tiklandi");
      if (txtquantity.getText().toString().equals("")) {
        txtquantity.setText("1.0");
      } else {
        String value = txtquantity.getText().toString();
        int quantity;
        String[] quantityPart = value.split("[.]");
        quantity = Integer.parseInt(quantityPart[0]) + 1;

        if ((quantityPart.length > 1) && (Integer.parseInt(quantityPart[1]) > 0)) {
          txtquantity.setText(quantity + "." + quantityPart[1]);
        } else {
          txtquantity.setText(String.valueOf(quantity));
        }

      }

    });


    // Taps on the icons are forwarded to their surrounding layouts, so each pair shares a single
    // handler.
    imgdecrease.setOnClickListener(view -> llimgdecrease.performClick());
    imgincrease.setOnClickListener(view -> llimgincrease.performClick());


    if (itempos != -1) {
      btnOk.setText(R.string.update);
    }
    // Builds an OrderCartItem from the product, the typed quantity and the shared selections; an
    // empty quantity makes the tap do nothing. Meals are never blocked, while menus must first
    // pass the selection limits.
    btnOk.setOnClickListener(view -> {
      logger.userAction("URUN SECIM/DETAY: EKLE/GUNCELLE tiklandi");
      if (txtquantity.getText().toString().equals("")) return;

      double optionTotalPrice = 0.0D;
      OrderCartItem orderCartItem = new OrderCartItem();
      boolean isFail = false;
      Meal meal;
      // The meal is reloaded from the service by id, so the cart stores the service's data rather
      // than the object shown in the dialog.
      if (itemtype == 1) {
        meal = mealService.getMeal(itemid);
        double budgetProdPrice = meal.getPrice();
        if (meal.getDiscountPrice() > 0) {
          budgetProdPrice = meal.getDiscountPrice();
        }
        // The shared current price is the discount price when it is above zero, else the list
        // price. Example: price 10, discount 8, quantity 2 gives totalPrice 20, totaldiscountPrice
        // 16 and a current price of 8.
        AppData.currentSelectedProductPrice = budgetProdPrice;

        OrderProduct orderProduct = new OrderProduct();
        orderProduct.setObject(meal);
        orderProduct.setType(1);
        orderCartItem.setOrderProduct(orderProduct);
        // The ikram, zayi, paid and ready quantities start at zero; quantity and mainquantity both
        // take the typed value.
        orderCartItem.setIkramquantity(0.D);
        orderCartItem.setZayiquantity(0.D);
        orderCartItem.setPaidquantity(0.D);
        orderCartItem.setReadyquantity(0.D);
        orderCartItem.setQuantity(Double.parseDouble(txtquantity.getText().toString()));
        orderCartItem.setMainquantity(Double.parseDouble(txtquantity.getText().toString()));
        orderCartItem.setTotalPrice(meal.getPrice() * Double.parseDouble(txtquantity.getText().toString()));
        orderCartItem.setTotaldiscountPrice(meal.getDiscountPrice() * Double.parseDouble(txtquantity.getText().toString()));
        orderCartItem.setUnitPrice(meal.getPrice());
        orderCartItem.setUnitdiscountPrice(meal.getDiscountPrice());

        OrderContentDetail orderContentDetail = new OrderContentDetail();
        List<OrderContentDetail.ContentItem> contentItems = new ArrayList<OrderContentDetail.ContentItem>();

        // Produces one ContentItem per distinct property group among the selected entries; three
        // chosen properties in one group yield a single item.
        for (MealContentShow mealContentShow : AppData.mealContentShowList) {
          OrderContentDetail.ContentItem contentItem = new OrderContentDetail.ContentItem();
          contentItem.setItemId(propertyService.getPropItem(mealContentShow.getPropItemId()).getId());
          boolean isFound = false;
          for (OrderContentDetail.ContentItem item : contentItems) {
            if (item.getItemId() == contentItem.getItemId()) {
              isFound = true;
              break;
            }
          }
          if (!isFound) contentItems.add(contentItem);
        }
        // Files each selected property under its group's item. Its extra price, divided by 100, is
        // added to the unit option price, while the option record keeps the undivided extra price.
        for (OrderContentDetail.ContentItem currentItem : contentItems) {
          List<OrderContentDetail.ContentItem.ContentOptions> contentItemOptions = new ArrayList<>();
          for (MealContentShow mealContentShow : AppData.mealContentShowList) {
            if (currentItem.getItemId() == mealContentShow.getPropItemId()) {
              optionTotalPrice += mealContentShow.getExtraPrice() / 100;
              OrderContentDetail.ContentItem.ContentOptions contentItemOption = new OrderContentDetail.ContentItem.ContentOptions();

              contentItemOption.setMealId(meal.getId());
              contentItemOption.setPropName(mealContentShow.getName());
              contentItemOption.setPropPrice(mealContentShow.getExtraPrice());
              contentItemOption.setPropType(mealContentShow.getContentType());

              contentItemOptions.add(contentItemOption);
            }
          }
          currentItem.setContentOptions(contentItemOptions);
        }
        orderContentDetail.setContentItems(contentItems);
        orderCartItem.setOrderContentDetail(orderContentDetail);

        isFail = false;
        Double.parseDouble(txtquantity.getText().toString());
        orderCartItem.setUnitoptionPrice(optionTotalPrice);

      } else {
        // Each menu item's selection count must lie within its min/max limits
        isFail = true;
        // The min-check list holds one entry per product or option shown, and the loop stops at
        // the first violation, so at most one item reaches an error list per tap. Example: with
        // min 2 and max 3, a count of 1 lands in the min list and a count of 4 in the max list. A
        // count of 0 with a nonzero minimum goes to the min list.
        for (Menu.Menu_Item menuItem : AppData.menuContentMinCheckList) {
          int selectedCount = checkCountOfMenuItem(menuItem, AppData.menuContentShowList);
          if (selectedCount == 0 && menuItem.getMinSelection() != 0) {
            AppData.menuContentMinErrorList.add(menuItem);
            isFail = true;
            break;
          } else if (selectedCount > menuItem.getMaxSelection()) {
            AppData.menuContentMaxErrorList.add(menuItem);
            isFail = true;
            break;
          } else if (selectedCount < menuItem.getMinSelection()) {
            AppData.menuContentMinErrorList.add(menuItem);
            isFail = true;
            break;
          }
          isFail = false;
        }
        if (!isFail) {
          // As in the meal branch, the menu is reloaded by id. The unit and total prices use
          // getMenuPrice, while the shared current price starts from getPrice.
          Menu menu = menuService.getMenu(itemid);

          double budgetProdPrice = menu.getPrice();
          if (menu.getDiscountPrice() > 0) {
            budgetProdPrice = menu.getDiscountPrice();
          }
          AppData.currentSelectedProductPrice = budgetProdPrice;

          OrderProduct orderProduct = new OrderProduct();
          orderProduct.setObject(menu);
          orderProduct.setType(0);
          orderCartItem.setOrderProduct(orderProduct);
          orderCartItem.setIkramquantity(0.D);
          orderCartItem.setZayiquantity(0.D);
          orderCartItem.setPaidquantity(0.D);
          orderCartItem.setReadyquantity(0.D);
          orderCartItem.setQuantity(Double.parseDouble(txtquantity.getText().toString()));
          orderCartItem.setMainquantity(Double.parseDouble(txtquantity.getText().toString()));
          orderCartItem.setTotalPrice(menu.getMenuPrice() * Double.parseDouble(txtquantity.getText().toString()));
          orderCartItem.setTotaldiscountPrice(menu.getDiscountPrice() * Double.parseDouble(txtquantity.getText().toString()));
          orderCartItem.setUnitPrice(menu.getMenuPrice());
          orderCartItem.setUnitdiscountPrice(menu.getDiscountPrice());

          OrderContentDetail orderContentDetail = new OrderContentDetail();
          List<OrderContentDetail.ContentItem> contentItems = new ArrayList<OrderContentDetail.ContentItem>();

          // Produces one ContentItem per distinct menu item among the selections, using the id the
          // service returns for each entry's menu item.
          for (MenuContentShow mealContentShow : AppData.menuContentShowList) {
            OrderContentDetail.ContentItem contentItem = new OrderContentDetail.ContentItem();
            contentItem.setItemId(menuService.getMenuItem(mealContentShow.getMenuItemId()).getMenuItemId());
            boolean isFound = false;
            for (OrderContentDetail.ContentItem item : contentItems) {
              if (item.getItemId() == contentItem.getItemId()) {
                isFound = true;
                break;
              }
            }
            if (!isFound) contentItems.add(contentItem);
          }
          for (OrderContentDetail.ContentItem currentItem : contentItems) {
            List<OrderContentDetail.ContentItem.ContentOptions> contentItemOptions = new ArrayList<>();
            List<OrderContentDetail.ContentItem.ContentProducts> contentItemProducts = new ArrayList<>();
            for (MenuContentShow menuContentShow : AppData.menuContentShowList) {
              if (currentItem.getItemId() == menuContentShow.getMenuItemId()) {
                // Entries with a menu option id are options. openDetailMenu gives products the id
                // -1, so those are stored as ContentProducts holding the meal looked up by id.
                // Both kinds add their extra price divided by 100 to the unit option price.
                if (menuContentShow.getMenuOptionId() != -1) {
                  optionTotalPrice += menuContentShow.getExtraPrice() / 100;
                  OrderContentDetail.ContentItem.ContentOptions contentItemOption = new OrderContentDetail.ContentItem.ContentOptions();
                  contentItemOption.setMealId(menuContentShow.getMealId());
                  contentItemOption.setPropName(menuContentShow.getName());
                  contentItemOption.setPropPrice(menuContentShow.getExtraPrice());
                  contentItemOption.setPropType(menuContentShow.getContentType());

                  contentItemOptions.add(contentItemOption);
                } else {
                  optionTotalPrice += menuContentShow.getExtraPrice() / 100;
                  OrderContentDetail.ContentItem.ContentProducts contentItemOption = new OrderContentDetail.ContentItem.ContentProducts();
                  contentItemOption.setMeal(mealService.getMeal(menuContentShow.getMealId()));
                  contentItemOption.setExtraPrice(menuContentShow.getExtraPrice());
                  contentItemProducts.add(contentItemOption);
                }
              }
            }
            currentItem.setContentOptions(contentItemOptions);
            currentItem.setContentProducts(contentItemProducts);
          }
          orderContentDetail.setContentItems(contentItems);
          orderCartItem.setOrderContentDetail(orderContentDetail);

          Double.parseDouble(txtquantity.getText().toString());
          orderCartItem.setUnitoptionPrice(optionTotalPrice);
        }
      }
      // On success the checklists are cleared and the dialog closed before observers get the item.
      // The item already holds its own content lists, so dismiss clearing the shared selections
      // doesn't change it.
      if (!isFail) {
        AppData.menuContentMinCheckList.clear();
        AppData.menuContentMinErrorList.clear();
        AppData.menuContentMaxErrorList.clear();
        dismiss();
        if (itempos == -1) {
          notifyObservers(orderCartItem, "new", -1);
        } else {
          notifyObservers(orderCartItem, "update", itempos);
        }
        // The order start time is stamped only by the first successful add or update, while it is
        // still 0.
        if (AppData.orderStartedTime == 0L) AppData.orderStartedTime = System.currentTimeMillis();
      } else {
        // Minimum errors are reported before maximum ones. With neither, a generic warning lists
        // every entry of the min-check list, duplicates included.
        if (AppData.menuContentMinErrorList.size() != 0) {
          StringBuilder message = new StringBuilder();
          message.append(getString(R.string.menuMinSelectionWarn) + "\n");
          for (Menu.Menu_Item menuItem : AppData.menuContentMinErrorList) {
            message.append("->").append(menuItem.getName()).append(" " + getString(R.string.menuMin) + " (").append(menuItem.getMinSelection()).append(") \n");
          }
          GuiUtil.showAlert(requireActivity(), message.toString());
        } else if (AppData.menuContentMaxErrorList.size() != 0) {
          StringBuilder message = new StringBuilder();
          message.append(getString(R.string.menuMaxSelectionWarn) + "\n");
          for (Menu.Menu_Item menuItem : AppData.menuContentMaxErrorList) {
            message.append("->").append(menuItem.getName()).append(" " + getString(R.string.menuMax) + " (").append(menuItem.getMaxSelection()).append(") \n");
          }
          GuiUtil.showAlert(requireActivity(), message.toString());
        } else {
          StringBuilder message = new StringBuilder();
          message.append(getString(R.string.menuSelectionWarn) + "\n");
          for (Menu.Menu_Item menuItem : AppData.menuContentMinCheckList) {
            message.append("->").append(menuItem.getName()).append("\n");
          }
          GuiUtil.showAlert(requireActivity(), message.toString());
        }
        // Only the error lists are cleared, so the next tap rebuilds them; the min-check list and
        // the selections stay for another try.
        AppData.menuContentMinErrorList.clear();
        AppData.menuContentMaxErrorList.clear();
      }
    });
    return v;
  }

  /**
   * Fills the header views, the image pager and the expandable property list for a meal. When
   * editing, each property whose name matches an option saved under the same group of the cart
   * line is added to the shared meal selection list. The OK handler then sees the previous choices
   * without new taps.
   */
  @SuppressLint("SetTextI18n")
  private void openDetailMeal(Meal meal) {

    txtName.setText(meal.getMealName());
    // isSymbolOnLeft decides on which side of the formatted price the currency symbol goes.
    if (AppData.isSymbolOnLeft) {
      txtPrice.setText(AppData.symbollocale + " " + Util.FormatDecimal(meal.getPrice()));
    } else {
      txtPrice.setText(Util.FormatDecimal(meal.getPrice()) + " " + AppData.symbollocale);
    }
    txtDesc.setText(meal.getDescription());
    // A discount above zero shows the discount price and strikes through the list price in gray.
    // Otherwise the discount view is hidden and the strike flag is cleared with a bitwise mask.
    if (meal.getDiscountPrice() > 0) {
      if (AppData.isSymbolOnLeft) {
        txtDiscPrice.setText(AppData.symbollocale + " " + Util.FormatDecimal(meal.getDiscountPrice()));
      } else {
        txtDiscPrice.setText(Util.FormatDecimal(meal.getDiscountPrice()) + " " + AppData.symbollocale);
      }
      txtPrice.setPaintFlags(txtPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
      txtPrice.setTextColor(getResources().getColor(R.color.Gray));
    } else {
      txtDiscPrice.setVisibility(View.GONE);
      txtPrice.setPaintFlags(txtPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
      txtPrice.setTextColor(getResources().getColor(R.color.login_text_color));
    }
    // Images are paged with a dots indicator; a null or empty image list hides the whole image
    // area.
    if(meal.getMealImagesList() != null && meal.getMealImagesList().size() > 0) {
      List<byte[]> imageList = new ArrayList<>();
      for(Meal.MealImage mealImage : meal.getMealImagesList()){
        imageList.add(mealImage.getImgData());
      }
      if (imageList.size() > 0) {
        OrderProductImagePagerAdapter composeImagesPagerAdapter = new OrderProductImagePagerAdapter(imageList);
        viewPager.setAdapter(composeImagesPagerAdapter);
        viewPager.setCurrentItem(0);
        springDotsIndicator.setViewPager(viewPager);
      }
      else {
        llImageList.setVisibility(View.GONE);
      }
    }
    else{
      llImageList.setVisibility(View.GONE);
    }
    // Each property group becomes an expandable header. Its children are one MealContentShow per
    // property, carrying the group's id, type and position and the property's price and name.
    List<PropertyItem> groups = propertyService.getPropertyItemList(meal.getId());
    Map<PropertyItem, List<MealContentShow>> childs = new HashMap<PropertyItem, List<MealContentShow>>();
    for (PropertyItem pi : groups) {
      List<Property> properties = propertyService.getPropertyListWithItem(pi.getId());
      List<MealContentShow> mealContentList = new ArrayList<>();
      for (Property prop : properties) {
        MealContentShow mc = new MealContentShow();
        mc.setMealId(meal.getId());
        mc.setContentType(pi.getType());
        mc.setPos(pi.getPosition());
        mc.setExtraPrice(prop.getPrice());
        mc.setName(prop.getPropName());
        mc.setPropId(prop.getId());
        mc.setPropItemId(pi.getId());
        mealContentList.add(mc);

        // When editing a cart item, preselect the properties already chosen for it
        if(itempos != -1){
          List<OrderContentDetail.ContentItem> contentItems = AppData.ORDER_CART_ITEM_LIST.get(itempos).getOrderContentDetail().getContentItems();

          for(OrderContentDetail.ContentItem item:contentItems){
            if(item.getItemId() == pi.getId()){
              List<OrderContentDetail.ContentItem.ContentOptions> contentOptions = item.getContentOptions();
              if(contentOptions == null || contentOptions.size() == 0) continue;
              Map<String, Integer> contentOptionInfo = new HashMap<>();
              for(OrderContentDetail.ContentItem.ContentOptions currentOption:contentOptions){
                Integer optionCount = contentOptionInfo.get(currentOption.getPropName());
                if(optionCount == null){
                  contentOptionInfo.put(currentOption.getPropName(), 1);
                }
                else{
                  contentOptionInfo.put(currentOption.getPropName(), optionCount + 1);
                }
              }
              // Matching is by property name within the group. The count map is only tested for
              // presence, so a name saved twice still preselects the property once.
              Integer currentMenuOptionFrequency = contentOptionInfo.get(prop.getPropName());
              if(currentMenuOptionFrequency != null){
                AppData.mealContentShowList.add(mc);
              }
            }
          }
        }
      }
      childs.put(pi, mealContentList);
    }

    orderProductMealDialogAdapter = new OrderProductMealDialogAdapter(requireContext(), groups, childs);
    contentList.setAdapter(orderProductMealDialogAdapter);
    // Every group is expanded, so all choices are visible at once.
    for (int i = 0; i < orderProductMealDialogAdapter._listDataHeader.size(); i++)
      contentList.expandGroup(i);

  }

  /**
   * Fills the views for a set menu, renumbers and sorts its items, then builds one child list of
   * products and options per item. It also fills the shared min-check list that the OK handler
   * validates against. The Menu passed in has its item list replaced with the renumbered clones,
   * including a Menu taken from a cart line.
   */
  @SuppressLint("SetTextI18n")
  private void openDetailMenu(Menu menu) {
    txtName.setText(menu.getMenuName());
    if (AppData.isSymbolOnLeft) {
      txtPrice.setText(AppData.symbollocale + " " + Util.FormatDecimal(menu.getMenuPrice()));
    } else {
      txtPrice.setText(Util.FormatDecimal(menu.getMenuPrice()) + " " + AppData.symbollocale);
    }
    txtDesc.setText(menu.getDescription());
    if (menu.getDiscountPrice() > 0) {
      if (AppData.isSymbolOnLeft) {
        txtDiscPrice.setText(AppData.symbollocale + " " + Util.FormatDecimal(menu.getDiscountPrice()));
      } else {
        txtDiscPrice.setText(Util.FormatDecimal(menu.getDiscountPrice()) + " " + AppData.symbollocale);
      }
      txtPrice.setPaintFlags(txtPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
      txtPrice.setTextColor(getResources().getColor(R.color.Gray));
    } else {
      txtDiscPrice.setVisibility(View.GONE);
      txtPrice.setPaintFlags(txtPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
      txtPrice.setTextColor(getResources().getColor(R.color.login_text_color));
    }

    // A menu has at most one image; without one, the image area is hidden.
    if(menu.getImgData() != null) {
      List<byte[]> composeImages = new ArrayList<>();
      composeImages.add(menu.getImgData());
      OrderProductImagePagerAdapter composeImagesPagerAdapter = new OrderProductImagePagerAdapter(composeImages);
      viewPager.setAdapter(composeImagesPagerAdapter);
      viewPager.setCurrentItem(0);
      springDotsIndicator.setViewPager(viewPager);
    }
    else{
      llImageList.setVisibility(View.GONE);
    }

    Map<Menu.Menu_Item, List<MenuContentShow>> childs = new HashMap<Menu.Menu_Item, List<MenuContentShow>>();

    List<Menu.Menu_Item> menuItemList = menu.getMenuItemList();
    List<Menu.Menu_Item> groups = new ArrayList<>();

    List<Menu.Menu_Item> promoMenuItemList = new ArrayList<>();

    List<Menu.Menu_Item> menuItemListOfMenu = menu.getMenuItemList();
    // Renumber the items so each connected item follows its parent and promo items come last
    int sortedPos = 0;
    // Only top-level items, those with connectedItemPos -1, start a run. Each is cloned with the
    // next position and followed by clones of the items connected to its old position, whose
    // connectedItemPos is rewritten to the parent's new position. Connected items without an
    // options list are left out. Example: A at 0, promo P at 1, B at 2 and C connected to 2 become
    // A 0, B 1, C 2 connected to 1, and P 3.
    for (Menu.Menu_Item menuItem : menuItemList) {
      if (menuItem.getConnectedItemPos() != -1) continue;
      if (menuItem.getType() == Constants.MenuItemType.PROMO_MEAL_SELECTION.getCode()) {
        promoMenuItemList.add(menuItem);
        continue;
      }
      Menu.Menu_Item cloneMenuItem = null;
      try {
        cloneMenuItem = menuItem.clone();
      } catch (CloneNotSupportedException e) {
        logger.recordException("sortMenuItems", Util.getErrorMsg(e), e);
      }
      cloneMenuItem.setPosition(sortedPos);
      sortedPos++;
      groups.add(cloneMenuItem);

      for (Menu.Menu_Item currentMenuItem : menuItemListOfMenu) {
        if(menuItem.getMenuItemId() != -1) {
          if (menuItem.getPosition() == currentMenuItem.getConnectedItemPos()) {
            if (currentMenuItem.getMenuOptionsList() == null) continue;
            Menu.Menu_Item cloneCurrentMenuItem = null;
            try {
              cloneCurrentMenuItem = currentMenuItem.clone();
            } catch (CloneNotSupportedException e) {
              logger.recordException("sortMenuItems", Util.getErrorMsg(e), e);
            }
            cloneCurrentMenuItem.setPosition(sortedPos);
            cloneCurrentMenuItem.setConnectedItemPos(cloneMenuItem.getPosition());
            sortedPos++;
            groups.add(cloneCurrentMenuItem);
          }
        }
        else {
          if (menuItem.getPosition() == currentMenuItem.getConnectedItemPos()) {
            if (currentMenuItem.getMenuOptionsList() == null) continue;
            Menu.Menu_Item cloneCurrentMenuItem = null;
            try {
              cloneCurrentMenuItem = currentMenuItem.clone();
            } catch (CloneNotSupportedException e) {
              logger.recordException("sortMenuItems", Util.getErrorMsg(e), e);
            }
            cloneCurrentMenuItem.setPosition(sortedPos);
            cloneCurrentMenuItem.setConnectedItemPos(cloneMenuItem.getPosition());
            sortedPos++;
            groups.add(cloneCurrentMenuItem);
          }
        }

      }
    }
    for (Menu.Menu_Item promoMenuItem : promoMenuItemList) {
      Menu.Menu_Item cloneMenuItem = null;
      try {
        cloneMenuItem = promoMenuItem.clone();
      } catch (CloneNotSupportedException e) {
        logger.recordException("sortMenuItems", Util.getErrorMsg(e), e);
      }
      cloneMenuItem.setPosition(sortedPos);
      sortedPos++;
      groups.add(cloneMenuItem);
    }
    // From here on the menu holds only the clones, and the comparator orders them before the child
    // lists are built.
    menu.setMenuItemList(groups);

    Collections.sort(menu.getMenuItemList(), ORDER_SMART);

    // Each product and each option also adds its menu item, fetched by id, to the min-check list,
    // so an item with three products appears there three times.
    for (Menu.Menu_Item mi : menu.getMenuItemList()) {
      List<MenuContentShow> menuContentShowList = new ArrayList<>();
      if (mi.getMenuProductsList() != null) {
        for (Menu.Menu_Item.Menu_Products mp : mi.getMenuProductsList()) {
          MenuContentShow mc = new MenuContentShow();
          mc.setMenuProductId(mp.getMenuProductId());
          mc.setMenuItemId(mp.getMenuItemId());
          mc.setMenuId(mp.getMenuId());
          mc.setMealId(mp.getMealId());
          mc.setExtraPrice(mp.getExtraPrice());
          // Products carry menu option id -1 and an empty name, which is how the OK handler tells
          // them apart from options.
          mc.setMenuOptionId(-1);
          mc.setName("");
          mc.setContentType(mi.getType());
          menuContentShowList.add(mc);

          AppData.menuContentMinCheckList.add(menuService.getMenuItem(mp.getMenuItemId()));
          // An edited line preselects a product when its meal id appears among the saved products
          // of the same menu item; the counts are only tested for presence.
          if(itempos != -1){
            List<OrderContentDetail.ContentItem> contentItems = AppData.ORDER_CART_ITEM_LIST.get(itempos).getOrderContentDetail().getContentItems();

            for(OrderContentDetail.ContentItem item:contentItems){
              if(item.getItemId() == mp.getMenuItemId()){
                List<OrderContentDetail.ContentItem.ContentProducts> contentProducts = item.getContentProducts();
                if(contentProducts == null || contentProducts.size() == 0) continue;
                Map<Long, Integer> contentProductInfo = new HashMap<>();
                for(OrderContentDetail.ContentItem.ContentProducts currentProduct:contentProducts){
                  Integer productCount = contentProductInfo.get(currentProduct.getMeal().getId());
                  if(productCount == null){
                    contentProductInfo.put(currentProduct.getMeal().getId(), 1);
                  }
                  else{
                    contentProductInfo.put(currentProduct.getMeal().getId(), productCount + 1);
                  }
                }
                Integer currentMenuProductFrequency = contentProductInfo.get(mp.getMealId());
                if(currentMenuProductFrequency != null){
                  AppData.menuContentShowList.add(mc);
                }
              }
            }
          }
        }
      }
      if (mi.getMenuOptionsList() != null) {
        for (Menu.Menu_Item.Menu_Options opt : mi.getMenuOptionsList()) {
          MenuContentShow menuContentShow = new MenuContentShow();
          // Options carry -1 for the product and meal ids instead.
          menuContentShow.setMenuProductId(-1);
          menuContentShow.setMenuItemId(opt.getMenuItemId());
          menuContentShow.setMenuId(opt.getMenuId());
          menuContentShow.setMealId(-1);
          menuContentShow.setExtraPrice(opt.getExtraPrice());
          menuContentShow.setMenuOptionId(opt.getMenuOptionId());
          menuContentShow.setName(opt.getName());
          menuContentShow.setContentType(opt.getType());
          menuContentShowList.add(menuContentShow);


          AppData.menuContentMinCheckList.add(menuService.getMenuItem(opt.getMenuItemId()));

          // Options are preselected by name within the same menu item, the same way meal
          // properties are.
          if(itempos != -1){
            List<OrderContentDetail.ContentItem> contentItems = AppData.ORDER_CART_ITEM_LIST.get(itempos).getOrderContentDetail().getContentItems();

            for(OrderContentDetail.ContentItem item:contentItems){
              if(item.getItemId() == opt.getMenuItemId()){
                List<OrderContentDetail.ContentItem.ContentOptions> contentOptions = item.getContentOptions();
                if(contentOptions == null || contentOptions.size() == 0) continue;
                Map<String, Integer> contentOptionInfo = new HashMap<>();
                for(OrderContentDetail.ContentItem.ContentOptions currentOption:contentOptions){
                  Integer optionCount = contentOptionInfo.get(currentOption.getPropName());
                  if(optionCount == null){
                    contentOptionInfo.put(currentOption.getPropName(), 1);
                  }
                  else{
                    contentOptionInfo.put(currentOption.getPropName(), optionCount + 1);
                  }
                }
                Integer currentMenuOptionFrequency = contentOptionInfo.get(opt.getName());
                if(currentMenuOptionFrequency != null){
                  AppData.menuContentShowList.add(menuContentShow);
                }
              }
            }
          }
        }
      }
      childs.put(mi, menuContentShowList);
    }
    orderProductMenuDialogAdapter = new OrderProductMenuDialogAdapter(requireContext(), menu.getMenuItemList(), childs);
    contentList.setAdapter(orderProductMenuDialogAdapter);
    // All groups are expanded so every product and option is visible.
    for (int i = 0; i < orderProductMenuDialogAdapter.menuItemList.size(); i++)
      contentList.expandGroup(i);

  }
}
