package com.fenmeria.activity.report

import android.view.View
import com.google.android.material.datepicker.MaterialDatePicker

/**
 * Branch 2 of ClickHandler.onClick, which stays out of the build (this file is in
 * build/excluded.txt): MaterialDatePicker's lambda is private to the served material library, and
 * only the library's own date picker builds this click with classId 2.
 */
internal object ClickHandlerLibraryBranches {
    fun onClick(target: Any, view: View) {
        // Hands the click to the date picker's own handler with the clicked view.
        MaterialDatePicker.`$r8$lambda$_7eg0aLhI4_FyxsSORjppBhoKm4`(target as MaterialDatePicker<*>, view)
    }
}
