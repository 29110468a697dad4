/*
 * Manages restaurant tables and their categories from one screen: a pager with one tab per
 * category lists the tables, and a form with name, detail, category spinner and enabled box adds,
 * edits or deletes a table. onCreate reads the categories once into mTabs and categories, whose
 * shared order ties pager pages to spinner rows. onCreateView binds the form and registers this
 * instance as the only entry in AppData's table-pick and cloud-sync observer lists, so a picked
 * table arrives through onDataChanged and switches the form to edit mode. cleanScreen switches it
 * back to add mode. Category dialogs change the store, commit a fresh instance of this fragment,
 * then call refreshScreen.
 */
package com.fenmeria.activity.tablemanagement;

import static com.fenmeria.model.Constants.DataOperationAction.LOCALDB;
import static com.fenmeria.util.ScreenOrientationManager.isScreenSetForTablet;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.quickorder.QuickOrderFragment;
import com.fenmeria.adminObservers.AdminTableObserver;
import com.fenmeria.cashObserver.CloudSyncObserver;
import com.fenmeria.cloud.dagger.MainApplication;
import com.fenmeria.cloud.repositories.CloudDataSyncRepository;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants.ListType;
import com.fenmeria.model.Constants.MealTableStatus;
import com.fenmeria.model.Rezervation;
import com.fenmeria.model.TableCategory;
import com.fenmeria.model.TableModel;
import com.fenmeria.services.RezervationServiceImpl;
import com.fenmeria.services.TableCategoryServiceImpl;
import com.fenmeria.services.TableService;
import com.fenmeria.util.GuiUtil;
import com.fenmeria.util.IOnBackPressed;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.ScreenOrientationManager;
import com.fenmeria.util.SlidingTabLayout;
import com.fenmeria.util.Util;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import jxl.biff.DoubleHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The three interfaces are how outside code reaches this screen: table picks come in through
 * onDataChanged, cloud sync results through onDataChangedFromCloudSync, and the back key through
 * onBackPressed, which only resets the form.
 */
public class TableManagementFragment extends Fragment implements AdminTableObserver, IOnBackPressed, CloudSyncObserver {

    /**
     * Two loggers: log writes plain info and error lines, and logger is used for recordException
     * calls that carry the throwable.
     */
    public static final Logger log = LoggerFactory.getLogger(TableManagementFragment.class);
    public static final LoggerUtil logger = new LoggerUtil(TableManagementFragment.class);

    /**
     * Set to null in onDestroyView. cleanScreen reads its current page to choose the spinner row,
     * so the form can only be reset while the view exists.
     */
    public ViewPager mViewPager;

    /**
     * Raw list of SamplePagerItem, one per category in the order getTableCategoryList returns. It
     * is filled only in onCreate, so a refreshScreen rebuild keeps it as it was; page index N in
     * the pager is read back as mTabs.get(N).
     */
    public final ArrayList mTabs = new ArrayList<>();

    public LinearLayout llInfoLine;

    public EditText txtTableName;
    public EditText txtTableDetail;
    public Spinner spnTableCategory;
    public CheckBox isTableEnabled;
    public Button btnUpdate;
    public Button btnCancel;
    public TextView infoTable;
    public ImageButton imgBtnChangeView;
    public ImageButton imgBtnTableSize;

    /**
     * Copy of the table last picked through onDataChanged. The Delete and Update handlers read it,
     * and cleanScreen leaves it in place.
     */
    public TableModel table;
    public LinearLayout llSettings;

    public LinearLayout llTableSize;

    public LinearLayout llTableView;
    public LinearLayout llInfo;

    public LinearLayout llButtonsCancelAdd;

    public SlidingUpPanelLayout mLayout;

    public ImageView imgAddCircle;
    public Button btnQuickAdd;

    public TableService tableService;

    public TableCategoryServiceImpl tableCategoryService;
    /**
     * Name of the category on the visible page: the first tab after onCreateView, then whatever
     * onPageSelected reads. The category dialogs rename and delete by this name.
     */
    public String selectedTableCategory;
    /**
     * Its size becomes the pager's offscreen page limit.
     */
    public ArrayList<TableCategory> tableCategories = new ArrayList<>();
    /**
     * Spinner adapter backed by categories. onCreateView builds a new one each time the view is
     * created.
     */
    public ArrayAdapter adptCategory;
    /**
     * Category names in the same order as mTabs, so spinner row N and pager page N refer to the
     * same category; cleanScreen relies on this when it selects the spinner row from the pager's
     * current item.
     */
    public final ArrayList categories = new ArrayList<>();
    /**
     * Id of the category chosen in the spinner. It stays 0 until onItemSelected first fires, and
     * it is written into every table that is inserted or updated.
     */
    public long categoryId = 0;

    /**
     * Non-null only while this instance is registered as a cloud sync observer; onDestroyView uses
     * it as the sign that it must unregister.
     */
    public CloudDataSyncRepository cloudSyncObservable;

