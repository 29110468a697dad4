/*
 * Builds one tab page of the kitchen order screen from the shared order list. When its view is
 * created it drops finished or on-delivery table and pocket orders, notes deleted ones, and asks
 * the Firebase repository for each remaining order's items. Every OrderItemsListener callback puts
 * its order's items into one shared map and bumps one shared counter. The callback that brings the
 * counter up to the list size hands the map to OrdersLoadedListener. That listener keeps orders
 * with kitchen-routed items, splits them into pending and completed, and binds the list chosen by
 * tabIndex to the grid.
 */
package com.fenmeria.activity.kitchen;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.MealHistory;
import com.fenmeria.model.Order;
import com.fenmeria.services.MealService;
import com.fenmeria.services.MealServiceImpl;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.OrderServiceImpl;
import com.fenmeria.services.SettingsService;
import com.fenmeria.services.TableService;
import com.fenmeria.util.AutoGridView;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.ScreenOrientationManager;
import com.fenmeria.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The service fields are filled in onCreateView. hasKitchenMeals and isKitchenOrderCompleted read
 * mealService, so they only work after onCreateView has run.
 */
public class KitchenSamplePagerItem extends Fragment
{
  public static final Logger log = LoggerFactory.getLogger(KitchenSamplePagerItem.class);
  public static final LoggerUtil logger = new LoggerUtil(KitchenSamplePagerItem.class);
  /**
   * Stays -1 until onCreateView reads it from the arguments. OrdersLoadedListener picks the shown
   * list from it: 0 is pending, 1 is completed, and any other value is deleted.
   */
  public int tabIndex = -1;
  public KitchenOrdersAdapter kitchenOrdersAdapter;
  public MealService mealService;
  public OrderService orderService;
  public TableService tableService;
  public SettingsService settingsService;
  public KitchenOrderItemFirebaseRepository kitchenOrderItemFirebaseRepository;

  /**
   * Any Throwable while building the arguments is logged and null is returned, so callers can get
   * null. The divider color is always -1.
   */
  public static KitchenSamplePagerItem newInstance(int index, int indicatorColor, CharSequence title)
  {
    KitchenSamplePagerItem fragment = null;
    try
    {
      Bundle args = new Bundle();
      args.putCharSequence("title", title);
      args.putInt("indicator_color", indicatorColor);
      args.putInt("divider_color", -1);
      args.putInt("tabIndex", index);
      fragment = new KitchenSamplePagerItem();
      fragment.setArguments(args);
    } catch (Throwable t)
    {
      log.error("newInstance2 error. " + t.getMessage(), t);
    }
    return fragment;
  }

