/*
 * Handles two switches of RestauranFragment, chosen by classId: 0 is the restaurant-logo switch,
 * guarded by a subscription check on some build flavors, and any other id forwards the checked
 * state to configureViewsByChainStatus.
 */
package com.fenmeria.activity.general;

import android.graphics.PorterDuff;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bupos.R;
import com.fenmeria.cloud.services.SubscriptionManagementService;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;

public final class RestauranFragmentCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
    private final RestauranFragment fragment;
    private final int classId;
    public RestauranFragmentCheckedChangeListener(RestauranFragment fragment, int classId) {
        this.classId = classId;
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Arrow cases don't fall through, so only id 0 runs the logo branch.
        switch(classId){
            case 0 ->{
                // "buposPlay" is the build flavor of this app
                boolean isShowSubscriptionAlert = true;
                // These flavors apply the toggle without any check.
                if ("buposPlay".equals(Constants.FlavorType.BUPOS.getDescription()) ||
                        "buposPlay".equals(Constants.FlavorType.REPOS.getDescription())) {
                    isShowSubscriptionAlert = false;
                }

                // On these flavors the toggle is applied freely until the order count passes
                // ORDERSIZELIMITPLAYSTORE; above that an active ADMIN subscription is needed.
                if ("buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription()) ||
                        "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())) {
                    if (fragment.settingsService.getOrderCount() > Constants.ORDERSIZELIMITPLAYSTORE) {
                        boolean isSubscriptionExist = false;
                        // A failed check counts as no subscription.
                        try {
                            SubscriptionManagementService subscriptionService = new SubscriptionManagementService();
                            isSubscriptionExist = subscriptionService.isActiveSubscriptionExist(Constants.SubscriptionType.ADMIN.getCode());
                        } catch (Throwable e) {
                            RestauranFragment.log.error("RestLogo -> Subscription check error", e);
                        }

                        if (isSubscriptionExist) {
                            isShowSubscriptionAlert = false;
                        } else {
                            // The OLD_SUB setting chooses the ended-subscription message over the
                            // general order-limit one.
                            if (fragment.settingsService.getValue("OLD_SUB").equals("true")) {
                                Toast.makeText(fragment.requireActivity(), R.string.ordersizealertendedsub, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(fragment.requireActivity(), R.string.ordersizealert, Toast.LENGTH_LONG).show();
                            }
                            // Without a subscription the logo is turned off both in memory and in
                            // stored settings, whatever the switch now shows.
                            AppData.isUseRestLogo = "false";
                            fragment.settingsService.insertOrUpdate("isUseRestLogo", "false");
                        }
                    } else {
                        isShowSubscriptionAlert = false;
                    }
                }

                // If the flavor matches none of the four types, the flag stays true and the switch
                // change is neither tinted nor stored.
                if (!isShowSubscriptionAlert) {
                    if (isChecked) {
                        fragment.switchRestLogo.getThumbDrawable().setColorFilter(ContextCompat.getColor(
                                        fragment.getContext(), R.color.login_text_color),
                                PorterDuff.Mode.SRC_IN);
                        AppData.isUseRestLogo = "true";

                    } else {
                        fragment.switchRestLogo.getThumbDrawable().setColorFilter(ContextCompat.getColor(
                                        fragment.getContext(), R.color.Gray),
                                PorterDuff.Mode.SRC_IN);
                        AppData.isUseRestLogo = "false";

                    }
                    // Persists the string value so it survives a restart; onCreateView reads it
                    // back through AppData.isUseRestLogo.
                    fragment.settingsService.insertOrUpdate("isUseRestLogo", AppData.isUseRestLogo);
                }
            }
            // Id 1, set on the chain checkbox.
            default -> fragment.configureViewsByChainStatus(isChecked);
        }
    }
}
