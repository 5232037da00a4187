/*
 * Holds the settings for a popup dialog: title, message, the two button labels and their
 * visibility flags, a header drawable and an integer type. Each setter returns the same object so
 * calls can be chained, and each string getter turns null into an empty string.
 */
package com.belvibex.runtimelibrary.ui.download.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class PopViewBean implements Serializable {

    private String title;
    private String message;
    private String btnNoName;
    private String btnYesName;
    /**
     * Both buttons are shown unless turned off.
     */
    private boolean isShowBtnNo = true;
    private boolean isShowBtnYes = true;
    private Drawable imgHeader;
    /**
     * Stays -1 until setShowType is called; DefaultDialog does not read it.
     */
    private int showType = -1;

    public int getShowType() {
        return showType;
    }

    public PopViewBean setShowType(int showType) {
        this.showType = showType;
        return this;
    }

    /**
     * Gives "" for a title never set or set to null, so callers can pass it straight to text or
     * HTML methods.
     */
    public String getTitle() {
        return title == null ? "" : title;
    }

    public PopViewBean setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getMessage() {
        return message == null ? "" : message;
    }

    public PopViewBean setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getBtnNoName() {
        return btnNoName == null ? "" : btnNoName;
    }

    public PopViewBean setBtnNoName(String btnNoName) {
        this.btnNoName = btnNoName;
        return this;
    }

    public String getBtnYesName() {
        return btnYesName == null ? "" : btnYesName;
    }

    public PopViewBean setBtnYesName(String btnYesName) {
        this.btnYesName = btnYesName;
        return this;
    }

    public boolean isShowBtnNo() {
        return isShowBtnNo;
    }

    public PopViewBean setShowBtnNo(boolean showBtnNo) {
        isShowBtnNo = showBtnNo;
        return this;
    }

    public boolean isShowBtnYes() {
        return isShowBtnYes;
    }

    public PopViewBean setShowBtnYes(boolean showBtnYes) {
        isShowBtnYes = showBtnYes;
        return this;
    }

    public Drawable getImgHeader() {
        return imgHeader;
    }

    public PopViewBean setImgHeader(Drawable imgHeader) {
        this.imgHeader = imgHeader;
        return this;
    }
}
