/*
 * Shows the award policy of one project from the cached ProjectList. The project is chosen by the
 * mxflistId index passed in the intent. getData sets the organization name and, for each rule
 * active now, sets the brokerage text and collects the label and content pairs into rows for
 * AwardPolicyAdapter.
 */
package sea.sailfish.activity.nh;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sea.sailfish.R;
import sea.sailfish.activity.common.BaseBackAppActivity;
import sea.sailfish.adapter.AwardPolicyAdapter;
import sea.sailfish.adapterbean.ProjectParaVO;
import sea.sailfish.utils.DateUitls;
import sea.sailfish.utils.MyCache;

public class AwardPolicyActivity extends BaseBackAppActivity {
    private TextView jieyongGS, commission_money;
    private ListView list_awaed;

    @Override
    protected int getLayout() {
        return R.layout.activity_award_policy;
    }

    @Override
    protected void initView() {
        commission_money = findViewById(R.id.commission_money);
        list_awaed = findViewById(R.id.list_awaed);
        jieyongGS = findViewById(R.id.jieyongGS);

    }

    @Override
    protected void renderData() {
        getNavTitleView().setText(R.string.awardollic);
        // Loads a font from assets and applies it only to the commission amount.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/PT DIN Condensed Cyrillic.ttf");
        commission_money.setTypeface(tf);
        initData();
    }

    @Override
    protected void renderInstanceState(Bundle savedInstanceState) {

    }

    private void initData() {
        AwardPolicyAdapter adapter = new AwardPolicyAdapter(this, getData());
        list_awaed.setAdapter(adapter);
    }
    private List<ProjectParaVO> getData() {
        // Compared below against each rule's beginAt and endAt, so it must be in the same units as
        // those fields.
        long nowAt = DateUitls.getTirms();
        MyCache mycha = MyCache.get(this);
        List<ProjectParaVO> list = new ArrayList<>();
        // Used directly as an index into projects, so callers must pass a valid position; the -1
        // default does not index any entry.
        int mxflistId=getIntent().getIntExtra("mxflistId",-1);
        HashMap<String, Object> jsonMap = (HashMap<String, Object>) mycha.getAsObject("ProjectList");
        ArrayList jsonObj = (ArrayList) jsonMap.get("projects");
        HashMap<String,Object> projectMap= (HashMap<String, Object>) jsonObj.get(mxflistId);
        HashMap<String,Object> organizationMap= (HashMap<String, Object>) projectMap.get("organization");
        ArrayList projectParas= (ArrayList) projectMap.get("projectRules");
        jieyongGS.setText((String)organizationMap.get("name"));
        for (int i = 0; i < projectParas.size(); i++){
            HashMap<String,Object> projectParasMap= (HashMap<String, Object>) projectParas.get(i);
            // Both bounds are strict, so a rule is skipped when nowAt equals its beginAt or endAt.
            // If several rules are active, each one's rows are appended and the commission text
            // comes from the last. For example, with rules over 100..200 and 150..300 and nowAt
            // 160, both match and the text comes from the second rule.
            if((long)projectParasMap.get("beginAt")<nowAt&&(long)projectParasMap.get("endAt")>nowAt){
                commission_money.setText((String)projectParasMap.get("brokerage"));
                ArrayList brokerageRule= (ArrayList) projectParasMap.get("brokerageRule");
                for (int k = 0; k < brokerageRule.size(); k++){
                    ProjectParaVO vo = new ProjectParaVO();
                    HashMap<String,Object> brokerageRuleMap= (HashMap<String, Object>) brokerageRule.get(k);
                    vo.setAttrValue((String)brokerageRuleMap.get("content"));
                    vo.setAttrName((String)brokerageRuleMap.get("label"));
                    list.add(vo);
                }
            }
        }
        return list;
    }

}
