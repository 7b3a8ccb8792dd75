/*
 * Shows one new-home project's details by reading the cached "ProjectList" map and picking the
 * project at the list index passed in the launching intent as "itemid". onCreate binds views and
 * listeners first, then start() sets the hidden defaults and the transparent title drawable, and
 * only then valuation() fills text, images, the room-type list, the cooperation flow and the
 * reward block from that project map. Click handling opens related screens with either the list
 * index or the project id and name captured in valuation, dials the sales phone after a CALL_PHONE
 * permission check, or sends the user to identity verification first. A scroll listener fades a
 * title bar in as the page scrolls.
 */
package sea.sailfish.activity.nh;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sea.sailfish.R;
import sea.sailfish.activity.mine.AuthenIDentityActivity;
import sea.sailfish.adapter.RecycleHuXinAdapter;
import sea.sailfish.adapterbean.RoomTypeVO;
import sea.sailfish.app.App;
import sea.sailfish.dbo.base.AccountProfile;
import sea.sailfish.myview.MyScrollView;
import sea.sailfish.utils.DateUitls;
import sea.sailfish.utils.LambdaUtil;
import sea.sailfish.utils.MyCache;
import sea.sailfish.utils.ObjectUtil;
import sea.sailfish.utils.StringUtil;
import sea.sailfish.utils.ToastUtil;

