/*
 * Carries a new PIN, the old PIN, an employee number, an auth token and a forgotPin flag.
 * forgotPin defaults to false until set.
 */
package com.quateto.fitnessprod.model;

public class Pin {
    private String newPin;
    private String empNo;
    private String oldPin;
    private String authToken;
    private boolean forgotPin;

    public String getNewPin() {
        return newPin;
    }

    public void setNewPin(String newPin) {
        this.newPin = newPin;
    }

    public String getEmpNo() {
        return empNo;
    }

    public void setEmpNo(String empNo) {
        this.empNo = empNo;
    }

    public String getOldPin() {
        return oldPin;
    }

    public void setOldPin(String oldPin) {
        this.oldPin = oldPin;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * The boolean getter is named getForgotPin rather than isForgotPin.
     */
    public boolean getForgotPin() {
        return forgotPin;
    }

    public void setForgotPin(boolean forgotPin) {
        this.forgotPin = forgotPin;
    }
}
