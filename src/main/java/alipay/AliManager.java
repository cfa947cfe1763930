/*
 * Runs one Alipay purchase as a chain of asynchronous steps. executeOrder builds a quoted
 * key=value order string with a fresh trade number, stores that number in a static field, and
 * posts the order to the app server for signing. The sign listener reports the trade number and
 * hands the signed order to the Alipay SDK on a worker thread. The SDK result comes back through
 * mHandler. A success status then triggers a server-side order check, a purchase record update, a
 * local buy flag and a confirmation dialog. A progress dialog held in a static field spans the
 * chain, and closeProgress closes it when a step fails or finishes.
 */
package alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import network.CzAsyncHttpGet;
import network.CzAsyncHttpListener;
import network.CzAsyncHttpPost;
import network.CzHttpNetworkUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class AliManager {

	// Message code that the pay worker thread posts to mHandler, with the raw SDK result string as
	// its object.
	private static final int RQF_PAY = 1;
	// Static, so one progress dialog is shared by every AliManager; closeProgress dismisses it
	// before a new one is shown.
	static ProgressDialog mProgress = null;
	public static String TAG = "Alipay";
	// Cast to Activity for PayTask and runOnUiThread, so it must be an Activity.
	private Context mContext;

	private String mSession;
	String mNewBoughtAppKey, mProductName, mProductDescription;
	ViewGroup mPurchaseView;

	public AliManager(Context context, String session, String newBoughtAppKey,
			String productName, String productDescription,
			ViewGroup purchaseView) {
		mContext = context;
		mSession = session;
		mNewBoughtAppKey = newBoughtAppKey;
		mProductName = productName;
		mProductDescription = productDescription;
		mPurchaseView = purchaseView;
	}

	public void executeOrder(String price) {
		// Drops any dialog left from an earlier order so only one is on screen.
		closeProgress();
		mProgress = BaseHelper.showProgress(mContext, null, "正在支付", false, true);
		String orderInfo = getOrderInfo(price);
		serverRsaSignOrder(orderInfo);
	}

	// Set by getOrderInfo and read later by the trade-number report and the order check, so those
	// requests refer to the most recently built order.
	private static String tradeNo = null;
	
	// Builds the unsigned order as key="value" pairs joined by &. Price, product name and
	// description are inserted unescaped inside the quotes.
	private String getOrderInfo(String price) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + "PARTNER_ID_PLACEHOLDER" + "\"";
		// 签约卖家支付宝账号
		orderInfo += "&";
		orderInfo += "seller=" + "\"" + "PARTNER_ID_PLACEHOLDER" + "\"";
		// 商户网站唯一订单号
		orderInfo += "&";
		tradeNo = getOutTradeNo();
		orderInfo += "out_trade_no=" + "\"" + tradeNo + "\"";
		// 商品名称
		orderInfo += "&";
		orderInfo += "subject=" + "\"" + mProductName + "\"";
		// 商品详情
		orderInfo += "&";
		orderInfo += "body=" + "\"" + mProductDescription + "\"";
		// 商品金额
		orderInfo += "&";
		orderInfo += "total_fee=" + "\"" + price + "\"";
		// 服务器异步通知页面路径
		orderInfo += "&";
		orderInfo += "notify_url=" + "\""
				+ "http://www.vendor.example/alinotify.aspx" + "\"";

		return orderInfo;
	}

	private String getOutTradeNo() {
		// Ten date digits plus the first five characters of a random int. For 0315142530 and
		// 123456789 the key is 031514253012345. A negative int contributes its minus sign as one
		// of those five characters.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key += r.nextInt();
		key = key.substring(0, 15);
		Log.d(TAG, "outTradeNo: " + key);
		return key;
	}

	/**
	 * 服务器请求签名
	 * 
	 */
	private void serverRsaSignOrder(String unsignedOrder) {
		// The check value is the MD5 of the salt, the order string and the timestamp, joined in
		// that order.
		String vs = "APP_SIGN_SALT" + unsignedOrder + "_" + CzHttpNetworkUtils.ts();

		List<NameValuePair> pars = new ArrayList<NameValuePair>();
		pars.add(new BasicNameValuePair("func", "13"));
		pars.add(new BasicNameValuePair("ts", CzHttpNetworkUtils.ts()));
		pars.add(new BasicNameValuePair("st", unsignedOrder));
		pars.add(new BasicNameValuePair("vs", CzHttpNetworkUtils.md5(vs)));

		// The listener keeps the unsigned string so the signature is attached to exactly the text
		// that was signed.
		CzAsyncHttpPost postThread = new CzAsyncHttpPost(
				new ServerRsaSignListener(unsignedOrder), pars);
		postThread.execute();
	}

	/**
	 * 向服务器发送商户订单号
	 */
	private void sendOutTradeNoToCheerzServer() {
		// Sends the app key with -outtradeno appended as the value name and the current trade
		// number as the value; the null listener means the reply is ignored.
		String ts = CzHttpNetworkUtils.ts();
		String vv = tradeNo;
		String vs = "APP_SIGN_SALT" + mSession + "_" + ts + "_"
				+ mNewBoughtAppKey + "-outtradeno" + "_" + vv;

		String par = "func=6" + "&se=" + mSession + "&ts=" + ts + "&vn="
				+ mNewBoughtAppKey + "-outtradeno" + "&vv=" + vv + "&vs="
				+ CzHttpNetworkUtils.md5(vs);
		String url = CzAsyncHttpGet.CzApiURL + par;

		CzAsyncHttpGet httpRequestThread = new CzAsyncHttpGet(null, url);
		httpRequestThread.execute();
	}

	/**
	 * 将已签名的订单信息提交给支付宝
	 * 
	 * @param signedOrder
	 *            服务器返回的订单签名
	 */
	private void sendToAliPay(String signedOrder, String unsignedOrder) {
		
		try {
			// The signature is URL-encoded before it is quoted; if encoding fails, the raw
			// signature is used.
			signedOrder = URLEncoder.encode(signedOrder, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String orderInfo = unsignedOrder + "&" + "sign=" + "\"" + signedOrder + "\"" + "&"
				+ "sign_type=\"RSA\"";
		
		Log.i(TAG, "组装参数提交:" + orderInfo);
		// PayTask.pay blocks until the Alipay flow finishes, so it runs off the UI thread and
		// returns its result through mHandler.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask((Activity) mContext);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(orderInfo, true);
				
				Message msg = new Message();
				msg.what = RQF_PAY;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		try {
			// 启动支付
			Thread t = new Thread(payRunnable);
			t.start();
		} catch (Exception e) {
			PayTools.showAToast(mContext, "与服务器通信时发生错误，请稍后再试", true);
		}
	}

	// Created when the AliManager is built, so it delivers on that thread's looper, and the
	// constructing thread must have one.
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RQF_PAY: {
				Log.i(TAG, "AliPay返回结果=" + msg.obj);
				PayResult payResult = new PayResult((String) msg.obj);

				// Status 9000 leads to server verification. Every other status closes the dialog
				// and shows a toast, and unlisted codes share the 6002 message.
				String resultStatus = payResult.getResultStatus();
				Log.i(TAG, "AliPay返回处理结果=" + resultStatus);
				// 判断resultStatus 为“9000”则代表支付成功
				if (resultStatus.equals("9000")) {
					((Activity)mContext).runOnUiThread(new Runnable(){

						@Override
						public void run() {
							closeProgress();
							mProgress = BaseHelper.showProgress(mContext, null, "正在校验购买课程", false, true);
						}
						
					});
					// Runs right after the dialog change is posted; the check request itself is
					// asynchronous.
					handlePaymentFotServerResponse();
				} else {
					// 判断resultStatus 为非“9000”则代表支付未成功
					closeProgress();
					// 系统异常
					if (resultStatus.equals("4000")) {
						PayTools.showAToast(mContext, "系统异常。", false);
					}
					// 订单支付失败
					else if(resultStatus.equals("4006")){
						PayTools.showAToast(mContext, "订单支付失败。", false);
					}
					// 用户中途取消
					else if (resultStatus.equals("6001")) {
						PayTools.showAToast(mContext, "用户中途取消支付操作。", false);
					}
					// 网络连接出错
					else if (resultStatus.equals("6002")) {
						PayTools.showAToast(mContext, "网络连接异常。", false);
					}
					// 其他状态
					else {
						PayTools.showAToast(mContext, "网络连接异常。", false);
					}
				}

				break;
			}
			default:
				break;
			}
		};
	};

	// Asks the server (func=14) to confirm the order by session and trade number. Only a reply
	// containing "done: 1" continues to the purchase record, and the dialog is closed after any
	// reply, including null.
	void handlePaymentFotServerResponse() {
		String vs = "APP_SIGN_SALT" + mSession + "_" + CzHttpNetworkUtils.ts() + "_" + tradeNo;
		String par = "func=14&se=" + mSession + "&od=" + tradeNo + "&ts=" + CzHttpNetworkUtils.ts()
				+ "&vs=" + CzHttpNetworkUtils.md5(vs);
		String url = CzAsyncHttpGet.CzApiURL + par;
		
		CzAsyncHttpListener listener = new CzAsyncHttpListener() {
			/**
			 * result: done:0 表示失败
			 *         done:1 表示商户返回订单成功
			 */
			@Override
			public void onComplete(String result) {
				if (result != null) {
					if (result.contains("done: 0")) {
						Log.e(TAG, "订单失败");
					} else if (result.contains("done: 1")) {
						Log.i(TAG, "商户返回订单成功");
						handlePaymentToBusServer();
					}
				}
				closeProgress();
			}
		};
		CzAsyncHttpGet httpRequestThread = new CzAsyncHttpGet(listener, url);
		httpRequestThread.execute();
	}

	// Starts the record update, then sets the local all-pack flag and shows a non-cancelable
	// dialog, without waiting for the update's reply.
	void handlePaymentToBusServer() {
		// 结束支付成功之后的处理
		setNewPurchaseValue();
		Log.i(TAG, "结束支付成功操作");
		PayTools.writeAllBuyRecord(mContext);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(false);
		builder.setTitle("提示");
		builder.setMessage("恭喜您购买成功");
		
		
		builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				dialog.dismiss();
				
			}
		});
		builder.show();
	}

	/**
	 * 在服务器上更新购买记录，失败时重试
	 */
	void setNewPurchaseValue() {
		// Marks the app key as bought (vv=1) under func=6, with the same salted MD5 check as the
		// other requests.
		String vs = "APP_SIGN_SALT" + mSession + "_" + CzHttpNetworkUtils.ts() + "_"
				+ mNewBoughtAppKey;
		String par = "func=6&se=" + mSession + "&ts=" + CzHttpNetworkUtils.ts() + "&vn="
				+ mNewBoughtAppKey + "&vv=1&vs=" + CzHttpNetworkUtils.md5(vs);
		String url = CzAsyncHttpGet.CzApiURL + par;
		CzAsyncHttpListener listener = new CzAsyncHttpListener() {

			@Override
			public void onComplete(String result) {

				boolean succ = false;
				if (result != null) {

					int rst = -1;
					String[] res = result.split("\n");

					if (res[0] != null) {
						// Expects the first reply line to read "rst: N"; only an N of 0 counts as
						// success.
						rst = Integer.valueOf(res[0].split("rst: ")[1]);
					}

					if (rst == 0) {
						succ = true;
					}

				}
				//重新设置
				if(!succ){
					// Any non-success reply, including null, sends the same request again with no
					// limit on attempts; the dialog close and the toast below still run for each
					// reply.
					setNewPurchaseValue();
				}
				closeProgress();
				Toast.makeText(mContext, "处理完毕", Toast.LENGTH_SHORT).show();
				
			}

		};
		CzAsyncHttpGet httpRequestThread = new CzAsyncHttpGet(listener, url);
		httpRequestThread.execute();

		Log.i(TAG, "写入购买记录");
	}

	// Static and catches exceptions, so callbacks from any step can call it even after the dialog
	// is gone.
	static void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Handles the signing reply, where line one holds "rst: N" and line two holds "sign: ...". On
	// rst 0 it reports the trade number and submits the signed order; otherwise it closes the
	// dialog and shows an error toast.
	class ServerRsaSignListener implements CzAsyncHttpListener {

		String unsignedOrder;

		public ServerRsaSignListener(String unsignedOrder) {
			this.unsignedOrder = unsignedOrder;
		}

		@Override
		public void onComplete(String result) {

			boolean succ = false;
			if (result != null) {
				int rst = -1;
				String[] res = result.split("\n");

				if (res[0] != null) {
					rst = Integer.valueOf(res[0].split("rst: ")[1]);
				}

				if (rst == 0) {
					succ = true;

					if (res[1] != null) {
						// The trade number is reported before the order goes to Alipay, as a
						// request whose reply is not read.
						sendOutTradeNoToCheerzServer();
						
						String sign = res[1].split("sign: ")[1];

						Log.i(TAG, "签名订单信息:" + sign);
						sign = sign.replaceAll("\n", "");
						sendToAliPay(sign, unsignedOrder);
					}
				}
			}

			if (!succ) {
				closeProgress();
				PayTools.showAToast(mContext, "与服务器通信时发生错误，请稍后再试", true);
			}
		}
	}

}
