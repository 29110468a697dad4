/*
 * Builds the user list of one role tab: onCreateView reads the tab title that newInstance stored,
 * loads that role's users from UserService into roleUsers, and hands a filtered copy to a
 * UserManagementListAdapter. applySearchQuery later narrows the same roleUsers without reloading
 * them, by giving the adapter a new list. The search text and the list view are static, so they
 * are shared by every page of this class: mListView points at the list of whichever page was
 * inflated last.
 */
package com.fenmeria.activity.usermanagement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bupos.R;
import com.fenmeria.activity.stockmanagement.StockItemClickListener;
import com.fenmeria.model.AppData;
import com.fenmeria.model.User;
import com.fenmeria.services.OrderService;
import com.fenmeria.services.UserService;
import com.fenmeria.util.LoggerUtil;
import com.fenmeria.util.Util;

import java.util.ArrayList;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One role tab of user management: the users of the role named by the tab title, filtered by
 * the waiter search (currentSearchQuery).
 */
public class UserManagementContentFragment extends Fragment {
    public static final Logger log = LoggerFactory.getLogger(UserManagementContentFragment.class);
    public static final LoggerUtil logger = new LoggerUtil(UserManagementContentFragment.class);

    public static ListView mListView;
    /** The search text of the user screen; pages created later start filtered by it. */
    public static String currentSearchQuery = "";

    public UserService userService;
    public OrderService orderService;
    private final ArrayList<User> roleUsers = new ArrayList<>();
    private UserManagementListAdapter adapter;

    /**
     * Only "title" is read back in this class; divider_color is always stored as -1.
     */
    public static UserManagementContentFragment newInstance(int position, int indicatorColor, CharSequence title) {
        UserManagementContentFragment fragment = new UserManagementContentFragment();
        Bundle bundle = new Bundle();
        bundle.putCharSequence("title", title);
        bundle.putInt("indicator_color", indicatorColor);
        bundle.putInt("divider_color", -1);
        bundle.putInt("tabIndex", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_management_content, container, false);
        mListView = view.findViewById(R.id.userList);
        try {
            userService = AppData.mainApplication.component.getUserService();
            orderService = AppData.mainApplication.component.getOrderService();
            // With no argument bundle or no title, roleUsers stays empty and the tab shows an
            // empty list instead of failing.
            CharSequence title = getArguments() == null ? null : getArguments().getCharSequence("title");
            // roleUsers is a field that outlives the view, and onCreateView runs again when the
            // view is recreated; without this clear the users would be added a second time.
            roleUsers.clear();
            if (title != null) {
                // The tab title is turned into a role code, and that code selects which users are
                // fetched.
                roleUsers.addAll(userService.getUserList(userService.getRoleCode(title.toString())));
            }
            // Filtering with the stored query makes a page that is built during a search match the
            // pages already shown.
            adapter = new UserManagementListAdapter(requireActivity(), filter(currentSearchQuery), orderService);
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(new StockItemClickListener(4));
        } catch (Throwable e) {
            logger.recordException("onCreateView", Util.getErrorMsg(e), e);
        }
        return view;
    }

    /** Shows only the users whose name or phone contains query; an empty query shows all. */
    public void applySearchQuery(String query) {
        // Null becomes "" and spaces are trimmed, so a query of only spaces shows all users.
        currentSearchQuery = query == null ? "" : query.trim();
        // Before onCreateView there is no adapter, so the query is only stored and is applied when
        // the page builds its list.
        if (adapter != null) {
            adapter.setUserList(filter(currentSearchQuery));
        }
    }

    private ArrayList<User> filter(String query) {
        if (query == null || query.isEmpty()) {
            // A copy, so the adapter never holds roleUsers itself.
            return new ArrayList<>(roleUsers);
        }
        // Names are matched without regard to case, using Locale.ROOT; phones are matched against
        // the raw query, so "ANN" finds the user "anna", and "55" finds any phone containing 55.
        String needle = query.toLowerCase(Locale.ROOT);
        ArrayList<User> result = new ArrayList<>();
        for (User user : roleUsers) {
            String name = user.getUsername() == null ? "" : user.getUsername().toLowerCase(Locale.ROOT);
            String phone = user.getPhone() == null ? "" : user.getPhone();
            if (name.contains(needle) || phone.contains(query)) {
                result.add(user);
            }
        }
        return result;
    }

    /** One role tab of UserManagementFragment: its title and indicator colour. */
    public static class SamplePagerItem {
        public final CharSequence mTitle;
        public final int mIndicatorColor;

        public SamplePagerItem(CharSequence title, int indicatorColor) {
            mTitle = title;
            mIndicatorColor = indicatorColor;
        }
    }
}
