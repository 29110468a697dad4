/*
 * Offers the same four header actions as the page's inline listeners as a standalone click
 * handler, chosen by an action code fixed at construction: 0 opens the setup guide, 1 opens the
 * shop site, 2 opens online settings and any other value shares the shop link. It reads
 * settingsService from the page it was given, so it relies on that page's onCreateView having run.
 * It also works only while the page is attached, since every branch calls requireContext or
 * requireActivity on it.
 */
package com.fenmeria.activity.onlineorders;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.util.DynamicLinkUtil;

import java.util.Locale;

public final class OnlineOrderSamplePagerItemHeaderClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; any value outside 0 to 2 falls through to the share branch.
     */
    public final int action;
    /**
     * The page that supplies the context, string resources, settings service and startActivity.
     */
    public final OnlineOrderSamplePagerItem item;

    public OnlineOrderSamplePagerItemHeaderClickListener(OnlineOrderSamplePagerItem item, int action) {
        this.action = action;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().
                        addDefaultShareMenuItem()
                        .setToolbarColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
                        .setSecondaryToolbarColor(LoginActivity.getStringResources().getColor(R.color.White))
                        .setShowTitle(true).build();
                try {
                    // Same guide choice as the page, with the language code appended: for example
                    // ?lang=en on an English device.
                    if ("buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription()) || "buposPlay".equals(Constants.FlavorType.BUPOS.getDescription())) {
                        customTabsIntent.launchUrl(item.requireContext(), Uri.parse("http://guide-b.example/2021/03/31/online-store-setup/?lang=" + Locale.getDefault().getLanguage()));
                    } else {
                        customTabsIntent.launchUrl(item.requireContext(), Uri.parse("http://guide-a.example/2021/03/31/online-store-setup?lang=" + Locale.getDefault().getLanguage()));
                    }
                } catch (ActivityNotFoundException e) {
                    OnlineOrderSamplePagerItem.log.info(e.getMessage());
                }
                return;
            }
            case 1: {
                // Requires item's settingsService, which is assigned in the page's onCreateView.
                AppData.onlinerestaurantDomain = item.settingsService.getValue("ONLINE_RESTAURANT_DOMAIN");
                if (AppData.onlinerestaurantDomain.equals("")) {
                    Toast.makeText(item.requireContext(), item.getString(R.string.onlineMarketdomainalert),
                            Toast.LENGTH_SHORT).show();
                } else {
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().
                            addDefaultShareMenuItem()
                            .setToolbarColor(LoginActivity.getStringResources().getColor(R.color.login_text_color))
                            .setSecondaryToolbarColor(LoginActivity.getStringResources().getColor(R.color.White))
                            .setShowTitle(true).build();
                    try {
                        if (AppData.isDevUser) {
                            if ("buposPlay".equals(Constants.FlavorType.BUPOS.getDescription()) || "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())) {
                                String onlineDomain = AppData.onlinerestaurantDomain.replace(".shop-b.example", "").replace("www.", "");
                                customTabsIntent.launchUrl(item.requireActivity(), Uri.parse("http://" + onlineDomain + ".dev.shop-b.example"));
                            } else {
                                String onlineDomain = AppData.onlinerestaurantDomain.replace(".shop-a.example", "").replace("www.", "");
                                customTabsIntent.launchUrl(item.requireActivity(), Uri.parse("http://" + onlineDomain + ".dev.shop-a.example"));
                            }
                        } else {
                            String domain = AppData.onlinerestaurantDomain.replace("www.", "");
                            customTabsIntent.launchUrl(item.requireActivity(), Uri.parse("http://" + domain));
                        }
                    } catch (ActivityNotFoundException e) {
                        OnlineOrderSamplePagerItem.log.error(e.getMessage());
                    }
                }
                return;
            }
            case 2: {
                Context mContext = item.requireContext();
                Intent intent = new Intent(mContext, OnlineSettingsActivity.class);
                // Started through the page, so the settings screen is launched from the page's
                // host activity.
                item.startActivity(intent);
                return;
            }
            default: {
                try {
                    // In this branch any exception thrown while building the link request is
                    // caught and shown as the generic error toast.
                    AppData.onlinerestaurantDomain = item.settingsService.getValue("ONLINE_RESTAURANT_DOMAIN");
                    if (AppData.onlinerestaurantDomain.equals("")) {
                        Toast.makeText(item.requireContext(), item.getString(R.string.onlineMarketdomainalert),
                                Toast.LENGTH_SHORT).show();
                    } else if ((item.settingsService.getValue("GOOGLE_ACCOUNT") != null) && !item.settingsService.getValue("GOOGLE_ACCOUNT").equals("null")) {
                        Settings.Secure.getString(item.requireContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                        item.settingsService.getValue("GOOGLE_ACCOUNT");
                        String link;
                        if (AppData.isDevUser) {
                            if ("buposPlay".equals(Constants.FlavorType.BUPOS.getDescription()) || "buposPlay".equals(Constants.FlavorType.BUPOS_PLAY_STORE.getDescription())) {
                                String onlineDomain = AppData.onlinerestaurantDomain.replace(".shop-b.example", "").replace("www.", "");
                                link = "https://" + onlineDomain + ".dev.shop-b.example";
                            } else {
                                String onlineDomain = AppData.onlinerestaurantDomain.replace(".shop-a.example", "").replace("www.", "");
                                link = "https://" + onlineDomain + ".dev.shop-a.example";
                            }
                        } else {
                            // The share link uses https, while the visit branch opens http.
                            link = "https://" + AppData.onlinerestaurantDomain.replace("www.", "");
                        }
                        // fails early when the fragment is not attached to an activity
                        item.requireActivity();
                        DynamicLinkUtil linkUtil = new DynamicLinkUtil(0);
                        linkUtil.createShortLink(link);
                        // Called once the short link is ready. The isAdded check drops the result
                        // if the page has left its activity by then, because getString and
                        // startActivity on a detached fragment would throw.
                        linkUtil.onResultListener = shortLink -> {
                            if (!item.isAdded()) {
                                return;
                            }
                            Intent myIntent = new Intent(Intent.ACTION_SEND);
                            myIntent.setType("text/plain");
                            String shareBody = shortLink;
                            String shareSub = "URL Paylaşım";
                            myIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
                            myIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                            item.startActivity(Intent.createChooser(myIntent, item.getString(R.string.shareTitle)));
                        };
                    }
                } catch (Exception e) {
                    Toast.makeText(item.getContext(), item.getString(R.string.pocketOrdermsgError), Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }
}
