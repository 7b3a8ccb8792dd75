/*
 * A Lombok @Data record that generates accessors, equals, hashCode and toString for audit fields,
 * a sync state and descriptive fields including audio and photo paths.
 */
package sea.sailfish.dbo.house;

import java.util.Date;

import lombok.Data;

@Data
public class TransRecord implements IDbo {

    private long id;
    private Date createdAt;
    private long createdBy;
    private Date updatedAt;
    /**
     * New records start at 1, which updateSyncState leaves unchanged.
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
    private String audioPath;
    private String audioRemark;
    private String audioStatus;
    private String photoPath;

    // State 1 is kept as is; any other state becomes 2.
    public void updateSyncState() {
        // For example, 0 or 3 becomes 2, and 2 stays 2.
        syncState = syncState != 1 ?
                2 : 1;
    }
}
