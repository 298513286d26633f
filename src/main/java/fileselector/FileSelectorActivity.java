/*
 * Folder browser driven by static settings. onCreate turns the caller's Serializable config into
 * the process-wide fields of fileselector.FileSelectorConfig, which FileUtils and the adapter
 * read, then opens the start folder. open refills the shared rows and remembers currentPath. Taps
 * on the up row, a folder or a file go up, descend or toggle that row's check box, and OK collects
 * the rows marked as selected.
 */
package fileselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calmetro.evtatia.R;

import fileselector.adapter.FileListAdapter;
import fileselector.files.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Browses folders from the caller's start path (never above its root path) and returns the
 * picked paths as the string list extra "result" (RESULT_OK). The caller's settings come in the
 * extra "fileConfig" (fileselector.config.FileSelectorConfig).
 */
public class FileSelectorActivity extends Activity {
	/**
	 * The same list instance is passed to the adapter, so it is cleared and refilled in place.
	 */
	private final List<HashMap<String, Object>> items = new ArrayList<>();
	private FileListAdapter adapter;
	private TextView pathView;
	private String currentPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhou_file_selector);
		fileselector.config.FileSelectorConfig config =
				(fileselector.config.FileSelectorConfig) getIntent().getSerializableExtra("fileConfig");
		if (config == null) config = new fileselector.config.FileSelectorConfig();
		FileSelectorConfig.rootPath = config.rootPath != null ? config.rootPath : "/";
		// Caller mode 1 (files) maps to 20, mode 2 (folders) maps to 10, and any other value maps
		// to 30, which the selection rules treat as both.
		FileSelectorConfig.selectMode = config.mode == 1 ? 20 : config.mode == 2 ? 10 : 30;
		if (config.suffix != null && config.suffix.length() > 0) {
			FileSelectorConfig.fileType = 0;
			// Only one leading dot is stripped: ".mp3" becomes "mp3" and "mp3" stays as it is.
			// fileType 0 makes the filter use customExtensions, and acceptMode true shows only
			// matching files.
			FileSelectorConfig.customExtensions = new String[] {config.suffix.replaceFirst("^\\.", "")};
			FileSelectorConfig.acceptMode = true;
		} else {
			// The static fields outlive an earlier selector, so fileType -1 is written here to
			// turn the filter off for this launch.
			FileSelectorConfig.fileType = -1;
		}

		pathView = (TextView) findViewById(R.id.zhou_file_path);
		ListView list = (ListView) findViewById(R.id.zhou_file_list);
		adapter = new FileListAdapter(this, items, true);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> item = items.get(position);
				// Type 30 is the go-up row and 10 is a folder. Any other row is a file, and its
				// check box toggles only when it is visible.
				int type = (Integer) item.get("type");
				if (type == 30) {
					openParent();
				} else if (type == 10) {
					open((String) item.get("path"));
				} else {
					CheckBox box = (CheckBox) view.findViewById(R.id.zhou_file_item_check);
					if (box.getVisibility() == View.VISIBLE) box.toggle();
				}
			}
		});
		findViewById(R.id.zhou_file_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.zhou_file_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> picked = new ArrayList<>();
				for (HashMap<String, Object> item : items) {
					// A row counts as picked when its "select" value equals the Integer 10086.
					// Calling equals on the boxed constant also copes with rows whose select is
					// null.
					if (Integer.valueOf(10086).equals(item.get("select"))) picked.add((String) item.get("path"));
				}
				// An empty selection keeps the screen open with a toast instead of returning an
				// empty result.
				if (picked.isEmpty()) {
					Toast.makeText(FileSelectorActivity.this, "请选择文件", Toast.LENGTH_SHORT).show();
					return;
				}
				setResult(RESULT_OK, new Intent().putStringArrayListExtra("result", picked));
				finish();
			}
		});

		String start = config.startPath != null ? config.startPath : Environment.getExternalStorageDirectory().getPath();
		// A start that does not begin with the root prefix, or is not an existing folder, falls
		// back to the root. For example, root /sdcard with start /data opens /sdcard.
		if (!start.startsWith(FileSelectorConfig.rootPath) || !new File(start).isDirectory()) {
			start = FileSelectorConfig.rootPath;
		}
		open(start);
	}

	/**
	 * On a null listing the toast is shown, and currentPath, the path label and the rows all stay
	 * on the previous folder.
	 */
	private void open(String path) {
		List<HashMap<String, Object>> entries = FileUtils.listFiles(path);
		if (entries == null) {
			Toast.makeText(this, "无法打开 " + path, Toast.LENGTH_SHORT).show();
			return;
		}
		currentPath = path;
		pathView.setText(path);
		items.clear();
		items.addAll(entries);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Does nothing when there is no parent or the parent lies outside rootPath, so the root is the
	 * top of the tree.
	 */
	private void openParent() {
		String parent = FileUtils.getParentPath(currentPath);
		if (parent != null && parent.startsWith(FileSelectorConfig.rootPath)) open(parent);
	}

	@Override
	public void onBackPressed() {
		// Back goes up one folder at a time. At the root, or before any folder has opened, it
		// leaves the screen as a cancel.
		if (currentPath == null || currentPath.equals(FileSelectorConfig.rootPath)) {
			super.onBackPressed();
		} else {
			openParent();
		}
	}
}
