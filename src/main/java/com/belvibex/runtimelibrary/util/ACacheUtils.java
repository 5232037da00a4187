package com.belvibex.runtimelibrary.util;

import android.content.Context;

import com.belvibex.runtimelibrary.ACache;

import java.util.ArrayList;

public class ACacheUtils {
    public static ACache aCache;
    private static ACacheUtils aCacheUtils;
    private static Context mContext;
    /**
     * Must run before the first getInstance, because that call builds the cache from mContext.
     */
    public static void init(Context context){
        mContext=context;
    }
    public static ACacheUtils getInstance(){
        if(aCacheUtils==null){
            aCacheUtils = new ACacheUtils();
            synchronized (ACache.class){
                if(aCache==null){
                    aCache=ACache.get(mContext);
                }

            }
        }
        return aCacheUtils;
    }

    public  ArrayList<String> getSearchHistoryList(){

        // Returns a new empty list when nothing is stored. Otherwise the stored value must be an
        // ArrayList of strings, or the cast fails.
        if(aCache.getAsObject("SEARCHHISTORY")==null){
            return new ArrayList<>();
        }else {
            return (ArrayList<String>) aCache.getAsObject("SEARCHHISTORY");
        }
    }

    /**
     * Uses the same key that getSearchHistoryList reads.
     */
    public void setSearchHistoryList(ArrayList<String> data){
        aCache.put("SEARCHHISTORY",data);
    }


    public void clear(String key){

        aCache.remove(key);
    }
    public void clear(){
        aCache.clear();
    }
}
