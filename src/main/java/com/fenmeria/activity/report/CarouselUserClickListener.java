package com.fenmeria.activity.report;

import android.view.View;

import com.fenmeria.activity.LoginActivity;
import com.fenmeria.model.AppData;
import com.fenmeria.model.User;
import com.fenmeria.util.CarouselPicker$CarouselViewAdapter;

import java.util.ArrayList;

/**
 * A user card of the login carousel was tapped: tells the carousel observers (the login screens)
 * which user was picked.
 */
public final class CarouselUserClickListener implements View.OnClickListener {

    public final CarouselPicker$CarouselViewAdapter f$0;
    public final User f$1;

    public CarouselUserClickListener(CarouselPicker$CarouselViewAdapter adapter, User user) {
        this.f$0 = adapter;
        this.f$1 = user;
    }

    @Override
    public void onClick(View view) {
        for (Object observer : new ArrayList<>(AppData.mCarouselObserver)) {
            ((LoginActivity) observer).onDataChanged(f$1.getUsername(), f$1.getRoleCode());
        }
    }
}
