package sea.sailfish.model;

import java.util.ArrayList;
import java.util.List;

import sea.sailfish.adapterbean.base.FileLineVO;

public class FileContent {

    public static final String ABOUT = "ABOUT";
    public static final String ABOUT_CONTENT = "    示例房产致力于提供房屋经纪服务，搭建经纪人与开发商之间的推广和交易平台，通过在线房源信息服务、确客信息服务推进房屋交易，为经纪人和开发商提供互联网服务良好体验。";
    public static final String COPYRIGHT = "COPYRIGHT";
    private static final String COPYRIGHT_CONTENT = "1、“示例房产”独立拥有示例企业对其发布的或与合作公司共同发布的包括但不限于产品或服务的全部内容及“示例房产”网站（estate-demo.example）上的材料拥有版权等知识产权，受法律保护。\n" +
            "2、凡带有“示例房产”水印LOGO的所有文字、图片、音频、视频及页面设计、编排、软件、及“示例房产”网站上的材料，其版权均属于“示例房产”，任何媒体、单位或个人未经本网书面授权不得以任何形式转载、摘编、改编或以其他方式复制发表。经本网授权的媒体、单位或个人，应在授权范围内使用，并注明来源“示例房产”。\n" +
            "3、除非法律另有规定，未经“示例房产”书面许可，任何人不得对本网拥有版权和/或其他知识产权的任何内容使用、复制、修改、抄录、传播或与其它产品捆绑使用、销售，或在非“示例房产”所属的服务器上做镜像或以其他任何方式进行使用。\n" +
            "4、对于不当转载或引用本网内容而引起的民事纷争、行政处理或其他损失，本网不承担责任。\n" +
            "5、对不遵守本声明的用户或其他违法、恶意使用本网内容者，本网保留追究其法律责任的权利。\n" +
            "6、本声明未涉及的问题请参见国家有关法律法规，当本声明与国家有关法律法规冲突时，以国家法律法规为准。\n" +
            "7、本网站相关声明版权及其修改权、更新权和最终解释权均属“示例房产”所有。";
    public static final String EULA = "EULA";
    public static final String PRIVACY = "PRIVACY";

    /**
     * An unknown or null key returns an empty string rather than null; equals is called on each
     * constant, so a null key is allowed.
     */
    public static String getTitle(String key) {
        if (ABOUT.equals(key)) {
            return "关于我们";
        } else if (COPYRIGHT.equals(key)) {
            return "版权声明";
        } else if (EULA.equals(key)) {
            return "用户协议";
        } else if (PRIVACY.equals(key)) {
            return "隐私政策";
        }
        return "";
    }

    /**
     * The title row first, then one row per line of the page's text.
     */
    public static List<FileLineVO> getData(String key) {
        List<FileLineVO> lines = new ArrayList<>();
        lines.add(new FileLineVO(getTitle(key), true));
        // Any other key, including null, leaves content null, so the list holds only the title
        // row, whose text is empty for unknown keys.
        String content = COPYRIGHT.equals(key) ? COPYRIGHT_CONTENT : ABOUT.equals(key) ? ABOUT_CONTENT : null;
        if (content != null) {
            for (String line : content.split("\n")) {
                lines.add(new FileLineVO(line, false));
            }
        }
        return lines;
    }
}
