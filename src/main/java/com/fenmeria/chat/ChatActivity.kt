/*
 * Hosts the chat screen: it picks a database branch and a title from the build flavor, sends
 * signed-out users to SignInActivity, and binds a FirebaseUI adapter to the messages stored under
 * that branch for the current user's uid. A draft carries across sessions through the settings key
 * CHAT_LAST_MESSAGE. onDestroy saves it, and onCreate restores it only when the isChatScreen
 * setting is YES; otherwise the sorunOneriMsg extra is used. ChatActivityClickListener handles the
 * clicks, adapter listening follows onStart/onResume and onStop, and AppData.isChatActivityActive
 * records whether the screen is open.
 */
package com.fenmeria.chat

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.CancellationSignal
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.inputmethod.TaskContinuation
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CredentialManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.bupos.BuildConfig
import com.bupos.R
import com.firebase.ui.auth.AuthCallback
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.database.FirebaseRecyclerOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.codelab.friendlychat.SignInActivity
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.hbb20.CountryCodeTextWatcher
import com.fenmeria.activity.LoginActivity
import com.fenmeria.activity.mealmanagement.MealOptionCallback
import com.fenmeria.cloud.AccountProfileActivity
import com.fenmeria.cloud.dagger.AppComponent
import com.fenmeria.cloud.services.ChatDataService
import com.fenmeria.databinding.ActivityMainBinding
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.services.SettingsService
import com.fenmeria.services.SettingsServiceImpl
import com.fenmeria.util.timeutil.TimeUtil

import io.grpc.okhttp.OkHttpFrameLogger

import java.util.concurrent.Executors

import org.slf4j.LoggerFactory

class ChatActivity : AppCompatActivity(){

    val log = LoggerFactory.getLogger(AccountProfileActivity::class.java)

    /**
     * Root database key for this build's messages; onCreate sets it once, before any query is
     * built.
     */
    lateinit var MESSAGES_CHILD: String

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the activity starts; ChatActivityClickListener launches it with an image MIME filter.
     */
    val openDocument =  registerForActivityResult( MyOpenDocumentContract<Array<String>>(0), MealOptionCallback(this, 18))

    lateinit var binding: ActivityMainBinding

    private lateinit var manager: LinearLayoutManager
    private lateinit var adapter: FriendlyMessageAdapter
    lateinit var auth: FirebaseAuth

    private lateinit var db: FirebaseDatabase
    lateinit var settingsService: SettingsService
    lateinit var chatDataService: ChatDataService

    /**
     * Read from auth on every access, so it follows sign-in changes; reading it before onCreate
     * assigns auth throws, because auth is lateinit.
     */
    val user: FirebaseUser?
        get() {      

            return auth.currentUser
    }

    /**
     * Returns "anonymous" both when nobody is signed in and when the user has no display name; the
     * adapter receives this value once, when it is created.
     */
    val userName: String
        get() {
            return if (auth.currentUser != null) {
                if (auth.currentUser!!.displayName != null)
                    auth.currentUser!!.displayName!!
                else
                    "anonymous"
            } else {
                "anonymous"
            }
    }

    /**
     * Null when no user is signed in or the user has no photo.
     */
    fun getPhotoUrl(): String? {
        val user = auth.currentUser
        return user?.photoUrl?.toString()
    }

