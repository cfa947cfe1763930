/*
 * Builds a handwriting practice screen for one character. initData finds the current lesson and
 * word in the shared iniInfos data, then lays out the backgrounds, five buttons, a gif of the
 * character and two animated arrows. It loads the word's sound from a raw resource when
 * g_curPackage is 1, or from a downloaded mp3 otherwise. A transparent bitmap laid over the gif
 * records finger strokes from onTouchEvent. Arrow taps change wordindex and fade both arrows out,
 * and when the fade ends the listener sends the navigation message chosen by gowhere.
 */
package draronix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import cn.cheerz.swkd3mi.R;

import java.io.IOException;

public class swkdWord extends swkdBaseLayout{

	/**
	 * Shared lesson state. This screen reads lessonindex and wordindex, and writes wordindex and
	 * phraseindex when an arrow is tapped.
	 */
	private swkStructs iniInfos = this.theApp.g_iniInfos;
	private String wordredname;
	private String wordsound;
	
	private Handler theHandler = new Handler();
	AnimationDrawable ani;
	AnimationDrawable ani2;
	/**
	 * Set on the first arrow tap and never cleared in this class, so one screen instance starts
	 * navigation only once.
	 */
	private boolean isStartAni = false;
	
	private Canvas canvas;
	private Paint  paint = new Paint();
	private float lastptx; // 上一次触摸x,y点坐标
	private float lastpty;
	private ImageView imgClip;
	
	/**
	 * Set by the arrow handlers: 1 means back from the first word (message 1,1), 2 means another
	 * word (1,5), and 3 means the phrase page (1,6).
	 */
	private int gowhere;
	private boolean isgoto;
	private MediaPlayer wordPlayer;
	
	public swkdWord(Context context) {
		super(context);
	}
	
	public swkdWord(Context context, AttributeSet attrs) { 
        super(context, attrs);
    }

