/*
 * Pairs one gmailid with a list of FitnessData records. The list reference is stored and returned
 * as is, so callers share it, and it is null until set.
 */
package com.quateto.fitnessprod.model;

import java.util.ArrayList;

public class UserFitnessData {

    private String gmailid;

 private ArrayList<FitnessData> lstFitnessData;


    public ArrayList<FitnessData> getLstFitnessData() {
        return lstFitnessData;
    }

    public void setLstFitnessData(ArrayList<FitnessData> lstFitnessData) {
        this.lstFitnessData = lstFitnessData;
    }

    public String getGmailid() {
        return gmailid;
    }

    public void setGmailid(String gmailid) {
        this.gmailid = gmailid;
    }
}
