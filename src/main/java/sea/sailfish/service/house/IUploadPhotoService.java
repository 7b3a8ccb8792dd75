/*
 * Photo upload steps, declared in the order the sync services list them.
 */
package sea.sailfish.service.house;

public interface IUploadPhotoService {
    void preparePhoto();

    void compressPhoto();

    void uploadPhoto();

    void renameAndDeletePhoto();

    void updatePhotoPath();
}
