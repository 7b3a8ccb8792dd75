/*
 * Shows the trade purchase demands read from HouseQueryModule in a list, or the zanwei placeholder
 * when there are none. onCreateView finds the views and shows the placeholder first. It then loads
 * and renders the rows and wires item clicks. Each ResourceEvent reruns the same load on the main
 * thread. The adapter is created on the first non-empty load, and later loads hand it the new
 * rows. demandlist holds the latest result, which the click handler indexes into.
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
import sea.sailfish.activity.customer.DemandDetailActivity;
import sea.sailfish.adapter.ClientLiebiaoAdapter;
import sea.sailfish.model.eventbean.ResourceEvent;
import sea.sailfish.module.house.DemandSummary;
import sea.sailfish.module.house.HouseQueryModule;

//交易求购
public class TransDemandFragment extends BaseFragment {
    private ListView client_qiugou_list;
    private LinearLayout zanwei;
    private ClientLiebiaoAdapter adapter;
    private List<DemandSummary> demandlist;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_client_gou, container, false);
        initView(view);
        // The placeholder is the default state, and initData swaps the two views only when rows
        // are found.
        client_qiugou_list.setVisibility(View.GONE);
        zanwei.setVisibility(View.VISIBLE);
        initData();
        initClick();
        return view;
    }

    @Override
    protected boolean isUseEventBus() {
        return true;
    }

    private void initClick() {
        client_qiugou_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DemandDetailActivity.class);
                // position indexes demandlist, the list last handed to the adapter, so the id
                // belongs to the tapped row.
                intent.putExtra("demandId", demandlist.get(position).getId());
                intent.putExtra("resourceType", "TransDemand");
                startActivity(intent);
            }
        });

    }

    private void initView(View view) {
        client_qiugou_list = view.findViewById(R.id.client_qiugou_list);
        zanwei = view.findViewById(R.id.zanwei);


    }

    private void initData() {
        demandlist = getData();
        // A null or empty result keeps the list hidden. For example, three rows hide zanwei and
        // show three list items.
        if (demandlist != null && demandlist.size() >= 1) {
            zanwei.setVisibility(View.GONE);
            client_qiugou_list.setVisibility(View.VISIBLE);
            // Only the first non-empty load creates and attaches the adapter; later loads reuse it
            // through upDateUI.
            if (adapter == null) {
                adapter = new ClientLiebiaoAdapter(getActivity(), demandlist);
                client_qiugou_list.setAdapter(adapter);

            } else {
                adapter.upDateUI(demandlist);
            }
        } else {
            client_qiugou_list.setVisibility(View.GONE);
            zanwei.setVisibility(View.VISIBLE);
        }
    }

    private List<DemandSummary> getData() {
        // The query runs synchronously on the calling thread, which is the main thread both from
        // onCreateView and from onMessageEvent.
        return HouseQueryModule.getTransDemand(getActivity(), null);
    }
    //客户需求交易求购的情况下列表跳转

    public void setListSkip(int positon) {
        // Scrolls so the row at positon comes into view; it relies on initView having set the
        // list, so it cannot run before onCreateView.
        client_qiugou_list.setSelection(positon);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResourceEvent event) {
        initData();
    }

}
