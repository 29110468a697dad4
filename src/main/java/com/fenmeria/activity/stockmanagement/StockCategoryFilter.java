/*
 * Decides whether a meal category is shown in stock screens. It normalizes the category name and
 * hides the category when that name matches one of the fixed menu names or the app's localized
 * Menus string.
 */
package com.fenmeria.activity.stockmanagement;

import android.content.Context;

import com.bupos.R;
import com.fenmeria.model.MealCategory;

import java.text.Normalizer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

public abstract class StockCategoryFilter {
    /**
     * Entries are stored already normalized, because lookups compare them against normalized
     * names.
     */
    public static final HashSet<String> MENU_CATEGORY_NAMES = new HashSet<>(
            Arrays.asList("menu", "menus", "menuler")
    );

    /**
     * A null category is hidden. Example: " Menüler " normalizes to "menuler", which is in the
     * set, so this returns false.
     */
    public static boolean shouldDisplay(MealCategory category, Context context) {
        if (category == null) {
            return false;
        }

        String normalizedCategoryName = normalizeCategoryName(category.getCategoryName());
        return !isMenuCategory(normalizedCategoryName, context);
    }

    // Strips diacritics, trims and lower-cases the name so that spelling variants compare equal
    private static String normalizeCategoryName(String categoryName) {
        String sanitized = categoryName == null ? "" : categoryName;
        String normalized = Normalizer.normalize(sanitized, Normalizer.Form.NFD);
        normalized = normalized.replaceAll("\\p{M}+", "");
        return normalized.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean isMenuCategory(String normalizedCategoryName, Context context) {
        // An empty name, including a null one, never counts as a menu, so such categories stay
        // visible.
        if (normalizedCategoryName.isEmpty()) {
            return false;
        }

        if (MENU_CATEGORY_NAMES.contains(normalizedCategoryName)) {
            return true;
        }

        // The localized string is normalized the same way, so both sides compare on equal terms.
        String localizedMenus = context.getString(R.string.Menus);
        String normalizedLocalized = normalizeCategoryName(localizedMenus != null ? localizedMenus : "");
        return normalizedCategoryName.equals(normalizedLocalized);
    }
}
