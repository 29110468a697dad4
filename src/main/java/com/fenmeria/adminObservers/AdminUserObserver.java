package com.fenmeria.adminObservers;

import com.fenmeria.model.User;

/**
 * Told when a user was changed in user management.
 */
public interface AdminUserObserver {

    void onDataChanged(User user, String action);

}
