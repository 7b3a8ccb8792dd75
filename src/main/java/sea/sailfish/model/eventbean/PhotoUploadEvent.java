/*
 * Lombok data object pairing a photo type string with a photo number string.
 */
package sea.sailfish.model.eventbean;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class PhotoUploadEvent {

	private String photoType;

	private String photoNo;

}
