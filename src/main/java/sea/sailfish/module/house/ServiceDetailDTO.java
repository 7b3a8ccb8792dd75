/*
 * A Lombok @Data holder for one service task entry. It carries the task, the house and project,
 * the grid group and user, and the detail time, text, and photo and audio paths.
 */
package sea.sailfish.module.house;

import java.util.Date;

import lombok.Data;

@Data
public class ServiceDetailDTO {
    private Date taskDate;
    private String taskType;
    private long bizId;
    private long taskId;
    private long feedId;
    //houseInfo
    private String projectName;
    private String community;
    private String roomNo;
    private long projectId;
    //网格信息
    private long groupId;
    private String userName;

    // 明细信息
    private Date at;
    private String content;
    private String photoPath;
    private String audioPath;
}
