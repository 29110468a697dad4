package com.fenmeria.util;

/**
 * A picture of the login carousel: the drawable a user card shows for a role.
 */
public final class CarouselPicker$DrawableItem {

    public int drawable;

    public CarouselPicker$DrawableItem(int drawable) {
        this.drawable = drawable;
    }
}
