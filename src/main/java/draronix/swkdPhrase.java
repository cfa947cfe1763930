/*
 * Builds a phrase-study screen. It finds the current lesson's phrase in the shared ini data and
 * lays out backgrounds, three buttons, one picture per character, the phrase picture and two
 * animated arrows. It also plays the phrase sound 500 ms after setup. An arrow press changes the
 * shared phrase, word or sentence indexes and fades both arrows out. Only when the fade on the
 * view tagged 501 ends is the message chosen by gowhere sent. dealloc stops and releases the sound
 * player.
 */
package draronix;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

import cn.cheerz.swkd3mi.R;

import java.io.IOException;

public class swkdPhrase extends swkdBaseLayout {

	AnimationDrawable ani, ani2;
	/**
	 * Set on the first arrow press and never cleared here, so later arrow presses only resend the
	 * 1004 message and leave the indexes alone.
	 */
	private boolean isStartAni = false;
	private swkStructs iniInfos = theApp.g_iniInfos;
	private Handler theHandler = new Handler();
	private MediaPlayer wordPlayer;
	private String phrasesound;
	private int p_wordnum;

	private boolean isgoto;
	/**
	 * Read in onAnimationEnd: 1, 2, 3 and 4 send message 1 with 5, 6, 7 and 2 as the second
	 * argument; 0 sends nothing.
	 */
	private int gowhere;

	public swkdPhrase(Context context) {
		super(context);
	}

