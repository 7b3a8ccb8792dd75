/*
 * An AlertDialog subclass whose protected constructor only stores the given context and view in
 * fields.
 */
package sea.sailfish.myview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * 自定义dialog
 */

public class MyDialong extends AlertDialog {

    private Context context;
    private View view;

    protected MyDialong(Context context, View view) {
        super(context);
        this.context = context;
        this.view = view;
    }
}
