/*
 * Adds form-editing behaviour on top of the view helpers: it writes field values with a grey "请选择"
 * placeholder for empty ones, and launches picker activities whose results come back through a
 * listener map keyed by view id. It also shows a single-choice wheel picker that cannot be opened
 * twice at once, and runs an ordered list of validators. Radio groups are text views with swapped
 * drawables, registered under a dictionary name that keys their shared state. Call regisiterDict
 * before setDictValue or getDictName, and add rules before isCheckSuccess. Number fields get digit
 * limits enforced while typing.
 */
package sea.sailfish.activity.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.qqtheme.framework.picker.OptionPicker;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import sea.sailfish.R;
import sea.sailfish.app.App;
import sea.sailfish.utils.StringUtil;
import sea.sailfish.utils.ToastUtil;

/**
 * @ClassName: BaseFormActivity
 * @Description: 编辑表单界面
 **/
public abstract class BaseFormActivity extends BaseBackAppActivity {
  /**
   * Set while the option picker is open and cleared on dismiss, so a second tap during that time
   * opens nothing.
   */
  private boolean isShowOptionPicker = false;
  /**
   * Keyed by view id; a later startDialog for the same id replaces the earlier listener, and
   * entries are never removed.
   */
  private Map<Integer, DialogListener> dialogListenerHashMap = new HashMap<>();
  /**
   * One request code is shared by every dialog, so the result code, not this value, tells the
   * dialogs apart.
   */
  private int dialogRequestCode = 10001;
  /**
   * Validators run in insertion order, and the first failure stops the check.
   */
  private List<CheckRuleValidator> checkRuleList = new ArrayList<>();
  /**
   * One entry per dictionary name; registering the same name again replaces the entry.
   */
  private HashMap<String, RadioSetting> radioDictHashMap = new HashMap<>();
  /**
   * Both drawables are loaded once by initRadioGroup and shared by every radio view.
   */
  private Drawable radioDefaultDrawable;
  private Drawable radioSelectdDrawable;

  /**
   * 单选框设置设置（初始化时使用）
   */
  @Data
  private class RadioSetting {
    private String name;
    private String[] values;
    private int[] viewIds;
    private String curValue;
    private RadioListener radioListener;

    public RadioSetting(String name, String[] values, int[] viewIds, RadioListener listener) {
      this.name = name;
      this.values = values;
      this.viewIds = viewIds;
      this.curValue = null;
      this.radioListener = listener;
    }
  }

  /**
   * getDialog names the activity to start, setSelectValue fills its extras before launch, and
   * onSelected receives that activity's result extras.
   */
  public interface DialogListener {
    <T extends Activity> Class<?> getDialog();

    void setSelectValue(Bundle bundle);

    void onSelected(Context context, int viewId, Bundle value);
  }

  /**
   * EditText is tested before TextView because it is a TextView subclass. An EditText shows the
   * value as given, while a plain TextView falls back to the grey placeholder when
   * StringUtil.hasContent rejects the value.
   */
  protected void setViewValue(@IdRes int viewId, String value) {
    View view = this.findViewById(viewId);
    if (view == null) {
      Log.w(LOG_TAG, "view #" + viewId + " 不存在，无法赋值");
    } else {
      if (view instanceof EditText) {
        EditText et = (EditText) view;
        et.setText(value);
      } else if (view instanceof TextView) {
        TextView tv = (TextView) view;
        if (StringUtil.hasContent(value)) {
          tv.setText(value);
          tv.setTextColor(ContextCompat.getColor(this, R.color.colorGrey7));
        } else {
          tv.setText("请选择");
          tv.setTextColor(ContextCompat.getColor(this, R.color.colorGrey4));
        }
      } else {
        Log.w(LOG_TAG, "view #" + viewId + " 类型不支持");
      }
    }
  }

  protected void setViewValue(@IdRes int viewId, BigDecimal value) {
    // A null amount becomes a null string, so a plain TextView shows the placeholder.
    this.setViewValue(viewId, value == null ? null : String.valueOf(value));
  }

