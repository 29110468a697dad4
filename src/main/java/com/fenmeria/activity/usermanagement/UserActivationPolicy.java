package com.fenmeria.activity.usermanagement;

import com.fenmeria.model.Constants;

/**
 * Which roles may be left with no enabled user. The cash register, service and admin roles run
 * the shop and keep at least one enabled user; waiter, kitchen, courier and remote users are
 * optional.
 */
public final class UserActivationPolicy {

    private UserActivationPolicy() {
    }

    public static boolean canHaveNoActiveUser(int roleCode) {
        return roleCode != Constants.RoleCode.CASH_REGISTER.getDescription()
                && roleCode != Constants.RoleCode.SERVICE.getDescription()
                && roleCode != Constants.RoleCode.ADMIN.getDescription();
    }
}
