/*
 * Binds RoomTypeVO entries to RecyclerView items showing an image and three text fields.
 * onCreateViewHolder inflates the item layout, and MyViewHolder looks up its children once per
 * created view; onBindViewHolder then fills them for each position. The entry's image value is
 * first turned into a path by App.getImgPath and then loaded with Glide.
 */
package sea.sailfish.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import sea.sailfish.R;
import sea.sailfish.adapterbean.RoomTypeVO;
import sea.sailfish.app.App;

public class RecycleHuXinAdapter extends RecyclerView.Adapter<RecycleHuXinAdapter.MyViewHolder>  {
    public Context context;
    private List<RoomTypeVO> list;

    public RecycleHuXinAdapter(Context context,List<RoomTypeVO > list){
        this.context = context;
       this.list =list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       // Inflating with the parent but with attachToRoot set to false lets the layout use the
       // parent's layout params while RecyclerView attaches the view itself.
       return new MyViewHolder(LayoutInflater.from(context)
               .inflate(R.layout.recyclehuxing_layout,parent,false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
       // Each line calls list.get(position) again, and all four reads refer to the same entry.
       Glide.with(context).load(App.getImgPath(list.get(position).getHuxing_image())).into(holder.huxing_image1);
       holder.huxing_hao1.setText(list.get(position).getHuxinghao());
       holder.huxing_mj1.setText(list.get(position).getHuxing_mj());
       holder.huxing_hx1.setText(list.get(position).getHuxing_hx());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
    public class  MyViewHolder extends  RecyclerView.ViewHolder{
       TextView huxing_hao1, huxing_mj1,huxing_hx1;
                ImageView huxing_image1;
        LinearLayout item1;
        public MyViewHolder(View itemView) {
            super(itemView);
           huxing_hao1 =itemView.findViewById(R.id.huxing_hao1);
            huxing_image1 =itemView.findViewById(R.id.huxing_image1);
            huxing_mj1 =itemView.findViewById(R.id.huxing_mj1);
            huxing_hx1=itemView.findViewById(R.id.huxing_hx1);
            item1 =itemView.findViewById(R.id.item1);
        }
    }

}
