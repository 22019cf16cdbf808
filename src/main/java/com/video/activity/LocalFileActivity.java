/*
 * Lets the user walk the external storage tree, starting at its root, and pick one file. onCreate
 * builds the views and shows the root. Each tap on a folder relists through showFolder, which
 * refills the files list and the adapter rows in the same order. A tap on a file broadcasts its
 * absolute path under SEND_PATH, in the "path" extra, and finishes the screen.
 */
package com.video.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fensanex.feifanyy.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Browses the folders of the storage; choosing a file sends its path to SelectFilesActivity.
 */
public class LocalFileActivity extends Activity {
	private static final String SEND_PATH = "njupt.zhb.sendpath";
	private File root = Environment.getExternalStorageDirectory();
	/**
	 * Holds the File behind each visible row at the same index as the adapter's rows, so a tap
	 * position maps straight to a File; showFolder clears and refills both together.
	 */
	private List<File> files = new ArrayList<File>();
	private ListView listView;
	private TextView pathView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.files);
		pathView = (TextView) findViewById(R.id.category_line);
		listView = (ListView) findViewById(R.id.itemlist);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = files.get(position);
				if (file.isDirectory()) {
					showFolder(file);
				} else {
					sendBroadcast(new Intent(SEND_PATH).putExtra("path", file.getAbsolutePath()));
					finish();
				}
			}
		});
		showFolder(root);
	}

	/**
	 * Lists a folder, folders first; below the storage root the first row leads back up.
	 */
	private void showFolder(File folder) {
		pathView.setText(folder.getAbsolutePath());
		files.clear();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		// The up row is left out at the root itself, so browsing can't climb above the storage
		// directory.
		if (!folder.equals(root)) {
			files.add(folder.getParentFile());
			rows.add(row(R.drawable.directory, "..", folder.getParent()));
		}
		// listFiles gives null for an unreadable folder, and the list then holds only the up row.
		File[] children = folder.listFiles();
		if (children != null) {
			// Sorting by pathname and then making two passes puts folders first and files after,
			// each group in name order: folders b and d with files a.txt and c.mp4 list as b, d,
			// a.txt, c.mp4.
			Arrays.sort(children);
			for (File child : children) {
				if (child.isDirectory()) {
					files.add(child);
					rows.add(row(R.drawable.directory, child.getName(), child.getAbsolutePath()));
				}
			}
			for (File child : children) {
				if (child.isFile()) {
					files.add(child);
					rows.add(row(R.drawable.file, child.getName(), child.getAbsolutePath()));
				}
			}
		}
		listView.setAdapter(new SimpleAdapter(this, rows, R.layout.file_row,
				new String[] { "img", "name", "desc" }, new int[] { R.id.img, R.id.name, R.id.desc }));
	}

	private Map<String, Object> row(int icon, String name, String path) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("img", icon);
		row.put("name", name);
		row.put("desc", path);
		return row;
	}
}
