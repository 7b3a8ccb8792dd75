/*
 * Provides base helpers for activities: finding views by id and type, showing or hiding groups of
 * views, routing clicks to this activity's onClick, and reading or writing text on EditText,
 * Button and TextView. Reads strip the "请选择" placeholder and return null for empty text, which
 * pairs with the placeholder that form subclasses write. Missing views or unsupported view types
 * are logged and skipped rather than thrown.
 */
package sea.sailfish.activity.common;

import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;

import sea.sailfish.utils.NumbericUtil;
import sea.sailfish.utils.StringUtil;

/**
 * @ClassName: BaseViewActivity
 * @Description: 处理控件查找，赋值，获取等基础方法
 **/
public abstract class BaseViewActivity extends AppCompatActivity implements View.OnClickListener {
  /**
   * Protected so that subclasses and their inner classes log under the same tag.
   */
  protected final static String LOG_TAG = "BaseViewActivity";

  /**
   * 根据视图ID获取视图对象，使用泛型方法避免类型转换
   *
   * @param viewId 视图ID
   * @param classType 类型
   */
  protected <T extends View> T findViewByType(int viewId, Class<T> classType) {
    return findViewByType(viewId, classType, false);
  }

  /**
   * Returns null for a missing view or one of the wrong type. ignoreMissingId silences only the
   * missing-view log, not the type mismatch log. The unchecked cast holds because isInstance
   * passed.
   */
  protected <T extends View> T findViewByType(int viewId, Class<T> classType, boolean ignoreMissingId) {
    View view = this.findViewById(viewId);
    if (view == null) {
      if (!ignoreMissingId) {
        Log.e(LOG_TAG, "view #" + viewId + " 不存在");
      }
      view = null;
    } else {
      if (!classType.isInstance(view)) {
        Log.e(LOG_TAG, "view #" + viewId + " 不是 " +  classType.getSimpleName());
        view = null;
      }
    }
    return (T) view;
  }

  protected boolean isVisible(int viewId) {
    return this.isVisible(this.findViewById(viewId));
  }

  /**
   * A null view counts as not visible, so isHidden is true for missing ids and for both INVISIBLE
   * and GONE.
   */
  protected boolean isVisible(View view) {
    return view != null && view.getVisibility() == View.VISIBLE;
  }

  protected boolean isHidden(int viewId) {
    return !this.isVisible(viewId);
  }

  protected boolean isHidden(View view) {
    return !this.isVisible(view);
  }

  protected void toggleViewByContent(String value, int... viewIds) {
    // GONE is used instead of INVISIBLE, so hidden views take no layout space.
    int viewStyle = StringUtil.hasContent(value) ? View.VISIBLE : View.GONE;
    if (viewIds != null) {
      for (int viewId : viewIds) {
        View view = findViewById(viewId);
        if (view == null) {
          Log.w(LOG_TAG, "view #" + viewId + " 不存在，无法赋值");
        } else {
          view.setVisibility(viewStyle);
        }
      }
    }
  }

  protected void toggleViewByContent(boolean value, int... viewIds) {
    int viewStyle = value ? View.VISIBLE : View.GONE;
    if (viewIds != null) {
      for (int viewId : viewIds) {
        View view = findViewById(viewId);
        if (view == null) {
          Log.w(LOG_TAG, "view #" + viewId + " 不存在，无法赋值");
        } else {
          view.setVisibility(viewStyle);
        }
      }
    }
  }

  /**
   * 注册点击事件（在onCreate方法中使用），并自动实现控件绑定，点击后自动调用 onClick 方法
   */
  protected void addClickListener(int... viewIds) {
    // Each found view gets this activity as its listener, so the subclass onClick must switch on
    // the view id; missing ids are skipped without a log.
    if (viewIds != null && viewIds.length != 0) {
      for (int viewId : viewIds) {
        View view = this.findViewById(viewId);
        if (view != null) {
          view.setOnClickListener(this);
        }
      }
    }
  }

  protected BigDecimal getBigDecimalValue(@IdRes int viewId) {
    // An empty or placeholder field gives a null string to NumbericUtil.
    String value = getTextValue(viewId);
    return NumbericUtil.valueOfBigDecimal(value);
  }

  /**
   * The placeholder is removed wherever it occurs, so an untouched "请选择" becomes "" and then null;
   * both text branches return null for empty text.
   */
  protected String getTextValue(@IdRes int viewId) {
    String value = null;
    View view = this.findViewById(viewId);
    if (view == null) {
      Log.e(LOG_TAG, "view #" + viewId + " 不存在");
    } else {
      if (view instanceof EditText) {
        EditText editText = (EditText) view;
        value = editText.getText().toString().replace("请选择", "");
        if (StringUtil.isNullOrEmpty(value)) {
          value = null;
        }
      } else if (view instanceof TextView) {
        TextView textView = (TextView) view;
        String text = textView.getText().toString().replace("请选择", "");
        if (!StringUtil.isNullOrEmpty(text)) {
          value = text;
        }
      } else {
        Log.w(LOG_TAG, "view #" + viewId + " 不支持获取内容");
      }
    }
    return value;
  }

  protected void setTextValue(@IdRes int viewId, String content) {
    this.setTextValue(viewId, content, 0);
  }

  /**
   * color is a color resource id, and 0 leaves the current color unchanged. Button is tested
   * before TextView because it is a TextView subclass; both branches act the same.
   */
  protected void setTextValue(@IdRes int viewId, String content, int color) {
    View view = this.findViewById(viewId);
    if (view == null) {
      Log.e(LOG_TAG, "view #" + viewId + " 不存在");
    } else {
      if (view instanceof EditText) {
        EditText editText = (EditText) view;
        editText.setText(content);
        if (color != 0) {
          editText.setTextColor(ContextCompat.getColor(this, color));
        }
      } else if (view instanceof Button) {
        Button button = (Button) view;
        button.setText(content);
        if (color != 0) {
          button.setTextColor(ContextCompat.getColor(this, color));
        }
      } else if (view instanceof TextView) {
        TextView textView = (TextView) view;
        textView.setText(content);
        if (color != 0) {
          textView.setTextColor(ContextCompat.getColor(this, color));
        }
      } else {
        Log.w(LOG_TAG, "view #" + viewId + " 不支持设置内容");
      }
    }
  }

  /**
   * drawId is a drawable resource; if it cannot be loaded, the image view keeps its current image
   * and the failure is logged.
   */
  protected void setImageDrawable(int viewId, int drawId) {
    ImageView imageView = findViewByType(viewId, ImageView.class);
    if (imageView != null) {
      Drawable drawable = ContextCompat.getDrawable(this, drawId);
      if (drawable == null) {
        Log.e(LOG_TAG, "drawable #" + drawId + " 不可用");
      } else {
        imageView.setImageDrawable(drawable);
      }
    }
  }
}
