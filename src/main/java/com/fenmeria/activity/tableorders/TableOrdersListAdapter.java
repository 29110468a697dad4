/*
 * Feeds a list view with one row per table, showing the table's name and detail and, for tables
 * with an open order, the waiter name, order time and total. Each row's order comes from
 * OrderService through getMainOrder, and a linked table shows its master table's order instead. A
 * row click is accepted only while AppData.choosenTable is empty: it stores the table in AppData,
 * keeps its name for highlighting, redraws the list and passes the table and its status code to
 * each registered CashTableObserver. Row views are recycled through a Holder kept as the view tag.
 */
package com.fenmeria.activity.tableorders;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.cashObserver.CashTableObserver;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Order;
import com.fenmeria.model.ReposException;
import com.fenmeria.model.TableModel;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.TableService;
import com.fenmeria.services.UserService;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TableOrdersListAdapter extends BaseAdapter{
	public final static LoggerUtil logger = new LoggerUtil(TableOrdersListAdapter.class);
	public final static Logger log = LoggerFactory
		    .getLogger(TableOrdersListAdapter.class);
	public TableService tableService;
	public OrderService orderService;
	public UserService userService;
	public Context context;
	/**
	 * Raw list whose elements are cast to TableModel in getItemId, getView and the click handler,
	 * so it must hold only TableModel objects.
	 */
	public ArrayList tableModelList;
	/**
	 * Name of the clicked table; getView paints any row whose displayed name equals it in the
	 * selection colour, so two tables with the same name would both be highlighted.
	 */
	public String selectedTableName;

	/**
	 * The services are taken from the application component, so AppData.mainApplication must be
	 * set up before the adapter is built.
	 */
	public TableOrdersListAdapter(FragmentActivity fragmentActivity, ArrayList arraylist) {
		tableModelList=arraylist;
		context= fragmentActivity;
		
		tableService =	AppData.mainApplication.getComponent().getTableService();
		AppData.mainApplication.getComponent().getRezervationService();
		AppData.mainApplication.getComponent().getCustomerService();
		userService = AppData.mainApplication.getComponent().getUserService();
		orderService = AppData.mainApplication.getComponent().getOrderService();


		
	}

	/**
	 * Leaves the list and services null, so getCount and getView need the other constructor.
	 */
	public TableOrdersListAdapter() {
	}

	@Override
	public int getCount() {
		int svr = tableModelList.size();
		log.info("Ekin Adapter Test Liste -> "+ svr);
		return tableModelList.size();
	}
	@Override
	public Object getItem(int position) {
		return tableModelList.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The id reported to the list view is the table id, not the row position.
		return ((TableModel)tableModelList.get(position)).getTableId();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // Either built fresh with a new inflated view or taken back from a recycled view's tag;
	    // both branches assign it once, which lets the click listener below capture it.
	    Holder holder;
	    Order morder=null;
	    LayoutInflater layoutInflater;
		if (convertView == null) {
			layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent, so the item layout's root layout parameters are not
			// applied.
			convertView = layoutInflater.inflate(
					R.layout.fragment_table_orders_item_list, null);
			holder = new Holder();
			TextView tvL=(TextView) convertView.findViewById(R.id.tableMergeInfo);
			holder.tvTableName = (TextView) convertView.findViewById(R.id.tvTableName);
			holder.tvTableDetail = (TextView) convertView
					.findViewById(R.id.tvTableDetail);
			holder.tvTableDate = (TextView) convertView.findViewById(R.id.tvTableDate);
			holder.tvTablePrice= (TextView) convertView
					.findViewById(R.id.tvTablePrice);
			holder.tvTableUser= (TextView) convertView.findViewById(R.id.tvTableUser);
			holder.row = (LinearLayout) convertView.findViewById(R.id.primary_target_table);
			convertView.setTag(holder);
			
		} else {
			holder = (Holder) convertView.getTag();
		}

			
		TableModel tempValues=null;
		tempValues=(TableModel) tableModelList.get(position);
		
		 // Loaded even for linked tables and then replaced below, so each linked row costs two
		 // order lookups.
		 morder = getMainOrder(tempValues);
		 
		 // A linked table shows the order of its master table
		 if(tempValues.getStatusCode() == Constants.MealTableStatusCode.LINKED.getCode()) {
			 TableModel masterTable = tableService.getTable(
					 tempValues.getMasterTableId());
			 morder = getMainOrder(masterTable);
		 }

		// A new listener is attached on every bind; it reads the position from the row tag set at
		// the end of getView, so a recycled row always reports its current position.
		holder.row.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				int position = (Integer) view.getTag();
				Object d = getItem(position);
			    // A selection is taken only while no table is chosen yet; later clicks do nothing
			    // until the table screen is cleared (TableOrdersFragment.clearScreen).
			    if (AppData.choosenTable == null) {
			    	AppData.isTableSelected = true;
					AppData.choosenTable = (TableModel) d;
					selectedTableName = holder.tvTableName.getText().toString();
					notifyDataSetChanged();
					// The table screen opens the chosen table, as from its card.
					notifyQuickOrder(AppData.choosenTable, String.valueOf(AppData.choosenTable.getStatusCode()));
				}
			}
			
		});
		

		TableModel rowTableAmount = tempValues;
		holder.tvTableName.setText(rowTableAmount.getTableName());
		holder.tvTableDetail.setText(rowTableAmount.getTableDetail());
		
		// Alternating stripes: even positions get a dark background with white text, odd positions
		// a white background with dark text.
		if (position % 2 == 0) {
			holder.row.setBackgroundColor(LoginActivity
					.getStringResources().getColor(
							R.color.login_text_color));
			holder.tvTableDate.setTextColor(Color.WHITE);
			holder.tvTableDetail.setTextColor(Color.WHITE);
			holder.tvTableName.setTextColor(Color.WHITE);
			holder.tvTablePrice.setTextColor(Color.WHITE);
			holder.tvTableUser.setTextColor(Color.WHITE);
		} else {
			holder.row.setBackgroundColor(LoginActivity
					.getStringResources().getColor(R.color.White));
			holder.tvTableDate.setTextColor(LoginActivity
					.getStringResources()
					.getColor(R.color.login_text_color));
			holder.tvTableDetail.setTextColor(LoginActivity
					.getStringResources()
					.getColor(R.color.login_text_color));
			holder.tvTableName.setTextColor(LoginActivity
					.getStringResources()
					.getColor(R.color.login_text_color));
			holder.tvTablePrice.setTextColor(LoginActivity
					.getStringResources()
					.getColor(R.color.login_text_color));
			holder.tvTableUser.setTextColor(LoginActivity
					.getStringResources()
					.getColor(R.color.login_text_color));

		}

		// Only tables with an order taken or a payment requested show order data; other statuses
		// fall to the dash placeholders at the end.
		if (rowTableAmount.getStatusCode() == Constants.MealTableStatusCode.ORDER_RECIEVE
				.getCode() || rowTableAmount.getStatusCode() == Constants.MealTableStatusCode.REQUESTEDPAYMENT
					.getCode() ) {
			
				if(rowTableAmount.getTableordertype() == Constants.TableOrderType.NORMAL.getCode()){
					if(morder != null){
						// Names longer than seven characters are cut to their first eight, so
						// "Alexandra" becomes "Alexandr" while an eight-character name is kept
						// whole.
						String username = userService.getUserHistoryWithHID(morder.getUserHistoryId()).getUserName();
						if (username.length()>7) {
							holder.tvTableUser.setText(username.substring(0, 8));
						} else {
							holder.tvTableUser.setText(username);
						}
					}
					
				}else{
					// Non-normal order types show a fixed online-order label instead of a waiter
					// name.
					holder.tvTableUser.setText(R.string.onlineorder);
				}
				
				if(morder != null){
					// The total is stored in hundredths, so 1250 is shown as 12.5 before
					// formatting.
					double price =morder.getTotalAmount()/100.0;
					Date dt = morder.getCreated();
					Calendar c = Calendar.getInstance();
					c.setTime(dt);
					StringBuilder sb = new StringBuilder();
					// Hour and minute are zero padded, so an order created at 9:05 shows as
					// "09:05".
					sb.append(String.format("%02d", c.get(Calendar.HOUR_OF_DAY)))
						.append(":")
						.append(String.format("%02d", c.get(Calendar.MINUTE)));
					holder.tvTableDate.setText(sb.toString());
					// The currency symbol goes before or after the amount according to the global
					// AppData flag.
					if (AppData.isSymbolOnLeft) {
						String total = AppData.symbollocale + " "
								+ Util.FormatDecimal(price);
						holder.tvTablePrice.setText(total);
					} else {
						holder.tvTablePrice.setText(Util.FormatDecimal(price)
								+ " " + AppData.symbollocale);
					}

				}else{
					// Clears all three fields so a recycled row does not keep text from the table
					// it showed before.
					holder.tvTableUser.setText("");
					holder.tvTableDate.setText("");
					holder.tvTablePrice.setText("");
				}

		}else if (rowTableAmount.getStatusCode() == Constants.MealTableStatusCode.LINKED
				.getCode()){
			
			// Same display rules as above, applied to the master table's order picked earlier.
			if(rowTableAmount.getTableordertype() == Constants.TableOrderType.NORMAL.getCode()){
				if(morder != null){
					String uname = userService.getUserHistoryWithHID(morder.getUserHistoryId()).getUserName();
				
					if (uname.length()>7) {
						holder.tvTableUser.setText(uname.substring(0, 8));
					} else {
						holder.tvTableUser.setText(uname);
					}
				}
				
			}else{
				holder.tvTableUser.setText(R.string.onlineorder);
			}
			
			if(morder != null){
				double price = morder.getTotalAmount()/100.0;
				Date dt = morder.getCreated();
				Calendar c = Calendar.getInstance();
				c.setTime(dt);
				StringBuilder sb = new StringBuilder();
				sb.append(String.format("%02d", c.get(Calendar.HOUR_OF_DAY)))
					.append(":")
					.append(String.format("%02d", c.get(Calendar.MINUTE)));
				holder.tvTableDate.setText(sb.toString());
				if (AppData.isSymbolOnLeft) {
					String total = AppData.symbollocale + " "
							+ Util.FormatDecimal(price);
					holder.tvTablePrice.setText(total);
				} else {
					holder.tvTablePrice.setText(Util.FormatDecimal(price)
							+ " " + AppData.symbollocale);
				}

			}else{
				holder.tvTableUser.setText("");
				holder.tvTableDate.setText("");
				holder.tvTablePrice.setText("");
			}

		}else{
			// Tables without an order get dashes in all three order fields.
			holder.tvTableUser.setText("-");
			holder.tvTableDate.setText("-");
			holder.tvTablePrice.setText("-");
		}

	    // Runs after the stripe colouring, so the selected row's background overrides it while its
	    // text keeps the stripe colour set above.
	    if(selectedTableName != null){
	    	if(selectedTableName.equals(holder.tvTableName.getText().toString())){
	    		holder.row.setBackgroundColor(LoginActivity.getStringResources().getColor(R.color.RowSelection));
	    	} else if (position % 2 == 0){
				holder.row.setBackgroundColor(LoginActivity
						.getStringResources().getColor(
								R.color.login_text_color));
				holder.tvTableDate.setTextColor(Color.WHITE);
				holder.tvTableDetail.setTextColor(Color.WHITE);
				holder.tvTableName.setTextColor(Color.WHITE);
				holder.tvTablePrice.setTextColor(Color.WHITE);
				holder.tvTableUser.setTextColor(Color.WHITE);
			} else {
				holder.row.setBackgroundColor(LoginActivity
						.getStringResources().getColor(R.color.White));
				holder.tvTableDate.setTextColor(LoginActivity
						.getStringResources()
						.getColor(R.color.login_text_color));
				holder.tvTableDetail.setTextColor(LoginActivity
						.getStringResources()
						.getColor(R.color.login_text_color));
				holder.tvTableName.setTextColor(LoginActivity
						.getStringResources()
						.getColor(R.color.login_text_color));
				holder.tvTablePrice.setTextColor(LoginActivity
						.getStringResources()
						.getColor(R.color.login_text_color));
				holder.tvTableUser.setTextColor(LoginActivity
						.getStringResources()
						.getColor(R.color.login_text_color));
			}
		}

		// Read back by the click listener; set on every bind because recycled rows change
		// position.
		holder.row.setTag(position);
		return convertView;
	}

	/**
	 * Fetches the order by the table's order id, then attaches its item list and edit history. On
	 * a ReposException the error is logged and the value reached so far is returned: null if the
	 * order itself failed, or a partly filled order if a later query failed.
	 */
	public Order getMainOrder(TableModel table) {
		Order ordr = null;
		try {
			ordr = orderService.getOrder(table.getOrderId());
			if (ordr != null) {
				ordr.setOrderItemList(orderService
						.getOrderItemListByOrderId(ordr.getId()));
				ordr.setEditHistoryList(orderService
						.getOrderEditHistoryList(ordr));
			}
		} catch (ReposException e) {
			
			String errorMessage = Util.getErrorMsg(e);
			logger.recordException("getMainOrder", errorMessage, e);
		}
		return ordr;

	}
	
	/**
	 * Each observer is cast to TableOrdersFragment, so any other kind of CashTableObserver in the
	 * global list would throw ClassCastException here.
	 */
	public void notifyQuickOrder(TableModel table,String orderType){
		for(CashTableObserver observer : AppData.mCashTableObserver){
			((TableOrdersFragment) observer).onDataChanged(table,orderType);
		}
	}
	/**
	 * Caches the row's views so findViewById runs only when a view is first inflated.
	 */
	private static class Holder {
		TextView tvTableName, tvTableDetail, tvTableDate, tvTablePrice,
				tvTableUser;
		LinearLayout row;
		
	}
	
	

}
