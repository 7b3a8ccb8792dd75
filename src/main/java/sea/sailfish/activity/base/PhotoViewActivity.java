/*
 * A screen with a ViewPager on a back-navigable base activity. It supplies its layout to the base
 * class and looks up the pager in initView. In renderData it sets the navigation title and the
 * right button's text, and no pages are attached to the pager here.
 */
package sea.sailfish.activity.base;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import sea.sailfish.R;
import sea.sailfish.activity.common.BaseBackAppActivity;

public class PhotoViewActivity extends BaseBackAppActivity {
    private ViewPager viewPager;

    @Override
    protected int getLayout() {
        return R.layout.activity_photo_view;
    }

    @Override
    protected void initView() {
        viewPager = findViewById(R.id.viewPager);

    }

    @Override
    protected void renderInstanceState(Bundle savedInstanceState) {

    }

    @Override
    protected void renderData() {
        getNavTitleView().setText(R.string.custoDeta);
        setRightBtnText(R.string.title_edit);

    }


    private void setView() {

    }
}
