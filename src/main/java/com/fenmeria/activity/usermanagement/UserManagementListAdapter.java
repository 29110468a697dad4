/*
 * Shows the users of one role tab and passes taps to the AdminUserObserver list held in AppData.
 * getView binds each row from userList through a Holder kept as the view's tag. Tapping a row
 * reports SELECTED. A checkbox adds the user to, or removes it from, the shared
 * AppData.selectedUserOperations, then reports CLEAR, MULTI_SELECTED or ALL_MULTI_SELECTED
 * according to the new selection. The selection, the observers and the reverse observer are kept
 * in AppData, so all pages share them: each new adapter replaces the reverse observer, and
 * registerObserver replaces the observer. Users in the selection are matched by id, not by object.
 */
package com.fenmeria.activity.usermanagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.bupos.R;
import com.fenmeria.activity.LoginActivity;
import com.fenmeria.activity.report.ClickHandler;
import com.fenmeria.adminObservers.AdminUserObserver;
import com.fenmeria.model.AppData;
import com.fenmeria.model.Constants;
import com.fenmeria.model.User;
import com.fenmeria.services.OrderService;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import java.util.ArrayList;
import java.util.Observable;

/**
 * The users of one role tab in user management. Tapping a row loads the user into the form
 * (SELECTED); the checkboxes build AppData.selectedUserOperations for the bulk operations
 * (MULTI_SELECTED, ALL_MULTI_SELECTED, CLEAR). Waiter rows show the waiter licence mark.
 */
public class UserManagementListAdapter extends BaseAdapter {
    public static final LoggerUtil logger = new LoggerUtil(UserManagementListAdapter.class);

    public Context mContext;
    public OrderService orderService;
    public ArrayList<User> userList = new ArrayList<>();

    /** Redraws the list when the form is reset (UserManagementFragment.cleanScreen). */
    private final Observable reverseObserver = new Observable() {
        @Override
        public void notifyObservers() {
            // Clearing the selection before the redraw makes every checkbox and row border show as
            // unselected, since getView reads both from the selection.
            AppData.selectedUserOperations.clear();
            notifyDataSetChanged();
        }
    };

    /**
     * Leaves no context, an empty list and no reverse observer, so getCount is 0.
     */
    public UserManagementListAdapter() {
    }

    public UserManagementListAdapter(Context context, ArrayList<User> userList, OrderService orderService) {
        this.mContext = context;
        // The list is kept as given, not copied; UserManagementContentFragment always passes a
        // fresh list from its filter.
        this.userList = userList;
        this.orderService = orderService;
        // Only the newest page's list is redrawn by the form.
        AppData.mAdminUserReverseObservers.clear();
        AppData.mAdminUserReverseObservers.add(reverseObserver);
    }

    /** Makes observer the only receiver of this screen's user selections. */
    public void registerObserver(AdminUserObserver observer) {
        AppData.mAdminUserObservers.clear();
        AppData.mAdminUserObservers.add(observer);
    }

