package com.fenmeria.chat;

/**
 * One message of the support chat, as the Realtime Database keeps it under the app type and the
 * user's uid: its key, the account (masterMail), the text or an attached image (imageUrl, with the
 * file's storagePath), the sender (name, photoUrl, mail), the time, and whether it was seen and
 * read on this side.
 */
public class FriendlyMessage {

    private String key;
    private String masterMail;
    private String text;
    private String name;
    private String photoUrl;
    private String imageUrl;
    private String mail;
    private Long time;
    private String storagePath;
    private boolean seen;
    private boolean read;

    public FriendlyMessage() {
    }

    public FriendlyMessage(String key, String masterMail, String text, String name, String photoUrl, String imageUrl,
                           String mail, Long time, String storagePath, boolean seen, boolean read) {
        this.key = key;
        this.masterMail = masterMail;
        this.text = text;
        this.name = name;
        this.photoUrl = photoUrl;
        this.imageUrl = imageUrl;
        this.mail = mail;
        this.time = time;
        this.storagePath = storagePath;
        this.seen = seen;
        this.read = read;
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

    public String getText() {
        return text;
    }

    public String getName() {
        return name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMail() {
        return mail;
    }

    public Long getTime() {
        return time;
    }

    public String getStoragePath() {
        return storagePath;
    }

    public boolean isSeen() {
        return seen;
    }

    public boolean isRead() {
        return read;
    }
}
