/*
 * Shows the enabled tables of one table category, either as a list or as a card grid, chosen by
 * AppData.listOrCardCashTable. newInstance stores the tab title and colours in the arguments;
 * onCreateView takes services from the Dagger component and inflates the layout for the current
 * mode; onViewCreated then finds the category id by that title, loads its tables, drops those not
 * enabled and attaches the matching adapter. onViewCreated relies on the services and view fields
 * set in onCreateView.
 */
package com.fenmeria.activity.tableorders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bupos.R;
import com.fenmeria.cloud.dagger.DaggerAppComponent;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.TableModel;
import com.fenmeria.services.TableCategoryServiceImpl;
import com.fenmeria.services.TableService;
import com.fenmeria.services.TableServiceImpl;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.ScreenOrientationManager;
import com.fenmeria.util.Util;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableOrdersContentFragment extends Fragment {

  public static final Logger log = LoggerFactory.getLogger(TableOrdersContentFragment.class);

  public static final LoggerUtil logger = new LoggerUtil(TableOrdersContentFragment.class);
  public TableCategoryServiceImpl tableCategoryService;
  public TableOrdersCardAdapter tableOrdersCardAdapter;
  public ListView mListView;
  public GridView gridView;
  public TableService tableService;

  /**
   * On any error the message is shown in the main activity and null is returned instead of a
   * fragment.
   */
  public static TableOrdersContentFragment newInstance(int tabIndex, int indicatorColor, CharSequence title) {
    TableOrdersContentFragment fragment = null;
    try {
      Bundle bundle = new Bundle();
      bundle.putCharSequence("title", title);
      bundle.putInt("indicator_color", indicatorColor);
      bundle.putInt("divider_color", -1);
      bundle.putInt("tabIndex", tabIndex);
      fragment = new TableOrdersContentFragment();
      fragment.setArguments(bundle);
    } catch (Throwable e) {
      log.error("newInstance2 error. " + Util.getErrorAndShowMsg(e, Objects.requireNonNull(AppData.mainActivity)));
    }
    return fragment;
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    log.info("CashTableContentFragment -> onCreateView");
    View view = null;
    // The order and user services are fetched as well, but their results are not kept.
    tableCategoryService = ((DaggerAppComponent) Objects.requireNonNull(AppData.mainApplication.component)).getTableCategoryService();
    ((DaggerAppComponent) Objects.requireNonNull(AppData.mainApplication.component)).getOrderService();
    tableService = ((DaggerAppComponent) Objects.requireNonNull(AppData.mainApplication.component)).getTableService();
    ((DaggerAppComponent) Objects.requireNonNull(AppData.mainApplication.component)).getUserService();
    // When the setting matches neither the list nor the card description, no layout is inflated
    // and null is returned.
    if (AppData.listOrCardCashTable.equals(Constants.ListType.LIST.getDescription())) {
      view = inflater.inflate(R.layout.fragment_tableorders_container_list, container, false);
      mListView = view.findViewById(android.R.id.list);
      // The row selector is only set once an item has been clicked.
      mListView.setOnItemClickListener((parent, row, position, id) -> mListView.setSelector(R.drawable.selection_rectangle));
    } else if (AppData.listOrCardCashTable.equals(Constants.ListType.CARD.getDescription())) {
      view = inflater.inflate(R.layout.fragment_tableorders_container_card, container, false);
      gridView = view.findViewById(R.id.gridview);
      gridView.setOnItemClickListener((parent, row, position, id) -> gridView.setSelector(R.drawable.selection_effect));
    }
    return view;
  }

  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    try {
      // The tab title given to newInstance is the key for the category id lookup.
      String title = getArguments().getString("title");
      long categoryId = tableCategoryService.getId(title);
      ArrayList<TableModel> tableModelArrayList = ((TableServiceImpl) tableService).getTableList(categoryId);
      ListIterator<TableModel> iter = tableModelArrayList.listIterator();
      while (iter.hasNext()) {
        TableModel tableModel = iter.next();
        // Only tables whose flag equals 1 remain; removing through the iterator keeps the loop
        // valid while the list shrinks.
        if (tableModel.getIsEnabled() != 1) {
          iter.remove();
        }
      }
      // List mode stops here, so the code below runs only in card mode, where gridView was set.
      if (AppData.listOrCardCashTable.equals(Constants.ListType.LIST.getDescription())) {
        TableOrdersListAdapter adapter = new TableOrdersListAdapter(getActivity(), tableModelArrayList);
        mListView.setAdapter(adapter);
        return;
      }
      tableOrdersCardAdapter = new TableOrdersCardAdapter(getActivity(), tableModelArrayList);
      // A tableSize of 5 gives 3 columns on phones and 5 on tablets, a size of 3 gives 2 and 3;
      // other sizes keep the layout's column count.
      if (!ScreenOrientationManager.isScreenSetForTablet) {
        int i = AppData.tableSize;
        if (i == 5) {
          gridView.setNumColumns(3);
          // Stretch mode 2 is GridView.STRETCH_COLUMN_WIDTH, so columns widen to fill the row.
          gridView.setStretchMode(2);
        } else if (i == 3) {
          gridView.setNumColumns(2);
          gridView.setStretchMode(2);
        }
      } else if (AppData.tableSize == 5) {
        gridView.setNumColumns(5);
        gridView.setStretchMode(2);
      } else if (AppData.tableSize == 3) {
        gridView.setNumColumns(3);
        gridView.setStretchMode(2);
      }
      gridView.setAdapter(tableOrdersCardAdapter);
    } catch (Throwable e) {
      // Errors are recorded, and the view stays without an adapter.
      String errMsg = Util.getErrorMsg(e);
      logger.recordException("onViewCreated", errMsg, e);
    }
  }
}
