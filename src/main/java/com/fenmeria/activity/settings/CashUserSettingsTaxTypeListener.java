package com.fenmeria.activity.settings;

import android.widget.RadioGroup;

import com.bupos.R;
import com.fenmeria.model.Constants;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The tax type radios of the new sale tax dialog (classId 0): "included in the price" or "added
 * to the price", written to the holder that the save button reads.
 */
public final class CashUserSettingsTaxTypeListener implements RadioGroup.OnCheckedChangeListener {
    public final AtomicInteger taxType;
    public final int classId;

    public CashUserSettingsTaxTypeListener(AtomicInteger taxType, int classId) {
        this.taxType = taxType;
        this.classId = classId;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rbtnInclude) {
            taxType.set(Constants.SaleTaxType.INCLUDED_IN_PRICE.getCode());
        } else {
            taxType.set(Constants.SaleTaxType.ADDED_TO_PRICE.getCode());
        }
    }
}
