/*
 * Runs a full-screen screen saver that shows the restaurant name and, depending on a stored mode,
 * either two app promotion panels or a social media panel. On start, onCreate reads the mode from
 * the "settings" preferences and stores the next mode in the cycle right away. It then picks a
 * phone or tablet layout, binds the views and fills them for the current mode and build flavor.
 * Only after that are the click handlers attached; they open store, web or social links, or close
 * the screen. The mode field is read once and never changed afterwards, so this screen shows the
 * loaded mode while the next launch shows the advanced one.
 */
package com.fenmeria.activity.general;

import static com.fenmeria.activity.LoginActivity.getStringResources;
import static com.fenmeria.model.Constants.FlavorType.BUPOS;
import static com.fenmeria.model.Constants.FlavorType.BUPOS_PLAY_STORE;
import static com.fenmeria.model.Constants.FlavorType.KITCHEN;
import static com.fenmeria.model.Constants.FlavorType.REPOS;
import static com.fenmeria.model.Constants.FlavorType.REPOS_PLAY_STORE;
import static com.fenmeria.model.Constants.FlavorType.WAITER;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.bupos.R;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants.ScreenSaverMode;
import com.fenmeria.services.RestaurantDataService;
import com.fenmeria.util.ScreenOrientationManager;

import java.util.Objects;

import kotlin.math.MathKt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Screen saver that shows the restaurant name together with app promotions or social media links.
 * Each start moves the stored screen saver mode on to the next one.
 */
@SuppressWarnings("ALL")
public class CashRegisterScreenSaver extends Activity {

    public static final Logger log = LoggerFactory.getLogger(CashRegisterScreenSaver.class);
    /**
     * Fixed at build time; every flavor branch below compares it against the description of a
     * flavor constant, so which branches can ever run depends on this one value.
     */
    private static final String PRODUCT_FLAVOR = "buposPlay";
    public static boolean isFocused = true;
    public RestaurantDataService restaurantDataService;
    /**
     * Opened in onCreate before anything else; the editor is used only to store the next screen
     * saver mode.
     */
    public SharedPreferences settings;
    public SharedPreferences.Editor editor;
    /**
     * Mode code as loaded at start, before it is advanced; it chooses the panel contents, the
     * colors and the targets of both app panels.
     */
    public int screenSaverMode;
    public TextView tvRestName;
    public TextView tvApp1Name;
    public TextView tvApp1Info;
    public TextView tvApp2Name;
    public TextView tvApp2Info;
    public TextView tvScreenSaver1;
    public TextView tvScreenSaver2;
    public LinearLayout llScreenSaver;
    public LinearLayout llApp1;
    public LinearLayout llApp2;
    public LinearLayout llApp2Background;
    public LinearLayout llFacebook;
    public LinearLayout llWebAddress;
    public LinearLayout llInstagram;
    public LinearLayout llSocialScreenSaverMode;
    public LinearLayout llAppScreenSaverMode;
    public ImageView imgApp1;
    public ImageView imgApp2;
    public Button btnCoseScreenSaver;

    /**
     * Stores the mode that follows the current field value, without changing the field itself. If
     * the flavor is in neither the RePOS nor the BuPOS group, nothing is stored and apply commits
     * an empty edit.
     */
    public final void changeScreenSaverMode() {

        if (PRODUCT_FLAVOR.equals(REPOS.getDescription()) || PRODUCT_FLAVOR.equals(REPOS_PLAY_STORE.getDescription())) {

            // RePOS flavors cycle through three modes: FIRST to SECOND to SOCIAL and back to
            // FIRST. Any stored code that is not FIRST or SECOND, including an unknown one, leads
            // back to FIRST.
            if (screenSaverMode == ScreenSaverMode.FIRST_PAIR_OF_APPS.getCode()) {
                editor.putInt("screenSaverMode", ScreenSaverMode.SECOND_PAIR_OF_APPS.getCode());
            } else if (screenSaverMode == ScreenSaverMode.SECOND_PAIR_OF_APPS.getCode()) {
                editor.putInt("screenSaverMode", ScreenSaverMode.SOCIAL_MEDIA.getCode());
            } else {
                editor.putInt("screenSaverMode", ScreenSaverMode.FIRST_PAIR_OF_APPS.getCode());
            }

        } else if (PRODUCT_FLAVOR.equals(BUPOS.getDescription()) || PRODUCT_FLAVOR.equals(BUPOS_PLAY_STORE.getDescription())) {

            // BuPOS flavors cycle through two modes only: FIRST to SOCIAL to FIRST. A stored
            // SECOND code also leads to FIRST.
            if (screenSaverMode == ScreenSaverMode.FIRST_PAIR_OF_APPS.getCode()) {
                editor.putInt("screenSaverMode", ScreenSaverMode.SOCIAL_MEDIA.getCode());
            } else {
                editor.putInt("screenSaverMode", ScreenSaverMode.FIRST_PAIR_OF_APPS.getCode());
            }
        }

        // apply writes to disk asynchronously, so the new mode may not yet be on disk if the
        // process dies right after this.
        editor.apply();
    }

