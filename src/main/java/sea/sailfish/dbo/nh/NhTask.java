/*
 * Holds one task record as a plain mutable bean; Lombok's @Data generates getters, setters,
 * equals, hashCode and toString over every field.
 */
package sea.sailfish.dbo.nh;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * Generated equals uses BigDecimal.equals, which is scale-sensitive, so tasks whose amount is 1.0
 * and 1.00 are unequal.
 */
@Data
public class NhTask {

    private long id;
    private BigDecimal amount;
    private long approvalId;
    private Date approvalAt;
    private String approvalRemark;
    private BigDecimal area;
    private Date at;
    private String brokerName;
    private String brokerPhone;
    private Date confirmAt;
    private String consultantName;
    private Date createdAt;
    private long createdBy;
    private String customerGender;
    private String customerName;
    private String customerPhone;
    private String customerIntention;
    private String customerRemark;
    private Date deadline;
    private Date expiredAt;
    private String firmCode;
    private String firmName;
    private long groupId;
    /**
     * Because the field name starts with "is", Lombok names the accessors isLinked() and
     * setLinked().
     */
    private boolean isLinked;
    private String pic;
    private String projectName;
    private String remark;
    private String result;
    private String roomNo;
    private String salesManager;
    private String status;
    private String type;
    private Date updatedAt;

    /**
     * These ids are primitive longs, so an unset id reads as 0, never null.
     */
    private long brokerId;
    private long consultantId;
    private long customerId;
    private long firmId;
    private long projectId;

    private long ruleId;
    private long bizId;
    private int orderNo;

}
