/*
 * Holds fixed merchant settings for payment: a partner ID, a receiving account, and the payment
 * service's RSA public key as Base64 text.
 */
package com.gx.doudou.base;

public class PayUtil {
	// 商户PID
	public static final String PARTNER = "YOUR_PARTNER_ID";
	// 商户收款账号
	public static final String SELLER = "seller@shop.example";
	// 支付宝公钥
	public static final String RSA_ALIPAY_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDI6d306Q8fIfCOaTXyiUeJHkrIvYISRcc73s3vF1ZT7XN8RNPwJxo8pWaJMmvyTn9N4HQ632qJBVHf8sxHi/fEsraprwCtzvzQETrNRwVxLO5jVmRGi60j8Ue1efIlzPXV9je9mkjzOmdssymZkh2QhUrCmZYI/FCEa3/cNMW0QIDAQAB";
}
