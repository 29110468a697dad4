/*
 * Hosts the user-management settings screen. onCreate loads UserManagementSettingsFragment and the
 * settings service, and the options menu drives the report, about, help, share, review, join-us,
 * chat and cloud-status actions. A problem report runs in three steps across types: the report
 * dialog's confirm button shows progressDialog and starts ReportProblemThread, the thread fills
 * mailIntent and reportWithChat, and handler dismisses the dialog and opens chat or a mail
 * chooser. sendCustomMail and reportCustomMail build the mail intent for the join-us dialog. Most
 * branches pick menus, texts and links by comparing flavor descriptions with one fixed string.
 */
package com.fenmeria.activity.usermanagement;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bupos.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.general.HelpActivity;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.ReposException;
import com.fenmeria.services.SettingsService;
import com.fenmeria.services.SettingsServiceImpl;
import com.fenmeria.util.GuiUtil;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;
import com.fenmeria.util.VoteHelper;
import com.fenmeria.util.cloudoperationsdialog.CloudOperationList;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UserManagementSettings extends AppCompatActivity {

    /**
     * Static, so ReportHandler and ReportProblemThread log through the same instance.
     */
    public static final LoggerUtil logger = new LoggerUtil(UserManagementSettings.class);

    /**
     * Set in onCreate; the dialogs and chat openers cast it to SettingsServiceImpl to read and
     * store settings.
     */
    public SettingsService settingsService;
    /**
     * Created when a report is confirmed; handler dismisses it once the background thread posts
     * its message.
     */
    public ProgressDialog progressDialog;
    /**
     * Handed to ReportProblemThread as the report text when confirm is pressed, and read again by
     * the thread as the object sent to the chat screen.
     */
    public String sorunOneriMsg = "";
    /**
     * Written by ReportProblemThread on its background thread and read by handler; null until a
     * report intent has been built.
     */
    public Intent mailIntent = null;
    /**
     * Set by ReportProblemThread for each report before it posts; true means the chat screen opens
     * instead of the mail chooser.
     */
    public boolean reportWithChat = true;

    /**
     * Created together with the activity, so it uses the looper of the thread that builds the
     * activity, and handleMessage runs there.
     */
    public final ReportHandler handler = new ReportHandler(this);

    /**
     * Builds an ACTION_SEND mail intent with a single recipient chosen by flavor and a subject
     * from the string resources; the caller adds the body.
     */
    public static Intent sendCustomMail(Date date) {
        logger.method("sendCustomMail", "start", false);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.format(date);
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        String destinationMail;
        // The first address is used for the REPOS types and as the fallback; the second one only
        // for the BUPOS types.
        if (("buposPlay" == Constants.FlavorType.REPOS.getDescription())
                || ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription())) {
            destinationMail = "info@alpha-store.example;";
        } else {
            if ("buposPlay" == Constants.FlavorType.BUPOS.getDescription()
                    || "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.getDescription()) {
                destinationMail = "info@beta-store.example;";
            } else {
                destinationMail = "info@alpha-store.example;";
            }
        }
        try {
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{destinationMail});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, LoginActivity.getStringResources().getString(R.string.joinUsMailTitle));

            // The rfc822 type limits the chooser to apps that handle mail messages.
            emailIntent.setType("message/rfc822");

            // Replaces the process-wide VM policy with one built from an empty builder, so no VM
            // checks remain enabled.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        } catch (Throwable e) {
            // Any failure is logged here and rethrown unchanged; reportCustomMail then wraps it in
            // a ReposException.
            LoginActivity.log.error("sendMail error. " + e.toString());
            throw e;
        }
        return emailIntent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.method("onCreate", "start", false);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_management_settings);

        Toolbar toolbar = findViewById(R.id.toolbarmine);
        setSupportActionBar(toolbar);

        // The action bar may be missing, so it is set up only when present; passing null to
        // setHomeAsUpIndicator keeps the theme's default up arrow.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Show the Up button in the action bar.
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(null);
            getSupportActionBar().setHomeAsUpIndicator(null);
        }
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the one added before and a second replace would rebuild it.
        if (savedInstanceState == null) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.replace(R.id.fragment_container, new UserManagementSettingsFragment());
            fragmentTransaction.commit();
        }
        // Only the settings service is kept; the other component getters are called without
        // storing their results.
        settingsService = AppData.mainApplication.component.getSettingsService();
        AppData.mainApplication.component.getSystemStatusService();
        AppData.mainApplication.component.getTableService();
        AppData.mainApplication.component.getUserService();
        AppData.mainApplication.component.getOrderService();
        AppData.mainApplication.component.getCloudOperationService();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        logger.method("onCreateOptionsMenu", "start", false);

        try {
            // Util.isMarketPOSApp and Util.isRePOSApp each choose a menu pair, with the play-store
            // variant by flavor, plus a chat item and network icon; any other app kind gets the
            // plain main menu without either.
            if (Util.isMarketPOSApp()) {
                if ("buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.getDescription()) {
                    getMenuInflater().inflate(R.menu.main_bupos_playstore, menu);
                } else {
                    getMenuInflater().inflate(R.menu.main_bupos, menu);
                }
                MenuItem menuItem = menu.findItem(R.id.main_menu_action_item_chat);
                // The chat item is visible, with the new-message icon, only while the unread
                // message list is not empty.
                if (AppData.notReadMessageList.size() > 0) {
                    menuItem.setVisible(true);
                    menuItem.setIcon(R.drawable.swm6);

                    // The new-message dialog appears each time the menu is built until the user
                    // picks later, which sets the shared static flag and skips the dialog while it
                    // stays set.
                    if (!GuiUtil.isNewMessageIndicationLater) {
                        GuiUtil.showNewMessageDialog(UserManagementSettings.this, new GuiUtil.ChatOpener() {
                            @Override
                            public Object open(int position) {
                                GuiUtil.openChatActivity(UserManagementSettings.this, settingsService);
                                return null;
                            }
                        }, new GuiUtil.LaterListener() {
                            @Override
                            public void onLater(String fragmentName) {
                                GuiUtil.isNewMessageIndicationLater = true;
                            }
                        });
                    }
                } else {
                    menuItem.setVisible(false);
                }
                GuiUtil.updateNetworkIcon(menu);
                return true;
            } else if (Util.isRePOSApp()) {
                if ("buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription()) {
                    getMenuInflater().inflate(R.menu.main_playstore, menu);
                } else {
                    getMenuInflater().inflate(R.menu.main, menu);
                }
                MenuItem menuItem = menu.findItem(R.id.main_menu_action_item_chat);
                if (AppData.notReadMessageList.size() > 0) {
                    menuItem.setVisible(true);
                    menuItem.setIcon(R.drawable.swm6);
                    if (!GuiUtil.isNewMessageIndicationLater) {
                        GuiUtil.showNewMessageDialog(UserManagementSettings.this, new GuiUtil.ChatOpener() {
                            @Override
                            public Object open(int position) {
                                GuiUtil.openChatActivity(UserManagementSettings.this, settingsService);
                                return null;
                            }
                        }, new GuiUtil.LaterListener() {
                            @Override
                            public void onLater(String fragmentName) {
                                GuiUtil.isNewMessageIndicationLater = true;
                            }
                        });
                    }
                } else {
                    menuItem.setVisible(false);
                }
                GuiUtil.updateNetworkIcon(menu);
                return true;
            } else {
                getMenuInflater().inflate(R.menu.main, menu);
                return true;
            }
        } catch (Throwable e) {
            LoginActivity.log.error("onCreateOptionsMenu error. " + Util.getErrorAndShowMsg(e, this));
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        logger.method("onOptionsItemSelected", "start", false);

        final ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // availMem is in bytes; shifting right by 20 gives whole mebibytes, e.g. 3221225472 >> 20
        // = 3072, logged as 3072.0.
        double availableMegs = mi.availMem >> 20;

        if (AppData.isImmerseModeEnable) {
            GuiUtil.enableImmerseMode(findViewById(android.R.id.content).getRootView());
        }
        LoginActivity.log.info("Bellek Durumu " + availableMegs);
        // Report dialog: a text field, a mail-or-suggestion radio group, a consent checkbox with a
        // link and, for the four flavors, an open-chat option; confirming hands the work to
        // ReportProblemThread.
        if (item.getItemId() == R.id.main_menu_action_item_report_bug) {
            LoginActivity.log.info("main_menu_action_item_report_bug selected.");
            logger.method("reporDialog", "start", false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            LayoutInflater inflater = this.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_reportproblem, null);
            builder.setView(dialogView);

            TextView msg = dialogView.findViewById(R.id.txtMessage);
            Button confirmButton = dialogView.findViewById(R.id.confirm_button);
            EditText errorY = dialogView.findViewById(R.id.txterror);
            RadioGroup rg = dialogView.findViewById(R.id.radiomail);
            Button cancelButton = dialogView.findViewById(R.id.btncancel);
            TextView txtKvk = dialogView.findViewById(R.id.txtKvk);
            CheckBox cbxKvkk = dialogView.findViewById(R.id.cbxkvkk);
            LinearLayout cbxOpenChatLayout = dialogView.findViewById(R.id.cbxOpenChat_Layout);
            CheckBox cbxOpenChat = dialogView.findViewById(R.id.cbxOpenChat);

            // Outside the four flavors the chat option is hidden and unchecked;
            // ReportProblemThread also ignores it for those flavors.
            if (!"buposPlay".equals(Constants.FlavorType.BUPOS.getDescription()) &&
                    !"buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription()) &&
                    !"buposPlay".equals(Constants.FlavorType.REPOS.getDescription()) &&
                    !"buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription())) {
                cbxOpenChatLayout.setVisibility(View.GONE);
                cbxOpenChat.setChecked(false);
            } else {
                cbxOpenChatLayout.setVisibility(View.VISIBLE);
            }

            msg.setText(LoginActivity.getStringResources().getString(R.string.reporterrortitle));
            confirmButton.setText(LoginActivity.getStringResources().getString(R.string.ok));
            cancelButton.setText(LoginActivity.getStringResources().getString(R.string.cancel));
            // A one-element array lets the radio listener and ReportProblemThread share a choice
            // that a captured local int could not change.
            final int[] selection = {0}; // [0]-> mail, 1-> sugestion

            final AlertDialog dialog = builder.create();
            // Not cancelable, so only the two buttons close it.
            dialog.setCancelable(false);

            txtKvk.setMovementMethod(LinkMovementMethod.getInstance());
            // The link target carries the device language as a query parameter, e.g. lang=tr on a
            // Turkish device.
            String url = "<a href=" + "http://vendor.example/kvkk-aydinlatma-metni" + "?lang=" + Locale.getDefault().getLanguage() + ">"
                    + LoginActivity.getStringResources().getString(R.string.kvkktext2) + "<a>";
            txtKvk.setText(Html.fromHtml(url));

            // Seeded from the stored setting; parseBoolean gives false for a missing value or any
            // text other than true, ignoring case.
            AppData.isKvkkAccepted = Boolean.parseBoolean(((SettingsServiceImpl) settingsService).getValue("IS_KVKK_ACCEPTED"));

            // Each toggle is saved at once, so consent carries over to later dialogs. The confirm
            // button starts disabled until the box is ticked.
            confirmButton.setEnabled(cbxKvkk.isChecked());
            // Besides enabling confirm, ticking removes focusability from the box and unticking
            // restores it.
            cbxKvkk.setOnCheckedChangeListener((compoundButton, b) -> {
                confirmButton.setEnabled(b);
                compoundButton.setFocusable(!b);

                AppData.isKvkkAccepted = b;
                ((SettingsServiceImpl) settingsService).insertOrUpdate("IS_KVKK_ACCEPTED", String.valueOf(b));
            });

            cbxOpenChat.setOnCheckedChangeListener((buttonView, isChecked) -> {
                buttonView.setFocusable(!isChecked);
            });

            rg.setOnCheckedChangeListener((radioGroup, i) -> {
                // Any checked button other than the suggestion one counts as mail, 0.
                if (rg.getCheckedRadioButtonId() == R.id.radiosugestion) {
                    selection[0] = 1;
                } else {
                    selection[0] = 0;
                }
            });

            confirmButton.setOnClickListener((View.OnClickListener) view -> {

                // Gated on the shared flag, which the checkbox listener keeps equal to the box,
                // rather than on the box itself.
                if (AppData.isKvkkAccepted) {
                    // Indeterminate wait dialog; it must exist before the thread starts because
                    // handler dismisses it when the thread posts.
                    progressDialog = ProgressDialog.show(UserManagementSettings.this, LoginActivity.getStringResources().getString(R.string.progressdialogwait),
                            LoginActivity.getStringResources().getString(R.string.Loading), true);
                    // The EditText is the view the report service reads; sorunOneriMsg is passed
                    // with its value at click time.
                    Thread thread = new ReportProblemThread(this,
                            errorY, sorunOneriMsg, cbxOpenChat, selection);
                    thread.start();
                    dialog.dismiss();
                } else {
                    GuiUtil.showAlert(this, LoginActivity.getStringResources().getString(R.string.mustAcceptKvkkText));
                }
            });

            cancelButton.setOnClickListener((View.OnClickListener) view -> dialog.dismiss());
            dialog.show();
            return true;
        } else if (item.getItemId() == R.id.main_menu_action_item_about) {
            logger.method("AboutDialog", "start", false);
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                LayoutInflater inflater = this.getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.dialog_3button, null);
                builder.setView(dialogView);
                TextView msg = dialogView.findViewById(R.id.txtMessage);
                Button confirmButton = dialogView.findViewById(R.id.confirm_button);
                Button adminButton = dialogView.findViewById(R.id.btnmidle);

                confirmButton.setText(LoginActivity.getStringResources().getString(R.string.ok));
                adminButton.setText(LoginActivity.getStringResources().getString(R.string.Development_Info));

                String countryLanguage = Locale.getDefault().getLanguage();

                // The anchor is built in pieces: host by flavor, then for language tr a tr path
                // segment in both the href and the visible text, then the closing tag.
                String page = "<a href=" + "http://";
                if ("buposPlay".equals(Constants.FlavorType.BUPOS.getDescription()) ||
                        "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())) {
                    page += "beta.vendor.example/";
                } else {
                    page += "alpha.vendor.example/";
                }
                if (countryLanguage.equals("tr")) {
                    page += "tr/";
                }
                page += "/>";
                if ("buposPlay".equals(Constants.FlavorType.BUPOS.getDescription()) ||
                        "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())) {
                    page += "beta.vendor.example";
                } else {
                    page += "alpha.vendor.example";
                }
                if (countryLanguage.equals("tr")) {
                    page += "/tr";
                }
                page += "<a>";

                String message;
                if ("buposPlay".equals(Constants.FlavorType.BUPOS.getDescription()) ||
                        "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())) {

                    message = "<html><body><b>MarketPOS&#169 </b> "
                            + getString(R.string.AboutNameBupos) + "<br>" + page +
                            "<br><br>" + getString(R.string.Version) + ":v1.04.39d<br>" + getString(R.string.Database_Version) + ":82<br>" + getString(R.string.Compile_Time) + ":" + AppData.compileTime +
                            "<br> </body> </html>";

                } else if ("buposPlay".equals(Constants.FlavorType.REPOS.getDescription()) ||
                        "buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription())) {

                    message = "<html><body><b>RePOS&#169 </b> " + getString(R.string.AboutNameRepos) + "<br>" + page +
                            "<br><br>" + getString(R.string.Version) + ":v1.04.39d<br>" + getString(R.string.Database_Version) + ":82<br>" + getString(R.string.Compile_Time) + ":" + AppData.compileTime +
                            "<br> </body> </html>";

                } else if ("buposPlay".equals(Constants.FlavorType.KITCHEN.getDescription())) {
                    message = "<html><body><b>RePOS Kitchen&#169 </b> " + getString(R.string.AboutNameRepos) + "<br>" + page +
                            "<br><br>" + getString(R.string.Version) + ":v1.04.39d<br>" + getString(R.string.Database_Version) + ":82<br>" + getString(R.string.Compile_Time) + ":" + AppData.compileTime +
                            "<br>" + getString(R.string.Ip_Address) + ":" + AppData.localIPAddress +
                            "<br> </body> </html>";

                } else if ("buposPlay".equals(Constants.FlavorType.WAITER.getDescription())) {
                    message = "<html><body><b>RePOS Waiter&#169 </b> " + getString(R.string.AboutNameRepos) + "<br>" + page +
                            "<br><br>" + getString(R.string.Version) + ":v1.04.39d<br>" + getString(R.string.Database_Version) + ":82<br>" + getString(R.string.Compile_Time) + ":" + AppData.compileTime +
                            "<br>" + getString(R.string.Ip_Address) + ":" + AppData.localIPAddress +
                            "<br> </body> </html>";
                } else if ("buposPlay".equals(Constants.FlavorType.REMOTE.getDescription())) {
                    // The REMOTE flavor uses its own fixed link with no language segment.
                    message = "<html><body><b>MarketPOS Remote&#169 </b> " + getString(R.string.AboutNameBupos) + "<br>" + "<a href=\"http://beta.vendor.example/" + "/\">beta.vendor.example<a>" +
                            "<br><br>" + getString(R.string.Version) + ":v1.04.39d<br>" + getString(R.string.Database_Version) + ":82<br>" + getString(R.string.Compile_Time) + ":" + AppData.compileTime +
                            "<br> </body> </html>";
                } else {
                    message = null;
                }
                msg.setText(Html.fromHtml(message));

                AlertDialog dialog = builder.create();

                confirmButton.setOnClickListener((View.OnClickListener) view -> dialog.dismiss());
                // Opens the admin password dialog and closes this one.
                adminButton.setOnClickListener((View.OnClickListener) view -> {
                    LoginActivity.showAdminPasswordDialog(UserManagementSettings.this);
                    dialog.dismiss();
                });
                dialog.show();
            } catch (Throwable e) {
                // Errors while building the dialog are logged and shown; the analytics event below
                // is logged either way.
                LoginActivity.log.error("AboutDialog error. " + Util.getErrorAndShowMsg(e, this));
            }

            // Analytics event for the about item, with state set to true.
            Bundle params = new Bundle();
            params.putBoolean("state", true);
            FirebaseAnalytics.getInstance(this.getApplicationContext()).logEvent("main_menu_action_item_about", params);
            return true;
        } else if (item.getItemId() == R.id.main_menu_action_item_help) {
            Intent intent = new Intent(this, HelpActivity.class);
            startActivity(intent);
            Bundle params = new Bundle();
            params.putBoolean("state", true);
            FirebaseAnalytics.getInstance(this.getApplicationContext()).logEvent("help", params);
            return true;
        } else if (item.getItemId() == R.id.main_menu_action_item_share) {
            logger.method("shareAppWithFriends", "start", false);
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The subject depends on the flavor; the text is the share string from resources
                // followed by the store link.
                if ("buposPlay".equals(Constants.FlavorType.REPOS.getDescription()) ||
                        "buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription())) {
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Repos");
                } else {
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "MarketPOS");
                }
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        LoginActivity.getStringResources().getString(R.string.shareApp) +
                                " https://play.google.com/store/apps/details?id=com.bupos\n");
                startActivity(Intent.createChooser(sendIntent, LoginActivity.getStringResources().getString(R.string.shareAppChooseOne)));
            } catch (Exception e) {
                // Any exception is only logged, and the item still counts as handled.
                LoginActivity.log.info("shareAppWithFriends  Exception -> " + e.toString());
            }
            return true;
        } else if (item.getItemId() == R.id.main_menu_action_evaluate) {
            VoteHelper voteHelper = new VoteHelper(this);
            // Review dialog handled entirely by VoteHelper.
            voteHelper.dialogReview(false);
            return true;
        } else if (item.getItemId() == R.id.main_menu_action_work_with_us) {
            // Join-us dialog: three optional answers, each shown only while its box is ticked,
            // sent as a mail built by reportCustomMail.
            logger.method("dialogWorkWithUs", "start", false);
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
                LayoutInflater factory = LayoutInflater.from(this);
                final View reviewView = factory.inflate(R.layout.dialog_work_with_us, null);
                EditText reviewComment = (EditText) reviewView.findViewById(R.id.txt_review_comment);
                TextView reviewTitle = reviewView.findViewById(R.id.txt_work_title);
                Button confirmButton = (Button) reviewView.findViewById(R.id.confirm_button);
                Button cancelButton = (Button) reviewView.findViewById(R.id.cancel_button);
                EditText msg1 = reviewView.findViewById(R.id.edtmsg1);
                EditText msg2 = reviewView.findViewById(R.id.edtmsg2);
                EditText msg3 = reviewView.findViewById(R.id.edtmsg3);
                LinearLayout ll1 = reviewView.findViewById(R.id.llmsg1);
                LinearLayout ll2 = reviewView.findViewById(R.id.llmsg2);
                LinearLayout ll3 = reviewView.findViewById(R.id.llmsg3);
                CheckBox cbx1 = reviewView.findViewById(R.id.cbx1);
                CheckBox cbx2 = reviewView.findViewById(R.id.cbx2);
                CheckBox cbx3 = reviewView.findViewById(R.id.cbx3);
                TextView txt3 = reviewView.findViewById(R.id.txt3);
                // The third prompt differs between the BUPOS flavors and all others.
                if ("buposPlay".equals(Constants.FlavorType.BUPOS.getDescription())
                        || "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())) {
                    txt3.setText(LoginActivity.getStringResources().getString(R.string.joinUsDialogbody3_M));
                } else {
                    txt3.setText(LoginActivity.getStringResources().getString(R.string.joinUsDialogbody3_R));
                }
                builder.setView(reviewView);

                // Not cancelable, so only confirm or cancel closes it.
                builder.setCancelable(false);
                final AlertDialog dialog = builder.create();

                // Unticking hides an answer but keeps its typed text; only ticked answers reach
                // the mail body.
                cbx1.setOnCheckedChangeListener((compoundButton, b) -> {
                    ll1.setVisibility(b ? View.VISIBLE : View.GONE);
                });
                cbx2.setOnCheckedChangeListener((compoundButton, b) -> {
                    ll2.setVisibility(b ? View.VISIBLE : View.GONE);
                });
                cbx3.setOnCheckedChangeListener((compoundButton, b) -> {
                    ll3.setVisibility(b ? View.VISIBLE : View.GONE);
                });

                confirmButton.setOnClickListener((View.OnClickListener) view -> {
                    // Mail body made of the answers whose boxes are checked
                    StringBuilder body = new StringBuilder();
                    // E.g. boxes 1 and 3 ticked with texts a and c give the body a\nc\n; with no
                    // box ticked the body is empty.
                    if (cbx1.isChecked()) {
                        body.append(msg1.getText().toString()).append("\n");
                    }
                    if (cbx2.isChecked()) {
                        body.append(msg2.getText().toString()).append("\n");
                    }
                    if (cbx3.isChecked()) {
                        body.append(msg3.getText().toString()).append("\n");
                    }
                    try {
                        Intent joinUsIntent = reportCustomMail();
                        joinUsIntent.putExtra(Intent.EXTRA_TEXT, body.toString());
                        startActivity(Intent.createChooser(joinUsIntent, ""));
                    } catch (ReposException e) {
                        LoginActivity.log.error("dialogWorkWithUs error. " + Util.getErrorMsg(e));
                    }
                    dialog.dismiss();
                });

                cancelButton.setOnClickListener((View.OnClickListener) view -> dialog.dismiss());

                dialog.show();
            } catch (Throwable e) {
                // Errors while building the dialog are logged and shown; the item still counts as
                // handled.
                LoginActivity.log.error("dialogReview error: " + Util.getErrorAndShowMsg(e, this));
            }
            return true;
        } else if (item.getItemId() == R.id.main_menu_action_chat) {
            // Both chat menu items open the same chat screen.
            GuiUtil.openChatActivity(UserManagementSettings.this, settingsService);
            return true;
        } else if (item.getItemId() == R.id.main_menu_action_item_chat) {
            GuiUtil.openChatActivity(UserManagementSettings.this, settingsService);
            return true;
        } else if (item.getItemId() == R.id.main_menu_cloud_no_connection_icon) {
            logger.method("openWaitingCloudOperations", "start", false);
            // Shows the waiting cloud operations as a dialog fragment under the tag
            // CLOUD_OPERATION_LIST.
            DialogFragment cloudOperationList = new CloudOperationList();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            cloudOperationList.show(fragmentTransaction, "CLOUD_OPERATION_LIST");

            return true;
        } else if (item.getItemId() == R.id.main_menu_cloud_connected_icon) {
            // When connected, only an information alert is shown.
            GuiUtil.showAlert(UserManagementSettings.this, LoginActivity.getStringResources().getString(R.string.userDataSystem));
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // The up button acts as back.
            onBackPressed();
            return true;
        } else {
            // Unknown ids are logged and passed on to the superclass.
            LoginActivity.log.error("UNHANDELED itemId(" + item.getItemId() + ")");
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Wraps sendCustomMail for callers that handle ReposException: any throwable is logged and
     * rethrown as a ReposException with its message, so a failure inside sendCustomMail is logged
     * twice.
     */
    public Intent reportCustomMail() throws ReposException {
        logger.method("reportCustomMail", "start", false);
        try {
            Date aDate = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            format.format(aDate);
            Intent mailIntent = sendCustomMail(aDate);
            return mailIntent;
        } catch (Throwable e) {
            LoginActivity.log.error("reportProblem error. " + Util.getErrorMsg(e));
            throw new ReposException(e.getMessage());
        }
    }
}
