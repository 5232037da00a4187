/*
 * Shows image file paths in a RecyclerView, one row per path with a Glide thumbnail and a
 * checkbox, and keeps a selection list in step with checkbox taps. The selection list given to the
 * constructor is edited in place, so the caller sees every change through that list or through
 * mSelectImages(). setData swaps in the full path list and redraws. A tap unchecks a selected
 * path, replaces the single choice when the limit is one, appends while under the limit, or shows
 * a toast once the limit is reached.
 */
package com.belvibex.runtimelibrary.ui.pictureselect.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.belvibex.runtimelibrary.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public  class ImageSelectAdapter extends RecyclerView.Adapter<ImageSelectAdapter.ViewHolder>{

    /**
     * Selected paths, held as the caller's own list object; membership is tested with equals, so
     * two equal paths in mAllImage are checked and unchecked together.
     */
    private List<String> mSelectImages;
    /**
     * Starts empty, so getItemCount is zero until setData is called.
     */
    private List<String> mAllImage;
    private Context context;
    private int mMaxSelect;

    public ImageSelectAdapter(Context context,List<String> list,int maxSelect){

        this.mSelectImages = list;
        this.mAllImage = new ArrayList<>();
        this.context =context;
        this.mMaxSelect = maxSelect;
    }

    @NonNull
    @Override
    public ImageSelectAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.image_select_item,parent,false);
        return new ImageSelectAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageSelectAdapter.ViewHolder holder, final int position) {

        // The checked state is recomputed on every bind, because a recycled holder still shows
        // whatever state its previous row left.
        holder.mCheckBox.setChecked(mSelectImages.contains(mAllImage.get(position)));
        Glide.with(context).load(Uri.fromFile(new File(mAllImage.get(position)))).into(holder.mImageView);
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSelectImages.contains(mAllImage.get(position))){
                    mSelectImages.remove(mAllImage.get(position));
                }else{

                    // 单选模式下，移除上一次所选项
                    if(mMaxSelect==1&&mSelectImages.size()==1){

                        if(mAllImage!=null){
                            // Finds the row of the old choice so it can be redrawn with its
                            // checkbox cleared; indexOf gives -1 when that path is not in the
                            // current list, and then no row is refreshed.
                            int position = mAllImage.indexOf(mSelectImages.get(0));
                            mSelectImages.remove(0);

                            if(position!=-1){
                                notifyItemChanged(position);
                            }

                        }
                        // The local position above is scoped to its block, so here position is
                        // again the tapped row.
                        mSelectImages.add(mAllImage.get(position));

                    }else if(mSelectImages.size()<mMaxSelect){

                        // With mMaxSelect 9 and 8 paths selected, 8 < 9 and the ninth is added;
                        // with 9 selected the toast branch runs instead.
                        mSelectImages.add(mAllImage.get(position));

                    }else{
                        Toast.makeText(context,"图片最多不超过9张",Toast.LENGTH_SHORT).show();
                    }
                }
                // Redraws the tapped row even when the add was refused, so its checkbox goes back
                // to matching the selection list.
                notifyItemChanged(position);
            }
        });

    }


    @Override
    public int getItemCount() {
        return mAllImage.size();
    }

    /**
     * Looks up the thumbnail and checkbox once per inflated row, so binds do not search the view
     * tree.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView mImageView;
        private CheckBox mCheckBox;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.iv_image_select_image);
            mCheckBox = itemView.findViewById(R.id.iv_image_select_check);
        }
    }

    public List<String> mSelectImages() {
        return mSelectImages;
    }

    /**
     * Stores the given list itself and rebinds every row; the selection list is left alone, so
     * selected paths stay checked wherever they still appear.
     */
    public void setData(ArrayList<String> data){
        this.mAllImage = data;
        notifyDataSetChanged();
    }
}
