/*
 * Builds the rows a file list shows for one directory: a back entry unless the path is the
 * configured root, then sorted folders, then sorted files that pass the hidden and extension
 * filters. Each row is a map with name, path, icon, type and select code, read by the adapter and
 * the name comparator. Helpers derive the name, extension, type and parent from a path string.
 */
package fileselector.files;

import fileselector.FileSelectorConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings("unchecked")
public class FileUtils {
	private static FileNameComparator nameComparator = new FileNameComparator();
	
	// list all entries in a path
	public static ArrayList<HashMap<String, Object>> listFiles(String path){
		File file = new File(path);
		// Returns null for a missing path or a plain file; an unreadable directory, where
		// listFiles gives null, is treated as empty.
		if(!file.exists() || !file.isDirectory())return null;
		else {
			File[] fileslist = file.listFiles();
			if(fileslist == null)fileslist = new File[0];
			ArrayList<HashMap<String, Object>> dirs = new ArrayList<HashMap<String, Object>>();
			ArrayList<HashMap<String, Object>> filelist = new ArrayList<HashMap<String, Object>>();
			// first entry: back to the parent directory
			if(!path.equals(FileSelectorConfig.rootPath)){
				HashMap<String, Object> back = new HashMap<String, Object>(3);
				back.put("name", "...返回上一级");
				back.put("icon", FileSelectorConfig.IconRes.backIcon);
				back.put("path", path);
				back.put("type", 30);
				back.put("select", 10000);
				dirs.add(back);
			}
			// add folder and file item
			for(File f : fileslist){
				HashMap<String, Object> lines = new HashMap<String, Object>(3);
				String filepath = f.getAbsolutePath();
				String filename = getFileName(filepath);
				// A name with a leading dot is shown only when Options.showHidden is set.
				if(isHidden(filename) && !FileSelectorConfig.Options.showHidden)continue;
				if(f.isDirectory()){
					// folder
					lines.put("name", filename);
					lines.put("path", filepath);
					lines.put("icon", FileSelectorConfig.IconRes.folderIcon);
					lines.put("type", 10);
					// Folders get the non-selectable code when selectMode is 20; files below get
					// it when selectMode is 10.
					lines.put("select", FileSelectorConfig.selectMode == 20 ?
							10000 : 10010);
					dirs.add(lines);
				}else{
					// extension filter
					String extension = getExtension(filename);
					// A fileType of -1 turns the filter off; otherwise acceptMode keeps only
					// matching extensions and its opposite drops them.
					if(FileSelectorConfig.fileType != -1){
						if(FileSelectorConfig.acceptMode){
							// accept mode: keep only supported files
							if(!FileTypes.isSupportedFile(extension))continue;
						}else{
							if(FileTypes.isSupportedFile(extension))continue;
						}
					}
					int iconRes = 0;
					// The icon comes from getFileType, a separate list from FileTypes, so "mkv"
					// gets the video icon although it is not in videoExtensions.
					switch(getFileType(filename)){
					case 1:
						iconRes = FileSelectorConfig.IconRes.audioIcon;
						break;
					case 2:
						iconRes = FileSelectorConfig.IconRes.videoIcon;
						break;
					case 3:
						iconRes = FileSelectorConfig.IconRes.imageIcon;
						break;
					case 4:
						iconRes = FileSelectorConfig.IconRes.textIcon;
						break;
					default:
						iconRes = FileSelectorConfig.IconRes.fileIcon;
						break;
					}
					lines.put("name", filename);
					lines.put("path", filepath);
					lines.put("icon", iconRes);
					lines.put("type", 20);
					lines.put("select", FileSelectorConfig.selectMode == 10 ?
							10000 : 10010);
					filelist.add(lines);
				}
			}
			// sort by name
			Collections.sort(dirs, nameComparator);
			Collections.sort(filelist, nameComparator);
			dirs.addAll(filelist);
			return dirs;
		}
	}
	
	// get type of file: 1 audio, 2 video, 3 image, 4 text, 5 other
	public static int getFileType(String filename){
		// Example: "photo.JPG" gives "jpg", so 3; "readme" has no extension, so 5.
		int type = 5;
		String ext = getExtension(filename);
		if(ext == null)return 5;
		if(ext.equals("jpg") | ext.equals("png") | ext.equals("bmp"))type = 3;
		else if(ext.equals("avi") | ext.equals("mp4") | ext.equals("mkv") | ext.equals("flv"))type = 2;
		else if(ext.equals("txt"))type = 4;
		else if(ext.equals("mp3"))type = 1;
		return type;
	}
	
	// get extension
	public static String getExtension(String filename){
		// Takes the text after the last dot in lower case: "a.tar.GZ" gives "gz", "archive." gives
		// "", and a name with no dot gives null.
		if(!filename.contains("."))return null;
		else {
			return filename.substring(filename.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT);
		}
	}
	
	public static String getFileName(String filepath){
		// Only '/' counts as a separator: "/sdcard/a.mp3" gives "a.mp3", and a path without a
		// slash is returned whole.
		return filepath.substring(filepath.lastIndexOf('/') + 1, filepath.length());
	}
	
	// get parent
	public static String getParentPath(String currentPath){
		File file = new File(currentPath);
		// Null when the path does not exist or has no parent.
		if(!file.exists())return null;
		return file.getParent();
	}
	
	// hidden file
	public static boolean isHidden(String filename){
		// An empty name throws here.
		return filename.substring(0, 1).equals(".");
	}
}
