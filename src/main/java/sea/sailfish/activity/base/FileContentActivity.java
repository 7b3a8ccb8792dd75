/*
 * Shows a titled list of content chosen by the "contentType" intent extra, as a subclass of
 * BaseBackAppActivity. getLayout names the layout and initView binds the list. renderData reads
 * the extra and passes it to FileContent for both the nav title and the adapter's rows.
 */
package sea.sailfish.activity.base;

import android.os.Bundle;
import android.widget.ListView;

import sea.sailfish.R;
import sea.sailfish.activity.common.BaseBackAppActivity;
import sea.sailfish.adapter.base.FileContentAdapter;
import sea.sailfish.model.FileContent;

public class FileContentActivity extends BaseBackAppActivity {

    private ListView user_List;
    private String contentType=null;

    @Override
    protected int getLayout() {
        return R.layout.activity_user_agreement;
    }

    @Override
    protected void initView() {
        user_List=findViewById(R.id.user_List);

    }

    @Override
    protected void renderInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected void renderData() {
        // The extra is null if absent and is passed unchanged to FileContent.getTitle and
        // FileContent.getData.
        contentType=getIntent().getStringExtra("contentType");
        getNavTitleView().setText(FileContent.getTitle(contentType));
        // initData reads contentType, so it must run after the extra has been read above.
        initData();

    }
    private void initData() {
        FileContentAdapter adapter = new FileContentAdapter(this, FileContent.getData(contentType));
        user_List.setAdapter(adapter);
    }



}
