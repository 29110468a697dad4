package com.fenmeria.util.slidinguppanel;

import kotlin.enums.EnumEntries;
import kotlin.math.MathKt;

/**
 * PanelState is used to represent the possible states of the sliding up panel.
 */
public enum PanelState {
    /**
     * Indicates the expanded state of the panel.
     */
    EXPANDED,
    /**
     * Indicates the collapsed state of the panel.
     */
    COLLAPSED,
    /**
     * Indicates the anchored state of the panel.
     */
    ANCHORED,
    /**
     * Indicates the hidden state of the panel.
     */
    HIDDEN,
    /**
     * Indicates that the panel is in the process of being dragged.
     */
    DRAGGING;

    /**
     * Built once from values(), so getEntries always returns this same list, in declaration order.
     */
    private static final EnumEntries $ENTRIES = MathKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return $ENTRIES;
    }
}
