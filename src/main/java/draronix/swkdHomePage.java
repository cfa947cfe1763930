/*
 * Builds and runs the home screen: a background with six course books, locks over five of them,
 * seven maze buttons, a light-bulb help button, looping music, a hidden download progress bar and
 * a guide overlay. One click listener, attached in initData to children with ids 2 to 19 and to
 * the guide's own buttons, routes each tap by id. A tap either steps the guide, starts a purchase
 * or download, or posts a message to avContextHandler. Download state is kept in stored keys named
 * isDownLoad plus a package number; checkState and downloadend read them to hide locks, while
 * downloading moves the bar. initData must run before the other methods, since they look children
 * up by tag.
 */
package draronix;

import alipay.CzPurchaseView;
import alipay.PayTools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import cn.cheerz.swkd3mi.R;

public class swkdHomePage extends swkdBaseLayout{
    
	/**
	 * True while the guide overlay is up; the listener then treats ids 3 and 4 as the guide's next
	 * and begin buttons rather than as the book with id 3.
	 */
	private boolean isShowFirst = false;

	private czProgress progress;
	
	/**
	 * Set only for the guide shown on first launch and never cleared, so from then on pressing
	 * begin shows a third picture that a further tap must dismiss.
	 */
	private boolean isfst = false;
	
	private MediaPlayer bgmPlayer;

