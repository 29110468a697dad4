/*
 * Shows the empty, enabled tables of one table category in a grid of cards for changing a table.
 * onCreateView gets the table and category services from the application component and stores the
 * inflated grid. onViewCreated then reads the category title from the arguments, loads that
 * category's tables, filters them and attaches a ChangeTableCardAdapter. The grid is held in the
 * companion, so every instance shares it and it refers to the most recently created view.
 */
package com.fenmeria.activity.tableorders

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView

import androidx.fragment.app.Fragment

import com.bupos.R
import com.fenmeria.cloud.dagger.DaggerAppComponent
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.TableModel
import com.fenmeria.services.TableCategoryServiceImpl
import com.fenmeria.services.TableService
import com.fenmeria.services.TableServiceImpl
import com.fenmeria.util.ScreenOrientationManager
import com.fenmeria.util.Util

import jxl.biff.drawing.Chart

import org.slf4j.LoggerFactory

class ChangeTableContentFragment : Fragment() {

    /**
     * Assigned in onCreateView. onViewCreated needs it and tableCategoryService to be set first,
     * and casts it to TableServiceImpl to call getTableList.
     */
    lateinit var tableService: TableService

    lateinit var tableCategoryService: TableCategoryServiceImpl

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        log.info("AdminTableContentFragment -> onCreateView")
        // Each lookup casts the component to DaggerAppComponent and uses !!, so a missing
        // component or service throws here. The orderService and userService lines only evaluate
        // those services and throw if either is null.
        tableCategoryService = (AppData.mainApplication.component!! as DaggerAppComponent).tableCategoryService!!
        (AppData.mainApplication.component!! as DaggerAppComponent).orderService!!
        tableService = (AppData.mainApplication.component!! as DaggerAppComponent).tableService!!
        (AppData.mainApplication.component!! as DaggerAppComponent).userService!!
        val root = inflater.inflate(R.layout.fragment_tableorders_changetable_container, container, false)
        gridView = root.findViewById(R.id.gridview)
        gridView.onItemClickListener =
            AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
            }
        log.info("onCreateView")
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // requireArguments throws when no arguments were set. That failure, and any later one,
            // is caught below, leaving the grid without an adapter.
            val title = requireArguments().getString("title")
            val tableCategoryId = tableCategoryService.getId(title)
            val tableModelList: ArrayList<TableModel> =
                (tableService as TableServiceImpl).getTableList(tableCategoryId)
            val tableModelListIt: MutableIterator<TableModel> = tableModelList.iterator()
            while (tableModelListIt.hasNext()) {
                val tableModelObj = tableModelListIt.next()
                // A null isEnabled, or any value other than 1, counts as disabled.
                if (tableModelObj.isEnabled == null || tableModelObj.isEnabled != 1) {
                    tableModelListIt.remove()
                }
            }
            // Keep only empty tables
            val emptyFilterIt: MutableIterator<TableModel> = tableModelList.iterator()
            while (emptyFilterIt.hasNext()) {
                val tableModelObj = emptyFilterIt.next()
                // Status is compared with the EMPTY status description string. For example, of
                // four tables where one is disabled and one is occupied, two remain.
                if (tableModelObj.status != Constants.MealTableStatus.EMPTY.description) {
                    emptyFilterIt.remove()
                }
            }
            val tableDirectoryAdapter =
                ChangeTableCardAdapter(context!!, tableModelList)
            // The column count depends on device mode and AppData.tableSize: on a phone, 5 gives 3
            // columns and 3 gives 2; on a tablet, 5 gives 5 and 3 gives 3. Any other size keeps
            // the column count from the layout.
            if (!ScreenOrientationManager.isScreenSetForTablet) {
                if (AppData.tableSize == 5) {
                    gridView.numColumns = 3
                    gridView.stretchMode = GridView.STRETCH_COLUMN_WIDTH
                } else if (AppData.tableSize == 3) {
                    gridView.numColumns = 2
                    gridView.stretchMode = GridView.STRETCH_COLUMN_WIDTH
                }
            } else {
                if (AppData.tableSize == 5) {
                    gridView.numColumns = 5
                    gridView.stretchMode = GridView.STRETCH_COLUMN_WIDTH
                } else if (AppData.tableSize == 3) {
                    gridView.numColumns = 3
                    gridView.stretchMode = GridView.STRETCH_COLUMN_WIDTH
                }
            }
            gridView.adapter = tableDirectoryAdapter
            gridView.onItemClickListener =
                AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
                }
        } catch (t: Throwable) {
            // Every failure in loading, filtering or binding is swallowed after its stack trace is
            // printed.
            t.printStackTrace()
        }
    }

    /**
     * Holds a title and an indicator color used to create a page fragment for a given position.
     * Any throwable during creation is logged, and null is returned.
     */
    class SamplePagerItem(private val title: String, private val indicatorColor: Int) {
        fun createFragment(pos: Int): ChangeTableContentFragment? {
            try {
                return Chart.newInstance(pos, indicatorColor, title)
            } catch (t: Throwable) {
                log.error("createFragment2 error. " + Util.getErrorMsg(t)!!)
            }
            return null
        }

    }

    companion object {

        @JvmField val log = LoggerFactory.getLogger(ChangeTableContentFragment::class.java)

        /**
         * Set in onCreateView and read in onViewCreated. Reading it before any view has been
         * created throws UninitializedPropertyAccessException.
         */
        lateinit var gridView: GridView

    }
}
