/*
 * Collects a report application for one customer under one project and hands it to
 * TaskRecoService. renderData reads the project and customer from the launching intent, prefills
 * the name and first phone, and starts NhTaskThread to load local task and customer rows off the
 * UI thread. bindClick flips five demand-tag flags between OFF and ON and restyles the matching
 * tag. The report button runs save, which validates the name and phones and then calls operate.
 * operate asks NhTaskModule whether the phones are already reported; if not, it starts the service
 * with every field and closes the screen.
 */
package sea.sailfish.activity.nh;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import sea.sailfish.R;
import sea.sailfish.activity.common.BaseBackAppActivity;
import sea.sailfish.adapter.ReportJiansuoAdapter;
import sea.sailfish.app.App;
import sea.sailfish.db.YSQLiteDatabase;
import sea.sailfish.dbo.house.Customer;
import sea.sailfish.dbo.nh.NhTask;
import sea.sailfish.module.nh.NhTaskModule;
import sea.sailfish.service.nh.TaskRecoService;
import sea.sailfish.utils.PhoneNoUtil;
import sea.sailfish.utils.StringUtil;
import sea.sailfish.utils.ToastUtil;

/**
 * 报备申请, 表单提交.
 */
public class TaskRecoApplyActivity extends BaseBackAppActivity {

    /**
     * OFF and ON are the only values the five flags take in this screen: each tap moves a flag by
     * one between them, and getRequirType tests each flag against ON.
     */
    private static final int OFF = 0;
    private static final int ON = 1;
    /**
     * One flag per demand tag, each read by getRequirType to emit that tag's label; all start OFF,
     * so no tag is preselected.
     */
    private int dp = OFF, ljsp = OFF, ylsp = OFF, elsp = OFF, zz = OFF;
    private TextView need_dp, need_ljmm, need_ylsp, need_elsp, need_zz;
    private EditText need_qt;
    private TextView report_end;                //上传
    private EditText report_name, report_phone1, report_phone2;
    private ListView sousuo_listview;
    /**
     * Phone checker used by save; in every branch it runs only after the 11-character length test
     * has passed, because the && and || conditions short-circuit.
     */
    private PhoneNoUtil nuberUitls;
    /**
     * Assigned by NhTaskThread on a background thread; null until that thread has finished its
     * first query.
     */
    private List<NhTask> nhTaskslist;
    private List<Customer> custList;
    private ReportJiansuoAdapter adapter;
    private LinearLayout sousuoxinxi;

    private String projectName;
    /**
     * Both ids are set from the intent in renderData, where a missing extra becomes -1, replacing
     * customerId's 0 initializer.
     */
    private long projectId, customerId = 0;

    @Override
    protected int getLayout() {
        return R.layout.activity_report_click;
    }

    @Override
    protected void initView() {

        report_phone1 = findViewById(R.id.report_phone1);
        report_phone2 = findViewById(R.id.report_phone2);
        report_name = findViewById(R.id.report_name);
        need_qt = findViewById(R.id.need_qt);
        need_dp = findViewById(R.id.need_dp);
        need_ljmm = findViewById(R.id.need_ljmm);
        need_ylsp = findViewById(R.id.need_ylsp);
        need_elsp = findViewById(R.id.need_elsp);
        need_zz = findViewById(R.id.need_zz);
        report_end = findViewById(R.id.report_end);
        sousuo_listview = findViewById(R.id.sousuo_listview);
        sousuoxinxi = findViewById(R.id.sousuoxinxi);
        nuberUitls = new PhoneNoUtil();

        //注册事件
        need_dp.setOnClickListener(this);
        need_ljmm.setOnClickListener(this);
        need_ylsp.setOnClickListener(this);
        need_elsp.setOnClickListener(this);
        need_zz.setOnClickListener(this);
        report_end.setOnClickListener(this);
    }