	public void initData() {
		int i, j;
		String phrasepic = null, phrasecon = null;
		isgoto = false;
		gowhere = 0;

		// The first entry matching both lessonindex and phraseindex wins. If none matches,
		// phrasecon stays null and the length() call below throws a NullPointerException.
		for (i = 0; i < iniInfos.hz_phrase.size(); i++) {
			if (iniInfos.hz_phrase.get(i).lindex == iniInfos.lessonindex
					&& iniInfos.hz_phrase.get(i).sindex == iniInfos.phraseindex) {

				phrasepic = iniInfos.hz_phrase.get(i).picname;
				phrasesound = iniInfos.hz_phrase.get(i).soundname;
				phrasecon = iniInfos.hz_phrase.get(i).phrase;
				break;
			}
		}

		swkdTools.addPicF(this.getContext(), 512, 384, R.drawable.hz_main_gbg,
				-1, 1.0, 1.0, this, 0.5, 0.5);
		swkdTools.addPicF(this.getContext(), 512, 384, R.drawable.hz_main_bg,
				-1, 1.0, 1.0, this, 0.5, 0.5);

		swkdTools.createButton(this.getContext(), 110, 105, R.drawable.hz_home_1,
				R.drawable.hz_home1_1, 1, this, 0.5, 0.5).setOnClickListener(
				buttonEventListener);

		swkdTools.createButton(this.getContext(), 920, 105, R.drawable.hz_play,
				R.drawable.hz_play1, 2, this, 0.5, 0.5).setOnClickListener(
				buttonEventListener);
		swkdTools.createButton(this.getContext(), 900, 628, R.drawable.hz_test,
				R.drawable.hz_test1, 3, this, 0.5, 0.5).setOnClickListener(
				buttonEventListener);

		p_wordnum = phrasecon.length();
		// Up to three characters go in one centred row 150 apart. For 2 characters, x is 150+520 =
		// 670 and 820; for 3, x is 595, 745 and 895.
		if (p_wordnum < 4) {
			for (j = 0; j < p_wordnum; j++) {
				// A character with no hz_wordpic entry gets no picture, and its slot stays empty.
				// Each picture is tagged j+101.
				for (i = 0; i < iniInfos.hz_wordpic.size(); i++) {
					if (phrasecon.substring(j, j + 1).equals(
							iniInfos.hz_wordpic.get(i).word)) {
						String fn = (iniInfos.hz_wordpic.get(i).pic);
						View v = swkdTools.addPicF(this.getContext(), (4-p_wordnum)*75+520 + j
								* 150, 384, fn, j + 101, 1.0, 1.0, this, 0.5,
								0.5, theApp.g_curPackage);
						v.startAnimation(swkdTools.createAlphaAni(0.0f, 1.0f,
								0,500));
						break;
					}
				}
			}
		} else {
			// Four or more characters use two columns at x 610 and 760, alternating by j%2. Their
			// rows come from get_y.
			for (j = 0; j < p_wordnum; j++) {
				for (i = 0; i < iniInfos.hz_wordpic.size(); i++) {
					if (phrasecon.substring(j, j + 1).equals(
							iniInfos.hz_wordpic.get(i).word)) {
						String fn = (iniInfos.hz_wordpic.get(i).pic);
						View v = swkdTools.addPicF(this.getContext(), j % 2
								* 150 + 610, get_y(j), fn, j + 101, 1.0, 1.0,
								this, 0.5, 0.5, theApp.g_curPackage);
						v.startAnimation(swkdTools.createAlphaAni(0.0f, 1.0f,
								0,500));
						break;
					}
				}
			}
		}
		View v = swkdTools.addPicF(this.getContext(), 300, 384, phrasepic, 100,
				1.0, 1.0, this, 0.5, 0.5, theApp.g_curPackage);
		v.startAnimation(swkdTools.createAlphaAni(0.0f, 1.0f,
				0,500));

		// Package 1 loads a bundled raw resource looked up by name. Any other package reads a
		// downloaded file, such as save dir + "hz_2_w/" + name + ".mp3" for package 2.
		if (theApp.g_curPackage == 1) {
			int soundResID = getContext().getResources().getIdentifier(
					phrasesound, "raw", getContext().getPackageName());
			wordPlayer = MediaPlayer.create(getContext(), soundResID);
		} else {
			wordPlayer = new MediaPlayer();
			String filepath = CzDownLoadManager.getSaveDir() + "hz_"
					+ theApp.g_curPackage + "_w/" + phrasesound + ".mp3";
			try {
				wordPlayer.setDataSource(filepath);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				wordPlayer.release();
				wordPlayer = null;
			}
			if (wordPlayer != null) {
				try {
					wordPlayer.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					wordPlayer.release();
					wordPlayer = null;
				}
			}
		}
		// on_playaudio checks for null because creating or preparing the player may have left it
		// null.
		theHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				on_playaudio();
			}
		}, 500);

		ani = swkdTools.addAnimateF(this.getContext(), "hz_front", 11, 100,
				true, 500, this, 110, 384);
		ani2 = swkdTools.addAnimateF(this.getContext(), "hz_next", 11, 100,
				true, 501, this, 914, 384);

		// These arrow views are found by tag and handled under cases 500 and 501 of the shared
		// listener.
		v = getChildByTag(500);
		v.setClickable(true);
		v.setFocusable(true);
		v.setOnClickListener(buttonEventListener);

		v = getChildByTag(501);
		v.setClickable(true);
		v.setFocusable(true);
		v.setOnClickListener(buttonEventListener);

		theHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ani.start();
				ani2.start();
			}
		}, 200);
	}

	/**
	 * Both arrows fade out over 500 ms. Only the 501 fade carries aniListener, so navigation fires
	 * exactly once, when that fade ends.
	 */
	private void btn_out() {
		View v;
		v = getChildByTag(500);
		v.startAnimation(swkdTools.createAlphaAni(1.0f, 0.0f, 0,500));
		v = getChildByTag(501);
		Animation alpha = swkdTools.createAlphaAni(1.0f, 0.0f, 0,500);
		alpha.setAnimationListener(aniListener);
		v.startAnimation(alpha);
	}

	private void on_playaudio() {
		if (wordPlayer != null) {
			wordPlayer.start();
		}
	}

	/**
	 * Indexes 0 and 1 go to the upper row at 238; every other index goes to 458.
	 */
	private int get_y(int windex) {
		int py = 0;
		if (windex < 2)
			py = 238;
		else
			py = 458;
		return py;
	}

	private View.OnClickListener buttonEventListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Ids 1 to 3 are the buttons created in initData. Each one first sends message 1001.
			switch (v.getId()) {
			case 1:
				swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
				swkdTools.sendMsg(avContextHandler, 1, 1, theApp.g_curPackage);
				break;

			case 2:
				swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
				if (wordPlayer != null && !wordPlayer.isPlaying())
					wordPlayer.start();
				break;

			case 3:
				swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
				swkdTools.sendMsg(avContextHandler, 1, 2, theApp.g_curPackage);
				break;

			// isgoto is set on every press, but the index changes and the fade happen only on the
			// first press, guarded by isStartAni.
			case 500:
				swkdTools.sendMsg(avContextHandler, 1004, 11, 0);
				isgoto = true;
				if (!isStartAni) {
					isStartAni = true;
					btn_out();
					if (iniInfos.phraseindex == 1) { // 此词组是该课程的第一个，返回最后一个字
						iniInfos.wordindex = 5;
						gowhere = 1;
					} else {
						iniInfos.phraseindex--;
						gowhere = 2;
					}
				}
				break;

			case 501:
				swkdTools.sendMsg(avContextHandler, 1004, 11, 0);
				isgoto = true;
				if (!isStartAni) {
					isStartAni = true;
					btn_out();

					// phraseindex counts from 1, so it equals lesson_pnum on the lesson's last
					// phrase.
					if (iniInfos.phraseindex == iniInfos.lesson_pnum) { // 到达该课程词组最后一个，看是否开始句子
						if (iniInfos.lesson_snum > 0) { // 开始句子
							iniInfos.sentenceindex = 1;
							gowhere = 3;
						} else { // 没有句子
							gowhere = 4;
						}
					} else {
						iniInfos.phraseindex++;
						gowhere = 2;
					}
				}
				break;

			default:
				break;
			}
		}
	};

	public Animation.AnimationListener aniListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			View v;
			v = getChildByTag(501);
			// Comparing against the view's current animation means only the fade ending on tag 501
			// triggers navigation. clearAnimation then detaches it.
			if (v != null && animation.equals(v.getAnimation())) {
				v.clearAnimation();

				// isgoto is set by both arrow cases before btn_out runs, so this check passes for
				// any fade that btn_out started.
				if (isgoto) {
					switch (gowhere) {
					case 1:
						swkdTools.sendMsg(avContextHandler, 1, 5,
								theApp.g_curPackage);
						break;
					case 2:
						swkdTools.sendMsg(avContextHandler, 1, 6,
								theApp.g_curPackage);
						break;
					case 3:
						swkdTools.sendMsg(avContextHandler, 1, 7,
								theApp.g_curPackage);
						break;
					case 4:
						// 进入练习
						swkdTools.sendMsg(avContextHandler, 1, 2,
								theApp.g_curPackage);
						break;
					default:
						break;
					}
				}
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			System.out.println("onAnimationRepeat");
		}
	};

	/**
	 * The player is nulled after release so that on_playaudio and the play button skip it
	 * afterwards.
	 */
	public void dealloc() {
		super.dealloc();
		if (wordPlayer!=null) {
			wordPlayer.stop();
			wordPlayer.release();
			wordPlayer = null;
		}
	}

}
