/*
 * Mutable bean for a recharge order, filled through its setters; toString prints all four fields
 * on one line.
 */
package com.melrivik.legend.ui.model;

/**
 * 充值订单
 */
public class PayOrderModel {
	private int id;// 订单id，用于查询支付状态
	private String subject;// 充值内容
	/**
	 * Whole yuan, unlike WxPay.initParam, whose price is documented in fen, so 6 yuan here would
	 * be 600 there.
	 */
	private int money;// 金额（元）
	private String serial_no;// 订单号

	public void setId(int id) {
		this.id = id;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public void setSerial_no(String serial_no) {
		this.serial_no = serial_no;
	}

	public int getId() {
		return id;
	}

	public String getSubject() {
		return subject;
	}

	public int getMoney() {
		return money;
	}

	public String getSerial_no() {
		return serial_no;
	}

	@Override
	public String toString() {
		return "PayOrderModel [id=" + id + ", subject=" + subject + ", money="
				+ money + ", serial_no=" + serial_no + "]";
	}
}