    @Override
    protected void renderData() {
        getNavTitleView().setText(R.string.rexoApply);
        Intent intent = getIntent();
        projectName = intent.getStringExtra("projectName");
        // -1 stands for a missing extra and is passed on unchanged to getPhoneStatus and to the
        // service intent.
        projectId = intent.getLongExtra("projectId", -1);
        customerId = intent.getLongExtra("customerId", -1);
        // 页面赋值 ， 数据，状态
        report_name.setText(intent.getStringExtra("customerName"));
        report_phone1.setText(intent.getStringExtra("customerPhone"));
        // 后台读取本地的任务和客户数据
        new NhTaskThread().start();
        qureNh();
    }

    @Override
    protected void renderInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void bindClick(View v) {
        switch (v.getId()) {
            // Submission goes through save, which may stop at a toast before operate is reached.
            case R.id.report_end:
                save();
                break;
            // Each tag case follows one pattern: isSelect is true while the flag is OFF, so the
            // flag rises to ON and the tag turns green with the pressed background; otherwise the
            // grey default look returns and the flag drops back to OFF. Example: two taps on
            // need_dp move dp from 0 to 1 and back to 0.
            case R.id.need_dp://底铺
                if (isSelect(dp)) {
                    dp++;
                    need_dp.setTextColor(ContextCompat.getColor(this, R.color.colorGreen5));
                    need_dp.setBackground(ContextCompat.getDrawable(this, R.drawable.need_pessed));
                } else {
                    need_dp.setTextColor(ContextCompat.getColor(this, R.color.colorGrey5));
                    need_dp.setBackground(ContextCompat.getDrawable(this, R.drawable.need_default));
                    dp--;
                }
                break;
            case R.id.need_ljmm://临街门面
                if (isSelect(ljsp)) {
                    ljsp++;
                    need_ljmm.setTextColor(ContextCompat.getColor(this, R.color.colorGreen5));
                    need_ljmm.setBackground(ContextCompat.getDrawable(this, R.drawable.need_pessed));
                } else {
                    ljsp--;
                    need_ljmm.setTextColor(ContextCompat.getColor(this, R.color.colorGrey5));
                    need_ljmm.setBackground(ContextCompat.getDrawable(this, R.drawable.need_default));
                }
                break;
            case R.id.need_ylsp://一楼商铺
                if (isSelect(ylsp)) {
                    need_ylsp.setTextColor(ContextCompat.getColor(this, R.color.colorGreen5));
                    need_ylsp.setBackground(ContextCompat.getDrawable(this, R.drawable.need_pessed));
                    ylsp++;
                } else {
                    need_ylsp.setTextColor(ContextCompat.getColor(this, R.color.colorGrey5));
                    need_ylsp.setBackground(ContextCompat.getDrawable(this, R.drawable.need_default));
                    ylsp--;
                }
                break;
            case R.id.need_elsp://二楼商铺
                if (isSelect(elsp)) {
                    elsp++;
                    need_elsp.setTextColor(ContextCompat.getColor(this, R.color.colorGreen5));
                    need_elsp.setBackground(ContextCompat.getDrawable(this, R.drawable.need_pessed));
                } else {
                    need_elsp.setTextColor(ContextCompat.getColor(this, R.color.colorGrey5));
                    need_elsp.setBackground(ContextCompat.getDrawable(this, R.drawable.need_default));
                    elsp--;
                }
                break;
            case R.id.need_zz://住宅
                if (isSelect(zz)) {
                    need_zz.setTextColor(ContextCompat.getColor(this, R.color.colorGreen5));
                    need_zz.setBackground(ContextCompat.getDrawable(this, R.drawable.need_pessed));
                    zz++;
                } else {
                    need_zz.setTextColor(ContextCompat.getColor(this, R.color.colorGrey5));
                    need_zz.setBackground(ContextCompat.getDrawable(this, R.drawable.need_default));
                    zz--;
                }
                break;
            default:
                break;
        }
    }

    //线程启动
    class NhTaskThread extends Thread {
        @Override
        public void run() {
            // 读取本地的任务和客户信息。
            YSQLiteDatabase db = new YSQLiteDatabase(TaskRecoApplyActivity.this, false);
            nhTaskslist = db.query(NhTask.class).toObjectList();
            custList = db.query(Customer.class).toObjectList();
            db.close();
        }
    }

