/*
 * Adapts a list of restaurant rating-and-comment results for a list view, one row per result. Each
 * row shows the comment text, a line with the three scores and a date. getView inflates a compact
 * or big row layout depending on screen size, caches the row's three text views in a Holder stored
 * as its tag, and reuses that holder for recycled rows. The date text depends on how close the
 * date is to now: time only for today, day and month for earlier days this year, and the full date
 * otherwise.
 */
package com.fenmeria.yemeksepeti.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.model.AppData;
import com.fenmeria.yemeksepeti.models.YS_RestaurantPointAndCommentsResult;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({"rawtypes", "ConstantConditions"})
public class YemeksepetiCommentsAdapter extends BaseAdapter {
    public Context mContext;

    public List<YS_RestaurantPointAndCommentsResult> ysRestaurantPointAndCommentsResultList;


    public static final Logger log = LoggerFactory.getLogger(YemeksepetiCommentsAdapter.class);

    public YemeksepetiCommentsAdapter(Context context, List<YS_RestaurantPointAndCommentsResult> ysRestaurantPointAndCommentsResultList) {
        super();
        mContext = context;
        this.ysRestaurantPointAndCommentsResultList = ysRestaurantPointAndCommentsResultList;
    }

    // Leaves mContext and the list null; both must be assigned before getCount or getView is
    // called.
    public YemeksepetiCommentsAdapter() {
    }

    @Override
    public int getCount() {
        return ysRestaurantPointAndCommentsResultList.size();
    }

    @Override
    public Object getItem(int position) {
        return ysRestaurantPointAndCommentsResultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, -1, so ids cannot tell rows apart.
        return -1;
    }

    @Override
    @SuppressWarnings({"ConstantConditions", "RedundantCast"})
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Holder holder;
        final View result;


        if (convertView == null) {


            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            // Screens below the limit get the compact row; a size equal to the limit or above gets
            // the big one.
            if (AppData.screenSize < AppData.screenSizeLimit) {

                convertView = inflater.inflate(R.layout.ys_comment_item, null);
            } else {

                convertView = inflater.inflate(R.layout.ys_comment_item_big, null);
            }

            holder = new Holder();

            holder.tvComment = ((TextView) convertView.findViewById(R.id.tvComment));
            holder.tvPoints = ((TextView) convertView.findViewById(R.id.tvPoints));
            holder.tvDate = ((TextView) convertView.findViewById(R.id.tvDate));

            result = convertView;

            // Storing the holder as the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
            result = convertView;


        }


        YS_RestaurantPointAndCommentsResult item = ysRestaurantPointAndCommentsResultList.get(position);
        holder.tvComment.setText(item.CommentText);

        // Scores are doubles, so Speed 9.0, Serving 8.5 and Flavour 10.0 give "<speed label> 9.0
        // <serving label> 8.5  <flavour label> 10.0"; the labels come from LoginActivity's string
        // resources.
        holder.tvPoints.setText(LoginActivity.getStringResources().getString(R.string.ysRestPointSpeed) + " " + item.Speed + "  " + LoginActivity.getStringResources().getString(R.string.ysRestPointServing) + " " + item.Serving + "  " + LoginActivity.getStringResources().getString(R.string.ysRestPointFlavour) + " " + item.Flavour);
        SimpleDateFormat format = new SimpleDateFormat("dd.MM / HH:mm:ss");
        format.setTimeZone(TimeZone.getDefault());

        SimpleDateFormat format2 = new SimpleDateFormat("dd.MM.yyyy / HH:mm:ss");
        format2.setTimeZone(TimeZone.getDefault());

        // The comment's day, month and year are compared with the current ones; Calendar.MONTH
        // counts from 0 on both sides, so the comparison holds.
        Calendar cal = Calendar.getInstance();

        cal.setTime(item.Date);
        int day = cal.get(Calendar.DATE);
        int month = cal.get(Calendar.MONTH);
        int year = cal.get(Calendar.YEAR);

        cal = Calendar.getInstance();
        int this_day = cal.get(Calendar.DATE);
        int this_month = cal.get(Calendar.MONTH);
        int this_year = cal.get(Calendar.YEAR);

        //******Tarih******

        if (this_year == year) {

            // On the same day and month of the current year only the time is shown, e.g. 14:05:09;
            // any other day this year shows dd.MM / HH:mm:ss.
            if (this_day == day && this_month == month) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
                format.setTimeZone(TimeZone.getDefault());
                holder.tvDate.setText(dateFormat.format(item.Date));
            } else {
                holder.tvDate.setText(format.format(item.Date));
            }

        } else {
            // A comment from any other year, earlier or later, shows the full dd.MM.yyyy /
            // HH:mm:ss form.
            holder.tvDate.setText(format2.format(item.Date));
        }

        return result;
    }

    // Holds the row's three text views, looked up once per inflated row.
    public static class Holder {
        public TextView tvComment, tvPoints, tvDate;

    }

}
