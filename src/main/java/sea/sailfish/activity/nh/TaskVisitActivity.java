/*
 * Collects a visit request for an existing task and hands it to TaskVisitService. renderData takes
 * the task id, customer name and phone from the launching intent. Tapping the time row opens a
 * picker over today and the four previous days, and the chosen entry sets visitAt. Submitting
 * without a date reopens the picker; otherwise request starts the service with only taskId and
 * visitAt and closes the screen. The five demand tags toggle their flags and look, but request
 * does not read those flags.
 */
package sea.sailfish.activity.nh;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.qqtheme.framework.picker.OptionPicker;

import java.text.SimpleDateFormat;
import java.util.Date;

import sea.sailfish.R;
import sea.sailfish.activity.common.BaseFormActivity;
import sea.sailfish.service.nh.TaskVisitService;
import sea.sailfish.utils.ToastUtil;

/**
 * 带访申请
 */
public class TaskVisitActivity extends BaseFormActivity {

    private static final int OFF = 0;
    private static final int ON = 1;
    /**
     * bindClick moves each flag between 0 and -1: a tap at 0 selects the tag and decrements, and a
     * tap at -1 deselects it and increments.
     */
    private int dp = OFF, ljsp = OFF, ylsp = OFF, elsp = OFF, zz = OFF;
    private TextView leadVisit_name, leadVisit_phone, leadVisit_end, arrave_date;    //name,电话,日期, 结束
    private TextView need_dp, need_ljmm, need_ylsp, need_elsp, need_zz;
    private EditText need_qt;
    private RelativeLayout leadVisit_time;
    /**
     * lastTaskId is -1 when the intent carries no taskId; visitAt stays 0 until a date is picked,
     * which the submit check tests with < 1.
     */
    private long lastTaskId, visitAt;

    @Override
    protected int getLayout() {
        return R.layout.activity_lead_visit;
    }

    @Override
    protected void initView() {
        leadVisit_name = findViewById(R.id.leadVisit_name);
        leadVisit_phone = findViewById(R.id.leadVisit_phone);
        leadVisit_time = findViewById(R.id.leadVisit_time);

        need_qt = findViewById(R.id.need_qt);
        need_dp = findViewById(R.id.need_dp);
        need_ljmm = findViewById(R.id.need_ljmm);
        need_ylsp = findViewById(R.id.need_ylsp);
        need_elsp = findViewById(R.id.need_elsp);
        need_zz = findViewById(R.id.need_zz);

        leadVisit_end = findViewById(R.id.leadVisit_end);   //上传
        arrave_date = findViewById(R.id.arrave_date);

        leadVisit_time.setOnClickListener(this);
        need_dp.setOnClickListener(this);
        need_ljmm.setOnClickListener(this);
        need_ylsp.setOnClickListener(this);
        need_elsp.setOnClickListener(this);
        need_zz.setOnClickListener(this);
        leadVisit_end.setOnClickListener(this);
    }

    @Override
    protected void renderData() {
        getNavTitleView().setText("带访申请");
        lastTaskId = getIntent().getLongExtra("taskId", -1);
        setTextViewText(leadVisit_name, R.id.leadVisit_name, getIntent().getStringExtra("customerName"));
        setTextViewText(leadVisit_phone, R.id.leadVisit_phone, getIntent().getStringExtra("customerPhone"));
        // Prompt text, replaced by the picked day label in the picker callback.
        arrave_date.setText("请选择到访日期");
    }

