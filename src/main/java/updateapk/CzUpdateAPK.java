package updateapk;

import alipay.CzPurchaseView;
import alipay.PayTools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import network.CzAsyncHttpGet;
import network.CzAsyncHttpListener;
import network.CzHttpNetworkUtils;

/**
 * 启动时检查新版本：服务器上的 update.ini（与 product.ini 同样的格式）给出最新的
 * versioncode 和 apkurl；比本应用的 versionCode 新时提示下载。
 */
public class CzUpdateAPK {

	public static final String UPDATE_FILE = "update.ini";

	private Activity mActivity;

	public CzUpdateAPK(Activity activity) {
		mActivity = activity;
	}

	public void checkUpdateApk() {
		if (CzHttpNetworkUtils.checkNetworkInfo(mActivity) == -1) {
			return;
		}
		new CzAsyncHttpGet(new CzAsyncHttpListener() {
			public void onComplete(String response) {
				if (response == null || mActivity.isFinishing()) {
					return;
				}
				int newest = 0;
				String apkUrl = null;
				for (String line : CzPurchaseView.readLongText(response, true)) {
					String[] blocks = line.split("\\|");
					if (blocks.length < 2) {
						continue;
					}
					if (blocks[0].equals("versioncode")) {
						newest = Integer.parseInt(blocks[1].trim());
					} else if (blocks[0].equals("apkurl")) {
						apkUrl = blocks[1].trim();
					}
				}
				if (apkUrl != null && newest > currentVersion()) {
					showUpdateDialog(apkUrl);
				}
			}
		}, PayTools.DOWNLOAD_SERVER_ROOT + UPDATE_FILE).execute();
	}

	private int currentVersion() {
		try {
			return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	private void showUpdateDialog(final String apkUrl) {
		new AlertDialog.Builder(mActivity).setTitle("发现新版本")
				.setMessage("有新版本可以下载，是否现在下载？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
					}
				})
				.setNegativeButton("以后再说", null).show();
	}
}
