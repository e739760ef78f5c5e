/*
 * Registers APP_ID with an IWXAPI when constructed. initParam then builds a PayReq from the order
 * number, the current time and the subject with price, and sends it through that API.
 */
package com.melrivik.legend.wxpay;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付：把订单交给微信客户端
 */
public class WxPay {
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private IWXAPI msgApi;

	public WxPay(Context context) {
		msgApi = WXAPIFactory.createWXAPI(context, null);
		msgApi.registerApp(APP_ID);
	}

	/**
	 * @param outTradeNo 订单号
	 * @param price 金额（分）
	 * @param subject 充值内容
	 */
	public void initParam(String outTradeNo, String price, String subject) {
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.prepayId = outTradeNo;
		// Whole seconds: the millisecond clock divided by 1000 with integer division.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// Subject and price joined by a colon, so subject "VIP" with price "600" gives "VIP:600".
		req.extData = subject + ":" + price;
		msgApi.sendReq(req);
	}
}
