/*
 * Shows the parameters of one project from the cached ProjectList, choosing the project by the
 * mxflistId index in the intent. Each projectParas entry is copied in order into a name and value
 * row for ProjectParameAadapter.
 */
package sea.sailfish.activity.nh;

import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sea.sailfish.R;
import sea.sailfish.activity.common.BaseBackAppActivity;
import sea.sailfish.adapter.ProjectParameAadapter;
import sea.sailfish.adapterbean.ProjectParaVO;
import sea.sailfish.utils.MyCache;

public class ProjectParametersActivity extends BaseBackAppActivity {

    private ListView projectshuju;

    @Override
    protected int getLayout() {
        return R.layout.activity_project_parameters;
    }

    @Override
    protected void initView() {
        projectshuju=findViewById(R.id.projectshuju);
    }

    @Override
    protected void renderData() {
        getNavTitleView().setText(R.string.title_project_paramentrt);
        initData();
    }

    @Override
    protected void renderInstanceState(Bundle savedInstanceState) {

    }
    private void initData() {
        ProjectParameAadapter adapter = new ProjectParameAadapter(this, getData());
        projectshuju.setAdapter(adapter);
    }
    private List<ProjectParaVO> getData() {
        MyCache mycha = MyCache.get(this);
        List<ProjectParaVO> list = new ArrayList<>();
        // This must be a valid index into projects; the -1 default does not index any entry.
        int mxflistId=getIntent().getIntExtra("mxflistId",-1);
        HashMap<String, Object> jsonMap = (HashMap<String, Object>) mycha.getAsObject("ProjectList");
        ArrayList jsonObj = (ArrayList) jsonMap.get("projects");
        HashMap<String,Object> projectMap= (HashMap<String, Object>) jsonObj.get(mxflistId);
        // Each entry is expected to be a map whose attrName and attrValue are strings; any other
        // type fails at the casts below.
        ArrayList projectParas= (ArrayList) projectMap.get("projectParas");
        for (int i = 0; i < projectParas.size(); i++){
            ProjectParaVO vo = new ProjectParaVO();
            HashMap<String,Object> projectParasMap= (HashMap<String, Object>) projectParas.get(i);
            vo.setAttrName((String)projectParasMap.get("attrName"));
            vo.setAttrValue((String)projectParasMap.get("attrValue"));
            list.add(vo);

        }
        return list;
    }
}
