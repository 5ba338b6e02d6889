/*
 * Shows schedule items as cards in a RecyclerView and passes share and delete taps on a card back
 * to the HistoryAdapterToFragment callback given at construction. The adapter holds the list it
 * was given, and refresh swaps in a new list and redraws every row. Each bound row gets a
 * background colour chosen by its position, the item's name, a readable size and an icon telling
 * whether the download has finished.
 */
package scheduler.jio.com.jioscheduler.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import scheduler.jio.com.jioscheduler.R;
import scheduler.jio.com.jioscheduler.controller.HistoryAdapterToFragment;
import scheduler.jio.com.jioscheduler.model.ScheduleItem;

public class ScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private List<ScheduleItem> mData = Collections.emptyList();
    private static final String TAG = "ScheduleAdapter";
    Context mContext;
    MyViewHolder myViewHolder;


    HistoryAdapterToFragment liClick;

    public ScheduleAdapter(List<ScheduleItem> mData, Context mContext, HistoryAdapterToFragment liClick) {
        this.mData = mData;
        this.mContext = mContext;
        this.liClick = liClick;
    }

    /**
     * Keeps a reference to the passed list rather than a copy, so later changes to that list show
     * up at the next bind; notifyDataSetChanged rebinds every visible row.
     */
    public void refresh(List<ScheduleItem> mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_schedule_list, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        myViewHolder = (MyViewHolder) holder;
        // Colours repeat every three rows: position 0 uses colorAccent, 1 uses indicator, 2 uses
        // green, and 3 starts again with colorAccent.
        if (position % 3 == 1) {
            myViewHolder.view.setBackgroundColor(mContext.getResources().getColor(R.color.indicator));
        } else if (position % 3 == 0) {
            myViewHolder.view.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent));
        } else {
            myViewHolder.view.setBackgroundColor(mContext.getResources().getColor(R.color.green));
        }

        myViewHolder.txtName.setText(mData.get(position).getName());
        // The exact text written by DatabaseHandler.updateDownloadStatus for a bad URL turns the
        // row red; every other name is set back to black because a recycled holder may still carry
        // the red from an earlier row.
        if (mData.get(position).getName().equalsIgnoreCase("URL IS INVALID")) {
            myViewHolder.txtName.setTextColor(ContextCompat.getColor(mContext, R.color.red));
        } else {
            myViewHolder.txtName.setTextColor(ContextCompat.getColor(mContext, R.color.black));
        }
        int fileSize = mData.get(position).getSize(); // size in bytes
        String modifiedFileSize;
        // Sizes under 1024 bytes, including 0 and negatives, show as whole bytes such as 512B;
        // larger sizes are divided and rounded to two decimals, e.g. 1536 gives 1.5, scaled to
        // 150, rounded and scaled back to 1.5KB, and 5242880 gives 5.0 MB.
        if (fileSize < 1024) {
           modifiedFileSize = String.valueOf(fileSize).concat("B");
        } else if (fileSize >= 1024 && fileSize < (1024 * 1024)) {
            modifiedFileSize = String.valueOf(Math.round(((fileSize / 1024.0) * 100.00)) / 100.00).concat("KB");
        } else {
            modifiedFileSize = String.valueOf(Math.round(((fileSize / (1024.0 * 1024)) * 100.00)) / 100.00).concat(" MB");
        }
        myViewHolder.txtSize.setText(modifiedFileSize);


        // Only the value 1 counts as finished and shows the check icon; 0 or any other value shows
        // the alarm icon.
        if (mData.get(position).getIs_downloaded() == 1) {
            myViewHolder.ivIndicator.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_check_circle_green_24dp));
        } else myViewHolder.ivIndicator.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_alarm_on_green_24dp));

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Looks up the card's views once per holder and sends taps on the share and delete icons to
     * onClick, which reports the tapped item and its position.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView view;
        TextView txtName;
        TextView txtSize;
        CardView parent;
        ImageView ivDelete;
        ImageView ivShare;
        ImageView ivIndicator;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.name);
            txtSize = itemView.findViewById(R.id.size);
            view = itemView.findViewById(R.id.view);
            parent = itemView.findViewById(R.id.inflate_food_item_parent);
            ivDelete = itemView.findViewById(R.id.delete);
            ivIndicator = itemView.findViewById(R.id.download_indicator);
            ivShare = itemView.findViewById(R.id.share);
            ivShare.setOnClickListener(this);
            ivDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current position, so taps still reach the right
            // item after the list changes; a row on its way out has none, and its taps are dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The view id decides which callback runs; a tap from any other view does nothing.
            switch (v.getId()) {
                case R.id.share:
                    Log.e(TAG, "share");
                    liClick.shareClick(mData.get(getAdapterPosition()), getAdapterPosition());
                    break;
                case R.id.delete:
                    liClick.deletedClick(mData.get(getAdapterPosition()), getAdapterPosition());
                    break;
            }

        }
    }
}
