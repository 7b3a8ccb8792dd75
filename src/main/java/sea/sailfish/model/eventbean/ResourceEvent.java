/*
 * Carries a resource name and an action string, with constants for the known resource names and
 * action values; Lombok @Data supplies the accessors.
 */
package sea.sailfish.model.eventbean;

import lombok.Data;

@Data
public class ResourceEvent {

	private String resource;

	public static final String R_LEASE_SUPPLY = "R_LEASE_SUPPLY";

	public static final String R_LEASE_DEMAND = "R_LEASE_DEMAND";

	public static final String R_TRANS_SUPPLY = "R_TRANS_SUPPLY";

	public static final String R_TRANS_DEMAND = "R_TRANS_DEMAND";

	public static final String R_TRANS_RECORD = "R_TRANS_RECORD";

	public static final String R_LEASE_RECORD = "R_LEASE_RECORD";

	public static final String R_NH_TASK_AND_FEED = "R_NH_TASK_AND_FEED";

	public static final String R_ALL = "R_ALL";

	/**
	 * The action constants keep the R_ prefix in their names but not in their values.
	 */
	public static final String R_CREATE = "CREATE";

	public static final String R_EDIT = "EDIT";

	public static final String R_ARCHIVE = "ARCHIVE";

	public ResourceEvent(String resource) {
		this.resource = resource;
	}

	public ResourceEvent(String resource, String action) {
		this.resource = resource;
		this.action = action;
	}

	/**
	 * This initializer runs before either constructor body, so the one-argument constructor leaves
	 * the action as CREATE, while the two-argument one replaces it with whatever it gets, null
	 * included.
	 */
	private String action = R_CREATE;


}
