/*
 * Shows the stock review screen as a sliding-tab pager. onCreate loads the meal categories and
 * keeps one tab entry, holding the category name and a fixed color, for each category that
 * StockCategoryFilter.shouldDisplay accepts. onViewCreated attaches
 * QuickOrderFragment.OrderProductsPagerAdapter to the view pager and colors each tab indicator
 * from those entries by position, so the list must be filled before the tabs draw. Failures in
 * either step are logged and shown through Util.getErrorAndShowMsg.
 */
package com.fenmeria.activity.stockmanagement;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.bupos.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenmeria.activity.quickorder.QuickOrderFragment;
import com.fenmeria.model.AppData;
import com.fenmeria.model.MealCategory;
import com.fenmeria.services.MealCategoryServiceImpl;
import com.fenmeria.util.IOnBackPressed;
import com.fenmeria.util.SlidingTabLayout;
import com.fenmeria.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StockStatusFragment extends ListFragment implements IOnBackPressed {
    public static final Logger log = LoggerFactory.getLogger(StockStatusFragment.class);

    public MealCategoryServiceImpl mealCategoryService;
    /**
     * Tab entries in category order; a tab's position indexes its entry when its indicator color
     * is read.
     */
    public final ArrayList mTabs = new ArrayList<>();


    public StockStatusFragment() {

    }

    static {
        // Runs once when the class loads; neither returned object is kept.
        LoggerFactory.getLogger(StockStatusFragment.class);
        FirebaseCrashlytics.getInstance();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppData.mainApplication.component.getSettingsService();
        mealCategoryService = AppData.mainApplication.component
                .getMealCategoryService();
        AppData.mainApplication.component.getMealService();
        AppData.mainApplication.component.getOrderService();
        try {
            // If loading or filtering throws, mTabs keeps only the entries added before the
            // failure, and the error is shown instead.
            final List<MealCategory> mealCategories = mealCategoryService
                    .getMealCategoryList();

            for (MealCategory category : mealCategories) {
                // requireContext works here because onCreate runs after the fragment is attached
                // to its context.
                if (StockCategoryFilter.shouldDisplay(category, requireContext())) {
                    mTabs.add(new StockStatusFragment$SamplePagerItem(category.getCategoryName(), Color
                            .rgb(0, 95, 158)));
                }
            }

        } catch (final Throwable e) {
            final String toastMsg = Util.getErrorAndShowMsg(e, getActivity());
           log.error("onCreate error. " + toastMsg);
        }
    }

    @Override
    public final Animation onCreateAnimation(final int transit, final boolean enter,
                                             final int nextAnim) {
        // Only enter decides the animation: fade in on entering, fade out on leaving; transit and
        // nextAnim do not affect the choice.
        final Animation anim = AnimationUtils.loadAnimation(getActivity(), enter ? android
                .R.anim.fade_in : android.R.anim.fade_out);
        return anim;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                   final Bundle savedInstanceState) {
        // The view built by super is not kept; fragment_stock_review, inflated without attaching
        // to the container, is returned in its place.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = null;
        view = inflater.inflate(R.layout.fragment_stock_review, container, false);
        return view;
    }

    @Override
    public final void onViewCreated(
            final android.view.View view,
            final android.os.Bundle savedInstanceState) {
        try {
            final ViewPager viewPager = view.findViewById(R.id.viewpager);
            viewPager.setAdapter(new QuickOrderFragment.OrderProductsPagerAdapter(this,
                    getChildFragmentManager(), 2));
            final SlidingTabLayout slidingTabLayout = view.
                    findViewById(R.id.sliding_tabs);
            slidingTabLayout.setBackgroundColor(Color.WHITE);
            slidingTabLayout.setViewPager(viewPager);

            // Indicator colors are read from mTabs at the tab's position, so tab order must match
            // the order in which onCreate added the entries.
            slidingTabLayout
                    .setCustomTabColorizer(new SlidingTabLayout
                            .TabColorizer() {

                        @Override
                        public int getIndicatorColor(final int position) {
                            return ((StockStatusFragment$SamplePagerItem) mTabs.get(position)).color;
                        }
                    });
        } catch (final Throwable e) {
            final String toastMsg = Util.getErrorAndShowMsg(e, getActivity());
           log.error("onViewCreated error. " + toastMsg);

        }
    }

    @Override
    public final boolean onBackPressed() {
        return false;
    }
}
