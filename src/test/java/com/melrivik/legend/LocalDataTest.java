/*
 * Exercises the local database helper. Each call to LegendApp returns the same helper instance,
 * and four tables keep rows stored by id. A call to onUpgrade leaves all four tables empty but
 * still usable for new rows.
 */
package com.melrivik.legend;

import com.melrivik.legend.context.LegendApp;
import com.melrivik.legend.database.DataHelper;
import com.melrivik.legend.ui.model.HistoryModel;
import com.melrivik.legend.ui.model.JHistoryModel;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class LocalDataTest extends AppHarness {

	@Test
	public void fourTablesKeepTheirRowsUntilAnUpgradeRebuildsThem() throws Exception {
		DataHelper helper = LegendApp.getDataHelper(app());
		assertSame(helper, LegendApp.getDataHelper(app()));
		storeBook(101, "山海行记", 0);
		storeIssue(501, "文学月刊 第5期", 3);
		// There are two history rows for book 101. createOrUpdate replaces the row with the same
		// id rather than adding one, so the later cid 1002 is the one read back.
		helper.getHistoryDao().createOrUpdate(new HistoryModel(101, 1001));
		helper.getHistoryDao().createOrUpdate(new HistoryModel(101, 1002));
		helper.getJHistoryDao().createOrUpdate(new JHistoryModel(501, 5002));

		assertEquals(1002, helper.getHistoryDao().queryForId("101").getCid());
		assertEquals(5002, helper.getJHistoryDao().queryForId("501").getCid());
		assertEquals("山海行记", helper.getFavouriteDao().queryForId("101").getBook_name());
		assertEquals(3, helper.getFavJournalDao().queryForId("501").getFid());

		// Runs the upgrade from version 2 to 3 by hand. The store after it shows that the tables
		// exist again, not just that they are empty.
		helper.onUpgrade(helper.getWritableDatabase(), helper.getConnectionSource(), 2, 3);
		assertEquals(0, helper.getFavouriteDao().countOf() + helper.getFavJournalDao().countOf()
				+ helper.getHistoryDao().countOf() + helper.getJHistoryDao().countOf());
		storeBook(102, "星河旧梦", 0);
		assertEquals(1, helper.getFavouriteDao().countOf());
	}
}
