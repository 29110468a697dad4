/*
 * Drives the questionnaire's send button and checks the QUESTIONNAIRE table directly through the
 * app's database helper. A fully filled form adds one row with the chosen answers and finishes the
 * activity. The same form without an e-mail adds no row and shows the e-mail alert icon.
 */
package com.fenmeria.activity.general;

import android.database.Cursor;
import android.view.View;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.model.AppData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The user questionnaire: a complete form is stored in QUESTIONNAIRE; a form without the e-mail
 * shows its alert and stores nothing.
 */
@RunWith(AppTestRunner.class)
public class QuestionnaireActivityTest {

    /**
     * Counts the table's rows. Tests compare against a count taken first rather than assume the
     * table is empty. Try-with-resources closes the cursor.
     */
    private static int rows() {
        try (Cursor c = AppData.dbHelper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM QUESTIONNAIRE", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * Fills every field except the e-mail, so each test decides the e-mail itself.
     */
    private static QuestionnaireActivity filledIn() {
        QuestionnaireActivity activity = Robolectric.buildActivity(QuestionnaireActivity.class).setup().get();
        // With the "other" business type chosen, the typed text is what the saved row holds, not
        // the option's label.
        activity.rgBusinessTypeOptions.check(R.id.rbBusinessTypeOther);
        activity.etOtherBusinessType.setText("Pastane");
        activity.rgUsageTime.check(R.id.rbUsageTime2);
        activity.rgConvenienceRating.check(R.id.rbConvenience4);
        activity.etName.setText("Ayşe");
        return activity;
    }

    @Test
    public void aCompleteFormIsStored() {
        int before = rows();
        QuestionnaireActivity activity = filledIn();
        activity.etEmail.setText("ayse@example.com");
        activity.findViewById(R.id.btnQuestionnaireSend).performClick();

        assertEquals(before + 1, rows());
        // Sorting by ID descending puts the row just inserted first.
        try (Cursor c = AppData.dbHelper.getReadableDatabase().rawQuery(
                "SELECT BUSINESS_TYPE, USAGE_TIME, CONVENIENCE_RATING, NAME, EMAIL FROM QUESTIONNAIRE ORDER BY ID DESC", null)) {
            c.moveToFirst();
            assertEquals("Pastane", c.getString(0));
            // The usage-time answer is stored as a range text and the rating as a digit, not as
            // radio button ids.
            assertEquals("3-12 months", c.getString(1));
            assertEquals("4", c.getString(2));
            assertEquals("Ayşe", c.getString(3));
            assertEquals("ayse@example.com", c.getString(4));
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTheEmailNothingIsStored() {
        int before = rows();
        QuestionnaireActivity activity = filledIn();
        activity.findViewById(R.id.btnQuestionnaireSend).performClick();

        assertEquals(before, rows());
        assertEquals(View.VISIBLE, activity.imgEmailAlert.getVisibility());
    }
}
