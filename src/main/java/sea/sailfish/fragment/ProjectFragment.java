/*
 * Lists the cached projects whose time window contains the current moment, with the commission and
 * rule label that apply now, and opens ProjectDetailActivity for a tapped row. start sets the
 * title bar, gets the MyCache handle and loads the list. onStart runs start and then onRefresh,
 * and each ProjectUpdateEvent runs onRefresh again. getData turns the cached maps into ProjectVO
 * beans. initData and onRefresh both show the list when it has entries, or the zanwei placeholder
 * when it has none.
 */
package sea.sailfish.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sea.sailfish.R;
import sea.sailfish.activity.nh.ProjectDetailActivity;
import sea.sailfish.adapter.BridelChamAdapter;
import sea.sailfish.adapterbean.ProjectVO;
import sea.sailfish.model.eventbean.ProjectUpdateEvent;
import sea.sailfish.utils.DateUitls;
import sea.sailfish.utils.MyCache;
import sea.sailfish.utils.StringUtil;

/**
 * nh
 */
public class ProjectFragment extends BaseFragment {
    private RelativeLayout title_zuo_aunt, title_you_aunt, title_sousuo_aunt, title_add_aunt, fanui_anut, title_center_aunt_2;
    private LinearLayout title_center_aunt_1; //标题
    private ImageView fanhui_image, title_sousuo_image, title_add_image;
    private TextView title_center_text, title_zuo_text, title_you_text, title_add_text;
    private LinearLayout title_gdt_zuo, title_gdt_you,zanwei;
    
    private ListView mxf_list;

