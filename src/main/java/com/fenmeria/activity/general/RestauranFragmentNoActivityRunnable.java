/*
 * Shows the "no app found" toast when an intent has no handler; classId 0 takes the context from
 * requireContext and any other id from requireActivity.
 */
package com.fenmeria.activity.general;

import android.widget.Toast;

import com.bupos.R;

public final class RestauranFragmentNoActivityRunnable implements Runnable{
    private final RestauranFragment fragment;
    private final int classId ;

    public RestauranFragmentNoActivityRunnable(RestauranFragment fragment,int classId) {
        this.classId = classId;
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Both branches show the same message and differ only in where the context comes from.
        switch(classId){
            case 0 -> Toast.makeText(fragment.requireContext(), R.string.noActivityFoundError, Toast.LENGTH_LONG).show();

            default -> Toast.makeText(fragment.requireActivity(), R.string.noActivityFoundError, Toast.LENGTH_LONG).show();
        }

    }
}
