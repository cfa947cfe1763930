/*
 * A listening quiz screen: the learner hears a word's sound and drags the matching picture tile
 * out of four into a framed target area. On the first question, initData drops a dog in, swaps it
 * to a looping animation and fades in a word and a prompt; the first tap fades them out, and the
 * end of that fade calls run_test. On later questions run_test is called at once. run_test lays
 * out the tiles and loads the audio, the touch handlers move and check tiles, and on_test_end
 * records the result in the shared iniInfos and sends a message to move on. The flags
 * iscanControl, isfirst and iscanclick decide which touches are acted on.
 */
package draronix;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import cn.cheerz.swkd3mi.R;

import java.io.IOException;

/**
 * Views are found again through their tags: 2 dog, 3 word, 4 prompt, 10 to 12 prompt, frame and
 * pyname image, 13 to 16 tile pictures, 23 to 26 tile backgrounds.
 */
public class swkdSoundTest extends swkdBaseLayout{
	//声音测试场景CLASS
	private boolean answerright;
	private boolean isfirst;
	/**
	 * Gates dragging; it is cleared while a tile snaps back or fades out and set again when that
	 * animation ends.
	 */
	private boolean iscanclick;
	/**
	 * Set on the first tap of the intro so that dog_out runs only once.
	 */
	private boolean isclicks = false;
	private boolean isselect;
	/**
	 * Lets aniListener tell the dog's drop-in (true) apart from its fade-out (false).
	 */
	private boolean isdogmove = false;
	/**
	 * Blocks every touch until the intro delay has passed, or at once when there is no intro.
	 */
	private boolean iscanControl = false;
	private int selectindex;
	private int answerindex;
	private MediaPlayer wordPlayer;
	/**
	 * Counts move events so the layout is redrawn on every fifth one.
	 */
	private int moveCount=0;
	/**
	 * Finger offset from the picture's top-left, kept so the picture does not jump under the
	 * finger.
	 */
	private int moveoffsetX2;
	private int moveoffsetY2;
	/**
	 * Start position of the picture, used to animate it back after a failed drop.
	 */
	private int lastPosX2;
	private int lastPosY2;
	private AnimationDrawable dogjmp;
	
	/**
	 * Finger offset from the background tile's top-left.
	 */
	private int moveoffsetX;
	private int moveoffsetY;
	private int lastPosX;
	private int lastPosY;
	/**
	 * Background tile being dragged (tags 23 to 26); curMoveView2 is the picture on top of it
	 * (tags 13 to 16).
	 */
	private ImageView curMoveView;
	private ImageView curMoveView2;
	private swkStructs iniInfos;
	public swkdSoundTest(Context context) {
		super(context);
		iniInfos = theApp.g_iniInfos;
	}
	
