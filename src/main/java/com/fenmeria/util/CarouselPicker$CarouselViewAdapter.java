/*
 * Supplies the pages of a user-picking carousel for a LoginActivity: one card per entry of
 * userList, each showing an icon chosen by the user's role code and the username. The ViewPager
 * calls getCount for the page total, instantiateItem to build and attach a card, and destroyItem
 * to detach it. instantiateItem returns the card view itself as the page key, which is why
 * isViewFromObject compares by identity. Icons come from the static imageItems list, shared by
 * every adapter instance. Each card's image forwards clicks to a CarouselUserClickListener built
 * with this adapter and that card's user.
 */
package com.fenmeria.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.report.CarouselUserClickListener;
import com.fenmeria.model.Constants;
import com.fenmeria.model.User;

import java.util.ArrayList;

public final class CarouselPicker$CarouselViewAdapter extends PagerAdapter {

    //------------ Variables ------------
    public ArrayList userList;
    /**
     * Indexed by role in instantiateItem, so it must hold at least six items (indices 0 to 5).
     * Being static, every adapter reads the same list.
     */
    public static ArrayList imageItems;
    public LoginActivity context;

    //------------ Override Methods ------------
    @Override
    public int getCount() {
        return userList.size();
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater mLayoutInflater=LayoutInflater.from(context);
        View itemView = mLayoutInflater.inflate(R.layout.activity_login_user_card,null);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.iv);
        TextView tvText = (TextView) itemView.findViewById(R.id.tv);

        User users= (User) userList.get(position);
        CarouselPicker$DrawableItem item = null;
        
        // Role codes map to icon slots: cash register and remote share slot 0, admin 1, service 2,
        // waiter 3, kitchen 4, courier 5. A user whose code matches none leaves item null.
        if(users.getRoleCode() == Constants.RoleCode.ADMIN.getDescription())
            item = (CarouselPicker$DrawableItem) imageItems.get(1);
        else if(users.getRoleCode() == Constants.RoleCode.CASH_REGISTER.getDescription())
            item = (CarouselPicker$DrawableItem) imageItems.get(0);
        else if(users.getRoleCode() == Constants.RoleCode.SERVICE.getDescription())
            item = (CarouselPicker$DrawableItem) imageItems.get(2);
        else if(users.getRoleCode() == Constants.RoleCode.WAITER.getDescription())
            item = (CarouselPicker$DrawableItem) imageItems.get(3);
        else if(users.getRoleCode() == Constants.RoleCode.KITCHEN.getDescription())
            item = (CarouselPicker$DrawableItem) imageItems.get(4);
        else if(users.getRoleCode() == Constants.RoleCode.COURIER.getDescription())
            item = (CarouselPicker$DrawableItem) imageItems.get(5);
        else if(users.getRoleCode() == Constants.RoleCode.REMOTE.getDescription())
            item = (CarouselPicker$DrawableItem) imageItems.get(0);

        imageView.setVisibility(View.VISIBLE);
        // With no matching role the image gets no drawable and the label keeps whatever the
        // inflated layout holds, yet the card is still added and its image still takes clicks.
        if (item != null) {
            imageView.setVisibility(View.VISIBLE);
            tvText.setVisibility(View.VISIBLE);
            imageView.setImageResource(item.drawable);
            tvText.setText(users.getUsername());
        }
        imageView.setOnClickListener(new CarouselUserClickListener(this, users));
        itemView.setTag(position);

        // The pager expects the page to be attached to the container here; destroyItem later
        // removes this same view, since it is the object returned below.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