    public void setUserList(ArrayList<User> userList) {
        // The selection is left as it is, so selected users that a search hides stay in
        // AppData.selectedUserOperations.
        this.userList = userList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the user's id.
        return userList.get(position).getId();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        try {
            Holder holder;
            // A null view means a new row, so its views are looked up once and stored in the tag;
            // a recycled row reuses that Holder.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.fragment_user_management_item, parent, false);
                holder = new Holder();
                holder.row = view.findViewById(R.id.primary_target_user);
                holder.checkBox = view.findViewById(R.id.checkBoxSelectedItem);
                holder.tvUserName = view.findViewById(R.id.tvUserName);
                holder.tvUserPhone = view.findViewById(R.id.tvUserPhone);
                holder.imgLicense = view.findViewById(R.id.imgUserLicense);
                holder.imgEnabled = view.findViewById(R.id.imgEnabled);
                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }
            User user = userList.get(position);
            holder.tvUserName.setText(user.getUsername());
            holder.tvUserName.setOnClickListener(new ClickHandler(holder, 17));
            holder.tvUserPhone.setText(user.getPhone() == null ? "" : user.getPhone());
            // Only an enabled value of 1 shows the green tick; any other value shows no tick.
            holder.imgEnabled.setImageResource(user.getEnabled() == 1 ? R.drawable.icggreentick : R.drawable.icgnotick);
            if (user.getRoleCode() == Constants.RoleCode.WAITER.getDescription()) {
                holder.imgLicense.setVisibility(View.VISIBLE);
                holder.imgLicense.setImageResource(R.drawable.waiter_license_limit_icon);
                holder.imgLicense.setOnClickListener(new ClickHandler(this, 16));
            } else {
                holder.imgLicense.setVisibility(View.GONE);
                // Rows are recycled, so a non-waiter row must hide the icon and drop its listener,
                // or a row reused from a waiter would keep both.
                holder.imgLicense.setOnClickListener(null);
            }
            // The checked state is set from the selection on every bind, because a recycled
            // checkbox still carries the state of its last user.
            holder.checkBox.setChecked(isSelected(user));
            // The checkbox has already toggled by the time the click fires, so isChecked gives the
            // new state; the lambda captures the user of this position.
            holder.checkBox.setOnClickListener(v -> onUserChecked(user, holder.checkBox.isChecked()));
            holder.row.setOnClickListener(v -> notifyObservers(user, Constants.StockOperaiton.SELECTED.getDescription()));
            holder.row.setBackground(ResourcesCompat.getDrawable(LoginActivity.getStringResources(),
                    isSelected(user) ? R.drawable.border_blue_checkbox_big_selection : R.drawable.border_blue_checkbox_big,
                    mContext.getTheme()));
        } catch (Throwable e) {
            logger.recordException("getView", Util.getErrorMsg(e), e);
        }
        return view;
    }

    /**
     * A linear search by id, run for each bound row and for each checkbox change.
     */
    private static boolean isSelected(User user) {
        for (User selected : AppData.selectedUserOperations) {
            if (selected.getId() == user.getId()) {
                return true;
            }
        }
        return false;
    }

    private void onUserChecked(User user, boolean checked) {
        if (checked) {
            // Checking a user whose id is already selected adds nothing, so the selection holds no
            // duplicates.
            if (!isSelected(user)) {
                AppData.selectedUserOperations.add(user);
            }
        } else {
            // Walking backwards keeps removal from skipping entries and removes every entry with
            // this id.
            for (int i = AppData.selectedUserOperations.size() - 1; i >= 0; i--) {
                if (AppData.selectedUserOperations.get(i).getId() == user.getId()) {
                    AppData.selectedUserOperations.remove(i);
                }
            }
        }
        String action;
        if (AppData.selectedUserOperations.isEmpty()) {
            action = Constants.StockOperaiton.CLEAR.getDescription();
        } else if (AppData.selectedUserOperations.size() == userList.size()) {
            action = Constants.StockOperaiton.ALL_MULTI_SELECTED.getDescription();
        } else {
            action = Constants.StockOperaiton.MULTI_SELECTED.getDescription();
        }
        // The redraw comes before the observers run, so checkboxes and borders already match the
        // new selection.
        notifyDataSetChanged();
        notifyObservers(user, action);
    }

    private void notifyObservers(User user, String action) {
        // Each observer runs in its own try, so an exception in one is logged and the others still
        // run.
        for (AdminUserObserver observer : AppData.mAdminUserObservers) {
            try {
                observer.onDataChanged(user, action);
            } catch (Throwable e) {
                logger.recordException("notifyObservers", Util.getErrorMsg(e), e);
            }
        }
    }

    /** Views of one user row, kept as the row's tag. */
    public static class Holder {
        public LinearLayout row;
        public CheckBox checkBox;
        public TextView tvUserName;
        public TextView tvUserPhone;
        public ImageView imgLicense;
        public ImageView imgEnabled;
    }
}
