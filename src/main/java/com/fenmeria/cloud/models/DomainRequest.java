package com.fenmeria.cloud.models;

/**
 * A request for an online shop domain, stored under the organization's document: the
 * device and mail that ask for it, the domain's name and the version of the request.
 */
public class DomainRequest {

    private int id;
    private String deviceId;
    private String email;
    private String domainName;
    private String domainVersion;

    /** For the cloud store, which makes the object from its document. */
    public DomainRequest() {
    }

    private DomainRequest(Builder builder) {
        this.id = builder.id;
        this.deviceId = builder.deviceId;
        this.email = builder.email;
        this.domainName = builder.domainName;
        this.domainVersion = builder.domainVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getDomainVersion() {
        return domainVersion;
    }

    public String getEmail() {
        return email;
    }

    public int getId() {
        return id;
    }

    /** Builds a DomainRequest field by field. */
    public static class Builder {

        private int id;
        private String deviceId;
        private String email;
        private String domainName;
        private String domainVersion;

        public DomainRequest build() {
            return new DomainRequest(this);
        }

        public Builder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder domainName(String domainName) {
            this.domainName = domainName;
            return this;
        }

        public Builder domainVersion(String domainVersion) {
            this.domainVersion = domainVersion;
            return this;
        }

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder id(int id) {
            this.id = id;
            return this;
        }
    }
}