//新房楼盘详情信息显示页面
public class ProjectDetailActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Whole cached project list; valuation reads its "projects" entry.
     */
    private HashMap<String, Object> jsonMap;
    /**
     * Cache handle, assigned at the end of initView, so initView must run before valuation reads
     * from it.
     */
    private MyCache mycha;
    private RecyclerView house_list;
    private List<RoomTypeVO> recylist;
    private TextView mxf_name, flowbegin_title, flowbegin_cont, flowcont1_title, flowcont1_cont, flowcont2_title, flowcont2_cont, flowcont3_title, flowcont3_cont, flowcont4_title, flowcont4_cont,
            flowover_title, flowover_cont, loupandongtai_title, loupandongtai_cont, avera_price, jieyongGS, xf_location, reward_cont, commission_money, remind, coope_time,
            xf_need_sely1, xf_need_sely2, title_xmname, report_anut;
    //底部布局
    private LinearLayout XF_client_list_anut, telepone_anut, hezuoliuchengLayout, loipandontai, huxing, titleLayout, xf_detals_back, xf_detals_share;
    //楼盘图片
    private ImageView mxf_Image;
    private RelativeLayout avera_price_anut, xf_location_anut, loupandongtai_anut, title_fanui_anut, jianglineirong, title_add_aunt, yongjinxq_anut;
    /**
     * Position in the cached "projects" list from the "itemid" extra, defaulting to 0; the
     * parameter, news and award screens receive this index, not the project id.
     */
    private int mxflistId;
    private MyScrollView myScrollView;
    private MyHandle myhandle;
    /**
     * Filled in valuation and read by the client-list and report clicks; until valuation runs it
     * stays 0.
     */
    private long projectId;
    /**
     * Sales phone taken from the project map; the call button checks it for null or empty before
     * any permission request.
     */
    private String salesTel;
    private View jiangliFG, title_FG;
    private String projectName;
    private FrameLayout flowbegin, flowcont1, flowcont2, flowcont3, flowcont4, flowover;
    /**
     * Title background shared by start and the scroll listener; its alpha is changed in place and
     * the drawable is set again as the background on each scroll event.
     */
    private Drawable drawable;
    //标题栏背景透明度
    private static final int START_ALPHA = 0;
    private static final int END_ALPHA = 255;
    /**
     * Scroll offset at which the title bar reaches full opacity; the fade runs between 110 and
     * this value.
     */
    private int fadingHeight = 470;
    /**
     * Matched in onRequestPermissionsResult to tell the call-permission reply from other requests.
     */
    public static final int CALL_PHONE_REQUEST_CODE = 0x00000003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xfdetails);
        initView();
        // Read after initView and before valuation, which uses it as the list position.
        mxflistId = getIntent().getIntExtra("itemid", 0);
        // start hides the middle flow frames and the title bar; valuation then shows only the flow
        // frames the step count needs, so this order matters.
        start();
        valuation();
    }

    @SuppressLint("SetTextI18n")
    private void valuation() {
        // Compared with each rule's beginAt and endAt as longs, so the cache must store those in
        // the same unit that getTirms returns.
        long nowAt = DateUitls.getTirms();
        jsonMap = (HashMap<String, Object>) mycha.getAsObject("ProjectList");
        ArrayList jsonObj = (ArrayList) jsonMap.get("projects");
        // The index is a position, so the cached list must keep the order of the list the user
        // tapped.
        HashMap<String, Object> projectMap = (HashMap<String, Object>) jsonObj.get(mxflistId);
        //伯乐行动的详细规则
        ArrayList projectRules = (ArrayList) projectMap.get("projectRules");
        // With no rules the commission shows "0", the reward area is hidden and the reminder says
        // there is no detail.
        if (projectRules == null || projectRules.size() < 1) {
            commission_money.setText("0");
            jianglineirong.setVisibility(View.GONE);
            remind.setText("此项目没有详细信息");
        } else {
            jianglineirong.setVisibility(View.VISIBLE);
            HashMap<String, Object> projectParasMap;
            // The first rule whose window holds now fills the views and ends the scan. The reward
            // block is hidden only when the last rule is reached without such a rule.
            for (int i = 0; i < projectRules.size(); i++) {
                projectParasMap = (HashMap<String, Object>) projectRules.get(i);
                // Both bounds are strict, so a rule whose beginAt or endAt equals nowAt is not
                // treated as active. Example: rules [expired, current] skip i=0 (not last), fill
                // from i=1 and break. The values must be boxed Long, because casting an Integer
                // object to long throws ClassCastException.
                if ((long) projectParasMap.get("beginAt") < nowAt && (long) projectParasMap.get("endAt") > nowAt) {
                    //佣金描述
                    commission_money.setText((String) projectParasMap.get("brokerage"));
                    //温馨提示
                    remind.setText((String) projectParasMap.get("recoNotice"));
                    //多层推荐奖金是否存在
                    ArrayList brokerageRule = (ArrayList) projectParasMap.get("brokerageRule");
                    // An active rule without brokerage tiers hides the reward area and its
                    // divider.
                    if (brokerageRule == null || brokerageRule.size() < 1) {
                        jianglineirong.setVisibility(View.GONE);
                        jiangliFG.setVisibility(View.GONE);
                    } else {
                        HashMap<String, Object> brokerageRuleMap = (HashMap<String, Object>) brokerageRule.get(0);
                        // Only the first brokerage tier is shown, as its label followed directly
                        // by its content; String.valueOf turns a non-string label into text.
                        reward_cont.setText(String.valueOf(brokerageRuleMap.get("label")) + (String) brokerageRuleMap.get("content"));
                    }
                    break;
                } else if (i == projectRules.size() - 1) {
                    jianglineirong.setVisibility(View.GONE);
                    jiangliFG.setVisibility(View.GONE);
                }
            }
        }
        //项目组织机构
        HashMap<String, Object> organizationMap = (HashMap<String, Object>) projectMap.get("organization");
        //项目属性列表
        ArrayList projectInfosjson = (ArrayList) projectMap.get("projectInfos");
        // Picks the first projectInfos entry whose attrName is exactly "推荐规则"; comparing from the
        // literal side means an entry with a null name just fails the test.
        Object projectInfoObj = LambdaUtil.firstBy(projectInfosjson, new LambdaUtil.predicater(){
            @Override
            public boolean isTrue(Object o) {
                if("推荐规则".equals(ObjectUtil.getStringFromMap(o, "attrName"))){
                    return true;
                }
                return false;
            }
        });
        // The matched entry's attrValue is the multi-line flow text; an empty value hides the
        // whole flow section.
        drawHezuoliucheng(ObjectUtil.getStringFromMap(projectInfoObj, "attrValue"));
        //注意房型属性返回RoomList内无数据时 返回空值，接收为null报异常！！不是null为size()=0
        ArrayList projectRooms = (ArrayList) projectMap.get("projectRooms");
        if (projectRooms == null || projectRooms.size() < 1) {
            huxing.setVisibility(View.GONE);
        } else {
            //楼盘户型数据
            recylist = new ArrayList<>();
            // Each room map becomes one RoomTypeVO in list order, which is the order the
            // horizontal list shows them.
            for (int i = 0; i < projectRooms.size(); i++) {
                RoomTypeVO ben = new RoomTypeVO();
                //当前户型数据
                HashMap<String, Object> projectRoomsMap = (HashMap<String, Object>) projectRooms.get(i);
                //户型图片
                String imagePath = (String) projectRoomsMap.get("imgFileNo");
                ben.setHuxinghao((String) projectRoomsMap.get("name"));
                ben.setHuxing_hx((String) projectRoomsMap.get("roomType"));
                ben.setHuxing_image(imagePath);
                // The room's totalPrice string is stored through setHuxing_mj as it stands.
                ben.setHuxing_mj((String) projectRoomsMap.get("totalPrice"));
                // The flag is true when the room has no image file number.
                ben.setHaveToNot(StringUtil.isNullOrEmpty(imagePath));
                recylist.add(ben);
            }
            if (recylist == null && recylist.size() < 1) {
                huxing.setVisibility(View.GONE);
            } else {
                // Binds the built list to the horizontal RecyclerView through a new adapter.
                initData(recylist);
            }
        }
        //接盘入驻的公司名称
        String jieygs = (String) organizationMap.get("name");
        if (StringUtil.isNullOrEmpty(jieygs)) {
            jieygs = "";
        }
        jieyongGS.setText(jieygs);
        //项目名称
        projectName = (String) projectMap.get("name");
        mxf_name.setText(projectName);
        title_xmname.setText(projectName);
        //均价
        String avgPrice = (String) projectMap.get("avgPrice");
        if (StringUtil.isNullOrEmpty(avgPrice)) {
            // A missing average price is shown as "0".
            avgPrice = "0";
        }
        avera_price.setText(avgPrice);
        //楼盘地址
        String address = (String) projectMap.get("address");
        if (StringUtil.isNullOrEmpty(address)) {
            address = "";
        }
        //楼盘图片
        String imag = (String) projectMap.get("imgFileNo");
        // The image is loaded only when a file number exists; App.getImgPath builds what Glide
        // loads, and otherwise the layout's image stays.
        if (!StringUtil.isNullOrEmpty(imag)) {
            Glide.with(this).load(App.getImgPath(imag)).into(mxf_Image);
        }
        //项目联系人电话
        projectId = ((Number) projectMap.get("id")).longValue();
        salesTel = (String) projectMap.get("salesTel");
        //楼盘动态
        ArrayList projectNews = (ArrayList) projectMap.get("projectNews");
        if (projectNews.size() < 1) {
            loipandontai.setVisibility(View.GONE);
        } else {
            // Only the first news entry's content is shown while the title counts all entries,
            // e.g. three entries give "楼盘动态 [3]".
            HashMap<String, Object> projectNewsMap = (HashMap<String, Object>) projectNews.get(0);
            loipandontai.setVisibility(View.VISIBLE);
            loupandongtai_title.setText("楼盘动态 [" + projectNews.size() + "]");
            loupandongtai_cont.setText(projectNewsMap.get("content").toString());
        }
        //合作时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
        String beginAt = sdf.format(projectMap.get("beginAt"));
        String endAt = sdf.format(projectMap.get("endAt"));
        // The label already in the layout is kept as a prefix and the range is appended, so each
        // call to valuation adds another range.
        String tit = (String) coope_time.getText();
        coope_time.setText(tit + beginAt + "—" + endAt);
        String sangpu = (String) projectMap.get("bidType");
        if (StringUtil.isNullOrEmpty(sangpu)) {
            xf_need_sely2.setVisibility(View.GONE);
            xf_need_sely1.setVisibility(View.GONE);
        } else {
            //字符串截取	按照空格或者;截取后返回数组。
            String[] bidTypr = sangpu.split("[;\\s]");
            // Example: "商铺;写字楼 公寓" splits into three parts; only the first two are shown and the
            // rest are ignored. A leading separator yields an empty first part.
            if (bidTypr.length >= 1) {
                xf_need_sely2.setVisibility(View.GONE);
                xf_need_sely1.setVisibility(View.VISIBLE);
                xf_need_sely1.setText(bidTypr[0]);
            }
            if (bidTypr.length >= 2) {
                xf_need_sely2.setVisibility(View.VISIBLE);
                xf_need_sely2.setText(bidTypr[1]);
            }
        }
        // The address, defaulted to "" above, is set last.
        xf_location.setText(address);
    }

    /**
     * Splits the flow text into lines of the form "title：content" with the full-width colon; the
     * first line fills the begin frame, the last fills the end frame, and middle lines fill
     * flowcont1 to flowcont4 in order. Each line must contain the colon with text after it, since
     * element 1 of the split is read. Counts other than 2 to 6 match no case and leave the views
     * as start set them.
     */
    private void drawHezuoliucheng(String value) {
        if (StringUtil.isNullOrEmpty(value)) {
            //未添加合作流程规则
            hezuoliuchengLayout.setVisibility(View.GONE);
        } else {
            //将需要开辟的空间定义在外层
            String typer, baobei, liuch2, liuch3, liuch4, liuch5, title, cont;
            // The regex matches LF only, so a CR before each LF stays at the end of that line's
            // content.
            String[] hezlc = value.split("\\n");
            switch (hezlc.length) {
                // Example: "报备：A\n成交：B" gives begin 报备/A and end 成交/B, with every middle frame
                // hidden.
                case 2:
                    //两步：开始和结束
                    flowcont1.setVisibility(View.GONE);
                    flowcont2.setVisibility(View.GONE);
                    flowcont3.setVisibility(View.GONE);
                    flowcont4.setVisibility(View.GONE);
                    typer = hezlc[0];
                    baobei = hezlc[1];
                    title = typer.split("：")[0];
                    cont = typer.split("：")[1];
                    flowbegin_title.setText(title);
                    flowbegin_cont.setText(cont);
                    title = baobei.split("：")[0];
                    cont = baobei.split("：")[1];
                    flowover_title.setText(title);
                    flowover_cont.setText(cont);
                    break;
                // Example: "报备：A\n带看：B\n成交：C" puts 带看/B in flowcont1 and 成交/C in the end frame.
                case 3:
                    //三步：开始、一个中间步骤、结束
                    flowcont1.setVisibility(View.VISIBLE);
                    flowcont2.setVisibility(View.GONE);
                    flowcont3.setVisibility(View.GONE);
                    flowcont4.setVisibility(View.GONE);
                    typer = hezlc[0];
                    baobei = hezlc[1];
                    liuch2 = hezlc[2];
                    title = typer.split("：")[0];
                    cont = typer.split("：")[1];
                    flowbegin_title.setText(title);
                    flowbegin_cont.setText(cont);
                    title = baobei.split("：")[0];
                    cont = baobei.split("：")[1];
                    flowcont1_title.setText(title);
                    flowcont1_cont.setText(cont);
                    title = liuch2.split("：")[0];
                    cont = liuch2.split("：")[1];
                    flowover_title.setText(title);
                    flowover_cont.setText(cont);
                    break;
                // The second and third lines fill flowcont1 and flowcont2; the fourth line goes to
                // the end frame.
                case 4:
                    //四步：开始、两个中间步骤、结束
                    flowcont1.setVisibility(View.VISIBLE);
                    flowcont2.setVisibility(View.VISIBLE);
                    flowcont3.setVisibility(View.GONE);
                    flowcont4.setVisibility(View.GONE);
                    typer = hezlc[0];
                    baobei = hezlc[1];
                    liuch2 = hezlc[2];
                    liuch3 = hezlc[3];
                    title = typer.split("：")[0];
                    cont = typer.split("：")[1];
                    flowbegin_title.setText(title);
                    flowbegin_cont.setText(cont);
                    title = baobei.split("：")[0];
                    cont = baobei.split("：")[1];
                    flowcont1_title.setText(title);
                    flowcont1_cont.setText(cont);
                    title = liuch2.split("：")[0];
                    cont = liuch2.split("：")[1];
                    flowcont2_title.setText(title);
                    flowcont2_cont.setText(cont);
                    title = liuch3.split("：")[0];
                    cont = liuch3.split("：")[1];
                    flowover_title.setText(title);
                    flowover_cont.setText(cont);
                    break;
                // Lines two to four fill flowcont1 to flowcont3; the fifth line goes to the end
                // frame.
                case 5:
                    //五步：开始、三个中间步骤、结束
                    flowcont1.setVisibility(View.VISIBLE);
                    flowcont2.setVisibility(View.VISIBLE);
                    flowcont3.setVisibility(View.VISIBLE);
                    flowcont4.setVisibility(View.GONE);
                    typer = hezlc[0];
                    baobei = hezlc[1];
                    liuch2 = hezlc[2];
                    liuch3 = hezlc[3];
                    liuch4 = hezlc[4];
                    title = typer.split("：")[0];
                    cont = typer.split("：")[1];
                    flowbegin_title.setText(title);
                    flowbegin_cont.setText(cont);
                    title = baobei.split("：")[0];
                    cont = baobei.split("：")[1];
                    flowcont1_title.setText(title);
                    flowcont1_cont.setText(cont);
                    title = liuch2.split("：")[0];
                    cont = liuch2.split("：")[1];
                    flowcont2_title.setText(title);
                    flowcont2_cont.setText(cont);
                    title = liuch3.split("：")[0];
                    cont = liuch3.split("：")[1];
                    flowcont3_title.setText(title);
                    flowcont3_cont.setText(cont);
                    title = liuch4.split("：")[0];
                    cont = liuch4.split("：")[1];
                    flowover_title.setText(title);
                    flowover_cont.setText(cont);
                    break;
                // All four middle frames are shown; the sixth line goes to the end frame.
                case 6:
                    //六步：开始、四个中间步骤、结束
                    flowcont1.setVisibility(View.VISIBLE);
                    flowcont2.setVisibility(View.VISIBLE);
                    flowcont3.setVisibility(View.VISIBLE);
                    flowcont4.setVisibility(View.VISIBLE);
                    typer = hezlc[0];
                    baobei = hezlc[1];
                    liuch2 = hezlc[2];
                    liuch3 = hezlc[3];
                    liuch4 = hezlc[4];
                    liuch5 = hezlc[5];
                    title = typer.split("：")[0];
                    cont = typer.split("：")[1];
                    flowbegin_title.setText(title);
                    flowbegin_cont.setText(cont);
                    title = baobei.split("：")[0];
                    cont = baobei.split("：")[1];
                    flowcont1_title.setText(title);
                    flowcont1_cont.setText(cont);
                    title = liuch2.split("：")[0];
                    cont = liuch2.split("：")[1];
                    flowcont2_title.setText(title);
                    flowcont2_cont.setText(cont);
                    title = liuch3.split("：")[0];
                    cont = liuch3.split("：")[1];
                    flowcont3_title.setText(title);
                    flowcont3_cont.setText(cont);
                    title = liuch4.split("：")[0];
                    cont = liuch4.split("：")[1];
                    flowcont4_title.setText(title);
                    flowcont4_cont.setText(cont);
                    title = liuch5.split("：")[0];
                    cont = liuch5.split("：")[1];
                    flowover_title.setText(title);
                    flowover_cont.setText(cont);
                    break;
            }
        }
    }
    //添加适配器

    private void initData(List<RoomTypeVO> list) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Room types scroll sideways in one row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        house_list.setLayoutManager(layoutManager);
        RecycleHuXinAdapter adapter = new RecycleHuXinAdapter(this, list);
        house_list.setAdapter(adapter);
    }

    private void start() {
        // The title background starts fully transparent and the title bar hidden until the page
        // scrolls past 110.
        drawable = ContextCompat.getDrawable(this, R.drawable.title_jianbain);
        drawable.setAlpha(START_ALPHA);
        titleLayout.setVisibility(View.GONE);
        //滚动监听
        myScrollView.setOnScrollChangedListener(scrollChangedListener);
        // Middle flow frames start hidden; drawHezuoliucheng shows the ones the step count needs.
        flowcont1.setVisibility(View.GONE);
        flowcont2.setVisibility(View.GONE);
        flowcont3.setVisibility(View.GONE);
        flowcont4.setVisibility(View.GONE);
        // Share and add buttons stay hidden because nothing in this activity makes them visible
        // again.
        xf_detals_share.setVisibility(View.GONE);
        title_add_aunt.setVisibility(View.GONE);
        // Created on the thread running onCreate, so its messages are handled there; message 1
        // reruns valuation.
        myhandle = new MyHandle();
    }

    //初始化资源
    private void initView() {
        // Every id looked up here must exist in activity_xfdetails, because later code calls
        // methods on these views without checks.
        myScrollView = findViewById(R.id.myscroll);
        titleLayout = findViewById(R.id.titlt_layout);
        house_list = findViewById(R.id.house_list);
        mxf_Image = findViewById(R.id.mxf_Image);
        xf_detals_back = findViewById(R.id.xf_detals_back);
        title_fanui_anut = findViewById(R.id.title_fanui_anut);
        title_add_aunt = findViewById(R.id.title_add_aunt);
        xf_detals_share = findViewById(R.id.xf_detals_share);
        mxf_name = findViewById(R.id.mxf_name);
        title_xmname = findViewById(R.id.title_xmname);
        title_FG = findViewById(R.id.title_FG);
        //楼盘需求
        xf_need_sely1 = findViewById(R.id.xf_need_sely1);
        xf_need_sely2 = findViewById(R.id.xf_need_sely2);
        coope_time = findViewById(R.id.coope_time);//合作时间
        avera_price = findViewById(R.id.avera_price);
        //跳转按钮
        avera_price_anut = findViewById(R.id.avera_price_anut);
        xf_location_anut = findViewById(R.id.xf_location_anut);
        xf_location = findViewById(R.id.xf_location);
        loupandongtai_anut = findViewById(R.id.loupandongtai_anut);
        yongjinxq_anut = findViewById(R.id.yongjinxq_anut);
        loupandongtai_cont = findViewById(R.id.loupandongtai_cont);
        //伯乐行动资源id初始化
        commission_money = findViewById(R.id.commission_money);
        reward_cont = findViewById(R.id.reward_cont);
        //合作流程资源
        jieyongGS = findViewById(R.id.jieyongGS);
        flowbegin = findViewById(R.id.flowbegin);
        flowcont1 = findViewById(R.id.flowcont1);
        flowcont2 = findViewById(R.id.flowcont2);
        flowcont3 = findViewById(R.id.flowcont3);
        flowcont4 = findViewById(R.id.flowcont4);
        flowover = findViewById(R.id.flowover);
        flowbegin_title = findViewById(R.id.flowbegin_title);
        flowcont1_title = findViewById(R.id.flowcont1_title);
        flowcont2_title = findViewById(R.id.flowcont2_title);
        flowcont3_title = findViewById(R.id.flowcont3_title);
        flowcont4_title = findViewById(R.id.flowcont4_title);
        flowover_title = findViewById(R.id.flowover_title);
        flowbegin_cont = findViewById(R.id.flowbegin_cont);
        flowcont1_cont = findViewById(R.id.flowcont1_cont);
        flowcont2_cont = findViewById(R.id.flowcont2_cont);
        flowcont3_cont = findViewById(R.id.flowcont3_cont);
        flowcont4_cont = findViewById(R.id.flowcont4_cont);
        flowover_cont = findViewById(R.id.flowover_cont);
        //楼盘动态部分
        loupandongtai_title = findViewById(R.id.loupandongtai_title);
        //伯乐行动和楼盘动态的分割线View条
        jiangliFG = findViewById(R.id.jiangliFG);

        //合作流程背景
        hezuoliuchengLayout = findViewById(R.id.hezuoliucheng);
        //伯乐行动规则背景
        jianglineirong = findViewById(R.id.jianglineirong);
        //伯乐行动规则的温馨提示
        remind = findViewById(R.id.remind);
        //楼盘动态，显示项目最近的动态信息
        loipandontai = findViewById(R.id.loipandontai);
        //主力户型层
        huxing = findViewById(R.id.huxing);


        //底部按钮
        XF_client_list_anut = findViewById(R.id.XF_client_list_anut);
        telepone_anut = findViewById(R.id.telepone_anut);
        report_anut = findViewById(R.id.report_anut);


        // Every clickable view routes to this activity's onClick, which tells them apart by view
        // id.
        XF_client_list_anut.setOnClickListener(this);
        telepone_anut.setOnClickListener(this);
        report_anut.setOnClickListener(this);
        xf_detals_back.setOnClickListener(this);

        title_fanui_anut.setOnClickListener(this);
        avera_price_anut.setOnClickListener(this);
        xf_location_anut.setOnClickListener(this);
        loupandongtai_anut.setOnClickListener(this);
        yongjinxq_anut.setOnClickListener(this);


        // Set last; valuation reads the project list through it.
        mycha = MyCache.get(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed do nothing.
        switch (v.getId()) {
            //跳转返回键
            case R.id.xf_detals_back:
            case R.id.title_fanui_anut:
                finish();
                break;
            //项目参数
            case R.id.avera_price_anut:
                // These three detail screens get the list index and have to look the project up in
                // the same cached list.
                Intent intent=new Intent(this,ProjectParametersActivity.class);
                intent.putExtra("mxflistId",mxflistId);
                startActivity(intent);
                break;
            case R.id.loupandongtai_anut:
                //跳转楼盘动态历史消息
                intent=new Intent(this,ProjectNewsActivity.class);
                intent.putExtra("mxflistId",mxflistId);
                startActivity(intent);
                break;
            case R.id.yongjinxq_anut:
                //佣金详情
                intent=new Intent(this,AwardPolicyActivity.class);
                intent.putExtra("mxflistId",mxflistId);
                startActivity(intent);
                break;
            //项目客户列表
            case R.id.XF_client_list_anut:
                // The client list gets the real project id and name set in valuation.
                intent = new Intent(this, ProjectCustomerListActivity.class);
                intent.putExtra("projectId",projectId);
                intent.putExtra("projectName",projectName);
                startActivity(intent);
                break;
            case R.id.telepone_anut:
                //动态权限获取拨打
                if(StringUtil.isNullOrEmpty(salesTel)){
                    ToastUtil.centered(this, "项目没有设置咨询电话！");
                    return;
                }
                //提前获取动态权限
                requrtPhont();
                break;
            case R.id.report_anut:
                //跳转楼盘报备页
                if(StringUtil.isNullOrEmpty(App.getAccountCompany()) || StringUtil.isNullOrEmpty
                        (App.getProfile().getTitle())){
                    showDialog();
                    return;
                }
                intent=new Intent(this, TaskRecoApplyActivity.class);
                intent.putExtra("projectId",projectId);
                intent.putExtra("projectName",projectName);
                startActivity(intent);
                break;

        }
    }
    //弹出框
    private void showDialog(){
        // The positive button opens the identity screen and keeps this page; the negative button
        // closes this detail page as well as the dialog.
        AlertDialog dialog=new AlertDialog.Builder(this)
                .setTitle("提示").setMessage("请前往完成身份认证")
                .setPositiveButton("现在完善", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent=new Intent(ProjectDetailActivity
                                .this,AuthenIDentityActivity.class);
                        startActivity(intent);
                    }
                }).setNegativeButton("以后报备", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();
        dialog.show();
        // Buttons are recoloured after show because AlertDialog creates its buttons only once the
        // dialog is shown.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this,R.color.colorGreen5));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this,R.color.colorGrey5));
    }
    /**
     * Returns true when the company, the profile title or any of the three photo paths is null or
     * empty.
     */
    private boolean isRecoApply(){
        AccountProfile profile=App.getProfile();
        String photo1=profile.getPhotoPathA();
        String photo2=profile.getPhotoPathB();
        String photo3=profile.getPhotoPathC();
        if(StringUtil.isNullOrEmpty(App.getAccountCompany()) || StringUtil.isNullOrEmpty
                (App.getProfile().getTitle()) || StringUtil.isNullOrEmpty(photo1) ||
                StringUtil.isNullOrEmpty(photo2) || StringUtil.isNullOrEmpty(photo3)){
            return true;
        }
        return false;
    }
    //检查拨打电话权限，已有权限则直接拨打
    private void requrtPhont() {
        // If CALL_PHONE is already granted the call starts at once; otherwise the request's reply
        // arrives in onRequestPermissionsResult under CALL_PHONE_REQUEST_CODE.
        if (ContextCompat.checkSelfPermission(ProjectDetailActivity.this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(ProjectDetailActivity.this, new String[]{Manifest.permission
                    .CALL_PHONE}, CALL_PHONE_REQUEST_CODE);
        } else {
            callPhone();
        }
    }

    @Override	//监听
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        // Replies with other request codes go to the superclass.
        if (requestCode == CALL_PHONE_REQUEST_CODE) {
            // Only one permission was requested, so the first result decides; an empty result
            // array, as when the request is cancelled, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 有权限
                callPhone();
            } else {
                ToastUtil.centered(ProjectDetailActivity.this, "请开启电话权限！");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void callPhone() {
        Intent intent = new Intent();
        // ACTION_CALL starts the call without a dialer step and needs the CALL_PHONE permission
        // checked above.
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + salesTel));
        startActivity(intent);
    }

    //标题栏随滚动渐变
    //    alpha 透明度0~255
    private MyScrollView.OnScrollChangedListener scrollChangedListener = new MyScrollView
            .OnScrollChangedListener() {
        @Override
        public void onScrollChanged(ScrollView who, int x, int y, int oldx, int oldy) {
            // At y of 110 or less the title bar is hidden and the floating back button shown;
            // between 110 and fadingHeight the title fades in; above fadingHeight it is opaque. At
            // exactly fadingHeight neither inner branch runs, so the last state stays.
            if (y > 110) {
                if (y > 110 && y < fadingHeight) {
                    //如果滑动在一定范围内,则透明度发生变化。
                    xf_detals_back.setVisibility(View.GONE);
                    title_FG.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.VISIBLE);
                    // Integer math: at y = 235 the alpha is 255 * 235 / 470 = 127, half opaque.
                    drawable.setAlpha(START_ALPHA + (END_ALPHA - START_ALPHA) * y / fadingHeight);
                } else if (y > fadingHeight) {
                    //超过渐变高度后标题栏完全不透明
                    titleLayout.setVisibility(View.VISIBLE);
                    title_FG.setVisibility(View.VISIBLE);
                    drawable.setAlpha(END_ALPHA);
                }
            } else {
                drawable.setAlpha(START_ALPHA);
                titleLayout.setVisibility(View.GONE);
                title_FG.setVisibility(View.GONE);
                xf_detals_back.setVisibility(View.VISIBLE);
            }
            // The drawable is set again on every scroll event so the new alpha is drawn.
            titleLayout.setBackground(drawable);
        }
    };

    /**
     * Message 1 reruns valuation and logs; message 2 only logs; other values are ignored.
     */
    private class MyHandle extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    valuation();
                    Log.i("TAG", toString() + "访问网络成功，接收到消息");
                    break;
                case 2:
                    Log.i("TAG", toString() + "访问网络失败，接收到消息");
                    break;
            }

        }
    }
}