    @Override
    public final void onBackPressed() {
        // Back always closes the screen, unlike a tap on the background, which depends on the
        // password setting.
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        log.info("CashRegisterScreenSaver-> onCreate Started");

        super.onCreate(savedInstanceState);
        try {
            settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
            editor = settings.edit();
            // When the key is missing, as on a first launch, the screen starts in
            // FIRST_PAIR_OF_APPS mode.
            screenSaverMode = settings.getInt("screenSaverMode", ScreenSaverMode.FIRST_PAIR_OF_APPS.getCode());

            // Must run after the preferences and the field are loaded, because it reads
            // screenSaverMode and writes through the editor.
            changeScreenSaverMode();

            // Must run before the layout choice below, because the tablet flag it sets decides
            // which layout is inflated.
            ScreenOrientationManager.setScreenOrientaion(this);

            // Has to run before configureViews, which reads the restaurant name from the service
            // stored here.
            inject();

            if (ScreenOrientationManager.isScreenSetForTablet == false) {
                setContentView(R.layout.dialog_screensaver1);
            } else {
                setContentView(R.layout.dialog_screensaver_big);
            }

            // Views can be looked up only once setContentView has run. Listeners are attached
            // last, so no click can reach a handler before the views are filled.
            initViews();
            configureViews();
            configureListeners();

        } catch (Throwable e) {
            // Any failure, for example a view missing from the chosen layout, is only logged; the
            // activity stays open with whatever was set up before the failure.
            log.error("CashRegisterScreenSaver-> onCreate Error", e);
        }
    }

    /**
     * Reads services from the application component; requireNonNull throws if the component is
     * null, and onCreate's catch handles it. Only the restaurant data service is kept in a field.
     */
    public final void inject() {
        Objects.requireNonNull(AppData.mainApplication.component).getUserService();
        restaurantDataService = Objects.requireNonNull(AppData.mainApplication.component).getRestaurantDataService();
        Objects.requireNonNull(AppData.mainApplication.component).getSettingsService();
    }

    /**
     * Both layouts must define every id used here, since configureViews and configureListeners
     * call methods on these views without null checks.
     */
    public final void initViews() {
        tvRestName = findViewById(R.id.tvRestName);
        llApp1 = findViewById(R.id.llapp1);
        imgApp1 = findViewById(R.id.appimg1);
        tvApp1Name = findViewById(R.id.appName1);
        tvApp1Info = findViewById(R.id.appInfo1);
        llApp2 = findViewById(R.id.llapp2);
        llSocialScreenSaverMode = findViewById(R.id.llSocialScreenSaverMode);
        llAppScreenSaverMode = findViewById(R.id.llAppScreenSaverMode);
        imgApp2 = findViewById(R.id.appimg2);
        tvApp2Name = findViewById(R.id.appName2);
        tvApp2Info = findViewById(R.id.appInfo2);
        tvScreenSaver1 = findViewById(R.id.tvScreenSaver1);
        tvScreenSaver2 = findViewById(R.id.tvScreenSaver2);
        llScreenSaver = findViewById(R.id.screen_saver);
        llApp2Background = findViewById(R.id.llApp2Background);
        llFacebook = findViewById(R.id.llFacebook);
        llWebAddress = findViewById(R.id.llWebAddress);
        llInstagram = findViewById(R.id.llInstagram);
        btnCoseScreenSaver = findViewById(R.id.btnCoseScreenSaver);
    }

