/*
 * Runs one fill-in-the-blank character question. run_test lays out the lesson's test pattern as a
 * row of character cards with one blank slot, and places two or four answer cards below it. The
 * touch handlers then let the child drag an answer card onto the blank. A correct drop locks input
 * and fades the screen, and after a delay on_test_end stores the result in the shared iniInfos. It
 * then either moves to the next question or, after the fifth, saves a dated score record and shows
 * result buttons. Screen changes are sent as messages through avContextHandler, and the iscanclick
 * flag keeps touches from overlapping the snap-back and fade animations.
 */
package draronix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;

import cn.cheerz.swkd3mi.R;

import java.util.Calendar;

public class swkdWordTest extends swkdBaseLayout {

	WebView web;
	private int moveCount = 0;
	/**
	 * Today's date is read in initData and max_grade holds the stored record count; on_test_end
	 * uses both to write a new dated record after the last question.
	 */
	private int t_year,t_month,t_day,max_grade;
	/**
	 * Design-space centre of the blank slot, set by run_test; ccTouchesEnded builds the drop hit
	 * box, 100 units square, around it.
	 */
	private int target_x,target_y;
	/**
	 * Start position of the dragged background view, saved on touch-down so that a rejected drop
	 * can animate back to it.
	 */
	private int lastPosX,lastPosY;
	private int moveoffsetX,moveoffsetY; //当前移动位置原点偏移量
	/**
	 * Start position of the dragged character picture, which moves together with its background.
	 */
	private int lastPosX2,lastPosY2;
	private int moveoffsetX2,moveoffsetY2; //当前移动位置原点偏移量
	private boolean isselect;
	private int selectindex;
	/**
	 * Starts true and is cleared by any drop of a wrong card onto the blank; on_test_end reads it
	 * to score the question.
	 */
	private boolean answerright;
	/**
	 * answernum is the 2 or 4 answer cards chosen in run_test; iscanclick is 1 while touches are
	 * accepted and 0 while a snap-back or the final fade is running.
	 */
	private int answernum,iscanclick;
	private ImageView curMoveView,curMoveView2;
	private swkStructs iniInfos=theApp.g_iniInfos;
	public boolean showgg=false;
	/**
	 * Slots for up to four pattern characters and four answer cards; each tag links an entry to
	 * its view, and a card's background view sits at that tag minus 10.
	 */
	private myteststruct1 mytest[]=new myteststruct1[4];
	private myanswerstruct1 myanswer[]=new myanswerstruct1[4];
	private swkdAdPage adpg;
	private Button adcl;
	public OnClickListener buttonEventListener = new OnClickListener() { //按钮事件
		@Override
		public void onClick(View v) {
			int id = v.getId();
            // While showgg is set, every click except id 999 is ignored, so the quiz buttons
            // cannot act under the ad page.
            if (showgg) { // 若广告界面激活
                if (id == 999) { // 关闭广告
                    removeView(adpg);
                    adcl.setVisibility(View.INVISIBLE);
                    removeView(adcl);
                    adpg.dealloc();
                    showgg = false;
                }
            } else {
                if (id == 1) { // 返回
                    swkdTools.sendMsg(avContextHandler, 1001,0,0);
                    swkdTools.sendMsg(avContextHandler, 1,1,theApp.g_curPackage);
                } else if (id == 3100) { // 再测试
                    swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
                    theApp.g_iniInfos.create_soundtest(iniInfos.lessonindex);
                    theApp.g_iniInfos.create_testcon(iniInfos.lessonindex);
                    swkdTools.sendMsg(avContextHandler, 1, 2, iniInfos.lessonindex);
                } else if (id == 3101) {// 复习
                    swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
                    swkdTools.sendMsg(avContextHandler, 1004, 24, 0);
                    swkdTools.sendMsg(avContextHandler, 1, 9,iniInfos.lessonindex);
                } else if (id == 3103) { // 本课评估
                    swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
                    swkdTools.sendMsg(avContextHandler, 1,10,iniInfos.lessonindex);
                } else if (id == 3102) { // 去游戏
                    // The shared room index and home value are set and the game items loaded
                    // before the screen-change messages are posted.
                    theApp.g_iniInfos.roomindex = 1;
                    theApp.g_iniInfos.hz_home_page_btn_value = theApp.g_curPackage;
                    theApp.g_iniInfos.loadgameitem(getContext(), theApp.g_curPackage);
                    swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
                    swkdTools.sendMsg(avContextHandler, 1,11, 0);
                }
            }
		}
	};
	
