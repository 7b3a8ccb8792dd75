/*
 * Shows the news of one project from the cached ProjectList, choosing the project by the mxflistId
 * index in the intent. Each projectNews entry becomes a row: the name is its updatedAt time
 * formatted as a date, and the value is its content.
 */
package sea.sailfish.activity.nh;

import android.os.Bundle;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sea.sailfish.R;
import sea.sailfish.activity.common.BaseBackAppActivity;
import sea.sailfish.adapter.ProjectNewsAdapter;
import sea.sailfish.adapterbean.ProjectParaVO;
import sea.sailfish.utils.MyCache;

public class ProjectNewsActivity extends BaseBackAppActivity {
    private ListView projectshuju;

    @Override
    protected int getLayout() {
        return R.layout.activity_building_dynamic;
    }

    @Override
    protected void initView() {
        projectshuju = findViewById(R.id.projectshuju);
    }

    @Override
    protected void renderData() {
        getNavTitleView().setText(R.string.title_project_News);
        initData();
    }

    @Override
    protected void renderInstanceState(Bundle savedInstanceState) {

    }

    private void initData() {
        ProjectNewsAdapter adapter = new ProjectNewsAdapter(this, getData());
        projectshuju.setAdapter(adapter);
    }

    private List<ProjectParaVO> getData() {
        MyCache mycha = MyCache.get(this);
        List<ProjectParaVO> list = new ArrayList<>();
        // This must be a valid index into projects; the -1 default does not index any entry.
        int mxflistId = getIntent().getIntExtra("mxflistId", -1);
        HashMap<String, Object> jsonMap = (HashMap<String, Object>) mycha.getAsObject("ProjectList");
        ArrayList jsonObj = (ArrayList) jsonMap.get("projects");
        HashMap<String, Object> projectMap = (HashMap<String, Object>) jsonObj.get(mxflistId);
        ArrayList projectParas = (ArrayList) projectMap.get("projectNews");
        for (int i = 0; i < projectParas.size(); i++) {
            ProjectParaVO vo = new ProjectParaVO();
            HashMap<String, Object> projectParasMap = (HashMap<String, Object>) projectParas.get(i);
            // updatedAt must hold a Long, because the cast unboxes it and fails on any other type.
            long updateat = (long) projectParasMap.get("updatedAt");
            // SimpleDateFormat formats a Number as milliseconds since the epoch in the default
            // time zone; for example, 0 in a UTC zone gives 1970年01月01日. A new formatter is
            // created for each entry.
            vo.setAttrName(new SimpleDateFormat("yyyy年MM月dd日").format(updateat));
            vo.setAttrValue((String) projectParasMap.get("content"));
            list.add(vo);
        }
        return list;
    }
}
