/*
 * Edits one meal across three pages (info, options, images) that are inflated once and handed to a
 * ViewPager2 by position, with tabs linked through a mediator. onCreate takes the services from
 * the Dagger component, fills the category and unit spinners, wires the click listeners by numeric
 * id, and then either loads the stored meal named by the "mealId" extra or starts an empty form.
 * State is shared between fields (copyMeal, mealIdUpdate, the spinner lists) and the static
 * AppData.meal, which newMeal and openMealDetail replace and refreshData reads. A picture goes
 * from the picker or camera to the crop screen and then to a confirmation dialog. While open, the
 * activity is the only registered admin meal observer, and it removes itself on finish or destroy.
 */
package com.fenmeria.activity.mealmanagement;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.LoginActivityClickListener;
import com.fenmeria.adminObservers.AdminMealItemObserver;
import com.fenmeria.cloud.dagger.DaggerAppComponent;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.Meal;
import com.fenmeria.model.MealCategory;
import com.fenmeria.model.MealContentShow;
import com.fenmeria.model.Property;
import com.fenmeria.model.PropertyItem;
import com.fenmeria.model.UnitType;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.services.MealService;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.PropertyService;
import com.fenmeria.services.UnitTypeServiceImpl;
import com.fenmeria.util.GuiUtil;
import com.fenmeria.util.Util;
import com.fenmeria.util.printer.PrinterServiceCash;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.yalantis.ucrop.UCrop;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One meal of meal management: the main info page (name, prices, barcode, category, unit, sale
 * and printer flags), the option groups page and the images page. Started with the extras
 * "mealId" (-1 for a new meal) and "categoryId" (the category tab a new meal is added from). A
 * new meal shows only the info page until it is saved; the buttons then delete, update or copy
 * it (MealDetailClickListener).
 */
public class MealDetailActivity extends AppCompatActivity implements AdminMealItemObserver {

    public final Logger log = LoggerFactory.getLogger(MealDetailActivity.class);
    public final String[] PERMISSION_CAMERA = {Manifest.permission.CAMERA};
    /**
     * onActivityResult reads the "key_captured_barcode" extra of a result with this code, whatever
     * its result code.
     */
    public final int BARCODE_READER_ACTIVITY_REQUEST = 1208;
    /**
     * onActivityResult tests the request codes in a fixed order (barcode, camera, picker, crop),
     * and the first matching branch wins.
     */
    private static final int REQUEST_PICK_IMAGE = 609;
    private static final int REQUEST_TAKE_PICTURE = 610;

    public MealService mealService;
    public PropertyService propertyService;
    public OrderService orderService;
    public MealCategoryServiceImpl mealCategoryService;
    public UnitTypeServiceImpl unitTypeService;

    /** The stored meal the screen shows; null while a new meal is made. */
    public Meal copyMeal;
    /**
     * -1 means no stored meal. openMealDetail sets it to the meal's id, and it is passed as
     * "mealId" to the option dialog.
     */
    public long mealIdUpdate = -1;
    public long selectedMealItemId = -1;
    /**
     * The category of the shown meal, or the category from the extra for a new meal; it keeps the
     * default 0 when a new meal starts without a category.
     */
    public long childMealCategoryId;
    /**
     * Unit name that cancelScreen looks up again after the unit list is reloaded, to restore the
     * spinner position.
     */
    public String selectedUnitType;
    /**
     * refreshMealImageAdapter replaces this list rather than filling it, and never leaves it null.
     */
    public List<Meal.MealImage> mealImageList = new ArrayList<>();
    /**
     * Set by openCamera to the FileProvider URI of the new file and by a picker result to the
     * picked URI. The crop action with id 0 needs both this and mDestinationUri.
     */
    public Uri mSourceUri;
    public Uri mDestinationUri;
    /**
     * Rewritten by every getImageFile call. The camera result crops the file at this path.
     */
    public String currentPhotoPath = "";
    /**
     * Text sent to the printer. It is refreshed from txtQrCode on each print and by a scan result.
     */
    public String printableBarcodeContent = "";
    /**
     * printBarcode's call counter: 0 before a print request, 1 on the inner call that prints.
     */
    public int count = 0;

