/*
 * Empty class; here Lombok @Data adds only equals, hashCode and toString.
 */
package sea.sailfish.model.eventbean;

import lombok.Data;

@Data
public class DistrictDataUpdateEvent {

}