	/**
	 * Translate animations move only the drawing, so when a snap-back ends, the animation is
	 * cleared and the saved start position is written into real layout params.
	 */
	public Animation.AnimationListener aniListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) { //移动动画播放完后复原
            // The same listener is attached to both dragged views, so the ended animation is
            // matched against each view's current one to pick which start position to restore.
            if (curMoveView != null && animation.equals(curMoveView.getAnimation())) {
                AbsoluteLayout.LayoutParams lpPre = (AbsoluteLayout.LayoutParams) curMoveView.getLayoutParams();
                AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(lpPre.width, lpPre.height, lastPosX, lastPosY);
                curMoveView.clearAnimation();
                curMoveView.setLayoutParams(lp);
            } else if (curMoveView2 != null && animation.equals(curMoveView2.getAnimation())) {
                AbsoluteLayout.LayoutParams lpPre = (AbsoluteLayout.LayoutParams) curMoveView2.getLayoutParams();
                AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(lpPre.width, lpPre.height, lastPosX2, lastPosY2);
                curMoveView2.clearAnimation();
                curMoveView2.setLayoutParams(lp);
				// Only the character view's animation re-enables touches, so input stays locked
				// until that second animation has finished.
				iscanclick=1;
            }
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			System.out.println("onAnimationRepeat");
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	};
	
	public swkdWordTest(Context context) {
        super(context);
    }
	 
	public swkdWordTest(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	public swkdWordTest(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	@Override
	public void initData() {
		isselect = false; // 初始化变量
		answerright = true;
		swkdTools.addPicF(getContext(), 512, 384, R.drawable.hz_main_gbg, -1, 1, 1, this, 0.5, 0.5);
		swkdTools.addPicF(getContext(), 512, 384, R.drawable.hz_main_bg, -1, 1, 1, this, 0.5, 0.5);
		swkdTools.addPicF(getContext(), 560, 92, R.drawable.hz_ask_2, 4, 1, 1, this, 0.5, 0.5);
		swkdTools.createButton(getContext(), 110, 105, R.drawable.hz_home_1,R.drawable.hz_home1_1, 1, this, 0.5, 0.5).setOnClickListener(buttonEventListener); //返回
		swkdTools.sendMsg(avContextHandler, 1003, 2, 0);
		iscanclick=1;
		Calendar c = Calendar.getInstance();
		t_year=  c.get(Calendar.YEAR);  
		// Calendar months are zero-based, hence the +1.
		t_month=  c.get(Calendar.MONTH)+1;  
		t_day=  c.get(Calendar.DAY_OF_MONTH);
		max_grade=dm_readasint("Max_Grade");
		for(int i=0;i<4;i++) {
			if(mytest[i]==null) mytest[i]=new myteststruct1();
			if(myanswer[i]==null) myanswer[i]=new myanswerstruct1();
		}
		run_test();
	}
	
	private void run_test() { //测试动画
		// hz_testindex is 1-based. Each character of testcon becomes one card, and '*' marks the
		// blank.
		String testcon=iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).testcon;
		int wordlen=testcon.length();
		// Cards are 160 apart and centred on x 512: for three characters x_begin is 352, giving
		// 352, 512 and 672. mytest has four entries, so patterns longer than four characters are
		// not supported.
		int x_begin=512-(wordlen-1)*80;
		for (int i =0; i < wordlen; i++) {
			String tempstr=testcon.substring(i, i+1);
			if(tempstr.equals("*")) {
				// If the pattern has more than one '*', the last one becomes the target.
				target_x=i*160+x_begin;
				target_y=318;
				mytest[i].type=0;
				mytest[i].tag=i+1000;
				// Every card starts above the screen at y -132 and is slid down in the next loop.
				// A blank has only an empty frame at tag 1000+i; a filled card has a frame at
				// 990+i beneath its character at 1000+i.
				swkdTools.addPicF(getContext(), i*160+x_begin, -132, R.drawable.hz_test_frame, i+1000, 1, 1, this, 0.5, 0.5);
			}
			else {
				mytest[i].type=1;
				mytest[i].tag=i+1000;
				swkdTools.addPicF(getContext(), i*160+x_begin, -132, R.drawable.hz_test_frame_p, i+990, 1, 1, this, 0.5, 0.5);
				swkdTools.addPicF(getContext(), i*160+x_begin, -132, iniInfos.getwordpic(tempstr), i+1000, 1, 1, this, 0.5, 0.5,theApp.g_curPackage);
			}
		}
		for(int i=0;i<wordlen;i++) {
			if(mytest[i].type==0) {
				ImageView v = (ImageView)getChildByTag(mytest[i].tag);
				LayoutParams lp = (LayoutParams) v.getLayoutParams();
				// The offset is the screen y for design row 318 minus the current y, so after 400
				// ms each card ends on row 318.
				v.startAnimation(swkdTools.createTransAni(0, 0, 0, swkdTools.getTransPosY(getContext(), 318, lp.height, 0.5)-lp.y, 0, 400));
			}
			else {
				ImageView v = (ImageView)getChildByTag(mytest[i].tag);
				LayoutParams lp = (LayoutParams) v.getLayoutParams();
				v.startAnimation(swkdTools.createTransAni(0, 0, 0, swkdTools.getTransPosY(getContext(), 318, lp.height, 0.5)-lp.y, 0, 400));
				ImageView v1 = (ImageView)getChildByTag(mytest[i].tag-10);
				LayoutParams lp1 = (LayoutParams) v1.getLayoutParams();
				v1.startAnimation(swkdTools.createTransAni(0, 0, 0, swkdTools.getTransPosY(getContext(), 318, lp1.height, 0.5)-lp1.y, 0, 400));
			}
		}
			
		// These slots first hold 1-based picks into the wrong list, and later the hz_wordpic
		// indices those picks refer to.
		int wrongtemp[]=new int[4];
		wrongtemp[0]=-1;
		wrongtemp[1]=-1;
		wrongtemp[2]=-1;
		wrongtemp[3]=-1;
		String sp=iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).wrong;
		// wrong is a comma-separated list of hz_wordpic indices, and right is a single such index.
		String sps[]=sp.split(",");
		int wrongnum=sps.length;
		// Fewer than three wrong entries means a two-choice test, with the first wrong entry as
		// the wrong card.
		if(wrongnum<3) { //错误认读图片
			answernum=2;
			if(wrongnum>=1) {
				// A coin flip decides whether the right card goes at x 362 or x 662. Each card
				// gets a background picked at random from seven, at tag 1990 or 1991 beneath the
				// character.
				if((arc4random()%2)==1) {
					myanswer[0].isright=true;
					myanswer[0].tag=2000;
					swkdTools.addPicF(getContext(), 362, 618, "hz_test_wordbg"+arc4random()%7, 1990, 1, 1, this, 0.5, 0.5,theApp.g_curPackage);
					swkdTools.addPicF(getContext(), 362, 618, iniInfos.hz_wordpic.get(Integer.parseInt(iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).right)).pic1, 2000, 1, 1, this, 0.5, 0.5,theApp.g_curPackage);
					myanswer[1].isright=false;
					myanswer[1].tag=2001;
					swkdTools.addPicF(getContext(), 662, 618, "hz_test_wordbg"+arc4random()%7, 1991, 1, 1, this, 0.5, 0.5,theApp.g_curPackage);
					swkdTools.addPicF(getContext(), 662, 618, iniInfos.hz_wordpic.get(Integer.parseInt(sps[0])).pic1, 2001, 1, 1, this, 0.5, 0.5,theApp.g_curPackage);
				}
				else {
					myanswer[0].isright=false;
					myanswer[0].tag=2000;
					swkdTools.addPicF(getContext(), 362, 618, "hz_test_wordbg"+arc4random()%7, 1990, 1, 1, this, 0.5, 0.5,theApp.g_curPackage);
					swkdTools.addPicF(getContext(), 362, 618, iniInfos.hz_wordpic.get(Integer.parseInt(sps[0])).pic1, 2000, 1, 1, this, 0.5, 0.5,theApp.g_curPackage);
					myanswer[1].isright=true;
					myanswer[1].tag=2001;
					swkdTools.addPicF(getContext(), 662, 618, "hz_test_wordbg"+arc4random()%7, 1991, 1, 1, this, 0.5, 0.5,theApp.g_curPackage);
					swkdTools.addPicF(getContext(), 662, 618, iniInfos.hz_wordpic.get(Integer.parseInt(iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).right)).pic1, 2001, 1, 1, this, 0.5, 0.5,theApp.g_curPackage);
				}
			}
		}
		else { //错误读音图片
			answernum=4;
			int i,j,sum;
			// Picks three distinct 1-based positions in the wrong list: sum counts matches with
			// earlier picks, and the pick is redrawn until there are none. This terminates because
			// this branch has at least three entries.
			for(i=0;i<3;i++) {
				wrongtemp[i]=arc4random()%wrongnum+1;
				sum=-1;
				while(sum!=0) {
					if(sum==-1) sum=0;
					for(j=0;j<i;j++) if(wrongtemp[i]==wrongtemp[j]) sum++;
					if(sum==0) break;
					else sum=-1;
					wrongtemp[i]=arc4random()%wrongnum+1;
				}
			}
			// Converts each pick to its word-picture index; the pick is 1-based, hence the -1.
			wrongtemp[0]=Integer.parseInt(sps[wrongtemp[0]-1]);
			wrongtemp[1]=Integer.parseInt(sps[wrongtemp[1]-1]);
			wrongtemp[2]=Integer.parseInt(sps[wrongtemp[2]-1]);
			// sum now means the slot (0..3) that holds the right answer. The wrong index it
			// displaces moves to slot 3, so all four slots stay filled, and the loop below reads this
			// same value.
			sum=arc4random()%4;
			// With sum 1, the second wrong index moves to slot 3 and the right index takes slot 1;
			// with sum 3, the right index simply fills slot 3.
			switch(sum) {
			case 0:
				wrongtemp[3]=wrongtemp[0];
				wrongtemp[0]=Integer.parseInt(iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).right);
				break;
			case 1:
				wrongtemp[3]=wrongtemp[1];
				wrongtemp[1]=Integer.parseInt(iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).right);
				break;
			case 2:
				wrongtemp[3]=wrongtemp[2];
				wrongtemp[2]=Integer.parseInt(iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).right);
				break;
			case 3:
				wrongtemp[3]=Integer.parseInt(iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).right);
				break;
			default:
				break;
			}
			// Four cards are placed at x 212, 412, 612 and 812, and card i is right only when i
			// equals sum.
			for(i=0;i<4;i++) {
				if(i==sum) {
					myanswer[i].isright=true;
				}
				else myanswer[i].isright=false;
				myanswer[i].tag=2000+i;
				swkdTools.addPicF(getContext(), 212+200*i, 618, "hz_test_wordbg"+arc4random()%7, 1990+i, 1, 1, this, 0.5, 0.5,theApp.g_curPackage);
				swkdTools.addPicF(getContext(), 212+200*i, 618, iniInfos.hz_wordpic.get(wrongtemp[i]).pic1, 2000+i, 1, 1, this, 0.5, 0.5,theApp.g_curPackage);
			}
			
		} 
		// Each answer card and its background fade in over 400 ms.
		for(int i=0;i<answernum;i++) {
			ImageView v=(ImageView)getChildByTag(myanswer[i].tag);
			v.startAnimation(swkdTools.createAlphaAni(0, 1, 0, 400));
			v=(ImageView)getChildByTag(myanswer[i].tag-10);
			v.startAnimation(swkdTools.createAlphaAni(0, 1, 0, 400));
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) { //触摸事件
		int eventaction = event.getAction();
        int X = (int)event.getX();
        int Y = (int)event.getY();
        switch (eventaction) {
        case MotionEvent.ACTION_DOWN: // 触摸屏幕时刻
            ccTouchesBegan(X,Y);
            break;
            
        case MotionEvent.ACTION_MOVE: // 触摸并移动时刻
            ccTouchesMoved(X,Y);
            break; 
            
        case MotionEvent.ACTION_UP: 
			ccTouchesEnded(X,Y);
			break;  
        }
		// Returning true for every event keeps move and up events arriving after the down.
		return true;
	}
	
	private void ccTouchesBegan(int X, int Y) {
		// Hit testing uses the background view's layout rectangle in the same pixel space as the
		// touch, and the first card containing the point is taken.
		if (iscanclick >= 1) { // 选择当前移动的物体
            for (int j = 0; j < answernum; j++) {
                ImageView v = (ImageView) this.getChildByTag(myanswer[j].tag - 10); // 背景
                ImageView v2 = (ImageView) this.getChildByTag(myanswer[j].tag); // 汉字
                LayoutParams lp = (LayoutParams) v.getLayoutParams();
                LayoutParams lp2 = (LayoutParams) v2.getLayoutParams();
                Rect rc = new Rect();
                rc.left = lp.x;
                rc.top = lp.y;
                rc.right = lp.x + lp.width;
                rc.bottom = lp.y + lp.height;
                if (rc.contains(X, Y)) {
					moveCount=0;
                    isselect = true;
                    selectindex = j;
                    lastPosX = lp.x;
                    lastPosY = lp.y;
                    lastPosX2 = lp2.x;
                    lastPosY2 = lp2.y;
                    // The finger's offset from each view's origin is kept so the card follows the
                    // finger without jumping to it.
                    moveoffsetX = X - lp.x;
                    moveoffsetY = Y - lp.y;
                    moveoffsetX2 = X - lp2.x;
                    moveoffsetY2 = Y - lp2.y;
                    curMoveView = v;
                    curMoveView2 = v2;
                    break;
                }
            }
        }
	}

	private void ccTouchesMoved(int X, int Y)  {
		if(iscanclick>=1){
			if (isselect) {
				if (curMoveView != null) {
					// 计算移动后位置		
					LayoutParams lpPre = (LayoutParams) curMoveView.getLayoutParams();
					LayoutParams lp = new LayoutParams(lpPre.width, lpPre.height, X-moveoffsetX, Y-moveoffsetY);
					curMoveView.setLayoutParams(lp); // 移动视图
					lpPre = (LayoutParams) curMoveView2.getLayoutParams();
					lp = new LayoutParams(lpPre.width, lpPre.height, X-moveoffsetX2, Y-moveoffsetY2);
					curMoveView2.setLayoutParams(lp); // 移动视图
					moveCount++;
					// The layout is invalidated only on every fifth move event.
					if (moveCount > 4){
						moveCount = 0;
						invalidate();
					}
				}
			}
		}
	}
	
	private void ccTouchesEnded(int X, int Y)  {
		if(iscanclick>=1) {
			if (isselect) {
	    		if(myanswer[selectindex].isright==true) {
					Rect rc = new Rect();
			        // The box spans 50 design units each side of the blank, scaled to pixels: with
			        // target_x 512 and g_nScaleX 1.5 it runs from 693 to 843.
			        rc.left = (int)((target_x-50)*theApp.g_nScaleX);
			        rc.top = (int)((target_y-50)*theApp.g_nScaleY);
			        rc.right = (int)((target_x+50)*theApp.g_nScaleX);
			        rc.bottom = (int)((target_y+50)*theApp.g_nScaleY);
			        if (rc.contains(X, Y)) {
			        	// Both views snap onto the blank, input is locked, and every card fades
			        	// out over 1000 ms.
			        	setViewPos(curMoveView, target_x, target_y, getContext());
			        	setViewPos(curMoveView2, target_x, target_y, getContext());
			        	swkdTools.sendMsg(avContextHandler, 1004, arc4random()%10, 0);
			        	iscanclick=0;
			        	// Runs over all four slots; views that do not exist for a two-card test or
			        	// a shorter pattern come back null and are skipped.
			        	for(int i=0;i<4;i++) {
			        		View v=getChildByTag(myanswer[i].tag);
			        		if(v!=null) {
				        		v.startAnimation(swkdTools.createAlphaAni(1, 0, 0, 1000));
			        		}
			        		v=getChildByTag(myanswer[i].tag-10);
			        		if(v!=null) {
				        		v.startAnimation(swkdTools.createAlphaAni(1, 0, 0, 1000));
			        		}
			        		v=getChildByTag(mytest[i].tag);
			        		if(v!=null){
			        			LayoutParams lpPre = (LayoutParams) v.getLayoutParams();
			        			// The pattern cards' layout y is set to row 318, because the
			        			// earlier slide moved only their drawing.
			        			LayoutParams lp = new LayoutParams(lpPre.width, lpPre.height, lpPre.x, swkdTools.getTransPosY(getContext(), 318, lpPre.height, 0.5));
			        			v.setLayoutParams(lp);
				        		v.startAnimation(swkdTools.createAlphaAni(1, 0, 0, 1000));
			        		}
			        		v=getChildByTag(mytest[i].tag - 10);
			        		if(v!=null){
			        			LayoutParams lpPre = (LayoutParams) v.getLayoutParams();
			        			LayoutParams lp = new LayoutParams(lpPre.width, lpPre.height, lpPre.x, swkdTools.getTransPosY(getContext(), 318, lpPre.height, 0.5));
			        			v.setLayoutParams(lp);
				        		v.startAnimation(swkdTools.createAlphaAni(1, 0, 0, 1000));
			        		}
			        	}
					// After 1500 ms, longer than the 1000 ms fade, on_test_end runs unless
					// m_bIsDie has been set by then.
					Handler h=new Handler();
					h.postDelayed(new Runnable(){
						@Override
					    public void run() {
							if(!m_bIsDie)on_test_end();
					    }
					}, 1500);
			        }
			        else {
						// A right card dropped off the blank gets no penalty; it animates back by
						// start minus current position, and aniListener sets iscanclick back to 1.
						iscanclick=0;
				    	LayoutParams lpp = (LayoutParams) curMoveView.getLayoutParams();
				    	Animation ani=swkdTools.createTransAni(0, 0, lastPosX - lpp.x, lastPosY - lpp.y, 0, 400);
						ani.setAnimationListener(aniListener);
						curMoveView.startAnimation(ani);
						lpp = (LayoutParams) curMoveView2.getLayoutParams();
						ani=swkdTools.createTransAni(0, 0, lastPosX2 - lpp.x, lastPosY2 - lpp.y, 0, 400);
						ani.setAnimationListener(aniListener);
						curMoveView2.startAnimation(ani);
			        }
	    		}
	    		else {
					Rect rc = new Rect();
			        rc.left = (int)((target_x-50)*theApp.g_nScaleX);
			        rc.top = (int)((target_y-50)*theApp.g_nScaleY);
			        rc.right = (int)((target_x+50)*theApp.g_nScaleX);
			        rc.bottom = (int)((target_y+50)*theApp.g_nScaleY);
			        // A wrong card dropped on the blank marks the question wrong; wherever it is
			        // dropped, it snaps back and the child may try again.
			        if (rc.contains(X, Y)) {
			        	answerright=false;
			        	swkdTools.sendMsg(avContextHandler, 1004, 10, 0);
			        }
					iscanclick=0;
			    	LayoutParams lpp = (LayoutParams) curMoveView.getLayoutParams();
			    	Animation ani=swkdTools.createTransAni(0, 0, lastPosX - lpp.x, lastPosY - lpp.y, 0, 400);
					ani.setAnimationListener(aniListener);
					curMoveView.startAnimation(ani);
					lpp = (LayoutParams) curMoveView2.getLayoutParams();
					ani=swkdTools.createTransAni(0, 0, lastPosX2 - lpp.x, lastPosY2 - lpp.y, 0, 400);
					ani.setAnimationListener(aniListener);
					curMoveView2.startAnimation(ani);
	    		}
				// Clearing the selection makes further moves and ups do nothing until a new
				// touch-down hits a card.
				isselect = false;
				selectindex = -1;
			}
		}
	}
	
	private void on_test_end() {
		// Each right answer adds one to hz_testgrade, and the question's entry records the result.
		if(answerright) {
        	iniInfos.hz_testgrade=iniInfos.hz_testgrade+1;
        	iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).isright=true;
		}
		else {
			iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).isright=false;
		}
		// Indices 1 to 4 advance to the next question, so a test has five; the next entry's type
		// selects message argument 3 or 4.
		if(iniInfos.hz_testindex<5) {
			iniInfos.hz_testindex=iniInfos.hz_testindex+1;
			if(iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).type==1) {
	    		swkdTools.sendMsg(avContextHandler, 1, 3,theApp.g_curLesson);
			}
			else {
				swkdTools.sendMsg(avContextHandler, 1, 4,theApp.g_curLesson);
			}
		}
		else {
			// Appends a new record: with max_grade 2 and hz_testgrade 4, Max_Grade becomes 3 and
			// Grade3_Y, _M, _D and _G hold today's date and 40.
			max_grade=max_grade+1;
			dm_write("Max_Grade", ""+max_grade);
			dm_write("Grade"+max_grade+"_Y", ""+t_year);
			dm_write("Grade"+max_grade+"_M", ""+t_month);
			dm_write("Grade"+max_grade+"_D", ""+t_day);
			dm_write("Grade"+max_grade+"_G", ""+iniInfos.hz_testgrade*10);
			// Removes the question banner added with tag 4 in initData.
			if(getChildByTag(4)!=null) {
				removeView(getChildByTag(4));
			}
			swkdTools.addPicF(getContext(), 230, 528, R.drawable.hz_test_lala, 3000, 1, 1, this, 0.5, 0.5);
			swkdTools.addPicF(getContext(), 480, 178, R.drawable.hz_test_gx, 3001, 1, 1, this, 0.5, 0.5);
			swkdTools.addPicF(getContext(), 840, 218, R.drawable.hz_test_logo, 3002, 1, 1, this, 0.5, 0.5);
			swkdTools.addPicF(getContext(), 540, 328, R.drawable.hz_test_award, 3003, 1, 1, this, 0.5, 0.5);
			swkdTools.createButton(getContext(), 450, 593, R.drawable.hz_test_again, R.drawable.hz_test_again1, 3100, this, 0.5, 0.5).setOnClickListener(buttonEventListener); //再测试
			swkdTools.createButton(getContext(), 620, 658, R.drawable.hz_test_review, R.drawable.hz_test_review1, 3101, this, 0.5, 0.5).setOnClickListener(buttonEventListener); //复习
			swkdTools.createButton(getContext(), 900, 658, R.drawable.hz_test_game, R.drawable.hz_test_game1, 3102, this, 0.5, 0.5).setOnClickListener(buttonEventListener); //游戏
			swkdTools.createButton(getContext(), 770, 593, R.drawable.hz_test_grade, R.drawable.hz_test_grade1, 3103, this, 0.5, 0.5).setOnClickListener(buttonEventListener); //本课评估
			// The star total grows by the test grade and is saved; half the grade is shown,
			// rounded down, so 5 right answers show 2 stars.
			iniInfos.starnum=iniInfos.starnum+iniInfos.hz_testgrade;
			dm_write("Game_Star", ""+iniInfos.starnum);
			for (int i = 0; i < iniInfos.hz_testgrade/2; i++) { 
				swkdTools.addPicF(getContext(), 460+100*i, 470, R.drawable.hz_test_star, 3003+i, 1, 1, this, 0.5, 0.5);
			}
		}
	}
	
	private void webout() {
		Uri uri = Uri.parse("http://apps.example/recommend/android/andapp.htm"); 
		// Opens the page in whatever app handles ACTION_VIEW for that address.
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		getContext().startActivity(it);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler downHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				// Message 0 from the ad page closes the ad and opens the web page; message 1 adds
				// the close button.
				case 0: // 关闭广告
					removeView(adpg);
					adpg.dealloc();
					showgg=false;
					webout();
					break;
				case 1:
					addAdClose();
					break;
				}
			}
		}
	};

/**
 * Builds the ad page with downHandler as its handler, so its messages come back to this view.
 */
private void addAd() { //广告
	adpg=new swkdAdPage(getContext());
	adpg.setContextHandler(downHandler);
	adpg.initData();
	adpg.parent=this;
	addView(adpg);
}

private void addAdClose() {
	// The button is created only once; later calls find the field already set and add nothing.
	if(adcl==null){
		adcl=swkdTools.createButton(getContext(), 775, 165, R.drawable.gg_cloase_1, R.drawable.gg_cloase_2, 999, this, 0.5, 0.5);
		adcl.setOnClickListener(buttonEventListener);
	}
}

@Override
public void dealloc() {
	super.dealloc();
}


/**
 * One entry per pattern character; tag finds its view and type tells a blank from a shown
 * character.
 */
private class myteststruct1{
	int tag;
	int type; //type0=待填空位，type1=已显示汉字
}

/**
 * One entry per answer card; isright marks the single card accepted on the blank.
 */
private class myanswerstruct1{
	int tag;
	boolean isright;
}

}
