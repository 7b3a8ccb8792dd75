/*
 * Lists the trade supplies read from HouseQueryModule, or the zanwei placeholder when there are
 * none, and opens SupplyDetailActivity for a tapped row. onCreateView finds the views, loads once
 * and wires clicks. Each ResourceEvent reloads the same way on the main thread. listSumm holds the
 * latest rows, which the click handler indexes into. The adapter is made once and afterwards only
 * given new lists.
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

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sea.sailfish.R;
import sea.sailfish.activity.customer.SupplyDetailActivity;
import sea.sailfish.adapter.HousingLiebiaoAdapter;
import sea.sailfish.model.eventbean.ResourceEvent;
import sea.sailfish.module.house.HouseQueryModule;
import sea.sailfish.module.house.SupplySummary;

//服务交易出售
public class TransSupplyFragment extends BaseFragment {

    private ListView housing_shou_list;
    private HousingLiebiaoAdapter adapter;
    private List<SupplySummary> listSumm;
    private LinearLayout zanwei;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_housing_gou, container, false);
        initView(view);
        initData();
        clickLinener();
        return view;
    }

    private void initView(View view) {
        housing_shou_list = view.findViewById(R.id.housing_shou_list);
        zanwei = view.findViewById(R.id.zanwei);
    }

    private void clickLinener() {
        housing_shou_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), SupplyDetailActivity.class);
                // position indexes listSumm, the list last given to the adapter, so the supply id
                // sent with the tag "TransSupply" belongs to the tapped row.
                intent.putExtra("supplyId", listSumm.get(position).getId());
                intent.putExtra("resourceType", "TransSupply");
                startActivity(intent);
            }
        });
    }

    @Override
    protected boolean isUseEventBus() {
        return true;
    }

    private void initData() {
        // The query runs synchronously on the main thread, both from onCreateView and from the
        // event handler.
        listSumm = HouseQueryModule.getTransSupply(getActivity(), null);
        // Both checks hold exactly when there are no rows; then the list is hidden and the
        // placeholder shown.
        if (listSumm.isEmpty() || listSumm.size() < 1) {
            housing_shou_list.setVisibility(View.GONE);
            zanwei.setVisibility(View.VISIBLE);
        } else {
            zanwei.setVisibility(View.GONE);
            housing_shou_list.setVisibility(View.VISIBLE);
            // The adapter is attached on the first non-empty load, and later loads only pass it
            // the new list.
            if (adapter == null) {
                adapter = new HousingLiebiaoAdapter(getActivity(), listSumm);
                housing_shou_list.setAdapter(adapter);
            } else {
                adapter.updataUI(listSumm);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResourceEvent event) {
        initData();
    }

}
