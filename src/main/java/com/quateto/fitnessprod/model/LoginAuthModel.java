/*
 * Gson model of the login exchange. The setters fill the request body: mobile number, email, OTP,
 * app type and version, firebase value and token. After a reply is parsed into this class,
 * getStatus reads the status the service sent. Each SerializedName repeats its field's name, which
 * keeps the JSON keys fixed even if a field is renamed.
 */
package com.quateto.fitnessprod.model;

import com.google.gson.annotations.SerializedName;

/**
 * Login request sent to the web service, and the status it answers with.
 */
public class LoginAuthModel {
    @SerializedName("mobileNo")
    private String mobileNo;

    @SerializedName("emailid")
    private String emailid;

    @SerializedName("otp")
    private String otp;

    @SerializedName("appType")
    private String appType;

    @SerializedName("appVersion")
    private String appVersion;

    @SerializedName("firebase")
    private String firebase;

    @SerializedName("token")
    private String token;

    /**
     * This field has no setter, so its value comes only from parsing a response.
     */
    @SerializedName("status")
    private String status;

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public void setEmailid(String emailid) {
        this.emailid = emailid;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setFirebase(String firebase) {
        this.firebase = firebase;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getStatus() {
        return status;
    }
}
