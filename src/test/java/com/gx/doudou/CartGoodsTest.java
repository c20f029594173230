/*
 * Tests the static CartGoods store on its own, without any screen. Goods are added by id with
 * shop, name, count and unit price; the store merges lines with the same goods id and answers
 * per-shop lists in the order shops were first added. Totals are rounded to cents.
 */
package com.gx.doudou;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.gx.doudou.base.CartGoods;

/** The cart the shop screens fill and the cart screen shows grouped by shop. */
@RunWith(RobolectricTestRunner.class)
public class CartGoodsTest {

	@Before
	public void emptyCart() {
		// The cart is static and outlives a test, so each test starts from an empty cart.
		CartGoods.ClearCart();
	}

	@Test
	public void addingMergesGoodsAndGroupsThemByShop() {
		CartGoods.AddGoodsToCart("g1", "b1", "甲店", "苹果", 2, 2.5);
		CartGoods.AddGoodsToCart("g2", "b2", "乙店", "米", 1, 10.0);
		// Same goods id again: its count grows to 5 and no new line is added.
		CartGoods.AddGoodsToCart("g1", "b1", "甲店", "苹果", 3, 2.5);
		CartGoods.AddGoodsToCart("g3", "b1", "甲店", "梨", 1, 1.0);
		// getAllGoodsCount counts lines (3), while GetAllGoodsCount adds up counts: 5 + 1 + 1 = 7.
		assertEquals(3, CartGoods.getAllGoodsCount());
		assertEquals(7, CartGoods.GetAllGoodsCount());
		assertEquals(asList("b1", "b2"), CartGoods.GetAllBizID());
		assertEquals(asList("甲店", "乙店"), CartGoods.GetAllBizName());
		assertEquals(asList("g1", "g3"), CartGoods.GetAllGoodsBiz("b1"));
		assertEquals(asList("苹果", "梨"), CartGoods.GetAllGoodsBizName("b1"));
		assertEquals(asList(5, 1), CartGoods.GetAllGoodsCount("b1"));
		assertEquals(asList(2.5, 1.0), CartGoods.getAllGoodsUnitPrice("b1"));
		// Shop b1: 5 × 2.5 + 1 × 1.0 = 13.5; the whole cart adds b2's 10.0 for 23.5.
		assertEquals(13.5, CartGoods.getTotalPrice("b1"), 0);
		assertEquals(23.5, CartGoods.getAllTotalPrice(), 0);
		// deleting part, then all that is held
		assertTrue(CartGoods.DelGoodsFromCart("g1", 2));
		// Taking 2 of 5 leaves 3, and taking those 3 removes the line.
		assertTrue(CartGoods.DelGoodsFromCart("g1", 3));
		assertEquals(asList("g3"), CartGoods.GetAllGoodsBiz("b1"));
	}

	@Test
	public void totalsAreRoundedHalfUpToCents() {
		CartGoods.AddGoodsToCart("g1", "b1", "甲店", "糖", 1, 0.1);
		CartGoods.AddGoodsToCart("g2", "b1", "甲店", "盐", 1, 0.2);
		CartGoods.AddGoodsToCart("g3", "b2", "乙店", "茶", 1, 1.125);
		// As doubles, 0.1 + 0.2 is 0.30000000000000004; the total is rounded to 0.3, and a delta
		// of 0 demands exactly that.
		assertEquals(0.3, CartGoods.getTotalPrice("b1"), 0);
		// 1.125 is exact in binary, so this shows half-up rounding to 1.13, not half-even to 1.12.
		assertEquals(1.13, CartGoods.getTotalPrice("b2"), 0);
	}

	/** The cart screen deletes a line by rebuilding the cart from its lists, and clears it after an order. */
	@Test
	public void rebuildingReplacesTheCartAndClearingEmptiesIt() {
		CartGoods.AddGoodsToCart("g1", "b1", "甲店", "苹果", 2, 2.5);
		CartGoods.AddGoodsToCart("g2", "b2", "乙店", "米", 1, 10.0);
		// Parallel lists: shop ids and names, then for each shop its goods ids, names, counts and
		// prices; the call replaces the whole cart, so b2 is gone.
		CartGoods.initCart(asList("b1"), asList("甲店"), asList(asList("g1")), asList(asList("苹果")),
				asList(asList(4)), asList(asList(2.5)));
		assertEquals(asList("b1"), CartGoods.GetAllBizID());
		assertEquals(4, CartGoods.GetAllGoodsCount());
		// 4 × 2.5 = 10.0.
		assertEquals(10.0, CartGoods.getAllTotalPrice(), 0);
		CartGoods.ClearCart();
		assertEquals(0, CartGoods.GetAllGoodsCount());
		assertEquals(0.0, CartGoods.getAllTotalPrice(), 0);
		assertTrue(CartGoods.GetAllBizID().isEmpty());
	}
}
