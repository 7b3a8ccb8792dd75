/*
 * Lombok data holder for one photo's id, three paths and upload flag.
 */
package sea.sailfish.model;

import lombok.Data;

@Data
public class PhotoProcessObject {

	private long id;

	private String originPath;

	private String compressPath;

	private String uploadedPath;

	private boolean isUploaded;

	public PhotoProcessObject(long id, String originPath, boolean isUploaded) {
		this.id = id;
		this.originPath = originPath;
		this.isUploaded = isUploaded;
		// An already uploaded photo reuses its origin path as its uploaded path; otherwise that
		// path stays null until set.
		if (isUploaded) {
			uploadedPath = originPath;
		}
	}
}
