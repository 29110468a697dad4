package com.fenmeria.activity.menumanagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bupos.R;
import com.fenmeria.model.Menu;
import com.fenmeria.util.Util;

import java.util.ArrayList;

/**
 * The options of a menu option group in the option dialog (MenuOptionContentFragment): name and
 * extra price, each with a delete button unless the list is only shown for input. A delete
 * removes the option from menuOptionsList and tells onPropSelectedListener its position.
 */
public class MenuNewOptionContentAdapter extends BaseAdapter {

    /** Told the position of an option that was just removed. */
    public interface OnPropSelectedListener {
        void onPropSelected(int position);
    }

    public Context mContext;
    public ArrayList<Menu.Menu_Item.Menu_Options> menuOptionsList = new ArrayList<>();
    public boolean isUserInput;
    public OnPropSelectedListener onPropSelectedListener;

    public MenuNewOptionContentAdapter() {
    }

    @Override
    public int getCount() {
        return menuOptionsList == null ? 0 : menuOptionsList.size();
    }

    @Override
    public Object getItem(int position) {
        return menuOptionsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext != null ? mContext : parent.getContext())
                    .inflate(R.layout.menu_new_content_option_item, parent, false);
        }
        Menu.Menu_Item.Menu_Options option = menuOptionsList.get(position);
        ((TextView) view.findViewById(R.id.txtOptionName)).setText(option.getName());
        ((TextView) view.findViewById(R.id.txtOptionExtraPrice)).setText(
                option.getExtraPrice() == 0 ? "" : "+" + Util.formatPriceWithCurrencySymbol(option.getExtraPrice() / 100.0));
        View delete = view.findViewById(R.id.imgDeleteOption);
        delete.setVisibility(isUserInput ? View.GONE : View.VISIBLE);
        delete.setOnClickListener(v -> {
            menuOptionsList.remove(position);
            notifyDataSetChanged();
            if (onPropSelectedListener != null) {
                onPropSelectedListener.onPropSelected(position);
            }
        });
        return view;
    }
}
