/*
 * Holds one demand record flattened together with its customer's name and phone numbers, and
 * renders it as short display text. getDemandDescription joins room type, area range and total
 * price range with " | ", using makeRangeDesc to phrase each range from whichever bounds are set.
 * getServiceDescription prefers the remark over voice or photo follow-up markers.
 * getUpdateAtString formats the update time with the per-instance formatter. equals, hashCode and
 * toString cover every field, that formatter included.
 */
package sea.sailfish.module.house;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import sea.sailfish.utils.StringUtil;

/**
 * Implements ICustomerSummary through getId, getUpdatedAt, getCustomerId and getCustomerName; all
 * other accessors are plain field reads and writes.
 */
public final class DemandSummary implements ICustomerSummary {
    
    private long id;
    
    private Date updatedAt;
    
    private String name;

    private long customerId;
    
    private String customerName;
    
    private String phoneA;
    
    private String phoneB;
    
    private String phoneC;
    
    private String roomType;
    
    /**
     * Either bound of the area range may be null, which makeRangeDesc turns into an open-ended or
     * unlimited range. The total price pair follows the same rule, while the unit price pair is
     * only carried, compared and printed.
     */
    private BigDecimal areaMin;
    
    private BigDecimal areaMax;
    
    private BigDecimal totalPriceMin;
    
    private BigDecimal totalPriceMax;
    
    private BigDecimal unitPriceMin;
    
    private BigDecimal unitPriceMax;
    
    private String remark;
    
    private String audioPath;
    
    private String photoPath;
    
