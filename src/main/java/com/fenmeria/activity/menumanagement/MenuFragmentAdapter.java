/*
 * Draws the admin menu list from menuList, one Menu per row. Each row shows the name, description
 * and price, with the currency symbol placed by the symbol setting. It also shows either the
 * menu's stored image or a text initial when there is none. Tapping a row opens MenuEditorFragment
 * for that menu id on AppData.adminFragManager, pushed on the "sub_lvl_menumgr" back stack. The
 * row whose menu id equals selected gets the highlighted border.
 */
package com.fenmeria.activity.menumanagement;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import androidx.core.content.res.ResourcesCompat;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.cloud.dagger.MainApplication;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Menu;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MenuFragmentAdapter extends BaseAdapter {
    public ArrayList menuList;
    public Context mContext;
    /**
     * Menu id, not position, of the highlighted row. The -1 set by the constructor matches no menu
     * unless one has that id.
     */
    public long selected;
    public static final Logger log = LoggerFactory.getLogger(MenuFragmentAdapter.class);
    public static final LoggerUtil logger = new LoggerUtil(MenuFragmentAdapter.class);

    public MenuFragmentAdapter(Context context, ArrayList menuList) {
        selected = -1;
        mContext = context;
        this.menuList = menuList;
    }

    /**
     * Sets nothing: menuList and mContext stay null and selected stays 0.
     */
    public MenuFragmentAdapter() {}

    @Override
    public int getCount() {
        return menuList.size();
    }

    @Override
    public Object getItem(int position) {
        return menuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        Menu menu = (Menu) menuList.get(position);
        Holder holder;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.fragment_menu_management_item, null);
            holder = new Holder();
            holder.txtName = view.findViewById(R.id.txtName);
            holder.txtDesc = view.findViewById(R.id.txtDesc);
            holder.imgText = view.findViewById(R.id.imgText);
            CheckBox cbx = view.findViewById(R.id.cbx);
            holder.llmenulistcell = view.findViewById(R.id.llmenulistcell);
            holder.imgMenu = view.findViewById(R.id.imgMenu);
            holder.txtPrice = view.findViewById(R.id.txtPrice);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }
        holder.txtName.setText(menu.getMenuName());
        holder.txtDesc.setText(menu.getDescription());

        String strPrice = Util.FormatDecimal(menu.getMenuPrice());
        if (AppData.isSymbolOnLeft) {
            strPrice = AppData.symbollocale + " " + strPrice;
        } else {
            strPrice = strPrice + " " + AppData.symbollocale;
        }
        holder.txtPrice.setText(strPrice);

        holder.imgMenu.setVisibility(View.VISIBLE);
        holder.imgText.setVisibility(View.GONE);
        // Without image bytes the row shows initials. A two-word name gives the first letter of
        // each word ("green salad" becomes "GS"). Any other name longer than one character gives
        // its first two characters ("Pasta" becomes "PA"), and a one-letter name is shown
        // upper-cased. A null name counts as empty and gives blank initials.
        if (menu.getImgData() == null) {
            int count = 0;
            String menuName = menu.getMenuName() == null ? "" : menu.getMenuName();

            if (menuName != null && !menuName.isEmpty()) {
                count = menuName.split("\\s+").length;
            }
            if (count == 2) {
                String item1 = menuName;
                item1 = getWordatIndex(1, item1);
                String item2 = menuName;
                item2 = getWordatIndex(2, item2);
                if (item1.length() > 1) {
                    item1 = item1.substring(0, 1);
                }
                if (item2.length() > 1) {
                    item2 = item2.substring(0, 1);
                }
                String imgInitial = item1 + item2;
                holder.imgText.setText(imgInitial.toUpperCase());
            } else if (menuName.length() > 1) {
                String imgInitial = menuName.substring(0, 2).toUpperCase();

                holder.imgText.setText(imgInitial);
            } else {
                String imgInitial = menuName.toUpperCase();

                holder.imgText.setText(imgInitial);
            }
            holder.imgText.setVisibility(View.VISIBLE);
            holder.imgMenu.setVisibility(View.GONE);
        } else {
            holder.imgMenu.setVisibility(View.VISIBLE);
            holder.imgText.setVisibility(View.GONE);
            // BitmapFactory returns null for bytes it can't decode, which leaves the image view
            // empty.
            Bitmap bmp = BitmapFactory.decodeByteArray(menu.getImgData(), 0, menu.getImgData().length);
            holder.imgMenu.setImageBitmap(bmp);
        }
        holder.llmenulistcell.setTag(Integer.valueOf(position));
        // Captures this bind's menu, so a recycled row opens the menu it currently shows. Both
        // AppData fields are set to MenuEditor before the transaction is committed.
        holder.llmenulistcell.setOnClickListener(v -> {

            long selectedMenuId = menu.getMenuId();
            AppData.SelectedFragment = AppData.MenuManagementType.MenuEditor;
            AppData.sellectedFlu = AppData.MenuManagementType.MenuEditor;

            AppData.adminFragManager.beginTransaction().
                    replace(R.id.content_frame, MenuEditorFragment.newInstance(selectedMenuId)).addToBackStack("sub_lvl_menumgr").commit();
        });
        if (selected == menu.getMenuId()) {
            holder.llmenulistcell.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_checkbox_big_selection, MainApplication.appContext.getTheme()));
        } else {
            holder.llmenulistcell.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.border_blue_checkbox_big, MainApplication.appContext.getTheme()));
        }

        return view;
    }
    /**
     * Returns the index-th whitespace-separated word, counting from 1, e.g. (2, "green salad")
     * gives "salad". Null or empty text, or an index below 1 or past the last word, gives "".
     */
    public static String getWordatIndex(int index, String str) {
        String item = "";
        if (str != null && !str.isEmpty()) {
            String words[] = str.split("\\s+");
            int count = 0;
            for (String word : words) {
                count++;
                if (count == index) {
                    item = word;
                }
            }
        }
        return item;
    }

}