    /** Category names in the order of the category spinner. */
    public ArrayList<String> categoryNameList = new ArrayList<>();
    /** Unit names in the order of the unit spinner, ending with the add and edit entries. */
    public ArrayList<String> unitTypeList3 = new ArrayList<>();
    /**
     * Matches unitTypeList3 index for index, except for the last two spinner entries, which have
     * no UnitType here.
     */
    public ArrayList<UnitType> unitlist = new ArrayList<>();
    /**
     * Wraps unitTypeList3 itself, so cancelScreen can reload that list and call
     * notifyDataSetChanged without a new adapter.
     */
    public ArrayAdapter<String> adpUnitType;

    public LinearLayout lltab;
    public TabLayout tabMealDetail;
    public ViewPager2 cashRegisterViewPager;
    public Button btnCancelMeal;
    public Button btnCopyMeal;
    public Button btnAddRemoveItems;
    public Button btnMultiFunction;

    public EditText txtMealName;
    public EditText txtMealPrice;
    public EditText txtMealDiscountPrice;
    public EditText txtMealPurchasePriceStock;
    public EditText txtMealTime;
    public EditText txtQrCode;
    public EditText txtMealDesc;
    public ImageView imgScanBarcode;
    public ImageView imgPrintBarcode;
    public Spinner spnMealCategory;
    public Spinner spnUnitType;
    public CheckBox chkEnabled;
    public CheckBox chkEnabledonline;
    public CheckBox chkAskPrice;
    public CheckBox chkPrinterCash;
    public CheckBox chkPrinterKitchen;

    public ExpandableListView lvMealContent;
    public ImageView imgMealAddNewImage;
    public RecyclerView rvMealImages;

