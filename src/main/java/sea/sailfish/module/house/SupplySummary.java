/*
 * Builds the text a list shows for one supply listing: a follow-up line, a price, layout, area and
 * decoration summary, a contact phone, a short update date and a display name. Lombok's @Data
 * supplies the plain getters and setters that the derived getters read. getServiceDescription
 * falls back to getSupplyDescription when there is no remark, audio or photo.
 */
package sea.sailfish.module.house;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.Data;
import sea.sailfish.utils.StringUtil;

@Data
public final class SupplySummary implements ICustomerSummary {
    private long id;
    private Date updatedAt;
    private BigDecimal salesPrice;
    private String roomType;
    private BigDecimal area;
    private String decoration;
    private boolean hasKey;
    private long customerId;
    private String community;
    private String roomNo;
    private String customerName;
    private String phoneA;
    private String phoneB;
    private String phoneC;
    private String remark;
    private String audioPath;
    private String photoPath;
    /**
     * Formats month and day only, so an update on the 5th of March prints as "03月05日"; each
     * instance holds its own formatter.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");

    public String getServiceDescription() {
        // Priority is remark, then the audio/photo markers (both, audio only, photo only), then
        // the supply summary; a remark with content hides any audio or photo.
        return StringUtil.hasContent(remark) ? remark :
                StringUtil.hasContent(audioPath) ?
                        StringUtil.hasContent(photoPath) ? "[有语音和图片跟进]" : "[有语音跟进]" :
                        StringUtil.hasContent(photoPath) ? "[有图片跟进]" : getSupplyDescription();
    }

    /**
     * Joins four fields with " | ", putting a fixed "unknown" text in place of any missing field,
     * so the result always has four parts.
     */
    public String getSupplyDescription() {
        StringBuffer buffer = new StringBuffer();
        if (salesPrice == null) {
            buffer.append("价格未知");
        } else {
            // "%.02f" rounds to two decimals, so a price of 123.456 prints as "123.46万元".
            buffer.append(String.format("%.02f", salesPrice.doubleValue()) + "万元");
        }
        buffer.append(" | ");
        if (StringUtil.isNullOrEmpty(roomType)) {
            buffer.append("户型未知");
        } else {
            buffer.append(StringUtil.left(roomType, 2));
        }
        buffer.append(" | ");
        if (area == null) {
            buffer.append("面积未知");
        } else {
            buffer.append(String.format("%.02f", area.doubleValue()) + "㎡");
        }
        buffer.append(" | ");
        if (StringUtil.isNullOrEmpty(decoration)) {
            buffer.append("装修未知");
        } else {
            buffer.append(StringUtil.left(decoration, 2));
        }
        return buffer.toString();
    }

    public String getCustomerPhone() {
        return StringUtil.anyOf(phoneA, phoneB, phoneC);
    }

    public String getUpdateAtString() {
        // Reads updatedAt through its getter and formats it with the month-day formatter.
        return sdf.format(getUpdatedAt());
    }

    public String getName() {
        return StringUtil.concat(community, roomNo);
    }
}
