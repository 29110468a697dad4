/*
 * Shows the tables of one category as a grid of merge targets for a given table, and merges the
 * two when the user taps one. onCreateView gets the services from the application component and
 * inflates the grid. onViewCreated then reads the arguments set by newInstance, filters the
 * category's tables, sizes the grid and installs the tap handler that merges. The grid view lives
 * in the companion object, so every instance shares the view assigned most recently.
 * SamplePagerItem builds pages through newInstance.
 */
package com.fenmeria.activity.tableorders

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.bupos.R
import com.fenmeria.cloud.dagger.DaggerAppComponent
import com.fenmeria.model.AppData
import com.fenmeria.model.TableModel
import com.fenmeria.services.TableCategoryServiceImpl
import com.fenmeria.services.TableService
import com.fenmeria.services.TableServiceImpl
import com.fenmeria.util.ScreenOrientationManager
import com.fenmeria.util.Util

import java.util.Objects

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class MergeTableContentFragment : Fragment() {
	/**
	 * Stays -1 until onViewCreated reads the "mergeTable" argument. The tap handler looks the
	 * table up again by this id.
	 */
	private var previousTableId: Long = -1

	private lateinit var tableCategoryService: TableCategoryServiceImpl

	private lateinit var tableService: TableService

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

		log.info("AdminTableContentFragment -> onCreateView")

		tableCategoryService = (AppData.mainApplication.component!! as DaggerAppComponent).tableCategoryService!!
		(AppData.mainApplication.component!! as DaggerAppComponent).orderService!!
		tableService = (AppData.mainApplication.component!! as DaggerAppComponent).tableService!!
		(AppData.mainApplication.component!! as DaggerAppComponent).userService!!

		val rootView = inflater.inflate(R.layout.fragment_tableorders_changetable_container, container, false)!!

		// Writes the shared companion field, so the onViewCreated that runs afterwards configures
		// this fragment's grid.
		gridView = rootView.findViewById(R.id.gridview) as GridView

		// Replaced by the real handler at the end of onViewCreated's setup.
		gridView.setOnItemClickListener { _, _, _, _ -> }
		log.info("onCreateView")

		return rootView

	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		try {
			val args = requireArguments()
			val title = args.getString("title")
			// Bundle.getLong yields 0 when the key is absent.
			previousTableId = args.getLong("mergeTable")
			val tableCategoryId = tableCategoryService.getId(title)

			val tableModelArrayList = (tableService as TableServiceImpl).getTableList(tableCategoryId)

			// Keep only enabled tables
			val it = tableModelArrayList.listIterator()
			// Tables whose isEnabled is null or any value other than 1 are removed, so isEnabled =
			// 0 drops the table.
			while (it.hasNext()) {
				val isEnabled = it.next().isEnabled
				if (isEnabled != null && isEnabled == 1) {
				} else it.remove()
			}
			val previousTable = (tableService as TableServiceImpl).getTable(previousTableId)

			// Hide the master table the previous table is already merged into
			if (previousTable?.masterTableId!! > 0 && previousTable.masterTableId != previousTable.tableId) {
				for (tableModel in tableModelArrayList) {
					if (tableModel.tableId == previousTable.masterTableId) {
						tableModelArrayList.remove(tableModel)
						break
					}
				}
			}

			// Hide the other tables of the same merge group
			val groupIterator = tableModelArrayList.listIterator()
			// With the previous table's master 4, tables 5 and 6 whose master is 4 are removed.
			// Table 4 is kept here, and nothing is removed when the master id is 0.
			while (groupIterator.hasNext()) {
				val tableModel = groupIterator.next()
				if (tableModel.masterTableId == previousTable.masterTableId) {
					if (previousTable.masterTableId != tableModel.tableId && tableModel.masterTableId > 0)
						groupIterator.remove()
				}

			}

			// Hide tables that are merged into another table
			val linkedIterator = tableModelArrayList.listIterator()
			// After this pass, only tables with master 0 or with themselves as master remain.
			while (linkedIterator.hasNext()) {
				val tableModel = linkedIterator.next()
				if (tableModel.masterTableId > 0 && tableModel.masterTableId != tableModel.tableId) {
					linkedIterator.remove()
				}

			}
			AppData.linkedTableName = ""

			val mergeTableCardAdapter = MergeTableCardAdapter(this.requireContext(), tableModelArrayList)
			// Phone: tableSize 5 gives 3 columns and 3 gives 2. Tablet: 5 gives 5 and 3 gives 3.
			// Any other tableSize keeps the layout's column setting.
			if (!ScreenOrientationManager.isScreenSetForTablet) {
				if (AppData.tableSize == 5) {
					gridView.setNumColumns(3)
					gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH)
				} else if (AppData.tableSize == 3) {
					gridView.setNumColumns(2)
					gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH)
				}
			} else {
				if (AppData.tableSize == 5) {
					gridView.setNumColumns(5)
					gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH)
				} else if (AppData.tableSize == 3) {
					gridView.setNumColumns(3)
					gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH)
				}

			}
			gridView.adapter = mergeTableCardAdapter
			gridView.setOnItemClickListener { parent, v, position, id ->
				log.info("table id: " + v.getId()
						+ " table name: "
						+ (v.findViewById(R.id.textViewTableName) as TextView).text)

				// The previous table is read from the service again at tap time, so the merge uses
				// its current master id.
				val tableFromPosition = (parent.adapter as MergeTableCardAdapter).getItem(position) as TableModel?
				val previousTable = (tableService as TableServiceImpl).getTable(previousTableId)
				// Throws if isEnabled is null. Values other than 1 do nothing.
				when (Objects.requireNonNull<Int>(tableFromPosition?.isEnabled)) {
					1 -> {
						run {
							tableFromPosition?.run {
								// The target is the tapped table's own id when its master is 0,
								// otherwise its master. For example, table 9 with master 0 gives
								// 9, and with master 9 also gives 9.
								AppData.setMasterTableId(if (tableFromPosition.masterTableId==0L)  tableFromPosition.tableId else tableFromPosition.masterTableId)

								tableService.mergeTable(if (tableFromPosition.masterTableId==0L)  tableFromPosition.tableId else tableFromPosition.masterTableId, previousTable)

								// Runs after the merge into the target, and only when the previous
								// table had no master.
								if(previousTable.masterTableId==0L)
									tableService.mergeTable(previousTable.tableId, previousTable)
							}

						}
						// A phone opens TableActivity. A tablet finishes the host activity and
						// swaps in the orders fragment for the tapped table.
						if (!ScreenOrientationManager.isScreenSetForTablet) {
							this.startActivity(Intent(this.requireContext(), TableActivity::class.java))
						} else {
							Objects.requireNonNull<FragmentActivity>(activity).finish()
							Utils.with(activity).replace(TableOrdersFragment.newInstance(
									tableFromPosition?.tableId?.toString()) as Fragment, TableOrdersFragment.newInstance(
									tableFromPosition?.tableId?.toString()) as Fragment).commit()

						}

					}
				}

			}
		} catch (ex: Throwable) {
			// Any failure during setup is only printed, leaving the grid as it was before the
			// failure.
			ex.printStackTrace()
		}

	}

	/**
	 * Holds one tab's title and colour. createFragment logs the error and returns null if building
	 * the page fails.
	 */
	class SamplePagerItem(val title: String, val indicatorColor: Int) {
		fun createFragment(
				position: Int,
				previousTableId: Long): MergeTableContentFragment? {
			try {
				return newInstance(previousTableId, title, position, indicatorColor)
			} catch (ex: Throwable) {
				log.error("createFragment2 error. " + Util.getErrorMsg(ex)!!)
				return null
			}

		}
	}

	companion object {
		@JvmField
		val log: Logger = LoggerFactory.getLogger(MergeTableContentFragment::class.java)

		lateinit var gridView : GridView

		/**
		 * A page of the merge screen: the tables of the category named title, to be merged with
		 * the table previousTableId. tabIndex and indicatorColor are the page's tab.
		 */
		@JvmStatic
		fun newInstance(previousTableId: Long, title: String, tabIndex: Int, indicatorColor: Int): MergeTableContentFragment {
			// "title" and "mergeTable" must match the keys onViewCreated reads.
			val fragment = MergeTableContentFragment()
			val args = Bundle()
			args.putString("title", title)
			args.putLong("mergeTable", previousTableId)
			args.putInt("tabIndex", tabIndex)
			args.putInt("indicator_color", indicatorColor)
			fragment.arguments = args
			return fragment
		}
	}
}