  protected void setTextViewValueOfDefaultSelect(@IdRes int viewId) {
    TextView textView = findViewByType(viewId, TextView.class);
    if (textView != null) {
      textView.setText("请选择");
      textView.setTextColor(ContextCompat.getColor(this, R.color.colorGrey4));
    }
  }

  /**
   * selectedIndex picks an entry from the dictionary array; for example, with three items an index
   * of 3 is out of range and shows the placeholder instead.
   */
  protected void setTextViewValueOfDefaultDict(@IdRes int viewId, String dictName, int selectedIndex) {
    TextView textView = findViewByType(viewId, TextView.class);
    if (textView != null) {
      String[] items = App.getDictOfStringArray(dictName);
      if (items.length > selectedIndex) {
        textView.setText(items[selectedIndex]);
        textView.setTextColor(ContextCompat.getColor(this, R.color.colorGrey7));
      } else {
        textView.setText("请选择");
        textView.setTextColor(ContextCompat.getColor(this, R.color.colorGrey4));
      }
    }
  }

  /**
   * The current text, split on ";", becomes the preselection, e.g. "A;B" gives {"A", "B"}; an
   * untouched field passes "请选择" as its only element.
   */
  public void startMultiOptionPicker(@IdRes int viewId, String navTitle, String[] values) {
    TextView textView = findViewByType(viewId, TextView.class);
    if (textView != null) {
      String[] selectedValues = textView.getText().toString().split(";");
      this.startMultiOptionPicker(viewId, navTitle, values, selectedValues);
    }
  }

