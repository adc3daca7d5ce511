/*
 * Holds a user's preferences and profile values as strings: step and heart goals, status flags,
 * distance, move minutes, heart points, calorie, contact and employee fields and a token. Each
 * @SerializedName fixes the JSON key Gson uses, so renaming a Java field keeps the key. Numeric
 * goals stay as text, and any conversion happens outside this class.
 */
package com.quateto.fitnessprod.model;

import com.google.gson.annotations.SerializedName;

public class PreferenceResponse {
    @SerializedName("stepGoal")
    private String stepGoal;


    @SerializedName("pmeStatus")
    private String pmeStatus;


    @SerializedName("distance")
    private String distance;


    @SerializedName("preference")
    private String preference;


    /**
     * The key is snake_case while the field is camelCase; the annotation maps move_minute to
     * moveMinute.
     */
    @SerializedName("move_minute")
    private String moveMinute;


    @SerializedName("emailid")
    private String emailid;


    @SerializedName("empNo")
    private String empNo;


    /**
     * Maps the mixed-case key encrypted_empNo to encryptedEmpNo.
     */
    @SerializedName("encrypted_empNo")
    private String encryptedEmpNo;


    @SerializedName("token")
    private String token;


    /**
     * Maps heart_point to heartPoint. heartGoal below keeps the same name on both sides.
     */
    @SerializedName("heart_point")
    private String heartPoint;


    @SerializedName("heartGoal")
    private String heartGoal;


    @SerializedName("name")
    private String name;


    @SerializedName("calorie")
    private String calorie;


    /**
     * status and pmeStatus are separate keys with separate fields.
     */
    @SerializedName("status")
    private String status;

    public String getStepGoal() {
        return stepGoal;
    }

    public String getPmeStatus() {
        return pmeStatus;
    }

    public String getDistance() {
        return distance;
    }

    public String getPreference() {
        return preference;
    }

    public String getMoveMinute() {
        return moveMinute;
    }

    public String getEmailid() {
        return emailid;
    }

    public String getEmpNo() {
        return empNo;
    }

    public String getEncryptedEmpNo() {
        return encryptedEmpNo;
    }

    public String getToken() {
        return token;
    }

    public String getHeartPoint() {
        return heartPoint;
    }

    public String getHeartGoal() {
        return heartGoal;
    }

    public String getName() {
        return name;
    }

    public String getCalorie() {
        return calorie;
    }

    public String getStatus() {
        return status;
    }

    public void setStepGoal(String stepGoal) {
        this.stepGoal = stepGoal;
    }

    public void setPmeStatus(String pmeStatus) {
        this.pmeStatus = pmeStatus;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setPreference(String preference) {
        this.preference = preference;
    }

    public void setMoveMinute(String moveMinute) {
        this.moveMinute = moveMinute;
    }

    public void setEmailid(String emailid) {
        this.emailid = emailid;
    }

    public void setEmpNo(String empNo) {
        this.empNo = empNo;
    }

    public void setEncryptedEmpNo(String encryptedEmpNo) {
        this.encryptedEmpNo = encryptedEmpNo;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setHeartPoint(String heartPoint) {
        this.heartPoint = heartPoint;
    }

    public void setHeartGoal(String heartGoal) {
        this.heartGoal = heartGoal;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
