/*
 * Empty class with no members; unlike its neighbours, it does not extend Entity.
 */
package com.gx.doudou.entity;

public class GoodsOrder {
}
