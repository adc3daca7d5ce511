/*
 * Supplies the pages of the fitness tabs, with one title and one page for each entry in
 * TAB_TITLES. Every position gets a fresh WeekStepFrag. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page reaches the resumed state.
 */
package com.quateto.fitnessprod.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quateto.fitnessprod.R;
import com.quateto.fitnessprod.fragment.WeekStepFrag;

/**
 * The pages of the fitness tabs: the weekly step chart.
 */
public class FitnessDataAdapter extends FragmentPagerAdapter {

    /**
     * The length of this array is the page count, so adding a title here adds a page.
     */
    private static final int[] TAB_TITLES = {R.string.tab_week_steps};

    private final Context context;

    public FitnessDataAdapter(Context context, FragmentManager fragmentManager) {
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // The position is ignored, so every page is a week-steps fragment.
        return WeekStepFrag.newInstance();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        return TAB_TITLES.length;
    }
}
