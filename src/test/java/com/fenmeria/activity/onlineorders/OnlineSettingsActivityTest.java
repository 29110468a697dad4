package com.fenmeria.activity.onlineorders;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.fenmeria.cloud.repositories.DomainSavedCallback;
import com.fenmeria.cloud.repositories.OnlineMarketRepository;
import com.fenmeria.model.AppData;
import com.fenmeria.services.SettingsService;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.local.LocalCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web shop settings: the shop's open, busy and closed state is switched from its tiles; the
 * shop's address is registered from the domain dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineSettingsActivityTest {

    @Test
    public void theStateTilesOpenAndCloseTheShopAndStoreTheState() {
        SettingsService settings = AppData.mainApplication.component.getSettingsService();
        // The domain is stored before the activity starts, so the fragment shows it and the state
        // tiles row is visible.
        settings.insertOrUpdate("ONLINE_RESTAURANT_DOMAIN", "lokanta.repos.shop");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineSettingsActivity.class);
        intent.putExtra("State", 1);
        OnlineSettingsActivity activity = Robolectric.buildActivity(OnlineSettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        OnlineSettingsActivity.SettingsFragment fragment = (OnlineSettingsActivity.SettingsFragment)
                activity.getSupportFragmentManager().findFragmentById(com.bupos.R.id.frame_container);
        assertEquals("lokanta.repos.shop", fragment.txtDomain.getText().toString());
        assertEquals(View.VISIBLE, fragment.llrestStates.getVisibility());

        // The Busy tile stores Busy but keeps online orders on, and the switch stays checked.
        fragment.llbusyinner.performClick();
        assertEquals("Busy", settings.getValue("ONLINE_RESTAURANT_STATE"));
        assertEquals("true", settings.getValue("ONLINE_ORDERS"));
        assertTrue(fragment.switchOnline.isChecked());

        // The close icon turns everything off: the state becomes Closed, and "false" goes both
        // into the setting and into AppData.isOnlineOrderActive.
        fragment.imgClose.performClick();
        assertEquals("Closed", settings.getValue("ONLINE_RESTAURANT_STATE"));
        assertEquals("false", settings.getValue("ONLINE_ORDERS"));
        assertEquals("false", AppData.isOnlineOrderActive);
        assertFalse(fragment.switchOnline.isChecked());
    }

    @Test
    public void theOnlineSwitchTurnedOffMarksTheClosedTile() {
        // Starts from active and Open, so the click below turns the switch off rather than on.
        AppData.isOnlineOrderActive = "true";
        AppData.onlinerestaurantState = "Open";
        OnlineSettingsActivity.SettingsFragment fragment = openWithDomain();
        fragment.switchOnline.performClick();

        assertEquals("Closed", AppData.mainApplication.component.getSettingsService().getValue("ONLINE_RESTAURANT_STATE"));
        // Each getDrawable call returns a new Drawable object, so the backgrounds are compared by
        // their ConstantState. The closed tile must use the filled background and the open tile
        // the bordered one.
        android.content.res.Resources res = com.fenmeria.activity.LoginActivity.getStringResources();
        assertEquals(res.getDrawable(com.bupos.R.drawable.back_blue_checkbox_big).getConstantState(),
                fragment.llcloseinner.getBackground().getConstantState());
        assertEquals(res.getDrawable(com.bupos.R.drawable.border_blue_checkbox_big).getConstantState(),
                fragment.llopeninner.getBackground().getConstantState());
    }

    @Test
    public void aSavedDomainPutsTheShopOnlineOnTheSettingsScreen() {
        SettingsService settings = AppData.mainApplication.component.getSettingsService();
        // With an empty domain, State 1 still opens the settings screen, but the state row is
        // INVISIBLE.
        settings.insertOrUpdate("ONLINE_RESTAURANT_DOMAIN", "");
        AppData.isOnlineOrderActive = "false";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineSettingsActivity.class);
        intent.putExtra("State", 1);
        OnlineSettingsActivity activity = Robolectric.buildActivity(OnlineSettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        OnlineSettingsActivity.SettingsFragment fragment = (OnlineSettingsActivity.SettingsFragment)
                activity.getSupportFragmentManager().findFragmentById(com.bupos.R.id.frame_container);
        assertEquals(View.INVISIBLE, fragment.llrestStates.getVisibility());
        // no address yet: the Open / Closed / Busy tiles are hidden with their row
        assertFalse(fragment.llopeninner.isShown() || fragment.imgClose.isShown() || fragment.llbusyinner.isShown());

        // The domain registration's last step: the domain is saved and the screen is told.
        OnlineMarketRepository repository = new OnlineMarketRepository(activity);
        new DomainSavedCallback(new ProgressDialog(activity), repository, "lokanta", ".repos.shop", 0).invoke(null);
        // Drains the looper so the callback's screen updates have run before the fragment is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("www.lokanta.repos.shop", settings.getValue("ONLINE_RESTAURANT_DOMAIN"));
        assertEquals("www.lokanta.repos.shop", fragment.txtDomain.getText().toString());
        assertEquals(View.VISIBLE, fragment.llrestStates.getVisibility());
        assertTrue(fragment.llopeninner.isShown() && fragment.imgOpen.isShown());
        // Saving a domain also turns online orders on, both on the switch and in the stored
        // setting.
        assertTrue(fragment.switchOnline.isChecked());
        assertEquals("true", settings.getValue("ONLINE_ORDERS"));
    }

    @Test
    public void aNameTypedInTheDomainDialogIsRegisteredAndSaved() throws Exception {
        SettingsService settings = signedInWithoutDomain();
        // State 0 with no stored domain: once setup and idling are done, the domain dialog is the
        // latest dialog.
        OnlineSettingsActivity activity = Robolectric.buildActivity(OnlineSettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OnlineSettingsActivity.class).putExtra("State", 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(com.bupos.R.id.txtDomain);
        // The suffix shown in the dialog is the one that signedInWithoutDomain stored under
        // SHOP_DOMAIN_SUFFIX_SETTING.
        String suffix = ((TextView) dialog.findViewById(com.bupos.R.id.txtMain)).getText().toString();
        assertEquals(".shop.example", suffix);

        // An empty name only sets an error on the field; nothing is stored.
        name.setText("");
        dialog.findViewById(com.bupos.R.id.confirm_button).performClick();
        assertEquals(activity.getString(com.bupos.R.string.onlineMarketdomainalert2), name.getError().toString());

        name.setText("lokanta");
        dialog.findViewById(com.bupos.R.id.confirm_button).performClick();
        // Registration runs through asynchronous Firebase calls, so the looper is drained before
        // anything is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("www.lokanta" + suffix, settings.getValue("ONLINE_RESTAURANT_DOMAIN"));
        // The organization record keeps the mail of the signed-in account that registered the
        // name.
        assertEquals("owner@example.com", organization("lokanta").getString("email"));
        OnlineSettingsActivity.SettingsFragment fragment = (OnlineSettingsActivity.SettingsFragment)
                activity.getSupportFragmentManager().findFragmentById(com.bupos.R.id.frame_container);
        assertEquals("www.lokanta" + suffix, fragment.txtDomain.getText().toString());
        // the registration's settings writes, back to back, all reach the account's global settings
        DocumentSnapshot global = FirebaseFirestore.getInstance().collection("VERSION").document("USERS").collection("owner@example.com")
                .document("DB_TABLES").collection("SETTINGS").document("GLOBAL_SETTINGS").get().getResult();
        assertEquals("www.lokanta" + suffix, global.getString("onlineRestaurantDomain"));
        assertEquals("true", global.getString("onlineOrders"));
        assertEquals("Open", global.getString("onlineRestaurantState"));
        // Signs out so that later tests in the same JVM do not start signed in.
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void aTakenNameIsSavedOnlyWithTheMailItWasRegisteredWith() throws Exception {
        SettingsService settings = signedInWithoutDomain();
        java.util.Map<String, Object> taken = new java.util.HashMap<>();
        taken.put("domainName", "lokanta");
        taken.put("email", "first@example.com");
        // Pre-registers the name under _ORGANIZATIONS with a different mail, at the same path the
        // organization helper reads.
        FirebaseFirestore.getInstance().collection("_ORGANIZATIONS").document("lokanta").collection("id").document("1").set(taken);
        OnlineSettingsActivity activity = Robolectric.buildActivity(OnlineSettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OnlineSettingsActivity.class).putExtra("State", 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.bupos.R.id.txtDomain)).setText("lokanta");
        // Because the name is taken, confirming it leads to a dialog that asks for a mail instead
        // of saving the domain.
        dialog.findViewById(com.bupos.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The first pass enters a mail that does not match and the second pass enters the
        // registered one. Each pass reads the latest dialog, which is the mail dialog raised by
        // the name confirm just before it.
        for (String mail : new String[]{"other@example.com", "first@example.com"}) {
            Dialog askMail = ShadowDialog.getLatestDialog();
            ((EditText) askMail.findViewById(com.bupos.R.id.txtMail)).setText(mail);
            askMail.findViewById(com.bupos.R.id.confirm_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (mail.startsWith("other")) {
                // A wrong mail shows the onlineMarketdomainerror4 message and leaves the domain
                // empty. The name is then entered again through imgEditdomain, so the next pass
                // gets a fresh mail dialog.
                assertEquals(activity.getString(com.bupos.R.string.onlineMarketdomainerror4),
                        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
                assertEquals("", settings.getValue("ONLINE_RESTAURANT_DOMAIN"));
                // the address is asked for again from the screen's edit button
                ((OnlineSettingsActivity.SettingsFragment) activity.getSupportFragmentManager()
                        .findFragmentById(com.bupos.R.id.frame_container)).imgEditdomain.performClick();
                dialog = ShadowDialog.getLatestDialog();
                ((EditText) dialog.findViewById(com.bupos.R.id.txtDomain)).setText("lokanta");
                dialog.findViewById(com.bupos.R.id.confirm_button).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        // saved under the web shop's domain, the one the domain dialog shows
        assertEquals("www.lokanta.shop.example", settings.getValue("ONLINE_RESTAURANT_DOMAIN"));
        // The existing registration is left as it was: it still holds the first mail.
        assertEquals("first@example.com", organization("lokanta").getString("email"));
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void theFourEditButtonsAndTheBannersImageButtonShowTheirWord() {
        OnlineSettingsActivity.SettingsFragment fragment = openWithDomain();
        // All four edit icons must have a drawable loaded.
        for (android.widget.ImageView edit : new android.widget.ImageView[]{fragment.imgEditdomain, fragment.imgEditLogo, fragment.imgEditName, fragment.imgEditbanner}) {
            assertNotNull(edit.getDrawable());
        }
        // The banner's edit opens a dialog whose imgadd button must carry an image. The dialog is
        // dismissed so it is not left open behind later dialogs.
        fragment.imgEditbanner.performClick();
        assertNotNull(((android.widget.ImageButton) ShadowDialog.getLatestDialog().findViewById(com.bupos.R.id.imgadd)).getDrawable());
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void theLanguageRowHoldsItsFlagAndNameAndTheBannersImageRowItsButton() {
        OnlineSettingsActivity.SettingsFragment fragment = openWithDomain();
        // a tap on the language's name is a tap on the row that opens the language picker
        assertSame(fragment.llLang, fragment.row_flag.getParent());
        assertSame(fragment.llLang, fragment.row_title.getParent());
        fragment.imgEditbanner.performClick();
        Dialog banner = ShadowDialog.getLatestDialog();
        // The add-image button sits directly inside the llchangeimage row.
        assertSame(banner.findViewById(com.bupos.R.id.llchangeimage), banner.findViewById(com.bupos.R.id.imgadd).getParent());
        banner.dismiss();
    }

    @Test
    public void aPickedLanguageShowsItsNameWithTheFlagPlaceholder() {
        OnlineSettingsActivity.SettingsFragment fragment = openWithDomain();
        // Tapping the row adds a fragment tagged "LanguagePicker", and idling lets it be created
        // before its view is read.
        fragment.llLang.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewGroup picker = (android.view.ViewGroup) fragment.requireActivity().getSupportFragmentManager().findFragmentByTag("LanguagePicker").getView();
        ((EditText) picker.getChildAt(0)).setText("deutsch");
        // In the picker's view, child 0 is the search field and child 1 is the list. The test
        // relies on the typed text leaving the German entry in position 0.
        android.widget.ListView languages = (android.widget.ListView) picker.getChildAt(1);
        languages.performItemClick(languages.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // The stored web language is the code "de", while the row shows the display name together
        // with a flag drawable.
        assertEquals("de", AppData.mainApplication.component.getSettingsService().getValue("webLanguage"));
        assertEquals("Deutsch", fragment.row_title.getText().toString());
        assertNotNull(fragment.row_flag.getDrawable());
    }

    /**
     * Stores a domain, then opens the activity with State 1 and returns the settings fragment
     * found in frame_container.
     */
    private static OnlineSettingsActivity.SettingsFragment openWithDomain() {
        AppData.mainApplication.component.getSettingsService().insertOrUpdate("ONLINE_RESTAURANT_DOMAIN", "lokanta.repos.shop");
        OnlineSettingsActivity activity = Robolectric.buildActivity(OnlineSettingsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                OnlineSettingsActivity.class).putExtra("State", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (OnlineSettingsActivity.SettingsFragment) activity.getSupportFragmentManager().findFragmentById(com.bupos.R.id.frame_container);
    }

    /** The device's account signed in (the registration needs it), no domain stored yet. */
    private static SettingsService signedInWithoutDomain() throws Exception {
        // Sets the device's Android id. LocalCloud's accounts.json maps the mail to an idToken,
        // and the Google credential built from that same token signs the account in.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "0123456789abcdef");
        LocalCloud.write(new File(new File(LocalCloud.folder(), "auth"), "accounts.json"),
                Collections.singletonMap("owner@example.com", Collections.singletonMap("idToken", "token-owner")));
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-owner", null));
        shadowOf(Looper.getMainLooper()).idle();
        SettingsService settings = AppData.mainApplication.component.getSettingsService();
        settings.insertOrUpdate("mastermail", "owner@example.com");
        settings.insertOrUpdate("ONLINE_RESTAURANT_DOMAIN", "");
        settings.insertOrUpdate(OnlineMarketRepository.SHOP_DOMAIN_SUFFIX_SETTING, ".shop.example");
        // AppData keeps its own copies of the domain and online flags, and these survive between
        // tests, so they are cleared alongside the stored settings.
        AppData.onlinerestaurantDomain = "";
        AppData.checkDomain = "";
        AppData.isOnlineOrderActive = "false";
        return settings;
    }

    /**
     * Reads the registration document at _ORGANIZATIONS/<name>/id/1 right away through getResult.
     */
    private static DocumentSnapshot organization(String name) {
        return FirebaseFirestore.getInstance().collection("_ORGANIZATIONS").document(name).collection("id").document("1").get().getResult();
    }
}
