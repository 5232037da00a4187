/*
 * Serves prebuilt question fragments from a list: getItem returns the instance at that index and
 * getCount returns the list's size. The list is held, not copied, so its order and length define
 * the pages.
 */
package com.belvibex.questionlibrary.ui.copyDoExercise;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 考试界面的 ViewPager 适配器，一页一道题，页序与题目列表的下标一致。
 */
public class ExaminationPagerAdapter extends FragmentPagerAdapter {

    private final List<BaseExaminationFragment> fragments;

    public ExaminationPagerAdapter(FragmentManager fm, List<BaseExaminationFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