    /**
     * Puts the picked table into the form and into edit mode: btnAdd becomes a red Delete button,
     * btnUpdate appears, and on a phone the quick button says Update and the panel opens. For
     * example, a table with isEnabled null or 0 leaves the box unchecked, and any other value
     * checks it.
     */
    public void onDataChanged(TableModel table) {

         // Copied field by field, so this.table is a separate TableModel and not the object the
         // caller passed in.
         this.table = new TableModel(table.getTableId(),
                table.getStatusCode(),
                table.getIsEnabled(),
                table.getTableName(),
                table.getTableDetail(),
                table.getPrevStatusCode(),
                table.getMasterTableId(),
                 table.getOrderId(),
                 table.getTableCategoryId(),
                table.getActionState());

        log.info("AdminTableFragment->  openScreen");
        TableModel tbl = this.table;
        txtTableName.setText(tbl.getTableName());
        txtTableDetail.setText(tbl.getTableDetail());

        if (tbl.getIsEnabled() == null || tbl.getIsEnabled() == 0)
            isTableEnabled.setChecked(false);
        else
            isTableEnabled.setChecked(true);
       // The spinner lists category names, so the table's category is found by its name.
       int position= adptCategory.getPosition(tableCategoryService.getTableCategoryName(tbl.getTableCategoryId()));
       // ArrayAdapter.getPosition gives -1 when the name is not in the list. When the row does
       // change, the spinner's onItemSelected updates categoryId to the table's category.
       spnTableCategory.setSelection(position);

        // The Add/Delete button's click handler branches on this tag, so the tag, text and colour
        // must change together.
        btnUpdate.setVisibility(View.VISIBLE);
        btnAdd.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.red_rectangle, MainApplication.appContext.getTheme()));
        btnAdd.setTag("Delete");
        btnAdd.setText(LoginActivity.getStringResources().getString(R.string.delete));
        btnUpdate.setText(LoginActivity.getStringResources().getString(R.string.update));


        // The phone-only quick button copies whatever action the form is in; its handler calls
        // btnUpdate for the "Update" tag.
        if (!isScreenSetForTablet) {
            btnQuickAdd.setText(LoginActivity.getStringResources().getString(R.string.update));
            btnQuickAdd.setTag("Update");
        }
        // Header text reads as the table name, a colon, then the edit label.
        infoTable.setText(tbl.getTableName() + " : " + getString(R.string.TableManagement_Edit));

        // Opening the panel fires the slide listener's EXPANDED branch, which locks touch and
        // hides the add circle.
        if (!isScreenSetForTablet) {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            llInfo.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.white_rectangle, MainApplication.appContext.getTheme()));
            infoTable.setTextColor(ContextCompat.getColor(requireActivity(), R.color.login_text_color));
        }


        // Rebuilds the button row for edit mode with Delete and Update side by side, each at
        // weight 1.5 and with 15 and 5 margins toward the outer and inner edges. btnCancel's
        // margins are set, but it is not added back to the row.
        final LinearLayout.LayoutParams paramsbtnAdd = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.5f);
        llButtonsCancelAdd.removeAllViews();
        btnAdd.setLayoutParams(paramsbtnAdd);
        // getLayoutParams returns the LinearLayout.LayoutParams just set, which is a
        // MarginLayoutParams, so the cast holds.
        ViewGroup.MarginLayoutParams marginbtnAdd = (ViewGroup.MarginLayoutParams) btnAdd.getLayoutParams();
        marginbtnAdd.leftMargin = 15;
        marginbtnAdd.rightMargin = 5;
        btnAdd.setLayoutParams(marginbtnAdd);

        final LinearLayout.LayoutParams paramsbtnUpdate = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.5f);
        btnUpdate.setLayoutParams(paramsbtnUpdate);
        ViewGroup.MarginLayoutParams marginbtnUpdate = (ViewGroup.MarginLayoutParams) btnUpdate.getLayoutParams();
        marginbtnUpdate.rightMargin = 15;
        marginbtnUpdate.leftMargin = 5;
        btnUpdate.setLayoutParams(marginbtnUpdate);

        ViewGroup.MarginLayoutParams marginbtnCancel = (ViewGroup.MarginLayoutParams) btnCancel.getLayoutParams();
        marginbtnCancel.rightMargin = 15;
        marginbtnCancel.leftMargin = 15;
        btnCancel.setLayoutParams(marginbtnCancel);

        llButtonsCancelAdd.addView(btnAdd);
        llButtonsCancelAdd.addView(btnUpdate);
    }

    @Override
    public void onDataChangedFromCloudSync(long responseFlag, final String message) {
        if (getActivity() == null)
            return;

        getActivity().runOnUiThread(() -> {

            // A new adapter is built only while none exists; onCreateView normally creates one
            // first, and in that case only the refresh below runs.
            if (adptCategory == null) {
                adptCategory = new com.fenmeria.activity.report.ArrayAdapterCreator().setContext(getActivity())
                        .setFirst(LoginActivity.getStringResources().getString(R.string.AllTables))
                        .setIsShowAll(false)
                        .setStrToPosMap(new HashMap<>())
                        .setStringTypedList(categories)
                        .createAdapterForStandardCategory();

                adptCategory.setDropDownViewResource(R.layout.spinnner_text_phone);
                spnTableCategory.setAdapter(adptCategory);

            }

            // Makes the spinner read categories again; nothing in this callback changes that list.
            adptCategory.notifyDataSetChanged();
        });
    }

    /**
     * Puts the row back into add mode: the Add button alone at weight 3 with 15 margins on both
     * sides. btnCancel is given the same params object, but it is not placed in the row.
     */
    public void addButtonView() {
        llButtonsCancelAdd.removeAllViews();

        final LinearLayout.LayoutParams paramsbtnAdd = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 3);
        btnAdd.setLayoutParams(paramsbtnAdd);

        ViewGroup.MarginLayoutParams marginbtnAdd = (ViewGroup.MarginLayoutParams) btnAdd.getLayoutParams();
        marginbtnAdd.rightMargin = 15;
        marginbtnAdd.leftMargin = 15;
        btnAdd.setLayoutParams(marginbtnAdd);
        btnCancel.setLayoutParams(marginbtnAdd);

        llButtonsCancelAdd.addView(btnAdd);
    }

    /**
     * Its tag is "Add" or "Delete", and the click handler in onCreateView chooses its branch from
     * it.
     */
    public Button btnAdd;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        log.info("AdminTableFragment-> onCreate Started");
        super.onCreate(savedInstanceState);

        tableCategoryService = AppData.mainApplication.component.getTableCategoryService();
        tableService = AppData.mainApplication.component.getTableService();

        try {
            tableCategories = tableCategoryService.getTableCategoryList();
            for (TableCategory tblCategory : tableCategories) {
                // Every tab gets the same fixed colour, rgb(0, 95, 158).
                mTabs.add(new TableManagementContentFragment.SamplePagerItem(tblCategory.getTableCategoryName(), Color.rgb(0, 95, 158)));
                categories.add(tblCategory.getTableCategoryName());
            }
        } catch (Throwable e) {
            log.error("onCreate error. " + Util.getErrorAndShowMsg(e, getActivity()));
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        log.info("AdminTableFragment->  onCreateAnimation");
        // refreshScreen's detach goes without a fade: a fading view is kept until the fade ends,
        // and the attach that follows at once would take that same view back unbuilt.
        if (isDetached())
            return null;
        // All other transitions fade in on entry and fade out on exit.
        return AnimationUtils.loadAnimation(getActivity(), enter ? android.R.anim.fade_in : android.R.anim.fade_out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log.info("AdminTableFragment-> onCreateView Started");
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_table_management, container, false);

        try {

            llInfoLine = rootView.findViewById(R.id.llInfoLine);
            txtTableName = rootView.findViewById(R.id.txtTableName);
            txtTableDetail = rootView.findViewById(R.id.txtTableDetail);
            spnTableCategory = rootView.findViewById(R.id.spnTableCategory);
            isTableEnabled = rootView.findViewById(R.id.cbxTableEnable);
            mViewPager = rootView.findViewById(R.id.viewpager);

            btnAdd = rootView.findViewById(R.id.btnVerify);
            btnCancel = rootView.findViewById(R.id.btnCancel);

            btnUpdate = rootView.findViewById(R.id.btnUpdate);
            infoTable = rootView.findViewById(R.id.infoTable);
            imgBtnChangeView = rootView.findViewById(R.id.imBtnChangeView);
            // These starting tags are not what the toggles read; both click handlers decide from
            // AppData.listOrCard and AppData.tableSize.
            imgBtnChangeView.setTag(ListType.LIST.getDescription());
            imgBtnTableSize = rootView.findViewById(R.id.imgBtnTableSize);
            imgBtnTableSize.setTag("5");

            btnAdd.setTag("Add");
            llSettings = rootView.findViewById(R.id.llSettings);
            llTableSize = rootView.findViewById(R.id.llTableSize);
            llTableView = rootView.findViewById(R.id.llTableView);
            llButtonsCancelAdd = rootView.findViewById(R.id.llButtonsCancelAdd);
            llInfo = rootView.findViewById(R.id.llInfo);
            ConstraintLayout llTableName = rootView.findViewById(R.id.llTableName);
            ConstraintLayout llTableDetail = rootView.findViewById(R.id.llTableDetail);

            CoordinatorLayout llTableInfo = rootView.findViewById(R.id.llTableInfo);
            ConstraintLayout llTableCategory = rootView.findViewById(R.id.llTableCategory);
            ConstraintLayout llTableEnable = rootView.findViewById(R.id.llTableEnable);
            ImageButton imgSettings = rootView.findViewById(R.id.imgSettings);

            // The views in this branch exist only in the phone layout, so every later use of
            // btnQuickAdd, mLayout or imgAddCircle is behind the same isScreenSetForTablet check.
            if (!isScreenSetForTablet) {
                btnQuickAdd = rootView.findViewById(R.id.btnquickAdd);
                LinearLayout llQuickAdd = rootView.findViewById(R.id.llQuickAdd);
                mLayout = rootView.findViewById(R.id.sliding_layout);
                imgAddCircle = rootView.findViewById(R.id.imgAddCircle);

                btnQuickAdd.setTag("Add");
                btnQuickAdd.setText(LoginActivity.getStringResources().getString(R.string.add));

                // Passes the tap to the real form button for the quick button's current mode, so
                // both screens share one add and update path.
                btnQuickAdd.setOnClickListener(v -> {
                    closeKeyboard();

                    if (btnQuickAdd.getTag() == "Add")
                        btnAdd.performClick();
                    else if (btnQuickAdd.getTag() == "Update")
                        btnUpdate.performClick();
                });

                // The quick-add bar is hidden while the soft keyboard is up and shown again when
                // it closes.
                DoubleHelper.setEventListener(requireActivity(), isKeyboardShowing -> {
                    if (isKeyboardShowing) {
                        llQuickAdd.setVisibility(View.GONE);
                    } else {
                        llQuickAdd.setVisibility(View.VISIBLE);
                    }
                });

                // Keeps touch, the form and the add circle in step with the panel's state.
                mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

                    @Override
                    public void onPanelSlide(View panel, float slideOffset) {
                    }

                    @Override
                    public void onPanelStateChanged(View panel,
                                                    SlidingUpPanelLayout.PanelState previousState,
                                                    SlidingUpPanelLayout.PanelState newState) {

                        // A closed panel means the edit was left: touch is turned back on so the
                        // panel can be dragged open, the form goes back to add mode, and the pages
                        // are refreshed.
                        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                            mLayout.setTouchEnabled(true);
                            cleanScreen();
                            if (mViewPager.getAdapter() != null)
                                mViewPager.getAdapter().notifyDataSetChanged();

                            imgAddCircle.setVisibility(View.VISIBLE);
                        }

                        // While open, touch is turned off so the panel cannot be dragged shut; it
                        // closes through cleanScreen, which sets COLLAPSED.
                        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                            mLayout.setTouchEnabled(false);
                            llInfo.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.white_rectangle, MainApplication.appContext.getTheme()));
                            infoTable.setTextColor(ContextCompat.getColor(requireActivity(), R.color.login_text_color));
                            imgAddCircle.setVisibility(View.GONE);
                        }

                        // Any state other than COLLAPSED, including dragging and expanded, stores
                        // 1000.
                        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                            AppData.fragmentPos = 25;
                        } else {
                            AppData.fragmentPos = 1000;
                        }
                    }
                });
            } else {
                // On a tablet the form stays open beside the tables; the quick-add button and the
                // add circle, which only the phone's closed panel uses, are not shown.
                rootView.findViewById(R.id.llQuickAdd).setVisibility(View.GONE);
                rootView.findViewById(R.id.imgAddCircle).setVisibility(View.GONE);
                // The cast needs the tablet layout's inflated root to be a SlidingUpPanelLayout;
                // if it is not, the outer catch records the failure and the rest of the setup is
                // skipped.
                ScreenOrientationManager.holdPanelBeside((SlidingUpPanelLayout) rootView);
            }


            // Tapping any form row takes the focus off the text fields by hiding the keyboard.
            llTableName.setOnClickListener(v -> {
                closeKeyboard();
            });
            llTableCategory.setOnClickListener(v -> {
                closeKeyboard();
            });
            llTableDetail.setOnClickListener(v -> {
                closeKeyboard();
            });

            llTableEnable.setOnClickListener(v -> {
                closeKeyboard();
            });

            llTableInfo.setOnClickListener(v -> {
                closeKeyboard();
            });

            // The size and view rows and the settings icon pass their taps to the buttons that
            // hold the real handlers.
            llTableSize.setOnClickListener(v -> imgBtnTableSize.performClick());

            llTableView.setOnClickListener(v -> imgBtnChangeView.performClick());

            imgSettings.setOnClickListener(v -> llSettings.performClick());

            // Opens the category menu with Add, Delete and Rename options. Delete and Rename act
            // on selectedTableCategory.
            llSettings.setOnClickListener(v -> {

                // Local alias of the field; the dialog below reads only this.
                ArrayList mTabs = this.mTabs;

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
                final View dialogView = getLayoutInflater().inflate(R.layout.dialog_category_settings, null);
                dialogBuilder.setView(dialogView);

                final Button btnAddCat = dialogView.findViewById(R.id.btnAddCat);
                final Button btnDelCat = dialogView.findViewById(R.id.btnDelCat);
                final Button btnUpdCat = dialogView.findViewById(R.id.btnUpdCat);

                // With at least one tab, the first tab is the default category, and "XXX" in both
                // labels is replaced by its name; for a category named Garden, the delete label
                // shows Garden where the string had XXX. With no tabs and nothing selected, the
                // delete and rename buttons are hidden.
                if (mTabs.size() > 0) {
                    if (selectedTableCategory == null)
                        selectedTableCategory = ((TableManagementContentFragment.SamplePagerItem) mTabs.get(0)).mTitle.toString();
                    btnDelCat.setText(getString(R.string.ToDelCategory).replace("XXX", selectedTableCategory));
                    btnUpdCat.setText(getString(R.string.ToUpdateCategory).replace("XXX", selectedTableCategory));
                } else if (selectedTableCategory == null) {
                    btnDelCat.setVisibility(View.INVISIBLE);
                    btnUpdCat.setVisibility(View.INVISIBLE);
                }

                AlertDialog alertDialog = dialogBuilder.create();

                // The menu closes before the add dialog opens, so only one dialog is on screen.
                btnAddCat.setOnClickListener(v1 -> {
                    alertDialog.dismiss();
                    showAddCategoryDialog();
                });

                // The category list is read from the store again instead of mTabs, which may be
                // stale, and an empty store only shows a toast.
                btnDelCat.setOnClickListener(v12 -> {
                    alertDialog.dismiss();

                    try {
                        ArrayList<TableCategory> categoryList = tableCategoryService.getTableCategoryList();

                        if (categoryList.size() > 0) {
                            showDelTableCategoryDialog();
                        } else {
                            Toast.makeText(getContext(), getString(R.string.TableManagement_Toast5), Toast.LENGTH_LONG).show();
                        }
                    } catch (Throwable e) {
                        logger.recordException("onCreateView", Util.getErrorMsg(e), e);
                    }
                });

                // Rename dialog, filled in with the current category name.
                btnUpdCat.setOnClickListener(v13 -> {
                    alertDialog.dismiss();

                    AlertDialog.Builder dialogBuilder1 = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
                    final View dialogView1 = getLayoutInflater().inflate(R.layout.dialog_1edittext_2button, null);
                    dialogBuilder1.setView(dialogView1);

                    TextView messageText = new TextView(getContext());
                    messageText.setText(LoginActivity.getStringResources().getString(R.string.UpdateCategory));

                    messageText.setGravity(Gravity.CENTER);
                    messageText.setTextSize(18);
                    messageText.setTypeface(null, Typeface.BOLD);
                    dialogBuilder1.setCustomTitle(messageText);

                    final EditText txtAddMealCat = dialogView1.findViewById(R.id.txtMealCategory);
                    txtAddMealCat.setText(selectedTableCategory);
                    final Button button1 = dialogView1.findViewById(R.id.confirm_button);
                    final Button button2 = dialogView1.findViewById(R.id.cancel_button);

                    button1.setText(LoginActivity.getStringResources().getString(R.string.ok));
                    button2.setText(LoginActivity.getStringResources().getString(R.string.cancel));

                    AlertDialog alertDialog1 = dialogBuilder1.create();

                    button1.setOnClickListener(v14 -> {
                        try {
                            // An empty name does nothing, and the dialog stays open.
                            if (!txtAddMealCat.getText().toString().equals("")) {
                                ArrayList<TableCategory> categoryList = tableCategoryService.getTableCategoryList();

                                // The duplicate check is exact and case-sensitive: Garden blocks
                                // Garden but not garden. The loop does not stop early.
                                boolean foundSame = false;
                                for (TableCategory cat : categoryList) {
                                    if (txtAddMealCat.getText().toString().equals(cat.getTableCategoryName())) {
                                        GuiUtil.showAlert(getActivity(), getString(R.string.MealManagement_Alert9));
                                        foundSame = true;
                                    }
                                }

                                if (!foundSame) {

                                    // The category is looked up by its old name and given the text
                                    // from the field.
                                    tableCategoryService.update(selectedTableCategory, txtAddMealCat.getText().toString(), LOCALDB.getAction());

                                    // A fresh instance replaces this one in frame_container and
                                    // goes on the back stack, so the new instance's onCreate reads
                                    // the renamed list. refreshScreen then sees this one being
                                    // removed and returns.
                                    if (getActivity() != null) {
                                        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                                        supportFragmentManager.beginTransaction()
                                                .addToBackStack(null)
                                                .replace(R.id.frame_container, new TableManagementFragment(), null)
                                                .commit();
                                    }

                                    alertDialog1.dismiss();
                                    cleanScreen();
                                    refreshScreen();
                                }
                            }
                        } catch (Throwable e) {
                            log.error("btnAdd error. " + Util.getErrorAndShowMsg(e, getActivity()));
                        }
                    });

                    button2.setOnClickListener(v15 -> alertDialog1.dismiss());
                    alertDialog1.show();
                });

                alertDialog.show();
            });

            // The form always starts in add mode.
            addButtonView();

            // AppData.listOrCard outlives this fragment, so a rebuilt screen opens in the last
            // chosen mode. In card mode, llTableView and llTableSize share the row at weight 1
            // each and the info line is hidden.
            if (AppData.listOrCard.equals(ListType.CARD.getDescription())) {
                imgBtnChangeView.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.list, MainApplication.appContext.getTheme()));

                new TableManagementCardAdapter();
                // Clearing the list first leaves this instance as the only receiver of table
                // picks.
                AppData.mAdminTableObserver.clear();
                AppData.mAdminTableObserver.add(this);

                if (mViewPager.getAdapter() != null)
                    mViewPager.getAdapter().notifyDataSetChanged();

                AppData.listOrCard = ListType.CARD.getDescription();

                LinearLayout.LayoutParams tablecardparams = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
                llTableView.setLayoutParams(tablecardparams);
                llTableSize.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams tablecardsize = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
                llTableSize.setLayoutParams(tablecardsize);

                llInfoLine.setVisibility(View.GONE);
            } else if (AppData.listOrCard.equals(ListType.LIST.getDescription())) {
                imgBtnChangeView.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.grid_white, MainApplication.appContext.getTheme()));

                new TableManagementListAdapter();
                AppData.mAdminTableObserver.clear();
                AppData.mAdminTableObserver.add(this);

                if (mViewPager.getAdapter() != null)
                    mViewPager.getAdapter().notifyDataSetChanged();

                AppData.listOrCard = ListType.LIST.getDescription();

                llTableSize.setVisibility(View.GONE);

                LinearLayout.LayoutParams tablelistparams = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.MATCH_PARENT, 2f);
                llTableView.setLayoutParams(tablelistparams);
                llInfoLine.setVisibility(View.VISIBLE);
            }

            // Only the values 5 and 3 are handled; any other value skips this setup.
            if (AppData.tableSize == 5) {
                new TableManagementCardAdapter();
                AppData.mAdminTableObserver.clear();
                AppData.mAdminTableObserver.add(this);

                if (mViewPager.getAdapter() != null)
                    mViewPager.getAdapter().notifyDataSetChanged();

                AppData.tableSize = 5;
            } else if (AppData.tableSize == 3) {
                new TableManagementListAdapter();
                AppData.mAdminTableObserver.clear();
                AppData.mAdminTableObserver.add(this);

                if (mViewPager.getAdapter() != null)
                    mViewPager.getAdapter().notifyDataSetChanged();

                AppData.tableSize = 3;
            }

            // Registration in the sync list also replaces any earlier entry. The repository field
            // marks for onDestroyView that this instance must be removed again.
            this.cloudSyncObservable = new CloudDataSyncRepository(requireContext());

            AppData.mCloudSyncObservers.clear();
            AppData.mCloudSyncObservers.add(this);

            // Any touch on the screen's root hides the keyboard. Returning false lets the touch
            // carry on to the views underneath.
            rootView.setOnTouchListener((v, event) -> {

                // hide keyboard if it is shown when clicked on the fragment (on screen)
                final View view = getActivity().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return false;
            });

            // With no categories, a dialog that cannot be cancelled asks for one before tables can
            // be added.
            if (mTabs.size() == 0) {
                dialogCategoryError();
            }

            if (mTabs.size() > 0)
                selectedTableCategory = ((TableManagementContentFragment.SamplePagerItem) mTabs.get(0)).mTitle.toString();

            // Keeps every category page alive. With no categories the limit is 0, which ViewPager
            // raises to its default of 1.
            mViewPager.setOffscreenPageLimit(tableCategories.size());

            // onViewCreated, which runs after this method, puts another adapter on this same pager
            // and links the tab strip to it.
            QuickOrderFragment.OrderProductsPagerAdapter mMealsPagerAdapter = new QuickOrderFragment.OrderProductsPagerAdapter(this, getChildFragmentManager(), 3);
            mViewPager.setAdapter(mMealsPagerAdapter);
            // Changing page resets the form and makes that page's category the selected one, using
            // the same index in mTabs.
            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    cleanScreen();
                    selectedTableCategory = ((TableManagementContentFragment.SamplePagerItem) mTabs.get(position)).mTitle.toString();
                    if (mViewPager.getAdapter() != null)
                        mViewPager.getAdapter().notifyDataSetChanged();
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });


            // Backed by categories, so rows follow the tab order. The spinner row layout and the
            // drop-down row layout differ.
            adptCategory = new ArrayAdapter<>(requireActivity(), R.layout.spinner_dd_etxt_phone, categories);
            adptCategory.setDropDownViewResource(R.layout.spinnner_text_phone);
            spnTableCategory.setAdapter(adptCategory);
            spnTableCategory.setOnItemSelectedListener(new OnItemSelectedListener() {

                @Override
                public void onItemSelected(
                        AdapterView<?> parent, View view, int position, long id) {
                    // The category id is looked up by its name through tableCategoryService.getId,
                    // and the bounds check ignores positions outside categories.
                    closeKeyboard();
                    // New and edited tables go into the chosen category.
                    if (position >= 0 && position < categories.size())
                        categoryId = tableCategoryService.getId(categories.get(position).toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // The header shows the phone or tablet hint; cleanScreen sets the same text again.
            if (!isScreenSetForTablet)
                infoTable.setText(LoginActivity.getStringResources().getString(R.string.TableManagement_Info));
            else
                infoTable.setText(LoginActivity.getStringResources().getString(R.string.TableManagement_InfoTablet));


            // Change View CARD - LIST
            imgBtnChangeView.setOnClickListener(v -> {

                // Switches between card and list and stores the choice in AppData, then resets the
                // form and refreshes the pages so they redraw in the new mode. In list mode the
                // size row is only INVISIBLE, so it still takes up its space.
                if (AppData.listOrCard.equals(ListType.CARD.getDescription())) {
                    imgBtnChangeView.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.grid_white, MainApplication.appContext.getTheme()));
                    AppData.listOrCard = ListType.LIST.getDescription();
                    cleanScreen();
                    if (mViewPager.getAdapter() != null)
                        mViewPager.getAdapter().notifyDataSetChanged();

                    llTableSize.setVisibility(View.INVISIBLE);

                    LinearLayout.LayoutParams paramsTableView = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.MATCH_PARENT, 2f);
                    llTableView.setLayoutParams(paramsTableView);
                    llInfoLine.setVisibility(View.VISIBLE);

                } else if (AppData.listOrCard.equals(ListType.LIST.getDescription())) {
                    imgBtnChangeView.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.list, MainApplication.appContext.getTheme()));
                    AppData.listOrCard = ListType.CARD.getDescription();
                    cleanScreen();
                    if (mViewPager.getAdapter() != null)
                        mViewPager.getAdapter().notifyDataSetChanged();

                    LinearLayout.LayoutParams paramsTableView = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
                    llTableView.setLayoutParams(paramsTableView);
                    llTableSize.setVisibility(View.VISIBLE);

                    LinearLayout.LayoutParams paramsTableSize = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
                    llTableSize.setLayoutParams(paramsTableSize);
                    llInfoLine.setVisibility(View.GONE);
                }
            });
            // Flips AppData.tableSize between 5 and 3 and redraws the pages; any other value is
            // left as it is.
            imgBtnTableSize.setOnClickListener(v -> {
                if (AppData.tableSize == 5) {
                    AppData.tableSize = 3;
                    cleanScreen();
                    if (mViewPager.getAdapter() != null)
                        mViewPager.getAdapter().notifyDataSetChanged();
                } else if (AppData.tableSize == 3) {
                    AppData.tableSize = 5;
                    cleanScreen();
                    if (mViewPager.getAdapter() != null)
                        mViewPager.getAdapter().notifyDataSetChanged();
                }
            });

            // In "Add" mode this checks and inserts a new table; in "Delete" mode it starts
            // deleting the table in this.table.
            btnAdd.setOnClickListener(v -> {

                if (btnAdd.getTag().equals("Add")) {
                    log.info("AdminTableFragment-> onCreateView -> btnAddUser.setOnClickListener ->" + btnAdd.getTag());
                    txtTableName.setError(null);

                    // An empty name marks the field with an error; the insert below is skipped
                    // because the length check fails.
                    if (txtTableName.getText().toString().equals("")) {
                        txtTableName.setError(LoginActivity.getStringResources().getString(R.string.TableManagement_Error1));
                    }

                    // An empty detail is stored as "-".
                    if (txtTableDetail.getText().toString().equals("")) {
                        txtTableDetail.setText("-");
                    }

                    if (txtTableName.getText().toString().length() > 0) {
                        try {
                            ArrayList<TableModel> tableList = tableService.getTableList();

                            boolean foundSame = false;
                            // The name is compared without case against every table in every
                            // category, so T1 blocks a new t1 in any category.
                            for (TableModel tb : tableList) {
                                if (txtTableName.getText().toString().equalsIgnoreCase(tb.getTableName())) {
                                    GuiUtil.showAlert(getActivity(), getString(R.string.TableManagement_Alert1));
                                    foundSame = true;
                                }
                            }

                            if (!foundSame) {
                                // New table: id 0, status and previous status both set to the
                                // EMPTY code, enabled from the box, category from categoryId, and
                                // the given values for the remaining fields.
                                final TableModel table = new TableModel(
                                        0,
                                        tableService.getStatusCode(MealTableStatus.EMPTY.getDescription()),
                                        ((isTableEnabled.isChecked()) ? 1 : 0),
                                        txtTableName.getText().toString(),
                                        txtTableDetail.getText().toString(),
                                        tableService.getStatusCode(MealTableStatus.EMPTY.getDescription()),
                                        0,
                                        -1,
                                        categoryId, 0);

                                tableService.insert(table, LOCALDB.getAction());
                                Toast.makeText(getActivity(), getString(R.string.TableManagement_Toast1), Toast.LENGTH_SHORT).show();
                                // After the insert the form goes back to add mode and the pages
                                // are refreshed so the new table is listed.
                                cleanScreen();

                                if (mViewPager.getAdapter() != null)
                                    mViewPager.getAdapter().notifyDataSetChanged();
                            }
                        } catch (Throwable e) {
                            logger.recordException("onCreateView", Util.getErrorMsg(e), e);
                        }
                    }
                } else if (btnAdd.getTag().equals("Delete")) {
                    // Uses the table onDataChanged stored, so this branch needs a pick to have
                    // happened first, which the "Delete" tag guarantees.
                    final TableModel model = table;
                    ArrayList<Rezervation> allRezervations = new RezervationServiceImpl().getRezervationListofTable(model.getTableId());
                    Date earliestRezervation = null;
                    // Keeps the earliest reservation date and skips reservations with no date;
                    // with two reservations a day apart, the earlier one is kept.
                    for (Rezervation rezervation : allRezervations) {
                        if (rezervation.getDate() != null && (earliestRezervation == null || rezervation.getDate().before(earliestRezervation))) {
                            earliestRezervation = rezervation.getDate();
                        }
                    }
                    if (earliestRezervation != null) {
                        // The date is written with Turkish month names in the pattern day, month
                        // name, year, then hours and minutes.
                        Locale turkishLocale = Locale.forLanguageTag("tr");
                        SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy, HH:mm", turkishLocale);
                        String formattedDate = sdf.format(earliestRezervation);
                        Context context = getContext();
                        // A warning shows the earliest reservation; OK goes on to the normal
                        // delete confirmation and Cancel does nothing.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AlertDialogTheme);
                        builder.setTitle(getString(R.string.multipleOperationTextInfo))
                                .setMessage(getString(R.string.Table_Order) + " " + formattedDate + " " + getString(R.string.table_rezervation_warning))
                                .setPositiveButton(getString(R.string.ok), (dialog, which) -> showDeleteConfirmationDialog(model))
                                .setNegativeButton(getString(R.string.cancel), null)
                                .show();
                    } else {
                        showDeleteConfirmationDialog(model);
                    }
                }
            });

            // Drops the edit and refreshes the pages.
            btnCancel.setOnClickListener(v -> {
                log.info("AdminTableFragment-> onCreateView -> btnCancel.setOnClickListener");
                cleanScreen();

                if (mViewPager.getAdapter() != null)
                    mViewPager.getAdapter().notifyDataSetChanged();
            });

            // Saves the edited form over this.table, using the same name checks as Add.
            btnUpdate.setOnClickListener(v -> {
                log.info("AdminTableFragment-> onCreateView -> btnUpdate.setOnClickListener");
                txtTableName.setError(null);

                if (txtTableName.getText().toString().equals("")) {
                    txtTableName.setError(LoginActivity.getStringResources().getString(R.string.TableManagement_Error1));
                }

                if (txtTableName.getText().toString().length() > 0) {
                    try {
                        ArrayList<TableModel> tableList = tableService.getTableList();

                        boolean foundSame = false;
                        // The table being edited is left out by id, so table 7 can keep the name
                        // T1 or change it to t1, while a name used by any other table is refused.
                        for (TableModel tb : tableList) {
                            if (txtTableName.getText().toString().equalsIgnoreCase(tb.getTableName())
                                    && tb.getTableId() != table.getTableId()) {
                                GuiUtil.showAlert(getActivity(), getString(R.string.TableManagement_Alert1));
                                foundSame = true;
                            }
                        }

                        if (!foundSame) {
                            // Status, previous status, master table and order are kept from
                            // this.table; name, detail, enabled flag and categoryId come from the
                            // form, and the action state is reset to 0.
                            final TableModel table1 = new TableModel(
                                    table.getTableId(),
                                    table.getStatusCode(),

                                    (isTableEnabled.isChecked() ? 1 : 0),
                                    txtTableName.getText().toString(),
                                    txtTableDetail.getText().toString(),
                                    table.getPrevStatusCode(),
                                    table.getMasterTableId(),
                                    table.getOrderId(),
                                    categoryId, 0);

                            tableService.updateinAdmin(table1, LOCALDB.getAction());
                            Toast.makeText(getActivity(), getString(R.string.TableManagement_Toast3), Toast.LENGTH_SHORT).show();
                            cleanScreen();

                            if (mViewPager.getAdapter() != null)
                                mViewPager.getAdapter().notifyDataSetChanged();
                        }
                    } catch (Throwable e) {
                        logger.recordException("onCreateView", Util.getErrorMsg(e), e);
                    }
                }
            });
        } catch (Throwable e) {
            // Any failure during setup ends up here; the view is still returned with whatever was
            // bound before the failure.
            logger.recordException("onCreateView", Util.getErrorMsg(e), e);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (this.cloudSyncObservable != null) {
            AppData.mCloudSyncObservers.remove(this);
            this.cloudSyncObservable = null;
        }
        AppData.mAdminTableObserver.remove(this);
        this.mViewPager = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        log.info("AdminTableFragment->  onViewCreated Started");
        // START - VIEWPAGER tab headers
        try {
            ViewPager pager = view.findViewById(R.id.viewpager);

            QuickOrderFragment.OrderProductsPagerAdapter mMealsPagerAdapter = new QuickOrderFragment.OrderProductsPagerAdapter(this, getChildFragmentManager(), 3);
            pager.setAdapter(mMealsPagerAdapter);
            SlidingTabLayout mSlidingTabLayout = view.findViewById(R.id.sliding_tabs);
            mSlidingTabLayout.setViewPager(pager);
            mSlidingTabLayout.setCustomTabColorizer(position -> Color.rgb(0, 95, 158));
        } catch (Throwable e) {
            log.error("onViewCreated error. " + Util.getErrorAndShowMsg(e, getActivity()));
        }
        // END - VIEWPAGER tab headers
    }

   /**
    * Asks for confirmation, then deletes the selected category only if it holds no tables,
    * renumbers the remaining categories, and opens a fresh copy of this screen.
    */
   public void showDelTableCategoryDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
        final View dialogView1 = getLayoutInflater().inflate(R.layout.dialog_2button, null);
        builder1.setView(dialogView1);

        String tableCategory = selectedTableCategory;
        // With no selection the message falls back to the first stored category; an empty store
        // makes list.get(0) throw, which is recorded.
        if (tableCategory == null) {
            try {
                ArrayList<TableCategory> list = tableCategoryService.getTableCategoryList();
                tableCategory = list.get(0).getTableCategoryName();
            } catch (Throwable e) {
                logger.recordException("showDelTableCategoryDialog", Util.getErrorMsg(e), e);
            }
        }

        final TextView txtMessage = dialogView1.findViewById(R.id.txtMessage);
        final Button button1 = dialogView1.findViewById(R.id.confirm_button);
        final Button button2 = dialogView1.findViewById(R.id.cancel_button);

        button1.setText(LoginActivity.getStringResources().getString(R.string.ok));
        button2.setText(LoginActivity.getStringResources().getString(R.string.cancel));
        txtMessage.setText(tableCategory + " " + getString(R.string.TableManagement_Alert3));

        AlertDialog alertDialog1 = builder1.create();

        button1.setOnClickListener(v -> {

            try {
                log.info("Button.setOnClickListener:AdminTableFragment-onCreateView-dialog->btnDelete");

                // A category that still holds tables is not deleted; the alert shows and the
                // dialog stays open. If this check itself throws, the error is only logged and the
                // delete goes ahead.
                ArrayList<TableModel> tableList = tableService.getTableList(tableCategoryService.getId(selectedTableCategory));

                if (tableList.size() != 0) {
                    GuiUtil.showAlert(getActivity(), getString(R.string.TableManagement_Alert14));
                    return;
                }
            } catch (Throwable e) {
                log.info("Error while deleting meal category: " + e);
            }

            try {
                // Delete CATEGORY in db
                ArrayList<TableCategory> categoryList = tableCategoryService.getTableCategoryList();
                for (TableCategory cat : categoryList) {
                    cat.getTableCategoryName().equals(selectedTableCategory);
                }
                // The category is deleted by name.
                tableCategoryService.delete(selectedTableCategory, LOCALDB.getAction());

                // Update list position for each category
                ArrayList<TableCategory> tableCategoryList = tableCategoryService.getTableCategoryList();
                Collections.sort(tableCategoryList, (lhs, rhs) -> {
                    if (lhs.getTableCategoryPosition() > rhs.getTableCategoryPosition())
                        return 1;
                    else if (lhs.getTableCategoryPosition() < rhs.getTableCategoryPosition())
                        return -1;
                    return 0;
                });

                int i = 0;
                for (TableCategory cat : tableCategoryList) {
                    cat.setTableCategoryPosition(i);
                    i++;
                }

                tableCategoryService.updateList(tableCategoryList, LOCALDB.getAction());

                // Same handover as rename: a fresh instance reads the new category list in its
                // onCreate, and refreshScreen leaves this one alone.
                if (getActivity() != null) {
                    FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                    supportFragmentManager.beginTransaction()
                            .addToBackStack(null)
                            .replace(R.id.frame_container, new TableManagementFragment(), null)
                            .commit();
                }

                alertDialog1.dismiss();
                cleanScreen();
                refreshScreen();
            } catch (Throwable e) {
                logger.recordException("showDelTableCategoryDialog", Util.getErrorMsg(e), e);
            }
        });
        button2.setOnClickListener(v -> alertDialog1.dismiss());
        alertDialog1.show();
    }

    // This dialog displays when there are no categories available
    public void dialogCategoryError() {
        AlertDialog.Builder dialogBuilder2 = new AlertDialog.Builder(requireActivity(), R.style.AlertDialogTheme);
        final View dialogView2 = getLayoutInflater().inflate(R.layout.dialog_1button, null);
        dialogBuilder2.setView(dialogView2);

        final TextView txtMessage = dialogView2.findViewById(R.id.txtMessage);
        final Button button1 = dialogView2.findViewById(R.id.confirm_button);
        button1.setText(LoginActivity.getStringResources().getString(R.string.ok));
        txtMessage.setText(LoginActivity.getStringResources().getString(R.string.needcategorytable));
        AlertDialog alertDialog2 = dialogBuilder2.create();
        alertDialog2.setCancelable(false);

        button1.setOnClickListener( v -> {
            alertDialog2.dismiss();
            showAddCategoryDialog();
        } );
        alertDialog2.show();
    }

    /**
     * Adds a category after a case-sensitive duplicate check, then opens a fresh copy of this
     * screen so its onCreate reads the new list.
     */
    public void showAddCategoryDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_1edittext_2button, null);
        dialogBuilder.setView(dialogView);

        TextView messageText = new TextView(getContext());
        messageText.setText(LoginActivity.getStringResources().getString(R.string.AddCategory));

        messageText.setGravity(Gravity.CENTER);
        messageText.setTextSize(18);
        messageText.setTypeface(null, Typeface.BOLD);
        dialogBuilder.setCustomTitle(messageText);

        final EditText txtAddMealCat = dialogView.findViewById(R.id.txtMealCategory);

        final Button button1 = dialogView.findViewById(R.id.confirm_button);
        final Button button2 = dialogView.findViewById(R.id.cancel_button);

        button1.setText(LoginActivity.getStringResources().getString(R.string.ok));
        button2.setText(LoginActivity.getStringResources().getString(R.string.cancel));

        AlertDialog alertDialog = dialogBuilder.create();

        button1.setOnClickListener( view -> {
            log.info("Button.setOnClickListener:showAddCategoryDialog->btnAdd");

            try {
                // An empty name does nothing, and the dialog stays open.
                if (!txtAddMealCat.getText().toString().equals("")) {
                    ArrayList<TableCategory> categoryList = tableCategoryService.getTableCategoryList();
                    boolean foundSame = false;
                    for (TableCategory cat : categoryList) {
                        if (txtAddMealCat.getText().toString().equals(cat.getTableCategoryName())) {
                            GuiUtil.showAlert(getActivity(), getString(R.string.MealManagement_Alert9));
                            foundSame = true;
                        }
                    }

                    if (!foundSame) {
                        tableCategoryService.insert(
                                new TableCategory(0, txtAddMealCat.getText().toString()), LOCALDB.getAction());

                        // The new instance reads the category list again in onCreate; this
                        // instance's mTabs does not change.
                        if (getActivity() != null) {
                            FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                            supportFragmentManager.beginTransaction()
                                    .addToBackStack(null)
                                    .replace(R.id.frame_container, new TableManagementFragment(), null)
                                    .commit();
                        }
                        alertDialog.dismiss();
                        cleanScreen();
                        refreshScreen();
                    }
                }
            } catch (Throwable e) {
                log.error("btnAdd error. " + Util.getErrorAndShowMsg(e, getActivity()));
            }
        });

        // mTabs is from this instance's onCreate, so with no categories at load the error dialog
        // comes back after Cancel.
        button2.setOnClickListener(v -> {
            alertDialog.dismiss();

            if (mTabs.size() == 0) {
                dialogCategoryError();
            }
        });
        alertDialog.show();
    }

    /**
     * Hides the keyboard from whichever view has focus; with no focused view nothing happens.
     * requireActivity throws if the fragment is not attached.
     */
    public void closeKeyboard() {
        final View view = requireActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            Objects.requireNonNull(imm);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Puts the form back into add mode: empty name and detail, no error, Add button blue and
     * alone, Update hidden, and on a phone the panel closed. this.table is not cleared.
     */
    public void cleanScreen() {
        log.info("AdminTableFragment-> cleanScreen");
        if (!isScreenSetForTablet)
            infoTable.setText(R.string.TableManagement_Info);
        else
            infoTable.setText(R.string.TableManagement_InfoTablet);

        txtTableName.setText("");
        btnAdd.setTag("Add");
        btnAdd.setText(LoginActivity.getStringResources().getString(R.string.add));
        btnAdd.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(), R.drawable.blue_rectangle, MainApplication.appContext.getTheme()));

        if (!isScreenSetForTablet) {
            btnQuickAdd.setTag("Add");
            btnQuickAdd.setText(LoginActivity.getStringResources().getString(R.string.add));
        }

        btnUpdate.setVisibility(View.INVISIBLE);
        txtTableDetail.setText("");

        txtTableName.setError(null);
        // The spinner row is set to the pager's current page index, which relies on categories and
        // mTabs having the same order. When the row changes, onItemSelected sets categoryId, so a
        // new table goes into the visible category.
        spnTableCategory.setSelection(mViewPager.getCurrentItem());

        if (!isScreenSetForTablet) {
            // Closing the panel fires the slide listener's COLLAPSED branch, which sets
            // AppData.fragmentPos and shows the add circle.
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            llInfo.setBackgroundColor(LoginActivity.getStringResources().getColor(R.color.login_text_color));
            infoTable.setTextColor(ContextCompat.getColor(requireActivity(), R.color.White));
        }
        addButtonView();
    }

    @Override
    public boolean onBackPressed() {
        // if screen is opened then clean fields if no then use backbutton for fragment back pressing
        cleanScreen();
        // Always clears the form and returns false in every case.
        return false;
    }

    /**
     * Detaching and reattaching with commitNow rebuilds the view at once, so onCreateView and
     * onViewCreated run again before this returns (the detach has no fade, see onCreateAnimation).
     * onCreate does not run again, so mTabs, categories and tableCategories keep their old
     * contents. A caller that has already replaced this screen with a new one (the category
     * paths) gets that one shown, and this one is not rebuilt.
     */
    public void refreshScreen() {
        // Running the queued transactions first lets a replace that the category dialogs just
        // committed finish; isRemoving is then true, and the method returns without detaching.
        FragmentManager fragMan = requireActivity().getSupportFragmentManager();
        fragMan.executePendingTransactions();
        if (isRemoving())
            return;
        // commitNow runs right away, so the detach is finished before the attach below starts.
        fragMan.beginTransaction().detach(this).commitNow();

        FragmentManager fragMan1 = requireActivity().getSupportFragmentManager();
        fragMan1.beginTransaction().attach(this).commitNow();

    }

    /**
     * Confirms deleting one table. Only when deleteFromLocalDB reports success is the dialog
     * closed, the form reset and the screen rebuilt; on failure the dialog stays open.
     */
    public void showDeleteConfirmationDialog(TableModel selectedTable) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_2button, null);
        dialogBuilder.setView(dialogView);

        final TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
        final Button button1 = dialogView.findViewById(R.id.confirm_button);
        final Button button2 = dialogView.findViewById(R.id.cancel_button);

        button1.setText(LoginActivity.getStringResources().getString(R.string.ok));
        button2.setText(LoginActivity.getStringResources().getString(R.string.cancel));
        // The message is the table name followed by the confirm text.
        txtMessage.setText(selectedTable.getTableName() + " " + getString(R.string.MealManagement_Alert3));

        AlertDialog alertDialog = dialogBuilder.create();

        button1.setOnClickListener(view -> {
            try {
                log.info("Button.setOnClickListener: showDeleteConfirmationDialog->btnDelete");
                boolean deleted = deleteFromLocalDB(selectedTable);
                if (deleted) {
                    alertDialog.dismiss();
                    cleanScreen();
                    refreshScreen();
                }
            } catch (Throwable e) {
                logger.recordException("onCreateView", Util.getErrorMsg(e), e);
            }
        });

        button2.setOnClickListener(v -> alertDialog.dismiss());

        alertDialog.show();
    }

    /**
     * Returns true only when the delete and the toast setup both finish without an exception;
     * failures are logged, shown, and give false.
     */
    private boolean deleteFromLocalDB(TableModel selectedTable) {
        boolean flag = false;

        try {
            tableService.delete(selectedTable, LOCALDB.getAction());
            // "XXX" in the message is replaced by the table name.
            Toast toast = Toast.makeText(getActivity(), getString(R.string.Deleted_Message).replace("XXX", selectedTable.getTableName()), Toast.LENGTH_SHORT);
            View toastView = toast.getView();
            // A text toast has no view of its own on Android 11 and later.
            if (toastView != null)
                toastView.setBackgroundResource(R.drawable.intelliorder_trans_back);
            // The toast sits at the top of the screen, 300 pixels down.
            toast.setGravity(Gravity.TOP, 0, 300);
            toast.show();
            flag = true;
        } catch (Exception e) {
            log.error("deleteFromDB error. " + Util.getErrorAndShowMsg(e, getActivity()));
        }
        return flag;
    }
}
