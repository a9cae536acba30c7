/*
 * Checks that PriceUtil shows an amount in fen in the main unit, inside the string resource of
 * currency code 1, 2 or 3. It returns null for any other code and for a month count below one.
 * Trailing zeros are dropped: 2000 gives "20" and 1990 gives "19.9".
 */
package com.pelnoren.audiobook.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.pelnoren.audiobook.R;
import com.pelnoren.audiobook.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PriceUtilTest {

	@BeforeClass
	public static void server() { TestServer.get(); }

	@Test
	public void priceIsFenInTheMainUnitOfEachCurrency() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals(ctx.getString(R.string.shop_item_price_rmb, "19.9"), PriceUtil.getPrice(ctx, 1, 1990));
		assertEquals(ctx.getString(R.string.shop_item_price_tw, "20"), PriceUtil.getPrice(ctx, 2, 2000));
		assertEquals(ctx.getString(R.string.shop_item_price_usd, "123.45"), PriceUtil.getPrice(ctx, 3, 12345));
		// Code 4 lies outside the three currencies and yields null.
		assertNull(PriceUtil.getPrice(ctx, 4, 1990));
	}

	@Test
	public void perMonthPriceDividesByMonthsAndNeedsAPositiveCount() {
		Context ctx = RuntimeEnvironment.getApplication();
		// 1000 fen is 10 in the main unit; over 3 months that is 3.333…, shown as "3.33". 15000
		// over 12 months is 12.5.
		assertEquals(ctx.getString(R.string.shop_item_price_rmb_per_month, "3.33"), PriceUtil.getPricePerMonth(ctx, 1, 1000, 3));
		assertEquals(ctx.getString(R.string.shop_item_price_tw_per_month, "12.5"), PriceUtil.getPricePerMonth(ctx, 2, 15000, 12));
		assertEquals(ctx.getString(R.string.shop_item_price_usd_per_month, "10"), PriceUtil.getPricePerMonth(ctx, 3, 1000, 1));
		assertNull(PriceUtil.getPricePerMonth(ctx, 1, 1000, 0));
		assertNull(PriceUtil.getPricePerMonth(ctx, 1, 1000, -1));
	}
}
