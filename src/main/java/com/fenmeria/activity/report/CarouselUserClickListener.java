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

    public final CarouselPicker$CarouselViewAdapter adapter;
    public final User user;

    public CarouselUserClickListener(CarouselPicker$CarouselViewAdapter adapter, User user) {
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public void onClick(View view) {
        for (Object observer : new ArrayList<>(AppData.mCarouselObserver)) {
            ((LoginActivity) observer).onDataChanged(user.getUsername(), user.getRoleCode());
        }
    }
}