    private View view;
    private BridelChamAdapter adapter;
    /**
     * Set in start; getData reads through it, so start must run before any load.
     */
    private MyCache mycha;
    public ProjectFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_bridal_chamber, container, false);
        initView();
        start();
        return view;
    }

    @Override
    protected boolean isUseEventBus() {
        return true;
    }
    
    /**
     * Runs each time the fragment starts, so returning from another screen rebuilds the list from
     * the cache, not only the first view creation.
     */
    @Override
    public void onStart() {
    	super.onStart();
    	start();
    	onRefresh();
    }

    private void initData() {
    	//从缓存获取数据
    	List<ProjectVO> list = getData();
		if (list != null && list.size() >= 1) {
			zanwei.setVisibility(View.GONE);
			mxf_list.setVisibility(View.VISIBLE);
			// The adapter is created on the first non-empty load; later loads pass it the new
			// list.
			if (adapter == null) {
				adapter = new BridelChamAdapter(getActivity(), list);
				mxf_list.setAdapter(adapter);
			} else {
				adapter.updateUI(list);
			}
		} else {
			mxf_list.setVisibility(View.GONE);
			zanwei.setVisibility(View.VISIBLE);
		}
    }

    /**
     * Shows the second centre block with a fixed title and hides the first block and the search
     * box.
     */
    private void start() {
        title_center_aunt_2.setVisibility(View.VISIBLE);//初始化 数据初始化
        title_center_aunt_1.setVisibility(View.GONE);
        title_center_text.setText("卖新房");
        //-----------------------------------------------
        title_sousuo_aunt.setVisibility(View.GONE);
        mycha=MyCache.get(getActivity());
        initData();
        //-----------------------------------------------
    }
    
    /**
     * cache 映射
     */
    private List<ProjectVO> getData(){
    	long nowAt=DateUitls.getTirms();    //取得当前的时间
		List<ProjectVO> list =new ArrayList<>();
		
		Object projectListObj =mycha.getAsObject("ProjectList");
		if(projectListObj!=null){//判断数据是否为Null
			HashMap<String, Object> jsonMap= (HashMap<String, Object>) projectListObj;
			ArrayList jsonObj =(ArrayList)jsonMap.get("projects");
			
			for (int i=0 ;i<jsonObj.size();i++){
				//判断取得的时间 是否过期
				HashMap<String, Object> projectMap =(HashMap<String, Object>) jsonObj.get(i);
				
				// A (long) cast on an Object unboxes only a Long, so beginAt and endAt must be
				// cached as Long; id goes through Number and accepts any numeric type.
				long bigat = (long) projectMap.get("beginAt"); 
				long entat = (long) projectMap.get("endAt") ;
				// Both bounds are strict. With beginAt=100, endAt=200 and nowAt=200, the project
				// is excluded and the scan goes on with the next one.
				if(nowAt > bigat && entat > nowAt){
					ProjectVO bean =new ProjectVO ();
					//取得返回值
					String name = (String) projectMap.get("name") ;
					String avgPrice =(String) projectMap.get("avgPrice");
					String address =(String) projectMap.get("address");
					String imag =(String) projectMap.get("imgFileNo");
					long pojectId =((Number) projectMap.get("id")).longValue();
					ArrayList projectRules =(ArrayList) projectMap.get("projectRules");
					
					if(projectRules != null){//判断取得的数据是否为Null
						//对 projectRule 进行解析
						for(int k=0 ;k<projectRules.size();k++){
							
							HashMap<String, Object> projectParasMap =(HashMap<String, Object>) projectRules.get(k);
							
							//判断 projectRule 中的 时间是否为当前时间范围,然后取得奖励值
							long  brbeginAt =(long) projectParasMap.get("beginAt");
							long  brendAt =(long) projectParasMap.get("endAt");
							// Every rule whose window holds nowAt writes into the bean, so when
							// windows overlap the last such rule in the list wins. The brokerage
							// gets 万 appended, e.g. 3 becomes "3万"; when no rule matches,
							// setBrokerage is not called.
							if(brbeginAt < nowAt && brendAt > nowAt){
								bean.setBrokerage(projectParasMap.get("brokerage")+"万");//奖励值
								ArrayList brokerageRule =(ArrayList) projectParasMap.get("brokerageRule");
								if(brokerageRule != null && brokerageRule.size() > 1){
									HashMap<String, Object> brokerageRuleMap =(HashMap<String, Object>) brokerageRule.get(0);
									
									String label =(String) brokerageRuleMap.get("label");
									String content =(String) brokerageRuleMap.get("content");
									bean.setLabelContent(label+content);
								}
							}
							
						}
					}
					
					// When StringUtil.isNullOrEmpty accepts avgPrice, "0" is stored as the average
					// price instead.
					if(StringUtil.isNullOrEmpty(avgPrice)){
						avgPrice="0";
					}
					
					// i is the index in "projects", which the detail page reads. Inactive projects
					// are skipped, so it can differ from this bean's position in the returned list.
					bean.setId(i);//模拟到项目的id
					bean.setProjectid(pojectId);//实际项目的id
					bean.setImagePath(imag);
					bean.setAveraPrice(avgPrice);//均价
					bean.setAddress(address);//项目地址
					bean.setProjecName(name);//项目名
					
					list.add(bean);
				}else{
				continue;
				}
			}
			
		} 
		return list;
    }

    private void initView() {
        //父布局
        fanui_anut = view.findViewById(R.id.title_fanui_anut);
        title_zuo_aunt = view.findViewById(R.id.title_zuo_aunt);
        title_you_aunt = view.findViewById(R.id.title_you_aunt);
        title_sousuo_aunt = view.findViewById(R.id.title_sousuo_aunt);
        title_add_aunt = view.findViewById(R.id.title_add_aunt);
        title_center_aunt_2 = view.findViewById(R.id.title_center_aunt_2);
        title_center_aunt_1 = view.findViewById(R.id.title_center_aunt_1);
        //-------------------------------------------------------------------
        title_center_text= view.findViewById(R.id.title_center_text);
        //--------------------------------------------------------------------
        fanhui_image = view.findViewById(R.id.title_fanhui_image);
        title_sousuo_image = view.findViewById(R.id.title_sousuo_image);
        title_add_image = view.findViewById(R.id.title_add_image);
       
        //--------------------------------------------------------------------
        zanwei = view.findViewById(R.id.zanwei);
        mxf_list = view.findViewById(R.id.mxf_list);
        // Registered once per created view, right after mxf_list is looked up.
        listViewClick();
    }
    

    private void listViewClick(){
    	mxf_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(), ProjectDetailActivity.class); 
				// Sends the project's index in the cached list, set by setId(i), not the project id.
				intent.putExtra("itemid", ((ProjectVO) parent.getItemAtPosition(position)).getId());
				startActivity(intent);
			}
		});
    }
    
    /**
     * Delivered on the main thread; the event's content is not read, it only triggers a reload
     * from the cache.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProjectUpdateEvent event) {
    	onRefresh();
    }
    
    /**
     * Same steps as initData: reloads from the cache and either feeds the adapter or shows zanwei;
     * an empty result hides the list but leaves the adapter's old rows in it.
     */
    private void onRefresh(){
    	//从缓存获取数据
    	List<ProjectVO> list = getData();
		if (list != null && list.size() >= 1) {
			zanwei.setVisibility(View.GONE);
			mxf_list.setVisibility(View.VISIBLE);
			if (adapter == null) {
				adapter = new BridelChamAdapter(getActivity(), list);
				mxf_list.setAdapter(adapter);
			} else {
				adapter.updateUI(list);
			}
		} else {
			mxf_list.setVisibility(View.GONE);
			zanwei.setVisibility(View.VISIBLE);
		}
    }
    
}
