/*
 * Exposes the id, customer and update time that summary grouping and sorting rely on.
 */
package sea.sailfish.module.house;

import java.util.Date;

public interface ICustomerSummary {
    long getId();
    long getCustomerId();
    String getCustomerName();
    Date getUpdatedAt();
}
