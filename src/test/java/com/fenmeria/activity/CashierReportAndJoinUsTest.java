/*
 * Robolectric tests of the options-menu actions on the cashier, admin and waiter screens: the
 * "work with us" form and the problem report. The start helper sets a device id, builds a screen
 * through its lifecycle and drains the main looper. Each test selects a menu item through a
 * RoboMenuItem, fills the latest alert dialog and clicks its confirm button. The outcome is read
 * from the activity started next, a chooser wrapping the mail intent, or from a warning dialog or
 * toast. The admin test uses the KeptJobs shadow to count the background work each kind of report
 * enqueues, and the adminReport helper polls until the mail chooser appears.
 */
package com.fenmeria.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.StartHost;
import com.fenmeria.cloud.services.OnlineServiceConnectivityTest.KeptJobs;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.User;
import com.fenmeria.services.UserServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cashier screen's options menu: "work with us" mails the ticked answers, and the
 * problem report refuses an empty text; the admin's problem report waits for consent;
 * the admin's problem/suggestion choice reaches the report and the waiter's report opens the mail.
 */
@RunWith(AppTestRunner.class)
public class CashierReportAndJoinUsTest {

    /**
     * Generic over Activity so the same start-up serves the cashier screen and the admin screen.
     */
    private <T extends Activity> T start(Class<T> screen) {
        // The device's id, which a device always has and Robolectric leaves empty.
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Builds the screen through create, start and resume, then idles the main looper so work
        // posted during start-up has run.
        T activity = Robolectric.buildActivity(screen).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void workWithUsMailsTheTickedAnswers() {
        CashierUserActivity activity = start(CashierUserActivity.class);
        // A RoboMenuItem carrying only the id is enough, since the handler is called directly
        // rather than through the inflated menu.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.main_menu_action_work_with_us));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);

        ((CheckBox) dialog.findViewById(R.id.cbx1)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.edtmsg1)).setText("Bayilik istiyorum");
        ((Button) dialog.findViewById(R.id.confirm_button)).performClick();

        // The mail is sent through a chooser; the actual mail intent travels as its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.joinUsMailTitle), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body begins with the typed message and a newline; the lines that follow it are not
        // checked here.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Bayilik istiyorum\n"));
    }

