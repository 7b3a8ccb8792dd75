/*
 * Holds one lease demand record, with Lombok generating its accessors, and turns the area and
 * total-price bounds into display text through one shared formatter; the sync state starts at 1
 * and updateSyncState normalises it.
 */
package sea.sailfish.dbo.house;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 租赁需求
 */
@Data
public class LeaseDemand implements IDbo {

    private long id;
    private Date createdAt;
    private Date updatedAt;
    private long firmId; // 公司ID
    private String firmName; // 公司名称
    private String ownership; // 产权性质
    /**
     * Starts at 1; updateSyncState keeps 1 and maps every other value to 2.
     */
    private int syncState = 1; // 同步状态
    private String bidType; // 出租合作类型
    private String roomType; // 户型
    private BigDecimal areaMin; // 面积范围
    private BigDecimal areaMax;
    private BigDecimal totalPriceMin; // 总价范围
    private BigDecimal totalPriceMax;
    private BigDecimal unitPriceMin; // 单价范围
    private BigDecimal unitPriceMax;
    private String cityCode; // 城市
    private String district; // 行政区
    private String board; // 板块
    private String community; // 小区
    private String direction; // 朝向
    private String purpose; // 用途
    private String decoration; // 装修
    private String status; // 需求状态

    //  以下是转客户的信息
    private String remark;
    private long customerId;      // 关联客户ID
    private String customerIds;   // 关联客户IDs
    private boolean star;         // 是否标星重点
    private String leaseStyle;    // 租赁方式

    public String getArea() {
        return makeDesc(areaMin, areaMax, "㎡", "面积不限");
    }

    public String getTotalPrice() {
        return makeDesc(totalPriceMin, totalPriceMax, "万元", "价格不限");
    }

    /**
     * With neither bound, the fallback text is returned; only max 100 gives "100㎡以下", only min 50
     * gives "50㎡以上", and both give "50-100㎡" with the unit once at the end.
     */
    private static String makeDesc(BigDecimal min, BigDecimal max, String unit, String noneValue) {
        if (min == null) {
            if (max != null)
                noneValue = max + unit + "以下";
        } else {
            noneValue = max == null ? (min + unit + "以上") : (min + "-" + max + unit);
        }
        return noneValue;
    }

    public void updateSyncState() {
        // Example: 0 or 3 become 2, while 1 stays 1.
        syncState = (syncState != 1) ? 2 : 1;
    }
}
