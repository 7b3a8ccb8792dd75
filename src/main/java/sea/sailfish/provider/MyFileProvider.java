package sea.sailfish.provider;

import android.support.v4.content.FileProvider;

/**
 * 用于给照片设置URI、每个应用的path根据需要自己定义
 */
public class MyFileProvider extends FileProvider {
}
