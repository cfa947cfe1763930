package alipay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import draronix.AppRun;

import java.io.InputStream;
import java.net.URL;

import network.CzAsyncHttpGet;
import network.CzHttpNetworkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MakerServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	AppRun run;

	@Before
	public void on() throws Exception {
		AppRun.serverOn();
		run = AppRun.start(true);
	}

	@After
	public void off() {
		AppRun.serverOff();
	}

	@Test
	public void lockedBookShowsProductAndCancelClosesAndNoNetworkHints() {
		run.click(4);
		AlertDialog d = dialog("购买课程");
		assertTrue(message(d).startsWith("您想要花￥30.00元 购买《汉字课程全套》吗？"));
		press(d, AlertDialog.BUTTON_NEGATIVE);
		assertNull(view());

		shadowOf((ConnectivityManager) run.activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		run.click(5);
		assertEquals("请链接WIFI网络", ShadowToast.getTextOfLatestToast());
		assertNull(view());
	}

	@Test
	public void loginFormHints() throws Exception {
		api("func=3&un=13800138000&ps=right123");
		CzPurchaseView v = buy();
		tap(v.LOGIN_BTN_LOGIN_ID);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		fill(v.LOGIN_EDIT_ACCOUNT_ID, "1380013800");
		tap(v.LOGIN_BTN_LOGIN_ID);
		assertEquals("请输入11位大陆手机号", ShadowToast.getTextOfLatestToast());
		fill(v.LOGIN_EDIT_ACCOUNT_ID, "13800138000");
		tap(v.LOGIN_BTN_LOGIN_ID);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		fill(v.LOGIN_EDIT_PSW_ID, "wrong123");
		tap(v.LOGIN_BTN_LOGIN_ID);
		AppRun.waitFor(() -> text(v.LOGIN_ERR_HINT).contains("用户名或密码错误"));
	}

	@Test
	public void registerThenCancelledPaymentThenSameNumberAndLogin() {
		CzPurchaseView v = buy();
		tap(v.LOGIN_BTN_REG_ID);
		register(v, "13900139000", "12345", "12345");
		assertEquals("密码小于6位", text(v.REG_ERR_HINT));
		register(v, "13900139000", "123456", "654321");
		assertEquals("两次输入的密码不匹配", text(v.REG_ERR_HINT));
		register(v, "13900139000", "123456", "123456");
		press(dialog("恭喜您注册成功"), AlertDialog.BUTTON_POSITIVE); // 购买全课程
		press(dialog("课程购买"), AlertDialog.BUTTON_POSITIVE); // 使用支付宝; the stand-in cancels
		AppRun.waitFor(() -> "用户中途取消支付操作。".equals(ShadowToast.getTextOfLatestToast()));
		assertLocked();

		CzPurchaseView again = buy();
		tap(again.LOGIN_BTN_REG_ID);
		register(again, "13900139000", "123456", "123456");
		AlertDialog d = dialog("提示");
		assertEquals("该账号已注册", message(d));
		press(d, AlertDialog.BUTTON_POSITIVE);
		tap(again.REG_BTN_CANCEL);
		assertNull(view());

		CzPurchaseView login = buy();
		logIn(login, "13900139000", "123456");
		dialog("课程购买"); // Alipay offered: the cancelled order is no earlier purchase
		assertEquals("未找到历史购买记录", text(login.LOGIN_ERR_HINT));
		assertLocked();
	}

	@Test
	public void paidOrderUnlocksBooksAndFreshInstallRestoresIt() throws Exception {
		api("func=3&un=13700137000&ps=123456");
		logIn(buy(), "13700137000", "123456");
		AlertDialog d = dialog("课程购买");
		PayTask.setNextResultStatus("9000");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).runOneTask(); // only the click: the order goes to be signed
		long end = System.currentTimeMillis() + 10000;
		while (MakerServer.lastOrder() == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		get(PayTools.DOWNLOAD_SERVER_ROOT + "alinotify.aspx?out_trade_no=" + MakerServer.lastOrder());
		d = dialog("提示");
		assertEquals("恭喜您购买成功", message(d));
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, PayTools.readAllBuyRecord(run.activity));
		run.click(4);
		press(dialog("下载"), AlertDialog.BUTTON_NEGATIVE); // bought: the book offers its download
		// the server holds the purchase under the account
		String se = api("func=1&un=13700137000&ps=" + CzHttpNetworkUtils.md5("123456")).split("session: ")[1].trim();
		AppRun.waitFor(() -> api("func=5&se=" + se + "&vn=swkd3mi_all").contains("value: 1"));

		// fresh install: no local record
		run.activity.getSharedPreferences("BUY_ALL_PACK", Context.MODE_PRIVATE).edit().clear().commit();
		run = AppRun.start(true);
		assertLocked();
		restoreWith("13700137000");
		d = dialog("课程恢复");
		assertEquals("成功为您恢复购买记录，现在可以下载新课程了！", message(d));
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, PayTools.readAllBuyRecord(run.activity));
	}

	@Test
	public void earlierVersionPurchaseIsRestoredOnAFreshInstall() {
		String se = api("func=3&un=13500135000&ps=123456").split("session: ")[1].trim();
		api("func=6&se=" + se + "&vn=swkd3_all&vv=1");
		restoreWith("13500135000");
		AlertDialog d = dialog("课程恢复");
		assertTrue(message(d).startsWith("检测到该账号购买过我们老版本应用课程"));
		press(d, AlertDialog.BUTTON_POSITIVE);
		assertNull(view());
		assertEquals(1, PayTools.readAllBuyRecord(run.activity));
		assertTrue(api("func=5&se=" + se + "&vn=swkd3mi_all").contains("value: 1"));
		run.click(4);
		dialog("下载"); // bought: the book offers its download
	}

	@Test
	public void restoreWithoutPurchaseAndXiaomiRefusalKeepBooksLocked() throws Exception {
		api("func=3&un=13600136000&ps=123456");
		restoreWith("13600136000");
		AppRun.waitFor(() -> "未找到历史购买记录".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(view());

		run.click(4);
		press(dialog("购买课程"), AlertDialog.BUTTON_NEUTRAL); // 恢复购买
		press(dialog("选择账号登录"), AlertDialog.BUTTON_POSITIVE); // 小米账号
		AppRun.idle();
		assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
		assertNull(view());
		assertLocked();
	}

	// 恢复购买 -> 才智账号 -> log in
	void restoreWith(String phone) {
		run.click(4);
		press(dialog("购买课程"), AlertDialog.BUTTON_NEUTRAL);
		press(dialog("选择账号登录"), AlertDialog.BUTTON_NEUTRAL);
		logIn(view(), phone, "123456");
	}

	// tap a locked book, then "购买": the login form
	CzPurchaseView buy() {
		run.click(4);
		press(dialog("购买课程"), AlertDialog.BUTTON_POSITIVE);
		return view();
	}

	void logIn(CzPurchaseView v, String phone, String password) {
		fill(v.LOGIN_EDIT_ACCOUNT_ID, phone);
		fill(v.LOGIN_EDIT_PSW_ID, password);
		tap(v.LOGIN_BTN_LOGIN_ID);
	}

	void register(CzPurchaseView v, String phone, String password, String again) {
		fill(v.REG_EDIT_ACCOUNT_ID, phone);
		fill(v.REG_EDIT_PSW_ID, password);
		fill(v.REG_EDIT_PSW_2_ID, again);
		tap(v.REG_BTN_SURE);
	}

	void assertLocked() {
		assertEquals(0, PayTools.readAllBuyRecord(run.activity));
		assertEquals(View.VISIBLE, run.view(24).getVisibility());
	}

	// the purchase view on the home page, or null
	CzPurchaseView view() {
		for (int i = 0; i < run.scene().getChildCount(); i++) {
			if (run.scene().getChildAt(i) instanceof CzPurchaseView) {
				return (CzPurchaseView) run.scene().getChildAt(i);
			}
		}
		return null;
	}

	void fill(int id, String s) {
		((EditText) view().findViewById(id)).setText(s);
	}

	void tap(int id) {
		view().findViewById(id).performClick();
		AppRun.idle();
	}

	String text(int id) {
		return ((TextView) view().findViewById(id)).getText().toString();
	}

	// waits for the dialog with that title
	static AlertDialog dialog(String title) {
		AppRun.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && title.equals(shadowOf(d).getTitle());
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		AppRun.idle();
	}

	static String api(String query) {
		return get(CzAsyncHttpGet.CzApiURL + query);
	}

	static String get(String url) {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