    @Test
    public void anEmptyProblemReportIsRefusedAndTheDialogStays() {
        CashierUserActivity activity = start(CashierUserActivity.class);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.main_menu_action_item_report_bug));
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();

        ((CheckBox) report.findViewById(R.id.cbxkvkk)).setChecked(true);
        ((EditText) report.findViewById(R.id.txterror)).setText("   ");
        ((Button) report.findViewById(R.id.confirm_button)).performClick();
        // Idling lets the warning dialog that the click posts appear before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // The report dialog stays open, nothing is started, and the latest alert dialog is now the
        // warning rather than the report.
        assertTrue(report.isShowing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals("Lütfen sorununuzu yazın.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    @Config(shadows = KeptJobs.class)
    public void theAdminsProblemIsMailedAndUploadedAndASuggestionIsMailedOnly() throws Exception {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        // The upload path expected below begins with the part of this mail address before the @,
        // so changing one means changing the other.
        AppData.mainApplication.component.getSettingsService().insertOrUpdate("mastermail", "owner@example.com");
        ServiceUserActivity admin = start(ServiceUserActivity.class);
        // Cleared after the screen has started so that only the work enqueued by the report is
        // counted.
        KeptJobs.WORK.clear();
        assertTrue(adminReport(admin, R.id.rbtnproblem, "Kasa ekranı donuyor").contains("\n\nSorun\n\nKasa ekranı donuyor\n"));
        // A problem report enqueues exactly one job, and its S3Path extra is checked next.
        assertEquals(1, KeptJobs.WORK.size());
        assertTrue(KeptJobs.WORK.get(0).getIntent().getStringExtra("S3Path").startsWith("logs/owner/android/"));

        KeptJobs.WORK.clear();
        // A suggestion still opens the mail, but the check that follows expects no job.
        assertTrue(adminReport(admin, R.id.rbtnsuggest, "Grafik eklensin").contains("\n\nÖneri\n\nGrafik eklensin\n"));
        assertTrue(KeptJobs.WORK.isEmpty());
    }

    /** Sends the admin's report with the choice ticked; the text of the mail that opens. */
    private static String adminReport(ServiceUserActivity admin, int choice, String text) throws InterruptedException {
        admin.onOptionsItemSelected(new RoboMenuItem(R.id.main_menu_action_item_report_bug));
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) report.findViewById(R.id.cbxkvkk)).setChecked(true);
        // Clicks the problem or suggestion radio button passed in; its label appears as a heading
        // in the mail body.
        report.findViewById(choice).performClick();
        ((EditText) report.findViewById(R.id.txterror)).setText(text);
        report.findViewById(R.id.confirm_button).performClick();
        // The chooser appears asynchronously after the click, so it is polled instead of read
        // once.
        Intent chooser = null;
        // Up to 300 rounds of 100 ms of real time, about 30 seconds, with the main looper drained
        // on each round so its posted work can start the chooser.
        for (int i = 0; i < 300 && chooser == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(admin).getNextStartedActivity();
        }
        // If nothing started within the time limit, chooser is still null and this line throws
        // NullPointerException, which fails the test.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void theWaitersReportNeedsARecipientThenOpensTheMailChooser() {
        // A waiter with an empty password, so the login below needs only the name and the role.
        new UserServiceImpl().insert(new User(0, "Ayla", "", Constants.RoleCode.WAITER.getDescription(), 1),
                Constants.DataOperationAction.LOCALDB.getAction());
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Passing the name and the role to onDataChanged acts like picking the user on the login
        // screen; the intent that login starts is then used to build the waiter screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onDataChanged("Ayla", Constants.RoleCode.WAITER.getDescription());
        WaiterUserActivity waiter = Robolectric.buildActivity(WaiterUserActivity.class, StartHost.nextStartedScreen()).setup().get();
        waiter.onOptionsItemSelected(new RoboMenuItem(R.id.main_menu_action_item_report_bug));
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) report.findViewById(R.id.cbxkvkk)).setChecked(true);
        ((EditText) report.findViewById(R.id.txterror)).setText("Yazıcı kağıt almıyor");
        Button ok = report.findViewById(R.id.confirm_button);
        // The first click has no recipient selected, so a toast asks for one and no activity
        // starts.
        ok.performClick();
        assertEquals("Lütfen bir e-posta adresi seçin.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(waiter).getNextStartedActivity());

        ((RadioButton) report.findViewById(R.id.radio_turkuazmail)).performClick();
        // With a recipient chosen, the same button now opens the mail chooser.
        ok.performClick();
        Intent chooser = shadowOf(waiter).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The first recipient of the mail is the first entry of AppData.eMailList.
        assertEquals(AppData.eMailList[0], mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Sorun bildir", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body carries both the typed text and the user and role lines; the body is the
        // message shown if this fails.
        assertTrue(body, body.contains("Yazıcı kağıt almıyor") && body.contains("Kullanıcı: Ayla \nRol: Garson\n"));
        // A successful send also closes the report dialog.
        assertFalse(report.isShowing());
    }

    @Test
    public void theAdminsProblemReportWaitsForConsentShownOnceAndNamesEachChoiceOnce() {
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        ServiceUserActivity admin = start(ServiceUserActivity.class);
        admin.onOptionsItemSelected(new RoboMenuItem(R.id.main_menu_action_item_report_bug));
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        Button ok = report.findViewById(R.id.confirm_button);
        // The confirm button stays disabled until the consent box is ticked.
        assertFalse(ok.isEnabled());
        ((CheckBox) report.findViewById(R.id.cbxkvkk)).setChecked(true);
        assertTrue(ok.isEnabled());

        // Splitting with limit -1 keeps a trailing empty piece, so the piece count minus one is
        // the number of times the consent text appears; shown once it gives two pieces and a count
        // of 1.
        String shown = ScreenTextsTest.shownTexts(ok.getRootView());
        assertEquals(shown, 1, shown.split("Aydınlatma metni", -1).length - 1);
        RadioGroup choices = report.findViewById(R.id.radiomail);
        Set<String> names = new HashSet<>();
        // Labels go into a set, so any duplicate shrinks it; three choices with two equal labels
        // would give a set of 2 and fail.
        for (int i = 0; i < choices.getChildCount(); i++) {
            names.add(((TextView) choices.getChildAt(i)).getText().toString());
        }
        assertEquals(names.toString(), choices.getChildCount(), names.size());
    }
}
