/*
 * Shows a meal's images in a RecyclerView, decoding each image's bytes into a bitmap when its row
 * is bound. The adapter works on its own copy of the list. The delete icon removes the entry from
 * that copy, renumbers the remaining images from zero, and hands a new list to AppData.meal. The
 * shared meal only follows the adapter through that handler.
 */
package com.fenmeria.activity.mealmanagement;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bupos.R;
import com.fenmeria.activity.report.ClickHandler;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Meal;

import java.util.ArrayList;
import java.util.List;

/**
 * The images of the meal in the meal detail screen. Deleting an image (its delete icon, or a tap
 * on the image through ClickHandler 8) takes it out of the meal's images, which the meal's save
 * stores.
 */
public class MealImageAdapter extends RecyclerView.Adapter<MealImageAdapter.ViewHolder> {
    private final ArrayList<Meal.MealImage> images;

    public MealImageAdapter(List<Meal.MealImage> images) {
        // A null list gives an empty adapter. Copying keeps removals here out of the caller's
        // list, and keeps the caller's later changes out of the adapter.
        this.images = images == null ? new ArrayList<>() : new ArrayList<>(images);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.meal_image_item_edit, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Meal.MealImage image = images.get(position);
        byte[] data = image.getImgData();
        // Null or empty bytes clear the view, so a recycled row never keeps the previous image.
        if (data != null && data.length > 0) {
            holder.imgMealImage.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
        } else {
            holder.imgMealImage.setImageDrawable(null);
        }
        holder.itemView.setOnClickListener(new ClickHandler(holder, 8));
        holder.imgdelete.setOnClickListener(v -> {
            // The index is read at click time rather than taken from position, because earlier
            // removals shift the rows. NO_POSITION means the row is no longer bound to an item.
            int index = holder.getBindingAdapterPosition();
            if (index == RecyclerView.NO_POSITION) {
                return;
            }
            images.remove(index);
            // Renumbering keeps positions contiguous. For example, removing index 1 from images at
            // positions 0, 1 and 2 moves the former 2 to position 1.
            for (int i = 0; i < images.size(); i++) {
                images.get(i).setPosition(i);
            }
            // A fresh list is passed so AppData.meal never shares the adapter's own list.
            AppData.meal.setMealImagesList(new ArrayList<>(images));
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    /** Views of one image. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imgMealImage;
        public final ImageView imgdelete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgMealImage = itemView.findViewById(R.id.imgMealImage);
            imgdelete = itemView.findViewById(R.id.imgdelete);
        }
    }
}
