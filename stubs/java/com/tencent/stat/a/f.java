package com.tencent.stat.a;

/**
 * Stands in for the analytics SDK's event types; a() is the type's code written as "et".
 */
public enum f {
	SESSION_ENV(1), CUSTOM(1000);

	private final int code;

	f(int code) {
		this.code = code;
	}

	public int a() {
		return code;
	}
}
