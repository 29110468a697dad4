/*
 * Stores one message in the realtime database under ChatDataService's path for user uid-1 and adds
 * it to the app-wide unread list. It then calls markAsRead for that user and reads the node back
 * through a value listener. The checks cover the stored read and notified flags, the unchanged
 * text, and whether the unread list has been emptied.
 */
package com.fenmeria.cloud.services;

import android.os.Looper;

import com.fenmeria.chat.FriendlyMessage;
import com.fenmeria.model.AppData;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opening the support chat marks the messages that were not read yet as seen and read in the chat
 * store.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatDataServiceTest {

    @Test
    public void unreadMessagesAreMarkedRead() {
        FriendlyMessage message = new FriendlyMessage("m1", "owner@example.com", "Merhaba", "Destek", null, null,
                "support@example.com", 1700000000000L, null, false, false);
        DatabaseReference node = FirebaseDatabase.getInstance().getReference()
                .child(ChatDataService.getPathChild() + "/uid-1/m1");
        node.setValue(message);
        // The message is also put in the shared static unread list, which markAsRead is expected
        // to leave empty by the end.
        AppData.notReadMessageList.add(message);

        new ChatDataService().markAsRead("uid-1");
        List<DataSnapshot> seen = new ArrayList<>();
        // The listener collects every snapshot delivered for the node; only the last one is taken
        // as the value stored after the update.
        node.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                seen.add(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Running the main looper delivers the pending database callbacks. Without it, seen stays
        // empty and reading its last element throws.
        shadowOf(Looper.getMainLooper()).idle();

        FriendlyMessage stored = seen.get(seen.size() - 1).getValue(FriendlyMessage.class);
        assertTrue(stored.isRead());
        assertTrue(stored.isNotified());
        // The text must survive the update unchanged, so only the flags are rewritten.
        assertEquals("Merhaba", stored.getText());
        assertTrue(AppData.notReadMessageList.isEmpty());
    }
}
