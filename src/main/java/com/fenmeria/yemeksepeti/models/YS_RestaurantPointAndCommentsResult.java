/*
 * Holds one rating-and-comment record: three numeric scores, the comment text and type, customer
 * fields and the Date it was made. The comments adapter shows CommentText, the three scores and
 * Date, and chooses the date format by comparing Date with the current day.
 */
package com.fenmeria.yemeksepeti.models;

import java.util.Date;

@SuppressWarnings({"CanBeFinal", "unused"})
public class YS_RestaurantPointAndCommentsResult {

    public String PointId;
    public String TrackingNumber;
    // The comments adapter reads this through Calendar.setTime to choose between time-only,
    // day-month and full-date text.
    public Date Date;
    // The scores are doubles, so the adapter prints them with a decimal part, e.g. 9.0.
    public double Speed;
    public double Serving;
    public double Flavour;
    public String CustomerId;
    public String UserName;
    public String UserPhoneNumber;
    public String CommentId;
    public String CommentText;
    public int CommentType;
    public String CommentTypeName;
    public String CommentStatus;


    @Override
    public String toString() {
        return "YS_RestaurantPointAndCommentsResult{" +
                "PointId='" + PointId + '\'' +
                ", TrackingNumber='" + TrackingNumber + '\'' +
                ", Date=" + Date +
                ", Speed=" + Speed +
                ", Serving=" + Serving +
                ", Flavour=" + Flavour +
                ", CustomerId='" + CustomerId + '\'' +
                ", UserName='" + UserName + '\'' +
                ", UserPhoneNumber='" + UserPhoneNumber + '\'' +
                ", CommentId='" + CommentId + '\'' +
                ", CommentText='" + CommentText + '\'' +
                ", CommentType=" + CommentType +
                ", CommentTypeName='" + CommentTypeName + '\'' +
                ", CommentStatus='" + CommentStatus + '\'' +
                '}';
    }
}
