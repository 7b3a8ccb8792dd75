/*
 * Binds a list of room photo files to a RecyclerView, loading each File into the row's image view
 * with Glide. setItemClickListener stores a callback that onCreateViewHolder passes into each new
 * holder. The holder registers itself as the item view's click handler and forwards the tapped
 * view and its adapter position. updataUI swaps the list and triggers a full refresh.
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

public class RoomPiscRecycleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private List<File> list;
    public Context context;
    private MyItemClickListener myItemClickListLener;

    public interface MyItemClickListener {
        void onItemClick(View view, int i);
    }

    public RoomPiscRecycleAdapter(Context context, List<File> list) {
        this.context = context;
        this.list = list;
    }

    public void updataUI(List<File> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_supplyroompics, null);
        // Holders copy the listener at creation time, so set it before the RecyclerView builds
        // rows. Changing it later only affects holders created afterwards.
        return new MyViewHolder(view,myItemClickListLener);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        Glide.with(context).load(list.get(i)).into(myViewHolder.roomPics_image);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


public void setItemClickListener(MyItemClickListener myItemClickListener) {
    this.myItemClickListLener = myItemClickListener;
}

class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    ImageView roomPics_image;
    RoomPiscRecycleAdapter.MyItemClickListener myItemList;


    public MyViewHolder(View itemView, RoomPiscRecycleAdapter.MyItemClickListener myItemListLener) {
        super(itemView);
        roomPics_image = itemView.findViewById(R.id.roomPics_image);
        myItemList = myItemListLener;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Without a listener the tap is ignored. The position is read when the item is clicked
        // rather than stored at bind time.
        if (myItemList != null) {
            myItemList.onItemClick(view, getAdapterPosition());
        }

    }


}
}
