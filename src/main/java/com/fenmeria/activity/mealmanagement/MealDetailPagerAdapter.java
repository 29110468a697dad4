package com.fenmeria.activity.mealmanagement;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.functions.Function1;

/**
 * ViewPager2 adapter over three ready-made page views (the meal detail and customer detail
 * tabs). The screen passes a function that gives the view of each position.
 */
public class MealDetailPagerAdapter extends RecyclerView.Adapter<MealDetailPagerAdapter.PageHolder> {
    private static final int PAGE_COUNT = 3;
    private final Function1<Integer, View> pageViews;

    public MealDetailPagerAdapter(Function1<Integer, View> pageViews) {
        this.pageViews = pageViews;
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout container = new FrameLayout(parent.getContext());
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new PageHolder(container);
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        View page = pageViews.invoke(position);
        FrameLayout container = (FrameLayout) holder.itemView;
        if (page.getParent() == container) {
            return;
        }
        container.removeAllViews();
        // A page view keeps its identity across binds, so it leaves the holder it was in before.
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public int getItemCount() {
        return PAGE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /** Holds one page's container. */
    public static class PageHolder extends RecyclerView.ViewHolder {
        public PageHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
