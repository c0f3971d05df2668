/*
 * Exercises the post editor end to end. publishPost opens it from the forum tab and checks that
 * the new post heads the newest list. publishChecks trips each length and blank check, telling
 * local refusals, which toast at once, from the server's, which need a wait. The photo test fills
 * the grid from the camera and a faked album, deletes one photo, previews one, makes the upload
 * fail by pointing the image server at a closed port, then reads the post back through a Peer and
 * fetches each uploaded image.
 */
package com.pelvano.palmwenzhou;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvano.palmwenzhou.activity.ImageChooseBaseActivity;
import com.pelvano.palmwenzhou.activity.ImagesActivity;
import com.pelvano.palmwenzhou.activity.MainForumActivity;
import com.pelvano.palmwenzhou.activity.PhotoPreviewActivity;
import com.pelvano.palmwenzhou.activity.PublicPostActivity;
import com.pelvano.palmwenzhou.adapter.HackyViewPager;
import com.pelvano.palmwenzhou.config.GlobalConfig;
import com.pelvano.palmwenzhou.model.YmPost;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/** F7, F8: publish a post, with photos from the camera and the album. */
public class PublishTest extends AppTestBase {

	/** F7: "发帖" on the forum tab opens the editor; the new post tops the newest list. */
	@Test
	public void publishPost() {
		MainForumActivity forum = tab(newUserThroughApp(), R.id.sect_forum, MainForumActivity.class);
		waitFor(AppTestBase::settled); // the user sees the forum's first page before posting
		click(forum, R.id.btn_create_post);
		PublicPostActivity pub = follow(forum, PublicPostActivity.class);
		assertEquals("发帖子", text(pub, R.id.title_name));
		type(pub, R.id.et_post_title, "新帖");
		type(pub, R.id.et_post_content, "新帖的内容");
		click(pub, R.id.title_save);
		waitFor(pub::isFinishing);
		assertEquals("发布成功", toast());

		ListView lv = forum.findViewById(R.id.lv_forums);
		// Switches the forum list to newest first, where the new post must come first.
		click(forum, R.id.layout_type_newc);
		waitFor(() -> !rows(lv).isEmpty() && "新帖".equals(((YmPost) rows(lv).get(0)).subject));
	}

	/** F7: the editor's checks, and the server's refusal of a blank body shown as it comes. */
	@Test
	public void publishChecks() {
		newUserThroughApp();
		PublicPostActivity pub = open(PublicPostActivity.class, null).get();
		// 126 characters is one over the 125 limit; the toast is asserted without waiting, so this
		// check runs before any request.
		type(pub, R.id.et_post_title, "题".repeat(126));
		click(pub, R.id.title_save);
		assertEquals("标题最大长度为125个字符", toast());
		type(pub, R.id.et_post_title, "题");
		// Whitespace-only content passes the editor's own checks and goes to the server, which
		// refuses it; the wait also covers title_save becoming clickable again.
		type(pub, R.id.et_post_content, "   ");
		click(pub, R.id.title_save);
		waitFor(() -> "请输入内容".equals(toast()) && pub.findViewById(R.id.title_save).isClickable());
		// 1001 characters is one over the 1000 limit, again refused locally.
		type(pub, R.id.et_post_content, "文".repeat(1001));
		click(pub, R.id.title_save);
		assertEquals("帖子内容最大长度为1000个字符", toast());
		// Empty content is refused locally, so the toast is already there without a wait.
		type(pub, R.id.et_post_content, "");
		click(pub, R.id.title_save);
		assertEquals("请输入内容", toast());
		assertFalse(pub.isFinishing());
	}