    @Override
    protected void renderInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void bindClick(View v) {
        switch (v.getId()) {
            case R.id.leadVisit_time:
                onOptionPicker(arrave_date);
                break;
            case R.id.leadVisit_end:
                // visitAt of 0 means no date has been chosen: the picker opens again alongside the
                // toast, and nothing is sent.
                if (visitAt < 1) {
                    onOptionPicker(arrave_date);
                    ToastUtil.centered(this, "请选择到访日期！");
                    return;
                }
                request();
                break;
            case R.id.need_dp://底铺
                // Example: the first tap on need_dp moves dp from 0 to -1 and turns the tag green;
                // the second tap moves it back to 0 and restores the grey default.
                if (isSelect(dp)) {
                    dp--;
                    need_dp.setTextColor(ContextCompat.getColor(this, R.color.colorGreen5));
                    need_dp.setBackground(ContextCompat.getDrawable(this, R.drawable.need_pessed));
                } else {
                    need_dp.setTextColor(ContextCompat.getColor(this, R.color.colorGrey5));
                    need_dp.setBackground(ContextCompat.getDrawable(this, R.drawable.need_default));
                    dp++;
                }

                break;
            case R.id.need_ljmm://临街门面
                if (isSelect(ljsp)) {
                    ljsp--;
                    need_ljmm.setTextColor(ContextCompat.getColor(this, R.color.colorGreen5));
                    need_ljmm.setBackground(ContextCompat.getDrawable(this, R.drawable.need_pessed));
                } else {
                    ljsp++;
                    need_ljmm.setTextColor(ContextCompat.getColor(this, R.color.colorGrey5));
                    need_ljmm.setBackground(ContextCompat.getDrawable(this, R.drawable.need_default));
                }
                break;
            case R.id.need_ylsp://一楼商铺
                if (isSelect(ylsp)) {
                    need_ylsp.setTextColor(ContextCompat.getColor(this, R.color.colorGreen5));
                    need_ylsp.setBackground(ContextCompat.getDrawable(this, R.drawable.need_pessed));
                    ylsp--;
                } else {
                    need_ylsp.setTextColor(ContextCompat.getColor(this, R.color.colorGrey5));
                    need_ylsp.setBackground(ContextCompat.getDrawable(this, R.drawable.need_default));
                    ylsp++;
                }
                break;
            case R.id.need_elsp://二楼商铺
                if (isSelect(elsp)) {
                    elsp--;
                    need_elsp.setTextColor(ContextCompat.getColor(this, R.color.colorGreen5));
                    need_elsp.setBackground(ContextCompat.getDrawable(this, R.drawable.need_pessed));
                } else {
                    need_elsp.setTextColor(ContextCompat.getColor(this, R.color.colorGrey5));
                    need_elsp.setBackground(ContextCompat.getDrawable(this, R.drawable.need_default));
                    elsp++;
                }
                break;
            case R.id.need_zz://住宅
                if (isSelect(zz)) {
                    need_zz.setTextColor(ContextCompat.getColor(this, R.color.colorGreen5));
                    need_zz.setBackground(ContextCompat.getDrawable(this, R.drawable.need_pessed));
                    zz--;
                } else {
                    need_zz.setTextColor(ContextCompat.getColor(this, R.color.colorGrey5));
                    need_zz.setBackground(ContextCompat.getDrawable(this, R.drawable.need_default));
                    zz++;
                }
                break;
            default:
                break;
        }
    }

    private void request() {
        Intent intent = new Intent(this, TaskVisitService.class);
        // lastTaskId and visitAt are the only extras; the customer fields and demand flags stay in
        // this screen.
        intent.putExtra("taskId", lastTaskId);
        intent.putExtra("visitAt", visitAt);
        startService(intent);
        finish();
    }


    private long getBefore(long nowAt) {
        // 24 × 60 × 60 × 1000 = 86,400,000 ms, one day; the result has nowAt's clock time on the
        // previous day.
        long difference = 24 * 60 * 60 * 1000;
        return nowAt - difference;
    }

    private boolean isSelect(int select) {
        return select == OFF;
    }

    boolean isShowOptionPicker = false;

    /**
     * 从今天起往前五天中选择到访日期
     */
    private void onOptionPicker(final TextView showTxt) {
        // Labels and timestamps share indexes, so the picked index selects the matching
        // millisecond value. Example: picking index 2 sets visitAt to the current time minus 2 ×
        // 86,400,000 ms.
        final ArrayMap<Integer, Object> map = getFiveDay();
        // Key 1 holds the String[] labels and key 2 the long[] timestamps, as getFiveDay stores
        // them; both casts depend on that layout.
        onBaseOptionPicker(showTxt, (String[]) map.get(1), new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(int index, String item) {
                showTxt.setText(item);
                long[] se = (long[]) map.get(2);
                visitAt = se[index];
            }
        });

    }

    private ArrayMap<Integer, Object> getFiveDay() {
        // Builds five entries: index 0 is the current moment and each later index is one day
        // earlier via getBefore. Each entry is labelled with month and day by SimpleDateFormat in
        // the default locale and time zone.
        ArrayMap<Integer, Object> map = new ArrayMap<Integer, Object>();
        String[] data = new String[5];
        long[] indxs = new long[5];
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
        Date dat = new Date();
        long nowat = dat.getTime();
        indxs[0] = nowat;
        data[0] = format.format(dat);
        indxs[1] = getBefore(nowat);
        data[1] = format.format(new Date(indxs[1]));
        indxs[2] = getBefore(indxs[1]);
        data[2] = format.format(new Date(indxs[2]));
        indxs[3] = getBefore(indxs[2]);
        data[3] = format.format(new Date(indxs[3]));
        indxs[4] = getBefore(indxs[3]);
        data[4] = format.format(new Date(indxs[4]));
        map.put(1, data);
        map.put(2, indxs);
        return map;
    }
}
