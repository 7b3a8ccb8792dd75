/*
 * Global constants: role names that App compares against stored roles, cache and dictionary keys,
 * task type and action tables, and folder paths for audio and photos. The two task tables are
 * parsed from their strings once when the class loads. Their lookup methods map a code to its
 * label or pass the input through.
 */
package sea.sailfish.app;

import android.os.Environment;

import java.util.HashMap;

import sea.sailfish.utils.StringUtil;

/**
 * 系统全局常量
 */
public class AppConst {

    public static final String FirmManager = "经纪公司老板";
    public static final String PlatManager = "运营专员";
    public static final String ProjectManager = "项目总";
    public static final String SalesAssitant = "销秘";
    public static final String Consultant = "置业顾问";
    public static final String Broker = "经纪人";


    public static final String ProjectList = "ProjectList";


    // 图片地址前缀的字典键
    public static final String SetimgPrefix = "imgPrefix";

    public static final String DictBldType = "bldType";
    public static final String DictRoomType = "roomType";
    public static final String DictRoomDecoration = "roomDecoration";
    public static final String DictRoomDirection = "roomDirection";
    public static final String DictCustomerLevel = "customerLevel";
    public static final String DISTRICT = "district_String";


    public static final String TRANS_SUPPLY = "TransSupply";
    public static final String TRANS_DEMAND = "TransDemand";
    public static final String LEASE_SUPPLY = "LeaseSupply";
    public static final String LEASE_DEMAND = "LeaseDemand";

    public static final String DictTransSupplyStatus = "transSupply";
    public static final String DictTransDemandStatus= "transDemand";
    public static final String DictLeaseSupplyStatus = "leaseSupply";
    public static final String DictLeaseDemandStatus = "leaseDemand";


    public static final String DictCard = "card";
    public static final String TaskActionString = "RECO:APPLY;报备申请;RECO:APPLY_AGAIN;重新报备;RECO:APPROVE;报备审核;VISIT:APPLY;带看申请;VISIT:APPROVE;带看审核;CHIP;认筹;SUBS;认购;DEAL;成交;PAY;结佣;FOLLOW;服务跟进;CCON;更换置业顾问";
    public static final String TaskTypeString = "RECO;报备;VISIT;带看;CHIP;认筹;SUBS;认购;DEAL;成交;PAY;结佣;FOLLOW;服务跟进;CCON;更换置业顾问";

    /**
     * Built at class load; TaskTypeString and TaskActionString are compile-time constants, so they
     * already hold their text when these initializers run.
     */
    private static final HashMap<String, String> TaskTypeDict = getDictFromString(TaskTypeString);
    private static final HashMap<String, String> TaskActionDict = getDictFromString(TaskActionString);


    public static String getTaskTypeFromDict(String taskType)
    {
        String tmp_str = "";
        // Returns the label for a known code and the input itself otherwise. Example: "DEAL" maps
        // to its label, "XYZ" comes back as "XYZ", and null stays null.
        if(! StringUtil.isNullOrEmpty(taskType) && TaskTypeDict.containsKey(taskType))
        {
            tmp_str = TaskTypeDict.get(taskType);
        }
        else {
            tmp_str = taskType;
        }
        return tmp_str;
    }

    public static String getTaskActionFromDict(String final_action)
    {
        if(! StringUtil.isNullOrEmpty(final_action) && TaskActionDict.containsKey(final_action))
        {
            return TaskActionDict.get(final_action);
        }
        else {
            return final_action;
        }
    }

    // 将"键;值;键;值"形式的字符串解析为字典
    private static HashMap<String, String> getDictFromString(String taskString) {
        HashMap<String, String> dict = new HashMap<>();
        String[] str = taskString.split(";");
        // Reads pairs, with index i as a code and i+1 as its label, so the string needs an even
        // number of parts; an odd count throws ArrayIndexOutOfBoundsException. Example:
        // "RECO:APPLY" at index 0 maps to the text at index 1.
        for (int i = 0; i < str.length; i+=2) {
            dict.put(str[i], str[i + 1]);
        }
        return dict;
    }



    /**
     * Computed once at class load from the external storage directory; both paths end in a slash
     * so file names can be appended.
     */
    public static String AUDIO_PATH = Environment.getExternalStorageDirectory().getPath() +  "/AppName/Audio/";
    public static String PHOTO_PATH = Environment.getExternalStorageDirectory().getPath() +  "/AppName/photo/";
}
