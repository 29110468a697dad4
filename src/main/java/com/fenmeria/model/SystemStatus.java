package com.fenmeria.model;

import java.util.Date;

/**
 * The current business day: when it was started and ended, and by which user. endOfDay is null
 * while the day is open.
 */
public class SystemStatus {

    private long userId;
    private Date startOfDay;
    private Date endOfDay;

    public SystemStatus() {
    }

    public Date getEndOfDay() {
        return endOfDay;
    }

    public Date getStartOfDay() {
        return startOfDay;
    }

    public long getUserId() {
        return userId;
    }

    public void setEndOfDay(Date endOfDay) {
        this.endOfDay = endOfDay;
    }

    public void setStartOfDay(Date startOfDay) {
        this.startOfDay = startOfDay;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
