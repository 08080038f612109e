/*
 * Shows ImageData items as Glide-loaded images in a RecyclerView, with one extra footer row after
 * the last image. The footer holds a progress bar spanning the full width of a staggered grid, and
 * it is visible only while loadFinished is false. Each image cell is sized from the item's stored
 * width and height before loading. Taps report the adapter position to the RecyclerClick callback.
 */
package com.pelvelin.imagesearch.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pelvelin.imagesearch.CustomWidget.AdjustableImageView;
import com.pelvelin.imagesearch.InterFace.RecyclerClick;
import com.pelvelin.imagesearch.Model.ImageData;
import com.pelvelin.imagesearch.R;

import java.util.ArrayList;

public class ImageDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ArrayList<ImageData> list;
    Context context;
    /**
     * Starts true, so the footer's progress bar is hidden until setLoadFinished(false) is called.
     */
    boolean loadFinished = true;
    RecyclerClick recyclerClick;
    RequestOptions options;
    String TAG = "ImageAdpter";

    public ImageDataAdapter(ArrayList<ImageData> list, Context context, RecyclerClick recyclerClick) {
        this.recyclerClick = recyclerClick;
        this.list = list;
        this.context = context;
        // Turns off Glide's crossfade, sets the placeholder, and skips the disk cache, so images
        // scrolled back into view are fetched again unless they are still held in memory.
        options = new RequestOptions();
        options.dontAnimate();
        options.placeholder(R.drawable.default_image);
        options.diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    public ArrayList<ImageData> getList() {
        return list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==1) {
            return new ProgressBarHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_item_holder, parent, false));
        }
        return new ImageDataViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_holder,parent,false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageDataViewHolder) {
           ImageData data = list.get(position);

            ImageDataViewHolder imageDataViewHolder = ((ImageDataViewHolder) holder);
            // Sizes the view from the item's own dimensions before Glide starts, so the cell does
            // not depend on the loaded bitmap for its size.
            imageDataViewHolder.setImageViewHeightWidth(data.width,data.height);
            Glide.with(context).load(data.imageUrl).apply(options).into(imageDataViewHolder.imageView);
        }
        else {
            ProgressBarHolder progressBarHolder = (ProgressBarHolder) holder;
            progressBarHolder.setData();
        }
    }

    @Override
    public int getItemCount() {
        if(list!=null) {
            // One extra row for the footer. A null list still yields the footer alone.
            return list.size() + 1;
        }
        else {
            return 1;
        }

    }

    // the last position holds the loading footer (type 1)
    @Override
    public int getItemViewType(int position) {
        // With ten images, positions 0–9 are type 2 (image) and position 10 is type 1 (footer).
        // Every value other than 1 builds an image holder.
        if (position == list.size()) {
            return 1;
        }
        return 2;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Clears any leftover view animation when a recycled image cell is attached again.
        if(holder instanceof ImageDataViewHolder)
        {
            ((ImageDataViewHolder) holder).imageView.clearAnimation();
        }
    }

    public class ImageDataViewHolder extends RecyclerView.ViewHolder {
        AdjustableImageView imageView;

        public ImageDataViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageData);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the raw adapter position. Subclasses that add rows must translate it
                    // themselves.
                    recyclerClick.onClick(getAdapterPosition());
                }
            });
        }

        public void setImageViewHeightWidth(int width, int height) {
            imageView.setAdjustedSize(width,height);
        }
    }


    public class ProgressBarHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public ProgressBarHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }

        public void setData() {
            // A full-span layout makes the footer stretch across all columns of a staggered grid
            // instead of filling one cell.
            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
            layoutParams.setFullSpan(true);
            this.itemView.setLayoutParams(layoutParams);
            if (loadFinished) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    public boolean isLoadFinished() {
        return loadFinished;
    }

    public void setLoadFinished(boolean loadFinished) {
        this.loadFinished = loadFinished;
        // Rebinds only position list.size(), so just that row's progress bar visibility is
        // refreshed.
        notifyItemChanged(list.size());
    }
}
