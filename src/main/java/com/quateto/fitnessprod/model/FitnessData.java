/*
 * Plain holder for one record of activity values, all stored as strings, with a getter and setter
 * pair for each field. No value is parsed, checked or converted here, so numbers such as
 * step_count or calories keep whatever text a caller sets. A field that is never set stays null.
 * UserFitnessData groups a list of these records under one gmailid.
 */
package com.quateto.fitnessprod.model;

public class FitnessData {
    /**
     * Field names are kept in snake_case as they stand. Anything that maps this class by field
     * name depends on them, so renaming one changes its key.
     */
    private String step_count;
    private String walking_duration;
    private String created_by;
    private String updated_by;
    private String emailid;
    private String datatype;
    private String gmailid;
    private String api_date;
    private String move_minute_count;
    /**
     * Calories, distance, heart points and the three speeds are text too, so units and number
     * format rest with whoever fills them.
     */
    private String calories;
    private String distance;
    private String heart_points;
    private String avg_speed;
    private String min_speed;
    private String max_speed;

    /**
     * token, stepCountSource and stepCountManual have no serialization annotations, like the rest
     * of this class.
     */
    private String token;
    private String stepCountSource;
    private String stepCountManual;


    public String getGmailid() {
        return gmailid;
    }

    public void setGmailid(String gmailid) {
        this.gmailid = gmailid;
    }

    public String getApi_date() {
        return api_date;
    }

    public void setApi_date(String api_date) {
        this.api_date = api_date;
    }

    public String getMove_minute_count() {
        return move_minute_count;
    }

    public void setMove_minute_count(String move_minute_count) {
        this.move_minute_count = move_minute_count;
    }

    public String getCalories() {
        return calories;
    }

    public void setCalories(String calories) {
        this.calories = calories;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getHeart_points() {
        return heart_points;
    }

    public void setHeart_points(String heart_points) {
        this.heart_points = heart_points;
    }

    public String getAvg_speed() {
        return avg_speed;
    }

    public void setAvg_speed(String avg_speed) {
        this.avg_speed = avg_speed;
    }

    public String getMin_speed() {
        return min_speed;
    }

    public void setMin_speed(String min_speed) {
        this.min_speed = min_speed;
    }

    public String getMax_speed() {
        return max_speed;
    }

    public void setMax_speed(String max_speed) {
        this.max_speed = max_speed;
    }

    /**
     * The step count getter returns the stored string unchanged; a caller needing a number must
     * parse it and handle null.
     */
    public String getStep_count() {
        return step_count;
    }

    public void setStep_count(String step_count) {
        this.step_count = step_count;
    }

    public String getWalking_duration() {
        return walking_duration;
    }

    public void setWalking_duration(String walking_duration) {
        this.walking_duration = walking_duration;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public String getUpdated_by() {
        return updated_by;
    }

    public void setUpdated_by(String updated_by) {
        this.updated_by = updated_by;
    }

    public String getEmailid() {
        return emailid;
    }

    public void setEmailid(String emailid) {
        this.emailid = emailid;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getStepCountManual() {
        return stepCountManual;
    }

    public String getStepCountSource() {
        return stepCountSource;
    }

    public void setStepCountSource(String stepCountSource) {
        this.stepCountSource = stepCountSource;
    }

    /**
     * Setters store the reference given, including null or an empty string, with no check.
     */
    public void setStepCountManual(String stepCountManual) {
        this.stepCountManual = stepCountManual;
    }
}
