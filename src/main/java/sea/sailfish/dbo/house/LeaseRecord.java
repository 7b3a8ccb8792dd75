/*
 * Holds one lease record as a plain data object, with audit fields, broker, business and house
 * ids, text content, and audio and photo paths, whose accessors Lombok generates.
 */
package sea.sailfish.dbo.house;

import java.util.Date;

import lombok.Data;

@Data
public class LeaseRecord implements IDbo {
    private long id;
    private Date createdAt;
    private long createdBy;
    private Date updatedAt;
    /**
     * Defaults to 1, so a new record that never has updateSyncState called keeps 1; after a setter
     * puts in 0 or 3, that call turns it into 2.
     */
    private int syncState = 1;

    private Date at;

    private long brokerId;

    private long bizId;

    private String type;

    private String addr;

    private long houseId;

    private String status;

    private String content;

    private String labels;

    /** 用户的语音 */
    private String audioPath;

    /** 语音备注 */
    private String audioRemark;

    private String audioStatus;

    private String photoPath;

    /** 状态 1 保持不变，其余状态一律置为 2 */
    public void updateSyncState(){
        this.syncState = syncState != 1 ? 2 : 1;
    }
}
