/*
 * Shows a static about screen: the base activity inflates activity_about from getLayout, and
 * renderData fills the navigation title from FileContent under the key ABOUT, a fixed description
 * paragraph, and the version label built from the appVersion string resource.
 */
package sea.sailfish.activity.mine;

import android.os.Bundle;

import sea.sailfish.R;
import sea.sailfish.activity.common.BaseBackAppActivity;
import sea.sailfish.model.FileContent;

/**
 * @Description : 关于经纪大师界面
 * @PackageName : sea.sailfish.activity.mine
 */

public class AboutAppActivity extends BaseBackAppActivity {

    @Override
    protected void renderInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayout() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void renderData() {
        getNavTitleView().setText(FileContent.getTitle("ABOUT"));
        setTextValue(R.id.content,"        经纪大师致力于提供房屋经纪服务，搭建经纪人与开发商之间的推广和交易平台，通过在线房源信息服务、确客信息服务推进房屋交易，为经纪人和开发商提供互联网服务良好体验。");
        setTextValue(R.id.appVersion,"版本号："+getResources().getString(R.string.appVersion));

    }

}
