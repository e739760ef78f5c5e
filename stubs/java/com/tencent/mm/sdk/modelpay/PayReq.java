/*
 * Stand-in for the WeChat SDK's pay request (a billing service not rebuilt here): the fields the
 * app's WxPay fills.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String prepayId;
	public String timeStamp;
	public String extData;
}
