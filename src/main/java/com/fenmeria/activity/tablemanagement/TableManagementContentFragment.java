/*
 * Shows one tab of table categories, in either list or card form. newInstance packs the tab title,
 * colours and index into the arguments. onCreateView resolves the services from the application
 * component and inflates the list or the grid layout, according to AppData.listOrCard.
 * onViewCreated then looks up the category id by title, loads its tables and attaches the matching
 * adapter, choosing the grid's column count from the device type and AppData.tableSize.
 * onCreateView must run first, because onViewCreated uses the services and views it sets.
 */
package com.fenmeria.activity.tablemanagement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bupos.R;
import com.fenmeria.cloud.dagger.AppComponent;
import com.fenmeria.cloud.dagger.DaggerAppComponent;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.OrderServiceImpl;
import com.fenmeria.services.TableCategoryServiceImpl;
import com.fenmeria.services.TableService;
import com.fenmeria.services.TableServiceImpl;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.ScreenOrientationManager;
import com.fenmeria.util.Util;

import java.util.ArrayList;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableManagementContentFragment extends Fragment {
    public static final Logger log = LoggerFactory.getLogger(TableManagementContentFragment.class);
    public static final LoggerUtil logger = new LoggerUtil(TableManagementContentFragment.class);
    public OrderService orderService;
    public TableCategoryServiceImpl tableCategoryService;
    public TableService tableService;
    public ListView mListView;
    public GridView gridView;

    /**
     * Returns null if building the arguments throws, so callers may receive null.
     */
    public static TableManagementContentFragment newInstance(int position, int indicatorColor,
                                                             CharSequence title)
    {
        TableManagementContentFragment fragment = null;
        try {
            Bundle bundle = new Bundle();
            bundle.putCharSequence("title", title);
            bundle.putInt("indicator_color", indicatorColor);
            bundle.putInt("divider_color", -1);
            bundle.putInt("tabIndex", position);
            fragment = new TableManagementContentFragment();
            fragment.setArguments(bundle);
        } catch (Throwable e) {
            log.error("newInstance2 error. ", e);
        }
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.info("AdminTableContentFragment -> onCreateView");
        AppComponent appComponent = AppData.mainApplication.component;
        // Throws NullPointerException before any view is inflated if the application component has
        // not been built.
        Objects.requireNonNull(appComponent);
        tableCategoryService = ((DaggerAppComponent) appComponent).getTableCategoryService();
        AppComponent appComponent1 = AppData.mainApplication.component;
        Objects.requireNonNull(appComponent1);
        tableService = ((DaggerAppComponent) appComponent1).getTableService();
        AppComponent appComponent2 = AppData.mainApplication.component;
        Objects.requireNonNull(appComponent2);
        orderService = ((DaggerAppComponent) appComponent2).getOrderService();

        // If listOrCard matches neither mode, the method returns null. The fragment then has no
        // view, and Android does not call onViewCreated.
        if (AppData.listOrCard.equals(Constants.ListType.LIST.getDescription())) {
            View rootView = inflater.inflate(R.layout.fragment_table_managament_container_list,
                    container, false);
            mListView = rootView.findViewById(android.R.id.list);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adapterView, View view, int itemPosition, long id) {
                    // The selector is applied on the first item click, so the highlight appears
                    // from then on.
                    mListView.setSelector(R.drawable.selection_effect);
                }
            });
            mListView.setDivider(null);
            return rootView;
        } else if (AppData.listOrCard.equals(Constants.ListType.CARD.getDescription())) {
            View rootView = inflater.inflate(R.layout.fragment_table_managament_container_card,
                    container, false);
            gridView = rootView.findViewById(R.id.gridview);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
                {
                    gridView.setSelector(R.drawable.selection_effect);
                }
            });

            return rootView;
        }
        return null;
    }

    public void onDestroyView()
    {
        // Drops the view references when the view is destroyed. onCreateView finds them again when
        // the view is recreated.
        mListView = null;
        gridView = null;
        super.onDestroyView();
    }

    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        try
        {
            // getArguments is null when the fragment is not built through newInstance. The
            // NullPointerException that follows is caught below.
            String title = getArguments().getString("title");
            long tableCategoryId = tableCategoryService.getId(title);
            ArrayList tableList = ((TableServiceImpl) tableService).getTableList(tableCategoryId);
            // The mode is read again here. If listOrCard changed after onCreateView, the view for
            // this mode is null, and the resulting exception is caught and logged.
            if (AppData.listOrCard.equals(Constants.ListType.LIST.getDescription())) {
                TableManagementListAdapter adapter = new TableManagementListAdapter();
                adapter.tableModelList = tableList;
                adapter.context = getActivity();
                mListView.setAdapter(adapter);
            } else if (AppData.listOrCard.equals(Constants.ListType.CARD.getDescription()) ) {
                ((OrderServiceImpl) orderService).getOrderList();
                TableManagementCardAdapter adapter = new TableManagementCardAdapter();
                // The adapter uses the returned list itself, not a copy of it.
                adapter.tableModelList = tableList;
                adapter.context = getActivity();
                // Columns for tableSize 5 are 3 on a phone and 5 on a tablet. For tableSize 3 they
                // are 2 on a phone and 3 on a tablet. Other sizes keep the layout's default.
                if (!ScreenOrientationManager.isScreenSetForTablet) {
                    if (AppData.tableSize == 5) {
                        gridView.setNumColumns(3);
                        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                    } else if (AppData.tableSize == 3) {
                        gridView.setNumColumns(2);
                        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                    }
                } else if (AppData.tableSize == 5) {
                    gridView.setNumColumns(5);
                    gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                } else if (AppData.tableSize == 3) {
                    gridView.setNumColumns(3);
                    gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                }
                // The adapter is set after the column settings, so the grid's first layout already
                // uses them.
                gridView.setAdapter(adapter);
            }
        } catch (Throwable e) {
            // Errors are only logged, which leaves the list or grid without an adapter.
            String errorMsg = Util.getErrorMsg(e);
            logger.recordException("onViewCreated", errorMsg, e);
        }
    }

    /**
     * One table category tab of TableManagementFragment: its title and indicator colour.
     */
    public static class SamplePagerItem {
        public final CharSequence mTitle;
        public final int mIndicatorColor;

        public SamplePagerItem(CharSequence title, int indicatorColor) {
            mTitle = title;
            mIndicatorColor = indicatorColor;
        }
    }
}
