/*
 * Adds nothing to ProjectParameAadapter; the list is passed straight to its constructor and shown
 * by the parent's rows.
 */
package sea.sailfish.adapter;

import android.content.Context;

import java.util.List;

import sea.sailfish.adapterbean.ProjectParaVO;

/**
 * 楼盘动态列表：attrName 为更新日期，attrValue 为动态内容。
 */
public class ProjectNewsAdapter extends ProjectParameAadapter {

    public ProjectNewsAdapter(Context context, List<ProjectParaVO> list) {
        super(context, list);
    }
}