    public swkdWord(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
	@Override
	public void initData() {
		this.isgoto = true;
		gowhere = 0;
		// The first entry matching both lesson and word index wins. If none matches, wordredname
		// and wordsound stay null.
		for (int i=0;i<iniInfos.hz_word.size();i++) 
		{
			if ((iniInfos.hz_word.get(i).lindex == iniInfos.lessonindex)
				&& (iniInfos.hz_word.get(i).sindex == iniInfos.wordindex))
			{
				wordredname = iniInfos.hz_word.get(i).redname;
				wordsound = iniInfos.hz_word.get(i).soundname;
				break;
			}
		}
		// 灰色背景
		swkdTools.addPicF(this.getContext(), 512, 384, 
				R.drawable.hz_main_gbg, -1, 1.0, 1.0, this, 0.5,0.5);
		// 背景
		swkdTools.addPicF(this.getContext(), 512, 384, 
				R.drawable.hz_main_bg, -1, 1.0, 1.0, this, 0.5,0.5);
		// 1 back
		swkdTools.createButton(this.getContext(), 110, 105, R.drawable.hz_home_1, 
				R.drawable.hz_home1_1, 1, this,0.5,0.5).setOnClickListener(this.buttonEventListener);
		// 2 play
		swkdTools.createButton(this.getContext(), 920, 105, R.drawable.hz_play, 
				R.drawable.hz_play1, 2, this,0.5,0.5).setOnClickListener(this.buttonEventListener);
		// 3 test
		swkdTools.createButton(this.getContext(), 136, 578, R.drawable.hz_test, 
				R.drawable.hz_test1, 3, this,0.5,0.5).setOnClickListener(this.buttonEventListener);
		// 4 erasure
		swkdTools.createButton(this.getContext(), 140, 713, R.drawable.hz_erasure_1,
				R.drawable.hz_erasure1_1, 4, this,0.5,0.5).setOnClickListener(this.buttonEventListener);
		// 5 write
		swkdTools.createButton(this.getContext(), 890, 703, R.drawable.hz_write, 
				R.drawable.hz_write1, 5, this,0.5,0.5).setOnClickListener(this.buttonEventListener);
		
		// The gif gets tag 10, and the overlay below copies its layout, so this must run before
		// the getChildByTag(10) lookup.
		swkdTools.addgif(this.getContext(), wordredname, 512, 384, 10, this);
		
		if (this.theApp.g_curPackage==1)
		{
			int nSoundId = this.getContext().getResources().getIdentifier(wordsound,
					"raw", this.getContext().getPackageName());         		
			wordPlayer = MediaPlayer.create(this.getContext(), nSoundId);
		}else
		{			
			wordPlayer = new MediaPlayer();
			// For package 2 and sound "abc" this gives getSaveDir() + "hz_2_w/abc.mp3".
			String name = CzDownLoadManager.getSaveDir()+"hz_"+this.theApp.g_curPackage+"_w/"+wordsound+".mp3";
			try {
				wordPlayer.setDataSource(name);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// Only an IOException nulls the player; that skips prepare here and makes every
				// later playback check do nothing.
				wordPlayer.release();
				wordPlayer = null;
			}
			if (wordPlayer != null)
	        {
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
		
		// The word is played 500 ms after setup; on_playaudio does nothing if loading failed.
		theHandler.postDelayed(new Runnable(){
			public void run(){
			    on_playaudio();
			}
		}, 500); 
		
		// The arrows are tagged 500 (left, x 110) and 501 (right, x 914), the tags that btn_out
		// and the click handler use.
		ani = swkdTools.addAnimateF(this.getContext(), "hz_front", 11, 100, 
				true, 500, this, 110, 384);	
		ani2 = swkdTools.addAnimateF(this.getContext(), "hz_next", 11, 100, 
				true, 501, this, 914, 384);
		
		// The overlay copies the gif's width, height, x and y, so strokes land exactly over the
		// character, and onTouchEvent subtracts this x and y to reach bitmap coordinates.
		AbsoluteLayout.LayoutParams lpWord = (android.widget.AbsoluteLayout.LayoutParams)this.getChildByTag(10).getLayoutParams(); 
		imgClip = new ImageView(this.getContext());
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(lpWord.width,lpWord.height,lpWord.x,lpWord.y);
		this.addView(imgClip, lp);
		Bitmap bitmap = Bitmap.createBitmap(lpWord.width,lpWord.height, Bitmap.Config.ARGB_8888);
		
		canvas = new Canvas(bitmap);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth((float) (20*theApp.g_nScaleX));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		imgClip.setPadding(0, 0, 0, 0);
		imgClip.setImageBitmap(bitmap );

		
		View v = this.getChildByTag(500);
		v.setClickable(true);
		v.setFocusable(true);
		v.setOnClickListener(this.buttonEventListener);
		
		v = this.getChildByTag(501);
		v.setClickable(true);
		v.setFocusable(true);
		v.setOnClickListener(this.buttonEventListener);
		// The arrow animations start 200 ms later rather than at once.
		theHandler.postDelayed(new Runnable(){
			public void run(){
				ani.start();
				ani2.start();
			}
		}, 200); 

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int eventaction = event.getAction();
		int X = (int) event.getX();
		int Y = (int) event.getY();
		switch (eventaction) {

		case MotionEvent.ACTION_DOWN: // 触摸屏幕时刻

			// 将手指触摸的时刻起始点的xy坐标保存到lastpx，lastpy中，作为画线的起点
			lastptx = X;
			lastpty = Y;
			break;
		case MotionEvent.ACTION_MOVE: // 触摸并移动时刻

			// 分别计算xy上的位移，沿线段逐点画圆
			float disfx = X - lastptx;
			float disfy = Y - lastpty;
			// The distance's integer part sets how many ovals are drawn, one per unit of length. A
			// move of (3,4) with distance 5 places ovals at 0, 0.2, 0.4, 0.6 and 0.8 of the way
			// along, so fast moves still leave a solid line.
			double distance = distanceAB(X, Y, lastptx, lastpty);
			int d = (int) distance;
			for (int i = 0; i < d; i++) {
				// Touch coordinates belong to this layout, and the overlay's x and y are
				// subtracted to map them into the bitmap.
				AbsoluteLayout.LayoutParams lpimg = (android.widget.AbsoluteLayout.LayoutParams)imgClip.getLayoutParams();
				double delta = (float) i / distance;
				RectF rf1 = new RectF((float) (lastptx + (disfx * delta) -lpimg.x), 
						(float) (lastpty + (disfy * delta)-lpimg.y),
						(float) (lastptx + (disfx * delta) + (20*theApp.g_nScaleX)-lpimg.x),
						(float) (lastpty + (disfy * delta) + (20*theApp.g_nScaleY)-lpimg.y));
				// Each oval is 20 scaled units wide and high, with its top-left corner at the
				// interpolated point.
				canvas.drawOval(rf1, paint);
			}
			// The next move continues from here, so consecutive segments join.
			lastptx = X;
			lastpty = Y;
			imgClip.invalidate();
			break;
		case MotionEvent.ACTION_UP: // 离开屏幕时刻

			break;
		}
		// Returning true keeps move events coming after the down event.
		return true;

	}
	
	private void on_playaudio() 
	{		 
		if (wordPlayer != null)
		{
			wordPlayer.start();
		}
	}
	
	private void btn_out()
	{
		View v = this.getChildByTag(500);
		v.startAnimation(swkdTools.createAlphaAni( (float) 1.0,  (float) 0.0,  0,  500));
		
		// Both arrows fade over 500 ms, but only 501's animation carries the listener, so
		// navigation is triggered once.
		v = this.getChildByTag(501);
		Animation animation =  swkdTools.createAlphaAni( (float) 1.0,  (float) 0.0,  0,  500);
		animation.setAnimationListener(aniListener);
		v.startAnimation(animation);
	}
	
	
	private View.OnClickListener buttonEventListener  = new  View.OnClickListener () {
	    
		/**
		 * 响应Button的点击事件
		 */
		@Override
		public void onClick(View v) {
	         // Ids 1 to 5 are the numbers passed to createButton; 500 and 501 are the arrows.
	         int id = v.getId();
	         if (id == 1) 
	         {//返回
	        	 swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
	        	 swkdTools.sendMsg(avContextHandler, 1, 1, theApp.g_curPackage);	        	 
	         } else
	         if (id == 2)  
    	     {//播放
	        	 swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
	        	 if (wordPlayer != null && !wordPlayer.isPlaying())
	        	 {
	        		 wordPlayer.start();
	        	 }
    	     }else
    	     if (id == 3) 
  	         {//测试
            	 swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
            	 swkdTools.sendMsg(avContextHandler, 1, 2, theApp.g_curPackage);
  	         }else
  	         if (id == 4) 
	         {//擦除
            	 swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
            	 // CLEAR mode wipes every pixel to transparent, erasing all strokes.
            	 canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				 imgClip.invalidate();
	         }else
	         if (id == 5) 
	         {//书写
            	 swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
            	 canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				 imgClip.invalidate();
				 // Resetting these flags makes the character gif play its stroke order again.
				 GifView gif = (GifView)getChildByTag(10);
				 gif.isplayfinsh = false;
				 gif.isreplay = true;
				 gif.invalidate();
	         }else
	         if (id == 500) 
	         {//返回前一个
            	 swkdTools.sendMsg(avContextHandler, 1004, 11, 0);
            	 isgoto = true;
            	 if (!isStartAni)
            	 {
            		 isStartAni = true;
                	 btn_out();
                	 // Word 1 is the first, so "previous" leaves for the same page the back button
                	 // opens.
                	 if (iniInfos.wordindex == 1)
                	 {
                		 gowhere = 1;
                	 }else
                	 {
                    	 iniInfos.wordindex = iniInfos.wordindex - 1;
                    	 gowhere = 2;
                	 }           		 
            	 }
	         }else
	         if (id == 501) 
	         {//前进到后一个
            	 swkdTools.sendMsg(avContextHandler, 1004, 11, 0);
            	 isgoto = true;
            	 if (!isStartAni)
            	 {
            		 isStartAni = true;
                	 btn_out(); 
                	 // Word 5 is the last; going forward opens the phrase page at its first
                	 // phrase.
                	 if (iniInfos.wordindex == 5)
                	 {//进到例词页
                		 iniInfos.phraseindex = 1;
                		 gowhere = 3;                		 
                	 }else
                	 {
                    	 iniInfos.wordindex = iniInfos.wordindex + 1;
                    	 gowhere = 2;
                	 } 
            	 }
	         }
		}
	};
	
	public Animation.AnimationListener aniListener = new Animation.AnimationListener() {
		
		public void onAnimationStart(Animation animation) {
		}
		
		public void onAnimationRepeat(Animation animation) {
			System.out.println("onAnimationRepeat");
		}
		
		public void onAnimationEnd(Animation animation) {
			
			View v = getChildByTag(501);
			// Reacts only to the 501 fade, ignoring the 500 animation, which has no listener.
			if ((v != null) && (animation.equals(v.getAnimation())))
			{
				v.clearAnimation();
				if (isgoto)
				{					
					switch (gowhere)
					{
					    case 1:
					    	swkdTools.sendMsg(avContextHandler, 1, 1, theApp.g_curPackage); 
					    	break;
					    case 2:
					    	swkdTools.sendMsg(avContextHandler, 1, 5, theApp.g_curPackage);
					    	break;
					    case 3:
					    	swkdTools.sendMsg(avContextHandler, 1, 6, theApp.g_curPackage); 
					    	break;
					}  
				}
			}
		}
	}; 
	
	@Override
	public void dealloc()
	{
		super.dealloc();
		// The player is released once here and nulled, so later checks skip it.
		if (wordPlayer != null)
		{
	     	wordPlayer.stop();
	     	wordPlayer.release();	     	
	     	wordPlayer = null;
		 }
	}
}
