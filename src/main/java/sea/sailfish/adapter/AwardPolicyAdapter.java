/*
 * Adds nothing to ProjectParameAadapter; the list goes straight to its constructor, so all row
 * display lives in the parent.
 */
package sea.sailfish.adapter;

import android.content.Context;

import java.util.List;

import sea.sailfish.adapterbean.ProjectParaVO;

/**
 * 佣金奖励列表：attrName 为奖励标签，attrValue 为奖励内容。
 */
public class AwardPolicyAdapter extends ProjectParameAadapter {

    public AwardPolicyAdapter(Context context, List<ProjectParaVO> list) {
        super(context, list);
    }
}
