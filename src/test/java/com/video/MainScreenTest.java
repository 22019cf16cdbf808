/*
 * Checks the main screen in three areas. Radio buttons switch the four tab screens. The coin
 * balance, kept in Constant.ConValue.totalMoney and shown in R.id.point, starts from the DevInit
 * balance and follows the money broadcasts. The banner RollViewPager is filled from the served
 * list. launchMain reaches MainV3Activity through LoadActivity with the update check answering
 * status "0", keeping the ActivityController so a test can destroy the screen. send idles after
 * broadcasting, so receivers run before the assertions.
 */
package com.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dlnetwork.DevInit;
import com.fensanex.feifanyy.R;
import com.video.activity.GroupActivity;
import com.video.activity.LoadActivity;
import com.video.activity.LocalVideoActivity;
import com.video.activity.MainV3Activity;
import com.video.activity.MoreActivity;
import com.video.activity.NetVideoActivity;
import com.video.activity.SelectFilesActivity;
import com.video.tool.Constant;
import com.video.tool.RollViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

public class MainScreenTest extends AppTest {

	@Test
	public void radioButtonsSwitchBetweenTheFourTabScreens() throws Exception {
		MainV3Activity main = startMain();
		assertTrue(main.getCurrentActivity() instanceof LocalVideoActivity);
		click(main, R.id.main_tab_file);
		assertTrue(main.getCurrentActivity() instanceof SelectFilesActivity);
		click(main, R.id.main_tab_net);
		// The net tab hosts a GroupActivity whose own current screen must be NetVideoActivity.
		assertTrue(main.getCurrentActivity() instanceof GroupActivity);
		assertTrue(groupScreen() instanceof NetVideoActivity);
		click(main, R.id.main_tab_more);
		assertTrue(main.getCurrentActivity() instanceof MoreActivity);
		click(main, R.id.main_tab_local);
		assertTrue(main.getCurrentActivity() instanceof LocalVideoActivity);
	}

	@Test
	public void balanceComesFromTheSdkAndFollowsTheBroadcastsUntilTheScreenGoes() throws Exception {
		// The SDK balance is set before launch, so the screen shows it from the start.
		DevInit.setBalance(300);
		ActivityController<MainV3Activity> controller = launchMain();
		MainV3Activity main = controller.get();
		assertBalance(main, 300);
		// A set broadcast replaces the balance (300 becomes 50); a give broadcast adds to it (50 +
		// 20 = 70).
		send(new Intent(Constant.ConValue.ACTION_SET_TOTAL_MONEY).putExtra("setMoney", 50));
		assertBalance(main, 50);
		send(new Intent(Constant.ConValue.ACTION_GIVE_MONEY).putExtra("giveMoney", 20));
		assertBalance(main, 70);
		// After a spend the SDK already holds the new balance; the screen asks it again.
		DevInit.setBalance(100);
		// The expected 100, rather than 70 − 200 = −130, shows that the spendMoney extra is not
		// subtracted.
		send(new Intent(Constant.ConValue.ACTION_SPEND_MONEY).putExtra("spendMoney", 200));
		assertBalance(main, 100);

		click(main, R.id.addPoints);
		assertEquals("积分墙", ShadowToast.getTextOfLatestToast());

		// After destroy, a set broadcast of 5 must leave totalMoney at 100, proving the receiver
		// was unregistered.
		controller.pause().stop().destroy();
		send(new Intent(Constant.ConValue.ACTION_SET_TOTAL_MONEY).putExtra("setMoney", 5));
		assertEquals(100, Constant.ConValue.totalMoney);
	}

	@Test
	public void bannerShowsTheServersImagesAndStopsOnceAdsAreCleared() throws Exception {
		// A real PNG is copied into www so the banner's picture URL returns a decodable image.
		Files.copy(new File("stubs/www/banner.png").toPath(), new File(www, "banner.png").toPath());
		serve("upvod/video/splb/splbjson", "{\"list\":["
				+ "{\"picture\":\"http://img.example/banner.png\",\"status\":\"1\",\"medium\":\"http://ad.example/\"},"
				+ "{\"picture\":\"http://img.example/banner.png\",\"status\":\"0\"}]}");
		MainV3Activity main = startMain();
		LinearLayout banner = (LinearLayout) main.findViewById(R.id.myviewpagerto);
		RollViewPager roll = (RollViewPager) banner.getChildAt(0);
		// Both entries become pages, whatever their status, so the count is 2.
		assertEquals(2, roll.getAdapter().getCount());
		ImageView image = (ImageView) roll.getChildAt(0).findViewById(R.id.main_image);
		// The image arrives asynchronously, outside what idling alone delivers, so the test polls
		// with real sleeps: up to 200 × 50 ms = 10 s, idling each time.
		for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		assertNotNull(image.getDrawable());
		// After 4600 ms of looper time, the pager must have rolled from page 0 to page 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4600));
		assertEquals(1, roll.getCurrentItem());

		// A spend broadcast with isDoClear hides the banner, and 10000 ms more with the page still
		// at 1 shows the rolling has stopped.
		send(new Intent(Constant.ConValue.ACTION_SPEND_MONEY).putExtra("isDoClear", true));
		assertEquals(View.GONE, banner.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
		assertEquals(1, roll.getCurrentItem());
	}

	private ActivityController<MainV3Activity> launchMain() throws Exception {
		// Status "0" means no update is due, so LoadActivity goes straight on to the main screen.
		serve("upvod/flyydlup/gx/tjson", "{\"status\":\"0\"}");
		Robolectric.buildActivity(LoadActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(app).getNextStartedActivity();
		// Building from the started intent gives MainV3Activity exactly what LoadActivity sent.
		return Robolectric.buildActivity(MainV3Activity.class, next).setup();
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		idle();
	}

	private static void assertBalance(MainV3Activity main, int coins) {
		assertEquals(coins, Constant.ConValue.totalMoney);
		// The label is the coin count followed by a fixed suffix.
		assertEquals(coins + "金币", ((TextView) main.findViewById(R.id.point)).getText().toString());
	}
}
