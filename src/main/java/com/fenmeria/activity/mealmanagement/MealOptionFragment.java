package com.fenmeria.activity.mealmanagement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import com.bupos.R;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.Property;
import com.fenmeria.model.PropertyItem;
import com.fenmeria.util.Util;

import java.util.ArrayList;

/**
 * The dialog that adds an option group (PropertyItem) to the meal in the meal detail screen, or
 * with action UPDATE_ITEM edits the group at pos: a title, whether its options are extras to add
 * or ingredients to remove, and the options with their extra prices. The group goes into
 * AppData.meal, which the meal's save stores; the listener is then told so the content page is
 * redrawn. Arguments: mealId, propItemId, action, pos.
 */
public class MealOptionFragment extends DialogFragment {

    /** Told the meal once its option groups changed. */
    public interface MealContentListener {
        void onSelectionComplete(Meal meal);
    }

    public MealContentListener menuContentListener;
    private final ArrayList<Property> properties = new ArrayList<>();
    private final ArrayList<String> propertyTexts = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_meal_option, container, false);
        EditText txtTitle = view.findViewById(R.id.txtTitle);
        RadioButton rbtnadd = view.findViewById(R.id.rbtnadd);
        ListView contentList = view.findViewById(R.id.contentList);
        EditText txtOptionName = view.findViewById(R.id.txtoptionname);
        EditText txtOptionPrice = view.findViewById(R.id.txtOptionPrice);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), R.layout.spinner_textview, propertyTexts);
        contentList.setAdapter(adapter);
        // UPDATE_ITEM opens the group at pos (the key the meal's groups are kept by) for editing.
        boolean update = getArguments() != null && Constants.MenuOperation.UPDATE_ITEM.getDescription().equals(getArguments().getString("action"));
        int pos = getArguments() == null ? -1 : getArguments().getInt("pos", -1);
        if (update) {
            for (PropertyItem group : AppData.meal.getPropertyItems()) {
                if (group.getPosition() == pos) {
                    txtTitle.setText(group.getName());
                    ((RadioButton) view.findViewById(group.getType() == Constants.MenuItemType.MEAL_OPTION_SELECTION_ADD.getCode() ? R.id.rbtnadd : R.id.rbtndelete)).setChecked(true);
                    for (Property property : group.getPropertyList()) {
                        properties.add(property);
                        propertyTexts.add(property.getPrice() > 0 ? property.getPropName() + " (+" + Util.formatPriceWithCurrencySymbol(property.getPrice() / 100) + ")" : property.getPropName());
                    }
                }
            }
        }
        // A tapped option is taken out again.
        contentList.setOnItemClickListener((parent, row, position, id) -> {
            properties.remove(position);
            propertyTexts.remove(position);
            adapter.notifyDataSetChanged();
        });

        view.findViewById(R.id.btnAddoption).setOnClickListener(v -> {
            String name = txtOptionName.getText().toString().trim();
            if (name.isEmpty()) {
                txtOptionName.setError(getString(R.string.hintcontentName));
                return;
            }
            double price = 0;
            if (!txtOptionPrice.getText().toString().trim().isEmpty()) {
                price = Util.parseLocalizedDouble(txtOptionPrice.getText().toString());
            }
            Property property = new Property();
            property.setId(-1);
            property.setPropName(name);
            // The entered price is in lira; a Property keeps hundredths.
            property.setPrice(Math.round(price * 100));
            property.setPriceable(price > 0 ? 1 : 0);
            properties.add(property);
            propertyTexts.add(price > 0 ? name + " (+" + Util.formatPriceWithCurrencySymbol(price) + ")" : name);
            adapter.notifyDataSetChanged();
            txtOptionName.setText("");
            txtOptionPrice.setText("");
        });

        view.findViewById(R.id.btnCancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btnOk).setOnClickListener(v -> {
            String title = txtTitle.getText().toString().trim();
            if (title.isEmpty()) {
                txtTitle.setError(getString(R.string.hintcontentName));
                return;
            }
            if (properties.isEmpty()) {
                txtOptionName.setError(getString(R.string.hintcontentName));
                return;
            }
            long mealId = getArguments() == null ? -1 : getArguments().getLong("mealId", -1);
            int type = rbtnadd.isChecked()
                    ? Constants.MenuItemType.MEAL_OPTION_SELECTION_ADD.getCode()
                    : Constants.MenuItemType.MEAL_OPTION_SELECTION_DELETE.getCode();
            PropertyItem item = new PropertyItem();
            item.setId(-1);
            item.setMealId(mealId);
            item.setName(title);
            item.setType(type);
            item.setPosition(AppData.meal.getPropertyItems() == null ? 0 : AppData.meal.getPropertyItems().size());
            for (Property property : properties) {
                property.setMealId(mealId);
                property.setType(type);
            }
            item.setPropertyList(new ArrayList<>(properties));
            if (AppData.meal.getPropertyItems() == null) {
                AppData.meal.setPropertyItems(new ArrayList<>());
            }
            if (update) {
                // The group keeps its id and position; its title, kind and options change.
                for (PropertyItem group : AppData.meal.getPropertyItems()) {
                    if (group.getPosition() == pos) {
                        group.setName(title);
                        group.setType(type);
                        group.setPropertyList(item.getPropertyList());
                    }
                }
            } else {
                AppData.meal.getPropertyItems().add(item);
            }
            if (menuContentListener != null) {
                menuContentListener.onSelectionComplete(AppData.meal);
            }
            dismiss();
        });
        return view;
    }
}
