/*
 * Shows a dimmed full-screen overlay that sells one product, after downloading and parsing
 * product.ini for its name, description, price, remark, Mi pay code and purchase-record keys. The
 * buy/restore dialog leads either to an account form built inside this view or to MiCommplatform
 * login and payment. After an account login, a chain of signed server queries runs one after
 * another, each started from the previous callback: the new-key record, then a stored out-trade
 * number and its completion, then each old key. The chain ends by writing the local record through
 * PayTools.writeAllBuyRecord, by opening AliManager to pay, or by closing. mSession,
 * mHandleAccountEvent and mThisView are shared by every step, and mThisView is nulled whenever the
 * overlay leaves mRootView so that later removals are skipped.
 */
package alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import network.CzAsyncHttpGet;
import network.CzAsyncHttpListener;
import network.CzHttpNetworkUtils;

import draronix.swkdApp;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat", "NewApi" })
public class CzPurchaseView extends RelativeLayout {

	// Every field after the key on the oldbuykey line, in order; checkOldPurchaseRecord walks them
	// by index. For example, a line "oldbuykey|k1|k2" gives {"k1","k2"}.
	String[] mOldBoughtAppKey;
	// Server-side record name whose value "1" marks this product as bought. The same name with
	// "-outtradeno" appended holds a stored trade number, and AliManager receives it for new
	// payments.
	String mNewBoughtAppKey;

	// Spinner shown while product.ini downloads. It is nulled after removal so the download
	// callback removes it only once.
	ProgressBar mPb = null;

	// Price in whole yuan, shown and paid with ".00" appended, so 30 becomes "30.00". It stays 0
	// when no price line is parsed, and in that case the overlay closes without any dialog.
	int mPrice = 0;
	String mProName = null;
	String mProDesc = null;
	String mRemark = null;
	// Pay code for the Mi purchase. When it is null, setMiPurchase gives up with code 404.
	String mMiPayCode = null;

	// Parent the overlay is attached to and removed from. It is also handed to AliManager.
	ViewGroup mRootView = null;

	// Alias of this, kept non-null only while the overlay is attached. Each close path checks it,
	// removes the view and nulls it, so a second close does nothing.
	ViewGroup mThisView = null;

	// Either "purchase" or "restore", set by the first dialog's buttons. It selects the texts
	// shown and what happens when no old record is found.
	String mHandleAccountEvent = null;
	// Session token taken from the "session: " line after a successful login or registration.
	// Every later signed request sends it as se and includes it in the signature.
	String mSession = null;
	// ANDROID_ID of the device, sent as mac and included in the login and registration signatures.
	String mDeviceId = null;

	// Each id below takes the current counter and then increments it, in declaration order, so
	// LOGIN_LAYOUT_ID is 10, LOGIN_ERR_HINT is 16, REG_LAYOUT_ID is 17 and REG_ERR_HINT is 23. The
	// forms set these ids and later look the widgets up by them, so the ids must stay distinct.
	int ID_BEGIN = 10;
	int LOGIN_LAYOUT_ID = ID_BEGIN++;
	int LOGIN_BTN_LOGIN_ID = ID_BEGIN++;
	int LOGIN_BTN_REG_ID = ID_BEGIN++;
	int LOGIN_BTN_CANCEL = ID_BEGIN++;
	int LOGIN_EDIT_ACCOUNT_ID = ID_BEGIN++;
	int LOGIN_EDIT_PSW_ID = ID_BEGIN++;
	int LOGIN_ERR_HINT = ID_BEGIN++;

	int REG_LAYOUT_ID = ID_BEGIN++;
	int REG_EDIT_ACCOUNT_ID = ID_BEGIN++;
	int REG_EDIT_PSW_ID = ID_BEGIN++;
	int REG_EDIT_PSW_2_ID = ID_BEGIN++;
	int REG_BTN_SURE = ID_BEGIN++;
	int REG_BTN_CANCEL = ID_BEGIN++;
	int REG_ERR_HINT = ID_BEGIN++;

	// Copies the screen scale factors into PayTools before any size is computed, because every
	// pixel size in this view is a design size multiplied by them. With no network, only a toast
	// appears and the view is never added to rootView. Otherwise the config download starts and
	// the overlay with its spinner is attached.
	public CzPurchaseView(Context context, ViewGroup rootView) {
		super(context);

		// The application object must be a swkdApp; any other type makes this cast throw
		// ClassCastException.
		swkdApp theApp=(swkdApp)context.getApplicationContext();
		PayTools.DEV_SCALE_W=theApp.g_nScaleX;
		PayTools.DEV_SCALE_H=theApp.g_nScaleY;
		
		// A clickable view consumes the touches it receives, so taps on the dimmed overlay do not
		// reach the views underneath.
		setClickable(true);

		mRootView = rootView;
		mThisView = this;
		mContext = context;

		// device_id：设备识别码(ANDROID_ID)
		mDeviceId = Settings.Secure.getString(
				context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		System.out.println("device id = " + mDeviceId);

		// A result of -1 is the no-network case, reported by the toast that asks for WIFI.
		int net = CzHttpNetworkUtils.checkNetworkInfo(context);
		if (net == -1) {
			PayTools.showAToast(context, "请链接WIFI网络", false);
		} else {

			// 读取配置文件
			readConfigIni();

			// The overlay uses a 1024x768 design size. For example, with DEV_SCALE_W at 1.25 the
			// width becomes (int)(1024.0*1.25) = 1280 pixels.
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
					(int) (1024.0*PayTools.DEV_SCALE_W), (int)(768.0 *PayTools.DEV_SCALE_H));
			setLayoutParams(rl);
			setClickable(true);
			rootView.addView(this);

			// An alpha of 170 out of 255 dims the screen behind the forms and dialogs to about two
			// thirds black.
			setBackgroundColor(Color.argb(170, 0, 0, 0));

			// 进度条
			mPb = new ProgressBar(context);
			RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Both center rules together place the spinner in the middle of the overlay.
			rl1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			rl1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			mPb.setLayoutParams(rl1);
			addView(mPb);
		}

	}

	/**
	 * 下载商品配置文件 存放在服务器 以便更改更新
	 */
	void readConfigIni() {
		// The product configuration is read from the download server on every construction, and
		// ConfigDownloadListener handles the response.
		String adifile = PayTools.DOWNLOAD_SERVER_ROOT + "product.ini";
		new CzAsyncHttpGet(new ConfigDownloadListener(), adifile)
				.execute();
	}

	/**
	 * 配置文件下载完成 回调：解析商品信息
	 */
	class ConfigDownloadListener implements CzAsyncHttpListener {

