/*
 * Holds one task summary with its customer, service, status and media path fields, with Lombok
 * @Data generating the accessors, and splits the stored photo path string into separate paths on
 * demand.
 */
package sea.sailfish.module.nh;

import android.text.TextUtils;

import java.util.Date;

import lombok.Data;

@Data
public class NhTaskSummary {
    private long id;
    private long groupId;

    private long customerId;
    private String customerName;
    private String customerPhone;

    private String serviceInfo;
    private Date updatedAt;


    private String type;
    private String status;

    private String audioPath;
    private String photoPath;

    public String[] getPhotoPaths() {
        String[] photoPaths = null;
        // A null or empty photoPath gives an empty array rather than null, so callers can loop
        // without a check; otherwise "a;b" gives two entries.
        if(photoPath == null || photoPath.length() == 0) {
            photoPaths = new String[]{

            };
        }else {
            photoPaths = TextUtils.split(photoPath, ";");
        }


        return photoPaths;
    }
}
