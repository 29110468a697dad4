/*
 * Runs the admin screen for menus, switching one shared form between making a new menu and
 * changing a stored one. onCreateView binds the views, takes the services from the app component,
 * registers this fragment as the admin menu item observer and wires every control, then calls
 * cleanScreen. cleanScreen and openMenu swap the form's mode through menuselected, the verify
 * button's tag and AppData.menu. The content dialogs change AppData.menu and call back into
 * RefreshData to redraw it. Images go from the gallery or the camera through onActivityResult into
 * a crop, and the cropped result is shown in imgMenu.
 */
package com.fenmeria.activity.menumanagement;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.LoginActivityClickListener;
import com.fenmeria.activity.report.ItemSelectedListener;
import com.fenmeria.adminObservers.AdminMenuItemObserver;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealCategory;
import com.fenmeria.model.Menu;
import com.fenmeria.model.MenuContentShow;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.MenuServiceImpl;
import com.fenmeria.services.OrderService;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.fenmeria.activity.mealmanagement.MealDetailActivity;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The menus screen of the admin drawer: the menus as cards, and in the sliding panel the form of
 * a new or the selected menu (name, description, prices, prepare time, category, image, sale
 * flags) with its content: meal selections, promotion selections and option groups, built in the
 * product and option dialogs. The buttons act through MenuManagementActionListener.
 */
public class MenuManagementFragment extends Fragment implements AdminMenuItemObserver {
    public static final Logger log = LoggerFactory.getLogger(MenuManagementFragment.class);
    public static final LoggerUtil logger = new LoggerUtil(MenuManagementFragment.class);
    public static final String[] PERMISSION_CAMERA = {Manifest.permission.CAMERA};
    /** Names of the meal categories in the order of the category spinner. */
    public static ArrayList<String> categoryNameList = new ArrayList<>();

    /**
     * Taken from the app component in onCreateView; they stay null if that setup fails, which
     * MenuEditorFragment checks before loading a menu.
     */
    public MenuServiceImpl menuService;
    public OrderService orderService;
    public MealCategoryServiceImpl mealCategoryService;

    /** The stored menu open in the form; null while a new menu is being made. */
    public Menu menuselected;
    /**
     * Category id for the form: cleanScreen sets it from the first spinner entry, openMenu from
     * the opened menu.
     */
    public long childMealCategoryId;
    /**
     * Holds the camera output uri, or the picked image uri when the gallery is used;
     * mDestinationUri is the crop target for a picked image.
     */
    public Uri mSourceUri;
    public Uri mDestinationUri;
    /**
     * Path of the file last made by getImageFile; the camera branch of onActivityResult crops this
     * file.
     */
    public String currentPhotoPath = "";

