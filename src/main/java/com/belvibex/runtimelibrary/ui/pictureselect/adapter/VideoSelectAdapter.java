/*
 * Lists videos in a RecyclerView with a thumbnail, a duration label, a size label and a checkbox,
 * and keeps a selection list of VideoBean entries in step with checkbox taps. Selection works the
 * same way as the image adapter: the constructor's list is edited in place and membership depends
 * on VideoBean's equals. Two static helpers, conversionTime and getFormatSize, turn raw
 * milliseconds and byte counts into label text on each bind. setData replaces the full list and
 * redraws every row.
 */
package com.belvibex.runtimelibrary.ui.pictureselect.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.belvibex.runtimelibrary.R;
import com.belvibex.runtimelibrary.ui.pictureselect.VideoSelectFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class VideoSelectAdapter extends RecyclerView.Adapter<VideoSelectAdapter.ViewHolder>{

    /**
     * Selected entries, held as the caller's own list object and edited directly by checkbox taps.
     */
    private List<VideoSelectFragment.VideoBean> mSelectVideo;
    /**
     * Starts empty, so no rows show until setData supplies data.
     */
    private List<VideoSelectFragment.VideoBean> mAllVideo;
    private Context context;
    private int mMaxSelect;

    public VideoSelectAdapter(Context context, List<VideoSelectFragment.VideoBean> list,int maxSelect){

        this.mSelectVideo = list;
        this.mAllVideo = new ArrayList<>();
        this.context =context;
        this.mMaxSelect = maxSelect;

    }

    /**
     * Integer division drops the sub-second part; for example 3723000 ms gives 3723 s, so 1 h, 2
     * min, 3 s and "1:02:03", while 65000 ms has no hours and gives "01:05". Hours are not
     * wrapped, so 90000 s gives "25:00:00".
     */
    public static String conversionTime(int milliseconds) {
        // A new Formatter is made per call because a Formatter keeps everything written to it, and
        // a shared one would append results together.
        Formatter formatter = new Formatter(Locale.getDefault());
        int totalSeconds = milliseconds / 1000;
        int remainingSeconds = totalSeconds % 60;
        int remainingMinutes = (totalSeconds / 60) % 60;
        int remainingHours = totalSeconds / 3600;
        if (remainingHours > 0) {
            return formatter.format("%d:%02d:%02d", remainingHours, remainingMinutes, remainingSeconds)
                    .toString();
        } else {
            return formatter.format("%02d:%02d", remainingMinutes, remainingSeconds)
                    .toString();
        }
    }


    /**
     * Divides by 1024 at each step and stops at the first unit whose value is at least 1, rounding
     * half up to two decimals; for example 1536 bytes is 1.5 K and gives "1.50K", and 5242880
     * bytes gives "5.00M". Any size under 1024 bytes, including zero and negative values, gives
     * "0K".
     */
    public static String getFormatSize(double size) {
        double kiloByte = size/1024;
        if(kiloByte < 1) {
            return "0K";
        }
        double megaByte = kiloByte/1024;
        if(megaByte < 1) {
            // Going through Double.toString makes BigDecimal round the short decimal form of the
            // double rather than its exact binary value.
            return new BigDecimal(Double.toString(kiloByte)).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "K";
        }
        double gigaByte = megaByte/1024;
        if(gigaByte < 1) {
            return new BigDecimal(Double.toString(megaByte)).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "M";
        }
        double teraBytes = gigaByte/1024;
        if(teraBytes < 1) {
            return new BigDecimal(Double.toString(gigaByte)).setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        // Reached only at 1024 GB or more; there is no larger unit, so the TB count can grow
        // without bound.
        return new BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "TB";
    }


    @NonNull
    @Override
    public VideoSelectAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.video_select_item,parent,false);
        return new VideoSelectAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final VideoSelectAdapter.ViewHolder holder, final int position) {

        // Recomputed on every bind because recycled holders keep the checked state of their
        // previous row.
        holder.mCheckBox.setChecked(mSelectVideo.contains(mAllVideo.get(position)));
        holder.mDurationView.setText(conversionTime((int) mAllVideo.get(position).getVideoDuration()));
        holder.mSizeView.setText(getFormatSize(mAllVideo.get(position).getVideoSize()));
        Glide.with(context).load(mAllVideo.get(position).getVideoPath()).into(holder.mImageView);
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected entry is simply removed, whatever the limit.
                if(mSelectVideo.contains(mAllVideo.get(position))){
                    mSelectVideo.remove(mAllVideo.get(position));
                }else{

                    // 单选模式下，移除上一次所选项
                    if(mMaxSelect==1&&mSelectVideo.size()==1){

                        if(mAllVideo!=null){
                            // This local position shadows the tapped row's index only inside this
                            // block; it is the old choice's row, and -1 when that entry is no
                            // longer in the list.
                            int position = mAllVideo.indexOf(mSelectVideo.get(0));
                            mSelectVideo.remove(0);

                            if(position!=-1){
                                notifyItemChanged(position);
                            }

                        }
                        // Outside the inner block position again means the tapped row, so the new
                        // choice replaces the old one.
                        mSelectVideo.add(mAllVideo.get(position));

                    }else if(mSelectVideo.size()<mMaxSelect){

                        // Appends only while the selection is below mMaxSelect; at the limit the
                        // toast branch runs.
                        mSelectVideo.add(mAllVideo.get(position));
                    }else{
                        Toast.makeText(context,"dou l ",Toast.LENGTH_SHORT).show();
                    }
                }
                Log.d("lyll", mSelectVideo.toString());
                // Redraws the tapped row even when nothing changed, so its checkbox matches the
                // selection list again.
                notifyItemChanged(position);
            }
        });

    }


    @Override
    public int getItemCount() {
        return mAllVideo.size();
    }

    /**
     * Looks up the four child views once per inflated row, so binds do not search the view tree.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView mImageView;
        private CheckBox mCheckBox;
        private TextView mDurationView,mSizeView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.iv_video_select_image);
            mCheckBox = itemView.findViewById(R.id.iv_video_select_check);
            mDurationView = itemView.findViewById(R.id.tv_video_select_duration);
            mSizeView = itemView.findViewById(R.id.tv_video_select_size);
        }
    }

    public List<VideoSelectFragment.VideoBean> mSelectVideos() {
        return mSelectVideo;
    }

    /**
     * Stores the given list itself and rebinds every row; the selection is left alone, so entries
     * equal to selected ones show as checked.
     */
    public void setData(ArrayList<VideoSelectFragment.VideoBean> data){
        this.mAllVideo = data;
        notifyDataSetChanged();
    }
}
