/*
 * Grid adapter for an answer sheet whose flat list mixes section titles (type 0) and numbered
 * question cells (type 1). Each bean's type picks both the view type and the span size, so a title
 * fills a whole row of seven columns while each cell takes one. Cells show the bean's zero-based
 * position plus one and are colored by resultType; tapping one passes the bean to the listener
 * given at construction. The RecyclerView must already have a GridLayoutManager when the adapter
 * is attached, since onAttachedToRecyclerView casts to it.
 */
package com.belvibex.questionlibrary.ui.copyDoExercise;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvibex.questionlibrary.R;

import java.util.List;

public class AnswerSheetAdapter extends RecyclerView.Adapter<AnswerSheetAdapter.ViewHolder> {

    /**
     * Column count of the grid; getSpanSize returns the literal 7 rather than this constant, so
     * both must change together.
     */
    public static final int columnNum = 7;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_TITLE = 0;
    private LayoutInflater mInflater;
    private List<AnswerSheetLocalBean> answerSheetLocalBeans;
    private GridLayoutManager gridLayoutManager;
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    public AnswerSheetAdapter(Context context, List<AnswerSheetLocalBean> data, OnItemClickListener onItemClickListener) {
        this.answerSheetLocalBeans = data;
        this.mContext = context;
        this.onItemClickListener = onItemClickListener;
    }

    public void setLayoutManager(GridLayoutManager gridLayoutManager) {
        this.gridLayoutManager = gridLayoutManager;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types come only from getItemViewType, which returns 0 or 1, so the null return
        // below is reached only if that mapping changes.
        mInflater = LayoutInflater.from(mContext);
        switch (viewType) {
            case VIEW_TYPE_TITLE:
                return new HolderTitle(mInflater.inflate(R.layout.item_rv_answer_sheet_title, parent, false));
            case VIEW_TYPE_ITEM:
                return new HolderItem(mInflater.inflate(R.layout.item_rv_answer_sheet, parent, false));
        }

        return null;
    }

    public void setNewData(List<AnswerSheetLocalBean> data) {
        this.answerSheetLocalBeans = data;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A bean type other than 0 or 1 binds nothing here, although getItemViewType gives it a
        // title holder, so that holder keeps whatever text it last showed.
        switch (answerSheetLocalBeans.get(position).getType()) {
            case VIEW_TYPE_TITLE:
                holder.mTitle.setText(answerSheetLocalBeans.get(position).getTypeName());
                break;
            case VIEW_TYPE_ITEM:
                // Position is zero-based, so a bean with position 0 shows "1".
                holder.mItem.setText(String.valueOf(answerSheetLocalBeans.get(position).getPosition()+1));
                // 1 and 2 use the true and wrong backgrounds with white text, 3 the read
                // background; any other value uses the normal background, which also resets a
                // recycled cell.
                switch (answerSheetLocalBeans.get(position).getResultType()) {
                    case 1:
                        holder.mItem.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_item_sheet_true));
                        holder.mItem.setTextColor(mContext.getResources().getColor(R.color.white));
                        break;
                    case 2:
                        holder.mItem.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_item_sheet_wrong));
                        holder.mItem.setTextColor(mContext.getResources().getColor(R.color.white));
                        break;
                    case 3:
                        holder.mItem.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_item_sheet_read));
                        holder.mItem.setTextColor(mContext.getResources().getColor(R.color.appBlack));
                        break;
                    default:
                        holder.mItem.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_item_sheet_normal));
                        holder.mItem.setTextColor(mContext.getResources().getColor(R.color.appBlack));
                        break;
                }

                // The click handler captures position at bind time; if the list changes without a
                // rebind, a tap looks up that old index.
                holder.mItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClickListener.onItemClick(view, answerSheetLocalBeans.get(position));
                    }
                });
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        switch (answerSheetLocalBeans.get(position).getType()) {
            case VIEW_TYPE_TITLE:
                return VIEW_TYPE_TITLE;
            case VIEW_TYPE_ITEM:
                return VIEW_TYPE_ITEM;
        }
        // Any other type is treated as a title.
        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: a title spans 7, then ten cells fill seven columns, so cells 8 to 10
                // wrap onto the next row; any non-item type also spans the full row.
                if (answerSheetLocalBeans.get(position).getType() == VIEW_TYPE_ITEM) {
                    return 1;
                }
                return 7;
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Payloads are ignored: both branches do a full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no other method indexes into it while the count is zero.
        return answerSheetLocalBeans == null ? 0 : answerSheetLocalBeans.size();
    }

    /**
     * Base holder shared by both view types; only the field matching the subclass is set, and the
     * other stays null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitle, mItem;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class HolderTitle extends ViewHolder {

        public HolderTitle(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.tv_item_answer_sheet_title);
        }
    }

    public class HolderItem extends ViewHolder {

        public HolderItem(View itemView) {
            super(itemView);
            mItem = itemView.findViewById(R.id.tv_item_answer_sheet);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, AnswerSheetLocalBean answerSheetLocalBean);
    }

}
