package draronix;

import android.content.Context;

import cn.cheerz.swkd3mi.R;

/**
 * 启动画面：显示一张图片，稍停后切换到主界面（消息1，场景0）。
 */
public class GameStart extends swkdBaseLayout {

	// 启动画面停留的毫秒数
	public static final int SHOW_TIME = 2000;

	public GameStart(Context context) {
		super(context);
	}

	@Override
	public void initData() {
		swkdTools.addPicF(getContext(), 0, 0, R.drawable.hz_start_bg, 1, 1.0, 1.0, this, 0, 0);
		postDelayed(new Runnable() {
			public void run() {
				// 已被dealloc的画面不再切换
				if (!m_bIsDie) {
					swkdTools.sendMsg(avContextHandler, 1, 0, 0);
				}
			}
		}, SHOW_TIME);
	}
}
