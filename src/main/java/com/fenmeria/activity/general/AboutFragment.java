/*
 * Builds an About screen that shows app, device, storage, business and usage details, and hides a
 * developer menu behind a tap-and-password gate. onCreateView fills the text fields from the
 * injected services and from static AppData values, choosing labels, titles and limits by
 * comparing flavor descriptions with a fixed literal. The "showingSecretButton" flag in the
 * "settings" preferences decides which mode is armed. Five taps on the root layout open a password
 * dialog that sets the flag and reveals the four hidden buttons. A long press on the secret,
 * notify or cloud button clears the flag and re-arms the taps.
 */
package com.fenmeria.activity.general;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bupos.R;
import com.firebase.ui.auth.AuthUI;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.vtd.Opened_Database_Activity;
import com.fenmeria.cloud.dagger.DaggerAppComponent;
import com.fenmeria.cloud.services.SubscriptionManagementService;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Subscription;
import com.fenmeria.model.User;
import com.fenmeria.services.LicenceService;
import com.fenmeria.services.RestaurantDataService;
import com.fenmeria.services.SettingsService;
import com.fenmeria.services.SubscriptionServiceImpl;
import com.fenmeria.util.IOnBackPressed;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.ScreenOrientationManager;
import com.fenmeria.util.Util;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AboutFragment extends Fragment implements IOnBackPressed {
    /**
     * Static LoggerUtil used for recordException in the dialog handlers; the slf4j logger below
     * handles plain info and error lines.
     */
    public static final LoggerUtil logger = new LoggerUtil(AboutFragment.class);
    public final Logger log = LoggerFactory.getLogger(AboutFragment.class);

    /**
     * Inflated root; every listener setter looks its buttons up here, so they only work after
     * onCreateView has inflated it.
     */
    public View view = null;
    /**
     * Counts taps on the root layout toward the five needed for the password dialog; reset by
     * onResume, by re-arming and by a wrong or cancelled password.
     */
    public int clickNum;
    public SharedPreferences sharedPreferences;
    /**
     * Overwritten by each handler that changes the flag, so it only ever holds the most recent
     * editor.
     */
    public SharedPreferences.Editor editor;
    public final SettingsService settingsService;
    public final RestaurantDataService service;
    public final SubscriptionServiceImpl subscriptionService;

    public AboutFragment() {
        // Pulls the services from the Dagger component held by the application, so that component
        // must exist before the fragment is constructed.
        DaggerAppComponent component = (DaggerAppComponent) AppData.mainApplication.component;
        settingsService = component.getSettingsService();
        LicenceService licenceService = (LicenceService) component.providegetLicenceServiceProvider.get();
        service = component.getRestaurantDataService();
        subscriptionService = (SubscriptionServiceImpl) component.providegetSubscriptionServiceProvider.get();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean isSecretButtonVisible;
        final Logger logger = log;

        // Kept in a field because the tap and long-press handlers later write the same "settings"
        // file through it.
        sharedPreferences = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        try {
            view = inflater.inflate(R.layout.fragment_about_fragment, container, false);
            // A stored true restores the revealed menu on every later visit without asking for the
            // password again.
            isSecretButtonVisible = sharedPreferences.getBoolean("showingSecretButton", false);

            if (isSecretButtonVisible) {
                setSecretButtonListeners();
                setNotifyButtonListeners();
                setCloudButtonListeners();
                setErrorButtonListeners();
            } else {
                setRelativaLayoutListener();
            }

            TextView edtversion = view.findViewById(R.id.edt_about_version);
            TextView edtcompiledate = view.findViewById(R.id.edt_about_compile_date);
            TextView edtfirstcompiletime = view.findViewById(R.id.edt_first_compile_time);
            TextView edtdaoversion = view.findViewById(R.id.edt_dao_version);
            TextView edtdevicename = view.findViewById(R.id.edt_device_name);
            TextView edtdevicemodel = view.findViewById(R.id.edt_device_model);
            TextView edtandroidversion = view.findViewById(R.id.edt_android_version);
            TextView edtIPadress = view.findViewById(R.id.edt_Ip_Adress);
            TextView edtscreenresolutions = view.findViewById(R.id.edt_screen_resulations);
            TextView edtstorage = (TextView) view.findViewById(R.id.edt_storage);
            TextView edt_company_name = (TextView) view.findViewById(R.id.edt_company_name);
            TextView edt_company_adress = (TextView) view.findViewById(R.id.edt_company_adress);
            TextView edt_company_phone_number = (TextView) view.findViewById(R.id.edt_company_telephone);
            TextView edt_company_working_hours = (TextView) view.findViewById(R.id.edt_company_workinghour);
            TextView edt_company_icons8 = (TextView) view.findViewById(R.id.edt_company_contact);
            TextView edt_company_web_site = (TextView) view.findViewById(R.id.edt_company_website);
            TextView edt_order_number = (TextView) view.findViewById(R.id.edt_order_number);
            TextView tvconnectedusers = (TextView) view.findViewById(R.id.txtconnectedusers);
            TextView ourwebsite = (TextView) view.findViewById(R.id.about_our_website);

            TextView edt_number_sms = (TextView) view.findViewById(R.id.edt_sms_number);
            TextView tv_number_sms = (TextView) view.findViewById(R.id.tv_sms_number);
            TextView tvOrderNumber = (TextView) view.findViewById(R.id.tvOrderNumber);
            ConstraintLayout footerLayoutusers = (ConstraintLayout) view.findViewById(R.id.llconnectedUser);
            ConstraintLayout footerLayoutsms = (ConstraintLayout) view.findViewById(R.id.llnumberSms);
            ConstraintLayout footerLayoutorders = (ConstraintLayout) view.findViewById(R.id.llnumberOrders);

            TextView tvtitle1 = (TextView) view.findViewById(R.id.tvtitle1);
            TextView tvtitle2 = (TextView) view.findViewById(R.id.tvtitle2);

            // Refreshes the shared business data before the company fields below read from it.
            AppData.restaurantData = service.getData();

            long orderNumber = settingsService.getOrderCount();
            long waiterOrderNumber = settingsService.getWaiterOrderCount();
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Width and height come from the system display metrics for the whole screen, while
            // the dpi comes from this fragment's resources.
            int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            int ScreenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

            // Each flavor test compares a fixed literal with one enum constant's description, so
            // the branch taken depends on which constant's description equals that literal.
            if ("buposPlay".equals(Constants.FlavorType.BUPOS.getDescription())
                    || "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())) {
                tv_number_sms.setText(LoginActivity.getStringResources().getString(R.string.smscountmarketpos));
            } else
                tv_number_sms.setText(LoginActivity.getStringResources().getString(R.string.smscount));

            if ("buposPlay".equals(Constants.FlavorType.WAITER.getDescription()))
                tvOrderNumber.setText(getString(R.string.Order_Number_Waiter));
            else
                tvOrderNumber.setText(getString(R.string.Order_Number));


            // Falls back to the build's device name when there is no Bluetooth adapter or the name
            // cannot be read.
            String deviceName = Build.DEVICE; // default device name
            BluetoothAdapter bluetoothAdapter =
                    BluetoothAdapter.getDefaultAdapter();
            // From API level S onward, reading the adapter name needs the BLUETOOTH_CONNECT
            // runtime permission; below S it is read directly.
            if (bluetoothAdapter != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(AuthUI.sApplicationContext, Manifest.permission.BLUETOOTH_CONNECT)
                    == PackageManager.PERMISSION_GRANTED)) {
                deviceName = bluetoothAdapter.getName();
            }

            // The connected-users footer is hidden for every flavor, even though the users text is
            // still filled in further down.
            footerLayoutusers.setVisibility(View.GONE);

            if ("buposPlay".equals(Constants.FlavorType.BUPOS.getDescription()) || "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())
                    || "buposPlay".equals(Constants.FlavorType.REMOTE.getDescription())) {
                tvtitle1.setText("MarketPOS©");
                tvtitle2.setText(R.string.AboutNameBupos);
            } else if ("buposPlay".equals(Constants.FlavorType.REPOS.getDescription())
                    || "buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription())) {
                tvtitle1.setText("RePOS©");
                tvtitle2.setText(R.string.AboutNameRepos);

            } else if ("buposPlay".equals(Constants.FlavorType.WAITER.getDescription())) {
                tvtitle1.setText("RePOS Waiter©");
                tvtitle2.setText(R.string.AboutNameRepos);
                // The waiter flavor also hides the SMS footer; the kitchen flavor below hides the
                // orders footer as well.
                footerLayoutusers.setVisibility(View.GONE);
                footerLayoutsms.setVisibility(View.GONE);

            } else if ("buposPlay".equals(Constants.FlavorType.KITCHEN.getDescription())) {
                tvtitle1.setText("RePOS Kitchen©");
                tvtitle2.setText(R.string.AboutNameRepos);
                footerLayoutusers.setVisibility(View.GONE);
                footerLayoutorders.setVisibility(View.GONE);
                footerLayoutsms.setVisibility(View.GONE);
            }

            edtversion.setText(" : v1.04.39d");
            edtcompiledate.setText(" : " + AppData.compileTime);

            edtcompiledate.setText(" : " + AppData.compileTime);
            edtfirstcompiletime.setText(" : " + AppData.installTime);
            edtdaoversion.setText(" : 82");
            edtdevicename.setText(" : " + deviceName);
            edtdevicemodel.setText(" : " + Build.MANUFACTURER + " - " + Build.MODEL);
            edtandroidversion.setText(" : " + Build.VERSION.RELEASE);
            edtIPadress.setText(" : " + AppData.localIPAddress);
            // Produces text such as " : 1080x1920, 420dpi".
            edtscreenresolutions.setText(" : " + screenWidth + "x" + ScreenHeight + ", " + displayMetrics.densityDpi + "dpi");
            String tmpLOcal = LoginActivity.getStringResources().getString(R.string.mealTableEmpty);
            // Shows free space and then total space of the data partition, each formatted by
            // formatSize.
            edtstorage.setText(" : " + tmpLOcal + ": " + getStorageSize(Environment.getDataDirectory()) + " "
                    + LoginActivity.getStringResources().getString(R.string.Total)
                    + ": " + getStorageSizeTotal(Environment.getDataDirectory()));
            edt_company_name.setText(" : " + AppData.restaurantData.getName());
            // On phones the address has no " : " prefix, since only the tablet layout puts a label
            // beside it.
            if (!ScreenOrientationManager.isScreenSetForTablet) {
                edt_company_adress.setText(AppData.restaurantData.getAdress());
            } else {
                edt_company_adress.setText(" : " + AppData.restaurantData.getAdress());
            }
            edt_company_phone_number.setText(" : " + AppData.restaurantData.getPhoneNumber());
            edt_company_working_hours.setText(" : " + AppData.restaurantData.getWorkinghours());
            edt_company_web_site.setText(" : " + AppData.restaurantData.getWebSite());
            // Shows the SMS count used so far against the fixed limit, for example " : 12 / 500"
            // when the count is 12 and the limit is 500.
            edt_number_sms.setText(" : " + AppData.smsCount + " / " + AppData.SMS_LIMIT);
            // A Turkish locale ("tr") links to the Turkish page of the product website; every
            // other language gets the default page.
            String language = Locale.getDefault().getLanguage();
            if ("buposPlay".equals(Constants.FlavorType.BUPOS.getDescription())
                    || "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())) {
                if (language.equals("tr")) {
                    ourwebsite.setText(Html.fromHtml("<a href=http://site-b.example/tr//>site-b.example/tr<a>"));
                } else {
                    ourwebsite.setText(Html.fromHtml("<a href=http://site-b.example//>site-b.example<a>"));
                }
            } else {
                if (language.equals("tr")) {
                    ourwebsite.setText(Html.fromHtml("<a href=http://site-a.example/tr//>site-a.example/tr<a>"));
                } else {
                    ourwebsite.setText(Html.fromHtml("<a href=http://site-a.example//>site-a.example<a>"));
                }
            }
            // Picks the contact e-mail link by flavor; the last branch covers every flavor not
            // matched by the first two.
            if (Constants.FlavorType.REPOS.getDescription() == "buposPlay" || Constants.FlavorType.REPOS_PLAY_STORE.getDescription() == "buposPlay") {
                edt_company_icons8.setText(Html.fromHtml("<a href=mailto:info@shop-a.example>info@shop-a.example<a>"));
            } else if (Constants.FlavorType.BUPOS.getDescription() == "buposPlay" || Constants.FlavorType.BUPOS_PLAY_STORE.getDescription() == "buposPlay") {
                edt_company_icons8.setText(Html.fromHtml("<a href=mailto:info@shop-b.example>info@shop-b.example<a>"));

            } else {
                edt_company_icons8.setText(Html.fromHtml("<a href=mailto:contact@company.example>contact@company.example<a>"));

            }
            // Without LinkMovementMethod the HTML anchors would render as link text but not open
            // on tap.
            ourwebsite.setMovementMethod(LinkMovementMethod.getInstance());
            edt_company_icons8.setMovementMethod(LinkMovementMethod.getInstance());

            if ("buposPlay".equals(Constants.FlavorType.BUPOS.getDescription()) || "buposPlay".equals(Constants.FlavorType.REPOS.getDescription())) {
                // These flavors always show the count against a fixed 100.
                edt_order_number.setText(" : " + orderNumber + " / 100");  // to display always 100
            } else if ("buposPlay".equals(Constants.FlavorType.WAITER.getDescription())) {
                // Waiter counts above 100 are shown bare; for example 42 gives " : 42 / 100" and
                // 150 gives " : 150".
                if (waiterOrderNumber > 100L) {
                    edt_order_number.setText(" : " + waiterOrderNumber);

                } else {
                    edt_order_number.setText(" : " + waiterOrderNumber + " / 100");
                }
            } else {
                boolean adminSubscription = false;
                try {
                    // A failed subscription check is only logged, so adminSubscription stays false
                    // and the order limit is shown.
                    adminSubscription = new SubscriptionManagementService().isActiveSubscriptionExist(Constants.SubscriptionType.ADMIN.getCode());
                } catch (Throwable throwable) {
                    log.error("OrderNumber -> Subscription check error", throwable);
                }
                if (adminSubscription) {
                    edt_order_number.setText(" : " + orderNumber);
                } else {
                    // Without an active admin subscription the count is shown against the
                    // play-store order limit, which the cloud dialog can change.
                    edt_order_number.setText(" : " + orderNumber + " / " + Constants.ORDERSIZELIMITPLAYSTORE);
                }
            }
            if ("buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription())
                    || "buposPlay".equals(Constants.FlavorType.REPOS.getDescription())) {
                // With no active users a fixed message is shown; otherwise each user gets one line
                // of IP key and username, joined by newlines.
                if (AppData.activeUsers.size() == 0) {
                    tvconnectedusers.setText(LoginActivity.getStringResources().getString(R.string.noconnecteduser));
                } else {
                    StringBuilder usersText = new StringBuilder();
                    for (Map.Entry<String, User> entry : AppData.activeUsers.entrySet()) {
                        User value = entry.getValue();
                        if (usersText.length() > 0) {
                            usersText.append("\n");
                        }
                        usersText.append("IP : " + entry.getKey() + " " + LoginActivity.getStringResources().getString(R.string.username) + " : " + value.getUsername());
                    }
                    tvconnectedusers.setText(usersText.toString());
                }
            }
        } catch (final Throwable throwable) {
            // Any failure while filling the screen is logged and shown to the user; the method
            // still returns view, which stays null if inflation itself failed.
            logger.error("onCreateView error. " + Util.getErrorAndShowMsg(throwable, getActivity()));
        }

        return view;
    }

    /**
     * Converts a byte count to the largest unit whose value is above 1, with two decimals only
     * when the value has a fraction. For example 1536 gives 1.5 KB and "1.50 KB", and 2048 gives
     * "2 KB". Exactly 1024 gives kb equal to 1.0, which is not above 1, so it prints "1024 B". A
     * byte count has no fraction, so the byte branch always uses the whole-number pattern.
     */
    public static String formatSize(long v) {
        double kb = (double) v / 1024;
        double mb = kb / 1024;
        double gb = mb / 1024;
        double tb = gb / 1024;

        DecimalFormat df = new DecimalFormat("0.00");
        DecimalFormat df2 = new DecimalFormat("0");
        if (tb > 1.0) {
            if (isDouble(tb)) {
                return df.format(tb) + " TB";
            } else
                return df2.format(tb) + " TB";
        } else if (gb > 1.0) {
            if (isDouble(gb)) {
                return df.format(gb) + " GB";
            } else
                return df2.format(gb) + " GB";
        } else if (mb > 1.0) {
            if (isDouble(mb)) {
                return df.format(mb) + " MB";
            } else
                return df2.format(mb) + " MB";
        } else if (kb > 1.0) {
            if (isDouble(kb)) {
                return df.format(kb) + " KB";
            } else
                return df2.format(kb) + " KB";
        } else {
            if (isDouble((double) v)) {
                return df.format((double) v) + " B";
            } else {
                return df2.format((double) v) + " B";
            }
        }
    }

    /**
     * True when the value has a fractional part: 2.5 % 1 is 0.5, so true, while 3.0 % 1 is 0, so
     * false. A negative value such as -2.5 gives -0.5 and is also true.
     */
    public static boolean isDouble(double value) {
        double result = value % 1;
        if (result != 0)
            return true;
        else
            return false;
    }

    /**
     * Free space is the number of blocks available to the app times the block size, passed through
     * formatSize.
     */
    public String getStorageSize(File dir) {
        String size = " ";
        StatFs stat = new StatFs(dir.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        size = formatSize(availableBlocks * blockSize);
        return size;
    }


    /**
     * Total space is the block count times the block size, formatted the same way as the free
     * space.
     */
    public String getStorageSizeTotal(File dir) {
        String size = " ";
        StatFs stat = new StatFs(dir.getPath());
        long blockSize = stat.getBlockSize();
        long blockSizeTotal = stat.getBlockCount();
        size = formatSize(blockSizeTotal * blockSize);
        return size;
    }

    /**
     * Arms the five-tap gate on the root layout; it is called when the menu is hidden and again
     * after a long press hides it.
     */
    public final void setRelativaLayoutListener() {

        clickNum = 0;

        ConstraintLayout relativeLayout = view.findViewById(R.id.about_linearLayout);
        relativeLayout.setOnClickListener(v -> {
            // The flag is re-read on every tap, so once the password has been accepted further
            // taps do nothing.
            boolean isSecretButtonVisible = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE)
                    .getBoolean("showingSecretButton", false);

            if (isSecretButtonVisible) {
                return;
            }

            clickNum++;


            // clickNum is only reset on a wrong password or cancel, so after five taps each
            // further tap opens the dialog again.
            if (clickNum >= 5) {
                try {
                    editor = sharedPreferences.edit();
                    // The dialog is built with the device-default dialog theme, and the tablet
                    // layout is picked by the screen-orientation setting.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), android.R.style.Theme_DeviceDefault_Dialog));
                    LayoutInflater layoutInflater2 = LayoutInflater.from(getActivity());
                    View promptView;
                    if (!ScreenOrientationManager.isScreenSetForTablet) {
                        promptView = layoutInflater2.inflate(R.layout.dialog_secret_place, null);
                    } else {
                        promptView = layoutInflater2.inflate(R.layout.dialog_secret_place_tablet, null);
                    }
                    Button btnOk = (Button) promptView.findViewById(R.id.btnOk);
                    Button btnCxl = (Button) promptView.findViewById(R.id.btnCancel);
                    EditText etPassword = (EditText) promptView.findViewById(R.id.text_password);
                    alertDialogBuilder.setTitle(LoginActivity.getStringResources().getString(R.string.About_EnterPassword));
                    alertDialogBuilder.setView(promptView);
                    Dialog dialog = alertDialogBuilder.create();
                    (btnOk).setOnClickListener(v1 -> {
                        // The typed text must equal Util.backDoorPassword() exactly; a match
                        // stores the flag and reveals all four hidden buttons in place without
                        // reloading the fragment.
                        if (Util.backDoorPassword().equals(etPassword.getText().toString())) {

                            dialog.dismiss();
                            editor.putBoolean("showingSecretButton", true);
                            editor.apply();

                            setSecretButtonListeners();
                            setNotifyButtonListeners();
                            setCloudButtonListeners();
                            setErrorButtonListeners();

                        } else {
                            Toast.makeText(getActivity(), getString(R.string.About_Wrong_Password),
                                    Toast.LENGTH_LONG).show();
                            // A wrong password resets the count, so five more taps are needed to
                            // try again.
                            clickNum = 0;
                        }
                    });
                    (btnCxl).setOnClickListener(v12 -> {
                        // Cancelling also resets the count before closing the dialog.
                        clickNum = 0;
                        dialog.dismiss();
                    });
                    dialog.show();

                } catch (final Throwable throwable) {
                    log.error("showPasswordDialog error: " + Util.getErrorAndShowMsg(throwable, getActivity()));
                }
            } else if (clickNum > 2) {
                Toast.makeText(getActivity(), (5 - clickNum) + " " + getString(R.string.About_Cont_Text),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public final boolean onBackPressed() {
        // Returning false leaves back handling to the host.
        return false;
    }


    /**
     * Shows the secret button, which opens the database activity; a long press on it clears the
     * flag, hides only this button and re-arms the five-tap gate.
     */
    public final void setSecretButtonListeners() {
        Button buttonSecret = (Button) view.findViewById(R.id.secret_button);
        buttonSecret.setVisibility(View.VISIBLE);
        buttonSecret.setOnClickListener(v -> {
            log.info("Button.setOnClickListener:setSecretButtonListeners->secret_button");
            Intent intent = new Intent(getActivity(), Opened_Database_Activity.class);
            startActivity(intent);
        });
        buttonSecret.setOnLongClickListener(v -> {
            final Logger logger = log;
            logger.info("Button.setOnLongClickListener:setSecretButtonListeners->secret_button");
            editor = sharedPreferences.edit();
            editor.putBoolean("showingSecretButton", false);
            editor.apply();
            buttonSecret.setOnClickListener(null);
            buttonSecret.setVisibility(View.INVISIBLE);
            setRelativaLayoutListener();
            // Returning false leaves the long press unconsumed; the click listener has already
            // been removed above.
            return false;
        });

    }

    /**
     * Shows two test buttons whose clicks throw on purpose and are not caught here.
     */
    public final void setErrorButtonListeners() {
        final Logger logger = log;
        logger.info("AboutFragment -> setErrorButtonListeners");

        Button indexOutofBounds = (Button) view.findViewById(R.id.btnIndexOutError);
        Button nullPointerError = (Button) view.findViewById(R.id.btnNullPointerError);
        indexOutofBounds.setVisibility(View.VISIBLE);
        nullPointerError.setVisibility(View.VISIBLE);
        indexOutofBounds.setOnClickListener(v -> {
            log.info("AboutFragment -> setErrorButtonListeners secret_button_index");
            List<String> companytest = new ArrayList<String>();
            // get(5) on an empty list throws IndexOutOfBoundsException.
            companytest.get(5);
        });
        nullPointerError.setOnClickListener(v -> {

            log.info("AboutFragment -> setErrorButtonListeners secret_button_null");

            // deliberately raises a NullPointerException
            final String nullString = null;
            if (nullString.length() > 0) {
            }
        });

    }


    /**
     * Revealing the menu also turns on super-user mode, both in AppData and in the stored
     * SUPER_USER setting; a failure to store it is only recorded.
     */
    public final void setNotifyButtonListeners() {
        AppData.isSuperUser = "true";
        try {
            settingsService.insertOrUpdate("SUPER_USER", "true");
        } catch (final Throwable throwable) {
            String shortMsg = Util.getErrorMsg(throwable);
            logger.recordException("setNotifyButtonListeners", shortMsg, throwable);
        }

        Button buttonNotify = (Button) view.findViewById(R.id.btnNotify);
        buttonNotify.setVisibility(View.VISIBLE);

        buttonNotify.setOnClickListener(v -> {
            final LoggerUtil logger = AboutFragment.logger;
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
                // Each subscription becomes one dialog row, and its stored value is parsed as a
                // boolean for the initial checkbox state.
                ArrayList<Subscription> subList = subscriptionService.getSubList();
                final CharSequence[] items = new CharSequence[subList.size()];
                final boolean[] checkedItems = new boolean[subList.size()];
                for (int i = 0; i < subList.size(); i++) {
                    Subscription subs = subList.get(i);
                    checkedItems[i] = Boolean.parseBoolean(subs.getValue());
                    items[i] = subs.getName();

                }
                builder.setMultiChoiceItems(items, checkedItems,
                        (dialogInterface, item, b) -> {
                            // Every toggle is stored at once under the row's name as "true" or
                            // "false"; the OK button does nothing more than close the dialog.
                            checkedItems[item] = b;
                            try {
                                subscriptionService.insertOrUpdate(items[item].toString(), String.valueOf(checkedItems[item]));
                            } catch (final Throwable throwable) {
                                String shortMsg = Util.getErrorMsg(throwable);
                                logger.recordException("setNotifyButtonListeners", shortMsg, throwable);
                            }
                        });
                builder.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {
                });
                Dialog dialog = builder.create();
                // Not cancelable, so the dialog can only be closed with OK.
                dialog.setCancelable(false);

                dialog.show();
            } catch (final Throwable throwable) {
                String shortMsg = Util.getErrorMsg(throwable);
                logger.recordException("setNotifyButtonListeners", shortMsg, throwable);
            }
        });
        buttonNotify.setOnLongClickListener(v -> {
            final Logger logger = log;
            logger.info("Button.setOnLongClickListener:setNotifyButtonListeners->btnNotify");
            editor = sharedPreferences.edit();
            editor.putBoolean("showingSecretButton", false);
            editor.apply();
            buttonNotify.setOnClickListener(null);
            buttonNotify.setVisibility(View.INVISIBLE);
            setRelativaLayoutListener();
            return false;
        });
    }

    /**
     * Shows the cloud button, which opens a dialog with two developer toggles that take effect and
     * are stored as soon as they change.
     */
    public final void setCloudButtonListeners() {
        Button btncloud = (Button) view.findViewById(R.id.btncloud);
        btncloud.setVisibility(View.VISIBLE);
        btncloud.setOnClickListener(v -> {
            final LoggerUtil logger = AboutFragment.logger;
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                final CharSequence[] items = {"DEV_USER_WEB", "DEV_TIMEOUT_ACTIVE (5dk)"};
                // Initial checkbox states come from the current AppData flags, not from stored
                // settings.
                final boolean[] checkedItems = new boolean[]{AppData.isDevUser, AppData.isDevTimeoutActive};
                builder.setMultiChoiceItems(items, checkedItems, (dialogInterface, item, b) -> {
                    checkedItems[item] = b;
                    try {
                        log.info("dev dev");
                        if (item == 0) {
                            AppData.isDevUser = b;
                            if (b) {
                                // Turning on the dev-user toggle lowers the order limit without
                                // gift to 10; turning it off restores 100.
                                Constants.ORDERSIZELIMITPLAYSTOREWITHOUTGIFT = 10;
                            } else {
                                Constants.ORDERSIZELIMITPLAYSTOREWITHOUTGIFT = 100;
                            }
                            // The play-store limit is rebuilt as the limit without gift plus the
                            // gift limit, so it must run after the value above is set.
                            Constants.ORDERSIZELIMITPLAYSTORE = Constants.ORDERSIZELIMITPLAYSTOREWITHOUTGIFT + Constants.ORDERSIZELIMITGIFT;
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("state", true);
                            // The analytics event always reports state true, whether the toggle
                            // was turned on or off.
                            FirebaseAnalytics.getInstance(requireContext()).logEvent("dev_user", bundle);
                        } else {
                            AppData.isDevTimeoutActive = b;
                        }
                        // The row label itself is the settings key, and the value is stored as
                        // "true" or "false".
                        settingsService.insertOrUpdate(items[item].toString(), String.valueOf(checkedItems[item]));
                    } catch (final Throwable throwable) {
                        String shortMsg = Util.getErrorMsg(throwable);
                        logger.recordException("setCloudButtonListeners", shortMsg, throwable);
                    }
                });
                builder.setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {
                });
                Dialog dialog = builder.create();
                dialog.setCancelable(false);

                dialog.show();
            } catch (final Throwable throwable) {
                String shortMsg = Util.getErrorMsg(throwable);
                logger.recordException("setCloudButtonListeners", shortMsg, throwable);
            }
        });
        btncloud.setOnLongClickListener(v -> {
            final Logger logger = log;
            logger.info("Button.setOnLongClickListener:setCloudButtonListeners->btncloud");
            editor = sharedPreferences.edit();
            editor.putBoolean("showingSecretButton", false);
            editor.apply();
            btncloud.setOnClickListener(null);
            btncloud.setVisibility(View.INVISIBLE);
            setRelativaLayoutListener();
            return false;
        });
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Starts each visit with a fresh tap count.
        clickNum = 0;
    }

}
