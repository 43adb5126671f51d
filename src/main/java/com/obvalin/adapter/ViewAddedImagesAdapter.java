package com.obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.obvalin.R;
import com.obvalin.appdata.Restring;
import com.obvalin.plugin.TouchImageView;

import java.io.File;
import java.util.ArrayList;

public class ViewAddedImagesAdapter extends PagerAdapter {

    private final LayoutInflater layoutInflater;
    private ArrayList<String> imagesList;
    /**
     * Read at the same index as imagesList, so when it is not null it needs at least as many
     * entries as there are images.
     */
    private final ArrayList<String> caption;
    private Activity activity;

    public ViewAddedImagesAdapter(Activity activity, ArrayList<String> imagesList, ArrayList<String> caption) {
        this.activity = activity;
        this.imagesList = imagesList;
        this.caption = caption;
        layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager drop and rebuild every page on notifyDataSetChanged,
        // so changes to the image list show up.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return imagesList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return (object == view);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView = layoutInflater.inflate(R.layout.list_item_custom_field_image, container, false);
        final String imagePath = imagesList.get(position);
        TouchImageView image = itemView.findViewById(R.id.imgSnapshot);
        final TextView tvInformation = itemView.findViewById(R.id.tvInformation);
        final TextView tvCaptions = itemView.findViewById(R.id.tvCaptions);

        // Only a page with a non-empty caption shows it and gets the tap toggle.
        if (caption != null && !caption.get(position).isEmpty()) {
            tvCaptions.setVisibility(View.VISIBLE);
            tvCaptions.setText(caption.get(position));
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvCaptions.setVisibility(tvCaptions.getVisibility() == View.VISIBLE ?
                            View.GONE : View.VISIBLE);
                }
            });
        }

        // The loading text is replaced only on a null path or a failed load; a successful load
        // leaves it as is.
        tvInformation.setText(Restring.getString(activity, R.string.loading_text));
        if (imagePath == null) {
            tvInformation.setText(Restring.getString(activity, R.string.could_not_load_image));

        } else {
            Callback callback = new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception e) {
                    // Every load failure, including local file ones, shows the connectivity
                    // message.
                    tvInformation.setText(Restring.getString(activity, R.string.internet_connectivity_issue_text));
                }
            };
            if (imagePath.startsWith("http://") || imagePath.startsWith("https://")) {
                Picasso.get().load(imagePath).into(image, callback);
            } else {
                Picasso.get().load(new File(imagePath)).into(image, callback);
            }
        }
        // The view is added to the container and returned as the page key, which isViewFromObject
        // compares by identity.
        container.addView(itemView);

        return itemView;
    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
