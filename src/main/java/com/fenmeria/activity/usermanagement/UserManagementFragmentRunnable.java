package com.fenmeria.activity.usermanagement;

/**
 * A delayed step of user management, picked by classId. 1: after a user was added, changed or
 * deleted, the role pages are rebuilt so each list shows the stored users.
 */
public final class UserManagementFragmentRunnable implements Runnable {
    private final UserManagementFragment fragment;
    private final int classId;

    public UserManagementFragmentRunnable(UserManagementFragment fragment, int classId) {
        this.fragment = fragment;
        this.classId = classId;
    }

    @Override
    public void run() {
        switch (classId) {
            case 1:
                // The screen may have been left during the delay.
                if (fragment.isAdded() && fragment.getView() != null
                        && fragment.mViewPager.getAdapter() != null) {
                    fragment.mViewPager.getAdapter().notifyDataSetChanged();
                }
                return;
            default:
                throw new IllegalStateException("Unknown classId " + classId);
        }
    }
}
