package com.firebase.ui.auth.ui.phone;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Stand-in for FirebaseUI's phone-number page (FirebaseUI is not on the class path here): only
 * the member the app's shared click handler touches (ClickHandler 1 clears the field's error).
 * The app never shows this page itself.
 */
public class CheckPhoneNumberFragment extends Fragment {
    public TextInputLayout mPhoneInputLayout;
}
