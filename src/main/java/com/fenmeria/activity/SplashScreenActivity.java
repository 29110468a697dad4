/*
 * Runs the launch screen: it shows a flavor-specific welcome text and image, then takes the user
 * through notification permission before leaving. Control starts in onCreate, which registers
 * notificationLauncher and posts requestNotificationPermission to run 100 ms later. From there the
 * flow goes on through onRequestPermissionsResult, the rationale and settings dialogs, or the
 * launcher callback when the user comes back from notification settings. The paths end in
 * startLoginActivity or, below TIRAMISU when PermissionUtil.hasPermissions is false, in starting
 * PermissionUtil; both finish this activity. The "settings" shared preference file holds the
 * isPOST_NOTIFICATIONS_Asked flag, which moves requestNotificationPermission from the first-time
 * request to the follow-up handling.
 */
package com.fenmeria.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.res.ResourcesCompat;

import com.bupos.R;
import com.fenmeria.accountdeletion.AccountDeletionActivity;
import com.fenmeria.chat.MyOpenDocumentContract;
import com.fenmeria.model.Constants;
import com.fenmeria.util.PermissionUtil;
import com.fenmeria.util.ScreenOrientationManager;
import com.fenmeria.util.Util;

import jxl.biff.DoubleHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SplashScreenActivity extends AppCompatActivity {

	public static final Logger log = LoggerFactory.getLogger(SplashScreenActivity.class);

	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult; any
	 * other code falls through to the login screen.
	 */
	private static final int PERMISSION_REQUEST_POST_NOTIFICATIONS = 1;

	/**
	 * Guards the window and layout setup in onCreate and is set to true just before that setup
	 * runs.
	 */
	public boolean isWelcomeScreenAlreadyStarting = false;
	/**
	 * Opens the app notification settings; each registered callback ignores the returned value and
	 * checks notification or permission state directly.
	 */
	public ActivityResultLauncher<Intent> notificationLauncher;
    @Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When DoubleHelper.hasPendingOperation is true for this context, AccountDeletionActivity
		// is shown instead and the rest of onCreate is skipped, so no launcher is registered and
		// no permission flow starts.
		if (DoubleHelper.hasPendingOperation(this)) {
            startActivity(new Intent(this, AccountDeletionActivity.class));
            finish();
            return;
        }
        // Register the launcher that listens for POST_NOTIFICATIONS setting in settings
		if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
			// registerForActivityResult must run before the activity reaches STARTED, which is why
			// this happens in onCreate. On TIRAMISU and later, coming back from settings with
			// notifications allowed goes straight to login; below that,
			// PermissionUtil.hasPermissions must also pass. If notifications are still not
			// allowed, only a log line is written and the screen stays as it is.
			notificationLauncher = registerForActivityResult(new MyOpenDocumentContract(2), o -> {
				if (checkIsNotificationAllowd()) {
					log.info("isNotificationAllowed from settings is Enabled");
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						startLoginActivity();
					} else {
						if (!PermissionUtil.hasPermissions(getApplicationContext())) {
							startActivity(new Intent(getApplicationContext(), PermissionUtil.class));
							finish();
						} else {
							startLoginActivity();
						}
					}
				} else {
					log.info("isNotificationAllowed from settings is Disabled");
				}
			});
		} else {
			// Below O this callback skips the notification check and only tests
			// PermissionUtil.hasPermissions.
			notificationLauncher = registerForActivityResult(new MyOpenDocumentContract(2), o -> {
				if (!PermissionUtil.hasPermissions(getApplicationContext())) {
					startActivity(new Intent(getApplicationContext(), PermissionUtil.class));
					finish();
				} else {
                    startLoginActivity();
				}
			});
		}
		if(isWelcomeScreenAlreadyStarting) {
			log.info("WelcomeScreen is already starting so SKIPED request");
		} else {
            isWelcomeScreenAlreadyStarting = true;

			// Turning off window animations and transitions keeps the splash from animating in or
			// out; any Throwable here is logged through Util.getErrorAndShowMsg and startup
			// continues.
			try {
	            log.info("SplashScreanActivity -> onCreate -> getWindow().setWindowAnimations");
	            getWindow().setWindowAnimations(0);
	            getWindow().setEnterTransition(null);
	            getWindow().setExitTransition(null);
	            log.info("SplashScreanActivity -> onCreate -> getWindow().setWindowAnimations SUCCESS");
	        } catch (Throwable ex) {
	            log.error("SplashScreanActivity -> onCreate -> getWindow().setWindowAnimations ERROR:" + Util.getErrorAndShowMsg(ex, this));
	        }

			//Setting content view
			setContentView(R.layout.splashloading);

			//Orientation setting
			ScreenOrientationManager.setScreenOrientaion(this);

			TextView txtWelcome = findViewById(R.id.txtWelcome);
			ImageView img = findViewById(R.id.SplashScreenImage);

	        // The branch depends on which FlavorType description equals the literal "buposPlay":
	        // REPOS_PLAY_STORE or REPOS first, then WAITER, then KITCHEN, else the marketpos texts
	        // and image. The first match wins.
	        if ("buposPlay".equals(Constants.FlavorType.REPOS_PLAY_STORE.getDescription()) ||
	                "buposPlay".equals(Constants.FlavorType.REPOS.getDescription())) {


	            txtWelcome.setText(LoginActivity.getStringResources().getString(R.string.login_1) + "\n" +
	                    LoginActivity.getStringResources().getString(R.string.login_2) + "\n" +
	                    LoginActivity.getStringResources().getString(R.string.login_3));

	            img.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.splash_repos_image, null));
	        } else if ("buposPlay".equals(Constants.FlavorType.WAITER.getDescription())) {
	            txtWelcome.setText(LoginActivity.getStringResources().getString(R.string.login_clouduser3));
	            img.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.splash_waiter_image, null));
	        } else if ("buposPlay".equals(Constants.FlavorType.KITCHEN.getDescription())) {
	            txtWelcome.setText(LoginActivity.getStringResources().getString(R.string.login_clouduser4));
	            img.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.splash_kitchen_image, null));
	        } else {
	            txtWelcome.setText(LoginActivity.getStringResources().getString(R.string.loginmarketpos_1) + "\n" +
	                    LoginActivity.getStringResources().getString(R.string.login_2) + "\n" +
	                    LoginActivity.getStringResources().getString(R.string.loginmarketpos_3));

	            img.setImageDrawable(ResourcesCompat.getDrawable(this.getResources(), R.drawable.splash_marketpos_image, null));
	        }
        }

       // The no-argument Handler posts to this thread's looper. The permission request therefore
       // runs about 100 ms after onCreate returns, even when the layout block was skipped. A
       // permission granted already goes on as an allowed one does.
       new Handler().postDelayed(() -> {
           // A true result means no prompt is pending, so notification state is checked now; on
           // false the flow resumes from onRequestPermissionsResult or a dialog button.
           if (requestNotificationPermission()) {
               checkNotificationEnabled();
           }
       }, 100);
	}

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_POST_NOTIFICATIONS:
                // An empty grantResults array, as when the request is interrupted, counts as a
                // rejection. Rejection stores isPOST_NOTIFICATIONS_Asked, so the next
                // requestNotificationPermission call skips the system prompt and takes the
                // follow-up path, a rationale dialog or the enable-notifications dialog.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    log.info("PERMISSION_REQUEST_POST_NOTIFICATIONS is REJECTED");
                    getSharedPreferences("settings", MODE_PRIVATE)
                            .edit()
                            .putBoolean("isPOST_NOTIFICATIONS_Asked", true)
                            .apply();
                    requestNotificationPermission();
                }
                else {
                    log.info("PERMISSION_REQUEST_POST_NOTIFICATIONS is GRANTED");
                    startLoginActivity();
                }
                break;
            // Unknown request codes do not block startup; they go to login.
            default:
                log.info("Unexpected requestCode: " + requestCode);
                startLoginActivity();
                break;
        }
    }

    /**
     * From TIRAMISU the answer is the POST_NOTIFICATIONS runtime grant; before it, it is the
     * app-wide notification switch read through NotificationManagerCompat.
     */
    public final Boolean checkIsNotificationAllowd(){
		Boolean isNotificationAllowd = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			isNotificationAllowd = checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
		} else {
			// Check if notifications are enabled for the app
			NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
			isNotificationAllowd = notificationManagerCompat.areNotificationsEnabled();
		}
		return isNotificationAllowd;
	}
	public final void checkNotificationEnabled(){
		Boolean isNotificationAllowd = checkIsNotificationAllowd();
			// When notifications are off, the dialog sends the user to settings, and the
			// notificationLauncher callback picks up the flow on return.
			if (!isNotificationAllowd) {
				log.info("Notifications NOT Enabled");
				getBuilderForEnableNotificationService().show();
			} else {
				log.info("Notifications Enabled");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    startLoginActivity();
                }
                else {
                    // Below TIRAMISU, PermissionUtil.hasPermissions also gates the login; if it
                    // fails, PermissionUtil is started and this activity ends.
                    if (!PermissionUtil.hasPermissions(getApplicationContext())) {
                        startActivity(new Intent(getApplicationContext(), PermissionUtil.class));
                        finish();
                    } else {
                        startLoginActivity();
                    }
                }
		}
	}
	/**
	 * Builds the dialog without showing it; callers call show(). setCancelable(false) leaves the
	 * positive button as the only way to dismiss it, and that button launches the app notification
	 * settings for this package through notificationLauncher.
	 */
	public final AlertDialog.Builder getBuilderForEnableNotificationService(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
		dialog.setTitle(LoginActivity.getStringResources().getString(R.string.askForEnableNotificationServiceTitle));
		dialog.setMessage(LoginActivity.getStringResources().getString(R.string.askForEnableNotificationService));
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.askForEnableNotificationServiceButton, (dialog1, which) -> {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
				intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
				notificationLauncher.launch(intent);
			} else {
				Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
				notificationLauncher.launch(intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getPackageName()));
			}
		});
		return dialog;
	}

	/**
	 * Returns true when the permission is already granted, or below TIRAMISU on the first-time
	 * path. False means a prompt or dialog is pending. Below TIRAMISU the first-time path requests nothing.
	 */
	public final boolean requestNotificationPermission() {
        // The flag is written only in onRequestPermissionsResult after a rejection, so below
        // TIRAMISU, where no request is made, every call stays on the first-time path.
        boolean isAskedFirstTime = !getSharedPreferences("settings", MODE_PRIVATE).getBoolean("isPOST_NOTIFICATIONS_Asked", false);

        if(isAskedFirstTime) { // for 1st time
       	 	log.info("POST_NOTIFICATIONS is requestPermissions, first time");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_POST_NOTIFICATIONS);
            }
			// Example: on API 33 the system prompt is requested and false is returned; on API 30
			// nothing is requested and true is returned, so the caller goes on to
			// checkNotificationEnabled.
			return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU;
	    } else {// if permission has been asked already
	    	if ((checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)) {
                // When the system says a rationale should be shown, a dialog explains why, and its
                // OK button runs checkNotificationEnabled, which opens the settings dialog if
                // notifications are still off.
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                	AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
					dialog.setTitle(LoginActivity.getStringResources().getString(R.string.askForNotificationPermissionTitle));
                	dialog.setMessage(LoginActivity.getStringResources().getString(R.string.askForNotificationPermission));
                	dialog.setPositiveButton(R.string.ok, (dialog1, which) -> checkNotificationEnabled());
                	dialog.show();
                	return false;
                }
                else {
                    // Both outcomes of the isPOST_NOTIFICATIONS_Asked_Second check hand over to
                    // checkNotificationEnabled; only the log line differs.
                    boolean isAlreadyAsked = getSharedPreferences("settings", MODE_PRIVATE)
                            .getBoolean("isPOST_NOTIFICATIONS_Asked_Second", false);
                    if(!isAlreadyAsked) {
                        log.error("Abnormal condition!");
                        checkNotificationEnabled();
                    } else {
                        log.info("POST_NOTIFICATIONS has asked requestPermissions for second times");
                        checkNotificationEnabled();
                    }
                }
                return false;
			} else {// if permission is grant already 
                log.info("POST_NOTIFICATIONS: PERMISSION_GRANTED");
                return true;
            }
        }
    }

	/**
	 * Forwards launch data to LoginActivity in priority order: the "Message" string extra alone,
	 * else the whole extras bundle when it has a "type" string, else nothing. For example, an
	 * intent with Message="hi" and type="chat" sends only Message. Each branch finishes this
	 * activity, so back does not return to the splash.
	 */
	public final void startLoginActivity() {
		Bundle extras = getIntent().getExtras();

		if (getIntent().getStringExtra("Message") != null) {
			startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class)
					.putExtra("Message", getIntent().getStringExtra("Message")));
			log.info("Starting LoginActivity("+getIntent().getStringExtra("Message")+")");
			finish();
		} else if (extras != null && extras.getString("type") != null) {
			startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class)
					.putExtras(extras));
			log.info("Starting(2) LoginActivity");
			finish();
		} else {
			startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class));
            log.info("Starting(3) LoginActivity");
			finish();
		}
	}
}
