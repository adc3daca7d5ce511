package com.quateto.fitnessprod.fragment;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Holds the index of the page that a fragment of the fitness tabs shows.
 */
public class PageViewModel extends ViewModel {

    private final MutableLiveData<String> index = new MutableLiveData<>();

    public void setIndex(String index) {
        this.index.setValue(index);
    }
}
