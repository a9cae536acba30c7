package com.pelnoren.audiobook.controller.activity.read;

import static com.pelnoren.audiobook.AppFlow.*;
import static com.pelnoren.audiobook.controller.activity.read.ReadTest.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.TestServer;
import com.pelnoren.audiobook.app.utils.config.BaseConfig;
import com.pelnoren.audiobook.controller.activity.user.GoldenRechargeActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A paid chapter with too few coins: the buy panel sends the reader to recharge. Its own JVM, as the
 * panel starts recharge from BaseApplication's context, which is the first test's application.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadRechargeTest {
	@BeforeClass
	public static void server() { TestServer.get(); }

	@Before
	public void setUp() throws Exception {
		reset();
		BaseConfig.app().setShowGuide(true);
	}

	@Test
	public void withTooFewCoinsTheBuyPanelOpensRecharge() throws Exception {
		session(POOR, 2);
		BaseConfig.user().setPageMode(0);
		Activity read = reader(3, "Chapter 1: The Borrowed House");
		tap(R.id.middle_space_view);
		tap(R.id.catalog_tv);
		for (View v : texts(read.findViewById(R.id.cl_root_view), "Chapter 4: Blossom Week")) {
			((View) v.getParent()).performClick();
		}
		tap(R.id.buy_chapter_tv);
		await(() -> shows(find(R.id.buy_btn).getRootView(), "Not enough coins"));
		tap(R.id.buy_btn);
		assertEquals(GoldenRechargeActivity.class.getName(), next().getComponent().getClassName());
		assertEquals(10, TestServer.get().user("9002").getInt("coin"));
	}
}
