/*
 * Declares an empty public class with no fields or methods.
 */
package com.gx.doudou.adapters;

public class aa {
	
}
