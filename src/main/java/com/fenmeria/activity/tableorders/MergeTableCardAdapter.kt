/*
 * Shows each table as a card in the merge-table screen, with a short label, a detail line and a
 * highlight that marks its role in the merge. getView reads the shared AppData fields
 * masterTableName and linkedTableName to pick each card's colours and caption. A tap on any card
 * other than the master makes it the linked table. The tap reloads the previous and merged table
 * models on every registered MergeTableFragment, stores the name in AppData.linkedTableName and
 * redraws the list. Creating the adapter makes it the only entry in
 * AppData.mReverseMergeTableObserver.
 */
package com.fenmeria.activity.tableorders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.cloud.dagger.DaggerAppComponent
import com.fenmeria.model.AppData
import com.fenmeria.model.TableModel
import com.fenmeria.util.LoggerUtil

import java.util.ArrayList
import java.util.Locale

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class MergeTableCardAdapter(val context: Context, val tableModelList: ArrayList<TableModel>) :
    BaseAdapter() {
    /**
     * Name of the table tapped most recently, written by the click listener; empty until the first
     * tap.
     */
    var selectedTableName = ""
    val logger: LoggerUtil

    companion object {
        @JvmField
        val log: Logger = LoggerFactory.getLogger(ChangeTableCardAdapter::class.java)!!

        /**
         * Keeps only the characters that Character.isDigit accepts, in order, so "Salon 12" gives
         * "12" and a name with no digits gives an empty string, which getView treats as the
         * no-number case.
         */
        @JvmStatic
        fun checkTableName(s: String): String {
            return s.toCharArray().filter {
                Character.isDigit(it)
            }.joinToString("")
        }
    }

    /**
     * Empties the reverse observer list before adding this adapter, so only the most recently
     * built adapter stays registered.
     */
    init {
        logger = LoggerUtil(MergeTableCardAdapter::class.java)
        MergeTableFragment() // TODO: we should have only one instanse of MergeTableFragment
        AppData.mReverseMergeTableObserver.clear()
        AppData.mReverseMergeTableObserver.add(this) // reverseMergeTabelObserver eklendi
    }

    override fun getCount(): Int {
        return tableModelList.size
    }

    override fun getItem(position: Int): Any {
        return tableModelList[position]
    }

    /**
     * Uses the table's numeric id as the row id.
     */
    override fun getItemId(position: Int): Long {
        return tableModelList[position].tableId.toLong()
    }

    /**
     * Uses the holder pattern: a new row is inflated and its four views are cached in a Holder
     * stored as the view tag, while a recycled row gets its Holder back from the tag.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        val holder: Holder
        if (convertView == null) {
            val inflater = context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.fragment_tableorder_mergetable_item, null)

            holder = Holder()
            holder.tvTableName = view!!.findViewById<View>(R.id.tableName) as TextView?
            holder.tvTableDetail = view.findViewById<View>(R.id.tableDetail) as TextView?
            holder.tableSelectInfo = view.findViewById<View>(R.id.tableSelectInfo) as TextView?
            holder.cardView = view.findViewById<View>(R.id.cardview_id) as CardView?

            view.tag = holder
        } else {
            holder = view!!.tag as Holder
        }

        // Row model for this position; the click listener below also reads it.
        val ss = tableModelList[position]
        val tableName = ss.tableName

        //SET TABLENAME AND TABLEDETAIL
        val theapp = AppData.mainApplication
        val thecomp = theapp.component as DaggerAppComponent?
        val theserv = thecomp!!.orderService!!
        val localUserService = thecomp.userService!!

        // Wraps the detail text in spaced parentheses, for example "( Garden )".
        holder.tvTableDetail!!.text = "( " + ss.tableDetail + " )"
        // Build a short label from the table name
        val checkTableName = checkTableName(ss.tableName)

        // With no digits the label is the first two characters in upper case ("bar" gives "BA"); a
        // one-character name is upper-cased whole and an empty name stays empty.
        if (checkTableName == "") {
            if (ss.tableName.length > 1)
                holder.tvTableName!!.text =
                    ss.tableName.substring(0, 2).uppercase(Locale.getDefault())
            else
                holder.tvTableName!!.text = ss.tableName.uppercase(Locale.getDefault())
        } else {
            // With digits present, the label depends on whether the name also has ASCII letters.
            val mtChars = tableName.toCharArray()
            // keep only ASCII letters a-z and A-Z
            var tChar = mtChars.filter { ch -> ch >= 'a' && ch < '{' || ch >= 'A' && ch < '[' }
                .joinToString("")
            // A name with digits but no ASCII letters shows only its digits, so "12" gives "12".
            if (tChar == "") // table name has no ASCII letters
                holder.tvTableName!!.text = checkTableName(ss.tableName)
            else {
                // Takes the name's first character rather than the first letter found, so "salon
                // 3" gives "S3".
                tChar = tableName.substring(0, 1)
                holder.tvTableName!!.text =
                    tChar.uppercase(Locale.getDefault()) + checkTableName(ss.tableName)
            }
        }
        // Resets the caption and colours to the unselected look before the role checks, so a
        // recycled row does not keep the highlight of the table it showed before.
        holder.tableSelectInfo!!.text = ""
        holder.cardView!!.setCardBackgroundColor(
            LoginActivity.getStringResources().getColor(R.color.RowOdd)
        )
        holder.tableSelectInfo!!.setTextColor(
            LoginActivity.getStringResources().getColor(R.color.login_text_color)
        )
        holder.tvTableName!!.setTextColor(
            LoginActivity.getStringResources().getColor(R.color.login_text_color)
        )
        holder.tvTableDetail!!.setTextColor(
            LoginActivity.getStringResources().getColor(R.color.login_text_color)
        )

        // If a master table is set, the master card gets the mergeSelectedTable caption on
        // DeepSkyBlue and the linked card gets mergeMergedTable on the login_text_color
        // background.
        if (AppData.masterTableName != "") {
            // master ve merge edilmiş tabloyu gösterdiğimiz kısım
            if (AppData.masterTableName == ss.tableName) {
                // temelin ilk tanımlandığı set
                holder.tableSelectInfo!!.text =
                    LoginActivity.getStringResources()
                        .getString(R.string.mergeSelectedTable)
                holder.tableSelectInfo!!.setTextColor(
                    LoginActivity.getStringResources()
                        .getColor(R.color.RowOdd)
                )
                holder.tvTableName!!.setTextColor(
                    LoginActivity.getStringResources()
                        .getColor(R.color.RowOdd)
                )
                holder.tvTableDetail!!.setTextColor(
                    LoginActivity.getStringResources()
                        .getColor(R.color.RowOdd)
                )
                holder.cardView!!.setCardBackgroundColor(
                    LoginActivity.getStringResources()
                        .getColor(R.color.DeepSkyBlue)
                )
            } else if (AppData.linkedTableName == ss.tableName) {
                holder.tableSelectInfo!!.text =
                    LoginActivity.getStringResources()
                        .getString(R.string.mergeMergedTable)
                holder.tableSelectInfo!!.setTextColor(
                    LoginActivity.getStringResources()
                        .getColor(R.color.RowOdd)
                )
                holder.tvTableName!!.setTextColor(
                    LoginActivity.getStringResources()
                        .getColor(R.color.RowOdd)
                )
                holder.tvTableDetail!!.setTextColor(
                    LoginActivity.getStringResources()
                        .getColor(R.color.RowOdd)
                )
                holder.cardView!!.setCardBackgroundColor(
                    LoginActivity.getStringResources()
                        .getColor(R.color.login_text_color)
                )
            } else {
                // resetlendigi yeni bir secimin yapildigi set
                holder.tableSelectInfo!!.text = ""
                holder.cardView!!.setCardBackgroundColor(
                    LoginActivity.getStringResources()
                        .getColor(R.color.RowOdd)
                )
                holder.tableSelectInfo!!.setTextColor(
                    LoginActivity.getStringResources()
                        .getColor(R.color.login_text_color)
                )
                holder.tvTableName!!.setTextColor(
                    LoginActivity.getStringResources()
                        .getColor(R.color.login_text_color)
                )
                holder.tvTableDetail!!.setTextColor(
                    LoginActivity.getStringResources()
                        .getColor(R.color.login_text_color)
                )
            }
        } else {
            // If no master is set, the linked table is the one marked as selected, with the
            // mergeSelectedTable caption.
            if (AppData.linkedTableName == ss.tableName) {
                holder.tableSelectInfo!!.text =
                    LoginActivity.getStringResources()
                        .getString(R.string.mergeSelectedTable)
                holder.tableSelectInfo!!.setTextColor(
                    LoginActivity.getStringResources()
                        .getColor(R.color.RowOdd)
                )
                holder.tvTableName!!.setTextColor(
                    LoginActivity.getStringResources()
                        .getColor(R.color.RowOdd)
                )
                holder.tvTableDetail!!.setTextColor(
                    LoginActivity.getStringResources()
                        .getColor(R.color.RowOdd)
                )
                holder.cardView!!.setCardBackgroundColor(
                    LoginActivity.getStringResources()
                        .getColor(R.color.login_text_color)
                )
            } else {
                // resetlendigi yeni bir secimin yapildigi set
                holder.tableSelectInfo!!.text = ""
                holder.cardView!!.setCardBackgroundColor(
                    LoginActivity.getStringResources()
                        .getColor(R.color.RowOdd)
                )
                holder.tableSelectInfo!!.setTextColor(
                    LoginActivity.getStringResources()
                        .getColor(R.color.login_text_color)
                )
                holder.tvTableName!!.setTextColor(
                    LoginActivity.getStringResources()
                        .getColor(R.color.login_text_color)
                )
                holder.tvTableDetail!!.setTextColor(
                    LoginActivity.getStringResources()
                        .getColor(R.color.login_text_color)
                )
            }
        }
        // The listener reads position and holder from this bind, so after rebinding each card acts
        // on the row it currently shows.
        holder.cardView!!.setOnClickListener {
            selectedTableName = tableModelList[position].tableName
            // A tap on the master table does nothing, so a table cannot be merged with itself.
            if (AppData.masterTableName != selectedTableName) {
                logger.userAction("BIRLESTIRILECEK MASA SECILDI: $selectedTableName")
                //MASA BİRLESTIRME BAŞLATILDI
                val ttt = tableModelList[position]
                val temp_table = ss.tableName.toString()
                // Each registered merge observer is cast to MergeTableFragment, and both models
                // are reloaded from that fragment's tableService: previousTableModel from its
                // previousTableId and mergedTableModel from the tapped row's id.
                for (observer in AppData.mMergeTableObserver) {
                    val tf = observer as MergeTableFragment
                    tf.previousTableModel =
                        tf.tableService.getTable(tf.previousTableId.toLong())
                    tf.mergedTableModel =
                        tf.tableService.getTable(ttt.tableId.toLong())
                }
                // Restyles the tapped card at once as the merged table; notifyDataSetChanged below
                // then redraws every card.
                holder.tableSelectInfo!!.setTextColor(
                    LoginActivity.getStringResources()
                        .getColor(R.color.RowOdd)
                )
                holder.tvTableName!!.setTextColor(
                    LoginActivity.getStringResources()
                        .getColor(R.color.RowOdd)
                )
                holder.tvTableDetail!!.setTextColor(
                    LoginActivity.getStringResources()
                        .getColor(R.color.RowOdd)
                )
                holder.cardView!!.setCardBackgroundColor(
                    LoginActivity.getStringResources()
                        .getColor(R.color.login_text_color)
                )
                holder.tableSelectInfo!!.text = LoginActivity.getStringResources()
                    .getString(R.string.mergeMergedTable)
                // The next getView pass reads this field, so the tapped card stays highlighted and
                // the card linked before goes back to the plain style.
                AppData.linkedTableName = selectedTableName
                notifyDataSetChanged()
            }
        }
        return view
    }

    /**
     * Holds the views of one row, so a recycled view skips findViewById; getView fills every field
     * for each new row and uses them all with non-null assertions.
     */
    internal class Holder {
        var tvTableName: TextView? = null
        var tvTableDetail: TextView? = null
        var tableSelectInfo: TextView? = null
        var cardView: CardView? = null
    }
}
