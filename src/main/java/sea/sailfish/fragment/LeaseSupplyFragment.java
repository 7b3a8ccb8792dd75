/*
 * Lists lease supplies from HouseQueryModule.getLeaseSupply, or a placeholder layout when the
 * result is empty, and opens SupplyDetailActivity with the tapped row's id and the type
 * "LeaseSupply". initData loads once when the view is created and again on each ResourceEvent,
 * delivered on the main thread. The adapter is created on the first non-empty load and updated on
 * later ones.
 */
package sea.sailfish.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sea.sailfish.R;
import sea.sailfish.activity.customer.SupplyDetailActivity;
import sea.sailfish.adapter.HousingLiebiaoAdapter;
import sea.sailfish.ben.HousingBen;
import sea.sailfish.model.eventbean.ResourceEvent;
import sea.sailfish.module.house.HouseQueryModule;
import sea.sailfish.module.house.SupplySummary;

public class LeaseSupplyFragment extends BaseFragment{
    private ListView housing_zu_list;
    private List<SupplySummary> listSumm;
    private LinearLayout zanwei;
    private HousingLiebiaoAdapter adapter ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_housing_zu, container, false);
        initView(view);
        // initData runs before the click listener is set; the listener only reads listSumm when a
        // row is tapped, so this order does not matter for it.
        initData();
        initClickLener();

        return view;
    }

    /**
     * 注册listener
     */
    private  void initClickLener(){
        housing_zu_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), SupplyDetailActivity.class);
                // listSumm is swapped on each reload, so position is read against the most recent
                // list, the same one handed to the adapter.
                intent.putExtra("supplyId",listSumm.get(position).getId());
                intent.putExtra("resourceType","LeaseSupply");
                startActivity(intent);
            }
        });

    }

    private void initView(View view) {
        //list
        housing_zu_list = view.findViewById(R.id.housing_zu_list);
        zanwei = view.findViewById(R.id.zanwei);
    }

    /**
     * 初始化 数据,设置数据:如果为空:设置暂时无发布展示
     */
    private void initData(){

        listSumm =HouseQueryModule.getLeaseSupply(getActivity(),null);
        // Requires getLeaseSupply to return a list, possibly empty; an empty one takes the
        // placeholder branch.
        if(!listSumm.isEmpty()&&listSumm.size()>=1){
            zanwei.setVisibility(View.GONE);
            housing_zu_list.setVisibility(View.VISIBLE);
            // Creating the adapter once keeps the ListView bound to it across reloads; an empty
            // reload hides the list but leaves the adapter's old rows in it.
            if(adapter==null){
                adapter = new HousingLiebiaoAdapter(getActivity(),listSumm);
                housing_zu_list.setAdapter(adapter);
            }else{
                adapter.updataUI(listSumm);
            }
        }else{
            housing_zu_list.setVisibility(View.GONE);
            zanwei.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isUseEventBus() {
        return true;
    }

    public List<HousingBen> getData(){
        return new ArrayList<>();
    }

    /**
     * Any ResourceEvent reloads the list; the event's fields are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResourceEvent event){
        initData();
    }
}
