package com.fenmeria.activity.menumanagement;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenmeria.model.Menu;
import com.fenmeria.util.Util;

/**
 * The menus screen opened on one menu, as a menu card opens it (MenuFragmentAdapter): the menu
 * with the given id is shown in the form for changing or deleting it.
 */
public class MenuEditorFragment extends MenuManagementFragment {

    public static MenuEditorFragment newInstance(long menuId) {
        MenuEditorFragment fragment = new MenuEditorFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("menuId", menuId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            long menuId = requireArguments().getLong("menuId", -1);
            Menu menu = menuService == null ? null : menuService.getMenu(menuId);
            if (menu != null) {
                openMenu(menu);
            }
        } catch (Throwable e) {
            logger.recordException("onViewCreated", Util.getErrorMsg(e), e);
        }
    }
}
