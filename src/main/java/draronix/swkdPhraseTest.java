/*
 * Runs one question of a phrase-completion test as a drag-and-drop screen. run_test reads the
 * current question from the shared iniInfos state. It lays out the phrase with blank frames that
 * slide in from above, and builds four answer cards from the question's right and wrong lists in
 * shuffled slots. Touches go through onTouchEvent to the began, moved and ended handlers: one card
 * and its word images are picked up, dragged together, and either snapped into a free blank or
 * animated back. iscanclick blocks input during those return animations and aniListener turns it
 * back on. When every blank is filled, on_test_end runs after 1500 ms; it records the result and
 * either moves to the next question or, after the fifth, stores the grade and shows the result
 * buttons.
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

public class swkdPhraseTest extends swkdBaseLayout{
	
	/**
	 * Count of stored grade records, read from "Max_Grade" in initData; on_test_end increments it
	 * and uses it as the key number for the new record.
	 */
	private int max_grade;
	private int t_year, t_month, t_day;
	/**
	 * Loop counters shared by several methods. A loop body must not call another method that loops
	 * on the same field, or the outer loop's position is lost.
	 */
	private int i,j;
	/**
	 * Blanks filled so far in this question; the question is complete when this reaches rightnum.
	 */
	private int answerightnum;
	/**
	 * Number of blanks ('*', '%' or '&' characters) in the current phrase, counted by run_test. It
	 * bounds every loop over mytarget.
	 */
	private int rightnum;
	/**
	 * Counts drag events so that the view is invalidated only on every fifth move.
	 */
	private int moveCount;
	/**
	 * 1 lets touches through; 0 blocks them while a card animates back, and for good once all
	 * blanks are filled.
	 */
	private int iscanclick;
	/**
	 * Row y of each phrase character, indexed by character position (view tag minus 1000). It has
	 * room for 30 characters.
	 */
	private int[] word_y = new int[30];
	private int word_num;
	/**
	 * Stays true unless a wrong card is dropped on an open blank. on_test_end uses it to decide
	 * whether the question earns a grade point.
	 */
	private boolean answerright;
	/**
	 * App-wide test state (question list, 1-based hz_testindex, hz_testgrade, starnum), which
	 * outlives this view between questions.
	 */
	private swkStructs iniInfos = theApp.g_iniInfos;
	/**
	 * True while the ad page is on screen; buttonEventListener then handles only the close button.
	 */
	public boolean showgg = false;
	private swkdAdPage adpg;
	private Button adcl;
	WebView web;
	/**
	 * The four answer cards. Entries 0..choicenum-1 are right answers and the rest are wrong;
	 * screen positions are shuffled separately.
	 */
	private myanswerstruct[] myanswer = new myanswerstruct[4];
	/**
	 * Blank targets of the phrase; run_test fills the first rightnum entries, and there is room
	 * for five.
	 */
	private struct_answer_target[] mytarget = new struct_answer_target[5];
	private boolean isselect;
	/**
	 * Index into myanswer of the card being dragged; it is -1 after a drop.
	 */
	private int selectindex;
	/**
	 * Dragged views: slot 0 is the card background and slots 1..wordnum are its word images, which
	 * limits a card to three words.
	 */
	private moveInfo[] moveinfo = new moveInfo[4];
	
	/**
	 * One answer card. con holds '%'-separated indexes into hz_wordpic. x1..x4 and y hold the
	 * layout of multi-word cards. tag is the background view's tag, and its word views follow at
	 * tag+1..tag+wordnum.
	 */
	private class myanswerstruct {
		String con;
		int x1, x2, x3, x4, y;
		int wordnum;
		boolean isright, isdone;
		int tag;
	}
	
	/**
	 * A blank in the phrase. target_x and target_y are its centre in design coordinates, and width
	 * and height are half-extents for the drop test, so the hit box spans target_x-width to
	 * target_x+width.
	 */
	private class struct_answer_target {
		int target_x, target_y;
		int width, height;
		boolean isdone;
	}
	
	/**
	 * Drag record for one view. lastPos is its layout position at touch-down, and moveoffset is
	 * the touch point minus that position, so the grabbed spot stays under the finger while
	 * dragging.
	 */
	private class moveInfo {
		ImageView curMoveView;
		int lastPosX;
		int lastPosY;
		int moveoffsetX;
		int moveoffsetY;
	}
	
	public swkdPhraseTest(Context context) {
		super(context);
	}
	public swkdPhraseTest(Context context, AttributeSet attrs) {  
		super(context, attrs);  
	}  
	
	public swkdPhraseTest(Context context, AttributeSet attrs, int defStyle) {  
		super(context, attrs, defStyle);  
	}
	
	/**
	 * Builds the screen and starts the first layout. It adds the backgrounds and the home button
	 * (id 1), sends message 1003, and stores today's date (MONTH is 0-based, hence +1). The struct
	 * arrays are filled only where null, so a repeat call keeps the existing objects. Input is
	 * enabled before run_test lays out the question.
	 */
	public void initData(){
		isselect = false;
		answerright = true;
		answerightnum = 0;
		swkdTools.addPicF(getContext(), 512, 384, R.drawable.hz_main_gbg, -1, 1.0, 1.0, this, 0.5, 0.5);
		swkdTools.addPicF(getContext(), 512, 384, R.drawable.hz_main_bg, -1, 1.0, 1.0, this, 0.5, 0.5);
		swkdTools.addPicF(getContext(), 560, 92, R.drawable.hz_ask_3, 4, 1.0, 1.0, this, 0.5, 0.5);
		swkdTools.createButton(getContext(), 110, 105, R.drawable.hz_home_1, R.drawable.hz_home1_1, 1, this, 0.5, 0.5)
		.setOnClickListener(buttonEventListener);
		swkdTools.sendMsg(avContextHandler, 1003, 3, 0);
		Calendar c = Calendar.getInstance();
		t_year = c.get(Calendar.YEAR);
		t_month = c.get(Calendar.MONTH)+1;
		t_day = c.get(Calendar.DATE);
		max_grade = dm_readasint("Max_Grade");
		for (i = 0; i < myanswer.length; i++) {
			if (myanswer[i] == null) {
				myanswer[i] = new myanswerstruct();
			}
		}
		for (i = 0; i < mytarget.length; i++) {
			if (mytarget[i] == null) {
				mytarget[i] = new struct_answer_target();
			}
		}
		for (i = 0; i < moveinfo.length; i++) {
			if (moveinfo[i] == null) {
				moveinfo[i] = new moveInfo();
			}
		}
		iscanclick = 1;
		run_test();
	}
	
	/**
	 * Always returns true so that this view keeps getting the MOVE and UP events of a gesture it
	 * started. Other actions, such as cancel, are ignored.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int eventaction = event.getAction();

		int X = (int) event.getX();
		int Y = (int) event.getY();

		switch (eventaction) {
		case MotionEvent.ACTION_DOWN:
			ccTouchesBegan(X, Y);
			break;
		case MotionEvent.ACTION_MOVE:
			ccTouchesMoved(X, Y);
			break;
		case MotionEvent.ACTION_UP:
			ccTouchesEnded(X, Y);
			break;
		}
		return true;
	}

	/**
	 * Lays out the phrase for question hz_testindex-1, then chooses the four cards and places
	 * them. It works in 1024x768 design coordinates that swkdTools converts to screen positions.
	 */
	private void run_test() {
		int linenum, targetindex, wordindex;
		String tempstr;
		// s_end 0 means a one-line phrase. Otherwise the phrase wraps to a second row after s_end
		// items.
		if (iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).s_end == 0) {
			linenum = 1;
		} else {
			linenum = 2;
		}
		targetindex = 0;
		String testcon = iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).testcon;
		int wordlen = testcon.length();
		// Left edge of the row, centred on the longest line. For example, maxnum 4 gives
		// 550-240=310.
		int x_begin = 550-iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).maxnum*60;
		wordindex = 0;
		rightnum = 0;
		int y_begin;
		if(linenum == 1) {
			y_begin = 318;
		} else {
			y_begin = 268;
		}
		// Each character becomes one view tagged i+1000. A '*', '%' or '&' is a blank frame with
		// half-width 60, 110 or 150 that advances x by 140, 240 or 320. Any other character is a
		// word picture that advances x by 120.
		for (i = 0; i < wordlen; i++) {
			word_y[i] = y_begin;
			tempstr = testcon.substring(i,i+1);
			if(tempstr.equals("*")) {
				mytarget[targetindex].target_x = x_begin+60;
				mytarget[targetindex].target_y = y_begin;
				mytarget[targetindex].width = 60;
				mytarget[targetindex].height = 60;
				mytarget[targetindex].isdone = false;
				targetindex++;
				rightnum++;
				// Views start at y -132, above the screen, and are laid out at the current x plus
				// the half-width.
				ImageView v = swkdTools.addPicF(getContext(), x_begin+60, -132, R.drawable.hz_test_s_frame_1, i+1000, 1.0, 1.0, this, 0.5, 0.5);
				AbsoluteLayout.LayoutParams lp=(AbsoluteLayout.LayoutParams) v.getLayoutParams(); 
				// The translation distance is the screen y of the row minus the view's current
				// layout y, so the view slides down into its row over 500 ms.
				v.startAnimation(swkdTools.createTransAni(0.0f, 0, 0.0f, swkdTools.getTransPosY(getContext(), y_begin, lp.height, 0.5)-lp.y, 0, 500));
				x_begin += 140;
				if (linenum == 2) {
					wordindex++;
					// Once s_end items have been placed, x restarts at the left edge and the rest
					// of the phrase goes on the second row at y 398.
					if (wordindex == iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).s_end) {
						x_begin = 550-iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).maxnum*60;
						y_begin = 398;
					}
				}
			} else if (tempstr.equals("%")) {
				mytarget[targetindex].target_x = x_begin+110;
				mytarget[targetindex].target_y = y_begin;
				mytarget[targetindex].width = 110;
				mytarget[targetindex].height = 60;
				mytarget[targetindex].isdone = false;
				targetindex++;
				rightnum++;
				ImageView v = swkdTools.addPicF(getContext(), x_begin+110, -132, R.drawable.hz_test_s_frame_2, i+1000, 1.0, 1.0, this, 0.5, 0.5);
				AbsoluteLayout.LayoutParams lp=(AbsoluteLayout.LayoutParams) v.getLayoutParams(); 
				v.startAnimation(swkdTools.createTransAni(0.0f, 0, 0.0f, swkdTools.getTransPosY(getContext(), y_begin, lp.height, 0.5)-lp.y, 0, 500));
				x_begin += 240;
				if (linenum == 2) {
					wordindex++;
					if (wordindex == iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).s_end) {
						x_begin = 550-iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).maxnum*60;
						y_begin = 398;
					}
				}
			} else if (tempstr.equals("&")) {
				mytarget[targetindex].target_x = x_begin+150;
				mytarget[targetindex].target_y = y_begin;
				mytarget[targetindex].width = 150;
				mytarget[targetindex].height = 60;
				mytarget[targetindex].isdone = false;
				targetindex++;
				rightnum++;
				ImageView v = swkdTools.addPicF(getContext(), x_begin+150, -132, R.drawable.hz_test_s_frame_3, i+1000, 1.0, 1.0, this, 0.5, 0.5);
				AbsoluteLayout.LayoutParams lp=(AbsoluteLayout.LayoutParams) v.getLayoutParams(); 
				v.startAnimation(swkdTools.createTransAni(0.0f, 0, 0.0f, swkdTools.getTransPosY(getContext(), y_begin, lp.height, 0.5)-lp.y, 0, 500));
				x_begin += 320;
				if (linenum == 2) {
					wordindex++;
					if (wordindex == iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).s_end) {
						x_begin = 550-iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).maxnum*60;
						y_begin = 398;
					}
				}
			} else {
				ImageView v = swkdTools.addPicF(getContext(), x_begin+50, -132, iniInfos.getwordpic(tempstr), i+1000, 1.0, 1.0, this, 0.5, 0.5, theApp.g_curPackage);
				AbsoluteLayout.LayoutParams lp=(AbsoluteLayout.LayoutParams) v.getLayoutParams(); 
				v.startAnimation(swkdTools.createTransAni(0.0f, 0, 0.0f, swkdTools.getTransPosY(getContext(), y_begin, lp.height, 0.5)-lp.y, 0, 500));
				x_begin += 120;
				if (linenum == 2) {
					wordindex++;
					if (wordindex == iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).s_end) {
						x_begin = 562-iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).maxnum*60;
						y_begin = 398;
					}
				}
			}
		}
		// Comma-separated list of right answers.
		String sp = iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).right;
		String[] sps = sp.split(",");
		int a_num = sps.length;
		int int_temp;
		int choice_num = iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).choicenum;
		// If the list has exactly choicenum entries, they are used in order. Otherwise a random
		// start is picked and entries are taken cyclically. Either way the chosen answers are also
		// copied into result1..result3.
		if(a_num == choice_num) {
			for (i = 0; i < choice_num; i++) {
				myanswer[i].isright = true;
				myanswer[i].isdone = false;
				myanswer[i].con = sps[i];
				switch(i) {
				case 0:
					iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).result1 = sps[i];
					break;
				case 1:
					iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).result2 = sps[i];
					break;
				case 2:
					iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).result3 = sps[i];
					break;
				}
			}
		} else {
			int_temp = (arc4random()%a_num);
			for (i = 0; i < choice_num; i++) {
				myanswer[i].isright = true;
				myanswer[i].isdone = false;
				// int_temp1 is a 1-based index wrapped once into 1..a_num. For example, a_num 3,
				// int_temp 2 and i 0,1 give 3 and then 4-3=1, so sps[2] and sps[0] are used.
				int int_temp1 = int_temp+i+1;
				if (int_temp1>a_num) {
					int_temp1 -= a_num;
				}
				myanswer[i].con = sps[int_temp1-1];
				switch(i) {
				case 0:
					iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).result1 = sps[int_temp1-1];
					break;
				case 1:
					iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).result2 = sps[int_temp1-1];
					break;
				case 2:
					iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).result3 = sps[int_temp1-1];
					break;
				}
			}
		}
		// Wrong answers fill the remaining cards up to four.
		int wrongnum = 4-choice_num;
		sp = iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).wrong;
		sps = sp.split(",");
		int wrongsum = sps.length;
		int_temp = arc4random()%wrongsum;
		for (i = 0; i < wrongnum; i++) {
			myanswer[choice_num+i].isright = false;
			myanswer[choice_num+i].isdone = false;
			// Takes every second wrong entry from a random start, wrapped by one subtraction. For
			// example, wrongsum 5 and int_temp 3 give 4, then 6-5=1, then 8-5=3.
			int int_temp1 = i*2+int_temp+1;
			if (int_temp1>wrongsum) {
				int_temp1 -= wrongsum;
			}
			myanswer[choice_num+i].con = sps[int_temp1-1];
		}
		// The word count of the first card's answer sets the layout of all four cards, so every
		// card is expected to have the same number of '%'-separated words.
		sp = myanswer[0].con;
		sps = sp.split("%");
		word_num = sps.length;
		int[] temparray = new int[4];
		temparray[0] = -1;
		temparray[1] = -1;
		temparray[2] = -1;
		temparray[3] = -1;
		
		// shuffle the four answer slots without repeats
		for (i = 0; i < 4; i++) {
			// Rejection sampling: slot i draws 0..3 and redraws while it matches any earlier slot,
			// so the four slots end up as a permutation of 0..3.
			temparray[i] = arc4random()%4;
			// sum -1 marks "not yet checked". The for loop counts matches with earlier slots, and
			// any match resets sum to -1 and forces a redraw.
			int sum = -1;
			while(sum != 0) {
				if (sum == -1) {
					sum = 0;
				}
				for (j = 0; j < i; j++) {
					if (temparray[i] == temparray[j]) {
						sum++;
					}
				}
				if (sum == 0) {
					break;
				} else {
					sum = -1;
					temparray[i] = arc4random()%4;
				}
			}
		}
		// Card views get consecutive tags from 2000: the background first, then one tag per word.
		// ccTouchesBegan relies on this order.
		int_temp = 2000;
		for (i = 0; i < 4; i++) {
			myanswer[i].wordnum = word_num;
			if (word_num == 1) {
				myanswer[i].tag = int_temp;
				// The background image name gets a random suffix from 1 to 7. The answer text is
				// parsed as an integer index into hz_wordpic.
				swkdTools.addPicF(getContext(), temparray[i]*200+212, 618, "hz_test_s1_wordbg"+((arc4random()%7)+1), int_temp, 1.0, 1.0, this, 0.5, 0.5, theApp.g_curPackage).startAnimation(swkdTools.createAlphaAni(0, 1.0f, 0, 500));
				int_temp++;
				int int_temp1 = Integer.parseInt(myanswer[i].con);
				swkdTools.addPicF(getContext(), temparray[i]*200+212, 618, iniInfos.hz_wordpic.get(int_temp1).pic1, int_temp, 0.8, 0.8, this, 0.5, 0.5, theApp.g_curPackage).startAnimation(swkdTools.createAlphaAni(0, 1.0f, 0, 500));
				int_temp++;
			} else if (word_num == 2) {
				// Two-word cards sit in a row at slot*220+182 with their words 50 to the left and
				// right. For example, slot 2 gives a centre of 622 and words at 572 and 672.
				myanswer[i].x1 = temparray[i]*220+182;
				myanswer[i].x2 = temparray[i]*220+182-50;
				myanswer[i].x3 = temparray[i]*220+182+50;
				myanswer[i].y = 618;
				myanswer[i].tag = int_temp;
				swkdTools.addPicF(getContext(), temparray[i]*220+182, 618, "hz_test_s2_wordbg"+((arc4random()%7)+1), int_temp, 1.0, 1.0, this, 0.5, 0.5, theApp.g_curPackage).startAnimation(swkdTools.createAlphaAni(0, 1.0f, 0, 500));
				int_temp++;
				int int_temp1 = Integer.parseInt(swkdTools.splitWord(myanswer[i].con, 1, "%"));
				int int_temp2 = Integer.parseInt(swkdTools.splitWord(myanswer[i].con, 2, "%"));
				swkdTools.addPicF(getContext(), temparray[i]*220+182-50, 618, iniInfos.hz_wordpic.get(int_temp1).pic1, int_temp, 0.8, 0.8, this, 0.5, 0.5, theApp.g_curPackage).startAnimation(swkdTools.createAlphaAni(0, 1.0f, 0, 500));
				int_temp++;
				swkdTools.addPicF(getContext(), temparray[i]*220+182+50, 618, iniInfos.hz_wordpic.get(int_temp2).pic1, int_temp, 0.8, 0.8, this, 0.5, 0.5, theApp.g_curPackage).startAnimation(swkdTools.createAlphaAni(0, 1.0f, 0, 500));
				int_temp++;
			} else if (word_num == 3) {
				// Three-word cards form a 2x2 grid: slot%2 picks x 312 or 712, and slots 2 and 3
				// sit at y 528, the others at 648. The words sit at -100, 0 and +100 from the
				// centre. For example, slot 3 gives x 712, y 528.
				myanswer[i].x1 = temparray[i]%2*400+312;
				myanswer[i].x2 = temparray[i]%2*400+312-100;
				myanswer[i].x3 = temparray[i]%2*400+312;
				myanswer[i].x4 = temparray[i]%2*400+312+100;
				myanswer[i].tag = int_temp;
				if (temparray[i] > 1) {
					myanswer[i].y = 528;
				} else {
					myanswer[i].y = 648;
				}
				swkdTools.addPicF(getContext(), myanswer[i].x1, myanswer[i].y, "hz_test_s3_wordbg"+((arc4random()%7)+1), int_temp, 1.0, 1.0, this, 0.5, 0.5, theApp.g_curPackage).startAnimation(swkdTools.createAlphaAni(0, 1.0f, 0, 500));
				int_temp++;
				int int_temp1 = Integer.parseInt(swkdTools.splitWord(myanswer[i].con, 1, "%"));
				int int_temp2 = Integer.parseInt(swkdTools.splitWord(myanswer[i].con, 2, "%"));
				int int_temp3 = Integer.parseInt(swkdTools.splitWord(myanswer[i].con, 3, "%"));
				swkdTools.addPicF(getContext(), myanswer[i].x2, myanswer[i].y, iniInfos.hz_wordpic.get(int_temp1).pic1, int_temp, 0.8, 0.8, this, 0.5, 0.5, theApp.g_curPackage).startAnimation(swkdTools.createAlphaAni(0, 1.0f, 0, 500));
				int_temp++;
				swkdTools.addPicF(getContext(), myanswer[i].x3, myanswer[i].y, iniInfos.hz_wordpic.get(int_temp2).pic1, int_temp, 0.8, 0.8, this, 0.5, 0.5, theApp.g_curPackage).startAnimation(swkdTools.createAlphaAni(0, 1.0f, 0, 500));
				int_temp++;
				swkdTools.addPicF(getContext(), myanswer[i].x4, myanswer[i].y, iniInfos.hz_wordpic.get(int_temp3).pic1, int_temp, 0.8, 0.8, this, 0.5, 0.5, theApp.g_curPackage).startAnimation(swkdTools.createAlphaAni(0, 1.0f, 0, 500));
				int_temp++;
			}
		}
	}
	
	/**
	 * Hit-tests each card's background view by its on-screen layout rectangle. The first
	 * unfinished card under the touch becomes the selection. Its background and word views are
	 * recorded in moveinfo with their positions and grab offsets.
	 */
	private void  ccTouchesBegan(int X, int Y) {
		if (iscanclick >= 1) {
			for (int j = 0; j < myanswer.length; j++) {
				ImageView v = (ImageView) getChildByTag(myanswer[j].tag);
				AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
				Rect rc = new Rect();
				rc.left = lp.x;
				rc.top = lp.y;
				rc.right = lp.x+lp.width;
				rc.bottom = lp.y+lp.height;
				if (!myanswer[j].isdone) {
					if (rc.contains(X, Y)) {
						moveCount = 0;
						isselect = true;
						selectindex = j;
						moveinfo[0].curMoveView = v;
						moveinfo[0].lastPosX = lp.x;
						moveinfo[0].lastPosY = lp.y;
						moveinfo[0].moveoffsetX = X-lp.x;
						moveinfo[0].moveoffsetY = Y-lp.y;
						for (i = 0; i < myanswer[j].wordnum; i++) {
							ImageView v2 = (ImageView) getChildByTag(myanswer[j].tag+i+1);
							AbsoluteLayout.LayoutParams lp2 = (AbsoluteLayout.LayoutParams) v2.getLayoutParams();
							moveinfo[i+1].curMoveView = v2;
							moveinfo[i+1].lastPosX = lp2.x;
							moveinfo[i+1].lastPosY = lp2.y;
							moveinfo[i+1].moveoffsetX = X-lp2.x;
							moveinfo[i+1].moveoffsetY = Y-lp2.y;
						}
						// Stops at the first hit, so overlapping cards never select more than one.
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Moves the background and every word view of the selected card so that each keeps its own
	 * grab offset from the finger.
	 */
	private void ccTouchesMoved(int X, int Y) {
		if (iscanclick >= 1) {
			if (isselect) {
				for (i = 0; i < myanswer[selectindex].wordnum+1; i++) {
					if (moveinfo[i].curMoveView != null) {
						AbsoluteLayout.LayoutParams lpPre = (AbsoluteLayout.LayoutParams) moveinfo[i].curMoveView.getLayoutParams();
						AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(lpPre.width, lpPre.height, X-moveinfo[i].moveoffsetX, Y-moveinfo[i].moveoffsetY);
						moveinfo[i].curMoveView.setLayoutParams(lp);
					}
				}
				moveCount++;
				// Invalidates only once every five move events.
				if (moveCount > 4) {
					moveCount = 0;
					invalidate();
				}
			}
		}
	}
	
	/**
	 * Resolves a drop. A right card on a free blank snaps into it. Any other drop animates the
	 * card back to where it was picked up, with input blocked until aniListener sees the
	 * background's animation end.
	 */
	private void ccTouchesEnded(int X, int Y) {
		if (iscanclick >= 1) {
			boolean isin = false;
			if (isselect) {
				if (myanswer[selectindex].isright) {
					for (j = 0; j < rightnum; j++) {
						Rect rc = new Rect();
						// Blank boxes are in design coordinates. They are converted with the
						// scaled 1024x768 size and anchor 0.0 so they can be compared with the raw
						// touch point.
						rc.left = swkdTools.getTransPosX(getContext(), mytarget[j].target_x-mytarget[j].width, (int)(1024.0*theApp.g_nScaleX), 0.0);
						rc.right = swkdTools.getTransPosX(getContext(), mytarget[j].target_x+mytarget[j].width, (int)(1024.0*theApp.g_nScaleX), 0.0);
						rc.top = swkdTools.getTransPosY(getContext(), mytarget[j].target_y-mytarget[j].height, (int)(768.0*theApp.g_nScaleY), 0.0);
						rc.bottom = swkdTools.getTransPosY(getContext(), mytarget[j].target_y+mytarget[j].height, (int)(768.0*theApp.g_nScaleY), 0.0);
						if (!mytarget[j].isdone) {
							if (rc.contains(X, Y)) {
								// Message 1004 gets a random argument from 0 to 9 on a correct
								// drop; a wrong drop uses the fixed argument 10.
								swkdTools.sendMsg(avContextHandler, 1004, arc4random()%10, 0);
								// Word views are placed with the same offsets they had on the card
								// (±50, or -100/0/+100), centred on the blank.
								switch (myanswer[selectindex].wordnum) {
								case 1:
									setViewPos(moveinfo[0].curMoveView, mytarget[j].target_x, mytarget[j].target_y, getContext());
									setViewPos(moveinfo[1].curMoveView, mytarget[j].target_x, mytarget[j].target_y, getContext());
									break;
								case 2:
									setViewPos(moveinfo[0].curMoveView, mytarget[j].target_x, mytarget[j].target_y, getContext());
									setViewPos(moveinfo[1].curMoveView, mytarget[j].target_x-50, mytarget[j].target_y, getContext());
									setViewPos(moveinfo[2].curMoveView, mytarget[j].target_x+50, mytarget[j].target_y, getContext());
									break;
								case 3:
									setViewPos(moveinfo[0].curMoveView, mytarget[j].target_x, mytarget[j].target_y, getContext());
									setViewPos(moveinfo[1].curMoveView, mytarget[j].target_x-100, mytarget[j].target_y, getContext());
									setViewPos(moveinfo[2].curMoveView, mytarget[j].target_x, mytarget[j].target_y, getContext());
									setViewPos(moveinfo[3].curMoveView, mytarget[j].target_x+100, mytarget[j].target_y, getContext());
									break;
								}
								answerightnum++;
								mytarget[j].isdone = true;
								myanswer[selectindex].isdone = true;
								// All blanks are filled: input stays off for good, and on_test_end
								// is scheduled after 1500 ms unless the view has been marked dead
								// by then.
								if (answerightnum >= rightnum) {
									iscanclick = 0;
									Handler h = new Handler();
									h.postDelayed(new Runnable(){

										public void run() {
											if(!m_bIsDie) {
												on_test_end();
											}
										}
										  
									  }, 1500);
									for (i = 1000; i < 1000+30; i++) {
										View v = getChildByTag(i);
										if (v != null) {
											AbsoluteLayout.LayoutParams lpPre = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
											// Each phrase view's layout is set to its row y from
											// word_y before it fades out over 1000 ms.
											AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(lpPre.width, lpPre.height, lpPre.x, swkdTools.getTransPosY(getContext(), word_y[i-1000], lpPre.height, 0.5));
											v.setLayoutParams(lp);
											v.startAnimation(swkdTools.createAlphaAni(1.0f, 0, 0, 1000));
										}
									}
									// Fades out every card view in the 2000 tag range.
									for (i = 2000; i < 2000+30; i++) {
										View v = getChildByTag(i);
										if (v != null) {
											v.startAnimation(swkdTools.createAlphaAni(1.0f, 0, 0, 1000));
										}
									}
								}
								isin = true;
								break;
							}
						}
					}
					// A right card dropped outside every free blank is animated back over 400 ms
					// by the distance to its lastPos.
					if(!isin) {
						iscanclick = 0;
						for (i = 0; i < myanswer[selectindex].wordnum+1; i++) {
							AbsoluteLayout.LayoutParams lpp = (AbsoluteLayout.LayoutParams) moveinfo[i].curMoveView.getLayoutParams();
							Animation ani = swkdTools.createTransAni(0, 0, moveinfo[i].lastPosX-lpp.x, moveinfo[i].lastPosY-lpp.y, 0, 400);
							ani.setAnimationListener(aniListener);
							moveinfo[i].curMoveView.startAnimation(ani);
						}
					}
				} else {
					for (j = 0; j < rightnum; j++) {
						Rect rc = new Rect();
						rc.left = swkdTools.getTransPosX(getContext(), mytarget[j].target_x-mytarget[j].width, (int)(1024.0*theApp.g_nScaleX), 0.0);
						rc.right = swkdTools.getTransPosX(getContext(), mytarget[j].target_x+mytarget[j].width, (int)(1024.0*theApp.g_nScaleX), 0.0);
						rc.top = swkdTools.getTransPosY(getContext(), mytarget[j].target_y-mytarget[j].height, (int)(768.0*theApp.g_nScaleY), 0.0);
						rc.bottom = swkdTools.getTransPosY(getContext(), mytarget[j].target_y+mytarget[j].height, (int)(768.0*theApp.g_nScaleY), 0.0);
						if (!mytarget[j].isdone) {
							if (rc.contains(X, Y)) {
								answerright = false;
								swkdTools.sendMsg(avContextHandler, 1004, 10, 0);
								break;
							}
						}
					}
					iscanclick = 0;
					for (i = 0; i < myanswer[selectindex].wordnum+1; i++) {
						AbsoluteLayout.LayoutParams lpp = (AbsoluteLayout.LayoutParams) moveinfo[i].curMoveView.getLayoutParams();
						Animation ani = swkdTools.createTransAni(0, 0, moveinfo[i].lastPosX-lpp.x, moveinfo[i].lastPosY-lpp.y, 0, 400);
						ani.setAnimationListener(aniListener);
						moveinfo[i].curMoveView.startAnimation(ani);
					}
				}
				// Clears the selection so that later move events do nothing until a new touch-down
				// picks a card.
				isselect = false;
				selectindex = -1;
			}
		}
	}
	
	/**
	 * While the ad page is shown, only the close button (id 999) is handled; it removes the page
	 * and its close button. Otherwise ids 1 and 3100 to 3103 each send message 1001 first and then
	 * a message 1 with their own arguments.
	 */
	public OnClickListener buttonEventListener = new OnClickListener() {
		
		public void onClick(View v) {
			int id = v.getId();
			if (showgg) {
				if (id == 999) {
					removeView(adpg);
					adcl.setVisibility(View.INVISIBLE);
					removeView(adcl);
					adpg.dealloc();
					showgg = false;
				}
			} else {
				/*
				 * 返回主界面
				 */
				if (id == 1) {
					swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
					swkdTools.sendMsg(avContextHandler, 1, 1, theApp.g_curPackage);
				}
				/*
				 * 从新测试
				 */
				else if (id == 3100) {
					swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
					// Restarting rebuilds the test content for the same lesson before switching.
					theApp.g_iniInfos.create_soundtest(iniInfos.lessonindex);
					theApp.g_iniInfos.create_testcon(iniInfos.lessonindex);
					swkdTools.sendMsg(avContextHandler, 1, 2, iniInfos.lessonindex);
				}
				/*
				 * 游戏
				 */
				else if (id == 3102) {
					// Sets the room index and loads the game items for the current package before
					// switching.
					theApp.g_iniInfos.roomindex = 1;
					theApp.g_iniInfos.hz_home_page_btn_value = theApp.g_curPackage;
					theApp.g_iniInfos.loadgameitem(getContext(), theApp.g_curPackage);
					swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
					swkdTools.sendMsg(avContextHandler, 1, 11, 0);
				}
				/*
				 * 复习
				 */
				else if (id == 3101) {
					swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
					swkdTools.sendMsg(avContextHandler, 1004, 24, 0);
					swkdTools.sendMsg(avContextHandler, 1, 9, iniInfos.lessonindex);
				}
				/*
				 * 返回评级
				 */
				else if (id == 3103) {
					swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
					swkdTools.sendMsg(avContextHandler, 1, 10, iniInfos.lessonindex);
				}
			}
		}
	};
	
	/**
	 * Receives messages from the ad page. Message 0 removes the page and opens the web page;
	 * message 1 adds the close button.
	 */
	@SuppressLint("HandlerLeak")
	private Handler downHandler = new Handler() {
		public void handleMessage(Message msg){
			if (!Thread.currentThread().isInterrupted()) {
				switch(msg.what)
				{
				case 0:
					removeView(adpg);
					showgg = false;
					adpg.dealloc();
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
	 * Applies the result of the question. Questions are numbered 1 to 5 through hz_testindex.
	 * Before the fifth, it moves on and picks the next screen by the next question's type (3 for
	 * type 1, otherwise 4). After the fifth, it stores a grade record and shows the result screen.
	 */
	private void on_test_end() {
		if (answerright) {
			iniInfos.hz_testgrade = iniInfos.hz_testgrade+1;
			iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).isright = true;
		} else {
			iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).isright = false;
		}
		if (iniInfos.hz_testindex < 5) {
			iniInfos.hz_testindex = iniInfos.hz_testindex+1;
			if (iniInfos.hz_test_con.get(iniInfos.hz_testindex-1).type == 1) { 
				swkdTools.sendMsg(avContextHandler, 1, 3, theApp.g_curLesson);
			} else {
				swkdTools.sendMsg(avContextHandler, 1, 4, theApp.g_curLesson);
			}
		} else {
			// The record number grows by one per finished test. The grade is stored as
			// hz_testgrade*10, so 4 right answers give "40".
			max_grade++;
			dm_write("Max_Grade", max_grade+"");
			dm_write("Grade"+max_grade+"_Y", t_year+"");
			dm_write("Grade"+max_grade+"_M", t_month+"");
			dm_write("Grade"+max_grade+"_D", t_day+"");
			dm_write("Grade"+max_grade+"_G", (iniInfos.hz_testgrade*10)+"");
			// Removes the question prompt (tag 4) so that the result art replaces it.
			if (getChildByTag(4) != null) {
				removeView(getChildByTag(4));
			}
			swkdTools.addPicF(getContext(), 230, 528, R.drawable.hz_test_lala, 3000, 1.0, 1.0, this, 0.5, 0.5);
			swkdTools.addPicF(getContext(), 480, 178, R.drawable.hz_test_gx, 3001, 1.0, 1.0, this, 0.5, 0.5);
			swkdTools.addPicF(getContext(), 840, 218, R.drawable.hz_test_logo, 3002, 1.0, 1.0, this, 0.5, 0.5);
			swkdTools.addPicF(getContext(), 540, 328, R.drawable.hz_test_award, 3003, 1.0, 1.0, this, 0.5, 0.5);
			swkdTools.createButton(getContext(), 450, 593, R.drawable.hz_test_again, R.drawable.hz_test_again1, 3100, this, 0.5, 0.5)
			.setOnClickListener(buttonEventListener);
			swkdTools.createButton(getContext(), 620, 658, R.drawable.hz_test_review, R.drawable.hz_test_review1, 3101, this, 0.5, 0.5)
			.setOnClickListener(buttonEventListener);
			swkdTools.createButton(getContext(), 900, 658, R.drawable.hz_test_game, R.drawable.hz_test_game1, 3102, this, 0.5, 0.5)
			.setOnClickListener(buttonEventListener);
			swkdTools.createButton(getContext(), 770, 593, R.drawable.hz_test_grade, R.drawable.hz_test_grade1, 3103, this, 0.5, 0.5)
			.setOnClickListener(buttonEventListener);
			// Adds this test's grade to the saved star total.
			iniInfos.starnum = iniInfos.starnum+iniInfos.hz_testgrade;
			dm_write("Game_Star", iniInfos.starnum+"");
			// One star is drawn per two right answers, using integer division; for example, a
			// grade of 5 draws 2 stars.
			for (i = 0; i < iniInfos.hz_testgrade/2; i++) {
				swkdTools.addPicF(getContext(), i*100+460, 470, R.drawable.hz_test_star, i+3003, 1.0, 1.0, this, 0.5, 0.5);
			}
		}
	}
	
	/**
	 * Finds the drag record whose view is running this animation, clears the animation and moves
	 * the view's layout to lastPos. Only the background's record (slot 0) turns input back on.
	 */
	public Animation.AnimationListener aniListener=new Animation.AnimationListener() 
	{

		public void onAnimationEnd(Animation animation) {
			for (int i = 0; i < moveinfo.length; i++) {
				if (moveinfo[i].curMoveView != null) {
					if (animation.equals(moveinfo[i].curMoveView.getAnimation())) {
						AbsoluteLayout.LayoutParams lpPre =  (AbsoluteLayout.LayoutParams) moveinfo[i].curMoveView.getLayoutParams();
						AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(lpPre.width , lpPre.height, moveinfo[i].lastPosX , moveinfo[i].lastPosY);
						moveinfo[i].curMoveView.clearAnimation();
						moveinfo[i].curMoveView.setLayoutParams(lp);
						if (i == 0) {
							iscanclick = 1;
						}
					}
				}
			}
		}

		public void onAnimationRepeat(Animation animation) {
			System.out.println("onAnimationRepeat");
		}

		public void onAnimationStart(Animation animation) {
			
		}

	};
	
	/**
	 * Opens a fixed web address with ACTION_VIEW in another activity; downHandler calls it when
	 * the ad page sends message 0.
	 */
	private void webout() {
		String StrURL = "http://promo.example/recommend/android/andapp.htm";
		Uri uri = Uri.parse(StrURL);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		getContext().startActivity(it);
	}
	
	/**
	 * Creates the ad page and gives it downHandler so that it can post messages 0 and 1 back to
	 * this view.
	 */
	private void addAd() {
		adpg = new swkdAdPage(getContext());
		adpg.initData();
		adpg.setContextHandler(downHandler);
		addView(adpg);
	}
	
	/**
	 * The null check keeps a second message 1 from creating another close button.
	 */
	private void addAdClose() {
		if(adcl == null) {
			adcl = swkdTools.createButton(getContext(), 775, 165, R.drawable.gg_cloase_1, R.drawable.gg_cloase_2, 999, this, 0.5, 0.5);
			adcl.setOnClickListener(buttonEventListener);
		}
	}
}
