/*
 * Shows the lease demands returned by HouseQueryModule.getLeaseDemand in a list, or a placeholder
 * layout when there are none, and opens DemandDetailActivity for a tapped row. onCreateView starts
 * from the placeholder, then initData loads the data and flips the visibility when rows exist.
 * Each ResourceEvent reloads the data the same way.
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

public class LeaseDemandFragment extends BaseFragment {
    private ListView leaseDemandList;
    private List<DemandSummary> demandList;
    private LinearLayout zanwei;
    private ClientLiebiaoAdapter adapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_client_zu, container, false);
        initView(view);
        leaseDemandList.setVisibility(View.GONE);
        zanwei.setVisibility(View.VISIBLE);
        initClicklen();
        initData();
        return view;
    }

    /**
     * Answers true; the subscriber method below only gets ResourceEvent posts while this instance
     * is registered with EventBus.
     */
    @Override
    protected boolean isUseEventBus() {
        return true;
    }

    private void initClicklen() {
        // position indexes demandList, which initData replaces on each load, so a row maps to the
        // entry of the latest load; the detail page gets that entry's id and the type
        // "LeaseDemand".
        leaseDemandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DemandDetailActivity.class);
                intent.putExtra("demandId", demandList.get(position).getId());
                intent.putExtra("resourceType","LeaseDemand");
                startActivity(intent);
            }
        });
    }

    private void initData() {
        demandList = getData();
        // Handles both a null and an empty result by showing the placeholder.
        if (demandList != null && demandList.size() >= 1) {
            zanwei.setVisibility(View.GONE);
            leaseDemandList.setVisibility(View.VISIBLE);
            // The adapter is built on the first non-empty load and later given new lists; an empty
            // load only hides the list, so the adapter keeps its previous rows.
            if (adapter == null) {
                adapter = new ClientLiebiaoAdapter(getActivity(),demandList);
                leaseDemandList.setAdapter(adapter);
            } else {
                adapter.upDateUI(demandList);
            }
        } else {
            leaseDemandList.setVisibility(View.GONE);
            zanwei.setVisibility(View.VISIBLE);
        }
    }
    private void initView(View view) {
        zanwei = view.findViewById(R.id.zanwei);
        leaseDemandList = view.findViewById(R.id.client_qiugou_list);
    }


    public List<DemandSummary> getData() {
        return HouseQueryModule.getLeaseDemand(getActivity(),null);
    }

    /**
     * Delivered on the main thread, where initData's view calls must run; the event's content is
     * not read, any ResourceEvent triggers a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResourceEvent event){
        initData();
    }
}
