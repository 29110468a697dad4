/*
 * Holds the answers of one questionnaire as strings, plus the cloud save flag and the date it was
 * filled in. The class declares no constructor, so the default one is used. Each text field starts
 * as an empty string rather than null.
 */
package com.fenmeria.model;

/**
 * One filled-in user questionnaire (a QUESTIONNAIRE row): the answers of the questionnaire screen,
 * whether the row was saved to the cloud (FIREBASE_SAVE_STATE, 0 not yet) and the date it was
 * filled in.
 */
public class Questionnaire {
    /**
     * Every text field starts empty, so a getter returns "" rather than null until a setter is
     * called. A setter given null does replace the value with null.
     */
    private String businessType = "";
    private String usageTime = "";
    private String pricePerformance = "";
    private String convenienceRating = "";
    private String functionAddReccomend = "";
    private String reccomendationToFriend = "";
    private String name = "";
    private String email = "";
    /**
     * Starts at 0, the not-yet-saved state, because an int field defaults to zero.
     */
    private int firebaseSaveState;
    /**
     * The date is a String, not a Date, so its format is whatever the caller writes; nothing here
     * parses or checks it.
     */
    private String date = "";

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getUsageTime() {
        return usageTime;
    }

    public void setUsageTime(String usageTime) {
        this.usageTime = usageTime;
    }

    public String getPricePerformance() {
        return pricePerformance;
    }

    public void setPricePerformance(String pricePerformance) {
        this.pricePerformance = pricePerformance;
    }

    public String getConvenienceRating() {
        return convenienceRating;
    }

    public void setConvenienceRating(String convenienceRating) {
        this.convenienceRating = convenienceRating;
    }

    public String getFunctionAddReccomend() {
        return functionAddReccomend;
    }

    public void setFunctionAddReccomend(String functionAddReccomend) {
        this.functionAddReccomend = functionAddReccomend;
    }

    public String getReccomendationToFriend() {
        return reccomendationToFriend;
    }

    public void setReccomendationToFriend(String reccomendationToFriend) {
        this.reccomendationToFriend = reccomendationToFriend;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getFirebaseSaveState() {
        return firebaseSaveState;
    }

    public void setFirebaseSaveState(int firebaseSaveState) {
        this.firebaseSaveState = firebaseSaveState;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
