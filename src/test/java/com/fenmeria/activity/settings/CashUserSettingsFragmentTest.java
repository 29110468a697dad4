/*
 * Drives the cash-user settings fragment inside a bare Robolectric activity and checks that each
 * setting change lands in the shared AppData fields, in the SettingsService store that
 * LoginInteractor.initDefaultSettings reads back, and in the preference summaries. Each test
 * starts from openTheScreen, and some tests call it again to rebuild the screen after changing
 * AppData. Settings behind dialogs are worked through ShadowAlertDialog's latest dialog. Work
 * posted to the main looper is run with ShadowLooper.idleMainLooper before any assertion. The
 * printer, SMS and caller-ID tests also poll with short sleeps for work that finishes later: a
 * loopback socket, a file that the SMS path writes, and a started service.
 */
package com.fenmeria.activity.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.StartHost;
import com.fenmeria.activity.login.LoginInteractor;
import com.fenmeria.model.Customer;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.SaleTax;
import com.fenmeria.services.CallPopupService;
import com.fenmeria.services.CustomerServiceImpl;
import com.fenmeria.services.SettingsService;
import com.fenmeria.util.printer.Activity_Ethernet;
import com.fenmeria.util.currency.CurrencyPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cash-register settings: a sale tax added from the tax list, the currency and its symbol's place. */
@RunWith(AppTestRunner.class)
public class CashUserSettingsFragmentTest {

    /**
     * The app-wide SettingsService from the application component; assertions read stored values
     * from it by key, as text such as "true" or "0".
     */
    private SettingsService settings;
    private CashUserSettingsFragment fragment;
    private AppCompatActivity activity;

