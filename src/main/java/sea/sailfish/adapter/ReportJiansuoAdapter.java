package sea.sailfish.adapter;

import sea.sailfish.adapter.base.BaseListVIewAdapter;

/**
 * 报备时检索到的客户列表。TaskRecoApplyActivity 的检索没有完成，只声明了这个类型的字段。
 */
public abstract class ReportJiansuoAdapter extends BaseListVIewAdapter {
}
