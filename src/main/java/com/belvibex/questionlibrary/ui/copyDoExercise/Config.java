/*
 * Static constants read by name; changing a key string stops finding values stored or passed under
 * the old key.
 */
package com.belvibex.questionlibrary.ui.copyDoExercise;

import com.belvibex.questionlibrary.R;

/**
 * 做题模块的常量：试卷 id 的 Intent 键、搜索历史的缓存键、圆形头像的占位图。
 */
public class Config {
    public static final String PAPER_ID = "PAPER_ID";

    public static final String SEARCH_HISTORY = "SEARCHHISTORY";

    public static final int ROUND_PLACEHOLDER = R.mipmap.icon_user_placeholder;
}
