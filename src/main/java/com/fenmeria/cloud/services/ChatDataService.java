/*
 * Supports the chat and payment screens with Firebase Realtime Database data shared through
 * AppData static lists. getPathChild picks the root chat node for the app type. markAsRead writes
 * read copies of the unread messages held in AppData under that node and then empties the list.
 * The nested listener rebuilds AppData.paymentPackageList from a snapshot and refreshes the
 * screen's card adapter.
 */
package com.fenmeria.cloud.services;

import android.app.NotificationManager;
import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.database.FirebaseDatabase;
import com.fenmeria.chat.FriendlyMessage;
import com.fenmeria.cloud.dagger.AppComponent;
import com.fenmeria.cloud.dagger.MainApplication;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.services.SettingsService;

import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ChatDataService {
    private static final Logger log = LoggerFactory.getLogger(ChatDataService.class);
    private final SettingsService settingsService;
    private final NotificationManager notificationManager;

    /**
     * Needs both the application component and the application context; if either is null,
     * construction throws NullPointerException.
     */
    public ChatDataService() {
        AppComponent component = AppData.mainApplication.getComponent();
        Objects.requireNonNull(component);
        this.settingsService = component.getSettingsService();
        Context context = MainApplication.getAppContext();
        Objects.requireNonNull(context);
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns a chat type description chosen by comparing the literal with each flavor's
     * description. The four point-of-sale flavors give CASH, WAITER gives WAITER and KITCHEN gives
     * KITCHEN, and CASH is also the fallback when nothing matches.
     */
    public static String getPathChild() {
        String path = "";
        // "buposPlay" is the build flavor of this app
        if ("buposPlay" == Constants.FlavorType.REPOS.getDescription()
                || "buposPlay" == Constants.FlavorType.REPOS_PLAY_STORE.getDescription()
                || "buposPlay" == Constants.FlavorType.BUPOS.getDescription()
                || "buposPlay" == Constants.FlavorType.BUPOS_PLAY_STORE.getDescription()) {
            path = Constants.ChatAppType.CASH.getDescription();

        } else if ("buposPlay" == Constants.FlavorType.WAITER.getDescription()) {

            path = Constants.ChatAppType.WAITER.getDescription();

        } else if ("buposPlay" == Constants.FlavorType.KITCHEN.getDescription()) {

            path = Constants.ChatAppType.KITCHEN.getDescription();

        } else {
            path = Constants.ChatAppType.CASH.getDescription();

        }
        return path;
    }

    public void markAsRead(String friendlyMessages) {
        // Cancels every notification this app has posted, not only chat ones.
        notificationManager.cancelAll();

        if (AppData.notReadMessageList.size() > 0) {
            FriendlyMessage friendlyMessageUpdate;
            for (FriendlyMessage friendlyMessage : AppData.notReadMessageList) {
                // Each message is addressed as chat type, then friendlyMessages as the middle
                // segment, then the message key.
                String path = getPathChild() + "/" + friendlyMessages + "/" + friendlyMessage.getKey();

                // The copy keeps every field of the original except the last two boolean
                // arguments, which are set to true.
                friendlyMessageUpdate = new FriendlyMessage(friendlyMessage.getKey(), friendlyMessage.getMasterMail(),
                        friendlyMessage.getText(), friendlyMessage.getName(), friendlyMessage.getPhotoUrl(),
                        friendlyMessage.getImageUrl(),
                        friendlyMessage.getMail(), friendlyMessage.getTime(), friendlyMessage.getStoragePath(), true, true
                );

                ObjectMapper oMapper = new ObjectMapper();
                // Jackson turns the copy into a map of its bean properties. updateChildren writes
                // only those keys and leaves any other children of the message node untouched.
                Map<String, Object> map = oMapper.convertValue(friendlyMessageUpdate, Map.class);

                FirebaseDatabase.getInstance().getReference().child(path).updateChildren(map);
            }

        }

        // Cleared right after the writes are started, without waiting for them to finish, so a
        // failed write is not retried from this list.
        AppData.notReadMessageList.clear();


    }

    /**
     * Listens to the "Packages/" node for the payment screen (classId 1, from the shared handler of
     * PaymentFragment): each child (title, price, type) becomes a PaymentPackage in
     * AppData.paymentPackageList, the list the screen's package cards show. The list is rebuilt on
     * every change; children without a title are skipped.
     */
    public static final class DataChangeListener implements com.google.firebase.database.ValueEventListener {
        public final int classId;
        public final android.os.Handler handler;
        public final java.util.List<?> paymentModelList;

        public DataChangeListener(android.os.Handler handler, java.util.List<?> paymentModelList, int classId) {
            this.classId = classId;
            this.handler = handler;
            this.paymentModelList = paymentModelList;
        }

        @Override
        public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
            // Cleared first, so packages removed in the cloud also disappear from the list.
            AppData.paymentPackageList.clear();
            for (com.google.firebase.database.DataSnapshot child : dataSnapshot.getChildren()) {
                String title = child.child("title").getValue(String.class);
                if (title == null) {
                    continue;
                }
                // A missing price becomes 0.0 and a missing type becomes 0. Type is read as a
                // number and truncated to an int, so 2.0 gives 2 and 2.7 also gives 2.
                Double price = child.child("price").getValue(Double.class);
                Double type = child.child("type").getValue(Double.class);
                AppData.paymentPackageList.add(new com.fenmeria.model.PaymentPackage(title,
                        price == null ? 0.0 : price.doubleValue(), type == null ? 0 : type.intValue()));
            }
            // The handler's screen (PaymentFragment) redraws its package cards from the rebuilt list.
            ((com.fenmeria.activity.market.PaymentFragment) ((com.fenmeria.activity.UserActivityHandler) handler).target)
                    .paymentFragmentCardAdapter.notifyDataSetChanged();
        }

        @Override
        public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
            // Only logs the cancellation; the list keeps whatever the last successful change left
            // in it.
            log.error("Packages/ read cancelled: " + databaseError);
        }
    }
}
