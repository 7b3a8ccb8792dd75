/*
 * Holds one lease listing record as plain fields covering store, ownership, building, price,
 * location, status and source customers, plus a sync flag. The class has no logic except
 * updateSyncState, which only changes syncState.
 */
package sea.sailfish.dbo.house;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class LeaseSupply implements IDbo {

    private long id;
    private Date createdAt;
    private Date updatedAt;
    private long firmId;            // 所属门店ID
    private String firmName;        // 所属门店
    private String ownership;       // 权属：公司/合作/非个人
    private int syncState = 1;      // 同步状态，初始为1

    private String no;              // 房源编号
    private String roomNo;          // 房源号
    private String bldStyle;        // 建筑类型：公寓/高层/多层/平房/塔房/别墅/独栋/四合院
    private String bldAt;           // 建成年代：2000
    private String bldFloors;       // 楼栋层数：28
    private String bldStructure;    // 建筑结构：砖楼/塔楼/平房/钢混/钢结构
    private String roomPics;        // 室内图
    private String card;            // 权证编号
    /**
     * Unset boolean flags default to false.
     */
    private boolean hasKey;         // 是否有钥匙：是/否

    private String bidType;         // 价格类型：单价/总价
    private String roomType;        // 户型：123
    private BigDecimal area;        // 面积：100
    private BigDecimal salesMinPrice;
    private BigDecimal salesPrice;
    private boolean oneAgent;       // 独家代理：是/否
    private String payStyle;        // 贷款方式：一次性/抵押贷款/经营性贷款
    private String leaseStyle;      // 出租类型：整租/主卧/次卧

    private String cityCode;
    private String district;        // 所属区域
    private String board;           // 所属板块
    private String community;       // 小区
    private String direction;       // 朝向：东西/东南/南北/西北
    private String decoration;      // 装修：毛坯/简单装修/精装修/豪华装修

    private String status;          // 状态：待审核/已挂销/已上架/交易中/已暂停/已成交
    private String remark;          // 房源描述

    private long customerId;        // 货源
    /**
     * Kept as one comma-joined string; this class does no splitting or parsing.
     */
    private String customerIds;     // 货源ID列表：1,2,3,4
    private boolean star;           // 是否标星

    // 状态为1时保持1，其他任何状态都置为2
    public void updateSyncState(){
        // Idempotent: 1 stays 1, while 0 or 3 both become 2, and repeated calls leave 2 unchanged.
        this.syncState = this.syncState != 1 ? 2 : 1;
    }
}
