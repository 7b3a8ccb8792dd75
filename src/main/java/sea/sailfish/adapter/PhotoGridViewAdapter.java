/*
 * Shows picked photo files in a grid where the first list entry stands for a camera slot and the
 * rest are photos. getCount and getView both branch on the list size. Below 21 entries, every
 * entry gets a cell, and cell 0 is drawn as the camera icon. At exactly 21, the camera entry is
 * dropped and each cell shows the entry one index later. Photos load from their File through
 * Glide.
 */
package sea.sailfish.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import sea.sailfish.R;

public class PhotoGridViewAdapter extends BaseAdapter {
    private Context context;
    private List<File> list;

    public PhotoGridViewAdapter(Context context, List<File> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Keeps the caller's list by reference; later changes to it appear once this is called again
     * or the grid redraws.
     */
    public void upDateUI(List<File> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A full list of 21 entries shows its 20 photos without the camera slot.
        return list.size() == 21 ? 20 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHoler holer;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.photo_grid_item, null);
            holer = new ViewHoler();
            holer.cancel_photo = view.findViewById(R.id.cancel_photo);
            holer.initVisibility = view.findViewById(R.id.initVisibility);
            holer.photo_imagr = view.findViewById(R.id.photo_imagr);
            view.setTag(holer);
        } else {
            holer = (ViewHoler) view.getTag();
        }
        // The first list entry is the camera slot; once the list is full it is skipped.
        int listSize = list.size();
        // Example with 5 entries: five cells, where cell 0 is the camera icon with initVisibility
        // hidden, and cells 1 to 4 show the files at the same index.
        if (listSize < 21) {
            if (position == 0) {
                holer.photo_imagr.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.camera_photo));
                holer.initVisibility.setVisibility(View.GONE);
            } else {
                Glide.with(context)
                        .load(list.get(position))
                        .into(holer.photo_imagr);
                // initVisibility is shown again here because a recycled view may come from cell 0,
                // where it was hidden.
                holer.initVisibility.setVisibility(View.VISIBLE);
                holer.cancel_photo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pic_shut));
            }
        } else if (listSize == 21) {
            // getCount returns 20 in this case, so positions run from 0 to 19 and cell p loads
            // entry p + 1; cell 19 shows entry 20, the last one.
            if (position < 20) {
                Glide.with(context)
                        .load(list.get(position + 1))
                        .into(holer.photo_imagr);
                holer.initVisibility.setVisibility(View.VISIBLE);
                holer.cancel_photo.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pic_shut));
            }
        }
        return view;
    }

    private class ViewHoler {
        ImageView photo_imagr, cancel_photo;
        LinearLayout initVisibility;
    }
}
