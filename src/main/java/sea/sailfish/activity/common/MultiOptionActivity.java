/*
 * Shows the options passed in the intent as a list, lets the user tick any number of them, and
 * returns the ticked values as one string. renderData builds one ListViewItemVO per option,
 * flagged by ArrayUtil.contains against the selectedOptions extra, and binds the shared vos list
 * to a ListviewChoiceAdapter. Each tap flips a flag in vos and hands the list to the adapter
 * again. The right nav button puts the joined string under "result" and closes the screen.
 */
package sea.sailfish.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import sea.sailfish.R;
import sea.sailfish.adapter.common.ListviewChoiceAdapter;
import sea.sailfish.utils.ArrayUtil;
import sea.sailfish.utils.LambdaUtil;
import sea.sailfish.utils.StringUtil;

public class MultiOptionActivity extends BaseBackAppActivity {

    private int viewId;

    private String[] options;

    private String[] selectedOptions;

    private ListView listView;

    private List<ListViewItemVO> vos = new ArrayList<>();

    private ListviewChoiceAdapter adapter;

    @Override
    protected int getLayout() {
        return R.layout.activity_multi_option;
    }

    @Override
    protected void initView() {
        this.listView = findViewById(R.id.multi_listview);
    }

    @Override
    protected void renderInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected void renderData() {
        getNavTitleView().setText(getIntent().getStringExtra("navTitle"));
        setRightBtnText(R.string.title_yes);
        initData();
        initClick();
        // This is read after initData, so it only affects the result code. It is -1 when the extra
        // is absent, which equals RESULT_OK.
        this.viewId = getIntent().getIntExtra("viewId", -1);
        setData();
    }

    private void initClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the flag in place, then gives the adapter the same list so the tick
                // marks redraw.
                vos.get(position).setSelected(!vos.get(position).isSelected());
                adapter.upDateUI(vos);
            }
        });
    }

    private void initData() {
        setData();
        if (adapter == null) {
            adapter = new ListviewChoiceAdapter(this, vos);
            listView.setAdapter(adapter);
        } else {
            adapter.upDateUI(vos);
        }
    }

    private void setData() {
        options = getIntent().getStringArrayExtra("options");
        selectedOptions = getIntent().getStringArrayExtra("selectedOptions");
        // With no options there is nothing to pick, so the screen closes and vos is left as it was
        // (empty on the first load).
        if (options == null || options.length == 0) {
            finish();
        } else {
            vos.clear();
            for (String option : options) {
                vos.add(new ListViewItemVO(ArrayUtil.contains(selectedOptions, option), option));
            }
        }
    }

    private String getSelectedValue() {
        return LambdaUtil.filterBy(vos, new LambdaUtil.predicater<ListViewItemVO>() {
            @Override
            public boolean isTrue(ListViewItemVO listViewItemVO) {
                return listViewItemVO.isSelected();
            }
        }, new LambdaUtil.aggregater<ListViewItemVO, String>() {
            @Override
            public String toObj(ListViewItemVO t, String r) {
                // The first value starts the string and each later one is appended after ';', so
                // ticking A and C yields "A;C" when folded in list order.
                return StringUtil.isNullOrEmpty(r) ? t.getValue() : r + ";" + t.getValue();
            }
        });
    }


    @Override
    protected void bindClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn_area:
                Intent intent = new Intent();
                intent.putExtra("result", getSelectedValue());
                // The viewId extra is sent back as the result code instead of a fixed constant.
                setResult(viewId, intent);
                finish();
                break;
        }
    }

}