		/**
		 * Removes the spinner first, whatever the outcome. A null response closes the overlay with
		 * a toast, and a null parse result closes it silently. Each key is then found by its own
		 * scan, where the first line that contains the key anywhere wins and the value is the
		 * field after the first '|'. Because matching is by substring, a key word must not appear
		 * in an earlier line. Only a nonzero price leads on to goPurchase.
		 */
		@Override
		public void onComplete(String response) {
			if (mPb != null) {
				removeView(mPb);
				mPb = null;
			}

			if (response == null) {
				// 下载失败
				if (mThisView != null) {
					mRootView.removeView(mThisView);
					mThisView = null;
				}
				PayTools.showAToast(mContext, "请检查网络", false);
				return;
			}

			// 解析下载的文件
			String[] txtcontent = readLongText(response, true);
			if (txtcontent == null) {
				if (mThisView != null) {
					mRootView.removeView(mThisView);
					mThisView = null;
				}
				return;
			}

			// The single index is reset by each of the scans below.
			int i = 0;
			if (txtcontent != null) {
				// 解析内容
				for (i = 0; i < txtcontent.length; i++) {
					if (txtcontent[i].contains("productname")) {
						String[] strblocks = txtcontent[i].split("\\|");
						// Takes the second '|' field. For example, "productname|Book" becomes
						// "Book".
						mProName = strblocks[1];
						System.out.println("商品名:" + mProName);
						break;
					}
				}
			}

			if (txtcontent != null) {
				for (i = 0; i < txtcontent.length; i++) {
					if (txtcontent[i].contains("description")) {
						String[] strblocks = txtcontent[i].split("\\|");
						mProDesc = strblocks[1];
						System.out.println("商品描述为:" + mProDesc);
						break;
					}
				}
			}

			if (txtcontent != null) {
				for (i = 0; i < txtcontent.length; i++) {
					if (txtcontent[i].contains("price")) {
						String[] strblocks = txtcontent[i].split("\\|");
						// The field must be a plain integer. For example, "price|30" sets mPrice
						// to 30, while a non-numeric value makes Integer.valueOf throw
						// NumberFormatException.
						mPrice = Integer.valueOf(strblocks[1]);
						System.out.println("获取价格为:" + mPrice);
						break;
					}
				}
			}

			if (txtcontent != null) {
				for (i = 0; i < txtcontent.length; i++) {
					if (txtcontent[i].contains("remark")) {
						String[] strblocks = txtcontent[i].split("\\|");
						mRemark = strblocks[1];
						System.out.println("商品备注:" + mRemark);
						break;
					}
				}
			}

			if (txtcontent != null) {
				for (i = 0; i < txtcontent.length; i++) {
					if (txtcontent[i].contains("mipaycode")) {
						String[] strblocks = txtcontent[i].split("\\|");
						mMiPayCode = strblocks[1];
						System.out.println("小米购买代码为:" + mMiPayCode);
						break;
					}
				}
			}

			if (txtcontent != null) {
				for (i = 0; i < txtcontent.length; i++) {
					if (txtcontent[i].contains("oldbuykey")) {
						String[] strblocks = txtcontent[i].split("\\|");
						// The array is sized from the number of '|' fields minus the key itself.
						// For example, "oldbuykey|a|b|c" splits into 4 fields and gives 3 keys.
						mOldBoughtAppKey = new String[strblocks.length - 1];
						for (int k = 1; k < strblocks.length; k++) {
							mOldBoughtAppKey[k - 1] = strblocks[k];
							System.out.println("历史购买记录关键字(" + k + "):"
									+ mOldBoughtAppKey[k - 1]);
						}
						break;
					}
				}
			}

			if (txtcontent != null) {
				for (i = 0; i < txtcontent.length; i++) {
					if (txtcontent[i].contains("newbuykey")) {
						String[] strblocks = txtcontent[i].split("\\|");
						mNewBoughtAppKey = strblocks[1];
						System.out.println("新全购历史记录关键字:" + mNewBoughtAppKey);
						break;
					}
				}
			}

			// A zero price, whether from a missing line or an explicit 0, ends the flow here
			// without showing any purchase dialog.
			if (mPrice == 0) {
				if (mThisView != null) {
					mRootView.removeView(mThisView);
					mThisView = null;
				}
				return;
			}

			// 显示信息，接受用户回应；
			goPurchase();
		}
	}

