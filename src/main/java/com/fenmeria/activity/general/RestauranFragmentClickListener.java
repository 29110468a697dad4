/*
 * Dispatches the fragment's click events by classId: 0 adds a logo after the same subscription
 * check as the logo switch, 1 shows a bundled default logo, 2 opens the displayed website, and any
 * other id is the floating save/edit button. The save path writes the edited fields to the local
 * database and swaps in a new read-only RestauranFragment.
 */
package com.fenmeria.activity.general;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.cloud.dagger.MainApplication;
import com.fenmeria.cloud.services.SubscriptionManagementService;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.RestaurantData;
import com.fenmeria.util.Util;

import java.io.ByteArrayOutputStream;
import java.util.Objects;

public final class RestauranFragmentClickListener implements View.OnClickListener{
    private final  RestauranFragment fragment;
    private final int classId ;

    public RestauranFragmentClickListener(RestauranFragment fragment,int classId) {
        this.classId = classId;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The fragment passes id 3 for the save button; any id above 2 reaches the default branch.
        switch(classId){
            case 0 -> {
                // "buposPlay" is the build flavor of this app
                boolean isShowSubscriptionAlert = true;
                // As in the logo switch: these flavors skip the check, and the play-store flavors
                // check only above the order limit.
                if ("buposPlay".equals(Constants.FlavorType.BUPOS.getDescription()) ||
                        "buposPlay".equals(Constants.FlavorType.REPOS.getDescription())) {
                    isShowSubscriptionAlert = false;
                }

                if ("buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription()) ||
                        "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())) {
                    if (fragment.settingsService.getOrderCount() > Constants.ORDERSIZELIMITPLAYSTORE) {
                        boolean isSubscriptionExist = false;
                        try {
                            SubscriptionManagementService subscriptionService = new SubscriptionManagementService();
                            isSubscriptionExist = subscriptionService.isActiveSubscriptionExist(Constants.SubscriptionType.ADMIN.getCode());
                        } catch (Throwable e) {
                            RestauranFragment.log.error("LogoFragment -> Subscription check error", e);
                        }

                        if (isSubscriptionExist) {
                            isShowSubscriptionAlert = false;
                        } else {
                            // Here a missing subscription only shows the toast; no stored setting
                            // is changed.
                            if (fragment.settingsService.getValue("OLD_SUB").equals("true")) {
                                Toast.makeText(fragment.requireActivity(), R.string.ordersizealertendedsub, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(fragment.requireActivity(), R.string.ordersizealert, Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        isShowSubscriptionAlert = false;
                    }
                }

                // If no flavor type matches, the flag stays true and no chooser opens.
                if (!isShowSubscriptionAlert) {
                    fragment.addLogo();
                }
            }
            case 1 -> {
                // The replacement is only shown in imgRest; it is saved when the save button next
                // encodes imgRest.
                if ("buposPlay".equals(Constants.FlavorType.REPOS.getDescription())
                        || "buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription())
                        || "buposPlay".equals(Constants.FlavorType.WAITER.getDescription())
                        || "buposPlay".equals(Constants.FlavorType.KITCHEN.getDescription())) {

                    Bitmap icon = ((BitmapDrawable) ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                            R.drawable.repos_logo_final, MainApplication.appContext.getTheme())).getBitmap();
                    fragment.imgRest.setImageBitmap(icon);

                } else {
                    Bitmap icon = ((BitmapDrawable) ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                            R.drawable.marketpos_logo, MainApplication.appContext.getTheme())).getBitmap();
                    fragment.imgRest.setImageBitmap(icon);
                }
            }
            case 2 -> {
                // The text is parsed as given, so a website without a scheme such as "example.com"
                // may find no handler and hit the catch.
                Intent callWebsiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.tvwebsite.getText().toString()));
                try {
                    fragment.startActivity(callWebsiteIntent);
                } catch (ActivityNotFoundException e) {
                    fragment.requireActivity().runOnUiThread(new RestauranFragmentNoActivityRunnable(fragment,0));
                    RestauranFragment.log.error(e.getMessage());
                }
            }
            default -> {
                try {
                    // In read-only mode the click only swaps in an edit-mode fragment
                    // (isSplashScreen true); nothing is saved.
                    if (fragment.isSplashMode) {
                        fragment.isSplashMode = false;
                        Fragment rdf = new RestauranFragment();
                        Bundle data = new Bundle();
                        data.putBoolean("isSplashScreen", true);
                        rdf.setArguments(data);

                        FragmentTransaction ft = fragment.requireActivity().getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.frame_container, rdf);
                        ft.commit();
                    } else {
                        fragment.isSplashMode = true;
                        RestauranFragment.log.info("Button.setOnClickListener:AdminRestaurantDataFragment-onCreateView->saveButton");
                        // A new RestaurantData replaces AppData.restaurantData, so only the fields
                        // set below are carried into the update.
                        AppData.restaurantData = new RestaurantData();
                        AppData.restaurantData.setName(fragment.name.getText().toString());
                        AppData.restaurantData.setAdress(fragment.adress.getText().toString());
                        AppData.restaurantData.setPhoneNumber(fragment.phoneNumber.getText().toString());
                        AppData.restaurantData.setWorkinghours(fragment.workingHours.getText().toString());
                        AppData.restaurantData.setWebSite(fragment.website.getText().toString());

                        // The shown logo is re-encoded as JPEG at quality 50, so each save
                        // recompresses whatever image imgRest holds.
                        Bitmap bitmap = ((BitmapDrawable) fragment.imgRest.getDrawable()).getBitmap();
                        byte[] byteArray = null;
                        if (bitmap != null) {
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                            byteArray = stream.toByteArray();

                        }
                        AppData.restaurantData.setImgRest(byteArray);

                        // The banner isn't editable here, so it is copied from the stored data to
                        // keep it.
                        AppData.restaurantData.setBanner(fragment.dataService.getData().getBanner());
                        AppData.restaurantData.setWhatsapp(fragment.whatsapp.getText().toString());
                        AppData.restaurantData.setInstagram(fragment.instagram.getText().toString());
                        AppData.restaurantData.setMail(fragment.mail.getText().toString().replace(" ", ""));
                        // Only the phone picker's code is stored; the WhatsApp picker's country
                        // isn't saved.
                        String countryCode = fragment.ccpPhone.getSelectedCountryCode();
                        AppData.restaurantData.setCountryCode(countryCode);
                        // The LOCALDB action tells the service where to write; the read-only
                        // fragment below reloads from dataService.
                        fragment.dataService.update(AppData.restaurantData, Constants.DataOperationAction.LOCALDB.getAction());
                        Toast.makeText(fragment.getContext(), fragment.getString(R.string.Restaurant_Toast1), Toast.LENGTH_SHORT).show();

                        // Stores the chain state so the next edit session restores it from the
                        // same "settings" file.
                        fragment.settingsEditor.putBoolean("isRestDataWhtsppPhoneChained", fragment.cbConnectPhoneWhatsapp.isChecked());
                        fragment.settingsEditor.apply();

                        // Replacing with isSplashScreen false opens the read-only view of the
                        // saved data.
                        Fragment rdf = new RestauranFragment();
                        Bundle data = new Bundle();
                        data.putBoolean("isSplashScreen", false);
                        rdf.setArguments(data);

                        FragmentTransaction ft = fragment.requireActivity().getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.frame_container, rdf);
                        ft.commit();
                        RestauranFragment.log.info("Restaurant data sending started");

                        // The keyboard is hidden only if some view in the activity still has
                        // focus.
                        View view = fragment.requireActivity().getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            Objects.requireNonNull(imm);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                } catch (Throwable e) {
                    // Any failure in either branch is recorded and printed; the screen stays as it
                    // was.
                    String errorStackTrace = Util.getErrorMsg(e);
                    RestauranFragment.logger.recordException("onCreateView", errorStackTrace, e);
                    e.printStackTrace();
                    RestauranFragment.log.info("set appdata.restaurantData error" + e.getMessage());
                }
            }
        }
    }
}
