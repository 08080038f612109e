/*
 * Extends ImageDataAdapter with a header row at position 0 that shows one ImageData at full size,
 * followed by the parent's image grid and footer shifted down by one position. The header loads
 * oImageUrl with imageUrl as a thumbnail and hides its progress bar when the load ends either way.
 * Tapping the header image or the related-images button sends -1 or -2 to RecyclerClick. Download
 * and share first check permission through DetailFragment, then run ImageSaveTask to a file under
 * the matching FileUtils directory. A popup menu offers setting the shown image as wallpaper, or
 * opening openUrl in an outside viewer.
 */
package com.pelvelin.imagesearch.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.pelvelin.imagesearch.Activity.DetailFragment;
import com.pelvelin.imagesearch.AppConstants;
import com.pelvelin.imagesearch.FileUtils;
import com.pelvelin.imagesearch.ImageSearch.ImageSaveTask;
import com.pelvelin.imagesearch.InterFace.RecyclerClick;
import com.pelvelin.imagesearch.Model.ImageData;
import com.pelvelin.imagesearch.R;

import java.io.File;
import java.util.ArrayList;

public class ImageDetailAdapter extends ImageDataAdapter {

    DetailFragment detailFragment;
    Context context;
    ImageData imageData;
    /**
     * Sets only a placeholder, so the header load keeps Glide's default animation and disk
     * caching, unlike the parent's grid options.
     */
    RequestOptions requestOptions;
    public ImageDetailAdapter(ImageData imageData, ArrayList<ImageData> list, Context context, DetailFragment detailFragment, RecyclerClick recyclerClick) {
        super(list, context, recyclerClick);
        this.imageData=imageData;
        this.context=context;
        this.detailFragment=detailFragment;
        requestOptions=new RequestOptions();
        requestOptions.placeholder(R.drawable.default_image);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 3 is the header. Types 1 and 2 fall through to the parent's footer and image
        // holders.
        if(viewType==3)
        {
            return new DetailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.image_detail_holder,parent,false));
        }
        return super.onCreateViewHolder(parent,viewType);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof DetailViewHolder) {
            DetailViewHolder viewHolder = ((DetailViewHolder) holder);
            viewHolder.setData();
        }
        else {
            // Takes one off for the header, so adapter position 1 binds list item 0.
            super.onBindViewHolder(holder,position-1);
        }
    }

    // position 0 is the detail header; the rest are shifted by one
    @Override
    public int getItemViewType(int position) {
        if(position==0)
        {
            return 3;
        }
        // Shifts by one before asking the parent. With ten images, position 11 becomes 10, which
        // equals list.size(), so it is the footer.
        return super.getItemViewType(position-1);
    }

    @Override
    public int getItemCount() {
        // Header plus the parent's images and footer: ten images give 12 rows.
        return super.getItemCount()+1;
    }

    public class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView imageView;
        LinearLayout download,share,menu,relatedImage;
        ProgressBar progressBar;

        public DetailViewHolder(View itemView) {
            super(itemView);

            imageView=itemView.findViewById(R.id.imageData);
            progressBar=itemView.findViewById(R.id.progressBar);
            download=itemView.findViewById(R.id.download);
            share=itemView.findViewById(R.id.share);
            menu=itemView.findViewById(R.id.menu);
            relatedImage=itemView.findViewById(R.id.relatedImage);
            download.setOnClickListener(this);
            share.setOnClickListener(this);
            menu.setOnClickListener(this);
            relatedImage.setOnClickListener(this);
            imageView.setOnClickListener(this);
            // The cast needs the layout params the inflater built for a StaggeredGridLayoutManager
            // parent. Full span makes the header as wide as the whole grid.
            StaggeredGridLayoutManager.LayoutParams layoutParams=(StaggeredGridLayoutManager.LayoutParams)itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
            itemView.setLayoutParams(layoutParams);


        }

        public void setData() {
            // Both listener callbacks return false, so Glide still handles the result itself,
            // showing the image or the placeholder. The thumbnail request shows the smaller
            // imageUrl until oImageUrl arrives.
            Glide.with(context).load(imageData.oImageUrl).apply(requestOptions).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            })
                    .thumbnail(Glide.with(context).load(imageData.imageUrl))
                    .into(imageView);
        }

        @Override
        public void onClick(View v) {
            StringBuilder path=new StringBuilder();
            switch (v.getId())
            {
                case R.id.imageData:
                    // -1 and -2 cannot be real adapter positions, so the click callback can tell
                    // header actions apart from grid taps.
                    recyclerClick.onClick(-1);
                      break;

                case R.id.download:
                    if(detailFragment.methodRequiresTwoPermission())
                    {
                        // Builds downlodDir/image_<current millis>.<mimetype>, so each download
                        // gets its own file name. It runs only when the permission check returns
                        // true.
                        path.append(FileUtils.downlodDir(context)).append(File.separator).append("image_").append(System.currentTimeMillis()).append(".").append(imageData.getMimetype());
                        new ImageSaveTask(context,FileUtils.DOWNLOAD).execute(imageData.oImageUrl,path.toString());

                    }

                    break;

                case R.id.menu:
                    PopupMenu popupMenu=new PopupMenu(context,v);
                    popupMenu.inflate(R.menu.popup_menu);
                    Menu menu=popupMenu.getMenu();
                    for(int i=0;i<menu.size();i++) {
                        // Applies the app's font to each menu item before the popup is shown.
                        AppConstants.applyFontToMenuItem(menu.getItem(i),context);
                    }
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId())
                            {
                                case R.id.setWallpaper:
                                    FileUtils.setWallaper(context,imageView,null);
                                      break;
                                case R.id.open:
                                    // If no app can handle the URL, startActivity throws, and the
                                    // exception is only printed.
                                    try{
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(imageData.openUrl)));
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                      break;
                            }
                            // Returns true for every item, marking the click as handled even for
                            // ids not matched above.
                            return true;
                        }
                    });
                    popupMenu.show();
                    break;

                case R.id.relatedImage:
                    recyclerClick.onClick(-2);
                      break;
                case R.id.share:
                      if(detailFragment.methodRequiresTwoPermission())
                      {
                        // Uses the fixed name image_1, so each share overwrites the file from the
                        // previous share.
                        path.append(FileUtils.shareImageDir(context)).append(File.separator).append("image_").append("1").append(".").append(imageData.getMimetype());
                          new ImageSaveTask(context,FileUtils.SHARE).execute(imageData.oImageUrl,path.toString());
                      }
                      break;
                  default:
                      break;
            }
        }
    }
}
