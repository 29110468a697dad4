package com.fenmeria.cloud.models;

/**
 * A local user as the cloud keeps it for the account: the device, the account's mail, the
 * user's id, mail, role code and role name.
 */
public class CloudUserBuilder {

    private String deviceId;
    private String remoteMail;
    private long userId;
    private String userMail;
    private int role;
    private String roleName;

    /** For the cloud store, which makes the object from its document. */
    public CloudUserBuilder() {
    }

    private CloudUserBuilder(Builder builder) {
        this.deviceId = builder.deviceId;
        this.remoteMail = builder.remoteMail;
        this.userId = builder.userId;
        this.userMail = builder.userMail;
        this.role = builder.role;
        this.roleName = builder.roleName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getRemoteMail() {
        return remoteMail;
    }

    public int getRole() {
        return role;
    }

    public String getRoleName() {
        return roleName;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserMail() {
        return userMail;
    }

    /** Builds a CloudUserBuilder field by field. */
    public static class Builder {

        private String deviceId;
        private String remoteMail;
        private long userId;
        private String userMail;
        private int role;
        private String roleName;

        public CloudUserBuilder build() {
            return new CloudUserBuilder(this);
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder remoteMail(String remoteMail) {
            this.remoteMail = remoteMail;
            return this;
        }

        public Builder role(int role) {
            this.role = role;
            return this;
        }

        public Builder roleName(String roleName) {
            this.roleName = roleName;
            return this;
        }

        public Builder userId(long userId) {
            this.userId = userId;
            return this;
        }

        public Builder userMail(String userMail) {
            this.userMail = userMail;
            return this;
        }
    }
}
