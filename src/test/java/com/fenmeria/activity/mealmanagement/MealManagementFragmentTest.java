package com.fenmeria.activity.mealmanagement;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.model.AppData;
import com.fenmeria.services.MealCategoryServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 33 (drawer 21): a meal category is added from the products screen's category settings; the search answers. */
@RunWith(AppTestRunner.class)
public class MealManagementFragmentTest {

    private static MealManagementFragment open() {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        FrameLayout container = new FrameLayout(activity);
        container.setId(R.id.frame_container);
        activity.setContentView(container);
        MealManagementFragment screen = new MealManagementFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.frame_container, screen).commitNow();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void aCategoryAddedFromTheCategorySettingsIsStored() {
        MealManagementFragment screen = open();

        screen.requireView().findViewById(R.id.imgSettings).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAddCat).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.txtMealCategory)).setText("Desserts");
        add.findViewById(R.id.confirm_button).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(new MealCategoryServiceImpl().getId("Desserts") > 0);
    }

    @Test
    public void aSearchNeedsATextAndAnUnknownBarcodeOffersAWebSearch() {
        MealManagementFragment screen = open();
        View search = screen.requireView().findViewById(R.id.searchImg);
        search.performClick();
        search.performClick();
        assertEquals("Aramak için ürün adı ya da barkod girin.", ShadowToast.getTextOfLatestToast());

        screen.edtSearch.setText("8699999");
        search.performClick();
        TextView question = ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage);
        assertEquals("Bu ürün bulunamadı. İnternette aransın mı?", question.getText().toString());
    }
}
