/*
 * Turns a content URI into a Drawable, or loads a server image by file name through Glide with a
 * fallback resource.
 */
package sea.sailfish.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.io.InputStream;

import sea.sailfish.app.App;

public class ImageUtil {

    /**
     * 读取Uri指向的图片，失败时为null
     */
    public static Drawable fromUri(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // The URI text is passed as the drawable's source name; stream and decode errors give
            // null.
            return Drawable.createFromStream(in, uri.toString());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * 按服务器文件名加载图片；没有文件名或加载失败时显示errorRes
     */
    public static void loadImage(Context context, String fileNo, ImageView imageView, @DrawableRes int errorRes) {
        // With no file name Glide is not called, and the fallback resource is set directly.
        if (StringUtil.isNullOrEmpty(fileNo)) {
            imageView.setImageResource(errorRes);
            return;
        }
        Glide.with(context).load(App.getImgPath(fileNo)).error(errorRes).into(imageView);
    }
}