    /**
     * Index 0 is info, 1 is options, 2 is images. The pager lambda indexes this array directly, so
     * any position above 2 would throw.
     */
    private View[] pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meal_detail);
        // Needs AppData.mainApplication to be set before this screen starts; the cast fails with
        // ClassCastException if the component is of another type.
        DaggerAppComponent component = (DaggerAppComponent) AppData.mainApplication.component;
        mealService = component.getMealService();
        propertyService = component.getPropertyService();
        orderService = component.getOrderService();
        mealCategoryService = component.getMealCategoryService();
        unitTypeService = component.getUnitTypeService();

        lltab = findViewById(R.id.lltab);
        tabMealDetail = findViewById(R.id.tabMealDetail);
        cashRegisterViewPager = findViewById(R.id.cash_register_viewpager2);
        btnCancelMeal = findViewById(R.id.btnCancelMeal);
        btnCopyMeal = findViewById(R.id.btnCopyMeal);
        btnAddRemoveItems = findViewById(R.id.btnAddRemoveItems);
        btnMultiFunction = findViewById(R.id.btnMultiFunction);

        LayoutInflater inflater = getLayoutInflater();
        // Each page is inflated once without a parent. The pager hands out these same views, so
        // the field lookups below stay valid whichever page is showing.
        View infoPage = inflater.inflate(R.layout.meal_detail_page_info, null, false);
        View contentPage = inflater.inflate(R.layout.meal_detail_page_content, null, false);
        View imagesPage = inflater.inflate(R.layout.meal_detail_page_images, null, false);
        pages = new View[]{infoPage, contentPage, imagesPage};

        txtMealName = infoPage.findViewById(R.id.txtMealName);
        txtMealPrice = infoPage.findViewById(R.id.txtMealPrice);
        txtMealDiscountPrice = infoPage.findViewById(R.id.txtMealDiscountPrice);
        txtMealPurchasePriceStock = infoPage.findViewById(R.id.txtMealPurchasePriceStock);
        txtMealTime = infoPage.findViewById(R.id.txtMealTime);
        txtQrCode = infoPage.findViewById(R.id.txtQrCode);
        txtMealDesc = infoPage.findViewById(R.id.txtMealDesc);
        imgScanBarcode = infoPage.findViewById(R.id.imgScanBarcode);
        imgPrintBarcode = infoPage.findViewById(R.id.imgPrintBarcode);
        spnMealCategory = infoPage.findViewById(R.id.spnMealCategory);
        spnUnitType = infoPage.findViewById(R.id.spnUnitType);
        chkEnabled = infoPage.findViewById(R.id.chkEnabled);
        chkEnabledonline = infoPage.findViewById(R.id.chkEnabledonline);
        chkAskPrice = infoPage.findViewById(R.id.chkAskPrice);
        chkPrinterCash = infoPage.findViewById(R.id.chkPrinterCash);
        chkPrinterKitchen = infoPage.findViewById(R.id.chkPrinterKitchen);
        lvMealContent = contentPage.findViewById(R.id.lvMealContent);
        imgMealAddNewImage = imagesPage.findViewById(R.id.imgMealAddNewImage);
        rvMealImages = imagesPage.findViewById(R.id.rvMealImages);
        rvMealImages.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // The adapter must be set before attach(), because TabLayoutMediator throws when the pager
        // has no adapter.
        cashRegisterViewPager.setAdapter(new MealDetailPagerAdapter(position -> pages[position]));
        new TabLayoutMediator(tabMealDetail, cashRegisterViewPager,
                new MealDetailTabAndMealCallbacks(this, 0)).attach();

        // Clearing first leaves this activity as the only observer.
        AppData.mAdminMealItemObservers.clear();
        AppData.mAdminMealItemObservers.add(this);

        // A failure loading categories or units is logged and shown to the user; the listeners
        // below are still attached.
        try {
            for (MealCategory category : mealCategoryService.getMealCategoryList()) {
                categoryNameList.add(category.getCategoryName());
            }
            // Spinner positions follow categoryNameList, so newMeal and openMealDetail select a
            // category by finding its name with indexOf; with duplicate names the first match
            // wins.
            spnMealCategory.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_textview, categoryNameList));
            loadUnitTypes();
            adpUnitType = new ArrayAdapter<>(this, R.layout.spinner_textview, unitTypeList3);
            spnUnitType.setAdapter(adpUnitType);
        } catch (Throwable e) {
            log.error("onCreate error. " + Util.getErrorAndShowMsg(e, this));
        }
        // Attached before the meal is loaded, so selections made by openMealDetail or newMeal can
        // reach these listeners.
        spnMealCategory.setOnItemSelectedListener(new MealDetailSpinnerListener(this, 0));
        spnUnitType.setOnItemSelectedListener(new MealDetailSpinnerListener(this, 1));

        btnCancelMeal.setOnClickListener(new MealDetailClickListener(this, 1));
        imgPrintBarcode.setOnClickListener(new MealDetailClickListener(this, 0));
        imgScanBarcode.setOnClickListener(new MealDetailClickListener(this, 3));
        contentPage.findViewById(R.id.btnAddcontent).setOnClickListener(new MealDetailClickListener(this, 5));
        imagesPage.findViewById(R.id.llAddImage).setOnClickListener(new MealDetailClickListener(this, 6));
        imgMealAddNewImage.setOnClickListener(new MealDetailClickListener(this, 7));
        btnCopyMeal.setOnClickListener(new MealDetailClickListener(this, 8));
        btnAddRemoveItems.setOnClickListener(new MealDetailClickListener(this, 9));
        btnMultiFunction.setOnClickListener(new MealDetailClickListener(this, 10));

        Bundle extras = getIntent().getExtras();
        // A missing bundle and a missing key both give -1. For example, no extras leads to
        // newMeal(-1).
        long mealId = extras == null ? -1 : extras.getLong("mealId", -1);
        // When getMeal yields null for the id, the screen falls back to a new meal form.
        Meal meal = mealId == -1 ? null : mealService.getMeal(mealId);
        if (meal != null) {
            openMealDetail(meal);
        } else {
            newMeal(extras == null ? -1 : extras.getLong("categoryId", -1));
        }
    }

    /** The unit spinner's entries: the stored units, then the add and edit entries. */
    private void loadUnitTypes() {
        // Both lists are cleared first so repeated calls from cancelScreen don't add entries
        // twice. For example, units "kg" and "pcs" give ["kg", "pcs", add, edit], so positions 2
        // and 3 are the action entries.
        unitlist.clear();
        unitlist.addAll(unitTypeService.getunitTypeList());
        unitTypeList3.clear();
        for (UnitType unitType : unitlist) {
            unitTypeList3.add(unitType.getUnitName());
        }
        unitTypeList3.add(LoginActivity.getStringResources().getString(R.string.AddNewUnit));
        unitTypeList3.add(LoginActivity.getStringResources().getString(R.string.vtd_dialog_edit));
    }

    /** The empty form of a new meal in the given category; only the info page is shown. */
    private void newMeal(long categoryId) {
        // A null copyMeal marks the form as new. AppData.meal gets an empty option list so
        // refreshData and the option dialog always find a list.
        copyMeal = null;
        mealIdUpdate = -1;
        AppData.meal = new Meal();
        AppData.meal.setPropertyItems(new ArrayList<>());
        mealImageList = new ArrayList<>();
        // A new meal starts enabled and printed on the cash printer.
        chkEnabled.setChecked(true);
        chkPrinterCash.setChecked(true);
        if (categoryId != -1) {
            childMealCategoryId = categoryId;
            // If the category's name is not in the spinner list, the spinner keeps its current
            // position.
            int index = categoryNameList.indexOf(mealCategoryService.getName(categoryId));
            if (index >= 0) {
                spnMealCategory.setSelection(index);
            }
        }
        // The tag tells the add action apart from the delete action that openMealDetail puts on
        // the same button.
        btnAddRemoveItems.setTag("AddItem");
        btnAddRemoveItems.setText(LoginActivity.getStringResources().getString(R.string.add));
        btnMultiFunction.setVisibility(View.GONE);
        btnCopyMeal.setVisibility(View.GONE);
        // Hiding the tabs and turning off swiping keeps the user on the info page until the meal
        // exists.
        lltab.setVisibility(View.GONE);
        cashRegisterViewPager.setUserInputEnabled(false);
        refreshData(AppData.meal);
        refreshMealImageAdapter(mealImageList);
    }

    /** Shows the stored meal in the form, ready to be updated, copied or deleted. */
    public void openMealDetail(Meal meal) {
        // copyMeal and AppData.meal point to the same object, so edits made through AppData.meal
        // also show through copyMeal.
        copyMeal = meal;
        mealIdUpdate = meal.getId();
        selectedMealItemId = meal.getId();
        AppData.meal = meal;
        if (AppData.meal.getPropertyItems() == null) {
            AppData.meal.setPropertyItems(new ArrayList<>());
        }
        // Images are read from the service each time, replacing whatever list the meal object
        // held.
        AppData.meal.setMealImagesList(mealService.getMealImageList(meal.getId()));

        txtMealName.setText(meal.getMealName());
        txtMealPrice.setText(Util.FormatDecimalNoGrouping(meal.getPrice()));
        // A zero discount, purchase price or prepare time shows as an empty field, while a zero
        // price is still shown.
        txtMealDiscountPrice.setText(meal.getDiscountPrice() == 0 ? "" : Util.FormatDecimalNoGrouping(meal.getDiscountPrice()));
        txtMealPurchasePriceStock.setText(meal.getPurchasePrice() == 0 ? "" : Util.FormatDecimalNoGrouping(meal.getPurchasePrice()));
        txtMealTime.setText(meal.getPrepareTime() == 0 ? "" : String.valueOf(meal.getPrepareTime()));
        txtQrCode.setText(meal.getMealQr() == null ? "" : meal.getMealQr());
        printableBarcodeContent = txtQrCode.getText().toString();
        txtMealDesc.setText(meal.getDescription() == null ? "" : meal.getDescription());
        // Stored flags are ints; only 1 checks the box, and any other value leaves it unchecked.
        chkEnabled.setChecked(meal.getEnabled() == 1);
        chkEnabledonline.setChecked(meal.getOnline_enabled() == 1);
        // Stored type 1 is a meal with a fixed price; the box asks the price at sale.
        chkAskPrice.setChecked(meal.getType() != 1);
        chkPrinterCash.setChecked(meal.getPrinter1() == 1);
        chkPrinterKitchen.setChecked(meal.getPrinter2() == 1);

        childMealCategoryId = meal.getCategoryId();
        int categoryIndex = categoryNameList.indexOf(mealCategoryService.getName(meal.getCategoryId()));
        if (categoryIndex >= 0) {
            spnMealCategory.setSelection(categoryIndex);
        }
        // Kept even when the name is missing from the list, in which case cancelScreen later falls
        // back to position 0.
        selectedUnitType = meal.getUnitTypeName();
        int unitIndex = unitTypeList3.indexOf(meal.getUnitTypeName());
        if (unitIndex >= 0) {
            spnUnitType.setSelection(unitIndex);
        }

        btnAddRemoveItems.setTag("DeleteSelectedItem");
        btnAddRemoveItems.setText(LoginActivity.getStringResources().getString(R.string.delete));
        btnMultiFunction.setTag("UpdateItem");
        btnMultiFunction.setText(LoginActivity.getStringResources().getString(R.string.update));
        btnMultiFunction.setVisibility(View.VISIBLE);
        btnCopyMeal.setVisibility(View.VISIBLE);
        lltab.setVisibility(View.VISIBLE);
        cashRegisterViewPager.setUserInputEnabled(true);
        refreshData(AppData.meal);
        refreshMealImageAdapter(AppData.meal.getMealImagesList());
    }

    /** Shows the option groups of the meal, each with its options. */
    public void refreshData(Meal meal) {
        // The groups keep the meal's order. A group with a null option list gets an empty row
        // list, so it still appears as a header.
        List<PropertyItem> items = meal.getPropertyItems() == null ? new ArrayList<>() : meal.getPropertyItems();
        ArrayList<PropertyItem> headers = new ArrayList<>(items);
        HashMap<PropertyItem, List<MealContentShow>> children = new HashMap<>();
        for (PropertyItem item : headers) {
            ArrayList<MealContentShow> rows = new ArrayList<>();
            if (item.getPropertyList() != null) {
                for (Property property : item.getPropertyList()) {
                    MealContentShow row = new MealContentShow();
                    row.setProperty(property);
                    row.setName(property.getPropName());
                    row.setExtraPrice(property.getPrice());
                    // Each row carries its group's id and position so the adapter can point back
                    // to the group.
                    row.setPropItemId(item.getId());
                    row.setPos(item.getPosition());
                    rows.add(row);
                }
            }
            children.put(item, rows);
        }
        lvMealContent.setAdapter(new MealContentAdapter(this, headers, children));
    }

    /** Shows the images of the meal. */
    public void refreshMealImageAdapter(List<Meal.MealImage> images) {
        // The list passed in is used as is; null becomes a new empty list.
        mealImageList = images == null ? new ArrayList<>() : images;
        rvMealImages.setAdapter(new MealImageAdapter(mealImageList));
    }

    /**
     * The edit and delete icons of an option group in the content page: the edit icon opens the
     * group in the option dialog, the delete icon asks before removing it.
     */
    public void onDataChanged(PropertyItem item, String action) {
        // The action strings must match exactly what the content adapter sends; any other string
        // does nothing.
        if ("return to meal item update fragment".equals(action)) {
            MealOptionFragment fragment = new MealOptionFragment();
            Bundle args = new Bundle();
            args.putLong("mealId", mealIdUpdate);
            args.putLong("propItemId", item.getId());
            args.putString("action", Constants.MenuOperation.UPDATE_ITEM.getDescription());
            args.putInt("pos", item.getPosition());
            fragment.setArguments(args);
            // Listener id 1 is used when editing a stored meal and 2 for a new one. For a new meal
            // the dialog receives mealId -1.
            fragment.menuContentListener = new MealDetailMenuListener(this, copyMeal != null ? 1 : 2);
            fragment.show(getSupportFragmentManager().beginTransaction(), "MealOption");
        } else if ("delete propItem button onclick".equals(action)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            View dialogView = getLayoutInflater().inflate(R.layout.dialog_2button, null);
            builder.setView(dialogView);
            TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
            Button btnYes = dialogView.findViewById(R.id.confirm_button);
            Button btnNo = dialogView.findViewById(R.id.cancel_button);
            btnYes.setText(LoginActivity.getStringResources().getString(R.string.ok));
            btnNo.setText(LoginActivity.getStringResources().getString(R.string.cancel));
            txtMessage.setText(item.getName() + " " + LoginActivity.getStringResources().getString(R.string.MealManagement_Alert3));
            AlertDialog dialog = builder.create();
            // Only the confirm button removes the group, through LoginActivityClickListener id 17
            // with the item; cancel only closes the dialog.
            btnYes.setOnClickListener(new LoginActivityClickListener(item, 17, this, dialog));
            btnNo.setOnClickListener(v -> dialog.dismiss());
            dialog.show();
        }
    }

    /** Shows the unit spinner again from the stored units, after a unit was changed or deleted. */
    public void cancelScreen() {
        loadUnitTypes();
        adpUnitType.notifyDataSetChanged();
        // For example, if "pcs" is still at index 1 after the reload, the spinner goes to 1. For a
        // deleted unit, indexOf gives -1 and Math.max turns it into 0.
        int unitIndex = selectedUnitType == null ? -1 : unitTypeList3.indexOf(selectedUnitType);
        spnUnitType.setSelection(Math.max(unitIndex, 0));
    }

    /** Leaves the screen; the meal list shows the stored meals again. */
    public void finishActivity() {
        // onDestroy removes the observer as well.
        AppData.mAdminMealItemObservers.remove(this);
        finish();
    }

    /**
     * Prints the meal's barcode on the Ethernet cash printer. The first call raises count and
     * calls itself; the second prints and resets it.
     */
    public void printBarcode() {
        // The field is read again on each call so that text typed since the last scan is what gets
        // printed.
        printableBarcodeContent = txtQrCode.getText().toString();
        // Any other cash printer type does nothing and leaves count unchanged.
        if ("Ethernet Printer_Cash".equals(AppData.printerTypeCash)) {
            // Trace: count 0 becomes 1 and the method calls itself; that inner call prints and
            // sets count back to 0.
            if (count == 1) {
                if (AppData.printerCash != null) {
                    // If the printer fails to connect, count is reset and an error is shown.
                    if (AppData.printerCash.connectCash()) {
                        try {
                            // An empty barcode shows a message instead of printing.
                            if (!printableBarcodeContent.equals("")) {
                                PrinterServiceCash printerService = new PrinterServiceCash(AppData.printerCash);
                                printerService.setCodePage(AppData.EthPrinterCodePageCash);
                                printerService.printBarcode(printableBarcodeContent);
                                // The paper is cut only when cutting is enabled for the cash
                                // printer.
                                if (AppData.printCutEnableCash) {
                                    printerService.cutPart();
                                }
                            } else {
                                Toast.makeText(this, LoginActivity.getStringResources().getString(R.string.barcodeprinterror2), Toast.LENGTH_LONG).show();
                            }
                            count = 0;
                        } catch (Throwable t) {
                            log.error("printBarcode error. " + Util.getErrorMsg(t));
                            count = 0;
                        }
                    } else {
                        count = 0;
                        Toast.makeText(this, LoginActivity.getStringResources().getString(R.string.barcodeprinterror), Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                count = count + 1;
                printBarcode();
            }
        }
    }

    public void openImagesDocument() {
        // The picked image comes back under REQUEST_PICK_IMAGE, with its URI in the result data.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_PICK_IMAGE);
    }

    public void openCamera() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // getImageFile creates an empty file and records its path in currentPhotoPath. The
            // camera writes into it through the FileProvider URI, whose authority must match the
            // app's declared provider.
            File image = getImageFile();
            mSourceUri = FileProvider.getUriForFile(this, "com.bupos.provider", image);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mSourceUri);
            startActivityForResult(intent, REQUEST_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, LoginActivity.getStringResources().getString(R.string.noActivityFoundError),
                    Toast.LENGTH_LONG).show();
            log.info(e.getMessage());
        } catch (IOException e) {
            log.error("openCamera error. " + Util.getErrorMsg(e));
        }
    }

    /** Crops to JPEG, at most 1200x900 pixels, with a free aspect ratio. */
    public void openCropActivity(Uri sourceUri, Uri destinationUri) {
        cropOf(sourceUri, destinationUri, Bitmap.CompressFormat.JPEG).start(this);
    }

    /** The product image crop of the meal and menu screens: the app's colours, a free aspect ratio, at most 1200x900 pixels. */
    public static UCrop cropOf(Uri sourceUri, Uri destinationUri, Bitmap.CompressFormat format) {
        UCrop.Options options = new UCrop.Options();
        // 100 is the highest compression quality.
        options.setCompressionQuality(100);
        options.setCropFrameColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
        options.setToolbarColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
        options.setCompressionFormat(format);
        options.setToolbarWidgetColor(LoginActivity.getStringResources().getColor(R.color.White));
        options.setFreeStyleCropEnabled(true);
        // Larger crops are scaled down to fit; for example, a 2400x1800 crop comes out as
        // 1200x900.
        return UCrop.of(sourceUri, destinationUri)
                .withMaxResultSize(1200, 900)
                .withOptions(options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The barcode branch ignores the result code and acts only when a barcode is present.
            if (requestCode == BARCODE_READER_ACTIVITY_REQUEST) {
                if (data != null) {
                    Barcode barcode = data.getParcelableExtra("key_captured_barcode");
                    if (barcode != null) {
                        txtQrCode.setText(barcode.rawValue);
                        printableBarcodeContent = barcode.rawValue;
                    }
                }
            } else if (requestCode == REQUEST_TAKE_PICTURE && resultCode == Activity.RESULT_OK) {
                // The camera picture is cropped in place, with the same file as source and
                // destination.
                Uri imageUri = Uri.fromFile(new File(currentPhotoPath));
                openCropActivity(imageUri, imageUri);
            } else if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
                mSourceUri = data.getData();
                // A picked picture gets a new destination file, which also rewrites
                // currentPhotoPath.
                mDestinationUri = Uri.fromFile(getImageFile());
                openCropActivity(mSourceUri, mDestinationUri);
            } else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK && data != null) {
                // A successful crop goes on to the confirmation dialog; errors in any branch are
                // only logged.
                Uri resultUri = UCrop.getOutput(data);
                if (resultUri != null) {
                    showImage(resultUri);
                }
            }
        } catch (Exception e) {
            log.error("onActivityResult error. " + Util.getErrorMsg(e));
        }
    }

    /** Asks whether the cropped picture is added to the meal images. */
    private void showImage(Uri uri) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_2button, null);
        builder.setView(dialogView);
        TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
        Button btnYes = dialogView.findViewById(R.id.confirm_button);
        Button btnNo = dialogView.findViewById(R.id.cancel_button);
        txtMessage.setText(LoginActivity.getStringResources().getString(R.string.mealImages));
        btnYes.setText(LoginActivity.getStringResources().getString(R.string.ok));
        btnNo.setText(LoginActivity.getStringResources().getString(R.string.cancel));
        AlertDialog dialog = builder.create();
        // Confirming hands the cropped URI and the dialog to LoginActivityClickListener id 14;
        // cancelling only closes the dialog.
        btnYes.setOnClickListener(new LoginActivityClickListener(this, 14, uri, dialog));
        btnNo.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    private File getImageFile() throws IOException {
        // The result of mkdirs is ignored. The file name is "JPEG_", the current milliseconds and
        // "_.jpg".
        File storageDir = new File(Constants.DIRECTORY_IMAGE_FILES);
        storageDir.mkdirs();
        File imageFile = new File(storageDir, "JPEG_" + System.currentTimeMillis() + "_.jpg");
        // The empty file is created now so the camera and the crop screen have a real target.
        imageFile.createNewFile();
        currentPhotoPath = imageFile.getPath();
        return imageFile;
    }

    /** Copies the picture behind uri into a file of the app's cache and returns that file. */
    public static File getFile(Context context, Uri uri) throws IOException {
        // Same as copyToCache with the prefix "meal_image_".
        return copyToCache(context, uri, "meal_image_");
    }

    /** Copies the picture behind uri into a new file of the app's cache named by prefix and the time. */
    public static File copyToCache(Context context, Uri uri, String prefix) throws IOException {
        // Two calls with the same prefix in the same millisecond name the same file, and the
        // second overwrites the first.
        File target = new File(context.getCacheDir(), prefix + System.currentTimeMillis() + ".jpg");
        // Try-with-resources closes both streams, also when copying throws.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                throw new IOException("Cannot read " + uri);
            }
            byte[] buffer = new byte[8192];
            int read;
            // read can return fewer bytes than the buffer holds; for example, 20000 bytes could
            // arrive as 8192, 8192 and 3616, then -1 ends the loop.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        return target;
    }

    @Override
    protected void onDestroy() {
        // Removed before the superclass call so the observer list no longer holds a destroyed
        // activity.
        AppData.mAdminMealItemObservers.remove(this);
        super.onDestroy();
    }

    public MealService getMealService() {
        return mealService;
    }
}
