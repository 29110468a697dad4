// Stand-in for the Firebase codelab's sign-in screen (a sample app's class, not a library): a plain Activity that the
// chat screen names as the place to sign in.
package com.google.firebase.codelab.friendlychat;

import android.app.Activity;

public class SignInActivity extends Activity {
}
