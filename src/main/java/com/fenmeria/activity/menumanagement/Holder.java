package com.fenmeria.activity.menumanagement;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of one menu cell (fragment_menu_management_item), kept as the cell's tag by
 * MenuFragmentAdapter.
 */
final class Holder {
    TextView txtName;
    TextView txtDesc;
    TextView imgText;
    LinearLayout llmenulistcell;
    ImageView imgMenu;
    TextView txtPrice;
}
