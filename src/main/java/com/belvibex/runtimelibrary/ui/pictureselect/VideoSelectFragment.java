/*
 * Lets the user pick one video from the device's media store in a two-column grid and posts the
 * choice on EventBus as VideoBean objects. initData sets up the toolbar, fixes the limit at one
 * and starts a background thread running run; initView then builds the adapter and list on the
 * main thread. run queries the media store, keeps videos of at least 2 seconds and 100 KB whose
 * files exist, and posts a task back to the main thread that hands them to the adapter. Confirming
 * rejects a first selection over 100 MB and otherwise posts the event and closes the activity.
 */
package com.belvibex.runtimelibrary.ui.pictureselect;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvibex.runtimelibrary.R;
import com.belvibex.runtimelibrary.common.OnClickListener;
import com.belvibex.runtimelibrary.event.ConfirmVideoEvent;
import com.belvibex.runtimelibrary.ui.pictureselect.adapter.VideoSelectAdapter;
import com.belvibex.runtimelibrary.widget.CustomToolBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements Runnable so the fragment itself can be the body of the loading thread.
 */
public class VideoSelectFragment extends Fragment implements Runnable {
    private View rootView;
    /** 已选视频集合 */
    private final ArrayList<VideoBean> mSelectVideo = new ArrayList<>();
    /** 所有视频集合 */
    private final ArrayList<VideoBean> mAllVideo = new ArrayList<>();
    /** 所有相册集合 */
    private final HashMap<String, List<VideoBean>> mAllAlbum = new HashMap<>();
    /** 最大已选数量 */
    private int mMaxSelect = 1;
    /**
     * Created in initView; the confirm handler reads the selection back from it.
     */
    private VideoSelectAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * 主线程Handler
     */
    Handler HANDLER = new Handler(Looper.getMainLooper());
    private CustomToolBar customToolBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_videoselect_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must run first: it sets mMaxSelect to 1 before initView passes that limit to
        // the adapter. The thread started there posts its result to the main thread, so it reaches
        // the adapter only after both methods have returned.
        initData();
        initView();
    }

    /**
     * 数据初始化
     */
    protected void initView() {
        mRecyclerView = rootView.findViewById(R.id.rv_video_select_list);
        // The adapter gets the same selected-video list this fragment holds.
        mAdapter = new VideoSelectAdapter(getActivity(), mSelectVideo, mMaxSelect);
        mRecyclerView.setAdapter(mAdapter);
        // Two columns; the decoration below adds a 5 dp gap, converted to pixels for the screen
        // density.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addItemDecoration(new GridSpaceDecoration((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                getResources().getDisplayMetrics())));
    }

    /**
     * 控件初始化
     */
    protected void initData() {
        customToolBar = rootView.findViewById(R.id.toolbarCustomToolBar);
        customToolBar.setShow(true, true);
        customToolBar.setLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(Object t) {
                getActivity().finish();
            }
        });
        customToolBar.setRightText("确定");
        customToolBar.setOnRightClickListener(new CustomToolBar.OnRightClickListener() {
            @Override
            public void onClick() {
                // Confirming with nothing selected does nothing.
                if (mAdapter.mSelectVideos().isEmpty()) {
                    return;
                }
                // Only the first selected video is size-checked, which covers the whole selection
                // while the limit is one.
                VideoBean videoBean = mAdapter.mSelectVideos().get(0);
                // 1024 * 1024 * 100 is 104,857,600 bytes; the size comes from the media-store row,
                // not from the file on disk.
                if (videoBean.getVideoSize() > 1024 * 1024 * 100) {
                    Toast.makeText(getActivity(), "视频体积过大，请重新选择", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Subscribers receive the selected VideoBean list; the activity then closes.
                EventBus.getDefault().post(new ConfirmVideoEvent(mAdapter.mSelectVideos()));
                getActivity().finish();
            }
        });
        // Overrides any earlier value so the adapter built in initView allows a single video.
        mMaxSelect = 1;
        // Loads videos off the main thread with this fragment as the Runnable.
        new Thread(this).start();
    }

    @Override
    public void run() {
        // Cleared first so a repeated load does not append duplicates.
        mAllAlbum.clear();
        mAllVideo.clear();
        // Returns without posting anything if the fragment has already left its activity.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        /* 视频的筛选：大小、时间筛选 */
        final Uri uri = MediaStore.Files.getContentUri("external");
        // Selects video rows with a positive size, newest modification first; the duration column
        // feeds the filter below.
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{
                        MediaStore.MediaColumns._ID,
                        MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns.DISPLAY_NAME,
                        MediaStore.MediaColumns.DATE_MODIFIED,
                        MediaStore.MediaColumns.MIME_TYPE,
                        MediaStore.MediaColumns.WIDTH,
                        MediaStore.MediaColumns.HEIGHT,
                        MediaStore.Video.VideoColumns.SIZE,
                        MediaStore.Video.VideoColumns.DURATION},
                "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?)" + " AND " + MediaStore.Video.VideoColumns.SIZE + ">0",
                new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)},
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int videoIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                int videoMimeType = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
                int videoSize = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                int videoDuration = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
                do {
                    // 最小2秒钟
                    long duration = cursor.getLong(videoDuration);
                    // Duration is in milliseconds, so clips shorter than 2,000 ms are dropped;
                    // continue in a do-while still advances the cursor.
                    if (duration < 2000) {
                        continue;
                    }
                    //排除掉视频大小小于100KB
                    if (cursor.getLong(videoSize) < 1024 * 100) {
                        // Drops files under 102,400 bytes.
                        continue;
                    }
                    // 视频的类型
                    String mimeType = cursor.getString(videoMimeType);
                    // 视频的路径
                    String path = cursor.getString(videoIndex);
                    // Rows without a path or MIME type, or whose file is gone or is not a regular
                    // file, are skipped.
                    if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(mimeType)) {
                        File file = new File(path);
                        if (file.exists() && file.isFile()) {
                            File parentFile = file.getParentFile();
                            if (parentFile != null) {
                                String albumName = parentFile.getName();
                                // Videos are grouped by folder name; one bean object is shared by
                                // its album list and the full list.
                                List<VideoBean> albumVideoList = mAllAlbum.get(albumName);
                                if (albumVideoList == null) {
                                    albumVideoList = new ArrayList<>();
                                    mAllAlbum.put(albumName, albumVideoList);
                                }
                                // 添加数据
                                VideoBean videoBean = new VideoBean(path, duration, cursor.getLong(videoSize));
                                albumVideoList.add(videoBean);
                                // 添加到所有视频集合中
                                mAllVideo.add(videoBean);
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // Views may only be changed on the main thread, so the binding work is posted to the
        // main-looper handler.
        HANDLER.postAtTime(new Runnable() {
            @Override
            public void run() {
                // Skips the update if the fragment was detached while loading.
                if (getActivity() == null) {
                    return;
                }
                // 设置滚动到顶部
                mRecyclerView.scrollToPosition(0);
                // 设置新的数据
                mAdapter.setData(mAllVideo);
                mRecyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.fall_down_layout));
                mRecyclerView.scheduleLayoutAnimation();
                if (mAllVideo.isEmpty()) {
                    // 没有视频
                }
            }
        }, 500);
    }

    /**
     * Path, duration and size of one video, fixed at construction; Parcelable so it can be carried
     * in a Bundle or Intent.
     */
    public static class VideoBean implements Parcelable {

        /** 视频路径 */
        private final String videoPath;
        /** 时长 */
        private final long duration;
        /** 大小 */
        private final long size;

        public VideoBean(String path, long duration, long size) {
            videoPath = path;
            this.duration = duration;
            this.size = size;
        }

        /**
         * Reads in the same order writeToParcel writes: path, duration, size; changing one order
         * without the other scrambles the values.
         */
        protected VideoBean(Parcel in) {
            videoPath = in.readString();
            duration = in.readLong();
            size = in.readLong();
        }

        /**
         * Parcelable needs this to rebuild beans, and arrays of them, from a parcel.
         */
        public static final Creator<VideoBean> CREATOR = new Creator<VideoBean>() {
            @Override
            public VideoBean createFromParcel(Parcel in) {
                return new VideoBean(in);
            }

            @Override
            public VideoBean[] newArray(int size) {
                return new VideoBean[size];
            }
        };

        /**
         * 获取对应的对象
         *
         * @param path 视频路径
         */
        public static VideoBean getInstance(String path) {
            // Builds a bean from a file path alone, reading the duration from the file's metadata
            // instead of the media store.
            int duration = 0;
            MediaMetadataRetriever localMediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                localMediaMetadataRetriever.setDataSource(path);
                // Duration stays 0 if the source cannot be opened or the metadata is missing,
                // because parseInt on null throws NumberFormatException, a RuntimeException caught
                // below.
                duration = Integer.parseInt(localMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                try {
                    // The retriever is released in every case; a failure while releasing is only
                    // logged.
                    localMediaMetadataRetriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // File.length gives 0 for a missing file, so such a bean has size 0.
            long videoSize = new File(path).length();
            return new VideoBean(path, duration, videoSize);
        }

        public String getVideoPath() {
            return videoPath;
        }

        public long getVideoDuration() {
            return duration;
        }

        public long getVideoSize() {
            return size;
        }

        @Override
        public String toString() {
            return videoPath;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(videoPath);
            dest.writeLong(duration);
            dest.writeLong(size);
        }
    }
}