	/** F8: a camera photo and an album photo are attached, one removed, shown, uploaded, published. */
	@Test
	public void attachPhotosFromCameraAndAlbum() throws Exception {
		File a1 = writePicture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album1.png"));
		// Arrays.copyOf pads the PNG bytes with zeros up to 120 KB.
		byte[] big = Arrays.copyOf(PNG, 120 * 1024); // over 100 KB: the editor compresses it for upload
		Files.write(a1.toPath(), big);
		File a2 = writePicture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album2.png"));
		// Registers both files as the album's pictures for ImagesActivity to list.
		gallery(a1.getPath(), a2.getPath());
		newUserThroughApp();
		// The controller is kept so the editor can be paused while the album is on top and resumed
		// afterwards.
		ActivityController<PublicPostActivity> controller = open(PublicPostActivity.class, null);
		PublicPostActivity pub = controller.get();
		GridView grid = pub.findViewById(R.id.iv_upload);

		tapRow(grid, 0);
		clickInPopup(R.id.item_popupwindows_camera);
		takePicture(pub);
		// Cell 0 was the add cell; after the camera photo there are two cells, the photo and the
		// add cell, now at 1.
		assertEquals(2, grid.getAdapter().getCount());

		tapRow(grid, 1);
		clickInPopup(R.id.item_popupwindows_Photo);
		controller.pause();
		ImagesActivity album = follow(pub, ImagesActivity.class);
		GridView pictures = album.findViewById(R.id.gridview);
		assertEquals(2, pictures.getAdapter().getCount());
		tapRow(pictures, 0);
		tapRow(pictures, 1);
		click(album, R.id.title_save);
		assertTrue(album.isFinishing());
		controller.resume();
		// Four cells: the camera photo, the two album photos and the add cell.
		assertEquals(4, grid.getAdapter().getCount());

		// Deleting position 2 removes the second album photo and leaves the camera photo and a1 in
		// checkList.
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.btn_delete).performClick();
		assertEquals(2, ImageChooseBaseActivity.checkList.size());
		assertEquals(a1.getPath(), ImageChooseBaseActivity.checkList.get(1).imgPath);

		tapRow(grid, 1);
		PhotoPreviewActivity preview = follow(pub, PhotoPreviewActivity.class);
		HackyViewPager pager = preview.findViewById(R.id.img_view_pager);
		assertEquals(1, pager.getAdapter().getCount());
		waitFor(() -> pager.getChildCount() == 1 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);

		type(pub, R.id.et_post_title, "带图");
		type(pub, R.id.et_post_content, "两张图");
		String images = GlobalConfig.SERVER_IMAGE;
		// Port 1 refuses the connection, so the upload fails; the saved address is restored before
		// the retry.
		GlobalConfig.SERVER_IMAGE = "http://127.0.0.1:1/"; // the upload fails, then the user taps again
		click(pub, R.id.title_save);
		waitFor(() -> settled() && pub.findViewById(R.id.title_save).isClickable());
		GlobalConfig.SERVER_IMAGE = images;
		type(pub, R.id.et_post_content, "");
		click(pub, R.id.title_save);
		waitFor(() -> settled() && pub.findViewById(R.id.title_save).isClickable());
		assertEquals("请输入内容", toast());
		type(pub, R.id.et_post_content, "   "); // the server refuses it, then the user taps again
		click(pub, R.id.title_save);
		waitFor(() -> settled() && pub.findViewById(R.id.title_save).isClickable());
		type(pub, R.id.et_post_content, "两张图");
		click(pub, R.id.title_save);
		waitFor(pub::isFinishing);
		assertEquals("发布成功", toast());
		// The post is read back through a Peer from the newest list to get its stored image field.
		JSONArray rows = resultRows(peer().call("api/Bbs_findPostList", "pageNumber", "1", "pageSize", "10",
				"orderBy", "new_desc", "isTop", "0"));
		String image = null;
		for (int i = 0; i < rows.length(); i++) {
			if ("带图".equals(rows.getJSONObject(i).getString("subject"))) {
				image = rows.getJSONObject(i).getString("image");
			}
		}
		// The image field holds the uploaded URLs joined by commas, one per photo kept.
		String[] urls = image.split(",");
		assertEquals(2, urls.length);
		for (String url : urls) {
			assertTrue(url.contains("YM0000"));
			// Each URL is fetched with its YM0000 part swapped for 240X240, and a non-empty body
			// is expected.
			HttpURLConnection c = (HttpURLConnection) new URL(url.replace("YM0000", "240X240")).openConnection();
			try (InputStream in = c.getInputStream()) {
				assertTrue(in.readAllBytes().length > 0);
			}
		}
		// The compressed upload must leave the original album file byte for byte as it was.
		assertArrayEquals(big, Files.readAllBytes(a1.toPath()));
	}
}
