/*
 * Base for fragments that may subscribe to the default EventBus and that need small helpers to
 * fill or hide text and image views. A subclass opts in by overriding isUseEventBus. It is then
 * registered in onStart and stays registered until onDestroy, so events also arrive while the
 * fragment is stopped. Each view helper first checks, through isTextView or isImageView, that
 * viewId inside view names a view of the right type. If not, it logs and does nothing; otherwise
 * it changes the view's visibility or content.
 */
package sea.sailfish.fragment;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {
    /**
     * Returns false here, so fragments that do not override it never touch the bus.
     */
    protected boolean isUseEventBus(){
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check keeps a second onStart, after the fragment was stopped, from
        // registering the same object twice.
        if (isUseEventBus()&&!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        if (isUseEventBus()&&EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
    //设置TextView外部调用
    protected void setTextViewText(TextView viewName, View view, int viewId, String value) {
        // The check always looks up viewId in view, even when viewName is given, so view must not
        // be null. A null viewName is filled from that lookup only in this local parameter, and
        // the caller's own reference stays null.
        if (isTextView(view,viewId)) {
            if (viewName ==null) {
                viewName = view.findViewById(viewId);
            }
            if (viewName.getVisibility() != View.VISIBLE) {
                viewName.setVisibility(View.VISIBLE);
            }
            viewName.setText(value);
        }
    }
    //隐藏TextView外部调用
    protected void goneTextView(TextView viewName,View view,int viewId){
        if (isTextView(view,viewId)) {
            if (viewName ==null) {
                viewName = view.findViewById(viewId);
            }
            if (viewName.getVisibility() != View.GONE) {
                viewName.setVisibility(View.GONE);
            }
        }

    }
    //设置TextView外部调用
    protected void setTextViewText(TextView viewName, View view, int viewId, int value) {
        if (isTextView(view,viewId)) {
            if (viewName ==null) {
                viewName = view.findViewById(viewId);
            }
            if (viewName.getVisibility() != View.VISIBLE) {
                viewName.setVisibility(View.VISIBLE);
            }
            // value is a string resource id resolved through getResources, which needs the
            // fragment to be attached.
            viewName.setText(getResources().getText(value));
        }
    }
    //是否是TextView 内部调用
    protected boolean isTextView(View view,int viewId){
        // findViewById returns null for an id not found under view, and null is no TextView. A
        // missing id is therefore logged and reported as false, just like a wrong type.
        if (view.findViewById(viewId)instanceof TextView){
            return true;
        }
        Log.i("MyMessageReceiver",viewId+"不是TextView");
        return false;
    }

    //设置ImageView图片外部调用
    protected void setImageViewDrawable(ImageView image, View view, int viewId, Drawable vaue) {
        // Same lookup rule as the TextView helpers. A null vaue clears the image while still
        // making the view visible.
        if (isImageView(view,viewId)) {
            if (image ==null) {
                image = view.findViewById(viewId);
            }
            if (image.getVisibility() != View.VISIBLE) {
                image.setVisibility(View.VISIBLE);
            }
            image.setImageDrawable(vaue);
        }
    }
    //隐藏ImageView外部调用
    protected void goneImageView(ImageView image,View view,int viewId){
        if (isImageView(view,viewId)) {
            if (image ==null) {
                image = view.findViewById(viewId);
            }
            if (image.getVisibility() != View.GONE) {
                image.setVisibility(View.GONE);
            }
        }

    }
    //显示ImageView外部调用
    protected void visibleImageView(ImageView image,View view,int viewId){
        if (isImageView(view,viewId)) {
            if (image ==null) {
                image = view.findViewById(viewId);
            }
            if (image.getVisibility() !=View.VISIBLE) {
                image.setVisibility(View.VISIBLE);
            }
        }

    }
    //是否是ImageView 内部调用
    protected boolean isImageView(View view,int viewId){
        if (view.findViewById(viewId)instanceof ImageView){
            return true;
        }
        Log.i("MyMessageReceiver",viewId+"不是ImageView");
        return false;
    }
}
