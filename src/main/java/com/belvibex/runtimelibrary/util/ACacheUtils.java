/*
 * Gives one shared ACache instance behind a lazily created singleton, with string and object
 * accessors for the user id, course ids, saved exam progress and search history. init must be
 * called with a Context before the first getInstance, because that first call builds the ACache
 * from the stored context. Later init calls do not rebuild an ACache that already exists. The list
 * getters return a new empty list when nothing is stored, and they do not save it.
 */
package com.belvibex.runtimelibrary.util;

import android.content.Context;

import com.belvibex.questionlibrary.ui.copyDoExercise.Config;
import com.belvibex.questionlibrary.ui.copyDoExercise.ExaminationContinueInfoLocalBean;
import com.belvibex.runtimelibrary.ACache;

import java.util.ArrayList;

public class ACacheUtils {

    private static Context mContext;
    private static ACacheUtils aCacheUtils;
    /**
     * Public and static, so other code can reach the cache directly; it stays null until
     * getInstance is first called.
     */
    public  static ACache aCache;

    public static void init(Context mContext) {
        ACacheUtils.mContext = mContext;
    }

    public static ACacheUtils getInstance() {
        if (aCacheUtils == null){
            aCacheUtils = new ACacheUtils();
            synchronized (ACache.class) {
                if (aCache == null){
                    // Built only once, from whatever context init stored before this first call.
                    aCache = ACache.get(mContext);
                }
            }
        }
        return aCacheUtils;
    }

    public void setValue(String key, String value){
        aCache.put(key, value);
    }

    public String getValue(String key){
        return aCache.getAsString(key);
    }

    public String getUserId(){
        // Returns "0" when no userId is stored; otherwise the stored string, read a second time.
        return aCache.getAsString("userId") == null ? "0" : aCache.getAsString("userId");
    }
    public String getDefaultCourseId(){
        return aCache.getAsString("subCourseId");
    }

    public void setExaminationContinueInfo(String id, ExaminationContinueInfoLocalBean bean) {
        // Each exam's entry is keyed "continue" plus its id, so id "42" uses key "continue42"; the
        // get and remove methods build the same key.
        aCache.put("continue"+id, bean);
    }

    public ExaminationContinueInfoLocalBean getExaminationContinueInfo(String id){
        return (ExaminationContinueInfoLocalBean) aCache.getAsObject("continue"+id);
    }

    public void removeExaminationContinueInfo(String id){
        aCache.remove("continue"+id);
    }


    public ArrayList<Integer> getRenewCourseIdList() {
        // An absent key gives a fresh empty list that is not written back, so changes persist only
        // after setRenewCourseIdList is called.
        return (ArrayList<Integer>) aCache.getAsObject("renewCourseIdList") == null ? new ArrayList<>() : (ArrayList<Integer>) aCache.getAsObject("renewCourseIdList");
    }

    public void setRenewCourseIdList(ArrayList<Integer> data) {
        aCache.put("renewCourseIdList", data);
    }

    public ArrayList<Integer> getPastCourseIdList() {
        return (ArrayList<Integer>) aCache.getAsObject("pastCourseIdList") == null ? new ArrayList<>() : (ArrayList<Integer>) aCache.getAsObject("pastCourseIdList");
    }

    public void setPastCourseIdList(ArrayList<Integer> data) {
        aCache.put("pastCourseIdList", data);
    }

    public ArrayList<String> getSearchHistoryList() {
        return (ArrayList<String>) aCache.getAsObject(Config.SEARCH_HISTORY) == null ? new ArrayList<>() : (ArrayList<String>) aCache.getAsObject(Config.SEARCH_HISTORY);
    }

    public void setSearchHistoryList(ArrayList<String> data) {
        aCache.put(Config.SEARCH_HISTORY, data);
    }




    public void clear(String key){
        aCache.remove(key);
    }

    public void clear(){
        aCache.clear();
    }
}