	public void initData(){
		this.isselect = false;
		this.answerright = true;
		swkdTools.addPicF(getContext(), 512, 384, R.drawable.hz_main_gbg, -1, 1.0, 1.0, this, 0.5, 0.5);
		swkdTools.addPicF(getContext(), 512, 384, R.drawable.hz_main_bg, -1, 1.0, 1.0, this, 0.5, 0.5);
		swkdTools.createButton(getContext(), 110, 105, R.drawable.hz_home_1, R.drawable.hz_home1_1, 1, this, 0.5, 0.5).setOnClickListener(buttonEventListener);
		// hz_sound_testindex is 1-based, so only the first question plays the intro.
		if(theApp.g_iniInfos.hz_sound_testindex == 1){
			ImageView v = swkdTools.addPicF(getContext(), 200, 868, R.drawable.hz_t_dog1, 2, 1.0, 1.0, this, 0.5, 0.5);
			swkdTools.addPicF(getContext(), 560, 384, R.drawable.hz_t_word, 3, 1.0, 1.0, this, 0.5, 0.5).setVisibility(View.INVISIBLE);
			swkdTools.addPicF(getContext(), 560, 568, R.drawable.hz_ask_0, 4, 1.0, 1.0, this, 0.5, 0.5).setVisibility(View.INVISIBLE);
			dogjmp = swkdTools.addAnimate(getContext(), "hz_t_dog", 13, 100, true);
			AbsoluteLayout.LayoutParams lp =(AbsoluteLayout.LayoutParams) v.getLayoutParams();
			// Slides the dog from its start y toward the y that centers it on 384 over 500 ms;
			// aniListener then writes that position into the layout.
			TranslateAnimation trans = (TranslateAnimation) swkdTools.createTransAni(0, 0, 0,swkdTools.getTransPosY(getContext(), 384, lp.height, 0.5) - lp.y, 0, 500);
			trans.setAnimationListener(aniListener);
			v.startAnimation(trans);
			swkdTools.sendMsg(avContextHandler, 1002, 0, 0);
			this.isfirst = true;
			this.iscanclick=false;
			this.isdogmove=true;
			// Taps in the first 2500 ms are ignored, so the intro cannot be skipped before the dog
			// lands.
			new Handler().postDelayed(new Runnable() {

				public void run() {
					swkdSoundTest.this.iscanControl=true;
				}
			}, 2500);
		}else{
			this.iscanControl = true;
			run_test();
			this.iscanclick = true;
			this.isfirst = false;
		}
	}
	/**
	 * After 1500 ms, fades in the word and prompt over 500 ms; it returns early when m_bIsDie is
	 * set, because the screen may be gone by then.
	 */
	private void showWord() {
		new Handler().postDelayed(new Runnable() {
			
			public void run() {
				if(m_bIsDie)return;
				View v3 = getChildByTag(3);
				View v4 = getChildByTag(4);
				v3.setVisibility(View.VISIBLE);
				v4.setVisibility(View.VISIBLE);
				v3.setAnimation(swkdTools.createAlphaAni(0, 1.0f, 0, 500));
				v4.setAnimation(swkdTools.createAlphaAni(0, 1.0f, 0, 500));
			}
		}, 1500);
	}
	
