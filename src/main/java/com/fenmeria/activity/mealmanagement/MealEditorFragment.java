package com.fenmeria.activity.mealmanagement;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.fenmeria.model.Meal;

/**
 * Opens a meal of the meal list (MealManagementListAdapter) for editing: the meal detail screen
 * is started with the meal's id, and this placeholder leaves the back stack again.
 */
public class MealEditorFragment extends Fragment {

    /** mode 1: the meal is changed (not copied). */
    public static MealEditorFragment newInstance(Meal meal, int mode) {
        MealEditorFragment fragment = new MealEditorFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("mealId", meal.getId());
        bundle.putInt("mode", mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent(requireContext(), MealDetailActivity.class);
            intent.putExtra("mealId", requireArguments().getLong("mealId"));
            startActivity(intent);
        }
        getParentFragmentManager().popBackStack();
    }
}
