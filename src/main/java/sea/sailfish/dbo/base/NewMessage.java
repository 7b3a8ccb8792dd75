/*
 * Lombok data holder for a message record with three timestamps and an int status.
 */
package sea.sailfish.dbo.base;

import java.util.Date;

import lombok.Data;

@Data
public class NewMessage {
    /**
     * Intended status values; the status field is a plain int that nothing here checks against
     * them.
     */
    public static final int READ = 0;
    public static final int TO_READ = 1;
    public static final int TO_SYNC = 2;

    private long id;

    private String flag;
    private long messageId;

    private long relId;

    private Date at;
    private Date createdAt;
    private Date readAt;

    private int status;
}