	/**
	 * Only id 1, the home button, is handled; it sends 1001 and then message 1 with the current
	 * package.
	 */
	private View.OnClickListener buttonEventListener = new View.OnClickListener(){

		public void onClick(View v) {
			int id = v.getId();
			switch(id){
			case 1:
				swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
				swkdTools.sendMsg(avContextHandler, 1, 1, theApp.g_curPackage);
				break;
			default:
				break;
				
			}
		}
		
	};
	public Animation.AnimationListener aniListener = new Animation.AnimationListener(){
		public void onAnimationRepeat(Animation animation) {
			System.out.println("onAnimationRepeat");
		}
		public void onAnimationStart(Animation animation) {
			
		}
		// Works out whose animation ended by comparing it with each view's current animation.
		public void onAnimationEnd(Animation animation) {
			ImageView v = (ImageView) getChildByTag(2);
			if(v != null && animation.equals(v.getAnimation())){
				if(isdogmove){
					isdogmove = false;
					// A TranslateAnimation does not move the view itself, so the end position is
					// written into new layout params before the animation is cleared.
					AbsoluteLayout.LayoutParams lpPre = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
					AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
							lpPre.width, lpPre.height, lpPre.x, swkdTools.getTransPosY(getContext(), 384, lpPre.height,0.5));
					v.clearAnimation();
					v.setLayoutParams(lp);
					v.setImageDrawable(dogjmp);
					dogjmp.start();
					showWord();
				}else{
					getChildByTag(2).setVisibility(View.INVISIBLE);
					getChildByTag(3).setVisibility(View.INVISIBLE);
					getChildByTag(4).setVisibility(View.INVISIBLE);
					iscanclick = true;
					run_test();
				}
			}else if(curMoveView!=null && animation.equals(curMoveView.getAnimation())){
				AbsoluteLayout.LayoutParams lpPre = (AbsoluteLayout.LayoutParams) curMoveView.getLayoutParams();
				AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
						lpPre.width, lpPre.height, lastPosX, lastPosY);
				curMoveView.clearAnimation();
				curMoveView.setLayoutParams(lp);
			}else if(curMoveView2!=null && animation.equals(curMoveView2.getAnimation())){
				AbsoluteLayout.LayoutParams lpPre = (AbsoluteLayout.LayoutParams) curMoveView2.getLayoutParams();
				AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
						lpPre.width, lpPre.height, lastPosX2, lastPosY2);
				curMoveView2.clearAnimation();
				curMoveView2.setLayoutParams(lp);	
				// Dragging is re-enabled only here, after the picture's snap-back, which runs for
				// the same 400 ms as the tile's.
				iscanclick=true;
			}
			
		}
	};
	private void run_test(){
		swkdTools.sendMsg(avContextHandler, 1003, 1, 0);
		swkdTools.addPicF(getContext(), 512, 92, R.drawable.hz_ask_1, 10, 1.0, 1.0, this, 0.5, 0.5);
		swkdTools.addPicF(getContext(), 512, -132, R.drawable.hz_test_frame, 11, 1.0, 1.0, this, 0.5, 0.5);
		// The current entry of hz_sound_t_con is indexHz_sound_testindex-1 (question 3 reads entry
		// 2); its resutlid selects the word whose pyname image fills the frame.
		swkdTools.addPicF(getContext(), 512, -132, iniInfos.hz_word
				.get(iniInfos.hz_sound_t_con.get(iniInfos.hz_sound_testindex-1).resutlid).pyname, 12, 1.0, 1.0, this, 0.5, 0.5,theApp.g_curPackage);

		String res ="";
		// Tile i is centered at x 212+i*200, giving 212, 412, 612 and 812, each with a background
		// picked by arc4random()%7 (tag i+23) and a word picture (tag i+13).
		for(int i=0;i<4;i++){
			swkdTools.addPicF(getContext(), 212+i*200, 618, "hz_test_wordbg"+this.arc4random()%7, i+23, 1.0, 1.0, this, 0.5, 0.5,theApp.g_curPackage);
			switch(i){
			case 0:
				res = iniInfos.getwordpic(iniInfos.hz_word.get(iniInfos.hz_sound_t_con.get(iniInfos.hz_sound_testindex-1).select_1).word);
				break;
			case 1:
				res = iniInfos.getwordpic(iniInfos.hz_word.get(iniInfos.hz_sound_t_con.get(iniInfos.hz_sound_testindex-1).select_2).word);
				break;
			case 2:
				res = iniInfos.getwordpic(iniInfos.hz_word.get(iniInfos.hz_sound_t_con.get(iniInfos.hz_sound_testindex-1).select_3).word);
				break;
			case 3:
				res = iniInfos.getwordpic(iniInfos.hz_word.get(iniInfos.hz_sound_t_con.get(iniInfos.hz_sound_testindex-1).select_4).word);
				break;
			default:
					break;
			}
			swkdTools.addPicF(getContext(), 212+i*200, 618, res, i+13, 1.0, 1.0, this, 0.5, 0.5,theApp.g_curPackage);
		}
		// Each matching select overwrites answerindex, so the last matching slot wins; if none
		// matches, answerindex keeps its earlier value.
		if(iniInfos.hz_sound_t_con.get(iniInfos.hz_sound_testindex-1).select_1 == iniInfos.hz_sound_t_con.get(iniInfos.hz_sound_testindex-1).resutlid)
		{
			answerindex = 0;
		}
		if(iniInfos.hz_sound_t_con.get(iniInfos.hz_sound_testindex-1).select_2 == iniInfos.hz_sound_t_con.get(iniInfos.hz_sound_testindex-1).resutlid)
		{
			answerindex = 1;
		}
		if(iniInfos.hz_sound_t_con.get(iniInfos.hz_sound_testindex-1).select_3 == iniInfos.hz_sound_t_con.get(iniInfos.hz_sound_testindex-1).resutlid)
		{
			answerindex = 2;
		}
		if(iniInfos.hz_sound_t_con.get(iniInfos.hz_sound_testindex-1).select_4 == iniInfos.hz_sound_t_con.get(iniInfos.hz_sound_testindex-1).resutlid)
		{
			answerindex = 3;
		}
		ImageView v = (ImageView) getChildByTag(11);
		AbsoluteLayout.LayoutParams lp =(AbsoluteLayout.LayoutParams) v.getLayoutParams();
		// Frame and pyname image start at y -132 and are animated down to y 348 and 168 over 400
		// ms.
		v.startAnimation(swkdTools.createTransAni(0, 0, 0, swkdTools.getTransPosY(getContext(), 348, lp.height, 0.5) - lp.y, 0, 400));
		ImageView v1 = (ImageView) getChildByTag(12);
		AbsoluteLayout.LayoutParams lp1 =(AbsoluteLayout.LayoutParams) v1.getLayoutParams();
		v1.startAnimation(swkdTools.createTransAni(0, 0, 0,swkdTools.getTransPosY(getContext(), 168, lp1.height, 0.5) - lp1.y, 0, 400));
		for(int i=0;i<4;i++){
			getChildByTag(i+13).startAnimation(swkdTools.createAlphaAni(0, 1.f, 0, 400+this.arc4random()%7));
			getChildByTag(i+23).startAnimation(swkdTools.createAlphaAni(0, 1.f, 0, 400));
		}
		// Package 1 plays a raw resource found by the word's soundname; other packages read an MP3
		// from the download folder, e.g. getSaveDir()+"hz_2_w/"+soundname+".mp3" for package 2.
		if(theApp.g_curPackage == 1){
			int sndId = this.getContext().getResources().getIdentifier(
	    				iniInfos.hz_word.get(iniInfos.hz_sound_t_con.get(iniInfos.hz_sound_testindex-1).resutlid).soundname, 
	    				"raw", this.getContext().getPackageName());
			wordPlayer = MediaPlayer.create(getContext(),sndId);
		}else{
			wordPlayer = new MediaPlayer();
    		String path = CzDownLoadManager.getSaveDir()+"hz_"+theApp.g_curPackage+"_w/"+iniInfos.hz_word
    				.get(iniInfos.hz_sound_t_con.get(iniInfos.hz_sound_testindex-1).resutlid).soundname +".mp3";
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
			if(wordPlayer != null){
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
		
		// The word is heard 3 s after the layout appears; the null check covers a file that failed
		// to load.
		new Handler().postDelayed(new Runnable() {
			
			public void run() {
				if(wordPlayer != null)
					wordPlayer.start();
			}
		}, 3000);
	}
	

	/**
	 * Always returns true so the layout gets the move and up events that follow a down event.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		final int eventaction = event.getAction(); 
		
		final int X = (int) event.getX(); 
		final int Y = (int) event.getY(); 
		
        switch (eventaction ) { 
        case MotionEvent.ACTION_DOWN:
        	ccTouchesBegan(X,Y);
            break; 
        case MotionEvent.ACTION_MOVE: 
        	ccTouchesMoved(X,Y);
        	break; 
        case MotionEvent.ACTION_UP:
        	ccTouchesEnded(X,Y);
        	break; 
        }
		return true;
	}
	
	private void ccTouchesBegan(int X, int Y) {
		if(!this.iscanControl)return;
		// In the intro phase, the first tap after the dog has landed starts the fade-out; later
		// taps do nothing.
		if(this.isfirst && !this.isclicks){
			if(!isdogmove){
				this.isclicks = true;
				this.dog_out();
			}
		}else if(this.iscanclick){
			// Hit-tests the background rects from layout params; the first tile hit is taken and
			// its start positions and finger offsets are saved for the drag.
			for(int j=0;j<4;j++){
				ImageView v = (ImageView) getChildByTag(j+23);
				ImageView v2 = (ImageView) getChildByTag(j+13);
				AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
				AbsoluteLayout.LayoutParams lp2 = (AbsoluteLayout.LayoutParams) v2.getLayoutParams();
				Rect rc = new Rect();
				
				rc.left = lp.x;
				rc.top = lp.y;
				rc.right = lp.x+lp.width;
				rc.bottom = lp.y+lp.height;
				if(rc.contains(X, Y)){
					moveCount = 0;
					this.isselect = true;
					this.selectindex = j;
					this.lastPosX = lp.x;
					this.lastPosY = lp.y;
					this.lastPosX2 = lp2.x;
					this.lastPosY2 = lp2.y;
			        moveoffsetX = X-lp.x;
			        moveoffsetY = Y-lp.y;
			        moveoffsetX2 = X-lp2.x;
			        moveoffsetY2 = Y-lp2.y;
			        curMoveView = v;
			        curMoveView2 = v2;
			        return;
				}
			}
		}
	}
	
	private void ccTouchesMoved(int X, int Y) {
		if(!this.iscanclick)return;
		// Both views follow the finger, each keeping its own offset from the touch point.
		if(this.isselect && curMoveView != null){
			AbsoluteLayout.LayoutParams lpPre = (AbsoluteLayout.LayoutParams) curMoveView.getLayoutParams();
			AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
					lpPre.width, lpPre.height, X-moveoffsetX, Y-moveoffsetY);
			curMoveView.setLayoutParams(lp);
			AbsoluteLayout.LayoutParams lpPre1 = (AbsoluteLayout.LayoutParams) curMoveView2.getLayoutParams();
			AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(
					lpPre1.width, lpPre1.height, X-moveoffsetX2, Y-moveoffsetY2);
			curMoveView2.setLayoutParams(lp1);
			moveCount++;
			if(moveCount > 4)
			{
				moveCount = 0;
				invalidate();
			}
		}
	}

	/**
	 * The target rect is (440,273) to (584,423) in design units times the scale factors; at scale
	 * 1.5 it becomes (660,409) to (876,634).
	 */
	private void ccTouchesEnded(int X, int Y) {
		if(!this.iscanclick)return;
		invalidate();
		if(this.isselect){
			if(selectindex == this.answerindex){
				Rect rc = new Rect();
				rc.left = (int) (440f*theApp.g_nScaleX);
				rc.top = (int) (273f*theApp.g_nScaleY);
				rc.right = (int) (584f*theApp.g_nScaleX);
				rc.bottom = (int) (423f*theApp.g_nScaleY);
				// A correct drop snaps both views to (512,348), sends 1004 with a random value mod
				// 10, fades out all quiz views over 1 s and ends the question 1.5 s later.
				if(rc.contains(X, Y)){
					setViewPos(curMoveView,512, 348, getContext());
					setViewPos(curMoveView2,512, 348, getContext());
					swkdTools.sendMsg(avContextHandler, 1004, this.arc4random()%10, 0);
					this.iscanclick = false;
					getChildByTag(11).startAnimation(swkdTools.createAlphaAni(1.0f, 0.f, 0, 1000));
					getChildByTag(12).startAnimation(swkdTools.createAlphaAni(1.0f, 0.f, 0, 1000));
					for(int i=0;i<4;i++){
						getChildByTag(i+13).startAnimation(swkdTools.createAlphaAni(1.0f, 0.f, 0, 1000));
						getChildByTag(i+23).startAnimation(swkdTools.createAlphaAni(1.0f, 0.f, 0, 1000));
					}
					new Handler().postDelayed(new Runnable() {
						
						public void run() {
							if(m_bIsDie)return;
							on_test_end();
						}
					}, 1500);
				}else{
					this.iscanclick=false;
					AbsoluteLayout.LayoutParams lpp = (AbsoluteLayout.LayoutParams) curMoveView.getLayoutParams();
					Animation ani = swkdTools.createTransAni(0, 0, lastPosX-lpp.x, lastPosY - lpp.y, 0, 400);
					ani.setAnimationListener(aniListener);
					curMoveView.startAnimation(ani);
					AbsoluteLayout.LayoutParams lpp1 = (AbsoluteLayout.LayoutParams) curMoveView2.getLayoutParams();
					ani = swkdTools.createTransAni(0, 0, lastPosX2-lpp1.x, lastPosY2 - lpp1.y, 0, 400);
					ani.setAnimationListener(aniListener);
					curMoveView2.startAnimation(ani);
				}
			}else{
				Rect rc = new Rect();
				rc.left = (int) (440f*theApp.g_nScaleX);
				rc.top = (int) (273f*theApp.g_nScaleY);
				rc.right = (int) (584f*theApp.g_nScaleX);
				rc.bottom = (int) (423f*theApp.g_nScaleY);
				// A wrong tile on the target marks the question wrong and sends 1004 with 10;
				// wherever it is dropped it snaps back.
				if(rc.contains(X, Y)){
					this.answerright = false;
					swkdTools.sendMsg(avContextHandler, 1004, 10, 0);
				}
				this.iscanclick=false;
				AbsoluteLayout.LayoutParams lpp = (AbsoluteLayout.LayoutParams) curMoveView.getLayoutParams();
				Animation ani = swkdTools.createTransAni(0, 0, lastPosX-lpp.x, lastPosY - lpp.y, 0, 400);
				ani.setAnimationListener(aniListener);
				curMoveView.startAnimation(ani);
				AbsoluteLayout.LayoutParams lpp1 = (AbsoluteLayout.LayoutParams) curMoveView2.getLayoutParams();
				ani = swkdTools.createTransAni(0, 0, lastPosX2-lpp1.x, lastPosY2 - lpp1.y, 0, 400);
				ani.setAnimationListener(aniListener);
				curMoveView2.startAnimation(ani);
			}
			// Clearing selection after every release keeps a stale selectindex from matching
			// answerindex.
			this.isselect = false;
	        selectindex = -1;
		}
	}
	
	/**
	 * Adds to hz_testgrade only when no wrong drop happened, then stores the result on the
	 * question entry.
	 */
	private void on_test_end() {
		if(this.answerright){
			iniInfos.hz_testgrade++;
			iniInfos.hz_sound_t_con.get(iniInfos.hz_sound_testindex-1).isright = true;
		}else{
			iniInfos.hz_sound_t_con.get(iniInfos.hz_sound_testindex-1).isright = false;
		}
		// Questions 1 to 4 go to the next question with message 2; question 5 sends 3 or 4,
		// depending on the type of the hz_test_con entry at hz_testindex-1. An index above 5 sends
		// nothing.
		if(iniInfos.hz_sound_testindex < 5){
			iniInfos.hz_sound_testindex ++;
			swkdTools.sendMsg(avContextHandler, 1, 2, theApp.g_curLesson);
		}else if(iniInfos.hz_sound_testindex == 5){
			if(iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).type==1)
				swkdTools.sendMsg(avContextHandler, 1, 3, theApp.g_curLesson);
			else
				swkdTools.sendMsg(avContextHandler, 1, 4, theApp.g_curLesson);
		}
	}
	private void dog_out(){
		// Only the dog's fade carries aniListener, so the intro end logic runs once, not once per
		// view.
		Animation a = swkdTools.createAlphaAni(1.0f, 0.f, 0, 500);
		a.setAnimationListener(aniListener);
		getChildByTag(2).startAnimation(a);
		getChildByTag(3).startAnimation(swkdTools.createAlphaAni(1.0f, 0.f, 0, 500));
		getChildByTag(4).startAnimation(swkdTools.createAlphaAni(1.0f, 0.f, 0, 500));
	}
	/**
	 * Stops and frees the word player so audio does not keep playing after the screen is torn
	 * down.
	 */
	public void dealloc(){
		super.dealloc();
		if(wordPlayer!=null)
		{
			wordPlayer.stop();
			wordPlayer.release();
			wordPlayer = null;
		}
	}
}
