/*
 * Holds one feed entry on a task, with its audio, photo, labels and read state. Lombok @Data
 * generates getters, setters, equals, hashCode and toString for all fields, public ones included.
 */
package sea.sailfish.dbo.nh;

import java.util.Date;

import lombok.Data;

@Data
public class NhTaskFeed {
    private long id;
    private Date createdAt;
    private Date updatedAt;
    public long createdBy;
    public String publisher;
    private long groupId;
    private long taskId;
    private Date at;
    private String content;
    private String audioPath;
    private String audioRemark;
    private String audioStatus;
    private String photoPath;
    private String labels;
    private Date readAt;
    public long readBy;
    public String status;
}
