/*
 * Shows a title bar with two tabs, 出售 on the left and 出租 on the right, above a container that
 * holds TransSupplyFragment or LeaseSupplyFragment. onCreateView inflates the layout and binds the
 * title views. start then sets the bar to the left tab and shows tf through the child fragment
 * manager. Clicking a tab swaps text colors, sizes and underline, hides both child fragments and
 * shows the chosen one, creating it the first time. tf, lf, manager and isFramgment are shared by
 * start, onClick and hintFragment, and the add button reads isFramgment to open the matching form
 * activity.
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
import sea.sailfish.activity.customer.LeaseSupplyFormActivity;
import sea.sailfish.activity.customer.TransSupplyFormActivity;

/**
 * @description : 首页公共样式界面
 **/
public class HomeSupplyFragment extends Fragment implements View.OnClickListener {

    /**
     * Left tab content, recovered from the child manager or created in start. After that it is
     * only hidden and shown, never removed.
     */
    private TransSupplyFragment tf;
    /**
     * Right tab content; start can recover it, otherwise it is created on the first right-tab
     * click.
     */
    private LeaseSupplyFragment lf;
    private ImageView fanhui_image;
    private RelativeLayout fanui_anut;
    private TextView title_zuo_text;
    private RelativeLayout title_zuo_aunt;
    private RelativeLayout title_you_aunt;
    private RelativeLayout title_sousuo_aunt;
    private RelativeLayout title_add_aunt;
    private RelativeLayout title_center_aunt_2;
    private android.widget.LinearLayout title_center_aunt_1;
    private ImageView title_sousuo_image;
    private ImageView title_add_image;
    private TextView title_center_text;
    private TextView title_you_text;
    private TextView title_add_text;
    /**
     * True while the left tab is shown; decides which form activity the add button opens.
     */
    private boolean isFramgment=true;
    /**
     * Set in start. The right-tab branch of onClick uses it without fetching it again, so start
     * must have run first.
     */
    private FragmentManager manager;
    private LinearLayout title_gdt_zuo;
    private LinearLayout title_gdt_you;
    private View view;

