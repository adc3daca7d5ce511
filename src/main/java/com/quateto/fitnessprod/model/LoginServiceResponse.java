/*
 * Holds the result of a login call: validity, access and PIN flags, an error message, an auth
 * token, the employee's number, name, status and photo string, a task count and a list of
 * additional menus. Boolean fields start false and mytasksCount starts 0 until set.
 */
package com.quateto.fitnessprod.model;

import java.util.List;

public class LoginServiceResponse {
    private String encryptEmpno;
    /**
     * The boolean fields carry an "is" prefix while their accessors drop it, as in isValidUser()
     * and setValidUser. A mapper that works on fields sees "isValidUser", while one that works on
     * accessors sees "validUser".
     */
    private boolean isValidUser;
    private boolean isAllowMultipleAccess;
    private boolean isLoggedOut;
    private boolean isPinCreated;
    private String errorMessage;
    private String authToken;
    private String empNo;
    private String empName;
    private String empStatus;
    private String empPhotostr;
    /**
     * A plain int, so a missing value reads as 0 and cannot be told apart from a real zero.
     */
    private int mytasksCount;

    public String getEncryptEmpno() {
        return encryptEmpno;
    }

    public void setEncryptEmpNo(String encryptEmpno) {
        this.encryptEmpno = encryptEmpno;
    }

    /**
     * The list reference is stored and returned as given, so callers share it; it is null until
     * set.
     */
    private List<String> additionalMenus;

    public boolean isValidUser() {
        return isValidUser;
    }

    public void setValidUser(boolean validUser) {
        isValidUser = validUser;
    }

    public boolean isAllowMultipleAccess() {
        return isAllowMultipleAccess;
    }

    public void setAllowMultipleAccess(boolean allowMultipleAccess) {
        isAllowMultipleAccess = allowMultipleAccess;
    }

    public boolean isLoggedOut() {
        return isLoggedOut;
    }

    public void setLoggedOut(boolean loggedOut) {
        isLoggedOut = loggedOut;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getEmpNo() {
        return empNo;
    }

    public void setEmpNo(String empNo) {
        this.empNo = empNo;
    }

    public String getEmpName() {
        return empName;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public String getEmpStatus() {
        return empStatus;
    }

    public void setEmpStatus(String empStatus) {
        this.empStatus = empStatus;
    }

    public String getEmpPhotostr() {
        return empPhotostr;
    }

    public void setEmpPhotostr(String empPhotostr) {
        this.empPhotostr = empPhotostr;
    }

    public List<String> getAdditionalMenus() {
        return additionalMenus;
    }

    public void setAdditionalMenus(List<String> additionalMenus) {
        this.additionalMenus = additionalMenus;
    }

    public boolean isPinCreated() {
        return isPinCreated;
    }

    public void setPinCreated(boolean pinCreated) {
        isPinCreated = pinCreated;
    }

    public int getMytasksCount() {
        return mytasksCount;
    }

    public void setMytasksCount(int mytasksCount) {
        this.mytasksCount = mytasksCount;
    }

    /**
     * errorMessage is independent of isValidUser; nothing here keeps the two consistent.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
