/*
 * Feeds a grid of sponsored-app cards: each shows a title, a category and a remote icon, and
 * tapping one opens the item's redirect link with a view intent. setList swaps in a list and
 * redraws every row. Until then the grid stays empty, because getItemCount and getItem treat a
 * null list as having no items. Each holder is its own click listener, and onBindViewHolder fills
 * it for one position.
 */
package common.Moreapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.velteno.callernameannouncer.pro.R;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import common.Moreapp.model.SponsorAdItem;

import java.util.ArrayList;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewHolders> {


    private Context mContext;
    /**
     * Holds the reference passed to setList, so edits made elsewhere appear only after a notify
     * call.
     */
    private ArrayList<SponsorAdItem> mListItems;

    private String mIconUrl;

    public RecyclerViewAdapter(Context context) {
        this.mContext = context;
    }

    public void setList(ArrayList<SponsorAdItem> list) {
        mListItems = list;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item_layout, null);
        RecyclerViewHolders rcv = new RecyclerViewHolders(layoutView);
        return rcv;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolders holder, int position) {

        final SponsorAdItem item = getItem(position);
        // A null item means no list has been set, and the row keeps whatever it showed before.
        if (holder == null || item == null) return;

        holder.title.setText(item.getTitle());
        holder.category.setText(item.getCategory());

        mIconUrl = item.getIconurl();
        // The default_image_app placeholder shows until the download finishes; the callback then
        // receives the loaded image.
        UrlImageViewHelper.setUrlDrawable(holder.image, item.getIconurl(), R.drawable.default_image_app, new UrlImageViewCallback() {
            @Override
            public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                // Only fresh network loads animate: a 300 ms scale from zero to full size around
                // the image centre, with an overshoot that briefly passes full size. Cached images
                // appear at once, so scrolling back does not replay the pop-in.
                if (!loadedFromCache) {
                    ScaleAnimation scale = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, .5f, ScaleAnimation.RELATIVE_TO_SELF, .5f);
                    scale.setDuration(300);
                    scale.setInterpolator(new OvershootInterpolator());
                    imageView.startAnimation(scale);
                }
            }
        });
    }

    public SponsorAdItem getItem(int postion) {
        // Returns null when no list is set; with a list, an out-of-range position throws from
        // ArrayList.get.
        return (mListItems != null ? mListItems.get(postion) : null);
    }

    @Override
    public int getItemCount() {
        return (mListItems != null ? mListItems.size() : 0);
    }


    public class RecyclerViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, category;
        ImageView image;

        public RecyclerViewHolders(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            title = (TextView) itemView.findViewById(R.id.grid_item_title);
            image = (ImageView) itemView.findViewById(R.id.grid_item_image);
            category = (TextView) itemView.findViewById(R.id.grid_item_cateogry);
        }

        @Override
        public void onClick(View view) {
            // Taps do nothing when the list is null or empty, or while the grid is being relaid out.
            if (mListItems == null || (mListItems != null && mListItems.size() <= 0) || getAdapterPosition() == RecyclerView.NO_POSITION) return;

            // getAdapterPosition reflects the current data, so the tap maps to the item now shown
            // in this row.
            SponsorAdItem sponsorItem = mListItems.get(getAdapterPosition());

            Uri uri = Uri.parse(sponsorItem.getRedirectLink());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            // A link that no installed app can open throws here; the exception is printed and the
            // tap does nothing.
            try {
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
