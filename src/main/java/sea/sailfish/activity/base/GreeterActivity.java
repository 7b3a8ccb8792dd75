/*
 * Guide screen that pages through three GreeterFragment pages in a ViewPager. getData builds the
 * pages in order and hands them to GreetAdapter with the support fragment manager. onCreate binds
 * the pager first because setting the adapter and adding the page listener both call methods on
 * greet_paget.
 */
package sea.sailfish.activity.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import sea.sailfish.R;
import sea.sailfish.adapter.GreetAdapter;
import sea.sailfish.fragment.GreeterFragment;

public class GreeterActivity extends AppCompatActivity {
    private ViewPager greet_paget;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_greet);
        // iniView must come first: initData and initLicklin would otherwise dereference a null
        // greet_paget.
        iniView();
        initData();
        initLicklin();
    }



    private void initLicklin() {
        greet_paget.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initData() {
        // The list order becomes the page order, and the support fragment manager passed in is the
        // one tied to this activity.
        GreetAdapter greetadapter =new GreetAdapter(getSupportFragmentManager(),getData());
        greet_paget.setAdapter(greetadapter);
    }

    private void iniView() {
        greet_paget =findViewById(R.id.greet_paget);
    }
    private List<Fragment> getData() {
        ArrayList<Fragment> data = new ArrayList<Fragment>();
        // The constructor arguments run 1 to 3 in the same order the fragments are added, so pager
        // index 0 holds the fragment built with 1 and index 2 the one built with 3.
        GreeterFragment fragment1 = new GreeterFragment(1);
        GreeterFragment fragment2 = new GreeterFragment(2);
        GreeterFragment fragment3 = new GreeterFragment(3);
        data.add(fragment1);
        data.add(fragment2);
        data.add(fragment3);
        return data;
    }
}
