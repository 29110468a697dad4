package com.fenmeria.activity.quickorder;

import android.view.View;
import android.widget.ImageView;

/**
 * The box around a +/- image of the ikram/zayi dialog (0, 1: ikram, 2, 3: zayi) acts as the image.
 */
public final class IkramZayiImageBoxClickListener implements View.OnClickListener {

    private final ImageView image;
    private final int classId;

    public IkramZayiImageBoxClickListener(ImageView image, int classId) {
        this.image = image;
        this.classId = classId;
    }

    @Override
    public void onClick(View view) {
        image.performClick();
    }
}
