package com.belretec.resources.ui.util;

import com.belretec.resources.core.util.Utils;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.FileEditorInput;

public class WorkspaceHelper {

	/** Path attribute set on markers which represent a problem in an external file, to facilitate opening the file to display the problem.*/
	public static final String MARKER_ATTRIBUTE_PATH = "problem.externalLocation";
	
	/**
	 * Get the <code>IEditorInput</code> representation for the specified resource location.
	 * 
	 * @param location The resource's absolute path.
	 * 
	 * @return The <code>IEditorInput</code> representing the resource.
	 */
	public static IEditorInput getEditorInputForLocation(IPath location) {
	    IResource resource = Utils.getResource(location);
	    // A location inside the workspace that maps to a file gets a workspace-bound input.
	    // Folders, projects and unmapped locations fall through to the local file system.
	    if ((resource != null) && (resource instanceof IFile)) {
	        return new FileEditorInput((IFile) resource);
	    }
	    
	    File file = location.toFile();
	    // A path to nothing on disk yields null rather than an input for a missing file.
	    if (file.exists()) {
	        return new FileStoreEditorInput(EFS.getLocalFileSystem().fromLocalFile(file));
	    }
	    
	    return null;
	}
	
	/**
     * Get the <code>IEditorInput</code> representation for the specified marker. 
     * 
     * @param marker The <code>IMarker</code> for which to get the corresponding editor input.
     * 
     * @return The editor input representation for the marker, or <b>null</b> if one does not 
     *         exist.
     */
    public static IEditorInput getEditorInputForMarker(IMarker marker) {
        IResource resource = marker.getResource();
        if (resource instanceof IFile) {
            return new FileEditorInput((IFile) resource);
        }
        
        // Markers on non-file resources, such as a project or folder, can still point at a file
        // outside the workspace through this attribute.
        IPath location = getMarkerPathAttribute(marker);
        if (location != null) {
            File file = location.toFile();
            if (file.exists()) {
                return new FileStoreEditorInput(EFS.getLocalFileSystem().fromLocalFile(file));
            }
        }
        
        return null;
    }
	
	/**
	 * Get the file path from the specified marker's path attribute.
	 * 
	 * @param marker The <code>IMarker</code> from which to get the path attribute.
	 * 
	 * @return The <code>IPath</code> representing the path from the marker attribute, or <b>null</b>
	 *         if the marker does not have a path attribute.
	 */
	public static IPath getMarkerPathAttribute(IMarker marker) {
		String pathAttr = marker.getAttribute(MARKER_ATTRIBUTE_PATH, null);
		if (pathAttr != null) {
			// The path is not checked here; callers test whether the file exists.
			return new Path(pathAttr);
		}

		return null;
	}

}