    public HomeSupplyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must hold the housing_fragment container that the tab fragments are added to.
        view=inflater.inflate(R.layout.fragment_greet_two, container, false);
        initView();
        start();
        return view;
    }

    private void initView() {
        fanui_anut = view.findViewById(R.id.title_fanui_anut);
        title_zuo_aunt = view.findViewById(R.id.title_zuo_aunt);
        title_you_aunt = view.findViewById(R.id.title_you_aunt);
        title_sousuo_aunt = view.findViewById(R.id.title_sousuo_aunt);
        title_add_aunt = view.findViewById(R.id.title_add_aunt);
        title_center_aunt_2 = view.findViewById(R.id.title_center_aunt_2);
        title_center_aunt_1 = view.findViewById(R.id.title_center_aunt_1);
        fanhui_image = view.findViewById(R.id.title_fanhui_image);
        title_sousuo_image = view.findViewById(R.id.title_sousuo_image);
        title_add_image = view.findViewById(R.id.title_add_image);
        title_zuo_text = view.findViewById(R.id.title_zuo_text);
        title_you_text = view.findViewById(R.id.title_you_text);
        title_add_text = view.findViewById(R.id.title_add_text);
        title_gdt_zuo = view.findViewById(R.id.title_gdt_zuo);
        title_gdt_you = view.findViewById(R.id.title_gdt_you);
        title_zuo_aunt.setOnClickListener(this);
        title_you_aunt.setOnClickListener(this);
        title_add_aunt.setOnClickListener(this);
    }

    private void start() {
        // Puts the bar in its left-tab state: add button shown, search hidden, left underline on
        // and right underline off.
        title_add_aunt.setVisibility(View.VISIBLE);
        title_sousuo_aunt.setVisibility(View.GONE);
        title_gdt_you.setVisibility(View.GONE);
        title_gdt_zuo.setVisibility(View.VISIBLE);
        title_center_aunt_2.setVisibility(View.GONE);
        title_center_aunt_1.setVisibility(View.VISIBLE);
        // Active tab text is 0xff66bb6a and inactive text is 0xffb2b2b2; onClick swaps these same
        // two values.
        title_zuo_text.setTextColor(0xff66bb6a);
        title_zuo_text.setText("出售");
        title_you_text.setTextColor(0xffb2b2b2);
        title_you_text.setText("出租");
        title_add_image.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.title_image_add_fy));
        // COMPLEX_UNIT_PX matches the pixel value returned by getDimensionPixelSize.
        title_zuo_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.shibasp));
        // The active tab takes the shibasp size and the inactive one shiliusp.
        title_you_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.shiliusp));
        //初始索引化
        // The child manager keeps both tabs when the view is made again, e.g. after rotation; they
        // are taken up again here rather than added a second time.
        manager=getChildFragmentManager();
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof TransSupplyFragment) tf=(TransSupplyFragment) fragment;
            if (fragment instanceof LeaseSupplyFragment) lf=(LeaseSupplyFragment) fragment;
        }
        // A new tf is added only when none was recovered, so the container never gets a second
        // left-tab fragment.
        FragmentTransaction transaction=manager.beginTransaction();
        if (tf==null){
            tf=new TransSupplyFragment();
            transaction.add(R.id.housing_fragment,tf);
        }
        // Every existing tab is hidden first and one is then shown in the same transaction, which
        // leaves exactly one visible. A recovered lf is hidden this way too.
        hintFragment(transaction);
        transaction.show(tf);
        transaction.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_zuo_aunt://出售
                title_zuo_text.setTextColor(0xff66bb6a);
                title_gdt_zuo.setVisibility(View.VISIBLE);
                title_you_text.setTextColor(0xffb2b2b2);
                title_gdt_you.setVisibility(View.GONE);
                title_zuo_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.shibasp));
                title_you_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.shiliusp));

                // Fetches the child manager again; the right-tab branch below reuses the stored
                // one instead.
                manager=getChildFragmentManager();
                FragmentTransaction transaction=manager.beginTransaction();
                if (tf==null){
                    tf=new TransSupplyFragment();
                    transaction.add(R.id.housing_fragment,tf);
                }
                hintFragment(transaction);
                transaction.show(tf);
                transaction.commit();
                isFramgment=true;
                break;
            case R.id.title_you_aunt://出租
                title_you_text.setTextColor(0xff66bb6a);
                title_gdt_you.setVisibility(View.VISIBLE);
                title_zuo_text.setTextColor(0xffb2b2b2);
                title_gdt_zuo.setVisibility(View.GONE);
                title_zuo_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.shiliusp));
                title_you_text.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.shibasp));
                FragmentTransaction transaction2=manager.beginTransaction();
                // lf is created and added only on the first right-tab click, unless start
                // recovered it. Later clicks reuse the same instance, since hide keeps it in the
                // container.
                if (lf==null){
                    lf=new LeaseSupplyFragment();
                    transaction2.add(R.id.housing_fragment,lf);
                }
                hintFragment(transaction2);
                transaction2.show(lf);
                transaction2.commit();
                isFramgment=false;
                break;
            case R.id.title_add_aunt:
            case R.id.right_btn_img:
                // Both tabs open their form with the extra action set to create; only the target
                // activity differs.
                if (isFramgment){
                    Intent supply = new Intent(getActivity(), TransSupplyFormActivity.class);
                    supply.putExtra("action", "create");
                    startActivity(supply);
                }else {
                    Intent supply = new Intent(getActivity(), LeaseSupplyFormActivity.class);
                    supply.putExtra("action", "create");
                    startActivity(supply);
                }

                break;
            default:
                break;
        }
    }
    private void hintFragment(FragmentTransaction transaction){
        // A null fragment was never added, so only existing ones are hidden. This is what keeps a
        // single tab visible after each show.
        if (tf!=null){
            transaction.hide(tf);
        }
        if (lf!=null){
            transaction.hide(lf);
        }
    }
}