    /**
     * Runs before each test, and is called again by tests that change AppData first, so the
     * preferences are rebuilt from that new state. commitNow attaches the fragment synchronously,
     * so findPreference works as soon as this returns.
     */
    @Before
    public void openTheScreen() {
        settings = AppData.mainApplication.component.getSettingsService();
        // Set before the fragment is built, so anything the screen derives from the country code
        // is the same in every test.
        AppData.countryCode = "TR";
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        fragment = new CashUserSettingsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Runs whatever the fragment's creation posted, such as summaries filled in after the view
        // is made.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Opens the tax list dialog, taps Add, fills the add dialog and confirms it. Each step relies
     * on its dialog being the latest one shown, so the add dialog is looked up only after btnAdd's
     * click has opened it. The rate is passed as typed text.
     */
    private void addTax(String name, String rate) {
        fragment.selectSaleTax();
        AlertDialog list = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        list.findViewById(R.id.btnAdd).performClick();
        AlertDialog add = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) add.findViewById(R.id.txtDesc)).setText(name);
        ((EditText) add.findViewById(R.id.txtRate)).setText(rate);
        add.findViewById(R.id.btnOk).performClick();
        // Lets anything the OK click posted run before the caller reads the store.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aSaleTaxAddedFromTheListIsStoredAndASecondOneOfTheSameNameIsRefused() {
        // Counted first so the test does not depend on the starting number of taxes. For example,
        // with 2 taxes at the start, 3 are expected after the first add and still 3 after the
        // refused duplicate.
        int before = settings.getSaleTaxList().size();
        addTax("KDV 8", "8");
        SaleTax added = settings.getSaleTaxWithName("KDV 8");
        assertNotNull(added);
        // The typed "8" is expected to be stored as exactly 8.0, with the added-to-price type by
        // default.
        assertEquals(8.0, added.getPercent(), 0.0);
        assertEquals(Constants.SaleTaxType.ADDED_TO_PRICE.getCode(), added.getType());
        assertEquals(before + 1, settings.getSaleTaxList().size());
        // each tax line shows its edit and delete pictures
        fragment.selectSaleTax();
        android.widget.ListView taxes = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lvSaleTaxList);
        View line = taxes.getAdapter().getView(taxes.getAdapter().getCount() - 1, null, taxes);
        assertNotNull("edit", ((android.widget.ImageView) line.findViewById(R.id.imgEditTax)).getDrawable());
        assertNotNull("delete", ((android.widget.ImageView) line.findViewById(R.id.imgDeleteTax)).getDrawable());
        // Dismissed so the list dialog opened by the next addTax becomes the latest one.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Same name, different rate: the add dialog is expected to stay open with an error on the
        // name field, and no row is added.
        addTax("KDV 8", "18");
        // No new dialog is shown on refusal, so the latest dialog is still the add dialog.
        AlertDialog refused = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refused.isShowing());
        assertNotNull(((EditText) refused.findViewById(R.id.txtDesc)).getError());
        assertEquals(before + 1, settings.getSaleTaxList().size());
    }

    @Test
    public void theCurrencySymbolPlacedOnTheRightIsStored() {
        // Starts on the left so that a stored "false" can only come from this change.
        AppData.isSymbolOnLeft = true;
        Preference placement = fragment.findPreference("currency_symbol_placement");
        placement.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 is the right-hand placement; the choice is applied only when the positive button
        // is pressed.
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(AppData.isSymbolOnLeft);
        assertEquals("false", settings.getValue("isSymbolOnLeft"));
        assertTrue(placement.getSummary().toString().endsWith(fragment.getString(R.string.currency_on_the_right)));
    }

    @Test
    public void aCurrencyPickedIsStoredAndShown() {
        Preference currency = fragment.findPreference("change_currency");
        currency.performClick();
        ShadowLooper.idleMainLooper();
        // The picker is shown as a fragment tagged "CURRENCY_PICKER" in the activity's fragment
        // manager, not in the settings fragment's child manager.
        CurrencyPicker picker = (CurrencyPicker) fragment.requireActivity().getSupportFragmentManager()
                .findFragmentByTag("CURRENCY_PICKER");
        // The picker's root is read by child position: the search field at 0 and the list at 1. A
        // change to that order breaks the casts.
        ViewGroup layout = (ViewGroup) picker.getView();
        ((EditText) layout.getChildAt(0)).setText("EUR");
        ListView list = (ListView) layout.getChildAt(1);
        // Keeps the last row whose text starts with "EUR ", with the space, so only a row for that
        // exact code matches. If no row matches, row stays -1.
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().startsWith("EUR ")) {
                row = i;
            }
        }
        // The click goes through the list's item-click listener with no row view; position and id
        // are both the row index.
        list.performItemClick(null, row, row);
        ShadowLooper.idleMainLooper();

        assertEquals("EUR", AppData.currencyCode);
        assertEquals("EUR", settings.getValue("currencyCode"));
        // The stored locale must equal whatever the pick put into AppData.symbollocale.
        assertEquals(AppData.symbollocale, settings.getValue("symbollocale"));
        assertTrue(currency.getSummary().toString().contains("EUR"));
        // Making a pick is expected to remove the picker fragment.
        assertFalse(picker.isAdded());
    }

    @Test
    public void theCashPrinterEntryOpensTheCashPrinterSettingsWhereAnEthernetPrinterIsSetAndPrintsTheTestPage() throws Exception {
        // the login has put the user in and loaded the printer settings
        AppData.user = AppData.mainApplication.component.getUserService().getUser(1);
        new LoginInteractor().initDefaultSettings(activity);
        fragment.findPreference("cashPrinterSettings").performClick();
        // The preference click only queues a fragment transaction. Without executing it,
        // findFragmentById would still return the cash settings fragment.
        activity.getSupportFragmentManager().executePendingTransactions();
        CashPrinterPreferencesChildFragment printer = (CashPrinterPreferencesChildFragment)
                activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertNotNull(printer);

        // The Wi-Fi permissions are granted before the Ethernet choice, so the choice is handled
        // with them in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_WIFI_STATE,
                android.Manifest.permission.CHANGE_WIFI_STATE);
        ListPreference selection = printer.findPreference("printerSelectionCash");
        // Calls the fragment's change listener directly with the Ethernet label, without opening
        // the list dialog.
        selection.callChangeListener(printer.getString(R.string.Ethernet_Printer));
        ShadowLooper.idleMainLooper();

        // getNextStartedActivity takes the intent from the shadow's queue. The 0 default makes a
        // missing printerKey extra fail the check.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_Ethernet.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("printerKey", 0));

        // a network printer on this machine answers, and the test page reaches it
        try (ServerSocket port = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Thread.sleep(700); // a click within 600 ms of the one before is dropped
            // Built from the recorded intent, so the activity gets the same printerKey extra.
            Activity_Ethernet ethernet = Robolectric.buildActivity(Activity_Ethernet.class, next).setup().get();
            ethernet.edtIP.setText("127.0.0.1");
            ethernet.edtPort.setText(String.valueOf(port.getLocalPort()));
            ethernet.findViewById(R.id.btnEthernetConnect).performClick();
            // Polls up to 100 times at 50 ms, about 5 s, for the activity to finish after
            // connecting. It idles the looper each round so posted results run.
            for (int i = 0; i < 100 && !ethernet.isFinishing(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            printer.findPreference("testPrint").performClick();
            // transferTo below reads until end of stream, which comes only when the sending side
            // closes. closeCash is called first, before any reading starts.
            AppData.printerCash.closeCash();
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            // accept gives up after 1 s with no new connection. The loop accepts each connection
            // in turn, since connecting and printing may use separate ones, and collects all their
            // bytes into one buffer. A SocketTimeoutException from accept or from a read (2 s) is
            // the loop's only way out.
            port.setSoTimeout(1000);
            try {
                while (true) {
                    try (Socket connection = port.accept()) {
                        connection.setSoTimeout(2000);
                        connection.getInputStream().transferTo(received);
                    }
                }
            } catch (SocketTimeoutException allRead) {
                // ISO-8859-1 maps every byte to one char, so printer control bytes cannot disturb
                // the search for the ASCII heading.
                assertTrue(received.toString(StandardCharsets.ISO_8859_1).contains("TEST SAYFASI"));
            }
        }
    }

    @Test
    public void theNetGsmOptionIsTakenOnceTheCodeSentToThePhoneIsTypedBack() throws Exception {
        // Starts unverified, so choosing the option must go through the verification dialog.
        AppData.isCashRegisterSMSVerified = false;
        ListPreference sms = fragment.findPreference("smssettings");
        sms.callChangeListener(fragment.getString(R.string.smssettings2marketpos));
        ShadowLooper.idleMainLooper();
        AlertDialog verify = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // With the phone field empty, the positive button only sets an error. The same dialog
        // object is used through every step below, and its positive button sends a code, checks a
        // code, or sends a new one.
        verify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(((EditText) verify.findViewById(R.id.txtphone)).getError());

        ((EditText) verify.findViewById(R.id.txtphone)).setText("5321112233");
        verify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the first outbox line; only the wait and the phone check matter here, and the
        // returned code is unused.
        sentCode(1);

        // a wrong code is refused, and Devam sends a new one
        ((EditText) verify.findViewById(R.id.txtVerify)).setText("000000");
        verify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Kod yanlış. Devam'a dokunursanız yeni kod gönderilir.",
                ((TextView) verify.findViewById(R.id.tvMsg)).getText().toString());
        assertFalse(AppData.isCashRegisterSMSVerified);
        // The positive button on the wrong-code message sends a second code, expected as the
        // outbox's second line.
        verify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ((EditText) verify.findViewById(R.id.txtVerify)).setText(sentCode(2));
        verify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertFalse(verify.isShowing());
        assertTrue(AppData.isCashRegisterSMSVerified);
        // Stored as the option's numeric code in decimal text.
        assertEquals(String.valueOf(Constants.SMSOption.NETGSM.getCode()), settings.getValue("CONFIG_PARAM_SMS_OPTION_SELECTED"));
    }

    /** The code of the given SMS line (1 = first) of the gateway stand-in's outbox, once written. */
    private String sentCode(int line) throws Exception {
        File outbox = new File(activity.getFilesDir(), "sms-outbox.txt");
        for (int i = 0; i < 50 && (!outbox.exists() || Files.readAllLines(outbox.toPath()).size() < line); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        String sent = Files.readAllLines(outbox.toPath(), StandardCharsets.UTF_8).get(line - 1);
        assertTrue(sent.contains("5321112233"));
        Matcher code = Pattern.compile("(\\d{6})\\s*$").matcher(sent);
        assertTrue(code.find());
        return code.group(1);
    }

    @Test
    public void cancellingTheNetGsmVerificationKeepsTheOptionChosenBefore() {
        // a device that sends no SMS itself: its list holds NetGSM and WhatsApp only
        AppData.issupportsms = false;
        AppData.selectedSmsOption = Constants.SMSOption.WHATSAPP.getCode();
        AppData.isCashRegisterSMSVerified = false;
        // Rebuilt after the AppData changes, so the SMS list is built for this device and the
        // earlier option starts selected.
        openTheScreen();
        ListPreference sms = fragment.findPreference("smssettings");
        String netGsm = fragment.getString(R.string.smssettings2marketpos);
        // Mirrors a ListPreference click: the value is set only if the listener accepts it. Either
        // way, the earlier option is expected to remain afterwards.
        if (sms.callChangeListener(netGsm)) {
            sms.setValue(netGsm);
        }
        AlertDialog verify = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(verify.isShowing());
        // The negative button cancels the verification.
        verify.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(verify.isShowing());
        assertEquals(Constants.SMSOption.WHATSAPP.getCode(), AppData.selectedSmsOption);
        // R.string.smssettings3 is expected to be the label of the earlier option, both as the
        // value and as the summary.
        assertEquals(fragment.getString(R.string.smssettings3), sms.getValue());
        assertEquals(fragment.getString(R.string.smssettings3), sms.getSummary().toString());
    }

    /**
     * Applies a value as a user pick would: the listener runs first, and setValue follows only for
     * a ListPreference that accepted it. Set values for multi-select preferences go through the
     * listener only. Idling lets posted work finish.
     */
    private void choose(String key, Object value) {
        Preference preference = fragment.findPreference(key);
        if (preference.callChangeListener(value) && preference instanceof ListPreference) {
            ((ListPreference) preference).setValue((String) value);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void decimalDigitsAndTheSalesTaxAreKeptForTheNextLogin() {
        choose("decimal_preference", "0");
        ((CheckBoxPreference) fragment.findPreference("switch_saletax")).performClick();
        // The stored "true" shows that the sales-tax box started unchecked, so one click ticked
        // it.
        assertEquals("0", settings.getValue("decimal_preference"));
        assertEquals("true", settings.getValue("isSaleTaxEnable"));

        // AppData is overwritten with other values, so the checks after initDefaultSettings prove
        // it reads the store.
        AppData.decimalDigits = 2;
        AppData.isSaleTaxEnable = false;
        new LoginInteractor().initDefaultSettings(activity);
        assertEquals(0, AppData.decimalDigits);
        assertTrue(AppData.isSaleTaxEnable);
        // Rebuilt to check that the screen, not just AppData, shows the stored values.
        openTheScreen();
        assertTrue(((CheckBoxPreference) fragment.findPreference("switch_saletax")).isChecked());
        assertTrue(fragment.findPreference("decimal_preference").getSummary().toString().endsWith(fragment.getString(R.string.decimal_off)));
    }

    @Test
    public void theOtherSettingsOfTheScreenAreStoredWhereTheLoginReadsThem() {
        choose("settingpocketordersms", fragment.getString(R.string.settingpocketordersms2));
        choose("sms_options", new java.util.HashSet<>(java.util.Collections.singleton(fragment.getString(R.string.sms_optionsetting2))));
        ((CheckBoxPreference) fragment.findPreference("switch_info_courier_sms")).performClick();
        choose("ordersummaryinfo", "2");
        choose("paymenttypessettingonline", new java.util.HashSet<>(java.util.Collections.singleton("Veresiye")));
        choose("orderNumberTypeSelection", fragment.getString(R.string.Order_Number_Type_Initial));
        // Choosing the initial-number type opens a dialog that asks for the first number.
        AlertDialog initial = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) initial.findViewById(R.id.etOrderNumberInitValue)).setText("1500");
        initial.findViewById(R.id.btnConfirm).performClick();

        // Re-reads everything the screen stored.
        new LoginInteractor().initDefaultSettings(activity);
        assertEquals(2, AppData.pocketOrdersmsselection);
        // Only the second SMS option was in the set, so its flag is expected on and the
        // customer-added flag off.
        assertFalse(AppData.isSendSMSWhenCustomerAdded);
        assertTrue(AppData.isSendSMSWhenOrderAccepted);
        assertTrue(AppData.useOrderContentCourierSMS);
        assertEquals(2, AppData.orderSummarySelectionVal);
        // Cast to the implementation because getPaymentTypeOnlineEnabled is called on it; the
        // chosen set held one type.
        assertEquals(1, ((com.fenmeria.services.SettingsServiceImpl) settings).getPaymentTypeOnlineEnabled().size());
        // Choosing the initial-number type is stored under the key "PRINTER_NUMBER_STATE" as
        // "ADJUSTABLE".
        assertEquals("ADJUSTABLE", settings.getValue("PRINTER_NUMBER_STATE"));
        assertEquals("1500", settings.getValue("PRINTER_ORDER_NUMBER_INITIAL_VALUE"));

        // cancelling the initial value's dialog numbers from 0
        choose("orderNumberTypeSelection", fragment.getString(R.string.Order_Number_Type_Initial));
        // Cancelling is expected to store "0" and put "(0)" after the label in the summary.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnCancel).performClick();
        assertEquals("0", settings.getValue("PRINTER_ORDER_NUMBER_INITIAL_VALUE"));
        assertEquals(fragment.getString(R.string.Order_Number_Type_Initial) + "(0)", fragment.findPreference("orderNumberTypeSelection").getSummary());
    }

    @Test
    public void theEntriesThatOnlyOtherFlavoursHandleAreNotShown() {
        for (String key : new String[]{"tutorialreset", "menusettings", "qrorderselection", "qrsizeselection",
                "notification_type_settings", "notification_waiter_to_repos", "notification_kitchen_to_repos", "notification_kitchen_to_waiter"}) {
            assertNull(key, fragment.findPreference(key));
        }
        // A preference that must be present, so the null checks above cannot pass just because no
        // preferences were built.
        assertNotNull(fragment.findPreference("switch_screen_orientation"));
    }

    @Test
    public void theScaleIsTurnedOnWithNoScalePluggedIn() {
        // The fragment's own Bluetooth permission array is granted beforehand. With no scale
        // paired, the switch is still expected to turn on and store "true".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CashUserSettingsFragment.PERMISSIONS_BLUETOOTH_12);
        CheckBoxPreference scale = fragment.findPreference("switch_scale");
        scale.performClick();
        assertTrue(AppData.isScaleEnabled);
        assertEquals("true", settings.getValue("SCALE_ENABLED"));
    }

    @Test
    public void callerIdStartsOnceAllowedAndAStoredCustomersCallPopsUpWithTheCustomer() {
        // A local customer whose stored number is the one rung later, as 10 digits with no country
        // prefix.
        new CustomerServiceImpl().insertCustomer(new Customer(0, "Ayşe Kaya", "5321112233", "", "", "90", ""),
                Constants.DataOperationAction.LOCALDB.getAction());
        CheckBoxPreference callerId = fragment.findPreference("switch_caller_id");
        callerId.performClick();
        // The switch is expected to write its state to the "settings" SharedPreferences file.
        assertTrue(activity.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("switch_caller_id", false));
        // StartHost.settle is run before reading the started service from the shadow's queue.
        StartHost.settle(activity);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CallPopupService.class.getName(), started.getComponent().getClassName());
        assertTrue(AppData.callReceiverState);

        // Created from the recorded intent; the broadcasts below are expected to reach it.
        Robolectric.buildService(CallPopupService.class, started).create();
        // Counted first so the call from an unknown number can be shown to add no toast.
        int toasts = ShadowToast.shownToastCount();
        // One intent is reused; the second putExtra replaces the number. The number is sent with
        // the country prefix and spaces, and the second call is still expected to match the stored
        // 10 digits.
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        activity.sendBroadcast(ringing.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+90 555 000 00 00"));
        ShadowLooper.idleMainLooper();
        assertEquals(toasts, ShadowToast.shownToastCount());
        activity.sendBroadcast(ringing.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+90 532 111 22 33"));
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Ayşe Kaya"));
    }
}
