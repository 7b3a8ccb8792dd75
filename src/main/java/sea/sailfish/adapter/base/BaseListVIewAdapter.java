/*
 * Shared base for list adapters: holds the Context that subclasses must set before binding, and
 * offers helpers that show or hide text and image views depending on whether their value is
 * present. The visibility helpers call setVisibility only when the state actually changes.
 */
package sea.sailfish.adapter.base;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;

import sea.sailfish.utils.FileUtil;
import sea.sailfish.utils.StringUtil;

public abstract class BaseListVIewAdapter extends BaseAdapter {
    protected Context context;

    /**
     * 判断TextView的内容是否为空 为空则隐藏
     */
    protected void isTextVisibility(TextView text, String value) {
        if (StringUtil.isNullOrEmpty(value)) {
            viewSetVisibilityGone(text);
        } else {
            viewSetVisibilityVisible(text);
            text.setText(value);
        }
    }


    /**
     * Resolves imageName as a file inside FileUtil.getPhotoDir(). An empty name or a missing file
     * hides the view, and the missing case is logged. Otherwise Glide loads the file using the
     * context field, so that field must already be set.
     */
    protected void setImageView(ImageView imageview, String imageName) {
        if (StringUtil.isNullOrEmpty(imageName)) {
            viewSetVisibilityGone(imageview);
        }else {
            File file = new File(FileUtil.getPhotoDir(), imageName);
            if (!file.exists()) {
                viewSetVisibilityGone(imageview);
                Log.i(getClass().getCanonicalName(),"图片"+imageName+"不存在");
            }else {
                viewSetVisibilityVisible(imageview);
                Glide.with(context).load(file).into(imageview);
            }
        }
    }

    protected void viewSetVisibilityVisible(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            v.setVisibility(View.VISIBLE);
        }
    }

    protected void viewSetVisibilityGone(View v) {
        if (v.getVisibility() != View.GONE) {
            v.setVisibility(View.GONE);
        }
    }

    protected void viewSetVisibilityIncisble(View v) {
        if (v.getVisibility() != View.INVISIBLE) {
            v.setVisibility(View.INVISIBLE);
        }
    }

}
