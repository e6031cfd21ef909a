package com.privivex.jmbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privivex.jmbb.database.DatabaseHelper;
import com.privivex.jmbb.util.AdInfo;
import com.privivex.jmbb.util.ArticleInfo;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/** Launches MainActivity against the content stand-in, stubs/ContentServer.java, and checks what it shows. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static Process server;
	private static final List<String[]> ARTICLES = rows("stubs/articles.tsv"); // id, title, counter, picture, url
	private static final List<String[]> ADS = rows("stubs/ads.tsv"); // id, type, name, picture, url

	@BeforeClass
	public static void startServer() throws Exception {
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/ContentServer.java").inheritIO().start();
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			try (Socket socket = new Socket("127.0.0.1", 80)) {
				return;
			} catch (IOException e) {
				assertTrue("content stand-in did not start", System.currentTimeMillis() < end);
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.destroy();
		server.waitFor();
	}

	@Test
	public void launchShowsFirstPageUnderTheAdsAndStoresIt() throws Exception {
		MainActivity activity = launch();
		ListView list = activity.findViewById(R.id.NewList);
		assertEquals(1 + 20 + 1, list.getAdapter().getCount());
		assertEquals(5, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
		for (int i = 0; i < 20; i++) {
			View row = list.getAdapter().getView(i + 1, null, list);
			assertEquals(ARTICLES.get(i)[1], text(row, R.id.NewItemTitle));
			assertEquals(ARTICLES.get(i)[2] + "点击", text(row, R.id.NewItemCounter));
		}
		List<String> stored = new ArrayList<String>();
		for (ArticleInfo article : new DatabaseHelper(activity).getArticle()) {
			stored.add(article.getId());
		}
		assertEquals(ARTICLES.subList(0, 20).stream().map(a -> a[0]).toList(), stored);
	}

	@Test
	public void secondLaunchStoresNothingTwice() throws Exception {
		launch();
		DatabaseHelper db = new DatabaseHelper(launch());
		assertEquals(20, db.getArticle().size());
		assertEquals(5, db.getAd().size());
	}

	@Test
	public void offlineLaunchShowsTheCache() throws Exception {
		launch();
		stopServer();
		try {
			MainActivity activity = launch();
			assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
			ListView list = activity.findViewById(R.id.NewList);
			assertEquals(0, list.getFooterViewsCount());
			assertEquals(1 + 20, list.getAdapter().getCount());
			assertEquals(ARTICLES.get(0)[1], text(list.getAdapter().getView(1, null, list), R.id.NewItemTitle));
			assertEquals(5, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
		} finally {
			startServer();
		}
	}

	@Test
	public void adCarouselFollowsTheSelectedPageAndAdvancesByItself() throws Exception {
		MainActivity activity = launch();
		ViewPager pager = activity.findViewById(R.id.viewPager);
		pager.setCurrentItem(3);
		assertEquals(ADS.get(3)[2], ((TextView) activity.findViewById(R.id.adTitle)).getText().toString());
		assertEquals(R.drawable.dot_focused, shadowOf(activity.findViewById(R.id.v_dot3).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.dot_normal, shadowOf(activity.findViewById(R.id.v_dot0).getBackground()).getCreatedFromResId());
		waitFor(() -> pager.getCurrentItem() == 4);
	}

	@Test
	public void scrollingToTheLastArticleAppendsOnePageAtATimeUntilAShortOne() throws Exception {
		MainActivity activity = launch();
		ListView list = activity.findViewById(R.id.NewList);
		OnScrollListener listener = shadowOf(list).getOnScrollListener();
		listener.onScroll(list, 12, 10, 22);
		// Stopping at the bottom twice before the next page is back asks for that page once.
		listener.onScrollStateChanged(list, OnScrollListener.SCROLL_STATE_IDLE);
		listener.onScrollStateChanged(list, OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list.getAdapter().getCount() > 1 + 20 + 1);
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1 + 40 + 1, list.getAdapter().getCount());
		assertEquals(ARTICLES.get(39)[1], text(list.getAdapter().getView(40, null, list), R.id.NewItemTitle));
		listener.onScroll(list, 32, 10, 42);
		listener.onScrollStateChanged(list, OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(1 + 45, list.getAdapter().getCount());
		assertEquals(ARTICLES.get(44)[1], text(list.getAdapter().getView(45, null, list), R.id.NewItemTitle));
	}

	@Test
	public void settingsIsInTheMenuAndHandled() throws Exception {
		MainActivity activity = launch();
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
	}

	@Test
	public void tappingAnArticleShowsAndSharesIt() throws Exception {
		MainActivity activity = launch();
		ListView list = activity.findViewById(R.id.NewList);
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1 + 20, 1 + 20);
		assertNull("the ad header and the load-more footer are no articles", shadowOf(activity).getNextStartedActivity());
		String[] article = ARTICLES.get(2);
		list.performItemClick(null, 3, 3);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		String picture = ImageLoader.getInstance().getDiscCache().get(article[3]).getPath();
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(article[1], intent.getStringExtra("title"));
		assertEquals(picture, intent.getStringExtra("picturePath"));

		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView webView = page.findViewById(R.id.webView);
		assertEquals(article[4], shadowOf(webView).getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertEquals(article[1], page.getTitle().toString());
		shadowOf(page).clickMenuItem(R.id.share);
		Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(article[1] + " " + article[4], share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(new File(picture)), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void tappingEachAdOpensItsPage() throws Exception {
		MainActivity activity = launch();
		for (int i = 0; i < 5; i++) {
			assertEquals(ADS.get(i)[4], tapAd(activity, i));
		}
	}

	@Test
	public void offlineCarouselShowsTheStoredAdsUpToFive() throws Exception {
		DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		stopServer();
		try {
			store(db, ADS.subList(0, 3));
			MainActivity activity = launch();
			assertEquals(3, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
			assertEquals(ADS.get(2)[4], tapAd(activity, 2));
			store(db, ADS.subList(3, 6));
			activity = launch();
			assertEquals(5, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
			assertEquals(ADS.get(4)[4], tapAd(activity, 4));
		} finally {
			startServer();
		}
	}

	@Test
	public void titleButtonsOpenBestAndPlay() throws Exception {
		MainActivity activity = launch();
		activity.findViewById(R.id.TitleLeft).performClick();
		assertEquals("http://content.example/jmbb/best.php", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
		activity.findViewById(R.id.UserCenter).performClick();
		assertEquals("http://content.example/jmbb/play.php", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
	}

	/** Starts MainActivity as its host does and waits until its articles and ads are shown. */
	private static MainActivity launch() throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.NewList);
		ViewPager pager = activity.findViewById(R.id.viewPager);
		waitFor(() -> list.getAdapter() != null && pager.getAdapter() != null);
		return activity;
	}

	/** Shows ad i in the carousel, taps it and returns the url of the page that it opens. */
	private static String tapAd(MainActivity activity, int i) {
		ViewPager pager = activity.findViewById(R.id.viewPager);
		pager.setCurrentItem(i, false);
		shadowOf(Looper.getMainLooper()).idle();
		for (int c = 0; c < pager.getChildCount(); c++) {
			if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
				pager.getChildAt(c).performClick();
			}
		}
		return shadowOf(activity).getNextStartedActivity().getStringExtra("url");
	}

	private static void store(DatabaseHelper db, List<String[]> ads) {
		for (String[] row : ads) {
			AdInfo ad = new AdInfo();
			ad.setId(row[0]);
			ad.setName(row[2]);
			ad.setPictureUrl(row[3]);
			ad.setUrl(row[4]);
			db.insertAd(ad);
		}
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static List<String[]> rows(String file) {
		try {
			return Files.readAllLines(Path.of(file)).stream().map(line -> line.split("\t")).toList();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