    /**
     * Clears the shared flag before the default handling finishes the activity.
     */
    override fun onBackPressed() {
        AppData.isChatActivityActive = false
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These lines sit outside the try block, so a missing component or settings service makes
        // onCreate throw instead of closing the screen quietly.
        val appComponent: AppComponent = AppData.mainApplication.component!!
        settingsService = appComponent.settingsService!!
        chatDataService = ChatDataService()

        // REPOS, BUPOS and unknown flavors share the CASH branch; only WAITER and KITCHEN get
        // their own branch.
        MESSAGES_CHILD = if (Constants.FlavorType.REPOS.getDescription() == BuildConfig.FLAVOR ||
            Constants.FlavorType.REPOS_PLAY_STORE.getDescription() ==BuildConfig.FLAVOR) {
            Constants.ChatAppType.CASH.getDescription()
        } else if (Constants.FlavorType.BUPOS.getDescription() == BuildConfig.FLAVOR ||
            Constants.FlavorType.BUPOS_PLAY_STORE.getDescription() ==BuildConfig.FLAVOR ) {
            Constants.ChatAppType.CASH.getDescription()
        } else if (Constants.FlavorType.WAITER.getDescription() == BuildConfig.FLAVOR) {
            Constants.ChatAppType.WAITER.getDescription()
        } else if (Constants.FlavorType.KITCHEN.getDescription() == BuildConfig.FLAVOR) {
            Constants.ChatAppType.KITCHEN.getDescription()
        } else{
            Constants.ChatAppType.CASH.getDescription()
        }
        try {
            // Set before any view work; the catch below resets it if setup fails.
            AppData.isChatActivityActive = true
            binding = ActivityMainBinding.inflate(layoutInflater)
            val view = binding.root
            setContentView(view)
            binding.imgBack.setOnClickListener(ChatActivityClickListener(this, 0))
            // Unlike MESSAGES_CHILD, the title has no fallback, so an unknown flavor gets an empty
            // title.
            binding.txtTitle.setText(
                if (Constants.FlavorType.REPOS.getDescription() == BuildConfig.FLAVOR ||
                    Constants.FlavorType.REPOS_PLAY_STORE.getDescription() ==BuildConfig.FLAVOR) {
                    LoginActivity.stringResources
                        .getString(R.string.chatTopBarTitle)
                } else if (Constants.FlavorType.BUPOS.getDescription() == BuildConfig.FLAVOR ||
                    Constants.FlavorType.BUPOS_PLAY_STORE.getDescription() ==BuildConfig.FLAVOR ) {
                    LoginActivity.stringResources
                        .getString(R.string.chatTopBarTitleBupos)
                } else if (Constants.FlavorType.WAITER.getDescription() == BuildConfig.FLAVOR) {
                    LoginActivity.stringResources
                        .getString(R.string.chatTopBarTitleWaiter)
                } else if (Constants.FlavorType.KITCHEN.getDescription() == BuildConfig.FLAVOR) {
                    LoginActivity.stringResources
                        .getString(R.string.chatTopBarTitleKitchen)
                } else {""})
            auth = FirebaseAuth.getInstance()

            // The return leaves adapter unassigned, which is why onStart and onResume check the
            // user before touching it.
            if (auth.currentUser == null) {
                // Not signed in, launch the Sign In activity
                startActivity(Intent(this, SignInActivity::class.java))
                finish()
                return
            } else {
                val user = auth.currentUser
                // Marks this user's chat as read through ChatDataService as soon as the screen
                // opens.
                chatDataService.markAsRead(user!!.uid)
            }

            db = FirebaseDatabase.getInstance()
            FirebaseFirestore.getInstance()
            // When the extra is absent, the message is an empty string.
            val sorunOneri = intent.getStringExtra("sorunOneriMsg")
            val message = sorunOneri ?: ""

            // A missing value also counts as not YES, so it takes the network branch.
            val isChatScreen = (settingsService as SettingsServiceImpl).getValue("isChatScreen");
            if (isChatScreen != "YES") {
                val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
                val ctx = this
                // When online, the incoming message goes to TimeUtil.fetchTimeOnce; when offline,
                // it is put in the input box and a toast reports the missing connection.
                if (networkInfo != null && networkInfo.isConnected) {
                    TimeUtil.fetchTimeOnce(OkHttpFrameLogger(ctx, 16, message, false)
                    )
                } else {
                    binding.messageEditText.setText(message)
                    binding.sendButton.setImageResource(R.drawable.outline_send_24)
                    Toast.makeText(ctx, getString(R.string.chatNoConnectionMessage), Toast.LENGTH_SHORT)
                        .show()
                }
            } else{
                // Restores the draft that onDestroy saved; an empty saved draft leaves the field
                // as it is.
                if((settingsService as SettingsServiceImpl).getValue("CHAT_LAST_MESSAGE")?.isNotEmpty() == true) {
                    binding.messageEditText.setText((settingsService as SettingsServiceImpl).getValue("CHAT_LAST_MESSAGE"))
                }
            }
            // New child entries
            val reference = db.reference.child(MESSAGES_CHILD + "/" + user?.uid)

            // The query path is the branch description, a slash, then the user's uid, so the list
            // shows only entries stored under this user.
            val options = FirebaseRecyclerOptions.Builder<FriendlyMessage>()
                .setQuery(reference, FriendlyMessage::class.java)
                .build()

            manager = ChatLayoutManager()
            // Stacking from the end keeps the list anchored to its last items.
            manager.setStackFromEnd(true)

            binding.messageRecyclerView.setLayoutManager(manager)
            // With no item animator, database updates redraw rows without change animations.
            binding.messageRecyclerView.setItemAnimator(null)

            adapter = FriendlyMessageAdapter(options, userName, getSupportFragmentManager())
            adapter.setHasStableIds(false)
            binding.messageRecyclerView.setAdapter(adapter)

            // Registered after setAdapter, so it sees every data change the adapter reports.
            adapter.registerAdapterDataObserver(
                ChatAdapterObserver(this, 0))

            binding.progressBar.setVisibility(ProgressBar.INVISIBLE)
            binding.messageEditText.addTextChangedListener(CountryCodeTextWatcher(binding.sendButton, 4))

            // The action codes select the ChatActivityClickListener branch: 1 sends, 2 picks an
            // image, and 0 (on imgBack) closes.
            binding.sendButton.setOnClickListener(ChatActivityClickListener(this, 1))
            binding.addMessageImageView.setOnClickListener(ChatActivityClickListener(this, 2))
        } catch (e: Exception) {
            // Any setup failure clears the flag and closes the screen; the error is only logged.
            AppData.isChatActivityActive = false
            finish()
            log.error("ChatActivity -> onCreate -> ", e)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu_chat, menu)
        return true
    }

