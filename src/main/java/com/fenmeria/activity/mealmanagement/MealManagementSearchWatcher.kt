/*
 * Runs a live search as the user types in the fragment's search field. A long enough text is
 * looked up as a barcode first and, if nothing matches, as a meal name; the result goes to every
 * observer in AppData.mAdminSearchObserver. Shortening the text below the limit ends the search
 * and refreshes the pages.
 */
package com.fenmeria.activity.mealmanagement

import android.text.Editable
import android.text.TextWatcher

import com.bupos.BuildConfig
import com.fenmeria.model.AppData
import com.fenmeria.model.Constants
import com.fenmeria.model.Meal
import com.fenmeria.services.MealServiceImpl
import com.fenmeria.util.Util

class MealManagementSearchWatcher(private val fragment: MealManagementFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // The text must be longer than 2 characters, or longer than 0 on the REPOS flavours. For
        // example, typing abc searches and ab does not.
        var textLenAllow =2
        if (BuildConfig.FLAVOR.equals(Constants.FlavorType.REPOS_PLAY_STORE.description)
            || BuildConfig.FLAVOR.equals(Constants.FlavorType.REPOS.description)) {
            textLenAllow = 0
        }
        if (s.length > textLenAllow) {
            var searchedProducts: ArrayList<Meal>?
            AppData.isSearching = true
            try {
                AppData.searchedOrderProductList.clear()

                searchedProducts = ((fragment.mealService) as MealServiceImpl).getMealFromSearch(fragment.edtSearch.text.toString(), "Barcode")
                if (searchedProducts.size > 0) {
                    for (adminObserver in AppData.mAdminSearchObserver) {
                        adminObserver.onDataChangedSearch(searchedProducts)
                    }
                } else {
                    searchedProducts = ((fragment.mealService) as MealServiceImpl).getMealFromSearch(fragment.edtSearch.text.toString(), "MealName")
                    for (adminObserver in AppData.mAdminSearchObserver) {
                        adminObserver.onDataChangedSearch(searchedProducts)
                    }
                }
            } catch (e: Throwable) {
                MealManagementFragment.logger.recordException("onCreateView", Util.getErrorMsg(e), e)
            }
        } else {
            // before > count means characters were removed, so deleting from abc to ab clears the
            // search, while typing the first letter does not.
            if (before > count) {
                AppData.isSearching = false
                AppData.searchedOrderProductList!!.clear()
                fragment.pagerAdapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun afterTextChanged(s: Editable) {}
}
