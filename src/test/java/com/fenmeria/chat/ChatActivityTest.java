/*
 * Exercises the support chat screen against the local Firebase auth and database used by the
 * tests. setUp signs in the owner's Google account, and each test opens ChatActivity with a chosen
 * intent. messages() then reads back what was stored under that user's chat path. The tests cover
 * a typed message, a problem report passed in the intent extras, a picture that opens in a dialog,
 * and the toolbar buttons.
 */
package com.fenmeria.chat;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bupos.R;
import com.fenmeria.AppTestRunner;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.cloud.services.ChatDataService;
import com.fenmeria.model.AppData;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.local.LocalCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The support chat: a typed message is sent, a problem report the chat was opened with goes out
 * by itself, and a picture in the chat opens large.
 */
@RunWith(AppTestRunner.class)
public class ChatActivityTest {

    /**
     * The mail address used as both the signed-in account and AppData.masterMail; the sent
     * messages must carry it.
     */
    private static final String MASTER = "owner@example.com";

    /**
     * Registers the owner's account with an id token in the local auth file, then signs in with a
     * Google credential carrying the same token. The looper is idled so that sign-in completes
     * before any screen opens.
     */
    @Before
    public void setUp() throws Exception {
        LocalCloud.write(new File(new File(LocalCloud.folder(), "auth"), "accounts.json"),
                Collections.singletonMap(MASTER, Collections.singletonMap("idToken", "token-owner")));
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("token-owner", null));
        idle();
        LoginActivity.stringResources = RuntimeEnvironment.getApplication().getResources();
        AppData.masterMail = MASTER;
    }

    @After
    public void tearDown() {
        // Signing out after each test keeps the next test's sign-in from finding a user already
        // present.
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void aTypedMessageIsSentAndTheBoxEmptied() {
        ChatActivity chat = open(new Intent());

        EditText box = chat.findViewById(R.id.messageEditText);
        box.setText("Yazıcı çalışmıyor");
        chat.findViewById(R.id.sendButton).performClick();
        idle();

        List<FriendlyMessage> messages = messages();
        assertEquals(1, messages.size());
        assertEquals("Yazıcı çalışmıyor", messages.get(0).getText());
        assertEquals(MASTER, messages.get(0).getMail());
        // The text box must be cleared once the message has gone out.
        assertEquals("", box.getText().toString());
    }

    @Test
    public void theProblemReportTheChatOpensWithIsSent() {
        // The report passed under "sorunOneriMsg" must be sent on opening, with no tap needed.
        open(new Intent().putExtra("sorunOneriMsg", "Rapor: fiş basılmıyor"));

        List<FriendlyMessage> messages = messages();
        assertEquals(1, messages.size());
        assertEquals("Rapor: fiş basılmıyor", messages.get(0).getText());
    }

    @Test
    public void aPictureInTheChatOpensLarge() {
        FriendlyMessage picture = new FriendlyMessage(null, MASTER, null, "Destek", null, "file:///tmp/receipt.png",
                "support@example.com", 1700000000000L, null, false, false);
        // The picture message is stored before the screen opens, so the list has it at adapter
        // position 0.
        ChatMessages.write(null, null, picture.getImageUrl(), null, picture.getTime(), false);
        ChatActivity chat = open(new Intent());

        RecyclerView list = chat.findViewById(R.id.messageRecyclerView);
        // A RecyclerView creates no view holders until it is measured and laid out; without these
        // two calls findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        assertNotNull(holder);
        holder.itemView.findViewById(R.id.messageImageView).performClick();
        idle();

        assertTrue(chat.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ShowImageDialog));
    }

    @Test
    public void theBackPictureAndSendButtonsShowTheirWordsAndBackCloses() {
        ChatActivity chat = open(new Intent());
        // Each of the three buttons must show an image; a null drawable fails the test.
        for (int id : new int[]{R.id.imgBack, R.id.addMessageImageView, R.id.sendButton}) {
            assertNotNull(((android.widget.ImageView) chat.findViewById(id)).getDrawable());
        }
        chat.findViewById(R.id.imgBack).performClick();
        assertTrue(chat.isFinishing());
    }

    private ChatActivity open(Intent intent) {
        // The theme is set on the activity before setup, so it is in force when onCreate inflates
        // the layout.
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent);
        controller.get().setTheme(R.style.AppTheme);
        ChatActivity chat = controller.setup().get();
        idle();
        return chat;
    }

    /**
     * Returns a list that a value listener on the signed-in user's chat path refills on every
     * change, from the path's children read as FriendlyMessage. The listener is never removed, and
     * the list is only filled once the looper is idled below.
     */
    private List<FriendlyMessage> messages() {
        List<FriendlyMessage> messages = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference()
                .child(ChatDataService.getPathChild() + "/" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        messages.clear();
                        for (DataSnapshot child : snapshot.getChildren()) {
                            messages.add(child.getValue(FriendlyMessage.class));
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        idle();
        return messages;
    }

    /**
     * Runs every task queued on the main looper, which is where the Firebase callbacks and the
     * posted UI work run in these tests.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
