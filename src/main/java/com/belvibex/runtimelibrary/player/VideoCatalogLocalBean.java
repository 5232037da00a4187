/*
 * Holds one row of a video catalog, either a header or a playable video entry with its link,
 * title, courseware link and progress values, told apart by itemType against TYPE_HEAD and
 * TYPE_CONTENT. It is a mutable bean of getters and setters with no logic of its own.
 * PlayerFragment reads videoUrl, videoTitle and currentPosition from it when playing, and
 * Serializable lets it travel in a Bundle or Intent.
 */
package com.belvibex.runtimelibrary.player;

import java.io.Serializable;

/**
 * Function: 视频目录数据类
 */
public class VideoCatalogLocalBean implements Serializable {
    private int id;//目录下所对应的课件id
    private String videoUrl;//视频链接
    private String upLoadTime;//操作时间
    private String videoTitle;//章节视频标题
    private int videoType;
    private String materiaProperName;//课件属性名
    private String materiaProper;//课件属性
    private String coursewareUrlName;
    private String coursewareUrl;
    /**
     * Text form of the length, separate from the numeric totalVideoTime; nothing here keeps the
     * two in step.
     */
    private String duration;//视频时长
    private int totalVideoTime;//视频总时
    private int watchTime;//已观看时长
    /**
     * Starts at 0; other states are defined by callers, not here.
     */
    private int downloadState = 0;//当前下载状态
    /**
     * Read in seconds by PlayerFragment.play, which multiplies by 1000 for the seek; 120 resumes
     * two minutes in.
     */
    private int currentPosition;//当前播放的位置
    /**
     * Only stored; changing it does not start or stop any player.
     */
    private boolean isPlaying = false;//是否正在播放 true 是 false 未播放
    private String courseId;
    /**
     * Defaults to 0, which matches neither constant, until setItemType is called.
     */
    private int itemType;//1.不可点击的标题 2.可点击的视频内容
    public static final int TYPE_HEAD = 1;
    public static final int TYPE_CONTENT = 2;

    public VideoCatalogLocalBean() {
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Should be in whole seconds, since PlayerFragment treats it as such when seeking.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTotalVideoTime() {
        return totalVideoTime;
    }

    public void setTotalVideoTime(int totalVideoTime) {
        this.totalVideoTime = totalVideoTime;
    }

    public int getWatchTime() {
        return watchTime;
    }

    public void setWatchTime(int watchTime) {
        this.watchTime = watchTime;
    }

    public String getCoursewareUrl() {
        return coursewareUrl;
    }

    public void setCoursewareUrl(String coursewareUrl) {
        this.coursewareUrl = coursewareUrl;
    }

    public String getCoursewareUrlName() {
        return coursewareUrlName;
    }

    public void setCoursewareUrlName(String coursewareUrlName) {
        this.coursewareUrlName = coursewareUrlName;
    }

    public String getMateriaProperName() {
        return materiaProperName;
    }

    public void setMateriaProperName(String materiaProperName) {
        this.materiaProperName = materiaProperName;
    }

    public String getMateriaProper() {
        return materiaProper;
    }

    public void setMateriaProper(String materiaProper) {
        this.materiaProper = materiaProper;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getUpLoadTime() {
        return upLoadTime;
    }

    public void setUpLoadTime(String upLoadTime) {
        this.upLoadTime = upLoadTime;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
