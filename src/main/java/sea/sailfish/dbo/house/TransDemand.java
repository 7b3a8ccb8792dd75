/*
 * Holds one purchase-demand row as a Lombok @Data bean, so each field gets a getter and setter and
 * equality covers all fields. Paired min and max BigDecimal fields describe ranges, and getArea
 * and getTotalPrice turn two of those pairs into display text through makeDesc. The sync state
 * starts at 1 and is folded by updateSyncState.
 */
package sea.sailfish.dbo.house;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class TransDemand implements IDbo {
    private long id;
    private Date createdAt;
    private Date updatedAt;
    private long firmId;
    private String firmName;
    private String ownership;                    //业主
    /**
     * Defaults to 1, so a newly built object is already in the one state that updateSyncState
     * leaves unchanged.
     */
    private int syncState = 1;    //同步状  态 见 IDbo
    private String bidType;          //求购类型    新增求购
    private String roomType;        //户型
    private BigDecimal areaMin;     //最小面积
    private BigDecimal areaMax;     //最大面积
    private BigDecimal totalPriceMin;     //总价
    private BigDecimal totalPriceMax;     //总价
    private BigDecimal unitPriceMin;     //单价
    private BigDecimal unitPriceMax;     //单价
    private String cityCode;      //城市
    private String district;        //区域
    private String board;    //板块
    private String community;    //小区
    private String direction;    //朝向

    private String purpose;          //用途 (类型)
    private String decoration;      //装修(类型)
    private String status;        //状态(类型)
    private String remark;          //描述
    private long customerId;        //出价客户
    private String customerIds;        //客源ids
    private boolean star; //标星

    /**
     * Derived only, with no backing field; for example, areaMin 80 and areaMax 120 give "80-120㎡".
     */
    public String getArea() {
        return makeDesc(areaMin, areaMax, "㎡", "面积不限");
    }

    public String getTotalPrice() {
        return makeDesc(totalPriceMin, totalPriceMax, "万元", "价格不限");
    }

    /**
     * Picks the text by which bounds are null: only max 120 gives "120万元以下", only min 80 gives
     * "80万元以上", and neither gives noneValue. BigDecimal scale is printed as stored, so 80.00 stays
     * "80.00".
     */
    private static String makeDesc(BigDecimal min, BigDecimal max, String unit, String noneValue) {
        String res = noneValue;
        if (min == null) {
            if (max != null) {
                res = max + unit + "以下";
            }

        } else {
            res = max == null ? min + unit + "以上" : min + "-" + max + unit;
        }
        return res;
    }


    /**
     * Any state other than 1, such as 0 or 3, becomes 2.
     */
    public void updateSyncState() {
        //状态 1 保持不变，其余状态改为 2
        syncState = (syncState != 1) ? 2 : 1;
    }

    /**
     * Declared by hand, so Lombok generates no toString; it lists each field but not the derived
     * area or price text.
     */
    @Override
    public String toString() {
        return "TransDemand(id=" + this.getId() + ", createdAt=" + this.getCreatedAt() + ", updatedAt=" + this.getUpdatedAt() + ", firmId=" + this.getFirmId() + ", firmName=" + this.getFirmName() + ", ownership=" + this.getOwnership() + ", syncState=" + this.getSyncState() + ", bidType=" + this.getBidType() + ", roomType=" + this.getRoomType() + ", areaMin=" + this.getAreaMin() + ", areaMax=" + this.getAreaMax() + ", totalPriceMin=" + this.getTotalPriceMin() + ", totalPriceMax=" + this.getTotalPriceMax() + ", unitPriceMin=" + this.getUnitPriceMin() + ", unitPriceMax=" + this.getUnitPriceMax() + ", cityCode=" + this.getCityCode() + ", district=" + this.getDistrict() + ", board=" + this.getBoard() + ", community=" + this.getCommunity() + ", direction=" + this.getDirection() + ", purpose=" + this.getPurpose() + ", decoration=" + this.getDecoration() + ", status=" + this.getStatus() + ", remark=" + this.getRemark() + ", customerId=" + this.getCustomerId() + ", customerIds=" + this.getCustomerIds() + ", star=" + this.isStar() + ")";
    }
}