    /**
     * Runs on every destroy and records the screen as closed.
     */
    override fun onDestroy() {
        AppData.isChatActivityActive = false
        // Accessing EditText data
        val editTextContent = binding.messageEditText.text.toString().trim()

        // A blank or whitespace-only box saves an empty string, which wipes an older draft; for
        // example, "  hi " is saved as "hi".
        if(editTextContent.length > 0) {
            (settingsService as SettingsServiceImpl).insertOrUpdate("CHAT_LAST_MESSAGE", editTextContent)
        }else{
            (settingsService as SettingsServiceImpl).insertOrUpdate("CHAT_LAST_MESSAGE", "")

        }
        super.onDestroy()
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.sign_out_menu) {

            val context = this

            val instance = AuthUI.getInstance(FirebaseApp.getInstance())
            // A missing Play services installation is only logged; sign-out goes ahead anyway.
            val status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)

            if (status != ConnectionResult.SUCCESS) {
                Log.w("AuthUI", "Google Play services not available during signOut")
            }

            AuthUI.signOutIdps()
            // Credentials are cleared asynchronously on a new single-thread executor, and
            // completion reaches result through callback; the continuation on result.task then
            // runs with the AuthUI instance.
            val executor = Executors.newSingleThreadExecutor()
            val result = TaskCompletionSource<Nothing>()
            val clearCredentialStateRequest = ClearCredentialStateRequest()
            val cancellationSignal = CancellationSignal()

            val callback = AuthCallback(result, 0)
            // The credential manager picks the provider; with none it reports the clear as failed
            // through the same callback.
            CredentialManager.create(context).clearCredentialStateAsync(
                clearCredentialStateRequest,
                cancellationSignal,
                executor,
                callback
            )
            result.task.continueWith(TaskContinuation(instance, 3))

            // The sign-in screen opens at once, without waiting for result to complete.
            startActivity(Intent(this, SignInActivity::class.java))
            finish()
            return true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * onStart and onResume both start listening when a user is signed in; the early return avoids
     * the unassigned adapter after a redirect to sign-in.
     */
    override fun onResume() {
        super.onResume()
        if (auth.currentUser == null) {
            return
        }
        adapter.startListening()
    }

    override fun onStart() {
        super.onStart()
        if (auth.currentUser == null) {
            return
        }
        adapter.startListening()
    }

    /**
     * Stops the FirebaseUI adapter's database listener while the activity is not visible.
     */
    override fun onStop() {
        super.onStop()
        adapter.stopListening()
    }
}
