/*
 * Looks up generated R.id constants by name through reflection, returning -1 when no such field
 * exists, and gathers the ids for a name and its two suffixed variants.
 */
package sea.sailfish.utils;

import java.lang.reflect.Field;
import java.util.Arrays;

import sea.sailfish.R;

public class ResourceUtil {

    /**
     * 动态获取android R.id中对象的id，不存在时返回-1
     * @param resName
     * @return
     */
    public static int getId(String resName){
        return  getId(resName, R.id.class);
    }

    /**
     * ID对应的组件
     * @param resName
     * @return 0.类型 1.右侧按钮 2.底线
     */
    public static int[] getGroupId(String resName){
        int[] list = new int[3];
        int i=0;
        int id=getId(resName);
        if(id>-1){
            list[i++]=id;
        }

        // b. 右侧背景
        id=getId(resName+"_anut");

        if(id>-1){
            list[i++]=id;
        }

        // c.  右侧底线
        id=getId(resName+"_FG");
        if(id>-1){
            list[i++]=id;
        }

        // Missing ids are skipped rather than left as gaps, so positions shift: with only resName
        // and its "_FG" variant present, the result has length 2 and the "_FG" id sits at index 1.
        return Arrays.copyOf(list, i);
    }

    /**
     * 通过反射读取类中指定名称的静态int字段，失败时返回-1
     * @param resName
     * @param theclass
     * @return
     */
    private static int getId(String resName, Class<?> theclass)
    {
        int id=-1;
        try {
            Field field = theclass.getDeclaredField(resName);
            // The argument is ignored for a static field, so any object works here.
            id = field.getInt(field);
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return id;
    }
}
