package com.tencent.stat.common;

/**
 * Stands in for the analytics SDK's device user record: a() the user id, b() the device's MAC
 * address, c() the user type (1 for a user first seen on this launch, else 0).
 */
public class m_2 {
	private final String userId;
	private final String mac;
	private final int type;

	public m_2(String userId, String mac, int type) {
		this.userId = userId;
		this.mac = mac;
		this.type = type;
	}

	public String a() {
		return userId;
	}

	public String b() {
		return mac;
	}

	public int c() {
		return type;
	}
}
