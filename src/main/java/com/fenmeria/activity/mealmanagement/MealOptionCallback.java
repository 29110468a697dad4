/*
 * Handles an ActivityResult according to the classId fixed at construction. Only 18 is handled;
 * any other value throws IllegalStateException once a result arrives. For 18, the result is
 * dropped with nothing written if it is not RESULT_OK, has no intent or Uri, or the chat has no
 * signed-out user. Otherwise an entry holding the name, photo URL and picked Uri is pushed under
 * MESSAGES_CHILD/uid, and the write's completion goes to ChatUploadListener.
 */
package com.fenmeria.activity.mealmanagement;

import android.app.Activity;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.fenmeria.chat.ChatActivity;
import com.fenmeria.chat.ChatUploadListener;

import java.util.HashMap;
import java.util.Map;

/**
 * An activity-result callback serving several screens, picked by classId. 18: the image picked
 * for the support chat. A message entry is written under the user's chat node first; its
 * ChatUploadListener then uploads the picked file for that entry.
 */
public final class MealOptionCallback implements ActivityResultCallback<ActivityResult> {
    /**
     * Kept as Object because each classId expects its own target type, which its branch casts.
     */
    private final Object target;
    private final int classId;

    public MealOptionCallback(Object target, int classId) {
        this.target = target;
        this.classId = classId;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        switch (classId) {
            case 18: {
                // The cast runs before any result check, so a wrong target type throws even for a
                // canceled pick.
                ChatActivity activity = (ChatActivity) target;
                if (result == null || result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
                    return;
                }
                Uri uri = result.getData().getData();
                if (uri == null) {
                    return;
                }
                FirebaseUser user = activity.getUser();
                if (user == null) {
                    return;
                }
                Map<String, Object> message = new HashMap<>();
                message.put("name", activity.getUserName());
                message.put("photoUrl", activity.getPhotoUrl());
                // Holds the picked Uri's string, which is a local reference rather than an
                // uploaded address.
                message.put("imageUrl", uri.toString());
                DatabaseReference reference = FirebaseDatabase.getInstance().getReference()
                        .child(activity.MESSAGES_CHILD + "/" + user.getUid())
                        .push();
                reference.setValue(message, new ChatUploadListener(activity, user, uri));
                return;
            }
            default:
                throw new IllegalStateException("Unknown classId " + classId);
        }
    }
}
