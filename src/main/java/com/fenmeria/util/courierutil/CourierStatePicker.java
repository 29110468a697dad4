package com.fenmeria.util.courierutil;

import androidx.fragment.app.DialogFragment;

import com.fenmeria.model.User;

import java.util.ArrayList;

/**
 * The courier state picker of a delivery order: a courier spinner (ItemSelectedListener, its
 * default branch, calls updateSelectedCourier with the chosen row) and the state actions
 * (Constants.CourierStateActionType), reported to the listener; its cancel button (ClickHandler
 * case 19) reports CANCEL with no courier. Only the members those listeners use.
 */
public class CourierStatePicker extends DialogFragment {

    /** Receives the chosen action code (Constants.CourierStateActionType) and courier. */
    public interface OnCourierStateSelectedListener {
        void onStateSelected(int actionCode, User courier);
    }

    public OnCourierStateSelectedListener listener;
    /** The couriers in the order of the spinner's rows. */
    public ArrayList<User> courierList = new ArrayList<>();
    public User selectedCourier;

    /** The courier of the spinner row at position becomes the chosen one. */
    public void updateSelectedCourier(int position) {
        selectedCourier = courierList.get(position);
    }
}
