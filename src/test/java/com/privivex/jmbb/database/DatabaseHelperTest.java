package com.privivex.jmbb.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.privivex.jmbb.util.ArticleInfo;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
	private DatabaseHelper db;

	@Before
	public void storeTwoArticles() {
		db = new DatabaseHelper(RuntimeEnvironment.getApplication());
		for (String id : new String[]{"1", "2"}) {
			ArticleInfo article = new ArticleInfo();
			article.setId(id);
			article.setTitle("title " + id);
			db.insertArticle(article);
		}
	}

	@Test
	public void updateChangesOnlyTheRowWithThatId() {
		ContentValues values = new ContentValues();
		values.put("title", "changed");
		db.update("Article_Info", values, "9");
		db.update("Article_Info", values, "1");
		List<ArticleInfo> rows = db.getArticle();
		assertEquals("changed", rows.get(0).getTitle());
		assertEquals("title 2", rows.get(1).getTitle());
	}

	@Test
	public void delRemovesOnlyTheRowWithThatId() {
		db.del("9", "Article_Info");
		assertEquals(2, db.getArticle().size());
		db.del("1", "Article_Info");
		List<ArticleInfo> rows = db.getArticle();
		assertEquals(1, rows.size());
		assertEquals("2", rows.get(0).getId());
	}
}