  /**
   * An order counts as a kitchen order as soon as one item qualifies. A type-1 item qualifies if
   * its meal history is set for the kitchen printer or for both the cash and kitchen printers. A
   * null or empty list returns false. The cast to MealServiceImpl throws if another MealService
   * implementation is injected.
   */
  public final boolean hasKitchenMeals(List<Order.OrderItem> items)
  {
    if (items != null)
    {
      for (Order.OrderItem item : items)
      {
        if (item.getType() == 1)
        {
          MealHistory mealHistory = ((MealServiceImpl) mealService).getMealFromHistory(item.getItemId(), item.getItemHistoryId());
          if (mealHistory != null && (mealHistory.getPrinterSelection() == Constants.MealPrinterSelection.CASH_AND_KITCHEN_PRINTER.getCode()
              || mealHistory.getPrinterSelection() == Constants.MealPrinterSelection.KITCHEN_PRINTER.getCode()))
          {
            return true;
          }
        } else
        {
          // An item of another type with a null product list is skipped and never counts as
          // kitchen work.
          if (item.getOrderItemProductList() != null)
          {
            if (item.getOrderItemProductList().size() > 0)
            {
              for (Order.OrderItem.OrderItemProduct op : item.getOrderItemProductList())
              {
                MealHistory mealHistory = ((MealServiceImpl) mealService).getMealFromHistory(op.getMealId(), op.getMealHistoryId());
                if (mealHistory != null && (mealHistory.getPrinterSelection() == Constants.MealPrinterSelection.CASH_AND_KITCHEN_PRINTER.getCode()
                    || mealHistory.getPrinterSelection() == Constants.MealPrinterSelection.KITCHEN_PRINTER.getCode()))
                {
                  return true;
                }
              }
            } else
            {
              // An item of another type with an empty product list counts as kitchen work, with no
              // meal history lookup.
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Null or empty lists count as completed. Type-1 items are checked only when routed to the
   * kitchen, while other types are always checked. Example: a type-1 cash-only meal ready 0 of 2,
   * plus a type-2 item ready 3 of 3, gives true.
   */
  public final boolean isKitchenOrderCompleted(List<Order.OrderItem> items)
  {
    if (items == null)
    {
      return true;
    }
    boolean kitchenOrderCompleted = true;
    for (Order.OrderItem item : items)
    {
      if (item.getType() == 1)
      {
        MealHistory mealHistory = ((MealServiceImpl) mealService).getMealFromHistory(item.getItemId(), item.getItemHistoryId());
        if (mealHistory != null && (mealHistory.getPrinterSelection() == Constants.MealPrinterSelection.CASH_AND_KITCHEN_PRINTER.getCode()
            || mealHistory.getPrinterSelection() == Constants.MealPrinterSelection.KITCHEN_PRINTER.getCode()))
        {
          if (item.getReadyQuantity() != item.getQuantity())
          {
            kitchenOrderCompleted = false;
          }
        }
      } else
      {
        if (item.getReadyQuantity() != item.getQuantity())
        {
          kitchenOrderCompleted = false;
        }
      }
    }
    return kitchenOrderCompleted;
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    log.info("ActiveOrderSamplePagerItem-> onCreateView");
    settingsService = AppData.mainApplication.component.getSettingsService();
    mealService = AppData.mainApplication.component.getMealService();
    orderService = AppData.mainApplication.component.getOrderService();
    AppData.mainApplication.component.getPocketOrderService();
    AppData.mainApplication.component.getMealCategoryService();
    tableService = AppData.mainApplication.component.getTableService();
    AppData.mainApplication.component.getMenuService();
    kitchenOrderItemFirebaseRepository = new KitchenOrderItemFirebaseRepository(settingsService);
    View rootView = null;
    // The tablet flag picks both the layout and, below, a larger empty-state text size.
    if (!ScreenOrientationManager.isScreenSetForTablet)
    {
      rootView = inflater.inflate(R.layout.kitchen_container, container, false);
    }
    else
    {
      rootView = inflater.inflate(R.layout.kitchen_container_tablet, container, false);
    }
    AutoGridView gridView = rootView.findViewById(R.id.active_order_list);
    final View emptyView = rootView.findViewById(R.id.llnoorder);
    final TextView noOrderText = rootView.findViewById(R.id.txtnoorder);
    if (ScreenOrientationManager.isScreenSetForTablet)
    {
      noOrderText.setTextSize(16);
    }
    gridView.setEmptyView(emptyView);
    // Card sizes 1, 2 and 3 map to column-count resources. Any other value leaves the grid's own
    // column count.
    if (AppData.kitchenOrderCardSize == 3)
    {
      gridView.setNumColumns(LoginActivity.getStringResources().getInteger(R.integer.columncount3));
    } else if (AppData.kitchenOrderCardSize == 2)
    {
      gridView.setNumColumns(LoginActivity.getStringResources().getInteger(R.integer.columncount2));
    } else if (AppData.kitchenOrderCardSize == 1)
    {
      gridView.setNumColumns(LoginActivity.getStringResources().getInteger(R.integer.columncount1));
    }
    try
    {
      // If the fragment has no arguments this throws. The catch below logs it, and the inflated
      // view is returned without an adapter.
      tabIndex = getArguments().getInt("tabIndex");
      ArrayList<Order> orders = ((OrderServiceImpl) orderService).getOrderList();
      final ArrayList<Order> deletedOrders = new ArrayList<>();
      final ArrayList<Order> completedOrders = new ArrayList<>();
      final ArrayList<Order> pendingOrders = new ArrayList<>();
      ArrayList<Order> readyOrders = new ArrayList<>();
      ArrayList<Order> servedOrders = new ArrayList<>();
      // A ListIterator is used so the removal below can happen during the loop without a
      // ConcurrentModificationException.
      for (ListIterator<Order> listIterator = orders.listIterator(); listIterator.hasNext(); )
      {
        Order order = listIterator.next();
        int label = order.getOrderState();
        // Orders that are neither table nor pocket orders stay in the list unfiltered. A deleted
        // one is also recorded in deletedOrders.
        if (!(order.getOrderType() == Constants.OrderType.TABLE_ORDER.getCode() || order.getOrderType() == Constants.OrderType.POCKET_ORDER.getCode()))
        {
          if (label == Constants.OrderState.DELETED.getCode())
          {
            deletedOrders.add(order);
          }
          continue;
        }
        if (label == Constants.OrderState.ORDER_COMPLETED.getCode() || label == Constants.OrderState.ONDELIVERY.getCode())
        {
          listIterator.remove();
          continue;
        }
        // Deleted table and pocket orders also stay in the list, so their items are still fetched
        // for the deleted tab.
        if (label == Constants.OrderState.DELETED.getCode())
        {
          deletedOrders.add(order);
        }
      }
      OrdersLoadedListener listener = new OrdersLoadedListener(this, rootView, orders, deletedOrders, completedOrders, pendingOrders, gridView);
      HashMap<Long, List<Order.OrderItem>> orderItemsMap = new HashMap<>();
      int totalOrders = orders.size();
      // Shared counter of orders whose items have been fetched
      final int[] loadedOrderItems = {0};
      // With no orders no callback would ever fire, so the listener is called right away with an
      // empty map and binds empty lists.
      if (totalOrders == 0)
      {
        listener.onLoaded(orderItemsMap);
      } else
      {
        for (Order order : orders)
        {
          // One request is sent per order. All listeners share the same map, counter array and
          // order list, which is what lets the last one know every order has reported.
          kitchenOrderItemFirebaseRepository.getOrderItemListFB(order.getId(), new OrderItemsListener(this, orderItemsMap, order, orders, loadedOrderItems, listener));
        }
      }
    } catch (Throwable t)
    {
      log.error("onViewCreated error. " + Util.getErrorAndShowMsg(t, getActivity()));
    }
    return rootView;
  }

  @Override
  public final void onDestroyView()
  {
    // tabIndex goes back to -1 and is read again from the arguments on the next onCreateView.
    kitchenOrdersAdapter = null;
    tabIndex = -1;
    super.onDestroyView();
  }

  /**
   * An inner class, so it reaches orderService, mealService and tableService through the enclosing
   * fragment. It holds the lists built in onCreateView until the items arrive.
   */
  class OrdersLoadedListener
  {
    private final View rootView;
    private final ArrayList<Order> orders;
    private final ArrayList<Order> deletedOrders;
    private final ArrayList<Order> completedOrders;
    private final ArrayList<Order> pendingOrders;
    private final AutoGridView gridView;
    private final KitchenSamplePagerItem item;

    public OrdersLoadedListener(KitchenSamplePagerItem item, View rootView, ArrayList<Order> orders, ArrayList<Order> deletedOrders,
                                ArrayList<Order> completedOrders, ArrayList<Order> pendingOrders, AutoGridView gridView)
    {
      this.item = item;
      this.rootView = rootView;
      this.orders = orders;
      this.deletedOrders = deletedOrders;
      this.completedOrders = completedOrders;
      this.pendingOrders = pendingOrders;
      this.gridView = gridView;
    }

    public void onLoaded(HashMap<Long, List<Order.OrderItem>> orderItemsMap)
    {
      // Skip if the fragment's view was recreated or detached while loading
      if (item.isAdded() && item.getView() == rootView)
      {
        for (ListIterator<Order> listIterator = orders.listIterator(); listIterator.hasNext(); )
        {
          Order order = listIterator.next();
          try
          {
            // An order missing from the map yields null, and hasKitchenMeals then returns false,
            // so the order is removed. If the check throws, the order is kept and only logged.
            boolean remove = !item.hasKitchenMeals(orderItemsMap.get(order.getId()));
            if (remove)
            {
              listIterator.remove();
            }
          } catch (Throwable t)
          {
            logger.recordException("onCreateView", Util.getErrorMsg(t), t);
          }
        }
        for (Order order : orders)
        {
          try
          {
            boolean allMealsCompleted = item.isKitchenOrderCompleted(orderItemsMap.get(order.getId()));
            boolean isDeleted = false;
            // Orders are matched by id. A deleted order goes into neither the pending nor the
            // completed list, so it shows only on the deleted tab. deletedOrders itself is never
            // filtered by kitchen items.
            for (Order deletedOrder : deletedOrders)
            {
              if (deletedOrder.getId() == order.getId())
              {
                isDeleted = true;
                break;
              }
            }
            if (!isDeleted)
            {
              if (allMealsCompleted)
              {
                completedOrders.add(order);
              } else
              {
                pendingOrders.add(order);
              }
            }
          } catch (Throwable t)
          {
            logger.recordException("onCreateView", Util.getErrorMsg(t), t);
          }
        }
        // Only the working list is cleared. The pending, completed and deleted lists stay alive as
        // the adapter's data.
        orders.clear();
        // The boolean passed to the adapter is false only for the pending tab. tabIndex -1 or 2
        // both fall to the deleted list.
        if (item.tabIndex == 0)
        {
          item.kitchenOrdersAdapter = new KitchenOrdersAdapter(item.getActivity(), pendingOrders, orderService, mealService, tableService, false,
              orderItemsMap);
        } else if (item.tabIndex == 1)
        {
          item.kitchenOrdersAdapter = new KitchenOrdersAdapter(item.getActivity(), completedOrders, orderService, mealService, tableService, true,
              orderItemsMap);
        } else
        {
          item.kitchenOrdersAdapter = new KitchenOrdersAdapter(item.getActivity(), deletedOrders, orderService, mealService, tableService, true,
              orderItemsMap);
        }
        gridView.setAdapter(item.kitchenOrdersAdapter);
      }
    }
  }

  /**
   * Stores one order's items on either outcome, so the shared count always reaches the list size
   * once every request has answered.
   */
  static final class OrderItemsListener implements KitchenOrderItemFirebaseRepository.OrderItemListListener
  {
    private final HashMap<Long, List<Order.OrderItem>> orderItemMap;
    private final Order order;
    private final ArrayList<Order> orderList;
    private final int[] loadedCount;
    private final OrdersLoadedListener listener;

    public OrderItemsListener(KitchenSamplePagerItem item, HashMap<Long, List<Order.OrderItem>> orderItemMap, Order order, ArrayList<Order> orderList,
                              int[] loadedCount, OrdersLoadedListener listener)
    {
      this.orderItemMap = orderItemMap;
      this.order = order;
      this.orderList = orderList;
      this.loadedCount = loadedCount;
      this.listener = listener;
    }

    @Override
    public void onSuccess(List<Order.OrderItem> items)
    {
      orderItemMap.put(order.getId(), items);
      // Pre-increment makes the first callback see 1. With three orders, the third callback sees 3
      // >= 3 and calls onLoaded once.
      int currentLoaded = ++loadedCount[0];
      // Notify once every order has reported back
      if (currentLoaded >= orderList.size())
      {
        listener.onLoaded(orderItemMap);
      }
    }

    @Override
    public void onError(Exception error)
    {
      log.error("KitchenSamplePagerItem getOrderItemListFB error. " + error.getMessage(), error);
      // An empty list still advances the counter. hasKitchenMeals returns false for it, so a
      // failed order is dropped from the pending and completed tabs.
      orderItemMap.put(order.getId(), new ArrayList<>());
      int currentLoaded = ++loadedCount[0];
      if (currentLoaded >= orderList.size())
      {
        listener.onLoaded(orderItemMap);
      }
    }
  }

  /** The kitchen screen's page with tab index 0 (open), 1 (completed) or 2 (canceled). */
  public boolean isOpenOrders;

  public KitchenSamplePagerItem()
  {
  }

  /**
   * Only tabIndex is put in the arguments, so title and colors are absent, unlike in newInstance.
   */
  public KitchenSamplePagerItem(int tabIndex)
  {
    Bundle args = new Bundle();
    args.putInt("tabIndex", tabIndex);
    setArguments(args);
  }

  /**
   * Readies the page before the pager shows it: the tab index comes from the arguments, and the
   * orders are loaded when its view is created.
   */
  public void setupKitchenOrders()
  {
    // Without arguments tabIndex keeps its current value, initially -1, which OrdersLoadedListener
    // treats as the deleted tab.
    if (getArguments() != null)
    {
      tabIndex = getArguments().getInt("tabIndex");
    }
  }

  /** Whether the page lists the open (not yet completed) kitchen orders. */
  public void setIsOpenOrders(boolean isOpenOrders)
  {
    this.isOpenOrders = isOpenOrders;
  }

  /** Lets go of the page's adapter when the pager drops the page. */
  public void destroyAdapter()
  {
    // Unlike onDestroyView, tabIndex is left as it is.
    kitchenOrdersAdapter = null;
  }
}
