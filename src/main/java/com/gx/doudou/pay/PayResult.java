package com.gx.doudou.pay;

/**
 * The pay SDK's answer, "resultStatus={9000};memo={...};result={...}", split into its parts.
 * resultStatus 9000 means paid, 8000 still being confirmed.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus={"))
				resultStatus = getValue(resultParam);
			else if (resultParam.startsWith("result={"))
				result = getValue(resultParam);
		}
	}

	private String getValue(String content) {
		return content.substring(content.indexOf("{") + 1, content.lastIndexOf("}"));
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
