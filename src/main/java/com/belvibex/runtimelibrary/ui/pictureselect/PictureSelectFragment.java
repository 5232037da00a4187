/*
 * Lets the user pick images from the device's media store in a three-column grid and posts the
 * chosen paths on EventBus. After the view exists, initView sets up the toolbar and starts a
 * background thread running run, then initData creates the adapter and list on the main thread.
 * run queries the media store, keeps image files of at least 10 KB that still exist on disk, and
 * posts a task back to the main thread that hands the list to the adapter. Confirming checks each
 * selected file against a 10 MB limit before posting the event and closing the activity.
 */
package com.belvibex.runtimelibrary.ui.pictureselect;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.belvibex.runtimelibrary.event.ConfirmPictureEvent;
import com.belvibex.runtimelibrary.ui.pictureselect.adapter.ImageSelectAdapter;
import com.belvibex.runtimelibrary.widget.CustomToolBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements Runnable so the fragment itself can be the body of the loading thread.
 */
public class PictureSelectFragment extends Fragment implements Runnable {
    private View rootView;
    /** 已选图片集合 */
    private final ArrayList<String> mSelectImage = new ArrayList<>();
    /** 所有图片集合 */
    private final ArrayList<String> mAllImage = new ArrayList<>();
    /** 所有相册集合 */
    private final HashMap<String, List<String>> mAllAlbum = new HashMap<>();
    /** 最多选择数量 */
    private int mMaxSelect = 1;
    /** 适配器对象 */
    private ImageSelectAdapter mAdapter;
    /** RecyclerView对象 */
    private RecyclerView mRecyclerView;
    /**
     * 主线程Handler
     */
    Handler HANDLER = new Handler(Looper.getMainLooper());
    private CustomToolBar customToolBar;

    /**
     * The adapter receives this value as its selection limit.
     */
    PictureSelectFragment(int maxSelect) {
        mMaxSelect = maxSelect;
    }

    /**
     * Leaves the selection limit at 1.
     */
    public PictureSelectFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pictureselect_layout, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView starts the loader thread before initData creates the adapter and list; this
        // works because the thread's result is posted to the main thread and so runs only after
        // this method, including initData, has returned.
        initView();
        initData();
    }

    /**
     * 数据设置
     */
    private void initData() {
        mRecyclerView = rootView.findViewById(R.id.rv_image_select_list);
        // The adapter gets the same selected-image list this fragment holds, and the confirm
        // handler reads the selection back through mSelectImages.
        mAdapter = new ImageSelectAdapter(getActivity(), mSelectImage, mMaxSelect);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRecyclerView.setAdapter(mAdapter);
        // A null item animator turns off change animations; the falling-in entry effect is applied
        // separately as a layout animation after loading.
        mRecyclerView.setItemAnimator(null);
        // 添加分割线
        mRecyclerView.addItemDecoration(new GridSpaceDecoration((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics())));
    }

    /**
     * 控件初始化
     */
    private void initView() {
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
                // Each selected path is checked on disk; one oversized file stops the whole
                // confirmation with a toast and nothing is posted.
                for (String imageFile : mAdapter.mSelectImages()) {
                    File file = new File(imageFile);

                    // 1024 * 1024 * 10 is 10,485,760 bytes, and a file of exactly that size
                    // passes. File.length gives 0 for a missing file, so such a path passes too.
                    if (file.length() > 1024 * 1024 * 10) {
                        System.gc();
                        Toast.makeText(getActivity(), "图片体积过大，请重新选择", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    System.gc();
                }
                // Subscribers receive the selected paths; the activity then closes.
                EventBus.getDefault().post(new ConfirmPictureEvent(mAdapter.mSelectImages()));
                getActivity().finish();
            }
        });
        // Loads the media store off the main thread, with this fragment as the Runnable.
        new Thread(this).start();
    }

    @Override
    public void run() {
        // Both collections are cleared first so a repeated load does not append duplicates.
        mAllAlbum.clear();
        mAllImage.clear();
        /* 图片的筛选：大小筛选 */
        final Uri uri = MediaStore.Files.getContentUri("external");
        // Returns without posting anything if the fragment has already left its activity, leaving
        // the grid empty.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Selects only rows whose media type is image and whose size is positive, newest
        // modification first.
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{
                        MediaStore.MediaColumns._ID,
                        MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns.DISPLAY_NAME,
                        MediaStore.MediaColumns.DATE_MODIFIED,
                        MediaStore.MediaColumns.MIME_TYPE,
                        MediaStore.MediaColumns.WIDTH,
                        MediaStore.MediaColumns.HEIGHT,
                        MediaStore.Images.ImageColumns.SIZE},
                "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?)" + " AND " + MediaStore.Images.ImageColumns.SIZE + ">0",
                new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)},
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            // An empty result skips the loop; the cursor is still closed below.
            if (cursor.moveToFirst()) {
                int imageIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                int imageMimeType = cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
                int imageSize = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                do {
                    //排除掉图片大小小于10KB
                    if (cursor.getLong(imageSize) < 1024 * 10) {
                        // Inside a do-while, continue jumps to the while condition, so the cursor
                        // still advances; rows under 10,240 bytes are dropped.
                        continue;
                    }
                    // 图片的类型
                    String mimeType = cursor.getString(imageMimeType);
                    // 图片的路径
                    String path = cursor.getString(imageIndex);
                    // Rows without a path or MIME type, or whose file is gone or is not a regular
                    // file, are skipped.
                    if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(mimeType)) {
                        File file = new File(path);
                        if (file.exists() && file.isFile()) {
                            File parentFile = file.getParentFile();
                            if (parentFile != null) {
                                String albumName = parentFile.getName();
                                // Images are grouped by their folder's name, so two folders with
                                // the same name share one list.
                                List<String> albumImageList = mAllAlbum.get(albumName);
                                if (albumImageList == null) {
                                    albumImageList = new ArrayList<>();
                                    mAllAlbum.put(albumName, albumImageList);
                                }
                                albumImageList.add(path);
                                // 添加到所有图片集合中
                                mAllImage.add(path);
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // Views may only be changed on the main thread, so the binding work is posted through the
        // main-looper handler with this fragment as the token.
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
                mAdapter.setData(mAllImage);
                // Plays the entry animation on the newly bound items.
                mRecyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.fall_down_layout));
                mRecyclerView.scheduleLayoutAnimation();
                if (mAllImage.isEmpty()) {
                    // 没有图片
                }
            }
        }, this, 500);
    }

}
