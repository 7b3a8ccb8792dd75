/*
 * Shows one of three guide pages, chosen by a page number given to the constructor and kept in the
 * fragment arguments. onCreateView inflates one shared layout and binds its views. It then reads
 * the number back from the arguments and fills the texts and images for that page. Either button
 * leaves the guide and finishes the host activity. It opens LoginActivity when no token is stored,
 * otherwise the screen that DecideLoginStart picks.
 */
package sea.sailfish.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sea.sailfish.R;
import sea.sailfish.activity.base.LoginActivity;
import sea.sailfish.app.App;
import sea.sailfish.utils.DecideLoginStart;

/**
 * 引导页
 **/
@SuppressLint("ValidFragment")
public class GreeterFragment extends Fragment implements View.OnClickListener {
    /**
     * Page number; stays 1 when neither the constructor nor the arguments set it.
     */
    private int tag=1;
    private TextView greet_title;
    private TextView greet_contet;
    private ImageView greet_pic_image;
    /**
     * The fragment manager rebuilds a restored page through this constructor; its page number
     * then comes back from the arguments.
     */
    public GreeterFragment() {
    }

    /**
     * The page number is also kept in the fragment arguments, so a restored page keeps it.
     */
    public GreeterFragment(int tag_one) {
        super();
        this.tag = tag_one;
        Bundle args = new Bundle();
        args.putInt("tag", tag_one);
        setArguments(args);
    }
    private ImageView greet_image;
    /**
     * Hidden on pages 1 and 2, so only page 3 can show it.
     */
    private RelativeLayout greet_tiyanbutt;
    /**
     * Hidden only on page 3.
     */
    private RelativeLayout greet_button;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_greet_one, container, false);
        // Views are bound before the switch because every setGreet method writes to these fields.
        initView(view);
        if (getArguments() != null) {
            // The stored argument wins, and the field only serves as the default when the key is
            // missing.
            tag = getArguments().getInt("tag", tag);
        }
        // A page number outside 1 to 3 matches no case and leaves the layout as inflated.
        switch (tag){
            case 1:
                setGreet1();
                break;
            case 2:
                setGreet2();
                break;
            case 3:
                setGreet3();
                break;
        }

        return view;
    }

    private void initView(View view) {
        greet_title = view.findViewById(R.id.greet_title);
        greet_contet = view.findViewById(R.id.greet_contet);
        greet_pic_image = view.findViewById(R.id.greet_pic_image);
        greet_image = view.findViewById(R.id.greet_image);
        greet_tiyanbutt = view.findViewById(R.id.greet_tiyanbutt);
        greet_button = view.findViewById(R.id.greet_button);
        // Both buttons share this listener, and onClick handles them the same way.
        greet_tiyanbutt.setOnClickListener(this);
        greet_button.setOnClickListener(this);
    }

    private void setGreet1() {
        greet_tiyanbutt.setVisibility(View.GONE);
        greet_title.setText(R.string.greettitle1);
        greet_contet.setText(R.string.greetcont1);
        // getActivity is non-null here because onCreateView runs only while the fragment is
        // attached.
        greet_pic_image.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.pic_step1));
        greet_image.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.greet1));
    }

    private void setGreet2() {
        greet_tiyanbutt.setVisibility(View.GONE);
        greet_title.setText(R.string.greettitle2);
        greet_contet.setText(R.string.greetcont2);
        greet_pic_image.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.pic_step2));
        greet_image.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.greet2));
    }
    private void setGreet3() {
        greet_button.setVisibility(View.GONE);
        // Page 3 hides the step picture instead of setting one.
        greet_pic_image.setVisibility(View.GONE);
        greet_title.setText(R.string.greettitle3);
        greet_contet.setText(R.string.greetcont3);
        greet_image.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.greet3));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.greet_button:
            case R.id.greet_tiyanbutt:
                Intent intent;
                Activity activity = getActivity();
                // TextUtils.isEmpty treats a null and an empty token alike. With a token, a null
                // result from DecideLoginStart also falls back to LoginActivity, so startActivity
                // always gets an intent.
                if (TextUtils.isEmpty(App.fetchToken())) {
                    intent = new Intent(activity, LoginActivity.class);
                } else {
                    intent = DecideLoginStart.getIntr(activity);
                    if (intent == null) {
                        intent = new Intent(activity, LoginActivity.class);
                    }
                }
                startActivity(intent);
                // Finishing the host takes the guide off the back stack, so Back from the next
                // screen does not return here.
                activity.finish();
                break;
        }

    }
}
