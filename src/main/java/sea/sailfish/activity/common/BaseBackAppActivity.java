/*
 * Base screen for pages with a back title bar. onCreate sets the layout and routes the bar's back
 * and right-button areas to this activity's onClick. It then runs the subclass hooks and finally
 * asks for any ungranted permissions from getPermissions. Every click registered here goes through
 * onClick: the back button finishes the screen; other views run the event addClickEvent stored for
 * their ID, or fall back to bindClick. isUseEventBus decides whether onStart registers with
 * EventBus and onDestroy unregisters. The set and gone helpers look a view up by ID when none is
 * passed.
 */
package sea.sailfish.activity.common;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sea.sailfish.R;

/**
 * @ClassName: BaseBackAppActivity
 * @Description: 带返回标题栏的界面基类。布局需包含标题栏（component_nav_bar），子类按 getLayout →
 * initView → renderInstanceState → initNumberFormat → renderData 的顺序初始化。
 **/
public abstract class BaseBackAppActivity extends BaseViewActivity {
  /**
   * 启动时申请 getPermissions() 中未授予的权限所用的请求码，结果不做处理。
   */
  private static final int BASE_PERMISSION_REQUEST_CODE = 0x4B1;
  /**
   * 按控件ID保存的点击事件，同一ID再次注册时替换原事件。
   */
  private HashMap<Integer, ViewClickEvent> clickEventHashMap = new HashMap<>();

  /**
   * 控件点击事件
   */
  public interface ViewClickEvent {
    void onClick(int viewId);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before any findViewById below, and it must contain nav_back and
    // right_btn_area, or the next two lines get a null view.
    setContentView(getLayout());
    // 标题栏：返回键关闭界面，右侧按钮在 setRightBtnText / setRightBtnImage 之前保持隐藏
    findViewById(R.id.nav_back).setOnClickListener(this);
    findViewById(R.id.right_btn_area).setOnClickListener(this);
    initView();
    renderInstanceState(savedInstanceState);
    initNumberFormat();
    renderData();
    // Runs last, after renderData; a null array from getPermissions requests nothing.
    checkPermissions(getPermissions());
  }

  @Override
  protected void onStart() {
    super.onStart();
    // 与 BaseFragment 相同：onStart 可多次执行，已注册时不再注册
    if (isUseEventBus() && !EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }
  }

