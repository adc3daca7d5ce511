package com.quateto.fitnessprod.model;

/**
 * One hour of steps for the hourly upload: count, source (1 sensor, 0 manual), day and the hour's
 * start and end.
 */
public class FitHourlyData {
    private String step_count;
    private String stepCountSource;
    private String api_date;
    private String startTime;
    private String endTime;
    private String token;
    private String gmailid;

    public void setStep_count(String step_count) {
        this.step_count = step_count;
    }

    public void setStepCountSource(String stepCountSource) {
        this.stepCountSource = stepCountSource;
    }

    public void setApi_date(String api_date) {
        this.api_date = api_date;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setGmailid(String gmailid) {
        this.gmailid = gmailid;
    }
}
