/*
 * Holds the business's details as plain fields with getters and setters and no logic. Each image
 * is kept twice: as bytes for local use and as a link string for the uploaded copy. Nothing keeps
 * a byte array and its link in step, so replacing imgRest leaves imgWebLink pointing at the old
 * upload until it is set again.
 */
package com.fenmeria.model;

/**
 * The business's own details, shown on receipts and online. imgRest and banner are images kept
 * locally; imgWebLink and bannerWeblink are their addresses once uploaded.
 */
public class RestaurantData {

    /**
     * An int id, unlike the long ids of the other models.
     */
    private int id;
    private String name;
    private String adress;
    private String phoneNumber;
    /**
     * Stored apart from phoneNumber; nothing here joins the two.
     */
    private String countryCode;
    private String whatsapp;
    private String instagram;
    private String webSite;
    /**
     * A single free string, so opening hours are stored in whatever format they are given.
     */
    private String workinghours;
    private String mail;
    /**
     * Byte arrays are held by reference: setImgRest and getImgRest pass the same array, so
     * changing its bytes outside also changes this record.
     */
    private byte[] imgRest;
    private String imgWebLink;
    /**
     * Held by reference in the same way, and null until setBanner is called.
     */
    private byte[] banner;
    private String bannerWeblink;

    public RestaurantData() {
    }

    public String getAdress() {
        return adress;
    }

    public byte[] getBanner() {
        return banner;
    }

    public String getBannerWeblink() {
        return bannerWeblink;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getId() {
        return id;
    }

    public byte[] getImgRest() {
        return imgRest;
    }

    public String getImgWebLink() {
        return imgWebLink;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getMail() {
        return mail;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getWebSite() {
        return webSite;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    public String getWorkinghours() {
        return workinghours;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public void setBanner(byte[] banner) {
        this.banner = banner;
    }

    public void setBannerWeblink(String bannerWeblink) {
        this.bannerWeblink = bannerWeblink;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgRest(byte[] imgRest) {
        this.imgRest = imgRest;
    }

    public void setImgWebLink(String imgWebLink) {
        this.imgWebLink = imgWebLink;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setWebSite(String webSite) {
        this.webSite = webSite;
    }

    public void setWhatsapp(String whatsapp) {
        this.whatsapp = whatsapp;
    }

    public void setWorkinghours(String workinghours) {
        this.workinghours = workinghours;
    }
}
