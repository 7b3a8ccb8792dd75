/*
 * Supplies the guide pager's fragments by position from the given list, which is held rather than
 * copied, so getCount reflects its current size.
 */
package sea.sailfish.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 引导页的 ViewPager 适配器，按列表顺序显示各页。
 */
public class GreetAdapter extends FragmentPagerAdapter {
    private List<Fragment> list;

    public GreetAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
