/*
 * Shows short Toast messages in the center of the screen, either through the static centered
 * method with any Context or through an instance that stores a Context for repeated show calls.
 */
package sea.sailfish.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
    private Context context;

    public ToastUtil(Context context) {
        this.context = context;
    }

    public void show(String message) {
        centered(context,message);
    }

    public static void centered(Context context ,String message) {
        Toast mtoas = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        mtoas.setGravity(Gravity.CENTER,0,0); //设置居中显示
        mtoas.show();

    }
}