    /**
     * Each instance owns its own formatter producing month and day, so 5 March prints as 03月05日.
     * SimpleDateFormat keeps mutable state, so one summary's formatter should not be used from
     * several threads at once.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
    
    

    /**
     * Compares all 19 fields null-safely, stopping at the first difference. BigDecimal.equals also
     * compares scale, so an area of 80 and one of 80.0 count as different.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        // Together with the final class, this check means only DemandSummary instances can be
        // equal, which keeps equals symmetric.
        if (!(o instanceof DemandSummary))
            return false;
        DemandSummary other = (DemandSummary) o;
        if (getId() != other.getId())
            return false;
        Date this$updatedAt = getUpdatedAt();
        Date other$updatedAt = other.getUpdatedAt();
        if (this$updatedAt == null ? other$updatedAt != null : !this$updatedAt.equals(other$updatedAt))
            return false;
        Object this$name = getName(), other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name))
            return false;
        if (getCustomerId() != other.getCustomerId())
            return false;
        Object this$customerName = getCustomerName(), other$customerName = other.getCustomerName();
        if (this$customerName == null ? other$customerName != null
                : !this$customerName.equals(other$customerName))
            return false;
        Object this$phoneA = getPhoneA(), other$phoneA = other.getPhoneA();
        if (this$phoneA == null ? other$phoneA != null : !this$phoneA.equals(other$phoneA))
            return false;
        Object this$phoneB = getPhoneB(), other$phoneB = other.getPhoneB();
        if (this$phoneB == null ? other$phoneB != null : !this$phoneB.equals(other$phoneB))
            return false;
        Object this$phoneC = getPhoneC(), other$phoneC = other.getPhoneC();
        if (this$phoneC == null ? other$phoneC != null : !this$phoneC.equals(other$phoneC))
            return false;
        Object this$roomType = getRoomType(), other$roomType = other.getRoomType();
        if (this$roomType == null ? other$roomType != null : !this$roomType.equals(other$roomType))
            return false;
        Object this$areaMin = getAreaMin(), other$areaMin = other.getAreaMin();
        if (this$areaMin == null ? other$areaMin != null : !this$areaMin.equals(other$areaMin))
            return false;
        Object this$areaMax = getAreaMax(), other$areaMax = other.getAreaMax();
        if (this$areaMax == null ? other$areaMax != null : !this$areaMax.equals(other$areaMax))
            return false;
        Object this$totalPriceMin = getTotalPriceMin(), other$totalPriceMin = other.getTotalPriceMin();
        if (this$totalPriceMin == null ? other$totalPriceMin != null
                : !this$totalPriceMin.equals(other$totalPriceMin))
            return false;
        Object this$totalPriceMax = getTotalPriceMax(), other$totalPriceMax = other.getTotalPriceMax();
        if (this$totalPriceMax == null ? other$totalPriceMax != null
                : !this$totalPriceMax.equals(other$totalPriceMax))
            return false;
        Object this$unitPriceMin = getUnitPriceMin(), other$unitPriceMin = other.getUnitPriceMin();
        if (this$unitPriceMin == null ? other$unitPriceMin != null
                : !this$unitPriceMin.equals(other$unitPriceMin))
            return false;
        Object this$unitPriceMax = getUnitPriceMax(), other$unitPriceMax = other.getUnitPriceMax();
        if (this$unitPriceMax == null ? other$unitPriceMax != null
                : !this$unitPriceMax.equals(other$unitPriceMax))
            return false;
        Object this$remark = getRemark(), other$remark = other.getRemark();
        if (this$remark == null ? other$remark != null : !this$remark.equals(other$remark))
            return false;
        Object this$audioPath = getAudioPath(), other$audioPath = other.getAudioPath();
        if (this$audioPath == null ? other$audioPath != null : !this$audioPath.equals(other$audioPath))
            return false;
        Object this$photoPath = getPhotoPath(), other$photoPath = other.getPhotoPath();
        if (this$photoPath == null ? other$photoPath != null : !this$photoPath.equals(other$photoPath))
            return false;
        // SimpleDateFormat compares by pattern and settings rather than identity, so two summaries
        // built with the default formatter match on this field.
        Object this$sdf = getSdf(), other$sdf = other.getSdf();
        return this$sdf == null ? other$sdf == null : this$sdf.equals(other$sdf);
    }

    /**
     * Mixes the same 19 fields as equals with multiplier 59, using 43 for a null field and folding
     * each long's high and low halves with xor. For id 1 the first step gives 1 * 59 + 1 = 60.
     * Keeping this field list identical to equals keeps equal objects hashing alike.
     */
    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        long $id = getId();
        result = result * PRIME + (int) ($id >>> 32 ^ $id);
        Date $updatedAt = getUpdatedAt();
        result = result * PRIME + ($updatedAt == null ? 43 : $updatedAt.hashCode());
        Object $name = getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        long $customerId = getCustomerId();
        result = result * PRIME + (int) ($customerId >>> 32 ^ $customerId);
        Object $customerName = getCustomerName();
        result = result * PRIME + ($customerName == null ? 43 : $customerName.hashCode());
        Object $phoneA = getPhoneA();
        result = result * PRIME + ($phoneA == null ? 43 : $phoneA.hashCode());
        Object $phoneB = getPhoneB();
        result = result * PRIME + ($phoneB == null ? 43 : $phoneB.hashCode());
        Object $phoneC = getPhoneC();
        result = result * PRIME + ($phoneC == null ? 43 : $phoneC.hashCode());
        Object $roomType = getRoomType();
        result = result * PRIME + ($roomType == null ? 43 : $roomType.hashCode());
        Object $areaMin = getAreaMin();
        result = result * PRIME + ($areaMin == null ? 43 : $areaMin.hashCode());
        Object $areaMax = getAreaMax();
        result = result * PRIME + ($areaMax == null ? 43 : $areaMax.hashCode());
        Object $totalPriceMin = getTotalPriceMin();
        result = result * PRIME + ($totalPriceMin == null ? 43 : $totalPriceMin.hashCode());
        Object $totalPriceMax = getTotalPriceMax();
        result = result * PRIME + ($totalPriceMax == null ? 43 : $totalPriceMax.hashCode());
        Object $unitPriceMin = getUnitPriceMin();
        result = result * PRIME + ($unitPriceMin == null ? 43 : $unitPriceMin.hashCode());
        Object $unitPriceMax = getUnitPriceMax();
        result = result * PRIME + ($unitPriceMax == null ? 43 : $unitPriceMax.hashCode());
        Object $remark = getRemark();
        result = result * PRIME + ($remark == null ? 43 : $remark.hashCode());
        Object $audioPath = getAudioPath();
        result = result * PRIME + ($audioPath == null ? 43 : $audioPath.hashCode());
        Object $photoPath = getPhotoPath();
        result = result * PRIME + ($photoPath == null ? 43 : $photoPath.hashCode());
        Object $sdf = getSdf();
        return result * PRIME + ($sdf == null ? 43 : $sdf.hashCode());
    }

    public void setAreaMax(BigDecimal areaMax) {
        this.areaMax = areaMax;
    }

    public void setAreaMin(BigDecimal areaMin) {
        this.areaMin = areaMin;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneA(String phoneA) {
        this.phoneA = phoneA;
    }

    public void setPhoneB(String phoneB) {
        this.phoneB = phoneB;
    }

    public void setPhoneC(String phoneC) {
        this.phoneC = phoneC;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    /**
     * Replacing the formatter changes getUpdateAtString output and equality with other summaries;
     * a null formatter makes getUpdateAtString throw.
     */
    public void setSdf(SimpleDateFormat sdf) {
        this.sdf = sdf;
    }

    public void setTotalPriceMax(BigDecimal totalPriceMax) {
        this.totalPriceMax = totalPriceMax;
    }

    public void setTotalPriceMin(BigDecimal totalPriceMin) {
        this.totalPriceMin = totalPriceMin;
    }

    public void setUnitPriceMax(BigDecimal unitPriceMax) {
        this.unitPriceMax = unitPriceMax;
    }

    public void setUnitPriceMin(BigDecimal unitPriceMin) {
        this.unitPriceMin = unitPriceMin;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Prints every field in declaration order, with BigDecimal and Date values in their own
     * toString forms and the formatter object last.
     */
    @Override
    public String toString() {
        return "DemandSummary(id=" + this.getId() + ", updatedAt=" + this.getUpdatedAt() + ", name=" + this.getName() + ", customerId=" + this.getCustomerId() + ", customerName=" + this.getCustomerName() + ", phoneA=" + this.getPhoneA() + ", phoneB=" + this.getPhoneB() + ", phoneC=" + this.getPhoneC() + ", roomType=" + this.getRoomType() + ", areaMin=" + this.getAreaMin() + ", areaMax=" + this.getAreaMax() + ", totalPriceMin=" + this.getTotalPriceMin() + ", totalPriceMax=" + this.getTotalPriceMax() + ", unitPriceMin=" + this.getUnitPriceMin() + ", unitPriceMax=" + this.getUnitPriceMax() + ", remark=" + this.getRemark() + ", audioPath=" + this.getAudioPath() + ", photoPath=" + this.getPhotoPath() + ", sdf=" + this.getSdf() + ")";
    }

    public DemandSummary() {
    }

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public Date getUpdatedAt() {
        return this.updatedAt;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public long getCustomerId() {
        return this.customerId;
    }

    @Override
    public String getCustomerName() {
        return this.customerName;
    }

    public String getPhoneA() {
        return this.phoneA;
    }

    public String getPhoneB() {
        return this.phoneB;
    }

    public String getPhoneC() {
        return this.phoneC;
    }

    public String getRoomType() {
        return this.roomType;
    }

    public BigDecimal getAreaMin() {
        return this.areaMin;
    }

    public BigDecimal getAreaMax() {
        return this.areaMax;
    }

    public BigDecimal getTotalPriceMin() {
        return this.totalPriceMin;
    }

    public BigDecimal getTotalPriceMax() {
        return this.totalPriceMax;
    }

    public BigDecimal getUnitPriceMin() {
        return this.unitPriceMin;
    }

    public BigDecimal getUnitPriceMax() {
        return this.unitPriceMax;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getAudioPath() {
        return this.audioPath;
    }

    public String getPhotoPath() {
        return this.photoPath;
    }

    public SimpleDateFormat getSdf() {
        return this.sdf;
    }
    
    /**
     * Picks the first case that applies. A non-blank remark is returned as is; next come bracketed
     * markers for voice and photo, voice only, or photo only; otherwise a fixed no-service text.
     * For example, a blank remark with both audioPath and photoPath set gives "[有语音和图片跟进]".
     */
    public String getServiceDescription() {
        return StringUtil.hasContent(remark) ?
                remark :
                StringUtil.hasContent(audioPath) ?
                        StringUtil.hasContent(photoPath) ? "[有语音和图片跟进]" : "[有语音跟进]" :
                        StringUtil.hasContent(photoPath) ? "[有图片跟进]" : "没有服务信息";
    }
    
    
    /**
     * Joins three parts with " | ": the room type passed through StringUtil.left with 2 (or a
     * no-limit text when blank), the area range in ㎡, and the total price range in 万元. With a
     * blank roomType, area 80 to 120 and a price minimum of 300 only, the result is "户型不限 |
     * 80-120㎡ | 300万元以上".
     */
    public String getDemandDescription() {

        StringBuffer buffer = new StringBuffer();
        
        /** 户型 */
        if(StringUtil.hasContent(roomType)) {
            buffer.append(StringUtil.left(roomType, 2));
        } else {
            buffer.append("户型不限");
        }
        buffer.append(" | ");
        buffer.append(makeRangeDesc(areaMin, areaMax, "㎡", "面积不限"));

        buffer.append(" | ");
        buffer.append(makeRangeDesc(totalPriceMin, totalPriceMax, "万元", "价格不限"));

        
        return buffer.toString();
    }
    
    public String getCustomerPhone() {
        return StringUtil.anyOf(phoneA, phoneB, phoneC);
    }
    
    /**
     * Throws NullPointerException when updatedAt or sdf is null, since the formatter is called
     * directly on the stored date.
     */
    public String getUpdateAtString() {
        return sdf.format(getUpdatedAt());
    }
    
    /**
     * 制作范围字符串
     */
    private static String makeRangeDesc(BigDecimal min, BigDecimal max, String unit, String noneValue) {
        // Starts from noneValue and replaces it by case. Only max gives max+unit+以下 (120㎡以下); only
        // min gives min+unit+以上; both give min-max with the unit written once (80-120㎡). Bounds
        // print through BigDecimal.toString, so 80.50 stays 80.50 and some scales print in
        // exponent form such as 1E+3.
        String out = noneValue;
        if (min == null) {
            if (max != null) {
                out = max + unit + "以下";
            }
        } else {
            if(max ==  null) {
                out = min + unit + "以上";
            } else {
                out = min + "-" + max + unit;
            }
        }
        return out;
    }
}