	/**
	 * 处理文本 为字符串数组：跳过含#的行和空行
	 * 
	 * @param text
	 * @param cutequal 是否只保留每行等号后的内容
	 * @return
	 */
	public static String[] readLongText(String text, boolean cutequal) {
		// BufferedReader类用来读字符串方便
		String[] textcontent = null;
		// The text is turned back into bytes and read line by line through BufferedReader. Lines
		// containing '#' anywhere, and empty lines, are dropped. With cutequal, everything up to
		// and including the first '=' is cut. For example, "#c\nprice=price|30\n\nname=x" gives
		// ["price|30", "x"]. An empty input yields a one-element array holding "". Null is
		// returned only when reading throws an IOException.
		InputStream is = new ByteArrayInputStream(text.getBytes());
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuffer strbuf = new StringBuffer();
		try {
			while (true) {
				String strline = reader.readLine();
				if (strline == null) {
					break;
				}
				if (!(strline.contains("#") || strline.equals("\n")
						|| strline.equals("\r") || strline.equals(""))) {
					if (cutequal) {
						if (strline.contains("=")) {
							int sindex = strline.indexOf("=");
							strline = strline.substring(sindex + 1);
						}
					}
					// The newline is added back so that the split below restores one array element
					// per kept line.
					strbuf.append(strline + "\n");
				}
			}
			textcontent = strbuf.toString().split("\n");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The reader is closed first, and closing it closes the wrapped stream as well.
				reader.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return textcontent;
	}

	// Context must be an Activity: the Mi login and payment calls and runOnUiThread cast it to
	// Activity, and the AlertDialogs are built on it.
	Context mContext;

	/**
	 * 开始购买：购买本课程
	 */
	@SuppressWarnings("deprecation")
	void goPurchase() {
		// The dialog cannot be dismissed by back or an outside tap, so the user has to pick a
		// button. With mPrice 30, the text reads "￥30.00元". The remark, when present, follows
		// after a blank line.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(false);

		builder.setTitle("购买课程");
		if (mRemark != null) {
			builder.setMessage("您想要花￥" + mPrice + ".00元 购买《" + mProName
					+ "》吗？\n(如您已购买过本课程，请选择恢复购买)\n\n" + mRemark);
		} else {
			builder.setMessage("您想要花￥" + mPrice + ".00元 购买《" + mProName
					+ "》吗？\n(如您已购买过本课程，请选择恢复购买)");
		}
		builder.setPositiveButton("购买", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// 先登录 再去购买
				mHandleAccountEvent = "purchase";
				goLoginCheerzAccount();

			}
		});
		builder.setNeutralButton("恢复购买", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// 选择登录账号
				mHandleAccountEvent = "restore";
				goSelectAccount();

			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

				// Cancel detaches the whole overlay, which ends the flow.
				if (mThisView != null) {
					mRootView.removeView(mThisView);
					mThisView = null;
				}
			}
		});

		builder.show();
	}

	/**
	 * 选择账号登录：小米账号或才智账号
	 */
	@SuppressWarnings("deprecation")
	void goSelectAccount() {
		// The message depends on mHandleAccountEvent; any other value shows the dialog without a
		// message.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(false);

		builder.setTitle("选择账号登录");
		if (mHandleAccountEvent.equals("purchase")) {
			builder.setMessage("选择将保存您购买课程的账号，若重装应用可登录该账号恢复购买课程");
		} else if (mHandleAccountEvent.equals("restore")) {
			builder.setMessage("选择您购买课程时的账号，登录即可恢复");
		}

		builder.setPositiveButton("小米账号", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The flag is static, so it is shared across instances and readable without one;
				// the Mi handlers clear it when the flow ends. mMiHandleFinish is reset so that
				// the first SDK login callback is handled.
				mMiPayProcessing = true;
				mMiHandleFinish = false;

				// 登陆游戏账户，不是支付账户
				MiCommplatform.getInstance().miLogin((Activity) mContext,
						new MiLoginListener());
			}
		});
		builder.setNeutralButton("才智账号", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// 选择登录账号
				goLoginCheerzAccount();

				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

				if (mThisView != null) {
					mRootView.removeView(mThisView);
					mThisView = null;
				}
			}
		});

		builder.show();
	}

	public static boolean mMiPayProcessing = false;

	// Makes each Mi listener act on only its first callback. The first call sets it, and it is
	// reset before miLogin and again before miUniPay.
	boolean mMiHandleFinish;

	/**
	 * 
	 * 账户登录 验证
	 */
	boolean verifyLoginInfo() {

		// The checks run in order, and each runs only while the earlier ones passed, so only the
		// first failure is reported: empty phone, phone not 11 characters (the field is also
		// cleared), then empty password. A failure shows its text on the hint button and in a
		// toast. Success shows "请稍候…" and returns true. For example, "12345" fails the length
		// check.
		LinearLayout loginView = (LinearLayout) mThisView
				.findViewById(LOGIN_LAYOUT_ID);
		boolean legal = true;
		String hintMsg = null;

		EditText editText = (EditText) loginView
				.findViewById(LOGIN_EDIT_ACCOUNT_ID);
		if (legal == true) {
			if (editText.getEditableText().toString().isEmpty()) {
				legal = false;
				hintMsg = "手机号不能为空";
			}
		}

		editText = (EditText) loginView.findViewById(LOGIN_EDIT_ACCOUNT_ID);
		if (legal == true) {
			if (isCellPhoneNumber(editText.getEditableText().toString()) == false) {
				legal = false;
				hintMsg = "请输入11位大陆手机号";
				editText.setText("");
			}
		}

		editText = (EditText) loginView.findViewById(LOGIN_EDIT_PSW_ID);
		if (legal == true) {
			if (editText.getEditableText().toString().isEmpty()) {
				legal = false;
				hintMsg = "请输入密码";
			}
		}

		Button btn = (Button) loginView.findViewById(LOGIN_ERR_HINT);
		if (legal == false) {
			btn.setText(hintMsg);
			btn.setVisibility(View.VISIBLE);
			PayTools.showAToast(mContext, hintMsg, true);
		} else {
			btn.setText("请稍候…");
			btn.setVisibility(View.VISIBLE);

		}
		return legal;
	}

	/**
	 * 
	 * 注册 验证
	 */
	boolean verifyRegisterInfo() {
		// Checks in order: empty phone, phone not 11 characters, empty password, password under 6
		// characters, empty confirmation, and passwords that differ, which clears both fields.
		// Only the first failure is shown, on the hint button and without a toast. For example,
		// the password "abc12" (5 characters) stops at "密码小于6位".
		LinearLayout registView = (LinearLayout) mThisView
				.findViewById(REG_LAYOUT_ID);
		boolean legal = true;
		String hintMsg = null;

		EditText editText = (EditText) registView
				.findViewById(REG_EDIT_ACCOUNT_ID);
		if (legal == true) {
			if (editText.getEditableText().toString().isEmpty()) {
				legal = false;
				hintMsg = "手机号不能为空";
			}
		}

		editText = (EditText) registView.findViewById(REG_EDIT_ACCOUNT_ID);
		if (legal == true) {
			if (isCellPhoneNumber(editText.getEditableText().toString()) == false) {
				legal = false;
				hintMsg = "请使用11位大陆手机号";
			}
		}

		editText = (EditText) registView.findViewById(REG_EDIT_PSW_ID);
		if (legal == true) {
			if (editText.getEditableText().toString().isEmpty()) {
				legal = false;
				hintMsg = "请输入密码";
			}
		}

		EditText pswView = (EditText) registView
				.findViewById(REG_EDIT_PSW_ID);
		if (legal == true) {
			if (pswView.getEditableText().toString().length() < 6) {
				legal = false;
				hintMsg = "密码小于6位";
			}
		}
		editText = (EditText) registView.findViewById(REG_EDIT_PSW_2_ID);
		if (legal == true) {
			if (editText.getEditableText().toString().isEmpty()) {
				legal = false;
				hintMsg = "请输入二次确认密码";
			}
		}

		if (legal == true) {
			if (pswView.getEditableText().toString()
					.equals(editText.getEditableText().toString()) == false) {
				legal = false;
				hintMsg = "两次输入的密码不匹配";
				pswView.setText("");
				editText.setText("");
			}
		}

		Button btn = (Button) registView.findViewById(REG_ERR_HINT);
		if (legal == false) {
			btn.setText(hintMsg);
			btn.setVisibility(View.VISIBLE);
		} else {
			btn.setText("请稍候…");
			btn.setVisibility(View.VISIBLE);

		}
		return legal;
	}

	/**
	 * 验证手机号输入：只检查长度为11位
	 */
	private boolean isCellPhoneNumber(String phone) {
		// Any 11 characters pass, for example "abcdefghijk"; digits are not checked.
		return phone.length() == 11;
	}

	/**
	 * 登录才智账户
	 */
	void goLoginCheerzAccount() {
		// Adds a vertical form, identified by LOGIN_LAYOUT_ID, inside the overlay. It holds a
		// disabled title button, phone and password fields, login, register and cancel buttons,
		// and an invisible hint button. Other methods find these widgets through the layout id, so
		// each setId call is required. Widths are 400 design pixels scaled, for example 400*1.25 =
		// 500, and the hint button uses 390.
		LinearLayout layout = new LinearLayout(mContext);
		layout.setId(LOGIN_LAYOUT_ID);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		layout.setLayoutParams(rl);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// The overlay's gravity centers the newly added form.
		setGravity(Gravity.CENTER);
		addView(layout);

		// 内容
		Button btn = new Button(mContext);
		btn.setBackgroundColor(Color.TRANSPARENT);
		btn.setText("用   户   登   录");
		btn.setTextSize(22.0f);
		btn.setTextColor(Color.WHITE);
		// A disabled button serves as a non-interactive title label.
		btn.setEnabled(false);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				(int) (400.0*PayTools.DEV_SCALE_W),
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.16f);
		btn.setLayoutParams(ll);
		layout.addView(btn);

		EditText et = new EditText(mContext);
		et.setId(LOGIN_EDIT_ACCOUNT_ID);
		et.setTextSize(18.0f);
		et.setSingleLine();
		et.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(
				(int) (400.0*PayTools.DEV_SCALE_W),
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.14f);
		et.setHint("请输入手机号");
		et.setLayoutParams(ll1);
		layout.addView(et);

		et = new EditText(mContext);
		et.setId(LOGIN_EDIT_PSW_ID);
		et.setTextSize(18.0f);
		et.setSingleLine();
		// The password variation masks the typed characters.
		et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(
				(int) (400.0*PayTools.DEV_SCALE_W),
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.14f);
		et.setHint("请输入密码");
		et.setLayoutParams(ll2);
		layout.addView(et);

		btn = new Button(mContext);
		btn.setText("登     录");
		btn.setTextSize(18.0f);
		btn.setId(LOGIN_BTN_LOGIN_ID);
		ll = new LinearLayout.LayoutParams(
				(int) (400.0*PayTools.DEV_SCALE_W),
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.14f);
		btn.setLayoutParams(ll);
		// 监听事件
		btn.setOnClickListener(new OnCheerzBtnClick());
		layout.addView(btn);

		btn = new Button(mContext);
		btn.setText("注     册");
		btn.setId(LOGIN_BTN_REG_ID);
		btn.setTextSize(18.0f);
		ll = new LinearLayout.LayoutParams(
				(int) (400.0*PayTools.DEV_SCALE_W),
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.14f);
		btn.setLayoutParams(ll);
		btn.setOnClickListener(new OnCheerzBtnClick());

		layout.addView(btn);

		btn = new Button(mContext);
		btn.setText("取     消");
		btn.setId(LOGIN_BTN_CANCEL);
		btn.setTextSize(18.0f);
		ll = new LinearLayout.LayoutParams(
				(int) (400.0*PayTools.DEV_SCALE_W),
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.14f);
		btn.setLayoutParams(ll);
		btn.setOnClickListener(new OnCheerzBtnClick());
		layout.addView(btn);

		btn = new Button(mContext);
		btn.setBackgroundColor(Color.argb(170, 187, 187, 187));
		btn.setId(LOGIN_ERR_HINT);
		btn.setText("提示");
		btn.setTextSize(18.0f);
		btn.setTextColor(Color.WHITE);
		btn.setEnabled(false);
		ll = new LinearLayout.LayoutParams(
				(int)(390.0*PayTools.DEV_SCALE_W),
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.14f);
		btn.setLayoutParams(ll);
		// INVISIBLE keeps the hint's space in the layout, so showing it later does not shift the
		// form.
		btn.setVisibility(View.INVISIBLE);

		layout.addView(btn);

	}

	/**
	 * 注册才智账户
	 */
	void goRegisterCheerzAccount() {
		// Builds the registration form the same way under REG_LAYOUT_ID. It adds a second password
		// field for confirmation and has confirm and cancel buttons but no register button.
		LinearLayout layout = new LinearLayout(mContext);
		layout.setId(REG_LAYOUT_ID);
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		layout.setLayoutParams(rl);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		setGravity(Gravity.CENTER);
		addView(layout);

		// 内容
		Button btn = new Button(mContext);
		btn.setBackgroundColor(Color.TRANSPARENT);
		btn.setText("注   册   信   息");
		btn.setTextSize(22.0f);
		btn.setTextColor(Color.WHITE);
		btn.setEnabled(false);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				(int)(400.0*PayTools.DEV_SCALE_W),
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.16f);
		btn.setLayoutParams(ll);
		layout.addView(btn);

		EditText et = new EditText(mContext);
		et.setId(REG_EDIT_ACCOUNT_ID);
		et.setTextSize(18.0f);
		et.setSingleLine();
		et.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(
				(int)(400.0*PayTools.DEV_SCALE_W),
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.14f);
		et.setHint("请输入11位大陆手机号");
		et.setLayoutParams(ll1);
		layout.addView(et);

		et = new EditText(mContext);
		et.setId(REG_EDIT_PSW_ID);
		et.setTextSize(18.0f);
		et.setSingleLine();
		et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(
				(int)(400.0*PayTools.DEV_SCALE_W),
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.14f);
		et.setHint("请输入密码");
		et.setLayoutParams(ll2);
		layout.addView(et);

		et = new EditText(mContext);
		et.setId(REG_EDIT_PSW_2_ID);
		et.setTextSize(18.0f);
		et.setSingleLine();
		et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		LinearLayout.LayoutParams ll3 = new LinearLayout.LayoutParams(
				(int)(400.0*PayTools.DEV_SCALE_W),
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.14f);
		et.setHint("请输入二次确认密码");
		et.setLayoutParams(ll3);
		layout.addView(et);

		btn = new Button(mContext);
		btn.setText("确     认");
		btn.setTextSize(18.0f);
		btn.setId(REG_BTN_SURE);
		ll = new LinearLayout.LayoutParams(
				(int)(400.0*PayTools.DEV_SCALE_W),
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.14f);
		btn.setLayoutParams(ll);
		// 监听事件
		btn.setOnClickListener(new OnCheerzBtnClick());
		layout.addView(btn);

		btn = new Button(mContext);
		btn.setText("取     消");
		btn.setId(REG_BTN_CANCEL);
		btn.setTextSize(18.0f);
		ll = new LinearLayout.LayoutParams(
				(int)(400.0*PayTools.DEV_SCALE_W),
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.14f);
		btn.setLayoutParams(ll);
		btn.setOnClickListener(new OnCheerzBtnClick());
		layout.addView(btn);

		btn = new Button(mContext);
		btn.setBackgroundColor(Color.argb(170, 187, 187, 187));
		btn.setId(REG_ERR_HINT);
		btn.setText("提示");
		btn.setTextSize(18.0f);
		btn.setTextColor(Color.WHITE);
		btn.setEnabled(false);
		ll = new LinearLayout.LayoutParams(
				(int)(390.0*PayTools.DEV_SCALE_W),
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.14f);
		btn.setLayoutParams(ll);
		btn.setVisibility(View.INVISIBLE);

		layout.addView(btn);

	}

	/**
	 * 按钮事件 监听
	 */
	class OnCheerzBtnClick implements View.OnClickListener {
		/**
		 * Both cancel buttons detach the overlay. Register swaps the login form for the
		 * registration form. Login and confirm proceed only after validation passes, and their
		 * form is disabled so the request cannot be sent twice while pending.
		 */
		@Override
		public void onClick(View v) {
			if (v.getId() == LOGIN_BTN_CANCEL) {
				if (mThisView != null) {
					mRootView.removeView(mThisView);
					mThisView = null;
				}
			} else if (v.getId() == LOGIN_BTN_REG_ID) {
				// The login form is removed so that the registration form takes its place in the
				// centered overlay.
				mThisView.removeView(findViewById(LOGIN_LAYOUT_ID));
				// 才智注册界面
				goRegisterCheerzAccount();
			} else if (v.getId() == LOGIN_BTN_LOGIN_ID) {
				// 才智登录
				if (verifyLoginInfo()) {
					setEnableButton("login", false);
					submitCheerzLogin();
				}
			} else if (v.getId() == REG_BTN_CANCEL) {
				if (mThisView != null) {
					mRootView.removeView(mThisView);
					mThisView = null;
				}
			} else if (v.getId() == REG_BTN_SURE) {
				if (verifyRegisterInfo()) {
					// 才智注册
					submitCheerzRegister();
					setEnableButton("register", false);
				}
			}
		}
	}

	/**
	 * 设置按钮和文本框点击性
	 */
	void setEnableButton(String type, boolean isEnable) {

		// Enables or disables every input and button of the chosen form, looking each up through
		// its layout id. It is called with false before a request and with true after a rejected
		// one. A type other than "register" or "login" changes nothing.
		if (type == "register") {
			// 确认
			((Button) mThisView.findViewById(REG_LAYOUT_ID).findViewById(
					REG_BTN_SURE)).setEnabled(isEnable);
			// 取消
			((Button) mThisView.findViewById(REG_LAYOUT_ID).findViewById(
					REG_BTN_CANCEL)).setEnabled(isEnable);

			// 文本输入框
			((EditText) mThisView.findViewById(REG_LAYOUT_ID).findViewById(
					REG_EDIT_ACCOUNT_ID)).setEnabled(isEnable);
			((EditText) mThisView.findViewById(REG_LAYOUT_ID).findViewById(
					REG_EDIT_PSW_ID)).setEnabled(isEnable);
			((EditText) mThisView.findViewById(REG_LAYOUT_ID).findViewById(
					REG_EDIT_PSW_2_ID)).setEnabled(isEnable);
		} else if (type == "login") {
			// 取消
			((Button) mThisView.findViewById(LOGIN_LAYOUT_ID).findViewById(
					LOGIN_BTN_CANCEL)).setEnabled(isEnable);
			// 按钮
			((Button) mThisView.findViewById(LOGIN_LAYOUT_ID).findViewById(
					LOGIN_BTN_LOGIN_ID)).setEnabled(isEnable);
			((Button) mThisView.findViewById(LOGIN_LAYOUT_ID).findViewById(
					LOGIN_BTN_REG_ID)).setEnabled(isEnable);
			// 文本输入框
			((EditText) mThisView.findViewById(LOGIN_LAYOUT_ID).findViewById(
					LOGIN_EDIT_ACCOUNT_ID)).setEnabled(isEnable);
			((EditText) mThisView.findViewById(LOGIN_LAYOUT_ID).findViewById(
					LOGIN_EDIT_PSW_ID)).setEnabled(isEnable);
		}
	}

	/**
	 * 提交登录信息
	 */
	void submitCheerzLogin() {
		// The password is hashed with md5 before sending. The signature vs is the md5 of the salt
		// followed by account, hashed password, timestamp and device id, joined by "_". For
		// example, account A, hash H, time T and device D give "...A_H_T_D". The reply's first
		// line is "rst: N" and the second is "session: S".
		String acc = ((EditText) mThisView.findViewById(LOGIN_LAYOUT_ID)
				.findViewById(LOGIN_EDIT_ACCOUNT_ID)).getEditableText()
				.toString();
		String psw = ((EditText) mThisView.findViewById(LOGIN_LAYOUT_ID)
				.findViewById(LOGIN_EDIT_PSW_ID)).getEditableText().toString();

		// 登录
		String vs = "YOUR_SIGN_SALT" + acc + "_" + CzHttpNetworkUtils.md5(psw)
				+ "_" + CzHttpNetworkUtils.ts() + "_" + mDeviceId;
		String par = "func=1" + "&un=" + acc + "&ps=" + CzHttpNetworkUtils.md5(psw) + "&ts="
				+ CzHttpNetworkUtils.ts() + "&vs=" + CzHttpNetworkUtils.md5(vs) + "&mac=" + mDeviceId;
		String api = CzAsyncHttpGet.CzApiURL + par;

		CzAsyncHttpListener listener = new CzAsyncHttpListener() {

			@Override
			public void onComplete(String response) {
				if (response != null) {
					// 结果
					int rst = -1;
					String[] res = response.split("\n");
					if (res[0] != null) {
						// Takes the text after the "rst: " label, so "rst: 0" gives 0.
						rst = Integer.valueOf(res[0].split("rst: ")[1]);
					}

					// Code 0 stores the session and starts the record-check chain. Codes 1, 2/4
					// and 5 show their reasons, clear the password and re-enable the form. Any
					// other code is only printed.
					if (rst == 0) {
						// 验证成功
						// 获取session
						if (res[1] != null) {
							mSession = res[1].split("session: ")[1];
						}

						((Button) mThisView.findViewById(LOGIN_LAYOUT_ID)
								.findViewById(LOGIN_ERR_HINT))
								.setText("登录成功，正在检索购买记录…");

						// 检查支付宝关键字状态：是否存在记录
						checkNewPurchaseRecord();
					} else if (rst == 1) {
						// 验证失败
						((Button) mThisView.findViewById(LOGIN_LAYOUT_ID)
								.findViewById(LOGIN_ERR_HINT))
								.setText("登录失败，请检查系统时间");
						((EditText) mThisView.findViewById(LOGIN_LAYOUT_ID)
								.findViewById(LOGIN_EDIT_PSW_ID)).setText("");
						setEnableButton("login", true);
					} else if (rst == 2 || rst == 4) {
						// 用户名或密码错误
						((Button) mThisView.findViewById(LOGIN_LAYOUT_ID)
								.findViewById(LOGIN_ERR_HINT))
								.setText("登录失败，用户名或密码错误");
						((EditText) mThisView.findViewById(LOGIN_LAYOUT_ID)
								.findViewById(LOGIN_EDIT_PSW_ID)).setText("");
						setEnableButton("login", true);
					} else if (rst == 5) {
						// 登录设备超过5台
						((Button) mThisView.findViewById(LOGIN_LAYOUT_ID)
								.findViewById(LOGIN_ERR_HINT))
								.setText("登录失败，登录超过5台设备");
						((EditText) mThisView.findViewById(LOGIN_LAYOUT_ID)
								.findViewById(LOGIN_EDIT_PSW_ID)).setText("");
						setEnableButton("login", true);
					}
					System.out.println("登录    rst=" + rst);
				} else {
					// With no response at all, the user gets a toast and the overlay closes.
					PayTools.showAToast(mContext, "与服务器通信时发生错误，请稍后再试", true);
					if (mThisView != null) {
						mRootView.removeView(mThisView);
						mThisView = null;
					}
					return;
				}
			}
		};
		new CzAsyncHttpGet(listener, api).execute();
	}

	/**
	 * 检查新的购买记录：支付宝字段
	 */
	void checkNewPurchaseRecord() {
		// Func 5 reads the value stored under mNewBoughtAppKey for this session. The signature is
		// md5 of the salt and session, timestamp and key joined by "_". A second line containing
		// "value: 1" restores at once with a dialog. Anything else, including a nonzero rst, moves
		// on to the stored trade number.
		String vs = "YOUR_SIGN_SALT" + mSession + "_" + CzHttpNetworkUtils.ts()
				+ "_" + mNewBoughtAppKey;
		String par = "func=5&se=" + mSession + "&ts="
				+ CzHttpNetworkUtils.ts() + "&vn=" + mNewBoughtAppKey + "&vs="
				+ CzHttpNetworkUtils.md5(vs);
		String api = CzAsyncHttpGet.CzApiURL + par;

		CzAsyncHttpListener listener = new CzAsyncHttpListener() {

			@Override
			public void onComplete(String response) {
				boolean existNewPurchase = false;
				if (response != null) {
					// 结果
					int rst = -1;
					String[] res = response.split("\n");
					if (res[0] != null) {
						rst = Integer.valueOf(res[0].split("rst: ")[1]);
					}

					if (rst == 0) {
						// 查询成功：检查记录值
						if (res[1] != null) {
							if (res[1].contains("value: 1")) {
								existNewPurchase = true;
							} else {
								existNewPurchase = false;
							}
						}
					}

					if (existNewPurchase) {
						// 刷新前端 恢复购买
						System.out.println("存在新的购买记录");
						restorePurchaseInApp(true);
					} else {
						// 检查支付宝历史外部订单号
						checkOutTradeNoHistory();
					}
				} else {
					PayTools.showAToast(mContext, "与服务器通信时发生错误，请稍后再试", true);
					if (mThisView != null) {
						mRootView.removeView(mThisView);
						mThisView = null;
					}
					return;
				}
			}
		};
		new CzAsyncHttpGet(listener, api).execute();
	}

	/**
	 * 检查支付宝历史 是否残留购买记录
	 */
	void checkOutTradeNoHistory() {

		// The timestamp is taken once so that the signature and the ts parameter carry the same
		// value. The value name is the new key with "-outtradeno" appended.
		String ts = CzHttpNetworkUtils.ts();
		String vs = "YOUR_SIGN_SALT" + mSession + "_" + ts + "_"
				+ mNewBoughtAppKey + "-outtradeno";
		String par = "func=5&se=" + mSession + "&ts=" + ts + "&vn="
				+ mNewBoughtAppKey + "-outtradeno&vs="
				+ CzHttpNetworkUtils.md5(vs);
		String api = CzAsyncHttpGet.CzApiURL + par;

		CzAsyncHttpGet mHttpGet = new CzAsyncHttpGet(new CzAsyncHttpListener() {

			@Override
			public void onComplete(String response) {
				// response: rst: 0\nvalue: <外部订单号>\n
				if (response != null) {
					int rst = -1;
					String[] res = response.split("\n");
					if (res[0] != null) {
						rst = Integer.valueOf(res[0].split("rst: ")[1]);
					}

					if (rst == 0) {
						// 验证后：检查包含的外部流水号数字
						if (res[1] != null) {
							// "value: " is 7 characters, so a longer line carries a trade number.
							// For example, "value: 123" gives "123". An empty value moves on to
							// the old keys starting at index 0.
							if (res[1].length() > "value: ".length()) {
								mHistoryOutTradeNo = res[1]
										.split("value: ")[1];
								System.out.println("历史外部订单号:"
										+ mHistoryOutTradeNo);
								checkHistoryOutTradeNoState();
							} else {
								// 无支付宝历史订单：检查老版本购买记录
								checkOldPurchaseRecord(0);
							}
						}
					} else {
						PayTools.showAToast(mContext, "与服务器通信时发生错误，请稍后再试", true);
						if (mThisView != null) {
							mRootView.removeView(mThisView);
							mThisView = null;
						}
						return;
					}
				}
			}
		}, api);
		mHttpGet.execute();
	}

	// Written by checkOutTradeNoHistory just before checkHistoryOutTradeNoState reads it.
	String mHistoryOutTradeNo = null;

	/**
	 * 判定存在外部流水后：检查服务器该单是否完成
	 */
	void checkHistoryOutTradeNoState() {
		// Func 14 asks the server about the trade number, signed over session, timestamp and
		// number. A second line with "done: 1" writes the purchase to the server and restores
		// locally. Otherwise the old keys are checked, and a nonzero rst closes the overlay.
		String ts = CzHttpNetworkUtils.ts();
		String vs = "YOUR_SIGN_SALT" + mSession + "_" + ts + "_"
				+ mHistoryOutTradeNo;
		String par = "func=14&se=" + mSession + "&ts=" + ts + "&od="
				+ mHistoryOutTradeNo + "&vs=" + CzHttpNetworkUtils.md5(vs);
		String api = CzAsyncHttpGet.CzApiURL + par;

		CzAsyncHttpGet mHttpGet = new CzAsyncHttpGet(new CzAsyncHttpListener() {

			@Override
			public void onComplete(String response) {
				if (response != null) {
					int rst = -1;
					String[] res = response.split("\n");
					if (res[0] != null) {
						rst = Integer.valueOf(res[0].split("rst: ")[1]);
					}

					if (rst == 0) {
						// 验证后：检查该外部流水的完成状态
						if (res[1] != null) {
							if (res[1].contains("done: 1")) {
								System.out.println(mHistoryOutTradeNo
										+ " 存在历史残留购买记录");
								// 服务器已完成该流水：写入购买记录
								setHistoryTradePurchaseRecord();
								// 刷新前端 恢复购买
								restorePurchaseInApp(false);
							} else {
								// 该历史流水，状态为未购买
								System.out.println(mHistoryOutTradeNo
										+ " 不存在历史购买记录");
								// 检查老版本购买记录
								checkOldPurchaseRecord(0);
							}
						}
					} else {
						PayTools.showAToast(mContext, "与服务器通信时发生错误，请稍后再试", true);
						if (mThisView != null) {
							mRootView.removeView(mThisView);
							mThisView = null;
						}
						return;
					}
				}
			}
		}, api);
		mHttpGet.execute();
	}

	/**
	 * 恢复购买记录:跳转到课程摘要界面，显示下载课程
	 */
	@SuppressWarnings("deprecation")
	void restorePurchaseInApp(boolean needAlert) {
		// The local record is written before any dialog, so the product is unlocked even if the
		// dialog is never confirmed. The text depends on mHandleAccountEvent. With needAlert
		// false, the overlay is left for the caller's dialog to close.
		setAppPurchaseRecord();

		String msg = null;
		if (needAlert) {
			if (mHandleAccountEvent == "restore") {
				msg = "成功为您恢复购买记录，现在可以下载新课程了！";
			} else if (mHandleAccountEvent == "purchase") {
				msg = "您已购买过全部内容，已经为您恢复了购买记录，现在可以下载新课程了！";
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setCancelable(false);

			builder.setTitle("课程恢复");
			builder.setMessage(msg);
			builder.setPositiveButton("好", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mThisView != null) {
						mRootView.removeView(mThisView);
						mThisView = null;
					}
					dialog.dismiss();
				}
			});
			builder.show();
		}
	}

	/**
	 * 检查历史记录：一个一个检查，直到有一个为1则停止
	 */
	void checkOldPurchaseRecord(int index) {
		// Queries the old key at index with func 5. The listener carries the index so that its
		// callback knows which key answered and which comes next. For keys {a,b}: a answers 0, so
		// b is queried. b answering 0 at the last index means no record, and any "value: 1" stops
		// the walk.
		String vs = "YOUR_SIGN_SALT" + mSession + "_"
				+ CzHttpNetworkUtils.ts() + "_" + mOldBoughtAppKey[index];
		String par = "func=5&se=" + mSession + "&ts="
				+ CzHttpNetworkUtils.ts() + "&vn=" + mOldBoughtAppKey[index]
				+ "&vs=" + CzHttpNetworkUtils.md5(vs);
		String api = CzAsyncHttpGet.CzApiURL + par;

		CheckOldPurchaseListener listener = new CheckOldPurchaseListener(index);
		new CzAsyncHttpGet(listener, api).execute();
	}

	/**
	 * 根据支付宝交易号:刷新前端
	 */
	void setHistoryTradePurchaseRecord() {
		// Func 6 with vv=1 stores "bought" under mNewBoughtAppKey, so a later login finds it in
		// checkNewPurchaseRecord. Only a reply whose rst is 0 writes the local record and shows
		// the confirmation. Anything else closes the overlay with a toast.
		String vs = "YOUR_SIGN_SALT" + mSession + "_"
				+ CzHttpNetworkUtils.ts() + "_" + mNewBoughtAppKey;
		String par = "func=6&se=" + mSession + "&ts="
				+ CzHttpNetworkUtils.ts() + "&vn=" + mNewBoughtAppKey
				+ "&vv=1&vs=" + CzHttpNetworkUtils.md5(vs);
		String api = CzAsyncHttpGet.CzApiURL + par;

		CzAsyncHttpListener listener = new CzAsyncHttpListener() {

			@Override
			public void onComplete(String response) {
				boolean succ = false;
				if (response != null) {
					int rst = -1;
					String[] res = response.split("\n");
					if (res[0] != null) {
						rst = Integer.valueOf(res[0].split("rst: ")[1]);
					}
					if (rst == 0) {
						succ = true;
					}
				}

				if (succ) {
					setAppPurchaseRecord();

					String msg = "检测到支付宝已购买订单记录，开通了全套课程，感谢您的支持！";

					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setCancelable(false);
					builder.setTitle("课程恢复");
					builder.setMessage(msg);
					builder.setPositiveButton("我知道了",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (mThisView != null) {
										mRootView.removeView(mThisView);
										mThisView = null;
									}
									dialog.dismiss();
								}
							});
					builder.show();
				} else {
					PayTools.showAToast(mContext, "与服务器通信时发生错误，请稍后再试", true);
					if (mThisView != null) {
						mRootView.removeView(mThisView);
						mThisView = null;
					}
					return;
				}
			}
		};
		new CzAsyncHttpGet(listener, api).execute();

	}

	/**
	 * 设置支付宝 购买记录
	 */
	void setAppPurchaseRecord() {
		// The single place where the restore paths unlock the product on this device.
		PayTools.writeAllBuyRecord(mContext);
	}

	/**
	 * 检查小版本 购买记录：购买关键字
	 */
	class CheckOldPurchaseListener implements CzAsyncHttpListener {
		/**
		 * Index of the old key this callback answers for. It is advanced here before the next
		 * query is sent.
		 */
		int mCheckIndex;

		public CheckOldPurchaseListener(int index) {
			mCheckIndex = index;
		}

		/**
		 * Only an rst of 0 is acted on. On "value: 1" the record is copied to the new key. At the
		 * last index with no record, "purchase" leads to payment and "restore" closes with a
		 * toast. Otherwise the next key is queried.
		 */
		@Override
		public void onComplete(String response) {
			// response: rst: 0\nvalue: 1\n Y
			// response: rst: 0\nvalue: 0\n N
			if (response != null) {
				int rst = -1;
				String[] res = response.split("\n");
				if (res[0] != null) {
					rst = Integer.valueOf(res[0].split("rst: ")[1]);
				}

				if (rst == 0) {
					if (res[1] != null) {
						System.out.println(mOldBoughtAppKey[mCheckIndex] + "="
								+ res[1]);
						if (res[1].contains("value: 1")) {

							// 检测到历史购买记录
							// 刷新新的 第三方 服务器存储 （做到自动服务器互相恢复）
							System.out.println("存在历史购买记录");

							setOldPurchaseRecordToNew();

						} else if (mCheckIndex == mOldBoughtAppKey.length - 1) {
							// 全部关键字都检查完毕：如果有一个是1 都停止了 这里全部是0
							if (mHandleAccountEvent == "purchase") {
								System.out.println("不存在历史购买记录，购买新课程");
								((Button) mThisView
										.findViewById(LOGIN_LAYOUT_ID)
										.findViewById(LOGIN_ERR_HINT))
										.setText("未找到历史购买记录");
								// The purchase path reaches payment only after every record source
								// came back empty, so an account that already owns the product is
								// not charged again.
								setAliPurchase();
							} else if (mHandleAccountEvent == "restore") {
								PayTools.showAToast(mContext, "未找到历史购买记录",
										false);
								if (mThisView != null) {
									mRootView.removeView(mThisView);
									mThisView = null;
								}
							}
						} else {
							// 查询下一个关键字
							mCheckIndex++;
							checkOldPurchaseRecord(mCheckIndex);
						}
					}
				}
			} else {
				PayTools.showAToast(mContext, "与服务器通信时发生错误，请稍后再试", true);
				if (mThisView != null) {
					mRootView.removeView(mThisView);
					mThisView = null;
				}
				return;
			}

		}

	}

	/**
	 * 把老款 购买记录 存储 到新的App购买关键字
	 */
	void setOldPurchaseRecordToNew() {
		// Writes vv=1 under the new key, exactly as setHistoryTradePurchaseRecord does, so this
		// account is found by the first check in future. On success it unlocks locally and
		// explains that an older purchase was found.
		String vs = "YOUR_SIGN_SALT" + mSession + "_"
				+ CzHttpNetworkUtils.ts() + "_" + mNewBoughtAppKey;
		String par = "func=6&se=" + mSession + "&ts="
				+ CzHttpNetworkUtils.ts() + "&vn=" + mNewBoughtAppKey
				+ "&vv=1&vs=" + CzHttpNetworkUtils.md5(vs);
		String api = CzAsyncHttpGet.CzApiURL + par;

		CzAsyncHttpListener listener = new CzAsyncHttpListener() {

			@Override
			public void onComplete(String response) {
				boolean succ = false;
				if (response != null) {
					int rst = -1;
					String[] res = response.split("\n");
					if (res[0] != null) {
						rst = Integer.valueOf(res[0].split("rst: ")[1]);
					}
					if (rst == 0) {
						succ = true;
					}
				}

				// 写历史购买记录到运行本地
				if (succ) {
					PayTools.writeAllBuyRecord(mContext);

					String msg = "检测到该账号购买过我们老版本应用课程，系统将自动为您开启全套课程，感谢您的支持！";

					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setCancelable(false);
					builder.setTitle("课程恢复");
					builder.setMessage(msg);
					builder.setPositiveButton("我知道了",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (mThisView != null) {
										mRootView.removeView(mThisView);
										mThisView = null;
									}
									dialog.dismiss();
								}
							});
					builder.show();
				} else {
					PayTools.showAToast(mContext, "与服务器通信时发生错误，请稍后再试", true);
					if (mThisView != null) {
						mRootView.removeView(mThisView);
						mThisView = null;
					}
					return;
				}
			}
		};
		new CzAsyncHttpGet(listener, api).execute();
	}

	/**
	 * 支付宝购买部分
	 */
	void setAliPurchase() {
		// Last confirmation before payment, showing the price with ".00" appended. Cancel closes
		// the overlay.
		String msg = "系统将打开支付宝进行￥" + mPrice + ".00的支付操作";

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(false);

		builder.setTitle("课程购买");
		builder.setMessage(msg);
		builder.setPositiveButton("使用支付宝", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 去支付界面
				goAlipay();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mThisView != null) {
					mRootView.removeView(mThisView);
					mThisView = null;
				}
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * 提交注册信息
	 */
	void submitCheerzRegister() {
		String acc = ((EditText) mThisView.findViewById(REG_LAYOUT_ID)
				.findViewById(REG_EDIT_ACCOUNT_ID)).getEditableText()
				.toString();
		String psw = ((EditText) mThisView.findViewById(REG_LAYOUT_ID)
				.findViewById(REG_EDIT_PSW_ID)).getEditableText().toString();

		// 昵称：随机生成 性别 生日
		String nicheng = null;
		// The random value is scaled and reduced modulo 2, so sex is 0 or 1. For example, 0.123456
		// gives 12345, then 1, which picks "Adam".
		int sex = (int) (Math.random() * 100000.0) % 2;
		if (sex == 0) {
			nicheng = "Eva";
		} else {
			nicheng = "Adam";
		}
		String birthday = "20140618";

		// 注册密码 vs
		String vs = "YOUR_SIGN_SALT" + mDeviceId + "_"
				+ CzHttpNetworkUtils.ts() + "_" + acc + "_" + psw + "_" + "todo"
				+ "_" + nicheng + "_" + sex + "_" + birthday;
		String par = "func=3" + "&mac=" + mDeviceId + "&ts="
				+ CzHttpNetworkUtils.ts() + "&un=" + acc + "&ps=" + psw
				+ "&vc=todo" + "&nk=" + nicheng + "&sx=" + sex + "&bd="
				+ birthday + "&vs=" + CzHttpNetworkUtils.md5(vs);
		String api = CzAsyncHttpGet.CzApiURL + par;

		CzAsyncHttpListener listener = new CzAsyncHttpListener() {

			@Override
			public void onComplete(String response) {
				if (response != null) {
					// 结果
					int rst = -1;
					String[] res = response.split("\n");
					if (res[0] != null) {
						rst = Integer.valueOf(res[0].split("rst: ")[1]);
					}

					// Code 0 stores the session and offers the purchase. Code 5 means the phone
					// number is already registered. Other codes are not handled here.
					if (rst == 0) {
						// 注册成功
						// 获取session
						if (res[1] != null) {
							mSession = res[1].split("session: ")[1];
							// 提示注册成功
							hintRegisterSucc();
						}
					} else if (rst == 5) {
						// 已经注册：提示并重新输入
						hintAccountUsed();
					}
				} else {
					PayTools.showAToast(mContext, "与服务器通信时发生错误，请稍后再试", true);
					if (mThisView != null) {
						mRootView.removeView(mThisView);
						mThisView = null;
					}
					return;
				}
			}
		};
		new CzAsyncHttpGet(listener, api).execute();
	}

	/**
	 * 提示该手机号码：已被注册 显示并设置 相关按钮可点击
	 */
	void hintAccountUsed() {
		((Button) mThisView.findViewById(REG_LAYOUT_ID).findViewById(
				REG_ERR_HINT)).setVisibility(View.INVISIBLE);

		// Hides the "请稍候…" hint before the dialog appears. Confirming clears all three fields and
		// re-enables the form so another number can be entered.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(false);

		builder.setTitle("提示");
		builder.setMessage("该账号已注册");
		builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 清空数据

				((EditText) mThisView.findViewById(REG_LAYOUT_ID).findViewById(
						REG_EDIT_ACCOUNT_ID)).setText("");
				((EditText) mThisView.findViewById(REG_LAYOUT_ID).findViewById(
						REG_EDIT_PSW_ID)).setText("");
				((EditText) mThisView.findViewById(REG_LAYOUT_ID).findViewById(
						REG_EDIT_PSW_2_ID)).setText("");
				setEnableButton("register", true);

				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * 注册成功
	 */
	void hintRegisterSucc() {
		((Button) mThisView.findViewById(REG_LAYOUT_ID).findViewById(
				REG_ERR_HINT)).setVisibility(View.VISIBLE);
		((Button) mThisView.findViewById(REG_LAYOUT_ID).findViewById(
				REG_ERR_HINT)).setText("恭喜您注册成功");

		// Registration gives a session, so "购买全课程" goes straight to payment without the record
		// checks, and "暂时不买" closes the overlay.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(false);

		builder.setTitle("恭喜您注册成功");
		builder.setMessage("请记住您的账号/密码，该账号保存您的购买记录，重装应用时可恢复购买记录。");
		builder.setPositiveButton("购买全课程", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((Button) mThisView.findViewById(REG_LAYOUT_ID).findViewById(
						REG_ERR_HINT)).setVisibility(View.INVISIBLE);
				// 进入购买界面
				setAliPurchase();

				dialog.dismiss();
			}
		});
		builder.setNegativeButton("暂时不买", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mThisView != null) {
					mRootView.removeView(mThisView);
					mThisView = null;
				}
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * 启动 AliManager 进行支付宝支付
	 */
	void goAlipay() {

		// The network is checked again because time may have passed since construction. AliManager
		// receives the session, the new key and the product texts, and the price is sent as a
		// string. For example, 30 becomes "30.00". The overlay is removed right after the order
		// starts.
		AliManager apay = null;

		int net = CzHttpNetworkUtils.checkNetworkInfo(mContext);
		if (net == -1) {
			PayTools.showAToast(mContext, "请链接WIFI网络", false);
			if (mThisView != null) {
				mRootView.removeView(mThisView);
				mThisView = null;
			}
			return;
		} else {
			apay = new AliManager(mContext, mSession, mNewBoughtAppKey,
					mProName, mProDesc, mRootView);
		}

		apay.executeOrder(String.valueOf(mPrice + ".00"));

		// 开始发送请求去支付；
		if (mThisView != null) {
			mRootView.removeView(mThisView);
			mThisView = null;
		}
	}

	/**
	 * 
	 * 小米 支付结果回馈
	 */
	Handler miPayHandler = new Handler() {
		// Receives the Mi payment result code forwarded by MiPaymentListener. A code of 0 reports
		// the order to the server without a listener and records a statistics event. Code -18005
		// skips both. Confirming the dialog unlocks locally, closes the overlay and clears
		// mMiPayProcessing.
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 0:
			case -18005:
				// 0：支付成功；-18005：已购买过
				Log.i("MIPAY", "获得小米支付成功结果");

				// 服务器验证：写入 购买账户标示符 商品代码 时间 同步信息
				if (message.what == 0) {
					// The cp user info holds the Mi account uid that createMiBuyInfo stored when
					// the order was built.
					String uid = miBuyInfo.getCpUserInfo();
					String ts = String.valueOf(CzHttpNetworkUtils.ts());
					String order = miBuyInfo.getCpOrderId();
					String paycode = miBuyInfo.getProductCode();
					String ctime = currentTime2String(1);
					String price = String.valueOf(mPrice);
					// The price field becomes the price followed by "-at-" and the type-1
					// timestamp, for example "30-at-" plus the date and time.
					price += ("-at-" + ctime);

					String api = "http://www.learnhub.example/api.aspx?func=7001"
							+ "&uid=" + uid + "&ts=" + ts + "&order=" + order
							+ "&paycode=" + paycode + "&price=" + price;
					new CzAsyncHttpGet(null, api).execute();

					// 成功数据统计：MiStatInterface
					MiStatInterface.recordStringPropertyEvent("mi_pay",
							"succ_order",
							"userid=" + uid + ",time=" + currentTime2String(2)
									+ ",paycode=" + paycode + ",price=" + price
									+ ",order=" + order);
				}

				String msg = null;
				if (mHandleAccountEvent.equals("restore")) {
					msg = "成功恢复购买记录";
				} else if (mHandleAccountEvent.equals("purchase")) {
					if (message.what == -18005) {
						msg = "检测到了历史购买数据并恢复";
					} else {
						msg = "恭喜您购买成功";
					}
				}

				// 通用 提示框
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setCancelable(false);

				builder.setTitle("提示");
				builder.setMessage(msg);
				builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 刷新 表征是否购买的关键字：解锁课程
						PayTools.writeAllBuyRecord(mContext);
						// 退出本界面 回到课程摘要界面
						if (mThisView != null) {
							mRootView.removeView(mThisView);
							mThisView = null;
						}
						dialog.dismiss();
						mMiPayProcessing = false;
					}
				});
				builder.show();

				break;
			// Failure codes close the overlay on the UI thread and clear mMiPayProcessing. This
			// happens only if the overlay is still attached when the message arrives.
			case -18004:
			case -18003:
			case 404:
				// 失败；回到原处（404 为本类自定义的失败码）
				if (mThisView != null) {
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mThisView != null) {
								mRootView.removeView(mThisView);
								mThisView = null;
							}
							mMiPayProcessing = false;
							mRootView.invalidate();
						}
					});
				}
				break;
			default:

				break;
			}

		}
	};

	/**
	 * 
	 * 小米 登录结果回馈
	 */
	Handler miLoginHandler = new Handler() {
		// Login failures and the 404 code close the overlay, clear mMiPayProcessing and redraw the
		// root. Other codes are ignored.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -102:
			case -12:
			case 404:

				// 失败；回到原处
				if (mThisView != null) {
					mRootView.removeView(mThisView);
					mThisView = null;
					mMiPayProcessing = false;
					mRootView.invalidate();
				}
				break;
			default:

				break;
			}
		}
	};

	// Kept in a field so that miPayHandler can read the order id, pay code and uid after the
	// payment result arrives.
	MiBuyInfo miBuyInfo = null;
	// The uid of the Mi account, stored as text on login success and copied into each order.
	String mMiUserInfo = null;

	/**
	 * 小米支付：发起支付订单
	 */
	void setMiPurchase() {

		// A null pay code ends the Mi flow through the login handler with 404, which closes the
		// overlay. mMiHandleFinish is reset because the login callback has already set it.
		if (mMiPayCode != null) {
			miBuyInfo = createMiBuyInfo(mMiPayCode, 1);

			mMiHandleFinish = false;

			// 支付时去验证账户并且发起支付订单
			MiCommplatform.getInstance().miUniPay((Activity) mContext,
					miBuyInfo, new MiPaymentListener());
		} else {
			PayTools.showAToast(mContext, "小米支付暂未开发完成", false);
			miLoginHandler.sendMessage(miLoginHandler
					.obtainMessage(404));
		}
	}

	/**
	 * 获得订单号 和商品信息
	 */
	private MiBuyInfo createMiBuyInfo(String productCode, int count) {
		// Each call gets a new random UUID as its order id, so no two orders share one. The stored
		// uid travels with the order and comes back in cp user info.
		MiBuyInfo miBuyInfo = new MiBuyInfo();
		miBuyInfo.setProductCode(productCode);
		miBuyInfo.setCount(count); // 设置数量
		miBuyInfo.setCpOrderId(UUID.randomUUID().toString()); // 设置订单号

		// 把登录小米账户用户的id 写到cpuserinfo 中返回
		miBuyInfo.setCpUserInfo(mMiUserInfo);
		return miBuyInfo;
	}

	/**
	 * 根据Type转换成时间字符串
	 */
	String currentTime2String(int Type) {
		// Type 1 gives a dash-separated timestamp for the order report, and type 2 gives the
		// readable form used in the statistics event.
		String format = null;
		if (Type == 1) {
			// 文件名也分割符
			// 2013-12-10-11-24-23
			format = "yyyy-MM-dd-HH-mm-ss";
		} else if (Type == 2) {
			// 日志时间
			// 2013-12-10 11:23:14
			format = "yyyy-MM-dd HH:mm:ss";
		}

		SimpleDateFormat formatter = new SimpleDateFormat(format);

		return formatter.format(new Date());
	}

	/**
	 * 结果：登录账户 的小米结果
	 */
	class MiLoginListener implements OnLoginProcessListener {
		/**
		 * @param accountInfo
		 *            登陆后的信息 {@link MiAccountInfo}
		 */
		public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
			// Only the first callback is handled. Code -18006 does nothing. Codes -102 and -12
			// show a toast and forward their code, and success stores the uid and starts payment.
			// Any other code is forwarded as 404, so miLoginHandler closes the overlay.
			if (mMiHandleFinish) {
				return;
			}
			mMiHandleFinish = true;
			switch (code) {
			case -18006:

				break;
			case -102:
				
				PayTools.showAToast(mContext, "小米账户登录失败", false);
				miLoginHandler
						.sendMessage(miLoginHandler
								.obtainMessage(code));

				break;
			case -12:
				
				PayTools.showAToast(mContext, "用户取消了登录操作", false);
				miLoginHandler
						.sendMessage(miLoginHandler
								.obtainMessage(code));

				break;
			case 0:
				PayTools.showAToast(mContext, "账户登录成功", false);

				// 存储 登陆用户信息
				mMiUserInfo = String.valueOf(accountInfo.getUid());

				// 付款
				setMiPurchase();

				break;
			default:
				PayTools.showAToast(mContext, "小米账户登录失败", false);
				miLoginHandler
						.sendMessage(miLoginHandler
								.obtainMessage(404));
				break;
			}

		}
	}

	/**
	 * 结果：交易支付的结果
	 */
	class MiPaymentListener implements OnPayProcessListener {

		/**
		 * Uses the same first-callback guard as login. Codes 0 and -18005 go to miPayHandler as
		 * they are, -18004 and -18003 go with a toast, and any other code is sent as 404. All of
		 * these except -18006 end at miPayHandler.
		 */
		public void finishPayProcess(int code) {

			if (mMiHandleFinish) {
				return;
			}
			mMiHandleFinish = true;

			switch (code) {
			case -18006:

				break;
			case 0:
			case -18005:

				// 验证 存储 写入
				miPayHandler.sendMessage(miPayHandler.obtainMessage(code));

				break;
			case -18004:

				PayTools.showAToast(mContext, "小米账户登录失败", true);
				miPayHandler.sendMessage(miPayHandler
						.obtainMessage(code));
				break;
			case -18003:

				PayTools.showAToast(mContext, "购买失败", true);
				miPayHandler.sendMessage(miPayHandler
						.obtainMessage(code));

				break;
			default:
				PayTools.showAToast(mContext, "购买失败", true);
				miPayHandler
						.sendMessage(miPayHandler
								.obtainMessage(404));

				break;
			}

		}

	}
	

	/**
	 * 
	 * 测试用函数 清除服务器中记录 非正常版本，请屏蔽掉
	 */
	void removePurchaseValue() {
		// Func 6 with vv=0 stores "not bought" under the new key. Any failed reply sends the same
		// request again by calling this method, and this repeats until one succeeds. Success shows
		// a toast and closes the overlay.
		String vs = "YOUR_SIGN_SALT" + mSession + "_" + CzHttpNetworkUtils.ts()
				+ "_" + mNewBoughtAppKey;
		String par = "func=6&se=" + mSession + "&ts="
				+ CzHttpNetworkUtils.ts() + "&vn=" + mNewBoughtAppKey
				+ "&vv=0&vs=" + CzHttpNetworkUtils.md5(vs);
		String api = CzAsyncHttpGet.CzApiURL + par;

		CzAsyncHttpListener listener = new CzAsyncHttpListener() {

			@Override
			public void onComplete(String response) {
				boolean succ = false;
				if (response != null) {
					int rst = -1;
					String[] res = response.split("\n");
					if (res[0] != null) {
						rst = Integer.valueOf(res[0].split("rst: ")[1]);
					}
					if (rst == 0) {
						succ = true;
					}
				}

				if (succ == false) {
					removePurchaseValue();
				} else {
					PayTools.showAToast(mContext, "清除了购买记录", false);

					if (mThisView != null) {
						mRootView.removeView(mThisView);
						mThisView = null;
					}
				}
			}
		};
		new CzAsyncHttpGet(listener, api).execute();
		System.out.println("清除购买记录");
	}

}
