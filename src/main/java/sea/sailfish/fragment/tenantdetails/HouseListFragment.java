/*
 * Shows the supplies that match one demand, trade or lease, chosen by the resourceType and
 * demandId arguments. onCreateView inflates the view once and keeps it. initStart shows a loading
 * placeholder and starts a worker thread that queries ServiceDetailModule. The worker posts the
 * rows to MyHandler, which refills the shared list on its own thread. It then calls initData to
 * show either the no-house text or the list, with its click handler and fixed height. A
 * ResourceEvent reruns initStart with the same arguments, and onDestroy drops the list and
 * adapter.
 */
package sea.sailfish.fragment.tenantdetails;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sea.sailfish.R;
import sea.sailfish.activity.customer.HouseDetailActivity;
import sea.sailfish.adapter.HousingLiebiaoAdapter;
import sea.sailfish.fragment.BaseFragment;
import sea.sailfish.model.eventbean.ResourceEvent;
import sea.sailfish.module.house.ServiceDetailModule;
import sea.sailfish.module.house.SupplySummary;
import sea.sailfish.utils.ListViewHeight;

/**
 * 匹配列表
 */

public class HouseListFragment extends BaseFragment {

    private ListView taskListView;
    private HousingLiebiaoAdapter adapter;
    private View view;


    private String resourceType;
    /**
     * Defaults to -1 when the arguments lack demandId.
     */
    private long demandId;
    private TextView placehtext;//无数据的时候提示
    private ImageView placehholder;//无数据的时候更换图片
    /**
     * Created in initStart and shared by MyHandler, the adapter and the click listener.
     */
    List<SupplySummary> list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated only on the first call; later calls reuse the kept view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_house_list, container,
                    false);
        }
        initView(view);
        Bundle bundle = getArguments();
        // Without arguments no query starts, and the no-house placeholder is shown.
        if (bundle != null) {
            resourceType = bundle.getString("resourceType");
            demandId = bundle.getLong("demandId", -1);
            initStart();
        } else {
            taskListView.setVisibility(View.GONE);
            setTextViewText(placehtext, view, R.id.placehtext, R.string.not_house);
            Drawable imgDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.iocn_house);
            setImageViewDrawable(placehholder, view, R.id.placehholder, imgDrawable);
        }
        return view;
    }

    private void initView(View view) {

        taskListView = view.findViewById(R.id.taskListView);
        taskListView.setFocusable(false);

    }

    private void initStart() {
        if (list == null) {
            list = new ArrayList<>();
        }

        setTextViewText(placehtext, view, R.id.placehtext, R.string.gain_houseList);

        Drawable imgDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.iocn_house);
        setImageViewDrawable(placehholder, view, R.id.placehholder, imgDrawable);

        // Any other resourceType value starts no query, so the loading text stays.
        if (resourceType.equals("TransDemand")) {//交易求购
            getTransDemandData();
        } else if (resourceType.equals("LeaseDemand")) {//租赁求购
            getLeaseDemandData();
        }

    }

    /***
     * 交易求购
     */
    private void getTransDemandData() {
        // Taken on the main thread: getActivity() is null once the user has left the screen.
        final Context context = getActivity();
        new Thread() {
            public void run() {

                // The rows are only read on this worker thread. MyHandler puts them into the
                // shared list and renders it on the thread that created myHandler.
                List<SupplySummary> summaries = ServiceDetailModule.getMatchSupplyForTransDemand(context, demandId);

                Message message = new Message();
                message.what = HANDLECORD;
                message.obj = summaries;
                myHandler.sendMessage(message);
            }
        }.start();
    }

    /***
     * 租赁求购
     */
    private void getLeaseDemandData() {

        final Context context = getActivity();
        new Thread() {
            @Override
            public void run() {
                List<SupplySummary> summaries = ServiceDetailModule.getMatchSupplyForLeaseDemand(context, demandId);

                Message message = new Message();
                message.what = HANDLECORD;
                message.obj = summaries;
                myHandler.sendMessage(message);
            }
        }.start();
    }

    private void initData(List<SupplySummary> list) {
        // On an empty result only the text changes to the no-house message; the image set by
        // initStart stays.
        if (list.isEmpty()) {
            taskListView.setVisibility(View.GONE);
            setTextViewText(placehtext, view, R.id.placehtext, R.string.not_house);
        } else {
            goneTextView(placehtext, view, R.id.placehtext);
            goneImageView(placehholder, view, R.id.placehholder);

            taskListView.setVisibility(View.VISIBLE);
            // The first non-empty load builds and attaches the adapter over the shared list; later
            // loads pass that list to updataUI.
            if (adapter == null) {
                adapter = new HousingLiebiaoAdapter(getActivity(), list);
                taskListView.setAdapter(adapter);
            } else {
                adapter.updataUI(list);

            }
            // Set again on every load. The captured list is the shared one, so positions map to
            // the current rows.
            itemClick(list);
            //自定义listView高度
            ListViewHeight.setImmobiliztionListViewHeight(taskListView);
        }
    }

    private void itemClick(final List<SupplySummary> list) {

        taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                Intent intent = new Intent(getActivity(),
                        HouseDetailActivity.class);
                SupplySummary summary = list.get(position);
                intent.putExtra("resourceType", resourceType);
                // Sends the demand from the arguments together with the tapped supply's id and
                // name.
                intent.putExtra("demandId", demandId);
                intent.putExtra("supplyId", summary.getId());
                intent.putExtra("roomName", summary.getName());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        // With the list and adapter dropped, a later load has to go through initStart and
        // initData, which create them again.
        if (list != null) {
            list = null;
        }
        if (adapter != null) {
            adapter = null;
        }
        if (myHandler == null) {
            myHandler = null;
        }
        super.onDestroy();
    }

    @Override
    protected boolean isUseEventBus() {
        return true;
    }


    /**
     * Message tag used by both worker threads and checked by MyHandler.
     */
    private final int HANDLECORD = 615;
    /**
     * Built with the fragment, so it handles messages on the looper of the thread that creates the
     * fragment.
     */
    private MyHandler myHandler = new MyHandler();

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only HANDLECORD messages trigger a render, and only while the fragment is on its
            // screen: onDestroy has dropped the list.
            if (msg.what == HANDLECORD && isAdded()) {
                list.clear();
                // The cast assumes obj is the List<SupplySummary> that both workers send.
                list.addAll((List<SupplySummary>) msg.obj);
                initData(list);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResourceEvent(ResourceEvent resourceEvent) {
        // Refetches with the stored resourceType and demandId, showing the loading text first.
        initStart();
    }
}
