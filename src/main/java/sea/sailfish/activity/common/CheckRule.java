/*
 * Describes one check on a view: the rule type, the id of the view it checks, and the message to
 * show when the check fails.
 */
package sea.sailfish.activity.common;

import lombok.Data;

@Data
public class CheckRule {

    public final static String RuleNotEmpty = "RuleNotEmpty";
    // "{TextView} 不能为空"
    private String ruleType = RuleNotEmpty;

    // 验证的TextView
    private int viewId;

    private String errMessage;


    public CheckRule(String ruleType, int viewId, String errMessage) {
        this.ruleType = ruleType;
        this.viewId = viewId;
        this.errMessage = errMessage;
    }


}