    /**
     * Fills the views for the mode loaded at start. For flavors outside the RePOS and BuPOS
     * groups, only the name, background and colors are set, and both panels keep the visibility
     * the layout gives them.
     */
    public final void configureViews() {
        tvRestName.setText(restaurantDataService.getName());

        // The background is chosen from two choices: flavor group (RePOS, RePOS store, waiter or
        // kitchen versus all others) and phone versus tablet. Example: a waiter build on a tablet
        // gets the big RePOS background.
        llScreenSaver.setBackground(PRODUCT_FLAVOR.equals(REPOS.getDescription()) || PRODUCT_FLAVOR.equals(REPOS_PLAY_STORE.getDescription())
                || PRODUCT_FLAVOR.equals(WAITER.getDescription()) || PRODUCT_FLAVOR.equals(KITCHEN.getDescription()) ?
                ScreenOrientationManager.isScreenSetForTablet == false ?
                        ResourcesCompat.getDrawable(getStringResources(), R.drawable.reposscreensaverback, MathKt.get().getTheme())
                        : ResourcesCompat.getDrawable(getStringResources(), R.drawable.reposscreensaverbackbig, MathKt.get().getTheme())
                : ScreenOrientationManager.isScreenSetForTablet == false ?
                ResourcesCompat.getDrawable(getStringResources(), R.drawable.marketposscreensaverback, MathKt.get().getTheme())
                : ResourcesCompat.getDrawable(getStringResources(), R.drawable.marketposscreensaverbackbig, MathKt.get().getTheme()));


        // The second app panel uses the AyPOS blue look only in FIRST mode, where that panel
        // promotes AyPOS; in every other mode it uses the plain blue look.
        llApp2Background.setBackground(screenSaverMode == ScreenSaverMode.FIRST_PAIR_OF_APPS.getCode() ?
                ResourcesCompat.getDrawable(getStringResources(), R.drawable.dialog_background_ayposblue, MathKt.get().getTheme())
                : ResourcesCompat.getDrawable(getStringResources(), R.drawable.dialog_background_blue, MathKt.get().getTheme()));

        // Text colors follow the same FIRST mode test as the panel background above, so the text
        // stays matched to it.
        tvApp2Info.setTextColor(screenSaverMode == ScreenSaverMode.FIRST_PAIR_OF_APPS.getCode() ?
                getStringResources().getColor(R.color.ayposblue) : getStringResources().getColor(R.color.login_text_color));
        tvApp2Name.setTextColor(screenSaverMode == ScreenSaverMode.FIRST_PAIR_OF_APPS.getCode() ?
                getStringResources().getColor(R.color.ayposblue) : getStringResources().getColor(R.color.login_text_color));

        // For RePOS flavors, each of the three modes shows different panel contents, and the
        // listeners for llApp1 and llApp2 pick their store links from the same mode.
        if (PRODUCT_FLAVOR.equals(REPOS.getDescription()) || PRODUCT_FLAVOR.equals(REPOS_PLAY_STORE.getDescription())) {

            if (screenSaverMode == ScreenSaverMode.FIRST_PAIR_OF_APPS.getCode()) {

                llAppScreenSaverMode.setVisibility(View.VISIBLE);
                llSocialScreenSaverMode.setVisibility(View.GONE);

                tvScreenSaver1.setText(getStringResources().getString(R.string.screensaverInfo1));
                tvScreenSaver2.setText(getStringResources().getString(R.string.screensaverInfo2));
                imgApp1.setBackground(ResourcesCompat.getDrawable(getStringResources(), R.drawable.marketpos_about_logo, null));
                imgApp2.setBackground(ResourcesCompat.getDrawable(getStringResources(), R.drawable.aypos_about_logo, null));
                tvApp1Name.setText("MarketPOS");
                tvApp1Info.setText(R.string.AboutNameBupos);
                tvApp2Name.setText("AyPOS");
                tvApp2Info.setText(R.string.Main_Name_Aypos);

            } else if (screenSaverMode == ScreenSaverMode.SECOND_PAIR_OF_APPS.getCode()) {

                tvScreenSaver1.setText(getStringResources().getString(R.string.screensaverInfo1));
                tvScreenSaver2.setText(getStringResources().getString(R.string.screensaverInfo2));
                llAppScreenSaverMode.setVisibility(View.VISIBLE);
                llSocialScreenSaverMode.setVisibility(View.GONE);
                imgApp1.setBackground(ResourcesCompat.getDrawable(getStringResources(), R.drawable.repos_waiter, null));
                imgApp2.setBackground(ResourcesCompat.getDrawable(getStringResources(), R.drawable.repos_kitchen, null));
                tvApp1Name.setText(R.string.repos_waiter);
                tvApp2Name.setText(R.string.repos_kitchen);
                tvApp1Info.setText(R.string.AboutNameReposWaiter);
                tvApp2Info.setText(R.string.AboutNameReposKitchen);

            } else {

                // In social mode, the app panel is hidden and the social panel with the web,
                // Facebook and Instagram buttons is shown.
                tvScreenSaver1.setText(getStringResources().getString(R.string.follow_us));
                tvScreenSaver2.setText(getStringResources().getString(R.string.be_informed));
                llAppScreenSaverMode.setVisibility(View.GONE);
                llSocialScreenSaverMode.setVisibility(View.VISIBLE);
            }

        } else if (PRODUCT_FLAVOR.equals(BUPOS.getDescription()) || PRODUCT_FLAVOR.equals(BUPOS_PLAY_STORE.getDescription())) {

            // For BuPOS flavors the header texts are not set in FIRST mode, so the layout's own
            // text stays.
            if (screenSaverMode == ScreenSaverMode.FIRST_PAIR_OF_APPS.getCode()) {

                llAppScreenSaverMode.setVisibility(View.VISIBLE);
                llSocialScreenSaverMode.setVisibility(View.GONE);
                imgApp1.setBackground(ResourcesCompat.getDrawable(getStringResources(), R.drawable.marketpos_concept_icon, null));
                imgApp2.setBackground(ResourcesCompat.getDrawable(getStringResources(), R.drawable.aypos_about_logo, null));
                tvApp1Name.setText("RePOS");
                tvApp1Info.setText(R.string.AboutNameRepos);
                tvApp2Name.setText("AyPOS");
                tvApp2Info.setText(R.string.Main_Name_Aypos);

            } else {

                // Any mode other than FIRST shows the social panel for BuPOS flavors, which
                // matches the two-mode cycle in changeScreenSaverMode.
                tvScreenSaver1.setText(getStringResources().getString(R.string.follow_us));
                tvScreenSaver2.setText(getStringResources().getString(R.string.be_informed));
                llAppScreenSaverMode.setVisibility(View.GONE);
                llSocialScreenSaverMode.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each link handler builds a VIEW intent and, if no app can handle it, shows a toast and logs
     * the error instead of crashing.
     */
    public final void configureListeners() {
        llScreenSaver.setOnClickListener(view -> {

            // A tap closes the screen only when the "switch_password" setting is explicitly false;
            // when the key is missing, its default of true keeps the screen open.
            if (settings.getBoolean("switch_password", true) == false) {
                finish();
            }
        });

        llApp1.setOnClickListener(view -> {
            try {

                Intent intent = new Intent(Intent.ACTION_VIEW);

                // In FIRST mode the target store listing depends on the flavor; in any other mode
                // the first app panel links to the waiter app, which matches the SECOND mode
                // contents.
                if (screenSaverMode == ScreenSaverMode.FIRST_PAIR_OF_APPS.getCode()) {

                    if (PRODUCT_FLAVOR.equals(REPOS.getDescription()) || PRODUCT_FLAVOR.equals(REPOS_PLAY_STORE.getDescription())) {
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.bupos"));
                    } else {
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.fenmeria"));
                    }

                } else {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.reposwaiter"));
                }

                startActivity(intent);
            } catch (android.content.ActivityNotFoundException anfe) {

                // Click handlers already run on the UI thread, so runOnUiThread shows the toast at
                // once.
                runOnUiThread(() -> Toast.makeText(CashRegisterScreenSaver.this, getStringResources().getString(R.string.noActivityFoundError), Toast.LENGTH_LONG).show());

                log.error(anfe.getMessage());
            }
        });

        // Shows the AyPOS listing in FIRST mode and the kitchen app listing otherwise, matching
        // the second panel's contents for each mode.
        llApp2.setOnClickListener(view -> {
            try {

                Intent intent = new Intent(Intent.ACTION_VIEW);

                if (screenSaverMode == ScreenSaverMode.FIRST_PAIR_OF_APPS.getCode()) {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.aypos"));
                } else {
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.reposkitchen"));
                }

                startActivity(intent);

            } catch (android.content.ActivityNotFoundException anfe) {

                runOnUiThread(() -> Toast.makeText(CashRegisterScreenSaver.this, getStringResources().getString(R.string.noActivityFoundError), Toast.LENGTH_LONG).show());

                log.error(anfe.getMessage());
            }
        });

        llFacebook.setOnClickListener(view -> {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                if (PRODUCT_FLAVOR.equals(REPOS.getDescription()) || PRODUCT_FLAVOR.equals(REPOS_PLAY_STORE.getDescription())) {
                }
                // First tries the Facebook app's page link; if no app handles that scheme,
                // startActivity throws and the catch opens the same page in a browser.
                intent.setData(Uri.parse("fb://page/100000000000000"));
                startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                // The browser fallback has its own try, so a device without any browser shows the
                // toast instead of throwing from the click handler.
                log.info("Facebook App not Installed");
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                if (PRODUCT_FLAVOR.equals(REPOS.getDescription()) || PRODUCT_FLAVOR.equals(REPOS_PLAY_STORE.getDescription())) {
                }
                webIntent.setData(Uri.parse("https://www.facebook.com/Example-Page-100000000000000/"));
                try {
                    startActivity(webIntent);
                } catch (ActivityNotFoundException anfe) {
                    runOnUiThread(() -> Toast.makeText(CashRegisterScreenSaver.this, getStringResources().getString(R.string.noActivityFoundError), Toast.LENGTH_LONG).show());
                    log.error(anfe.getMessage());
                }
                return;
            }
        });

        // The web address depends only on the flavor group, not on the mode.
        llWebAddress.setOnClickListener(view -> {
            try {

                Intent intent = new Intent(Intent.ACTION_VIEW);

                if (PRODUCT_FLAVOR.equals(REPOS.getDescription()) || PRODUCT_FLAVOR.equals(REPOS_PLAY_STORE.getDescription())) {
                    intent.setData(Uri.parse("http://restaurant.example/"));
                } else {
                    intent.setData(Uri.parse("http://shop.example/"));
                }

                startActivity(intent);

            } catch (android.content.ActivityNotFoundException anfe) {

                runOnUiThread(() -> Toast.makeText(CashRegisterScreenSaver.this, getStringResources().getString(R.string.noActivityFoundError), Toast.LENGTH_LONG).show());

                log.error(anfe.getMessage());
            }
        });

        // As with the web address, the Instagram profile opened depends only on whether the flavor
        // is in the RePOS group.
        llInstagram.setOnClickListener(view -> {
            try {

                Intent intent = new Intent(Intent.ACTION_VIEW);

                if (PRODUCT_FLAVOR.equals(REPOS.getDescription()) || PRODUCT_FLAVOR.equals(REPOS_PLAY_STORE.getDescription())) {
                    intent.setData(Uri.parse("https://www.instagram.com/example.restaurant.app/"));
                } else {
                    intent.setData(Uri.parse("https://www.instagram.com/example.shop.app/"));
                }

                startActivity(intent);

            } catch (android.content.ActivityNotFoundException anfe) {

                runOnUiThread(() -> Toast.makeText(CashRegisterScreenSaver.this, getStringResources().getString(R.string.noActivityFoundError), Toast.LENGTH_LONG).show());

                log.error(anfe.getMessage());
            }
        });

        // The close button always finishes the screen, whatever the "switch_password" setting,
        // unlike a tap on the background.
        btnCoseScreenSaver.setOnClickListener(view -> {
            try {

                finish();

            } catch (Exception e) {
                log.error(e.getMessage());
            }
        });
    }
}
