package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stands in for the Alipay SDK's pay call, with no money moving. pay answers in Alipay's
 * resultStatus={..};memo={..};result={..} form with the status 6001 (not paid, cancelled), unless
 * a test has set another with setResultStatus; only a 9000 (paid) answer carries the order back in
 * result.
 */
public class PayTask {
	private static volatile String resultStatus = "6001";

	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	public PayTask(Activity activity) {
	}

	public String pay(String payInfo, boolean isShowPayLoading) {
		String status = resultStatus;
		boolean paid = status.equals("9000");
		return "resultStatus={" + status + "};memo={" + (paid ? "" : "支付未完成") + "};result={"
				+ (paid ? payInfo + "&success=\"true\"" : "") + "}";
	}
}
