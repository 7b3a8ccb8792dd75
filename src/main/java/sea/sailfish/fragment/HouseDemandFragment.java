/*
 * Hosts two tabbed lists of customer demands inside a child container and switches between them
 * from a title bar. initView binds the title views and click listeners. start then styles the bar
 * for the first tab and either adds a TransDemandFragment or reselects the tab of the fragment
 * already in the container. onClick restyles both tab labels, swaps the child fragment and records
 * the chosen tab in fragmrntTag. The add button reads fragmrntTag to open the matching form
 * activity in create mode. initView must run before start and onClick, since both use the fields
 * it fills.
 */
package sea.sailfish.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sea.sailfish.R;
import sea.sailfish.activity.customer.LeaseDemandFormActivity;
import sea.sailfish.activity.customer.TransDemandFormActivity;

/**
 * 客户
 */
public class HouseDemandFragment extends Fragment implements View.OnClickListener {

    private RelativeLayout title_zuo_aunt, title_you_aunt, title_sousuo_aunt, title_add_aunt, fanui_anut, title_center_aunt_2;
    private LinearLayout title_center_aunt_1; //标题
    private ImageView fanhui_image, title_sousuo_image, title_add_image;
    private TextView title_center_text, title_zuo_text, title_you_text, title_add_text;
    private LinearLayout title_gdt_zuo, title_gdt_you;
    /**
     * The child fragment last placed in R.id.fragentID; onClick reuses it when it already has the
     * type of the tapped tab instead of building a new list.
     */
    private Fragment fragment;
    private FragmentManager manager;
    private FragmentTransaction transaction;
    private View view;
    private int fragmrntTag = 1; //当前选中的标签: 1 求购, 2 求租
    public HouseDemandFragment() {
        super();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to container, since the fragment manager attaches the
        // returned view; kept in a field because initView looks up every child from it.
        view = inflater.inflate(R.layout.fragment_client, container, false);
        initView();
        start();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Gives the bar the first tab's look: left indicator shown, left label green at the larger
     * size, right label grey at the smaller size, search box and second centre block hidden. This
     * must match what onClick sets for R.id.title_zuo_aunt, or the first load and a tap on that
     * tab would look different.
     */
    private void start() {
        //初始化 数据初始化
        title_gdt_you.setVisibility(View.GONE);
        title_gdt_zuo.setVisibility(View.VISIBLE);
        title_center_aunt_2.setVisibility(View.GONE);
        //---------------------------------------------
        title_zuo_text.setTextColor(0xFF66BB6A);
        title_zuo_text.setText("求购");
        title_you_text.setTextColor(0xFFB2B2B2);
        title_you_text.setText("求租");
        title_add_image.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.title_image_add));
        title_zuo_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.shibasp));
        title_you_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.shiliusp));
        title_sousuo_aunt.setVisibility(View.GONE);
        //-----------------------------------------------

        /**
         * fragment
         */
        // Kept in a field because onClick opens its own transactions on this same manager, so
        // start() must run before any click. The child manager keeps the list that was shown when
        // the view is made again, e.g. after rotation; its tab is then selected again.
        manager = getChildFragmentManager();
        fragment = manager.findFragmentById(R.id.fragentID);
        // Besides restyling, this call sets fragmrntTag to 2, which starts at 1 in every new
        // instance, so the add button opens the lease form for the restored list; the restored
        // instance is kept because it already has the right type.
        if (fragment instanceof LeaseDemandFragment) {
            onClick(title_you_aunt);
        } else if (fragment == null) {
            fragment = new TransDemandFragment();
            transaction = manager.beginTransaction();
            transaction.add(R.id.fragentID, fragment);
            transaction.commit();
        }
    }

    private void initView() {
        //父布局
        title_zuo_aunt = view.findViewById(R.id.title_zuo_aunt);
        title_you_aunt = view.findViewById(R.id.title_you_aunt);
        title_sousuo_aunt = view.findViewById(R.id.title_sousuo_aunt);
        title_add_aunt = view.findViewById(R.id.title_add_aunt);
        title_center_aunt_2 = view.findViewById(R.id.title_center_aunt_2);
        //--------------------------------------------------------------------------------
        fanhui_image = view.findViewById(R.id.title_fanhui_image);
        title_sousuo_image = view.findViewById(R.id.title_sousuo_image);
        title_add_image = view.findViewById(R.id.title_add_image);
        title_zuo_text = view.findViewById(R.id.title_zuo_text);
        title_you_text = view.findViewById(R.id.title_you_text);
        title_add_text = view.findViewById(R.id.title_add_text);
        title_gdt_zuo = view.findViewById(R.id.title_gdt_zuo);
        title_gdt_you = view.findViewById(R.id.title_gdt_you);
        //--------------------------------------------------------------------------
        title_zuo_aunt.setOnClickListener(this);
        title_you_aunt.setOnClickListener(this);
        title_add_aunt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_zuo_aunt: //求购
                title_zuo_text.setTextColor(0xFF66BB6A);
                title_gdt_zuo.setVisibility(View.VISIBLE);
                title_you_text.setTextColor(0xFFB2B2B2);
                title_gdt_you.setVisibility(View.GONE);
                title_zuo_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.shibasp));
                title_you_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.shiliusp));
                // Each switch needs its own transaction, because a committed one cannot be reused;
                // replace takes out whatever R.id.fragentID holds before adding fragment.
                transaction = manager.beginTransaction();
                fragmrntTag = 1;
                // An empty branch keeps the current instance, so tapping the selected tab again
                // runs replace with the same fragment instead of creating a fresh list.
                if (fragment instanceof TransDemandFragment) {

                } else {
                    fragment = new TransDemandFragment();
                }
                transaction.replace(R.id.fragentID, fragment);
                transaction.commit();
                break;
            case R.id.title_you_aunt: //求租
                title_you_text.setTextColor(0xFF66BB6A);
                title_gdt_you.setVisibility(View.VISIBLE);
                title_zuo_text.setTextColor(0xFFB2B2B2);
                title_gdt_zuo.setVisibility(View.GONE);
                fragmrntTag = 2;
                title_zuo_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.shiliusp));
                title_you_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.shibasp));
                transaction = manager.beginTransaction();
                // Same reuse rule as the other tab: a new LeaseDemandFragment is made only when
                // the current one is of another type.
                if (fragment instanceof LeaseDemandFragment) {

                } else {
                    fragment = new LeaseDemandFragment();
                }
                transaction.replace(R.id.fragentID, fragment);
                transaction.commit();
                break;
            case R.id.title_add_image: //跳转至发布页面   点击
            case R.id.title_add_aunt:
            	// fragmrntTag picks the form: 1 opens TransDemandFormActivity and 2 opens
            	// LeaseDemandFormActivity, each with action "create"; any other value opens
            	// nothing.
            	if(fragmrntTag == 1){//求购
                    Intent intent = new Intent(getActivity(), TransDemandFormActivity.class);
                    intent.putExtra("action", "create");
                    startActivity(intent);
            	}else if(fragmrntTag == 2){//求租
                    Intent intent = new Intent(getActivity(), LeaseDemandFormActivity.class);
                    intent.putExtra("action", "create");
                    startActivity(intent);
            	}
               
                break;
        }
    }
}
