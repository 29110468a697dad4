/*
 * Shows and edits a restaurant's profile: name, address, phone and WhatsApp numbers with country
 * codes, working hours, website, mail, Instagram handle and logo. onCreateView picks a mode from
 * the isSplashScreen argument: read-only text views filled from RestaurantDataService, or editable
 * fields with country pickers, a phone/WhatsApp chain checkbox and logo buttons. Button, switch
 * and dialog events go to small listener classes that receive this fragment and an integer id,
 * then reach back into its public fields and methods. A logo comes from the camera or the gallery,
 * each result passes through UCrop, and the cropped file is decoded into imgRest.
 */
package com.fenmeria.activity.general;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bupos.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.hbb20.CountryCodePicker;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.services.RestaurantDataService;
import com.fenmeria.services.SettingsService;
import com.fenmeria.util.IOnBackPressed;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.ScreenOrientationManager;
import com.fenmeria.util.Util;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestauranFragment extends Fragment implements IOnBackPressed {
    public static final Logger log = LoggerFactory.getLogger(RestauranFragment.class);
    public static final LoggerUtil logger = new LoggerUtil(RestauranFragment.class);
    /**
     * Permissions checked before the image dialog is shown; also passed to requestPermissions with
     * request code 201, which onRequestPermissionsResult matches.
     */
    public static final String[] PERMISSION_CAMERA = {Manifest.permission.CAMERA};
    public RestaurantDataService dataService;
    public SettingsService settingsService;
    public ImageView imgAddRestImage, imgDeleteRestImage, imgRest;
    public EditText name, adress, phoneNumber, workingHours, website, mail, whatsapp, instagram;
    public TextView tvname, tvadress, tvphoneNumber, tvworkingHours, tvwebsite, tvmail, tvwhatsapp, tvinstagram, tvInstagramPrefix;
    /**
     * Set by getImageFile and read in onActivityResult, so a camera capture (code 610) can find
     * the file it wrote into.
     */
    public String currentPhotoPath = "";
    public FloatingActionButton fabSave;
    public SharedPreferences settingsPreferences;
    public SharedPreferences.Editor settingsEditor;
    public CheckBox cbConnectPhoneWhatsapp;
    /**
     * isSplashMode is true while the read-only views are shown; the save button's listener reads
     * it to choose between switching to edit mode and saving. The two country-change flags are
     * only set in this class.
     */
    public boolean isSplashMode, isCppChange = false, isCppWhatsappChange = false;
    /**
     * Only ccpPhone's code is saved; on load both pickers are set from that same stored code.
     */
    public CountryCodePicker ccpPhone, ccpwhatsapp;
    public ConstraintLayout clEditRestaurantPhone, clRestaurantPhone;
    /**
     * Mirrors AppData.isUseRestLogo, which holds "true" or "false" as a string.
     */
    public SwitchMaterial switchRestLogo;

    // Hides the keyboard when the done action is pressed
    public final TextView.OnEditorActionListener editorlistener = (v, actionId, event) -> {
        // Consumes only the done action (returns true); any other action returns false so the
        // field's default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            return true;
        }
        return false;
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = null;
        // Same view ids are looked up in both layouts, so everything below works with either
        // inflated view.
        if (!ScreenOrientationManager.isScreenSetForTablet) {
            view = inflater.inflate(R.layout.restaurant_data_fragment_2, container, false);
        } else {
            view = inflater.inflate(R.layout.restaurant_data_fragment_2_tablet, container, false);
        }
        // Both services come from the application's component, and the listener classes use these
        // fields directly.
        dataService = AppData.mainApplication.component.getRestaurantDataService();
        settingsService = AppData.mainApplication.component.getSettingsService();
        // The "settings" file holds the phone/WhatsApp chain flag; the save listener writes it
        // through settingsEditor.
        settingsPreferences = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        settingsEditor = settingsPreferences.edit();

        TextView adressLabel = view.findViewById(R.id.RestaurantAdress);
        TextView nameLabel = view.findViewById(R.id.RestaurantName);
        TextView websiteLabel = view.findViewById(R.id.Website);
        TextView workingHoursLabel = view.findViewById(R.id.WorkingHours);
        TextView nameLabelWphone = view.findViewById(R.id.PhoneNumber);
        TextView nameLabelWMail = view.findViewById(R.id.mail);
        imgAddRestImage = view.findViewById(R.id.imgMealAdd);
        imgDeleteRestImage = view.findViewById(R.id.imgMealDelete);
        name = view.findViewById(R.id.RestaurantNameHolder);
        adress = view.findViewById(R.id.RestaurantAdressHolder);
        phoneNumber = view.findViewById(R.id.PhoneNumberHolder);
        workingHours = view.findViewById(R.id.WorkingHoursHolder);
        website = view.findViewById(R.id.WebsiteHolder);
        mail = view.findViewById(R.id.mailHolder);
        switchRestLogo = view.findViewById(R.id.switchRestLogo);

        tvname = view.findViewById(R.id.txtRestaurantNameHolder);
        tvadress = view.findViewById(R.id.txtRestaurantAdressHolder);
        tvphoneNumber = view.findViewById(R.id.txtPhoneNumberHolder);
        tvworkingHours = view.findViewById(R.id.txtWorkingHoursHolder);
        tvwebsite = view.findViewById(R.id.txtWebsiteHolder);
        tvmail = view.findViewById(R.id.txtmailHolder);
        imgRest = view.findViewById(R.id.imgRest);
        cbConnectPhoneWhatsapp = view.findViewById(R.id.cbConnect);
        whatsapp = view.findViewById(R.id.WhatsppHolder);
        instagram = view.findViewById(R.id.InstagramHolder);
        tvwhatsapp = view.findViewById(R.id.txtWhatsppHolder);
        tvInstagramPrefix = view.findViewById(R.id.tvInstagramPrefix);
        tvinstagram = view.findViewById(R.id.txtInstagramHolder);
        LinearLayout llWhatsapp = view.findViewById(R.id.llwhatsapp);
        ccpPhone = view.findViewById(R.id.ccpPhone);
        ccpwhatsapp = view.findViewById(R.id.ccpwhatsapp);
        fabSave = view.findViewById(R.id.fabSave);

        // Any change of country on either picker sets its flag; nothing is reset here.
        ccpPhone.setOnCountryChangeListener(() -> isCppChange = true);
        ccpwhatsapp.setOnCountryChangeListener(() -> isCppWhatsappChange = true);

        // The thumb is tinted to match the stored state before the listener is attached, so this
        // initial setChecked does not run the subscription check.
        if (AppData.isUseRestLogo.equals("true")) {
            switchRestLogo.getThumbDrawable().setColorFilter(ContextCompat.getColor(requireContext(), R.color.login_text_color), PorterDuff.Mode.SRC_IN);
            switchRestLogo.setChecked(true);
        } else {
            switchRestLogo.getThumbDrawable().setColorFilter(ContextCompat.getColor(requireContext(), R.color.Gray), PorterDuff.Mode.SRC_IN);
            switchRestLogo.setChecked(false);
        }

        // Id 0 selects the logo-toggle branch of the checked-change listener, id 1 the chain
        // branch.
        switchRestLogo.setOnCheckedChangeListener(new RestauranFragmentCheckedChangeListener(this, 0));

        // Id 0 adds a logo (after a subscription check), id 1 replaces the shown logo with a
        // bundled default.
        imgAddRestImage.setOnClickListener(new RestauranFragmentClickListener(this, 0));
        imgDeleteRestImage.setOnClickListener(new RestauranFragmentClickListener(this, 1));

        // clRestaurantPhone and clEditRestaurantPhone are looked up on small screens, where the
        // screen-size branches below use them; both layouts hold them.
        if (AppData.screenSize < AppData.screenSizeLimit) {
            ScrollView svRestData = (ScrollView) view.findViewById(R.id.svRestData);
            clRestaurantPhone = (ConstraintLayout) view.findViewById(R.id.clRestaurantPhone);
            clEditRestaurantPhone = (ConstraintLayout) view.findViewById(R.id.clEditRestaurantPhone);
        }

        // A missing key reads as false, so a fragment created without isSplashScreen opens
        // read-only; getArguments() must not be null here.
        if (!getArguments().getBoolean("isSplashScreen")) {
            isSplashMode = true;
            tvname.setVisibility(View.VISIBLE);
            tvadress.setVisibility(View.VISIBLE);
            tvphoneNumber.setVisibility(View.VISIBLE);
            tvworkingHours.setVisibility(View.VISIBLE);
            tvwebsite.setVisibility(View.VISIBLE);
            cbConnectPhoneWhatsapp.setVisibility(View.GONE);
            name.setVisibility(View.GONE);
            adress.setVisibility(View.GONE);
            phoneNumber.setVisibility(View.INVISIBLE);
            imgAddRestImage.setVisibility(View.GONE);
            workingHours.setVisibility(View.GONE);
            website.setVisibility(View.GONE);

            whatsapp.setVisibility(View.INVISIBLE);
            instagram.setVisibility(View.GONE);
            tvInstagramPrefix.setVisibility(View.GONE);
            tvinstagram.setVisibility(View.VISIBLE);
            mail.setVisibility(View.GONE);
            tvmail.setVisibility(View.VISIBLE);
            // The phone containers were only looked up under this same screen-size condition, so
            // they are touched only inside it.
            if (AppData.screenSize < AppData.screenSizeLimit) {
                clEditRestaurantPhone.setVisibility(View.INVISIBLE);
                clRestaurantPhone.setVisibility(View.VISIBLE);
                ccpPhone.setVisibility(View.INVISIBLE);
                ccpwhatsapp.setVisibility(View.INVISIBLE);
            } else {
                ccpPhone.setVisibility(View.GONE);
                ccpwhatsapp.setVisibility(View.GONE);
            }

            tvname.setText(dataService.getName());
            tvadress.setText(dataService.getAdress());
            // The display format is "+" then the code then a space, e.g. code "1" and number
            // "5550100" give "+1 5550100".
            tvphoneNumber.setText("+" + dataService.getData().getCountryCode() + " " + dataService.getPhoneNumber());
            tvworkingHours.setText(dataService.getWorkingHours());
            tvwebsite.setText(dataService.getWebsite());
            tvmail.setText(dataService.getData().getMail() != null ? dataService.getData().getMail() : "");

            if (dataService.getData().getInstagram() != null) {
                tvinstagram.setText("instagram.com/" + dataService.getData().getInstagram().replace("https://www.", "").replace("instagram.com/", "").replace("/", ""));
            } else {
                tvinstagram.setText("");
            }
            if (dataService.getData().getWhatsapp() != null) {
                tvwhatsapp.setText("+" + dataService.getData().getCountryCode() + " " + dataService.getData().getWhatsapp());
            } else {
                tvwhatsapp.setText("");
            }
            // The logo is stored as encoded image bytes; with none stored, imgRest keeps the
            // layout's own image.
            if (dataService.getimgRest() != null) {
                Bitmap bmp = BitmapFactory.decodeByteArray(dataService.getimgRest(), 0, dataService.getimgRest().length);
                imgRest.setImageBitmap(bmp);
            }
            // In read-only mode the floating button shows an edit icon; its click switches to edit
            // mode.
            fabSave.setImageResource(R.drawable.edit_icon);
        } else {
            isSplashMode = false;
            // Any failure while filling the editors (for example a non-numeric country code in
            // parseInt) is logged, and the fields after the failing step stay unset.
            try {
                tvname.setVisibility(View.GONE);
                tvadress.setVisibility(View.GONE);
                tvphoneNumber.setVisibility(View.INVISIBLE);
                tvworkingHours.setVisibility(View.GONE);
                tvwebsite.setVisibility(View.GONE);
                tvwhatsapp.setVisibility(View.INVISIBLE);
                tvinstagram.setVisibility(View.GONE);
                cbConnectPhoneWhatsapp.setVisibility(View.VISIBLE);
                name.setVisibility(View.VISIBLE);
                adress.setVisibility(View.VISIBLE);
                phoneNumber.setVisibility(View.VISIBLE);
                ccpPhone.setVisibility(View.VISIBLE);
                ccpwhatsapp.setVisibility(View.VISIBLE);
                workingHours.setVisibility(View.VISIBLE);
                website.setVisibility(View.VISIBLE);
                imgAddRestImage.setVisibility(View.VISIBLE);

                whatsapp.setVisibility(View.VISIBLE);
                instagram.setVisibility(View.VISIBLE);
                tvInstagramPrefix.setVisibility(View.VISIBLE);
                mail.setVisibility(View.VISIBLE);
                tvmail.setVisibility(View.GONE);
                if (AppData.screenSize < AppData.screenSizeLimit) {
                    clEditRestaurantPhone.setVisibility(View.VISIBLE);
                    clRestaurantPhone.setVisibility(View.INVISIBLE);
                }
                name.setText(dataService.getName());
                adress.setText(dataService.getAdress());
                phoneNumber.setText(dataService.getPhoneNumber());
                workingHours.setText(dataService.getWorkingHours());
                website.setText(dataService.getWebsite());
                mail.setText(dataService.getData().getMail() != null ? dataService.getData().getMail() : "");
                // The chain flag is restored from preferences before the country pickers are set,
                // so in chained mode the WhatsApp picker copies ccpPhone's country as it is at
                // that point.
                cbConnectPhoneWhatsapp.setChecked(settingsPreferences.getBoolean("isRestDataWhtsppPhoneChained", false));
                configureViewsByChainStatus(cbConnectPhoneWhatsapp.isChecked());

                // An empty or null code leaves both pickers at their default country; "44" would
                // set both to the country with dialing code 44.
                if (dataService.getData().getCountryCode() != null && !dataService.getData().getCountryCode().equals("")) {
                    ccpPhone.setCountryForPhoneCode(Integer.parseInt(dataService.getData().getCountryCode()));
                    ccpwhatsapp.setCountryForPhoneCode(Integer.parseInt(dataService.getData().getCountryCode()));
                }

                if (dataService.getData().getInstagram() != null) {
                    // The editor holds only the handle; the prefix is shown by tvInstagramPrefix.
                    instagram.setText(dataService.getData().getInstagram().replace("https://www.", "").replace("instagram.com/", "").replace("/", ""));
                } else {
                    instagram.setText("");
                }

                if (dataService.getData().getWhatsapp() != null) {
                    whatsapp.setText(dataService.getData().getWhatsapp());
                } else {
                    whatsapp.setText("");
                }

                if (dataService.getimgRest() != null) {
                    Bitmap bmp = BitmapFactory.decodeByteArray(dataService.getimgRest(), 0, dataService.getimgRest().length);
                    imgRest.setImageBitmap(bmp);
                }
                fabSave.setImageResource(R.drawable.save_icon);
            } catch (Throwable e) {
                e.printStackTrace();
                log.info("getting restaurantData from database error " + e.getMessage());

                String errorStackTrace = Util.getErrorMsg(e);
                logger.recordException("viewSplashScreen", errorStackTrace, e);
            }
        }

        // Mail and website fields get no done-action listener and keep the default editor
        // behaviour.
        name.setOnEditorActionListener(editorlistener);
        adress.setOnEditorActionListener(editorlistener);
        phoneNumber.setOnEditorActionListener(editorlistener);
        workingHours.setOnEditorActionListener(editorlistener);
        whatsapp.setOnEditorActionListener(editorlistener);
        instagram.setOnEditorActionListener(editorlistener);

        // Id 2 opens the shown website, id 3 is the save/edit button; the checkbox listener with
        // id 1 calls configureViewsByChainStatus.
        tvwebsite.setOnClickListener(new RestauranFragmentClickListener(this, 2));
        fabSave.setOnClickListener(new RestauranFragmentClickListener(this, 3));
        cbConnectPhoneWhatsapp.setOnCheckedChangeListener(new RestauranFragmentCheckedChangeListener(this, 1));
        // Keeps the WhatsApp number in step with the phone number while they are chained
        phoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // While chained every edit of the phone number is copied into the WhatsApp field,
                // which configureViewsByChainStatus has disabled.
                if (cbConnectPhoneWhatsapp.isChecked()) {
                    whatsapp.setText(s);
                }
            }
        });

        return view;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Chained: WhatsApp takes the phone text and country and is locked grey. Unchained: the field
     * and picker are re-enabled, keeping whatever text was copied last.
     */
    public void configureViewsByChainStatus(boolean isChained) {
        if (isChained) {
            whatsapp.setText(phoneNumber.getText());
            whatsapp.setTextColor(LoginActivity.getStringResources().getColor(R.color.Gray));
            whatsapp.setEnabled(false);
            ccpwhatsapp.setCcpClickable(false);
            // Copies by country name code, so the WhatsApp picker shows the same country rather
            // than only the same dialing code.
            ccpwhatsapp.setCountryForNameCode(ccpPhone.getSelectedCountryNameCode());
        } else {
            ccpwhatsapp.setCcpClickable(true);
            whatsapp.setEnabled(true);
            whatsapp.setTextColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
        }
    }

    /**
     * Opens the camera/gallery chooser if the camera permission is held; otherwise shows an
     * explanation whose OK button requests it.
     */
    public void addLogo() {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // Dialog ids 3 and 4 go to the camera and gallery actions of
            // RestauranFragmentDialogClickListener.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
            View addImageView = null;
            if (!ScreenOrientationManager.isScreenSetForTablet) {
                addImageView = getLayoutInflater().inflate(R.layout.dialog_addimage, null);
            } else {
                addImageView = getLayoutInflater().inflate(R.layout.dialog_addimage_big, null);
            }
            builder.setView(addImageView);

            Button addImageGallery = (Button) addImageView.findViewById(R.id.btnpickgallery);
            Button addImageCamera = (Button) addImageView.findViewById(R.id.btntakepic);
            Button addImageCancel = (Button) addImageView.findViewById(R.id.btncancel);

            AlertDialog dialog = builder.create();
            addImageCamera.setOnClickListener(new RestauranFragmentDialogClickListener(this, dialog, 3));
            addImageCancel.setOnClickListener((View v) -> dialog.dismiss());
            addImageGallery.setOnClickListener(new RestauranFragmentDialogClickListener(this, dialog, 4));
            dialog.show();
        } else {
            // Rechecks each permission in PERMISSION_CAMERA; the first one missing stops the loop.
            boolean hasPermissions = true;
            for (String permission : PERMISSION_CAMERA) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        permission) != PackageManager.PERMISSION_GRANTED) {
                    hasPermissions = false;
                    break;
                }
            }
            if (!hasPermissions) {
                // The explanation can't be cancelled, so the only way out is OK, which calls
                // requestPermissions and leads to onRequestPermissionsResult with code 201.
                AlertDialog.Builder permissionDialogBuilder = new AlertDialog.Builder(getActivity());
                permissionDialogBuilder.setMessage(LoginActivity.getStringResources().getString(R.string.restimgpermission) + "\n" +
                                LoginActivity.getStringResources().getString(R.string.mealMan4) + "\n" + LoginActivity.getStringResources().getString(R.string.mealMan5))
                        .setCancelable(false)
                        .setPositiveButton(LoginActivity.getStringResources().getString(R.string.ok), (dialog, id) -> {
                            /*
                             * Displaying a dialog box just to firstly ask the user to
                             * grant the required permissions and when they click on OK then we
                             * call requestPermissions
                             */
                            requestPermissions(PERMISSION_CAMERA, 201);
                        });
                AlertDialog permissionAlert = permissionDialogBuilder.create();
                permissionAlert.show();
                return;
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
                View addImageView = null;
                if (!ScreenOrientationManager.isScreenSetForTablet) {
                    addImageView = getLayoutInflater().inflate(R.layout.dialog_addimage, null);
                } else {
                    addImageView = getLayoutInflater().inflate(R.layout.dialog_addimage_big, null);
                }
                builder.setView(addImageView);

                Button addImageGallery = (Button) addImageView.findViewById(R.id.btnpickgallery);
                Button addImageCamera = (Button) addImageView.findViewById(R.id.btntakepic);
                Button addImageCancel = (Button) addImageView.findViewById(R.id.btncancel);

                AlertDialog dialog = builder.create();
                // Ids 1 and 2 map to the same camera and gallery actions as 3 and 4.
                addImageCamera.setOnClickListener(new RestauranFragmentDialogClickListener(this, dialog, 1));
                addImageCancel.setOnClickListener((View v) -> dialog.dismiss());
                addImageGallery.setOnClickListener(new RestauranFragmentDialogClickListener(this, dialog, 2));
                dialog.show();
            }
        }
    }

    /**
     * Creates an empty file such as "JPEG_123_.jpg" in the images directory, with the current
     * milliseconds in the name, and records its path in currentPhotoPath.
     */
    public File getImageFile() {
        String imageFileName = "JPEG_" + System.currentTimeMillis() + "_";
        String imageFilePath = Constants.DIRECTORY_IMAGE_FILES;
        File storageDir = new File(imageFilePath);

        File imageFile = new File(storageDir, imageFileName + ".jpg");
        try {
            // mkdirs has no effect if the directory already exists; an IOException from
            // createNewFile is logged and the File is still returned.
            storageDir.mkdirs();
            imageFile.createNewFile();
        } catch (IOException ex) {
            String errorStackTrace = Util.getErrorMsg(ex);
            logger.recordException("getImageFile", errorStackTrace, ex);
        }
        currentPhotoPath = imageFile.getPath();
        return imageFile;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean permissionAccepted = true;
        switch (requestCode) {
            case 201:
                for (String permission : PERMISSION_CAMERA) {
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            permission) != PackageManager.PERMISSION_GRANTED) {
                        permissionAccepted = false;
                        return;
                    }
                }
                /*
                 * This gets executed only when user accepts the permissions on
                 * the displayed custom dialog.
                 */
                if (permissionAccepted) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
                    View addImageView = null;
                    if (!ScreenOrientationManager.isScreenSetForTablet) {
                        addImageView = getLayoutInflater().inflate(R.layout.dialog_addimage, null);
                    } else {
                        addImageView = getLayoutInflater().inflate(R.layout.dialog_addimage_big, null);
                    }
                    builder.setView(addImageView);

                    Button addImageGallery = (Button) addImageView.findViewById(R.id.btnpickgallery);
                    Button addImageCamera = (Button) addImageView.findViewById(R.id.btntakepic);
                    Button addImageCancel = (Button) addImageView.findViewById(R.id.btncancel);

                    AlertDialog dialog = builder.create();
                    // Ids 0 and 5 map to the camera and gallery actions as well.
                    addImageCamera.setOnClickListener(new RestauranFragmentDialogClickListener(this, dialog, 0));
                    addImageCancel.setOnClickListener((View v) -> dialog.dismiss());
                    addImageGallery.setOnClickListener(new RestauranFragmentDialogClickListener(this, dialog, 5));
                    dialog.show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 610: camera capture, 609: gallery pick
        if (requestCode == 610 && resultCode == Activity.RESULT_OK) {
            // The captured file is both crop source and destination, so the crop overwrites the
            // photo in place.
            Uri imgUri = Uri.fromFile(new File(currentPhotoPath));
            openCropActivity(imgUri, imgUri);
        }

        // UCrop delivers its result under UCrop.REQUEST_CROP; the output URI must resolve to a
        // local file path to be read.
        if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    final Uri resultUri = UCrop.getOutput(intent);
                    try {
                        // Only local files are read; remote paths leave the file unset
                        File resultFile = null;
                        String path;
                        // The assignment inside the condition runs only when resultUri is
                        // non-null.
                        if (resultUri != null && (path = FileUtils.getPath(getActivity(), resultUri)) != null
                                && !path.startsWith("http://") && !path.startsWith("https://")) {
                            resultFile = new File(path);
                        }
                        Bitmap bmImg;
                        // When resultFile stayed null, FileInputStream throws, the catch below
                        // records it and imgRest is left unchanged.
                        try (FileInputStream resultStream = new FileInputStream(resultFile)) {
                            bmImg = BitmapFactory.decodeStream(resultStream);
                        }

                        imgRest.setImageBitmap(bmImg);
                    } catch (Exception ex) {
                        String errorStackTrace = Util.getErrorMsg(ex);
                        logger.recordException("showImage", errorStackTrace, ex);
                    }
                }
            }
        } else if (requestCode == 609 && resultCode == Activity.RESULT_OK) {
            if (intent != null)
            {
                try {
                    // The gallery picture is cropped into a fresh file from getImageFile, leaving
                    // the source untouched.
                    openCropActivity(intent.getData(), Uri.fromFile(getImageFile()));
                } catch (Exception ex) {
                    String errorStackTrace = Util.getErrorMsg(ex);
                    logger.recordException("onActivityResult", errorStackTrace, ex);
                }
            }
        }
    }

    /**
     * Started from the hosting activity with request code 609, the gallery branch of
     * onActivityResult.
     */
    public void openImagesDocument() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        requireActivity().startActivityForResult(Intent.createChooser(intent, "Select Picture"),
                609);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resize mode while this screen is shown keeps the lower fields reachable above the
        // keyboard.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onPause() {
        // Restores pan mode before the fragment leaves, so other screens in the activity don't
        // inherit resize.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onPause();
    }

    /**
     * Crops sourceUri into destinationUri as a PNG at quality 100, with a free-form frame and
     * themed toolbar colours.
     */
    public void openCropActivity(Uri sourceUri, Uri destinationUri) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionQuality(100);
        options.setCropFrameColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
        options.setToolbarColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setToolbarWidgetColor(LoginActivity.getStringResources().getColor(R.color.White));
        options.setFreeStyleCropEnabled(true);

        // Results larger than 1200 by 900 are scaled down to fit; the crop starts from the
        // activity, so its result arrives under UCrop.REQUEST_CROP.
        UCrop.of(sourceUri, destinationUri)
                .withMaxResultSize(1200, 900)
                .withOptions(options)
                .start(requireActivity());
    }

    /**
     * Creates the target file first, so currentPhotoPath is set before the camera returns with
     * code 610.
     */
    public void openCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File image = getImageFile();
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(requireActivity(),
                        "com.bupos.provider", image);
            } else {
                uri = Uri.fromFile(image);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            requireActivity().startActivityForResult(intent, 610);
        }catch (ActivityNotFoundException e){
            // If no camera app handles the intent, a toast is shown through
            // RestauranFragmentNoActivityRunnable.
            requireActivity().runOnUiThread(new RestauranFragmentNoActivityRunnable(this,1));
            log.info(e.getMessage());
        }
    }
}