	/**
	 * Routes every tap by view id. For example, with no guide showing, id 6 gives package 6 - 2 =
	 * 4 and reads the key isDownLoad4.
	 */
	private OnClickListener buttonEventListener = new OnClickListener() {

		public void onClick(View v) {
			int id = v.getId();
			if (isShowFirst) {
				if(id == 3)
				{
					if(guidePage.getChildCount() == 1)
					{
						swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
						swkdTools.sendMsg(avContextHandler, 1, 1, id - 2);
					}else
					{
						swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
						// Index 0 is the black backdrop, so removing index 1 twice drops the first
						// picture and the next button, making room for the second picture and the
						// begin button.
						guidePage.removeViewAt(1);
						guidePage.removeViewAt(1);
						swkdTools.addPicF(getContext(), 512, 384, R.drawable.swku_lead_2,
							2, 1.0, 1.0, guidePage, 0.5, 0.5);
						swkdTools.createButton(getContext(), 512, 610,
								R.drawable.swku_begin_btn,
								R.drawable.swku_begin_btn_on, 4, guidePage, 0.5, 0.5)
								.setOnClickListener(buttonEventListener);
					}
					return;
				}else if(id == 4)
				{
					swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
					guidePage.removeAllViews();
					// On the first-launch guide, the children are replaced by the third picture
					// alone, leaving a single child that the next tap closes.
					if (isfst) {
						swkdTools.addPicF(getContext(), 512, 384, R.drawable.swku_lead_3,
								2, 1.0, 1.0, guidePage, 0.5, 0.5);
					}else
					{
						isShowFirst = false;
						guidePage.removeAllViews();
						guidePage.setVisibility(INVISIBLE);
						swkdTools.sendMsg(avContextHandler, 3, 1, 0);
					}
					return;
				}
			}
			// Reached by any tap other than ids 3 and 4 while the guide is up; it closes the guide
			// only when a single child remains, and sends the same message 3 with argument 1 that
			// initData sends when no guide is shown.
			if (isShowFirst) {
				if (guidePage.getChildCount() == 1)// 只有黑底时
				{
					isShowFirst = false;
					guidePage.removeAllViews();
					guidePage.setVisibility(INVISIBLE);
					swkdTools.sendMsg(avContextHandler, 3, 1, 0);
				}
			} else if (id == 3) {
				swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
				swkdTools.sendMsg(avContextHandler, 1, 1, id - 2);
			} else if (id > (3) && id < (10)) {
				int isbuy = PayTools.readAllBuyRecord(getContext());
				// A result of 0 means no purchase is recorded, so books 4 to 9 open the purchase
				// view instead.
				if (isbuy == 0) {// 购买
					new CzPurchaseView(getContext(), swkdHomePage.this);
				} else {
					swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
					// id - 2 maps book ids 4 to 8 onto packages 2 to 6, the same numbers
					// checkState uses in its keys.
					theApp.g_curPackage = id - (3 - 1);

					int value = dm_readasint("isDownLoad"
							+ theApp.g_curPackage);
					if (value == 0) {
						AlertDialog.Builder dlg = new AlertDialog.Builder(
								getContext());
						dlg.setTitle("下载");
						dlg.setMessage("是否下载该课程？\n为防止下载出错下载期间将禁止点击");
						// Confirming posts message 2 with the package, disables the home buttons
						// until downloadend, and places the bar on the book, since package + 2 is
						// the book's tag again.
						dlg.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										swkdTools.sendMsg(avContextHandler, 2,
												theApp.g_curPackage, 0);
										dialog.dismiss();
										unableBtns();
										setProgressPos(theApp.g_curPackage + 2);
									}
								});
						dlg.setNegativeButton("否", null);
						dlg.show();
					} else {
						swkdTools.sendMsg(avContextHandler, 1, 1,
								id - (3 - 1));
					}
				}
			} else if (id >= (10) && id < (10 + 7)) {
				// 走迷宫点击
				theApp.g_iniInfos.roomindex = 1;
				// Maze buttons 10 to 16 map to values 1 to 7.
				theApp.g_iniInfos.hz_home_page_btn_value = (id - (10 - 1));
				theApp.g_iniInfos.loadgameitem(getContext(), id
						- (10 - 1));
				swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
				swkdTools.sendMsg(avContextHandler, 1, 11, 0);
			} else if (id == 10 + 7) { // 灯泡点击
				// The bulb reopens the guide from its first picture and leaves isfst as it is;
				// message 3 goes out with argument 0 here and with argument 1 when the guide
				// closes.
				isShowFirst = true;
				swkdTools.addPicF(getContext(), 0, 0, R.drawable.swku_lead_black,
						1, 1.0, 1.0, guidePage, 0, 0);
				swkdTools.addPicF(getContext(), 512, 384, R.drawable.swku_lead_1,
						2, 1.0, 1.0, guidePage, 0.5, 0.5);
				swkdTools.createButton(getContext(), 512, 600,
						R.drawable.swku_next_btn, R.drawable.swku_next_btn_on, 3,
						guidePage,0.5, 0.5).setOnClickListener(
						buttonEventListener);
				guidePage.setVisibility(VISIBLE);
				swkdTools.sendMsg(avContextHandler, 3, 0, 0);
			}
		}
	};


	private swkdBaseLayout guidePage;
	
	public swkdHomePage(Context context) {
		super(context);
		guidePage = new swkdBaseLayout(context);
	}
	
	public swkdHomePage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void initData()
	{
		swkdTools.addPicF(getContext(), 0, 0, R.drawable.diban_1, 1, 1.0, 1.0, this, 0, 0);
		swkdTools.addPicF(getContext(), 490, 116, R.drawable.baio_ti_wen_zi,
				2, 1.0,1.0, this, 0.5, 0.5);
		swkdTools.addPicF(getContext(), 274, 309, R.drawable.book_1, 3,
				1.0, 1.0, this, 0.5, 0.5);
		swkdTools.addPicF(getContext(), 497, 311, R.drawable.book_an_2, 4,
				1.0, 1.0, this, 0.5, 0.5);
		swkdTools.addPicF(getContext(), 710, 313, R.drawable.book_an_3, 5,
				1.0, 1.0, this, 0.5, 0.5);
		swkdTools.addPicF(getContext(), 274, 496, R.drawable.book_an_4, 6,
				1.0, 1.0, this, 0.5, 0.5);
		swkdTools.addPicF(getContext(), 497, 496, R.drawable.book_an_5, 7,
				1.0, 1.0, this, 0.5, 0.5);
		swkdTools.addPicF(getContext(), 710, 496, R.drawable.book_an_6, 8,
				1.0, 1.0, this,0.5, 0.5);
		//添加锁
		swkdTools.addPicF(getContext(), 505, 317, R.drawable.suo_zi, 24,
				1.0,1.0, this, 0.5, 0.5);
		
		swkdTools.addPicF(getContext(), 720, 317, R.drawable.suo_zi, 25,
				1.0,1.0, this, 0.5, 0.5);
		swkdTools.addPicF(getContext(), 290, 500, R.drawable.suo_zi, 26,
				1.0,1.0, this, 0.5, 0.5);
		swkdTools.addPicF(getContext(), 505, 500, R.drawable.suo_zi, 27,
				1.0,1.0, this, 0.5, 0.5);
		swkdTools.addPicF(getContext(), 720, 500, R.drawable.suo_zi, 28,
				1.0,1.0, this, 0.5, 0.5);
		// checkState finds the books and locks by tag, so it must come after they are created.
		checkState();

		//迷宫按钮
		swkdTools.createButton(getContext(), 198, 670, R.drawable.jimu_1,
				R.drawable.jimu_an_1, 10, this, 0.5, 0.5);
		swkdTools.createButton(getContext(), 317, 679, R.drawable.jimu_2,
				R.drawable.jimu_an_2, 11, this, 0.5, 0.5);
		swkdTools.createButton(getContext(), 445, 679, R.drawable.jimu_3,
				R.drawable.jimu_an_3, 12, this, 0.5, 0.5);
		swkdTools.createButton(getContext(), 562, 676, R.drawable.jimu_4,
				R.drawable.jimu_an_4, 13, this, 0.5, 0.5);
		swkdTools.createButton(getContext(), 676, 680, R.drawable.jimu_5,
				R.drawable.jimu_an_5, 14, this, 0.5, 0.5);
		swkdTools.createButton(getContext(), 783, 679, R.drawable.jimu_6,
				R.drawable.jimu_an_6, 15, this, 0.5, 0.5);
		swkdTools.createButton(getContext(), 892, 679, R.drawable.jimu_7,
				R.drawable.jimu_an_7, 16, this, 0.5, 0.5);
		//灯泡
		swkdTools.createButton(getContext(), 45, 60,
				R.drawable.swku_light_bulb,
				R.drawable.swku_light_bulb_on, 17, this, 0.5, 0.5);
		
		// The music starts as soon as the page is built and loops until pause or dealloc.
		bgmPlayer = MediaPlayer.create(getContext(), R.raw.hz_home_bgm);
		bgmPlayer.setLooping(true);
		bgmPlayer.start();
		
		// Message 1000 is posted only for the first home page of the app run, because the flag is
		// cleared right after.
		if (theApp.g_firstHome)
		{
			swkdTools.sendMsg(avContextHandler, 1000, 0, 0);
			theApp.g_firstHome = false;
		}
		
		// Listeners are attached only after every picture and button exists; the range 2 to 19
		// leaves out the locks created with 24 to 28.
		for(int i = 0;i<getChildCount();i++)
		{
			View v = getChildAt(i);
			if(v != null)
			{
				if(v.getId() > 1 && v.getId() < 20)
				{
					v.setFocusable(true);
		            v.setClickable(true);
					v.setOnClickListener(buttonEventListener);
				}
			}
		}
		
		// The bar starts hidden at zero and is shown only by setProgressPos.
		progress = new czProgress(getContext());
		progress.setBmps(R.drawable.jin_du_tiao_diban, R.drawable.jin_du_tiao_2,0);
		addView(progress);
		progress.setVisibility(INVISIBLE);
		progress.m_nProgress = 0;
		
		progress.proOffsetX = 2;
		progress.proOffsetY = 7;
		// guidePage is added last so its overlay lies above every home view and the bar.
		addView(guidePage);

		// A stored 0 means the guide has not yet run; writing "1" sends later launches to the else
		// branch.
		if (dm_readasint("DM_FIRST_PLAY") == 0)// 首次进入游戏进行引导
		{
			isShowFirst = true;
			isfst = true;
			dm_write("DM_FIRST_PLAY", "1");
			swkdTools.addPicF(getContext(), 0, 0, R.drawable.swku_lead_black,
					1, 1.0, 1.0, guidePage, 0, 0);
			swkdTools.addPicF(getContext(), 512, 384, R.drawable.swku_lead_1,
					2, 1.0, 1.0, guidePage, 0.5, 0.5);
			swkdTools.createButton(getContext(), 512, 600,
					R.drawable.swku_next_btn, R.drawable.swku_next_btn_on, 3,
					guidePage, 0.5, 0.5).setOnClickListener(
					buttonEventListener);
			guidePage.setVisibility(VISIBLE);
		} else {

			swkdTools.sendMsg(avContextHandler, 3, 1, 0);
		}
	}
	
	/**
	 * Makes the home views with ids 2 to 19 unclickable during a download; the guide's buttons
	 * belong to guidePage and are not affected.
	 */
	private void unableBtns()
	{
		for(int i = 0;i<getChildCount();i++)
		{
			View v = getChildAt(i);
			if(v != null)
			{
				if(v.getId() > 1 && v.getId() < 20)
				{
					v.setFocusable(false);
		            v.setClickable(false);
				}
			}
		}
	}
	/**
	 * Reverses unableBtns when downloadend runs.
	 */
	private void ableBtns()
	{
		for(int i = 0;i<getChildCount();i++)
		{
			View v = getChildAt(i);
			if(v != null)
			{
				if(v.getId() > 1 && v.getId() < 20)
				{
					v.setFocusable(true);
		            v.setClickable(true);
				}
			}
		}
	}
	
	/**
	 * Takes a book's tag, centres the bar horizontally on that book at three quarters of its
	 * height, and hides the lock at tag + 20, for example book 5 and lock 25.
	 */
	private void setProgressPos(int id) {
		View v = getChildByTag(id);
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) v
				.getLayoutParams();
		progress.setVisibility(VISIBLE);
		progress.setPositionlp(lp.x + lp.width / 2, lp.y + lp.height * 3 / 4);
		getChildByTag(id + 20).setVisibility(INVISIBLE);
	}
	
	//响应触屏时间
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		int eventaction = event.getAction();

		int X = (int) event.getX();
		int Y = (int) event.getY();

		switch (eventaction) {

		case MotionEvent.ACTION_DOWN:
			ccTouchesBegan(X, Y);
			break;
		}
		// Returning true consumes the down event, so the later events of the same gesture are
		// delivered here too.
		return true;
	}

	private void ccTouchesBegan(int X, int Y) {
		// Lets a tap anywhere close the guide once one child is left, such as the third picture
		// after begin.
		if(isShowFirst && guidePage.getChildCount() == 1)
		{
			isShowFirst = false;
			guidePage.removeAllViews();
			guidePage.setVisibility(INVISIBLE);
			swkdTools.sendMsg(avContextHandler, 3, 1, 0);
		}
		
	}
	
	public void checkState()
	{
		// For packages 2 to 6 it checks lock tag 24 + i and book tag 4 + i. A downloaded package
		// whose lock is still visible gets the lock hidden and the book picture swapped for the
		// resource at the constant plus i.
		for (int i = 0; i < 5; i++) {
			int isDown = dm_readasint("isDownLoad" + (i + 2));
			View view = getChildByTag(i + 24);
			if (isDown == 1 && view.getVisibility() == VISIBLE) {
				view.setVisibility(INVISIBLE);
				ImageView img = (ImageView) getChildByTag(i + 4);
				swkdTools.ChangePic(getContext(), img, 2130837506 + i);

			}
		}
	}
	
	public void downloading(int persent)
	{
		progress.m_nProgress = persent;
		// invalidate makes the bar redraw with the new value.
		progress.invalidate();
	}
	public void downloadend()
	{
		for (int i = 0; i < 6; i++) {
			int isDown = dm_readasint("isDownLoad"+ (i + 2));
			View view = getChildByTag(i + 24);
			if (isDown == 1) {
				// Only the book of the package just downloaded is updated, because i + 4 ==
				// g_curPackage + 2; package 3 gives i = 1, key isDownLoad3, lock 25 and book 5.
				if (i + 4 == theApp.g_curPackage + 2) {
					view.setVisibility(INVISIBLE);
					ImageView img = (ImageView) getChildByTag(i + 4);
					swkdTools.ChangePic(getContext(), img, 2130837506 + i);
				}
			}
		}
		// Restores clicks, then hides the bar and resets it for the next download.
		ableBtns();
		progress.setVisibility(INVISIBLE);
		progress.m_nProgress = 0;
	}
	
	@Override
	public void pause()
	{
		bgmPlayer.pause();
	}
	
	@Override
	public void resume()
	{
		bgmPlayer.start();
	}
	/**
	 * The player is released and cleared here, so the page must not be paused or resumed
	 * afterwards.
	 */
	@Override
	public void dealloc()
	{
		super.dealloc();
		bgmPlayer.stop();
		bgmPlayer.release();
		bgmPlayer = null;
	}
}
