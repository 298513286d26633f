/*
 * Serializable so the caller can put it in the intent. A null startPath opens external storage,
 * and the defaults allow picking files only, starting from the filesystem root.
 */
package fileselector.config;

import java.io.Serializable;

/**
 * What a caller asks of FileSelectorActivity (intent extra "fileConfig"): the folder it opens at,
 * the folder it can't go above, what may be picked (mode: 1 files, 2 folders, anything else both)
 * and, when set, the only file suffix shown (".mp3").
 */
public class FileSelectorConfig implements Serializable {
	public String startPath;
	public String rootPath = "/";
	public int mode = 1;
	public String suffix;
}
