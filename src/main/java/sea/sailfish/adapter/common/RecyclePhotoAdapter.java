/*
 * Feeds a RecyclerView with image files, one item per File, loaded through Glide into each row's
 * image view. A listener registered with setItemClickListener is handed to every ViewHolder at
 * creation, and clicks report the holder's current adapter position. updataUI replaces the list
 * reference and redraws everything.
 */
package sea.sailfish.adapter.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import sea.sailfish.R;

public class RecyclePhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private List<File> list;
    public Context context;
    private MyItemClickListener myItemClickListLener;

    public interface MyItemClickListener {
        void onItemClick(View view, int i);
    }

    public RecyclePhotoAdapter(Context context, List<File> list) {
        this.context = context;
        this.list = list;
    }

    public void updataUI(List<File> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_rom_recycler, null);
        // The listener is captured when the holder is built, so setItemClickListener must be
        // called before holders are created. Holders made earlier keep whatever value was set
        // then, possibly null.
        return new MyViewHolder(view,myItemClickListLener);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        Glide.with(context).load(list.get(i)).into(myViewHolder.fromrecy_item);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


public void setItemClickListener(MyItemClickListener myItemClickListener) {
    this.myItemClickListLener = myItemClickListener;
}

class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    ImageView fromrecy_item, cancel_photo;
    RecyclePhotoAdapter.MyItemClickListener myItemList;


    public MyViewHolder(View itemView, RecyclePhotoAdapter.MyItemClickListener myItemListLener) {
        super(itemView);
        fromrecy_item = itemView.findViewById(R.id.fromrecy_item);
        cancel_photo = itemView.findViewById(R.id.cancel_photo);
        myItemList = myItemListLener;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A null listener makes clicks do nothing. getAdapterPosition is read at click time, so it
        // reflects the holder's position when tapped rather than when bound.
        if (myItemList != null) {
            myItemList.onItemClick(view, getAdapterPosition());
        }

    }


}
}