  /**
   * The listener sends the options, the preselection and the title; the picker activity must
   * return its choice under "result" for onSelected to read it.
   */
  public void startMultiOptionPicker(@IdRes int viewId, String navTitle, String[] values, String[] selectedValues) {
    startDialog(viewId, navTitle, new DialogListener() {
      @Override
      public <T extends Activity> Class<?> getDialog() {
        return MultiOptionActivity.class;
      }

      @Override
      public void setSelectValue(Bundle bundle) {
        bundle.putInt("viewId", viewId);
        bundle.putStringArray("options", values);
        bundle.putStringArray("selectedOptions", selectedValues);
        bundle.putString("navTitle", navTitle);
      }

      @Override
      public void onSelected(Context context, int viewId, Bundle value) {
        TextView textView = findViewByType(viewId, TextView.class);
        if (textView != null) {
          String selectedValue = value.getString("result");
          // An empty result puts back the grey placeholder, so getTextValue later reads the field
          // as null.
          if (StringUtil.isNullOrEmpty(selectedValue)) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorGrey4));
            textView.setText("请选择");
          } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorGrey7));
            textView.setText(selectedValue);
          }
        }
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Listeners are stored by view id, so the dialog activity must finish with the view id as its
    // result code for the lookup to find its listener. Results without data are ignored, and so
    // are results with no listener, such as those reaching a form recreated in the meantime.
    if (requestCode == dialogRequestCode && data != null) {
      DialogListener dialogListener = dialogListenerHashMap.get(resultCode);
      if (dialogListener != null) {
        dialogListener.onSelected(this, resultCode, data.getExtras());
      }
    }
  }

  /**
   * The listener is stored before launch so that onActivityResult can find it. The viewId and
   * navTitle extras are added after setSelectValue, so they win over keys of the same name written
   * by the listener. A null listener starts nothing.
   */
  public void startDialog(@IdRes int viewId, String navTitle, DialogListener dialogListener) {
    if (dialogListener != null) {
      dialogListenerHashMap.put(viewId, dialogListener);
      Intent intent = new Intent(this, dialogListener.getDialog());
      Bundle bundle = new Bundle();
      dialogListener.setSelectValue(bundle);
      intent.putExtras(bundle);
      intent.putExtra("viewId", viewId);
      intent.putExtra("navTitle", navTitle);
      startActivityForResult(intent, dialogRequestCode);
    }
  }

  /**
   * The wheel preselects the item that matches the text view's current text. The picked item is
   * only forwarded to the caller's listener, so showTxt changes only if that listener updates it.
   */
  protected void onBaseOptionPicker(final TextView showTxt, String[] data, final OptionPicker.OnOptionPickListener listener) {
    if (!isShowOptionPicker) {
      isShowOptionPicker = true;
      OptionPicker picker = new OptionPicker(this, data);
      int colore = ContextCompat.getColor(this, R.color.colorGreen5);
      picker.setCanceledOnTouchOutside(true);
      picker.setDividerRatio(1);
      picker.setCycleDisable(true);
      picker.setDividerColor(Color.WHITE);
      picker.setSelectedItem(showTxt.getText().toString());
      picker.setTextSize(15);
      picker.setTextColor(ContextCompat.getColor(this, R.color.colorGrey7));
      picker.setCancelTextColor(ContextCompat.getColor(this, R.color.colorGrey5));
      picker.setTopLineColor(ContextCompat.getColor(this, R.color.colorGrey3));
      picker.setSubmitTextColor(colore);
      picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
        @Override
        public void onOptionPicked(int index, String item) {
          if (listener != null) {
            listener.onOptionPicked(index, item);
          }
        }
      });
      // The dismiss listener runs for submit, cancel and outside touch alike, so the guard is
      // always released.
      picker.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          isShowOptionPicker = false;
        }
      });
      picker.show();
    }
  }

  protected void clearCheckRules() {
    // Also removes validators added through addCheckValidator.
    this.checkRuleList.clear();
  }

  /**
   * 添加检验规则
   */
  protected void addCheckRule(String ruleType, @IdRes int viewId, String errMessage) {
    // Every rule type is wrapped in the same validator, which acts only on RuleNotEmpty and passes
    // other types once the view exists.
    CheckRule checkRule = new CheckRule(ruleType, viewId, errMessage);
    checkRuleList.add(new TextNotEmptyCheckRuleValidator(this, checkRule));
  }

  protected void addCheckValidator(CheckRuleValidator checkRuleValidator) {
    // Null validators are dropped so that isCheckSuccess never calls run on null.
    if (checkRuleValidator != null) {
      checkRuleList.add(checkRuleValidator);
    }
  }

  protected void addCheckRule(boolean isAdd, String ruleType, @IdRes int viewId, String errMessage) {
    if (isAdd) {
      this.addCheckRule(ruleType, viewId, errMessage);
    }
  }

  /**
   * Stops at the first failing validator, so only one field is focused and reported per check; an
   * empty list returns true.
   */
  protected boolean isCheckSuccess() {
    for (CheckRuleValidator checkRuleValidator : checkRuleList) {
      if (!checkRuleValidator.run()) {
        return false;
      }
    }
    return true;
  }

  private void initRadioGroup() {
    // 加载选择按钮的图片
    if (radioSelectdDrawable == null) {
      radioSelectdDrawable = ContextCompat.getDrawable(this, R.drawable.btn_radio_selected);
      // setCompoundDrawables draws with the bounds already set on the drawable, so bounds of 50×50
      // px are fixed here.
      radioSelectdDrawable.setBounds(0, 0, 50, 50);
    }
    if (radioDefaultDrawable == null) {
      radioDefaultDrawable = ContextCompat.getDrawable(this, R.drawable.btn_radio_default);
      radioDefaultDrawable.setBounds(0, 0, 50, 50);
    }
  }

  /**
   * Converts dp to pixels using the screen density, e.g. 25 dp at density 2.0 gives 50.
   */
  private int pd2px(int dp) {
    return (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp, this.getResources().getDisplayMetrics());
  }

  /**
   * An unselected option uses the default drawable and grey text; setRadioActive uses the selected
   * drawable and green text.
   */
  private void setRadioDeactive(@IdRes int viewId) {
    TextView view = this.findViewByType(viewId, TextView.class);
    if (view != null) {
      view.setCompoundDrawables(radioDefaultDrawable, null, null, null);
      view.setTextColor(ContextCompat.getColor(this, R.color.colorGrey4));
    }
  }

  private void setRadioActive(@IdRes int viewId) {
    TextView view = this.findViewByType(viewId, TextView.class);
    if (view != null) {
      view.setCompoundDrawables(radioSelectdDrawable, null, null, null);
      view.setTextColor(ContextCompat.getColor(this, R.color.colorGreen5));
    }
  }

  /**
   * Null or empty arguments and unregistered names are ignored. A value matching none of the
   * options still becomes curValue and turns every option off. For values {"A","B"} and value "B",
   * A is deactivated and B activated. The RadioListener is not called here, only from clicks.
   */
  protected void setDictValue(String dictName, String value) {
    if (!StringUtil.isNullOrEmpty(dictName) && !StringUtil.isNullOrEmpty(value)) {
      if (radioDictHashMap.containsKey(dictName)) {
        RadioSetting radioSetting = radioDictHashMap.get(dictName);
        radioSetting.curValue = value;
        radioDictHashMap.put(dictName, radioSetting);
        Log.i(LOG_TAG, "dict: " + dictName + ", value:" + value);

        for (int i = 0; i < radioSetting.values.length; i++) {
          if (value.equals(radioSetting.values[i])) {
            setRadioActive(radioSetting.viewIds[i]);
          } else {
            setRadioDeactive(radioSetting.viewIds[i]);
          }
        }
      }
    }
  }

  /**
   * Returns the selected value for the dictionary, not a name; the result is null before any
   * selection or for an unregistered name.
   */
  protected String getDictName(String dictName) {
    String result = null;
    if (!StringUtil.isNullOrEmpty(dictName)) {
      if (radioDictHashMap.containsKey(dictName)) {
        RadioSetting radioSetting = radioDictHashMap.get(dictName);
        result = radioSetting.getCurValue();
      }
    }
    return result;
  }

  protected void regisiterDict(String dictName, String[] values, int[] viewIds) {
    this.regisiterDict(dictName, values, viewIds, null);
  }

  protected void regisiterDict(String dictName, String[] values, int[] viewIds, RadioListener radioListener) {
    // Drawables are loaded first so that setRadioDeactive below has them. Invalid input still
    // loads them but leaves any earlier registration in place.
    initRadioGroup();

    if (StringUtil.isNullOrEmpty(dictName)
        || values == null || values.length == 0
        || viewIds == null || viewIds.length == 0
        || values.length != viewIds.length) {
      return;
    }

    RadioSetting radioSetting = new RadioSetting(dictName, values, viewIds, radioListener);
    radioDictHashMap.put(dictName, radioSetting);

    // Each option starts unselected with its value as its label, matching curValue being null.
    for (int i = 0; i < radioSetting.values.length; i++) {
      setRadioDeactive(radioSetting.viewIds[i]);
      setTextValue(radioSetting.viewIds[i], radioSetting.values[i]);
      final String value = radioSetting.values[i];
      final RadioListener listener = radioSetting.radioListener;
      addClickEvent(radioSetting.viewIds[i], new ViewClickEvent() {
        @Override
        public void onClick(int viewId) {
          // The old value is read before setDictValue overwrites curValue; clicking the selected
          // option again reports equal old and new values.
          String oriValue = radioSetting.curValue;
          setDictValue(dictName, value);
          if (listener != null) {
            listener.afterChange(dictName, oriValue, value);
          }
        }
      });
    }
  }

  /**
   * Missing views are skipped without a log, so initNumberFormat can list ids that a given layout
   * lacks. With limits 5 and 2, typing "12.345" measures 6 − 2 = 4 characters from the last dot,
   * more than 3, so the last character is cut to "12.34". "123456" without a dot is over 5 and
   * becomes "12345".
   */
  protected void setNumberFormat(@IdRes int viewId, final int integerLimit, final int decimalLimit) {
    final EditText editText = findViewByType(viewId, EditText.class, true);
    if (editText != null) {
      editText.addTextChangedListener(new TextWatcher() {

        // Carries the decision from onTextChanged to afterTextChanged; setText re-enters the
        // watcher, which recomputes it for the shortened text.
        boolean deleteLastChar;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          if (s.toString().contains(".")) {
            int length = s.length() - s.toString().lastIndexOf(".");
            deleteLastChar = length > decimalLimit + 1;
          } else {
            deleteLastChar = s.length() > integerLimit;
          }
        }

        @Override
        public void afterTextChanged(Editable s) {
          if (s != null) {
            if (deleteLastChar) {
              editText.setText(s.toString().substring(0, s.toString().length() - 1));
              editText.setSelection(editText.getText().length());
            }
            // A leading dot is given a zero, so ".5" becomes "0.5".
            if (s.toString().startsWith(".")) {
              editText.setText("0" + s);
              editText.setSelection(editText.getText().length());
            }
          }
        }
      });
      // On losing focus a trailing dot is removed, e.g. "12." becomes "12". This replaces any
      // focus listener set on the view earlier.
      editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          EditText editText = (EditText) v;
          if (!hasFocus && editText.getText() != null && editText.getText().toString().endsWith(".")) {
            editText.setText(editText.getText().subSequence(0, editText.getText().length() - 1));
            editText.setSelection(editText.getText().length());
          }
        }
      });
    }
  }

  @Override
  protected void initNumberFormat() {
    // With a decimal limit of 0, "12." is kept while typing ("." alone is one character, not over
    // 1), a digit after it is cut, and the dot goes on focus loss.
    setNumberFormat(R.id.arrMin, 6, 0);
    setNumberFormat(R.id.arrMax, 6, 0);
    setNumberFormat(R.id.totalPriceMin, 5, 2);
    setNumberFormat(R.id.totalPriceMax, 5, 2);
    setNumberFormat(R.id.areay, 5, 2);
    setNumberFormat(R.id.salesMinPrice, 5, 2);
    setNumberFormat(R.id.salesPrice, 5, 2);
    setNumberFormat(R.id.bldFloors_sum, 3, 0);
    setNumberFormat(R.id.bldFloors, 3, 0);

  }

  /**
   * 单选框选择修改事件
   */
  public interface RadioListener {
    /**
     * @param dictName 保存数据字典的字段名称
     * @param oldValue 修改前的值
     * @param newValue 修改后的值
     */
    void afterChange(String dictName, String oldValue, String newValue);
  }

  // 规则验证接口
  public interface CheckRuleValidator {
    /**
     * Returns true when the check passes; a failing validator must report to the user itself,
     * since isCheckSuccess shows nothing.
     */
    boolean run();
  }

  // 验证值是否为空
  public class TextNotEmptyCheckRuleValidator implements CheckRuleValidator {
    private final Context context;
    private final CheckRule checkRule;

    public TextNotEmptyCheckRuleValidator(@NonNull Context context, @NonNull CheckRule checkRule) {
      this.context = context;
      this.checkRule = checkRule;
    }

    /**
     * A missing view fails the check. For RuleNotEmpty, a field whose text is empty once "请选择" is
     * stripped gets focus and a centred toast, then fails; every other rule type passes.
     */
    @Override
    public boolean run() {
      boolean passed = false;

      View view = findViewById(checkRule.getViewId());
      if (view == null) {
        Log.e(BaseViewActivity.LOG_TAG, "view #" + checkRule.getViewId() + " 不存在");
      } else {
        switch (checkRule.getRuleType()) {
          case CheckRule.RuleNotEmpty:
            String value = getTextValue(checkRule.getViewId());
            if (StringUtil.isNullOrEmpty(value)) {
              view.requestFocus();
              ToastUtil.centered(this.context, checkRule.getErrMessage());
              return passed;
            }
            break;
        }

        passed = true;
      }
      return passed;
    }
  }
}
