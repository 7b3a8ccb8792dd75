/*
 * Attaches a watcher that re-spaces phone number input after each edit.
 */
package sea.sailfish.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class FormUtil {

    /**
     * 输入手机号时按3-4-4加空格，如"138 1234 5678"
     */
    public static void setPhoneMask(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces are stripped and then reinserted before digits 3 and 7: 13812345678
                // becomes 138 1234 5678. Extra digits carry on in the last group, so 12 digits
                // give 138 1234 56789.
                String digits = s.toString().replace(" ", "");
                StringBuilder masked = new StringBuilder();
                for (int i = 0; i < digits.length(); i++) {
                    if (i == 3 || i == 7) {
                        masked.append(' ');
                    }
                    masked.append(digits.charAt(i));
                }
                // setText fires this watcher again, but by then the text already matches, so this
                // check ends the recursion; the cursor is moved to the end.
                if (!masked.toString().equals(s.toString())) {
                    editText.setText(masked);
                    editText.setSelection(masked.length());
                }
            }
        });
    }
}
