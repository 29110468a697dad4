package com.fenmeria.activity.quickorder

/**
 * Holds the quick-order screen for the product-note dialog's OK button (ReviewRatingClickListener
 * id 8), which refreshes the screen's cart list after the note is set.
 */
class QuickOrderNoteHandler(@JvmField val fragment: QuickOrderFragment)