    private void qureNh() {
        report_phone1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    //上传报备
    private void save() {
        // Validation decides which phone becomes the primary: a blank first phone lets a valid
        // second phone be sent as phone1 with an empty phone2, a blank second phone sends phone1
        // alone, and two filled phones must both pass. A phone passes when it has exactly 11
        // characters and nuberUitls.isValid accepts it.
        String name = report_name.getText().toString();
        String phone1 = report_phone1.getText().toString();
        String phone2 = report_phone2.getText().toString();
        String remark = need_qt.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.centered(this, "请输入客户姓名！");
        } else {
            // Example: phone1 empty and phone2 a valid 11-character number gives operate(name,
            // phone2, "", remark). If both are empty, phone2 fails the emptiness test, so only
            // report_phone2 is cleared before the toast.
            if (TextUtils.isEmpty(phone1)) {
                if (!TextUtils.isEmpty(phone2) && phone2.length() == 11 && nuberUitls.isValid(phone2)) {
                    operate(name, phone2, "", remark);
                    return;
                }
                report_phone2.setText("");
                ToastUtil.centered(this, "请输入有效的手机号！");
                return;
            }
            // Reached only with phone1 filled; a phone1 that fails the checks is cleared before
            // the toast.
            if (TextUtils.isEmpty(phone2)) {
                if (!TextUtils.isEmpty(phone1) && phone1.length() == 11 && nuberUitls.isValid(phone1)) {
                    operate(name, phone1, "", remark);
                    return;
                }
                report_phone1.setText("");
                ToastUtil.centered(this, "请输入有效的手机号！");
                return;
            }
            // Both phones are filled here, and a failure on either one clears both fields.
            if (phone2.length() != 11 || !nuberUitls.isValid(phone2) || phone1.length() != 11 || !
                    nuberUitls.isValid(phone1)) {
                report_phone1.setText("");
                report_phone2.setText("");
                ToastUtil.centered(this, "请输入有效的手机号！");
                return;
            }
            operate(name, phone1, phone2, remark);
        }
    }

    /**
     * True while the flag is OFF, meaning the next tap should select the tag.
     */
    private boolean isSelect(int select) {
        return select == OFF;
    }

    //上传组装
    private void operate(String name, String phone1, String phone2, String remark) {
        // Both phones go to getPhoneStatus, with phone2 possibly empty. A null or empty result
        // lets the submission proceed; any other text shows the already-reported toast and keeps
        // the form open.
        String phoneStart = NhTaskModule.getPhoneStatus(this, projectId, true, App.getAccountId(),
                new String[]{phone1, phone2});
        if (StringUtil.isNullOrEmpty(phoneStart)) {
            Intent intent = new Intent(this, TaskRecoService.class);
            intent.putExtra("projectId", projectId);
            intent.putExtra("projectName", projectName);
            intent.putExtra("customerId", customerId);
            intent.putExtra("customerName", name);
            intent.putExtra("customerPhone1", phone1);
            intent.putExtra("customerPhone2", phone2);
            // Demand types go out as the String array built from the five flags.
            intent.putExtra("customerFavTypes", getRequirType());
            intent.putExtra("customerRemark", remark);
            startService(intent);
            // The screen closes right after startService and does not wait for any result from the
            // service.
            finish();
        } else ToastUtil.centered(this, "客户已报备！");
    }

    /**
     * 获取所有需求类型
     */
    public String[] getRequirType() {
        // Each ON flag appends a space and its label; trimming and then splitting on whitespace
        // gives one label per element. Example: with dp and zz ON the buffer holds " 底铺 住宅", which
        // becomes ["底铺", "住宅"]. With no flag ON the trimmed string is empty, and split returns a
        // one-element array holding an empty string.
        StringBuffer type = new StringBuffer();
        if (dp == ON) {
            type.append(" 底铺");
        }
        if (ljsp == ON) {
            type.append(" 临街商铺");
        }
        if (ylsp == ON) {
            type.append(" 一楼商铺");
        }
        if (elsp == ON) {
            type.append(" 二楼商铺");
        }
        if (zz == ON) {
            type.append(" 住宅");
        }
        return type.toString().trim().split("\\s");
    }
}
