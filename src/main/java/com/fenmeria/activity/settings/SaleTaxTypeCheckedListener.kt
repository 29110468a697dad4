/*
 * Maps the checked radio button to a sale tax type code and writes it into the shared
 * AtomicInteger, so the caller can read the choice later.
 */
package com.fenmeria.activity.settings

import android.widget.RadioGroup
import com.bupos.R
import com.fenmeria.model.Constants
import java.util.concurrent.atomic.AtomicInteger

/** Stores the sale tax type code matching the checked radio button. */
class SaleTaxTypeCheckedListener(
    @JvmField val taxType: AtomicInteger,
    @JvmField val kind: Int
) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(radioGroup: RadioGroup, checkedId: Int) {
        // Both branches run the same checks and set the same codes, so the value of kind does not
        // change the result.
        when (kind) {
            0 -> {
                val atomicInteger = taxType
                // rbtnAdded stores the ADDED_TO_PRICE code, and rbtnInclude stores the
                // INCLUDED_IN_PRICE code.
                if (checkedId == R.id.rbtnAdded) {
                    atomicInteger.set(Constants.SaleTaxType.ADDED_TO_PRICE.code)
                    return
                } else {
                    if (checkedId == R.id.rbtnInclude) {
                        atomicInteger.set(Constants.SaleTaxType.INCLUDED_IN_PRICE.code)
                        return
                    }
                    // Any other checked id, including -1 when the group is cleared, leaves the
                    // stored code unchanged.
                    return
                }
            }
            else -> {
                val atomicInteger2 = taxType
                if (checkedId == R.id.rbtnAdded) {
                    atomicInteger2.set(Constants.SaleTaxType.ADDED_TO_PRICE.code)
                    return
                } else {
                    if (checkedId == R.id.rbtnInclude) {
                        atomicInteger2.set(Constants.SaleTaxType.INCLUDED_IN_PRICE.code)
                        return
                    }
                    return
                }
            }
        }
    }
}
