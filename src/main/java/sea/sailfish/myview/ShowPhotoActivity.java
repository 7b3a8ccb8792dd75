/*
 * Shows photo files, named by the launching intent and looked up in the app photo directory, and
 * switches between them with horizontal swipes. onCreate reads the name array and starting index,
 * then makes this activity the ImageSwitcher's view factory and touch listener. It then shows the
 * starting image. onTouch moves currentPosition by one and calls setCurImg, while a touch with
 * little horizontal travel closes the screen.
 */
package sea.sailfish.myview;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import java.io.File;

import sea.sailfish.R;
import sea.sailfish.utils.FileUtil;
import sea.sailfish.utils.ImageUtil;
import sea.sailfish.utils.ToastUtil;

public class ShowPhotoActivity extends AppCompatActivity  implements View.OnTouchListener,ViewSwitcher.ViewFactory {
    /**
     * File names relative to fileDir, taken from the "photofile" extra and indexed by
     * currentPosition.
     */
    private String[] photoFile;
    /**
     * X of the last ACTION_DOWN, compared with the X at ACTION_UP to decide the swipe direction.
     */
    private float downX;
    private int currentPosition = 0; // 正在显示的图片索引

    private ImageSwitcher phont_seek; // ImageSwitcher占位view
    private File file;//文件读取
    private String fileDir;//文件目录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showphoto);
        //接收前画面的参数
        photoFile = getIntent().getStringArrayExtra("photofile");
        //控制传递要显示图片到第几张，默认为第一张
        currentPosition = getIntent().getIntExtra("currentPosition", 0);
        phont_seek = findViewById(R.id.phont_seek);
        //设置图片所在文件夹路径
        fileDir = FileUtil.getPhotoDir();
        //设置生成ImageView的工厂
        phont_seek.setFactory(this);
        //设置触摸事件
        phont_seek.setOnTouchListener(this);
        setCurImg(currentPosition);
    }

    /**
     * 显示指点图片
     * @param position：图片的position
     */
    private void setCurImg(int position) {
        // position must lie in 0..photoFile.length-1; onTouch only steps inside that range, and
        // the intent's start index is used as given.
        String filePath = photoFile[position];
        //把图片转换为uri，在展示到ImageView
        Uri photoPath = Uri.fromFile(new File(fileDir, filePath));
        phont_seek.setImageDrawable(ImageUtil.fromUri(this, photoPath));
    }
    /**
     * 控制图片滑动切换
     * @param v: 触摸事件发生的控件对象
     * @param event：触摸事件 （按下，弹起）
     * @return
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();

                break;
            // 监听屏幕触摸抬起事件
            case MotionEvent.ACTION_UP:
                float lastX = event.getX();
                // 如果向右滑动了，显示上一张
                if (lastX - downX > 100) {
                    if (currentPosition > 0) {
                        phont_seek.setInAnimation(AnimationUtils.loadAnimation(getApplication(),
                                R.anim.left_in));
                        phont_seek.setOutAnimation(AnimationUtils.loadAnimation(getApplication(),
                                R.anim.right_out));
                        // 显示图片
                        setCurImg(--currentPosition);
                    } else {
                        ToastUtil.centered(this, "已经是第一张！");
                    }
                    // 如果向左滑动了，显示下一张
                } else if (downX - lastX > 100) {
                    if (currentPosition < photoFile.length-1) {
                        phont_seek.setInAnimation(AnimationUtils.loadAnimation(getApplication(),
                                R.anim.right_in));
                        phont_seek.setOutAnimation(AnimationUtils.loadAnimation(getApplication(),
                                R.anim.left_out));
                        // 显示图片
                        setCurImg(++currentPosition);
                    } else {
                        ToastUtil.centered(this, "到了最后一张！");
                    }
                    // 如果不滑动，则关闭活动
                }else {
                    finish();
                }
                break;
        }
        // Returning true consumes ACTION_DOWN, which keeps the later MOVE and UP events of the
        // same gesture coming to this listener.
        return true;
    }

    /**
     * ImageSwitcher初始化时设置ImageView控件属性
     * @return
     */
    @Override
    public View makeView() {
        // Called by the switcher for each child view it needs; FIT_XY stretches every photo to
        // fill the switcher, ignoring aspect ratio, over a white background.
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.FIT_XY);// 自动如何缩放
        image.setAdjustViewBounds(true);// 返回以常量表示图像的边界来调整自身的ImageView的最大
        image.setLayoutParams(new ImageSwitcher.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));// 背景图大小
        image.setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite));
        return image;
    }
}
