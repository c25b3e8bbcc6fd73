/*
 * Carries the outcome of a camera or file action: which CameraAction happened, plus the file paths
 * and file infos it produced. The three constructors chain down to the last one, which stores the
 * given lists without copying them.
 */
package drataren.workmates.shared.model;

import java.util.ArrayList;
import java.util.List;

public class CameraActionResult {
    public List<String> filePaths;
    public List<SelectFileInfo> fileInfos;
    public CameraAction action;

    /**
     * Wraps the single path in a new mutable list so that more paths can be added later.
     */
    public CameraActionResult(CameraAction cameraAction, String filePath) {
        this(cameraAction, new ArrayList<String>());
        filePaths.add(filePath);
    }

    public CameraActionResult(CameraAction cameraAction, List<String> filePaths) {
        this(cameraAction, filePaths, new ArrayList<SelectFileInfo>());
    }

    public CameraActionResult(CameraAction cameraAction, List<String> filePaths, List<SelectFileInfo> infos) {
        this.action = cameraAction;
        this.filePaths = filePaths;
        this.fileInfos = infos;
    }

    public enum CameraAction {
        Take_Photo,
        Choose_File,
        Edit,
        Remove
    }
}
