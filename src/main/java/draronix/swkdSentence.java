/*
 * Shows one sentence of a lesson as rows of character pictures, plays its recorded sound and lets
 * the user step to the previous or next sentence. initData finds the sentence in the shared
 * iniInfos by lessonindex and sentenceindex, lays out the pictures, loads the audio and starts the
 * page-turn animations. The previous and next handlers may change sentenceindex or phraseindex,
 * record a target in gowhere, then fade both arrows out. When the fade of the next arrow ends,
 * aniListener sends the message that gowhere selects.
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

public class swkdSentence extends swkdBaseLayout {
	
	private String sentencesound;
	private MediaPlayer wordPlayer;
	/**
	 * Character count of each of up to four display lines; zero means the line is unused.
	 */
	private int[] s_end_index = new int[4];
	/**
	 * Set on the first arrow tap so that further taps during the fade cannot change the indices
	 * again.
	 */
	private boolean isStartAni = false;
	private swkStructs iniInfos = theApp.g_iniInfos;
	AnimationDrawable ani,ani2;
	private Handler theHandler = new Handler();
	private boolean isgoto;
	/**
	 * Read by aniListener: 1 sends message 6, 2 sends message 7, 3 sends message 2.
	 */
	private int gowhere;
	
	public swkdSentence(Context context) {
		super(context);
	}

	@Override
	public void initData() {
		int i = 0,j = 0,k = 0,index = 0;
		String sentencecon = null;
		String fn = null;
		
		isgoto = false;
		gowhere = 0;
		// The first entry matching both the lesson index and the sentence index wins.
		for(i = 0;i < iniInfos.hz_sentence.size();i++){
			if(iniInfos.hz_sentence.get(i).lindex == iniInfos.lessonindex){
				if(iniInfos.hz_sentence.get(i).sindex == iniInfos.sentenceindex){
					sentencesound = iniInfos.hz_sentence.get(i).soundname;
					sentencecon = iniInfos.hz_sentence.get(i).sentence;
					s_end_index[0] = iniInfos.hz_sentence.get(i).s_end1;
					s_end_index[1] = iniInfos.hz_sentence.get(i).s_end2;
					s_end_index[2] = iniInfos.hz_sentence.get(i).s_end3;
					s_end_index[3] = iniInfos.hz_sentence.get(i).s_end4;
					break;
				}
			}
		}
		
		//背景
		swkdTools.addPicF(getContext(), 512, 384, R.drawable.hz_main_gbg, -1, 1 ,1, this, 0.5,0.5);
		swkdTools.addPicF(getContext(), 512, 384, R.drawable.hz_main_bg, -1, 1 ,1, this, 0.5,0.5);
		//按钮
		swkdTools.createButton(getContext(), 110, 768-663, R.drawable.hz_home_1, R.drawable.hz_home1_1, 1, this, 0.5,0.5)
		.setOnClickListener(buttonEventListener);					//主页
		swkdTools.createButton(getContext(), 1024-104, 768-663, R.drawable.hz_play, R.drawable.hz_play1, 2, this, 0.5,0.5)
		.setOnClickListener(buttonEventListener);					//播放
		swkdTools.createButton(getContext(), 1024-124, 768-140, R.drawable.hz_test, R.drawable.hz_test1, 3, this, 0.5,0.5)
		.setOnClickListener(buttonEventListener);					//测试
		
		// Example: s_end_index {3,5,0,0} gives linenum 2 and max_linenum 5, so x_begin = 512-4*48
		// = 320 and y_begin = 384+52 = 436, which centres the 96 by 104 grid on 512,384.
		int linenum = 0,max_linenum = 0;
		for(i = 0;i < 4;i++){
			if(s_end_index[i] > 0){linenum ++;}
			if(s_end_index[i] > max_linenum){max_linenum = s_end_index[i];}
		}
		//该句子的起始位置
		int x_begin = 512 - (max_linenum -1)*48,y_begin = 384+(linenum -1)*52;
		index = 0;
		// index walks sentencecon one character at a time across all lines. A character with no
		// hz_wordpic entry gets no picture but still takes its slot. Each picture gets tag
		// 100+index.
		for(i = 0;i < linenum;i++){
			for(j = 0;j < s_end_index[i];j++){
				for(k = 0;k < iniInfos.hz_wordpic.size();k++){					
					if(sentencecon.substring(index,index+1).equals(iniInfos.hz_wordpic.get(k).word)){
						fn = iniInfos.hz_wordpic.get(k).pic1;
						//创建汉字图片
						swkdTools.addPicF(getContext(), (x_begin+ j*96), 768-(y_begin - i*104), 
								fn, 100+index, 0.8,0.8, this, 0.5,0.5,theApp.g_curPackage).startAnimation(
										swkdTools.createAlphaAni(0, 1, 0, 500));
						break;
					}
				}
				index++;
			}
		}
		
		// Package 1 loads a bundled raw resource looked up by the sound name. Other packages read
		// an mp3 from the download directory.
		if(theApp.g_curPackage == 1){
			int sndId=getContext().getResources().getIdentifier(sentencesound, "raw",getContext().getPackageName());
			wordPlayer = MediaPlayer.create(getContext(), sndId);
		}else{
			wordPlayer = new MediaPlayer();
			String path = CzDownLoadManager.getSaveDir()+ "hz_"+theApp.g_curPackage+"_w/"+sentencesound+".mp3";
			
				// Only an IOException releases the player. After any other exception, prepare is
				// still attempted.
				try {
					wordPlayer.setDataSource(path);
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
			if(wordPlayer!=null){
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
		
		// The 500 ms delay lets the characters fade in before the sound starts.
		theHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				on_playaudio();
			}
		}, 500);
		//前后翻页动画
		ani =  swkdTools.addAnimateF(getContext(), "hz_front", 11, 100, true, 500, this,110, 384);
		ani2 =  swkdTools.addAnimateF(getContext(), "hz_next", 11, 100, true, 501, this,1024-110, 384);
		
		// Tags 500 and 501 are the animation views created above. They act as the previous and
		// next buttons.
		View ibv=getChildByTag(500);
		ibv.setClickable(true);
		ibv.setFocusable(true);
		ibv.setOnClickListener(buttonEventListener);			//上一句
		ibv=getChildByTag(501);
		ibv.setClickable(true);
		ibv.setFocusable(true);
		ibv.setOnClickListener(buttonEventListener);			//下一句
		
		theHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ani.start();
				ani2.start();
			}
		}, 200);
	}

	//按钮事件
	private View.OnClickListener buttonEventListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// The view id is the tag number given to createButton.
			int tag = v.getId();
			switch (tag) {
			case 1:
				swkdTools.sendMsg(avContextHandler, 1001,0,0); 
				swkdTools.sendMsg(avContextHandler, 1,1,theApp.g_curPackage); 
				break;
			case 2:
				//播放
				swkdTools.sendMsg(avContextHandler, 1001,0,0); 
				if(wordPlayer != null && !wordPlayer.isPlaying()){
					wordPlayer.start();
				}
				break;
			case 3:
				swkdTools.sendMsg(avContextHandler, 1001,0,0); 
				swkdTools.sendMsg(avContextHandler, 1,2,theApp.g_curPackage);
				break;
			case 500:
				//上一句
				swkdTools.sendMsg(avContextHandler, 1004,11,0);
				isgoto = true;
				if(!isStartAni){
					isStartAni = true;
					btn_out();
					// From the first sentence, the view goes back to the lesson's last phrase.
					if(iniInfos.sentenceindex == 1){
						iniInfos.phraseindex = iniInfos.lesson_pnum;
						gowhere = 1;
					}else{
						iniInfos.sentenceindex = iniInfos.sentenceindex -1;
						gowhere = 2;
					}
				}
				break;
			case 501:
				//下一句
				swkdTools.sendMsg(avContextHandler, 1004,11,0);
				isgoto = true;
				if(!isStartAni){
					isStartAni = true;
					btn_out();
					// From the last sentence, the view goes to the same target as the test button.
					if(iniInfos.sentenceindex == iniInfos.lesson_snum){
						gowhere = 3;
					}else{
						iniInfos.sentenceindex = iniInfos.sentenceindex +1;
						gowhere = 2;
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void on_playaudio(){
		if(wordPlayer != null)
			wordPlayer.start();
	}
	
	public Animation.AnimationListener aniListener =  new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			System.out.println("onAnimationRepeat");
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			View ibv=getChildByTag(501);
			if(ibv != null){
				// Only the fade on view 501 carries this listener. The check confirms that the
				// ending animation is that view's own animation before it is cleared.
				if(animation.equals(ibv.getAnimation())){
					ibv.clearAnimation();
					if(isgoto){
						switch (gowhere) {
						case 1:
							swkdTools.sendMsg(avContextHandler, 1,6,theApp.g_curPackage);
							break;
						case 2:
							swkdTools.sendMsg(avContextHandler, 1,7,theApp.g_curPackage);
							break;
						case 3:
							swkdTools.sendMsg(avContextHandler, 1,2,theApp.g_curPackage);
							break;

						default:
							break;
						}
					}
				}
			}
		}
	};
	
	//按钮淡出
	private void btn_out(){
		//上一句
		View ibv=getChildByTag(500);
		// Both arrows fade over 500 ms, so the navigation message fires once the next arrow's fade
		// completes.
		ibv.startAnimation(swkdTools.createAlphaAni(1, 0, 0, 500));
		//下一句
		ibv=getChildByTag(501);
		Animation alpha = swkdTools.createAlphaAni(1, 0, 0, 500);
		alpha.setAnimationListener(aniListener);
		ibv.startAnimation(alpha);
	}
	
	//销毁本层
	@Override
	public void dealloc() {
		super.dealloc();
		// The player is stopped before it is released, so no audio continues after this layer is
		// gone.
		if(wordPlayer != null){
			wordPlayer.stop();
			wordPlayer.release();
			wordPlayer = null;
		}
	}

}
