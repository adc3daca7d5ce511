/*
 * Holds a mobile number, a date and a step count, all as strings. The @SerializedName annotations
 * fix the JSON keys Gson uses, so renaming a field does not change its key.
 */
package com.quateto.fitnessprod.model;

import com.google.gson.annotations.SerializedName;

public class FitDataModel {
    @SerializedName("mobileNo")
    private String mobileNo;

    @SerializedName("date")
    private String date;



    @SerializedName("steps")
    private String steps;

    public String getDate() {
        return date;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getSteps() {
        return steps;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setSteps(String steps) {
        this.steps = steps;
    }
}