  @Override
  protected void onDestroy() {
    // Unregistering happens before super.onDestroy; the isRegistered guard covers an activity
    // destroyed without ever having been registered.
    if (isUseEventBus() && EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    super.onDestroy();
  }

  /**
   * 布局ID
   */
  protected abstract int getLayout();

  /**
   * 查找控件，注册点击事件
   */
  protected abstract void initView();

  /**
   * 恢复保存的状态，首次创建时 savedInstanceState 为 null
   */
  protected abstract void renderInstanceState(Bundle savedInstanceState);

  /**
   * 标题、数据赋值
   */
  protected abstract void renderData();

  /**
   * 没有注册事件的控件点击后调用
   */
  protected void bindClick(View v) {
  }

  /**
   * 数字输入限制，表单界面使用
   */
  protected void initNumberFormat() {
  }

  /**
   * 返回 true 时在 onStart 注册 EventBus，onDestroy 注销
   */
  protected boolean isUseEventBus() {
    return false;
  }

  /**
   * 界面启动时需要申请的权限
   */
  protected String[] getPermissions() {
    return null;
  }

  /**
   * Only ungranted permissions are requested: with CAMERA granted and RECORD_AUDIO denied, only
   * RECORD_AUDIO is sent. When all are granted the list stays empty and no request is made.
   */
  private void checkPermissions(String[] permissions) {
    if (permissions == null) {
      return;
    }
    List<String> deniedList = new ArrayList<>();
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
        deniedList.add(permission);
      }
    }
    if (deniedList.size() > 0) {
      ActivityCompat.requestPermissions(this, deniedList.toArray(new String[deniedList.size()]),
          BASE_PERMISSION_REQUEST_CODE);
    }
  }

  protected TextView getNavTitleView() {
    return findViewById(R.id.nav_title);
  }

  protected void setRightBtnText(@StringRes int textId) {
    TextView textView = findViewById(R.id.right_btn_text);
    textView.setText(textId);
    visibleView(textView);
    // Both the text and its container are shown, and the image view is left as it is, so calling
    // both setters shows text and image together.
    visibleView(findViewById(R.id.right_btn_area));
  }

  protected void setRightBtnImage(@DrawableRes int drawId) {
    ImageView imageView = findViewById(R.id.right_btn_img);
    imageView.setImageDrawable(ContextCompat.getDrawable(this, drawId));
    visibleView(imageView);
    visibleView(findViewById(R.id.right_btn_area));
  }

  /**
   * 注册控件点击事件，点击后调用 event.onClick(viewId)
   */
  protected void addClickEvent(@IdRes int viewId, ViewClickEvent event) {
    // The view's listener is always this activity, so onClick reads the map to decide what runs; a
    // view with this ID must exist in the layout.
    clickEventHashMap.put(viewId, event);
    findViewById(viewId).setOnClickListener(this);
  }

  /**
   * 标题栏右侧按钮（提交、保存）的点击事件
   */
  protected void addSubmitEvent(ViewClickEvent event) {
    addClickEvent(R.id.right_btn_area, event);
  }

  @Override
  public void onClick(View v) {
    int viewId = v.getId();
    // Back is checked before the map, so an event registered for nav_back never runs.
    if (viewId == R.id.nav_back) {
      finish();
      return;
    }
    ViewClickEvent event = clickEventHashMap.get(viewId);
    if (event != null) {
      event.onClick(viewId);
    } else {
      // Views whose listener is this activity but that have no stored event land here, such as
      // right_btn_area before addSubmitEvent is called.
      bindClick(v);
    }
  }

  // ---------- 控件辅助方法：控件参数为 null 时按ID查找 ----------

  protected void setTextViewText(TextView viewName, @IdRes int viewId, String value) {
    // The type check always uses viewId, even when viewName is passed; if that ID is not a
    // TextView nothing happens. Otherwise the view is made visible before its text is set.
    if (findViewById(viewId) instanceof TextView) {
      viewName = viewName == null ? (TextView) findViewById(viewId) : viewName;
      visibleView(viewName);
      viewName.setText(value);
    }
  }

  protected void setTextViewText(TextView viewName, @IdRes int viewId, @StringRes int value) {
    if (findViewById(viewId) instanceof TextView) {
      viewName = viewName == null ? (TextView) findViewById(viewId) : viewName;
      visibleView(viewName);
      viewName.setText(value);
    }
  }

  protected void setTextViewColor(TextView viewName, @IdRes int viewId, @ColorInt int color) {
    if (findViewById(viewId) instanceof TextView) {
      viewName = viewName == null ? (TextView) findViewById(viewId) : viewName;
      // Unlike setTextViewText, this leaves visibility unchanged.
      viewName.setTextColor(color);
    }
  }

  protected void goneTextView(TextView viewName, @IdRes int viewId) {
    if (findViewById(viewId) instanceof TextView) {
      gongView(viewName == null ? (TextView) findViewById(viewId) : viewName);
    }
  }

  protected void goneImageView(ImageView viewName, @IdRes int viewId) {
    if (findViewById(viewId) instanceof ImageView) {
      gongView(viewName == null ? (ImageView) findViewById(viewId) : viewName);
    }
  }

  protected void setImageViewDrawable(ImageView viewName, @IdRes int viewId, Drawable value) {
    if (findViewById(viewId) instanceof ImageView) {
      viewName = viewName == null ? (ImageView) findViewById(viewId) : viewName;
      visibleView(viewName);
      viewName.setImageDrawable(value);
    }
  }

  protected void visibleView(View view) {
    // Visibility is only written when it differs from the target value.
    if (view.getVisibility() != View.VISIBLE) view.setVisibility(View.VISIBLE);
  }

  protected void gongView(View view) {
    if (view.getVisibility() != View.GONE) view.setVisibility(View.GONE);
  }
}
