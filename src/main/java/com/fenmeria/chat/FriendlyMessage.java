/*
 * Plain data holder for one chat message, with a no-argument constructor and a getter and setter
 * for each field. ChatMessages.write builds one with the full constructor and converts it to a map
 * with Jackson before storing it, and the adapter reads these values back to bind each row.
 * Readers see the fields only as bean properties, so a renamed getter or setter changes the stored
 * field name.
 */
package com.fenmeria.chat;

/**
 * One message of the support chat, as kept under messages/ in the realtime database: who wrote
 * it (name, mail, photo), its text or attachment (image URL, storage path), when, for which
 * account (masterMail), and whether it was read and its notification shown.
 */
public class FriendlyMessage {

    /**
     * The entry key under which the message is stored; ChatMessages sets it to the new or given
     * entry's key, so writing again with the same key replaces that entry.
     */
    private String key;
    private String masterMail;
    private String text;
    private String name;
    private String photoUrl;
    private String imageUrl;
    private String mail;
    /**
     * A Long rather than a long, so it can be null, for example on an object built with the empty
     * constructor that was never given a time.
     */
    private Long time;
    private String storagePath;
    /**
     * The two flags are primitives, so they are false whenever they are not set.
     */
    private boolean read;
    private boolean notified;

    /** For the database, which fills the fields itself. */
    public FriendlyMessage() {
    }

    /**
     * Many of these parameters are Strings, so positions matter: ChatMessages passes them in
     * exactly this order, and a swap would still compile.
     */
    public FriendlyMessage(String key, String masterMail, String text, String name, String photoUrl, String imageUrl,
                           String mail, Long time, String storagePath, boolean read, boolean notified) {
        this.key = key;
        this.masterMail = masterMail;
        this.text = text;
        this.name = name;
        this.photoUrl = photoUrl;
        this.imageUrl = imageUrl;
        this.mail = mail;
        this.time = time;
        this.storagePath = storagePath;
        this.read = read;
        this.notified = notified;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMasterMail() {
        return masterMail;
    }

    public void setMasterMail(String masterMail) {
        this.masterMail = masterMail;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getStoragePath() {
        return storagePath;
    }

    public void setStoragePath(String storagePath) {
        this.storagePath = storagePath;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }
}
