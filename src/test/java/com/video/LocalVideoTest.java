/*
 * Covers the local video list and the file browser, using files written under
 * Environment.getExternalStorageDirectory(). localList starts the main screen and takes the
 * ListView from the activity registered as "local". row, text and tapInRow read freshly built
 * adapter rows and the latest alert dialog. The tests cover filtering to video files, duration,
 * thumbnail, play, the detail toggle, delete and rename with their error cases, and browsing
 * folders in LocalFileActivity so the chosen path is reported back to SelectFilesActivity.
 */
package com.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fensanex.feifanyy.R;
import com.video.activity.LocalFileActivity;
import com.video.activity.MainV3Activity;
import com.video.activity.SelectFilesActivity;
import com.video.activity.VideoPlayerActivity;
import com.video.model.Video;
import com.video.model.VideoSource;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class LocalVideoTest extends AppTest {
	/**
	 * Every test file is placed under this directory, and the file browser is expected to open at
	 * it.
	 */
	private final File storage = Environment.getExternalStorageDirectory();

	private File video(String path) throws Exception {
		File file = new File(storage, path);
		// mkdirs lets nested paths such as Movies/clip.mp4 work. A single byte suffices because
		// the duration comes from ShadowMediaMetadataRetriever, not from the file.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[] { 1 });
		return file;
	}

	/** The local tab's list after the main screen opens. */
	private ListView localList() throws Exception {
		MainV3Activity main = startMain();
		// The list is read only after the main looper has idled, so work the local tab posts while
		// starting has run.
		idle();
		return main.getLocalActivityManager().getActivity("local").findViewById(R.id.jievideolistfile);
	}

	private static View row(ListView list, int position) {
		// A null convertView builds a new row on every call, so clicks and visibility checks must
		// use one View held in a variable, as the detail toggle does.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static AlertDialog tapInRow(ListView list, int button) {
		row(list, 0).findViewById(button).performClick();
		idle();
		// Returns null when no alert dialog has been shown in the test, which the missing file
		// case asserts.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void localTabListsVideosWithDurationAndThumbnailAndPlaysOne() throws Exception {
		File clip = video("Movies/clip.mp4");
		// notes.txt is not a video, so the expected count of 1 proves non-video files are filtered
		// out.
		video("notes.txt");
		// 125000 ms is 125 s, or 2 min 5 s, shown as "2 : 5" with the seconds not zero-padded.
		ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(),
				MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
		ListView list = localList();
		assertEquals(1, list.getAdapter().getCount());
		View row = row(list, 0);
		// The title is the file name without its extension.
		assertEquals("clip", text(row, R.id.video_title));
		assertEquals("2 : 5", text(row, R.id.video_time));
		assertNotNull(((ImageView) row.findViewById(R.id.video_img)).getDrawable());

		View detail = row.findViewById(R.id.video_detail);
		// Each click on the control area toggles the detail section: the first shows it, the
		// second hides it again.
		row.findViewById(R.id.video_control_rel).performClick();
		assertEquals(View.VISIBLE, detail.getVisibility());
		row.findViewById(R.id.video_control_rel).performClick();
		assertEquals(View.GONE, detail.getVisibility());

		row.findViewById(R.id.video_play).performClick();
		Intent player = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
		VideoSource source = (VideoSource) player.getSerializableExtra("videoSource");
		assertEquals("clip", source.getName());
		assertEquals(clip.getAbsolutePath(), source.getUrl());
	}

	@Test
	public void deleteAsksThenRemovesFileAndRow() throws Exception {
		File clip = video("a.mp4");
		ListView list = localList();
		AlertDialog ask = tapInRow(list, R.id.video_delete);
		// The file must survive while the confirmation is open; only the positive button deletes
		// it.
		assertTrue(clip.exists());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(clip.exists());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteOfAFileAlreadyGoneShowsPathError() throws Exception {
		File clip = video("a.mp4");
		ListView list = localList();
		// The file is removed after the list was built, so the row remains. Delete then shows the
		// path error toast without a dialog, and the row stays.
		clip.delete();
		assertNull(tapInRow(list, R.id.video_delete));
		assertEquals("视频文件路径错误", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());
	}

	private static void rename(ListView list, String name) {
		// Opens the rename dialog from the first row, types the name and confirms it.
		AlertDialog dialog = tapInRow(list, R.id.video_rename);
		((EditText) dialog.findViewById(R.id.rename_file)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void renameKeepsFolderAndExtension() throws Exception {
		// With "a.b.mp4", only the last extension is kept: " new " becomes "new.mp4", not
		// "new.b.mp4", with the spaces trimmed and the same folder.
		File clip = video("Movies/a.b.mp4");
		ListView list = localList();
		rename(list, " new ");
		File renamed = new File(clip.getParent(), "new.mp4");
		assertTrue(renamed.exists() && !clip.exists());
		// The adapter's Video item must point to the new path, not only the file on disk.
		assertEquals(renamed.getAbsolutePath(), ((Video) list.getAdapter().getItem(0)).getPath());
		assertEquals("new", text(row(list, 0), R.id.video_title));
	}

	@Test
	public void renameWithEmptyNameShowsToastAndKeepsFile() throws Exception {
		File clip = video("a.mp4");
		ListView list = localList();
		// A name of only spaces counts as empty: the toast appears, the file stays, and the title
		// is still "a".
		rename(list, "  ");
		assertEquals("新名字为空，请重新命名", ShadowToast.getTextOfLatestToast());
		assertTrue(clip.exists());
		assertEquals("a", text(row(list, 0), R.id.video_title));
	}

	@Test
	public void fileTabBrowsesFoldersAndShowsTheChosenPath() throws Exception {
		File clip = video("Movies/a.mp4");
		MainV3Activity main = startMain();
		click(main, R.id.main_tab_file);
		Activity select = main.getLocalActivityManager().getActivity("file");
		click(select, R.id.selectFilesBtn);
		Intent open = shadowOf(app).getNextStartedActivity();
		// Robolectric does not launch started activities, so the intent from selectFilesBtn is fed
		// to a LocalFileActivity built here.
		Activity files = Robolectric.buildActivity(LocalFileActivity.class, open).setup().get();
		ListView list = files.findViewById(R.id.itemlist);
		View screen = files.getWindow().getDecorView();
		assertEquals(storage.getAbsolutePath(), text(screen, R.id.category_line));

		shadowOf(list).performItemClick(indexOf(list, "Movies"));
		assertEquals(clip.getParent(), text(screen, R.id.category_line));
		// Inside a subfolder the ".." entry is row 0, and clicking it goes back up to the storage
		// root.
		assertEquals(0, indexOf(list, ".."));
		shadowOf(list).performItemClick(0);
		assertEquals(storage.getAbsolutePath(), text(screen, R.id.category_line));

		shadowOf(list).performItemClick(indexOf(list, "Movies"));
		// Picking a file must finish the browser, and after idle SelectFilesActivity shows the
		// absolute path with a "Path:" prefix.
		shadowOf(list).performItemClick(indexOf(list, "a.mp4"));
		idle();
		assertTrue(files.isFinishing());
		assertEquals("Path:" + clip.getAbsolutePath(), text(select.getWindow().getDecorView(), R.id.filepath));

		// Destroying the file tab must leave no receiver of SelectFilesActivity registered, so the
		// count must fall to zero.
		main.getLocalActivityManager().destroyActivity("file", true);
		assertEquals(0, receiversOf(SelectFilesActivity.class));
	}

	/**
	 * Linear search by the name text of each freshly built row; an AssertionError naming the entry
	 * fails the test if it is absent.
	 */
	private static int indexOf(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(text(row(list, i), R.id.name)))
				return i;
		}
		throw new AssertionError(name + " not listed");
	}
}
