package com.fenmeria.activity.quickorder;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bupos.R;
import com.fenmeria.activity.KitchenUserActivityClickListener;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the quick order's product pager: the products of one category (the "position"
 * argument), as cards (a grid) or as a list, as the view button (AppData.listOrCardQuickOrder)
 * chose.
 */
public class OrderProductsContentFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        QuickOrderFragment host = (QuickOrderFragment) getParentFragment();
        int position = requireArguments().getInt("position");
        List<OrderProduct> products = host == null ? new ArrayList<>() : host.getProductsOfCategory(position);
        if (Constants.ListType.LIST.getDescription().equals(AppData.listOrCardQuickOrder)) {
            ListView listView = new ListView(requireContext());
            listView.setAdapter(new OrderProductListAdapter(requireContext(), products, host));
            return listView;
        }
        GridView gridView = new GridView(requireContext());
        gridView.setNumColumns(QuickOrderFragment.isOrientationLandscape() ? 4 : 3);
        gridView.setAdapter(new OrderProductCardAdapter(requireContext(), products, host));
        return gridView;
    }

    /**
     * True when the day was ended on the main register (no sales until it starts again); the
     * user is then asked whether to start the day, which the confirm button does on the role
     * screen (KitchenUserActivityClickListener case 17).
     */
    public boolean isDayEnd() {
        if (!Boolean.TRUE.equals(AppData.isDayEndOnMaster)) {
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.AlertDialogTheme);
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_2button, null);
        builder.setView(view);
        TextView txtMessage = view.findViewById(R.id.txtMessage);
        Button btnConfirm = view.findViewById(R.id.confirm_button);
        Button btnCancel = view.findViewById(R.id.cancel_button);
        txtMessage.setText(LoginActivity.getStringResources().getString(R.string.day_end_sale_message));
        btnConfirm.setText(LoginActivity.getStringResources().getString(R.string.menu_daystart));
        btnCancel.setText(LoginActivity.getStringResources().getString(R.string.cancel));
        AlertDialog dialog = builder.create();
        btnConfirm.setOnClickListener(new KitchenUserActivityClickListener(17, this, dialog));
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        return true;
    }
}
