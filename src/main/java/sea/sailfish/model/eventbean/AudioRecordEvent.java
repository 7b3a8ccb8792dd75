/*
 * Lombok data object holding a single cancel flag, set through the all-args constructor.
 */
package sea.sailfish.model.eventbean;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class AudioRecordEvent {

	private boolean isCancel;

}
