/*
 * Holds one property sale listing as plain fields covering location, building, room, price and
 * agency details, with Lombok generating the accessors; the only logic is the sync-state update at
 * the end.
 */
package sea.sailfish.dbo.house;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class TransSupply implements IDbo {

    private long id;

    private Date createdAt;

    private Date updatedAt;

    private long firmId;

    private String firmName;

    private String ownership;

    /**
     * New instances start at 1, a value updateSyncState leaves unchanged.
     */
    private int syncState = 1;

    private String no;

    private String roomNo;

    private String bldStyle;

    private String bldAt;
    private String bldFloors;
    private String bldStructure;

    /**
     * 房间照片
     */
    private String roomPics;
    //交易卡
    private String card;
    //是否有钥匙
    private boolean hasKey;

    private String bidType; // 竞价类型

    private String roomType;
    private BigDecimal area;
    private BigDecimal salesMinPrice;
    private BigDecimal salesPrice; // 售价
    private boolean oneAgent; // 是否独家操作

    private String cityCode;
    private String district; // 行政区
    private String board;
    private String community;

    private String direction;
    private String decoration;

    private String status;
    //备注
    private String remark;
    private long customerId;

    private String customerIds;

    private boolean star;

    // 状态为 1 时保持不变，否则置为 2
    public void updateSyncState() {
        // For example 0 or 3 become 2 and 2 stays 2, so once the value leaves 1 this method never
        // brings it back.
        syncState = syncState != 1 ? 2 : 1;
    }
}
