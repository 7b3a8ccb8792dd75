package sea.sailfish.adapter;

import sea.sailfish.adapter.base.BaseListVIewAdapter;

/**
 * 搜索历史列表。SousuoView 的历史记录没有完成，只声明了这个类型的字段。
 */
public abstract class SousuoJiLuAdapter extends BaseListVIewAdapter {
}
