/*
 * Runs a picked picture through a meal screen's image pick, the uCrop crop screen and a confirm
 * dialog, and checks that the image lands in AppData.meal. NATIVE graphics mode gives real
 * bitmaps, so the crop screen can decode and write the picture. The gallery result and the crop
 * result are fed into the meal screen by hand, and the crop activity is built from the intent that
 * the screen started.
 */
package com.fenmeria.activity.mealmanagement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;

import com.bupos.R;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.MealCategory;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A picture picked for a meal goes through the crop screen and is added to the meal's images. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MealImageCropTest {

    @Test
    public void aPickedPictureIsCroppedAndAddedToTheMealImages() throws Exception {
        // A category is stored first so that getId("Drinks") returns a row id for the screen's
        // categoryId extra; mealId -1 opens the screen without an existing meal.
        MealCategoryServiceImpl categories = new MealCategoryServiceImpl();
        categories.insert(new MealCategory(0L, "Drinks"), Constants.DataOperationAction.LOCALDB.getAction());
        Intent open = new Intent(AppData.mainApplication, MealDetailActivity.class)
                .putExtra("mealId", -1L).putExtra("categoryId", categories.getId("Drinks"));
        MealDetailActivity meal = Robolectric.buildActivity(MealDetailActivity.class, open).setup().get();
        File picture = new File(meal.getCacheDir(), "picked.png");
        // A solid 400x300 bitmap is written as PNG into the screen's cache dir, and its file Uri
        // stands for the gallery's answer.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // The gallery answers the screen's pick request (609) with the picture; the crop screen opens on it.
        meal.onActivityResult(609, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Robolectric records started activities but does not launch them, so the test takes the
        // crop intent and builds UCropActivity from it.
        Intent cropIntent = shadowOf(meal).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), cropIntent.getComponent().getClassName());
        UCropActivity crop = Robolectric.buildActivity(UCropActivity.class, cropIntent).setup().get();
        // The crop screen loads the picture off the main thread, and idling gives that load time
        // to post back before the crop is asked for.
        idle();
        // Picking the toolbar's crop item makes the screen save the crop and set its result; the
        // second idle waits for that save to finish.
        crop.onOptionsItemSelected(((androidx.appcompat.widget.Toolbar) crop.findViewById(com.yalantis.ucrop.R.id.toolbar))
                .getMenu().findItem(com.yalantis.ucrop.R.id.menu_crop));
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());

        // The crop result intent goes back under the library's REQUEST_CROP code, and the screen
        // answers with a question dialog.
        meal.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(question);
        ((Button) question.findViewById(R.id.confirm_button)).performClick();
        assertEquals(1, AppData.meal.getMealImagesList().size());
    }

    /**
     * Forty rounds of 100 ms of looper time and a 10 ms real sleep each give about 4 s of posted
     * work and 0.4 s of wall time for the crop library's threads.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
