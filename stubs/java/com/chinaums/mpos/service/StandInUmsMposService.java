// Stand-in for the ChinaUMS mpos plugin's card-reader service (the real plugin app and its POS device
// are not available). Answers each call at once through the listener with a result Bundle computed
// from the request: its own device number, generated bank order ids, the amount it was given, and the
// orders it took (for queryOrderInfo, cancelTransaction and showTransactionInfoAndSign).
// StandInUmsMposService.setDecline(true) makes the card operations (pay, payOrder, cancelTransaction) decline.
package com.chinaums.mpos.service;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import android.os.Bundle;
import android.os.RemoteException;

public class StandInUmsMposService extends IUmsMposService.Stub {

	public static final String DEVICE_ID = "UMS0001234";
	public static final String CARD_NO = "622848******6789";

	private static boolean decline = false;

	private final Map<String, Bundle> orders = new LinkedHashMap<String, Bundle>();
	private int seq = 0;
	private int voucher = 0;

	public static void setDecline(boolean value) {
		decline = value;
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	// orderState/payState: 0 新订单, 1 支付成功, 2 支付失败, 4 已撤销
	private static void setState(Bundle order, String state) {
		order.putString("orderState", state);
		order.putString("payState", state);
		order.putString("respInfo", "0".equals(state) ? "新订单" : "1".equals(state) ? "支付成功"
				: "2".equals(state) ? "支付失败" : "已撤销");
	}

	private Bundle reply(boolean ok, String info) {
		Bundle b = new Bundle();
		b.putString("resultStatus", ok ? "success" : "fail");
		b.putString("resultInfo", info);
		b.putString("deviceId", DEVICE_ID);
		return b;
	}

	public void setDevice(Bundle args, IUmsMposResultListener listener) throws RemoteException {
		listener.umsServiceResult(reply(true, "设备绑定成功"));
	}

	public void getDeviceId(Bundle args, IUmsMposResultListener listener) throws RemoteException {
		listener.umsServiceResult(reply(true, "获取设备号成功"));
	}

	public void checkVersionUpdate(Bundle args, IUmsMposResultListener listener) throws RemoteException {
		listener.umsServiceResult(reply(true, "插件已是最新版本"));
	}

	public void printBill(Bundle args, IUmsMposResultListener listener) throws RemoteException {
		listener.umsServiceResult(reply(true, "打印成功"));
	}

	public void bookOrder(Bundle args, IUmsMposResultListener listener) throws RemoteException {
		Bundle order = book(args);
		Bundle r = reply(true, "下单成功");
		r.putAll(order);
		listener.umsServiceResult(r);
	}

	public void payOrder(Bundle args, IUmsMposResultListener listener) throws RemoteException {
		listener.umsServiceResult(payOrder(orders.get(args.getString("orderId"))));
	}

	public void pay(Bundle args, IUmsMposResultListener listener) throws RemoteException {
		listener.umsServiceResult(payOrder(book(args)));
	}

	public void queryOrderInfo(Bundle args, IUmsMposResultListener listener) throws RemoteException {
		Bundle order = orders.get(args.getString("orderId"));
		if (order == null) {
			listener.umsServiceResult(reply(false, "未查询到该订单"));
			return;
		}
		Bundle r = reply(true, "查询成功");
		r.putAll(order);
		listener.umsServiceResult(r);
	}

	public void cancelTransaction(Bundle args, IUmsMposResultListener listener) throws RemoteException {
		Bundle order = orders.get(args.getString("orderId"));
		Bundle r;
		if (order == null) {
			r = reply(false, "未查询到该订单");
		} else if (!"1".equals(order.getString("payState"))) {
			r = reply(false, "该笔订单" + order.getString("respInfo") + "，不能进行撤销操作");
		} else if (decline) {
			r = reply(false, "撤销失败，发卡行拒绝交易");
			r.putString("printStatus", "fail");
		} else {
			setState(order, "4");
			r = reply(true, "撤销成功");
			r.putAll(order);
			r.putString("printStatus", "success");
		}
		r.putString("cancelStatus", r.getString("resultStatus"));
		listener.umsServiceResult(r);
	}

	public void showTransactionInfoAndSign(Bundle args, IUmsMposResultListener listener) throws RemoteException {
		Bundle order = orders.get(args.getString("orderId"));
		Bundle r;
		if (order != null && "1".equals(order.getString("payState"))) {
			r = reply(true, "打印成功");
			r.putAll(order);
		} else {
			r = reply(false, "未查询到该笔成功交易");
		}
		r.putString("printStatus", r.getString("resultStatus"));
		listener.umsServiceResult(r);
	}

	private Bundle book(Bundle args) {
		seq++;
		String orderId = now("yyyyMMddHHmmss") + String.format(Locale.CHINA, "%06d", seq);
		Bundle order = new Bundle();
		order.putString("orderId", orderId);
		order.putString("merOrderId", args.getString("merOrderId"));
		order.putString("billsMID", args.getString("billsMID"));
		order.putString("billsTID", args.getString("billsTID"));
		order.putString("Amount", args.getString("amount"));
		order.putString("orderTime", now("yyyy-MM-dd HH:mm:ss"));
		order.putString("dealDate", order.getString("orderTime"));
		order.putString("pAccount", "");
		setState(order, "0");
		orders.put(orderId, order);
		return order;
	}

	private Bundle payOrder(Bundle order) {
		if (order == null) {
			return reply(false, "未查询到该订单");
		}
		String state = order.getString("payState");
		if (!"0".equals(state) && !"2".equals(state)) {
			return reply(false, "该笔订单" + order.getString("respInfo") + "，不能再支付");
		}
		order.putString("dealDate", now("yyyy-MM-dd HH:mm:ss"));
		order.putString("pAccount", CARD_NO);
		Bundle r;
		if (decline) {
			setState(order, "2");
			r = reply(false, "交易失败，发卡行拒绝交易");
		} else {
			setState(order, "1");
			voucher++;
			order.putString("voucherNo", String.format(Locale.CHINA, "%06d", voucher));
			order.putString("referNo", now("HHmmss") + order.getString("voucherNo"));
			r = reply(true, "交易成功");
		}
		r.putAll(order);
		r.putString("payStatus", r.getString("resultStatus"));
		r.putString("printStatus", r.getString("resultStatus"));
		return r;
	}
}
