/*
 * Declares the user, user-history and authorization operations that UserServiceImpl carries out on
 * local tables and queues for the cloud.
 */
package com.fenmeria.services;

import com.fenmeria.model.User;
import com.fenmeria.model.UserHistory;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;

/**
 * The users, their history rows (one per change, referenced by orders) and their authorizations.
 */
public interface UserService {

    User getUser(long id);

    ArrayList<User> getUserList();

    ArrayList<User> getUserList(int roleCode);

    UserHistory getUserHistoryWithHID(long historyId);

    /**
     * UserServiceImpl returns -1 when the user has no history row.
     */
    long getMaxUserHistroyId(long userId);

    int getRoleCode(String roleName);

    /**
     * In UserServiceImpl a null userId means the logged-in user, and the answer is false when
     * nobody is logged in.
     */
    boolean isUserAuthorized(int authorizationCode, Long userId);

    void update(User user, boolean isPasswordChanged, String action);

    /**
     * UserServiceImpl stores the salted SHA-256 hash of newPassword, and an empty password stays
     * empty.
     */
    void update(User user, String newPassword, String action);

    void updateUser(User user, User updatedUser);

    void delete(long userId, String action);

    void deleteUserAuth(long userId, String action);

    /**
     * UserServiceImpl also clears every authorization here but keeps the history rows.
     */
    void deleteAllUsers();

    void deleteAllHistories();

    ListenerRegistration getAllUsersFromCloud(String userId);

    ListenerRegistration getAllUserHistoriesFromCloud(String userId);
}
