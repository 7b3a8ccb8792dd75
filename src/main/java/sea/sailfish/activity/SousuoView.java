/*
 * Search screen that switches between a search-history panel and a results list as the user types.
 * initView binds the views and creates an empty history list. start shows the history panel and
 * stores the "sousuoID" extra in a static tag. initClicklen wires the text watcher and the click
 * handlers. All visibility changes go through seekJiLu or direct setVisibility calls on
 * sousuo_jilu_aunt and sousuo_cont.
 */
package sea.sailfish.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import sea.sailfish.R;
import sea.sailfish.adapter.SousuoJiLuAdapter;
import sea.sailfish.ben.ClientBen;
import sea.sailfish.ben.SousuoJILUBen;

//物业搜索界面 
public class SousuoView extends AppCompatActivity {
    /*父布局*/
    private RelativeLayout sousuo_fanhui_aunt;

    // 搜索
    private EditText sousuo_edit;
    // 搜索界面返回值标示
    private static int SOU_SUO_TAG = 0;


    // 退出搜索结果
    private RelativeLayout sousuo_exit;

    // 搜索记录显示界面
    private ListView sousuo_cont;

    //搜索历史界面
    private ListView sousuo_jilu;
	/*搜索历史界面父布局*/
    private LinearLayout sousuo_jilu_aunt;
    // 清空历史
    private LinearLayout jilu_exit;


    /**
     * History entries, created empty in initView; seekJiLu uses its size to decide whether the
     * clear-history button is shown.
     */
    private List<SousuoJILUBen> jilulist;

    private SousuoJiLuAdapter jiluadapter;

    private List<ClientBen> clickGouList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sousuo_view);
        // Order matters: start and initClicklen dereference the view fields and jilulist that
        // initView assigns, so calling either one first would throw a NullPointerException.
        initView();
        start();
        initClicklen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // SOU_SUO_TAG is static and outlives this instance, so resetting it here keeps a later
        // instance from seeing this value before its own start reads the intent.
        SOU_SUO_TAG = 0;
        jilulist = null;
        jiluadapter = null;
        clickGouList = null;

    }

    private void initClicklen() {
        sousuo_edit.addTextChangedListener(new TextWatcher() {

            // Runs before every edit, so each keystroke briefly shows the history panel;
            // onTextChanged then shows the results, and afterTextChanged settles the final state.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // TODO 获取缓存的搜索历史
                seekJiLu();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                //TODO 隐藏缓存搜索历史记录
                sousuo_jilu_aunt.setVisibility(View.GONE);
                sousuo_cont.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The final state after an edit depends on the text: deleting the last character
                // leaves it empty and brings history back, while any non-empty text keeps the
                // results list visible.
                if (TextUtils.isEmpty(s)) {
                    // TODO 获取缓存的搜索历史
                    seekJiLu();
                } else {
                    sousuo_jilu_aunt.setVisibility(View.GONE);
                    sousuo_cont.setVisibility(View.VISIBLE);
                }
            }
        });
        sousuo_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") itself fires the watcher, which reaches seekJiLu through
                // afterTextChanged; the next call then runs it a second time.
                sousuo_edit.setText("");
                seekJiLu();
            }
        });
        sousuo_fanhui_aunt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 删除历史记录
        jilu_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TODO 清空历史消息

            }
        });
    }

    // 调取搜索历史记录
    private void seekJiLu() {
        sousuo_cont.setVisibility(View.GONE);
        sousuo_jilu_aunt.setVisibility(View.VISIBLE);
        // The clear button needs at least one entry, so with zero entries it is hidden even while
        // the history panel is visible.
        if (jilulist.size() > 0) {
            jilu_exit.setVisibility(View.VISIBLE);
        } else {
            jilu_exit.setVisibility(View.GONE);
        }
    }

    private void start() {
        // 获取搜索历史记录
        seekJiLu();
        // A missing extra yields 0, the same value onDestroy resets the tag to.
        SOU_SUO_TAG = getIntent().getIntExtra("sousuoID", 0);
        switch (SOU_SUO_TAG) {

        }
    }

    private void initView() {
        /** 搜索*/
        sousuo_edit = findViewById(R.id.sousuo_edit);
        // 返回值
        sousuo_fanhui_aunt = findViewById(R.id.sousuo_fanhui_aunt);
        // 退出搜索
        sousuo_exit = findViewById(R.id.sousuo_exit);
        // 搜索历史界面
        sousuo_jilu = findViewById(R.id.sousuo_jilu);
        // 显示搜索后界面
        sousuo_cont = findViewById(R.id.sousuo_cont);
        // 清空历史
        jilu_exit = findViewById(R.id.jilu_exit);
        // 搜索历史界面父布局
        sousuo_jilu_aunt = findViewById(R.id.sousuo_jilu_aunt);

        jilulist = new ArrayList<>();
    }


}