    /**
     * Sliding panel that holds the form; cleanScreen collapses it and openMenu expands it.
     */
    public SlidingUpPanelLayout mLayout;
    public GridView listView;
    public LinearLayout llInfo;
    public TextView info;
    public EditText txtName;
    public EditText txtDesc;
    public EditText txtPrice;
    public EditText txtDiscountPrice;
    public EditText txtPrepareTime;
    public CheckBox chkEnabled;
    public CheckBox chkEnabledonline;
    public ImageView imgMenu;
    public ImageView imgMenuAdd;
    public ImageView imgMenuDelete;
    public LinearLayout layoutImageAdd;
    public LinearLayout layoutImageRemove;
    public Button btnVerify;
    public Button btnUpdate;
    public Spinner spnCategory;
    public ExpandableListView contentList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_management, container, false);
        mLayout = view.findViewById(R.id.sliding_layout);
        listView = view.findViewById(R.id.gridMenus);
        llInfo = view.findViewById(R.id.llInfo);
        info = view.findViewById(R.id.info);
        txtName = view.findViewById(R.id.txtName);
        txtDesc = view.findViewById(R.id.txtDesc);
        txtPrice = view.findViewById(R.id.txtPrice);
        txtDiscountPrice = view.findViewById(R.id.txtDiscountPrice);
        txtPrepareTime = view.findViewById(R.id.txtPrepareTime);
        chkEnabled = view.findViewById(R.id.chkEnabled);
        chkEnabledonline = view.findViewById(R.id.chkEnabledonline);
        imgMenu = view.findViewById(R.id.imgMenu);
        imgMenuAdd = view.findViewById(R.id.imgMenuAdd);
        imgMenuDelete = view.findViewById(R.id.imgMenuDelete);
        layoutImageAdd = view.findViewById(R.id.layoutImageAdd);
        layoutImageRemove = view.findViewById(R.id.layoutImageRemove);
        btnVerify = view.findViewById(R.id.btnVerify);
        btnUpdate = view.findViewById(R.id.btnUpdate);
        spnCategory = view.findViewById(R.id.spnCategory);
        contentList = view.findViewById(R.id.contentList);
        // A failure anywhere in the setup is logged and the view is still returned, possibly with
        // only part of it wired.
        try {
            // The cast throws if the component returns another menu service type; the catch below
            // logs that.
            menuService = (MenuServiceImpl) AppData.mainApplication.component.getMenuService();
            orderService = AppData.mainApplication.component.getOrderService();
            mealCategoryService = AppData.mainApplication.component.getMealCategoryService();
            // An admin fragment manager that is already set is kept, not replaced by this
            // activity's.
            if (AppData.adminFragManager == null) {
                AppData.adminFragManager = requireActivity().getSupportFragmentManager();
            }
            // Clearing first leaves this fragment as the only registered admin menu item observer;
            // onDestroyView takes it out again.
            AppData.mAdminMenuItemObservers.clear();
            AppData.mAdminMenuItemObservers.add(this);

            // Rebuilt on each view creation, so index i of the spinner is the i-th category of
            // getMealCategoryList; cleanScreen and openMenu rely on that order.
            categoryNameList = new ArrayList<>();
            for (MealCategory category : mealCategoryService.getMealCategoryList()) {
                categoryNameList.add(category.getCategoryName());
            }
            spnCategory.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.spinner_textview, categoryNameList));
            spnCategory.setOnItemSelectedListener(new ItemSelectedListener(this, 3));

            // Each control gets its own MenuManagementActionListener whose code tells the listener
            // which action to run.
            layoutImageRemove.setOnClickListener(new MenuManagementActionListener(this, 0));
            view.findViewById(R.id.btnMenuHelp).setOnClickListener(new MenuManagementActionListener(this, 1));
            view.findViewById(R.id.btnAddContent).setOnClickListener(new MenuManagementActionListener(this, 2));
            imgMenuAdd.setOnClickListener(new MenuManagementActionListener(this, 3));
            imgMenuDelete.setOnClickListener(new MenuManagementActionListener(this, 4));
            layoutImageAdd.setOnClickListener(new MenuManagementActionListener(this, 5));
            btnVerify.setOnClickListener(new MenuManagementActionListener(this, 6));
            btnUpdate.setOnClickListener(new MenuManagementActionListener(this, 7));
            view.findViewById(R.id.btnCancel).setOnClickListener(new MenuManagementActionListener(this, 8));

            MenuManagementPanelListener panelListener = new MenuManagementPanelListener(this);
            mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {
                }

                @Override
                public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                                                SlidingUpPanelLayout.PanelState newState) {
                    // The listener takes the app's own copy of the panel states.
                    panelListener.onPanelStateChanged(com.fenmeria.util.slidinguppanel.PanelState.valueOf(newState.name()));
                }
            });
            AppData.fragmentPos = 22;
            // Runs last because it needs every view bound and the services set above.
            cleanScreen();
        } catch (Throwable e) {
            logger.recordException("onCreateView", Util.getErrorMsg(e), e);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        AppData.mAdminMenuItemObservers.remove(this);
        super.onDestroyView();
    }

    /** Empties the form for a new menu, closes the panel and lists the stored menus. */
    public void cleanScreen() {
        // A null menuselected marks new-menu mode; openMenu sets it to the opened menu.
        menuselected = null;
        // A fresh menu with an empty item list, so the content dialogs can add items before the
        // menu is first saved.
        AppData.menu = new Menu();
        AppData.menu.setMenuItemList(new ArrayList<>());
        txtName.setText("");
        txtName.setError(null);
        txtDesc.setText("");
        txtPrice.setText("");
        txtPrice.setError(null);
        txtDiscountPrice.setText("");
        txtPrepareTime.setText("");
        chkEnabled.setChecked(true);
        chkEnabledonline.setChecked(false);
        imgMenu.setImageDrawable(null);
        layoutImageRemove.setVisibility(View.GONE);
        layoutImageAdd.setVisibility(View.VISIBLE);
        // The tag goes with the mode: "Add Menu" here, "Delete Menu" in openMenu; the button text
        // follows it.
        btnVerify.setTag("Add Menu");
        btnVerify.setText(R.string.add);
        btnUpdate.setVisibility(View.GONE);
        info.setText(R.string.addnewMenu);
        llInfo.setVisibility(View.VISIBLE);
        // With no categories the spinner and childMealCategoryId keep whatever they held.
        if (!categoryNameList.isEmpty()) {
            spnCategory.setSelection(0);
            // The name is mapped back to its id through the category service.
            childMealCategoryId = mealCategoryService.getId(categoryNameList.get(0));
        }
        // Clears the content list by drawing the new, empty menu.
        RefreshData(AppData.menu);
        // Collapses only when the panel is in another state.
        if (mLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        // The cards are rebuilt from the service on each reset, so a saved or deleted menu shows
        // at once.
        listView.setAdapter(new MenuFragmentAdapter(requireContext(), menuService.getMenuList()));
    }

    /** Opens a stored menu in the form for changing or deleting it. */
    public void openMenu(Menu menu) {
        // AppData.menu is the very object passed in, so the content dialogs change this menu
        // directly.
        menuselected = menu;
        AppData.menu = menu;
        // A menu without an item list gets an empty one so the dialogs can add to it.
        if (AppData.menu.getMenuItemList() == null) {
            AppData.menu.setMenuItemList(new ArrayList<>());
        }
        txtName.setText(menu.getMenuName());
        txtDesc.setText(menu.getDescription());
        txtPrice.setText(Util.FormatDecimalNoGrouping(menu.getMenuPrice()));
        // A discount price of zero and a prepare time of zero show as empty fields, not as 0.
        txtDiscountPrice.setText(menu.getDiscountPrice() == 0 ? "" : Util.FormatDecimalNoGrouping(menu.getDiscountPrice()));
        txtPrepareTime.setText(menu.getPrepare_time() == 0 ? "" : String.valueOf(menu.getPrepare_time()));
        chkEnabled.setChecked(menu.getEnabled() == 1);
        chkEnabledonline.setChecked(menu.getOnline_enabled() == 1);
        childMealCategoryId = menu.getCategoryId();
        // Category goes id to name to spinner index; a name not in the list gives -1, which leaves
        // the spinner as it was while childMealCategoryId already holds the menu's id.
        String categoryName = mealCategoryService.getName(menu.getCategoryId());
        int index = categoryNameList.indexOf(categoryName);
        if (index >= 0) {
            spnCategory.setSelection(index);
        }
        // Without image bytes, the image view and the add and remove buttons are left as they
        // were.
        if (menu.getImgData() != null && menu.getImgData().length > 0) {
            imgMenu.setImageBitmap(BitmapFactory.decodeByteArray(menu.getImgData(), 0, menu.getImgData().length));
            layoutImageRemove.setVisibility(View.VISIBLE);
            layoutImageAdd.setVisibility(View.GONE);
        }
        btnVerify.setTag("Delete Menu");
        btnVerify.setText(R.string.delete);
        btnUpdate.setVisibility(View.VISIBLE);
        info.setText(menu.getMenuName());
        RefreshData(menu);
        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    /** Shows the content of menu: each menu item with its meals or options. */
    public void RefreshData(Menu menu) {
        // A null item list is drawn as empty.
        List<Menu.Menu_Item> items = menu.getMenuItemList() == null ? new ArrayList<>() : menu.getMenuItemList();
        // The headers keep the menu's item order; each header's rows are its products first, then
        // its options, each row carrying the item's type. An item with two products and one option
        // gives three rows: two with meal ids, one with a name.
        ArrayList<Menu.Menu_Item> headers = new ArrayList<>(items);
        HashMap<Menu.Menu_Item, List<MenuContentShow>> children = new HashMap<>();
        for (Menu.Menu_Item item : headers) {
            ArrayList<MenuContentShow> rows = new ArrayList<>();
            if (item.getMenuProductsList() != null) {
                for (Menu.Menu_Item.Menu_Products product : item.getMenuProductsList()) {
                    MenuContentShow row = new MenuContentShow();
                    row.setContentType(item.getType());
                    row.setMealId(product.getMealId());
                    row.setExtraPrice(product.getExtraPrice());
                    rows.add(row);
                }
            }
            if (item.getMenuOptionsList() != null) {
                for (Menu.Menu_Item.Menu_Options option : item.getMenuOptionsList()) {
                    MenuContentShow row = new MenuContentShow();
                    row.setContentType(item.getType());
                    row.setName(option.getName());
                    row.setExtraPrice(option.getExtraPrice());
                    rows.add(row);
                }
            }
            children.put(item, rows);
        }
        // A new adapter on each call, so the list always matches the current items.
        contentList.setAdapter(new MenuContentDetailAdapter(requireContext(), headers, children));
    }

    /**
     * A menu item's edit, delete or option icon in the content list: SELECT opens its dialog,
     * DELETE asks before removing it, OPTION adds an option group to it.
     */
    public void onDataChanged(Menu.Menu_Item menuItem, String action) {
        long menuId = AppData.menu.getMenuId();
        if ("SELECT".equals(action)) {
            // The item being edited is kept in AppData.updateMenuItem before its dialog opens;
            // selectContentType puts a fresh empty item there instead.
            AppData.updateMenuItem = menuItem;
            // Meal and promotion items open the product dialog, every other type opens the option
            // dialog; both receive UPDATE_ITEM and the item's position.
            if (menuItem.getType() == Constants.MenuItemType.MEAL_SELECTION.getCode()
                    || menuItem.getType() == Constants.MenuItemType.PROMO_MEAL_SELECTION.getCode()) {
                showProductDialog(MenuProductContentFragment.newInstance(menuId, menuItem.getMenuItemId(),
                        Constants.MenuOperation.UPDATE_ITEM.getDescription(), menuItem.getPosition()), menuItem.getType());
            } else {
                showOptionDialog(MenuOptionContentFragment.newInstance(menuId, menuItem.getMenuItemId(),
                        Constants.MenuOperation.UPDATE_ITEM.getDescription(), menuItem.getPosition()));
            }
        } else if ("DELETE".equals(action)) {
            // A confirmation dialog; its confirm button is handled by LoginActivityClickListener
            // with code 25, the item and the dialog.
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_2button, null);
            AlertDialog dialog = new AlertDialog.Builder(requireContext()).setView(dialogView).create();
            ((TextView) dialogView.findViewById(R.id.txtMessage))
                    .setText(menuItem.getName() + " " + getString(R.string.MealManagement_Alert3));
            dialogView.findViewById(R.id.confirm_button).setOnClickListener(
                    new LoginActivityClickListener(this, 25, menuItem, dialog));
            dialogView.findViewById(R.id.cancel_button).setOnClickListener(v -> dialog.dismiss());
            dialog.show();
        } else if ("OPTION".equals(action)) {
            // OPTION opens the option dialog with ADD_MEAL_OPTION and the item's position.
            showOptionDialog(MenuOptionContentFragment.newInstance(menuId, menuItem.getMenuItemId(),
                    Constants.MenuOperation.ADD_MEAL_OPTION.getDescription(), menuItem.getPosition()));
        }
    }

    /** The content type picked in the content dialog: 0 meals, 1 promotion meals, 2 options. */
    public void selectContentType(int type) {
        AppData.updateMenuItem = new Menu.Menu_Item();
        long menuId = AppData.menu.getMenuId();
        if (type == 0) {
            // An id of -1, an empty action and a position of -1 open the dialog for new content.
            showProductDialog(MenuProductContentFragment.newInstance(menuId, -1, "", -1),
                    Constants.MenuItemType.MEAL_SELECTION.getCode());
        } else if (type == 1) {
            showProductDialog(MenuProductContentFragment.newInstance(menuId, -1, "", -1),
                    Constants.MenuItemType.PROMO_MEAL_SELECTION.getCode());
        } else {
            showOptionDialog(MenuOptionContentFragment.newInstance(menuId, -1,
                    Constants.MenuOperation.ADD_MENU_OPTION.getDescription(), -1));
        }
    }

    private void showProductDialog(MenuProductContentFragment dialog, int selection) {
        // The product dialog reads its item type from "selection".
        dialog.getArguments().putInt("selection", selection);
        // When the dialog completes, the content list is redrawn from the menu it passes back.
        dialog.menuContentListener = this::RefreshData;
        dialog.show(getChildFragmentManager(), "MENU_PRODUCT_CONTENT");
    }

    private void showOptionDialog(MenuOptionContentFragment dialog) {
        dialog.menuContentListener = this::RefreshData;
        dialog.show(getChildFragmentManager(), "MENU_OPTION_CONTENT");
    }

    /**
     * Opens the image picker; onActivityResult matches its result by request code 609.
     */
    public void openImagesDocument() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        requireActivity().startActivityForResult(Intent.createChooser(intent, "Select Picture"), 609);
    }

    public void openCamera() {
        try {
            // The camera writes the full image into a new file through a FileProvider uri; its
            // result comes back as request code 610.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File image = getImageFile();
            mSourceUri = FileProvider.getUriForFile(requireActivity(), "com.bupos.provider", image);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mSourceUri);
            requireActivity().startActivityForResult(intent, 610);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(requireActivity(), LoginActivity.getStringResources().getString(R.string.noActivityFoundError),
                    Toast.LENGTH_LONG).show();
            log.info(e.getMessage());
        } catch (IOException e) {
            logger.recordException("openCamera", Util.getErrorMsg(e), e);
        }
    }

    /** Crops to PNG, at most 1200x900 pixels, with a free aspect ratio. */
    public void openCropActivity(Uri sourceUri, Uri destinationUri) {
        // Started on the activity, so its result comes back as UCrop.REQUEST_CROP.
        MealDetailActivity.cropOf(sourceUri, destinationUri, Bitmap.CompressFormat.PNG).start(requireActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            // Camera result: the captured file is cropped in place, with one uri as both source
            // and destination.
            if (requestCode == 610 && resultCode == Activity.RESULT_OK) {
                Uri imageUri = Uri.fromFile(new File(currentPhotoPath));
                openCropActivity(imageUri, imageUri);
            } else if (requestCode == 609 && resultCode == Activity.RESULT_OK && intent != null) {
                mSourceUri = intent.getData();
                mDestinationUri = Uri.fromFile(getImageFile());
                openCropActivity(mSourceUri, mDestinationUri);
            } else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK && intent != null) {
                Uri resultUri = UCrop.getOutput(intent);
                if (resultUri != null) {
                    try (InputStream in = requireContext().getContentResolver().openInputStream(resultUri)) {
                        imgMenu.setImageBitmap(BitmapFactory.decodeStream(in));
                    }
                    layoutImageRemove.setVisibility(View.VISIBLE);
                    layoutImageAdd.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            logger.recordException("onActivityResult", Util.getErrorMsg(e), e);
        }
    }

    private File getImageFile() throws IOException {
        // Makes the directory when it is missing; the name takes the current milliseconds, such as
        // JPEG_1000_.jpg. The file is created empty and currentPhotoPath is set to it on each
        // call.
        File storageDir = new File(Constants.DIRECTORY_IMAGE_FILES);
        storageDir.mkdirs();
        File imageFile = new File(storageDir, "JPEG_" + System.currentTimeMillis() + "_.jpg");
        imageFile.createNewFile();
        currentPhotoPath = imageFile.getPath();
        return imageFile;
    }

    /** Copies the picked image behind uri into a file of the app's cache and returns that file. */
    public static File getFile(Context context, Uri uri) throws IOException {
        // Copies with the file prefix "menu_image_" through the helper the meal screen uses.
        return com.fenmeria.activity.mealmanagement.MealDetailActivity.copyToCache(context, uri, "menu_image_");
    }
}
