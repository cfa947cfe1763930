/*
 * Builds a review screen from the shared test data in iniInfos: five picture items across the top
 * and five sentence rows below, with every item whose isright flag is false drawn smaller, made
 * clickable and recorded in the mywordsound table with its final position and a sound index.
 * initData adds the views off-screen and slides them into place. About 1.5 s later on_showline
 * draws a line under each recorded spot. A touch that lands inside a recorded spot then plays that
 * entry's sound through wordPlayer, which dealloc stops and releases. Touches only find targets
 * once initData has filled the table; before that soundnum is 0. The home and retry buttons send
 * messages to avContextHandler.
 */
package draronix;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import cn.cheerz.swkd3mi.R;

import java.io.IOException;

public class swkdReview extends swkdBaseLayout {
	/**
	 * Fixed table of tappable review targets, filled in order by initData and read by on_showline
	 * and ccTouchesBegan; only indexes below soundnum are valid, and a screen that records more
	 * than 100 targets would run past its end.
	 */
	private wordsound mywordsound[]= new wordsound[100];
	/**
	 * Count of filled mywordsound entries; initData resets it to 0 before laying out the screen.
	 */
	int soundnum;
	/**
	 * Player for the most recent tap; each new tap releases it before building a new one, and
	 * dealloc frees the last one.
	 */
	private MediaPlayer wordPlayer;
	/**
	 * Captured once when the view is constructed; every lookup in this class goes through this
	 * reference.
	 */
	private swkStructs iniInfos=theApp.g_iniInfos;
	
	public swkdReview(Context context) {
		super(context);
		
		// Every slot gets an object up front, so initData can write t_x, t_y and soundid without
		// null checks.
		for(int i=0;i<100;i++){
			mywordsound[i] = new wordsound();
		}
	}
	/**
	 * Lays out the whole screen in one pass and fills mywordsound along the way. Every piece is
	 * placed at a start position and given a 500 ms translate animation toward its target. For
	 * targets that later move to a centred slot, the stored t_x is corrected after the row is
	 * finished.
	 */
	public void initData(){
		int int_temp=0;
    	int int_temp1=0;
    	int int_temp2=0;
    	// Per-column scratch arrays for rows whose type is not 1: y_temp holds each column's
    	// upward offset (0 or 15), and s_temp maps a column to its mywordsound index, or -1. A row
    	// must therefore stay under 20 columns.
    	int y_temp[]=new int [20];
    	int s_temp[]=new int [20];
    	int j,k;
    
		soundnum=0;
	
		swkdTools.addPicF(getContext(), 512,384,R.drawable.hz_main_gbg, -1, 1,1, this, 0.5,0.5);
		swkdTools.addPicF(getContext(),512,384,R.drawable.hz_main_bg, -1, 1,1, this, 0.5,0.5);
		// Button ids 1 and 2 are the values that buttonEventListener.onClick tests.
		swkdTools.createButton(getContext(), 110, 105, R.drawable.hz_home_1, R.drawable.hz_home1_1, 1, this, 0.5,0.5).setOnClickListener(buttonEventListener);
		swkdTools.createButton(getContext(), 850, 678, R.drawable.hz_test_again, R.drawable.hz_test_again1, 2, this, 0.5,0.5).setOnClickListener(buttonEventListener);
		  
		ImageView v;
		AbsoluteLayout.LayoutParams lp;
		// Top strip: item i starts at x 280+i*130, above the screen at y -132, and slides down to
		// y 113. Item 0 ends at x 280 and item 4 at x 800.
		for (int i = 0; i < 5; i++) {
		  	// Items marked right use pic1 at scale 0.5. The other branch uses pic at scale 0.4 and
		  	// is the only one that records a sound target.
		  	if (iniInfos.hz_sound_t_con.get(i).isright) {
		  		
		  		v=swkdTools.addPicF(getContext(),280+i*130,-132, getwordpic(iniInfos.hz_word.get(iniInfos.hz_sound_t_con.get(i).resutlid).word,true), 50+2*i, 0.5,0.5, this, 0.5,0.5,theApp.g_curPackage);
		  		
			 	lp=(AbsoluteLayout.LayoutParams) v.getLayoutParams();
			  	 v.startAnimation(swkdTools.createTransAni(0, 0, 0,swkdTools.getTransPosY(getContext(),113,lp.height,0.5)-lp.y, 0, 500));
			  	 
	        } else {
	        	v=swkdTools.addPicF(getContext(),280+i*130,-132, getwordpic(iniInfos.hz_word.get(iniInfos.hz_sound_t_con.get(i).resutlid).word,false), 50+2*i, 0.4,0.4, this, 0.5,0.5,theApp.g_curPackage);
			    lp=(AbsoluteLayout.LayoutParams) v.getLayoutParams();
				v.startAnimation(swkdTools.createTransAni(0, 0, 0,swkdTools.getTransPosY(getContext(),113,lp.height,0.5)-lp.y, 0, 500));
				
				// The x never changes after the slide, so the start x is already the final tap
				// position.
				mywordsound[soundnum].t_x=280+i*130;
				mywordsound[soundnum].t_y=113;
				// getsoundid turns the word id into an index into hz_wordpic, which is the list
				// ccTouchesBegan reads the sound name from.
				mywordsound[soundnum].soundid=getsoundid(iniInfos.hz_sound_t_con.get(i).resutlid);
				soundnum++;
	        }
        }
		  
 	   //画内容
		int x_begin=1200;
		    
	    // Each row i has a base y of 768-(550-i*105). For example, row 0 is at 218 and row 4 at
	    // 638. Pieces for wrong answers sit 15 lower in value; in row 2 that is 413 instead of
	    // 428. x_begin flips sign after every row.
	    for (int i = 0; i < 5; i++) {
	    	int wordindex=0;
	    	// Type-1 rows have one blank per '*', filled from the field right. They slide to a
	    	// fixed left edge at x 480 instead of being centred.
	    	if (iniInfos.hz_test_con.get(i).type == 1) {
		    	String str_temp = iniInfos.hz_test_con.get(i).testcon;
		    	// In this branch the view tag uses the character index j, not wordindex; the rows
		    	// of the other type use wordindex.
		    	for (j = 0; j < str_temp.length(); j++) {
		    		String str_temp1=str_temp.substring(j, j + 1);
		    		if (str_temp1.equals("*")) {
		    			if (iniInfos.hz_test_con.get(i).isright){
						
		    				v=swkdTools.addPicF(getContext(),x_begin+wordindex*60,768-(550 - i * 105), iniInfos.hz_wordpic.get(Integer.parseInt(iniInfos.hz_test_con.get(i).right)).pic1, 100+i*100+j, 0.5,0.5, this, 0.5,0.5,theApp.g_curPackage);
		    				lp=(AbsoluteLayout.LayoutParams) v.getLayoutParams();
		    				v.startAnimation(swkdTools.createTransAni(0, 0, swkdTools.getTransPosX(getContext(),480+wordindex*60,lp.width,0.5)-lp.x,0, 0, 500));
		    			}else{
		    				// A wrong answer is drawn with pic at scale 0.4, is 15 higher in value
		    				// of the subtracted term, and is made clickable.
		    				v=swkdTools.addPicF(getContext(),x_begin+wordindex*60,768-(550 - i * 105+15), iniInfos.hz_wordpic.get(Integer.parseInt(iniInfos.hz_test_con.get(i).right)).pic, 100+i*100+j, 0.4,0.4, this, 0.5,0.5,theApp.g_curPackage);
		    				lp=(AbsoluteLayout.LayoutParams) v.getLayoutParams();
		    				v.startAnimation(swkdTools.createTransAni(0, 0, swkdTools.getTransPosX(getContext(),480+wordindex*60,lp.width,0.5)-lp.x,0, 0, 500));
		    				v.setFocusable(true);
						    v.setClickable(true);
						    v.setOnClickListener(buttonEventListener);
					    
		    				// Stores the final slide target (480+wordindex*60) rather than the
		    				// start x, so no later correction is needed for these rows.
		    				mywordsound[soundnum].t_x=480+wordindex*60;
		    				mywordsound[soundnum].t_y=768-(550 - i * 105+15);
		    				mywordsound[soundnum].soundid=Integer.parseInt(iniInfos.hz_test_con.get(i).right);
			
		    				soundnum++;
		    			}

		    			wordindex++;
		    		} else {

		    			// Any other character is looked up as a word in hz_wordpic; getwordpic
		    			// returns null if the character has no entry.
		    			v=swkdTools.addPicF(getContext(),x_begin+wordindex*60, 768-(550 - i * 105), getwordpic(str_temp1,true), 100+i*100+j, 0.5,0.5, this, 0.5,0.5,theApp.g_curPackage);
		    			lp=(AbsoluteLayout.LayoutParams) v.getLayoutParams();
		    			v.startAnimation(swkdTools.createTransAni(0, 0, swkdTools.getTransPosX(getContext(),480+wordindex*60,lp.width,0.5)-lp.x,0, 0, 500));

		    			wordindex++;
		    		}
		    	}
	    	}else{
			
		    	 // Clears the per-column scratch so offsets and sound links from the previous row
		    	 // cannot leak into this one.
		    	 for (k = 0; k < 20; k++) {
			     	y_temp[k]=0;
			     	s_temp[k]=-1;
				 }

			     	// Counts blanks in the row and selects result1, result2 or result3 in turn.
			     	// Any later blank falls through the default case and reuses the values from
			     	// the blank before it.
			     	int answerindex=0;
			
			     	String str_temp = iniInfos.hz_test_con.get(i).testcon;
			     	// Each blank fills one column for '*', two for '%' and three for '&'. Pieces
			     	// are tagged 100+i*100+column so the centring loop can find them again.
			     	for (j = 0; j < str_temp.length(); j++) {
			     		String str_temp1=str_temp.substring(j, j + 1);


			    		if (str_temp1.equals("*")) {
			    			switch (answerindex) {
							case 0:
								int_temp=Integer.parseInt(iniInfos.hz_test_con.get(i).result1);
								break;
							case 1:
								int_temp=Integer.parseInt(iniInfos.hz_test_con.get(i).result2);
								break;
							case 2:
								int_temp=Integer.parseInt(iniInfos.hz_test_con.get(i).result3);
								break;
							default:
								break;
							}
			    			if (iniInfos.hz_test_con.get(i).isright) {
			    				
			    				v=swkdTools.addPicF(getContext(),x_begin+wordindex*60,768-(550 - i * 105), iniInfos.hz_wordpic.get(int_temp).pic1,100+i*100+wordindex, 0.5,0.5, this, 0.5,0.5,theApp.g_curPackage);
				     
			    			} else {
			    				
			    				v=swkdTools.addPicF(getContext(),x_begin+wordindex*60,768-(550 - i * 105+15), iniInfos.hz_wordpic.get(int_temp).pic,100+i*100+wordindex, 0.4,0.4, this, 0.5,0.5,theApp.g_curPackage);
			    				v.setFocusable(true);
							    v.setClickable(true);
							    v.setOnClickListener(buttonEventListener);
							  		 
			    				// Sound targets store the start x here; the loop after the row
			    				// overwrites it with the centred x through s_temp.
			    				y_temp[wordindex]=15;
			    				mywordsound[soundnum].t_x=wordindex*60+x_begin;
			    				mywordsound[soundnum].t_y=768-(550 - i * 105+15);
			    				mywordsound[soundnum].soundid=int_temp;
			    				s_temp[wordindex]=soundnum;
								soundnum++;
			    			}
			    			wordindex++;
			    			answerindex++;
			    		} else if (str_temp1.equals("%")) {
			    			
			    			// A '%' blank holds two pictures. Its result string is split on '%',
			    			// and fields 1 and 2 are parsed as hz_wordpic indexes.
			    			switch (answerindex) {
							case 0:
								int_temp=Integer.parseInt(swkdTools.splitWord(iniInfos.hz_test_con.get(i).result1, 1, "%"));
								int_temp1=Integer.parseInt(swkdTools.splitWord(iniInfos.hz_test_con.get(i).result1, 2, "%"));
								break;
							case 1:
								int_temp=Integer.parseInt(swkdTools.splitWord(iniInfos.hz_test_con.get(i).result2, 1, "%"));
								int_temp1=Integer.parseInt(swkdTools.splitWord(iniInfos.hz_test_con.get(i).result2, 2, "%"));
								break;
							case 2:
								int_temp=Integer.parseInt(swkdTools.splitWord(iniInfos.hz_test_con.get(i).result3, 1, "%"));
								int_temp1=Integer.parseInt(swkdTools.splitWord(iniInfos.hz_test_con.get(i).result3, 2, "%"));
								break;
							default:
								break;
							}
						
			    			if (iniInfos.hz_test_con.get(i).isright) {
			    				
			    				v=swkdTools.addPicF(getContext(),x_begin+wordindex*60,768-(550 - i * 105), iniInfos.hz_wordpic.get(int_temp).pic1,100+i*100+wordindex, 0.5,0.5, this, 0.5,0.5,theApp.g_curPackage);
							  	
							   	v=swkdTools.addPicF(getContext(),x_begin+(wordindex+1)*60,768-(550 - i * 105), iniInfos.hz_wordpic.get(int_temp1).pic1,100+i*100+wordindex+1, 0.5,0.5, this, 0.5,0.5,theApp.g_curPackage);
							   	
			    			} else {
			    				
			    				v=swkdTools.addPicF(getContext(),x_begin+wordindex*60,768-(550 - i * 105+15), iniInfos.hz_wordpic.get(int_temp).pic,100+i*100+wordindex, 0.4,0.4, this, 0.5,0.5,theApp.g_curPackage);
			    				
			    				v=swkdTools.addPicF(getContext(),x_begin+(wordindex+1)*60,768-(550 - i * 105+15), iniInfos.hz_wordpic.get(int_temp1).pic,100+i*100+wordindex+1, 0.4,0.4, this, 0.5,0.5,theApp.g_curPackage);
							  	
							  	y_temp[wordindex]=15;
							  	y_temp[wordindex+1]=15;
							  
							  	mywordsound[soundnum].t_x=wordindex*60+x_begin;
			    				mywordsound[soundnum].t_y=768-(550 - i * 105+15);
			    				mywordsound[soundnum].soundid=int_temp;
			    				s_temp[wordindex]=soundnum;
								soundnum++;
							  	// The clickable setup is applied by looking up the tag because v
							  	// now holds the second piece added, not the first.
							  	v=(ImageView)getChildByTag(100+i*100+wordindex);
							  	v.setFocusable(true);
							    v.setClickable(true);
							    v.setOnClickListener(buttonEventListener);
							    
							    mywordsound[soundnum].t_x=(wordindex+1)*60+x_begin;
			    				mywordsound[soundnum].t_y=768-(550 - i * 105+15);
			    				mywordsound[soundnum].soundid=int_temp1;
			    				s_temp[wordindex+1]=soundnum;
			    				soundnum++;
							  	v=(ImageView)getChildByTag(100+i*100+wordindex+1);
							  	v.setFocusable(true);
							    v.setClickable(true);
							    v.setOnClickListener(buttonEventListener);
			    			}

			    			wordindex+=2;
			    			answerindex++;
			    		} else if (str_temp1.equals("&")) {
			    			
			    			// A '&' blank holds three pictures. Its result string is still split
			    			// on '%', and fields 1 to 3 are used.
			    			switch (answerindex) {
							case 0:
								int_temp=Integer.parseInt(swkdTools.splitWord(iniInfos.hz_test_con.get(i).result1, 1, "%"));
								int_temp1=Integer.parseInt(swkdTools.splitWord(iniInfos.hz_test_con.get(i).result1, 2, "%"));
								int_temp2=Integer.parseInt(swkdTools.splitWord(iniInfos.hz_test_con.get(i).result1, 3, "%"));
								break;
							case 1:
								int_temp=Integer.parseInt(swkdTools.splitWord(iniInfos.hz_test_con.get(i).result2, 1, "%"));
								int_temp1=Integer.parseInt(swkdTools.splitWord(iniInfos.hz_test_con.get(i).result2, 2, "%"));
								int_temp2=Integer.parseInt(swkdTools.splitWord(iniInfos.hz_test_con.get(i).result2, 3, "%"));
								break;
							case 2:
								int_temp=Integer.parseInt(swkdTools.splitWord(iniInfos.hz_test_con.get(i).result3, 1, "%"));
								int_temp1=Integer.parseInt(swkdTools.splitWord(iniInfos.hz_test_con.get(i).result3, 2, "%"));
								int_temp2=Integer.parseInt(swkdTools.splitWord(iniInfos.hz_test_con.get(i).result3, 3, "%"));
								break;
							default:
								break;
							}
			    			if (iniInfos.hz_test_con.get(i).isright) {
			    				
			    				v=swkdTools.addPicF(getContext(),x_begin+wordindex*60,768-(550 - i * 105), iniInfos.hz_wordpic.get(int_temp).pic1,100+i*100+wordindex, 0.5,0.5, this, 0.5,0.5,theApp.g_curPackage);
							  	
							  	v=swkdTools.addPicF(getContext(),x_begin+(wordindex+1)*60,768-(550 - i * 105), iniInfos.hz_wordpic.get(int_temp1).pic1,100+i*100+wordindex+1, 0.5,0.5, this, 0.5,0.5,theApp.g_curPackage);
							   	
							   	v=swkdTools.addPicF(getContext(),x_begin+(wordindex+2)*60,768-(550 - i * 105), iniInfos.hz_wordpic.get(int_temp2).pic1,100+i*100+wordindex+2, 0.5,0.5, this, 0.5,0.5,theApp.g_curPackage);
							 }else {

							   	v=swkdTools.addPicF(getContext(),x_begin+wordindex*60,768-(550 - i * 105+15), iniInfos.hz_wordpic.get(int_temp).pic,100+i*100+wordindex, 0.4,0.4, this, 0.5,0.5,theApp.g_curPackage);
							   	
							   	v=swkdTools.addPicF(getContext(),x_begin+(wordindex+1)*60,768-(550 - i * 105+15), iniInfos.hz_wordpic.get(int_temp1).pic,100+i*100+wordindex+1, 0.4,0.4, this, 0.5,0.5,theApp.g_curPackage);

							   	v=swkdTools.addPicF(getContext(),x_begin+(wordindex+2)*60,768-(550 - i * 105+15), iniInfos.hz_wordpic.get(int_temp2).pic,100+i*100+wordindex+2, 0.4,0.4, this, 0.5,0.5,theApp.g_curPackage);
		
							  	y_temp[wordindex]=15;
							  	y_temp[wordindex+1]=15;
							  	y_temp[wordindex+2]=15;
							  
							  	mywordsound[soundnum].t_x=wordindex*60+x_begin;
			    				mywordsound[soundnum].t_y=768-(550 - i * 105+15);
			    				mywordsound[soundnum].soundid=int_temp;
			    				s_temp[wordindex]=soundnum;
								soundnum++;
								
								v=(ImageView)getChildByTag(100+i*100+wordindex);
						  		v.setFocusable(true);
							    v.setClickable(true);
							    v.setOnClickListener(buttonEventListener);
							    
								
							  	mywordsound[soundnum].t_x=(wordindex+1)*60+x_begin;
			    				mywordsound[soundnum].t_y=768-(550 - i * 105+15);
			    				mywordsound[soundnum].soundid=int_temp1;
			    				s_temp[wordindex+1]=soundnum;
								soundnum++;
								
								v=(ImageView)getChildByTag(100+i*100+wordindex+1);
						  		v.setFocusable(true);
							    v.setClickable(true);
							    v.setOnClickListener(buttonEventListener);
							    
							    
							  	mywordsound[soundnum].t_x=(wordindex+2)*60+x_begin;
			    				mywordsound[soundnum].t_y=768-(550 - i * 105+15);
			    				mywordsound[soundnum].soundid=int_temp2;
			    				s_temp[wordindex+2]=soundnum;
								soundnum++;
								
								v=(ImageView)getChildByTag(100+i*100+wordindex+2);
								v.setFocusable(true);
							    v.setClickable(true);
							    v.setOnClickListener(buttonEventListener);
			    			}

			    			// Skips the three columns this blank used, so the next character lands
			    			// after them.
			    			wordindex+=3;
			    			answerindex++;
			    		} else {

			    			// Plain characters have no y offset, and s_temp stays -1 for them, so
			    			// the centring loop leaves the sound table alone for their columns.
			    			v=swkdTools.addPicF(getContext(),x_begin+wordindex*60, 768-(550 - i * 105), getwordpic(str_temp1,true), 100+i*100+wordindex, 0.5,0.5, this, 0.5,0.5,theApp.g_curPackage);
					    
			    			wordindex++;
			    		}
			    	}
		
					// center the row horizontally and slide every piece into place
					int_temp=(1024-wordindex*60)/2+30;
					// The left column's centre is (1024-wordindex*60)/2+30. For example, 7 columns
					// give (1024-420)/2+30 = 332, with later columns every 60 after that. Each
					// column's y adds its y_temp offset back.
					for (j = 0; j < wordindex; j++) {
					    v=(ImageView)getChildByTag(100+i*100+j);
					    lp=(AbsoluteLayout.LayoutParams) v.getLayoutParams();
						v.startAnimation(swkdTools.createTransAni(0, 0,swkdTools.getTransPosX(getContext(),int_temp+j*60,lp.width,0.5)-lp.x, swkdTools.getTransPosY(getContext(), 768-(550 - i * 105+y_temp[j]),lp.height,0.5)-lp.y, 0, 500));
						
						// Replaces the start x recorded above with the centred x, so taps and
						// underlines match where the piece ends up.
						if (s_temp[j]>-1) {
						  mywordsound[s_temp[j]].t_x=int_temp+j*60;
					    }
					}   
		    }
		    // rows alternate between entering from the right and from the left
		    x_begin=-x_begin;
	    }
	  	// The 1500 ms delay is longer than the 500 ms slides, so the underlines appear after the
	  	// pieces have settled.
	  	new Handler().postDelayed(new Runnable() {
	    	public void run() {
	    	 on_showline();
	    	}
	   	}, 1500 );
			  
	 }

	/**
	 * Draws one fading-in underline 50 below each recorded target, tagged from 12000 upward so the
	 * tags stay clear of the row tags.
	 */
	private void on_showline(){
		for(int i=0;i<soundnum;i++){
			swkdTools.addPicF(getContext(), mywordsound[i].t_x,mywordsound[i].t_y+50, R.drawable.hz_test_reviewline, i+12000, 1,1, this,0.5,0.5).startAnimation(swkdTools.createAlphaAni(0, 1, 0, 500));	
		}  
	}
	
 @Override
 public boolean onTouchEvent(MotionEvent event) {
     // Passes the raw view coordinates to the three touch stages; only the down stage does any
     // work.
     int eventaction = event.getAction(); 
     int X = (int) event.getX();
     int Y = (int) event.getY(); 

         switch (eventaction) { 
         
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
     
     
     // Returning true for every event keeps the move and up events of the gesture coming to this
     // view.
     return true; 
 } 
 /**
  * Hit-tests a touch against the recorded targets in table order. Only the first hit plays,
  * because of the break.
  */
 private void ccTouchesBegan(int X,int Y){
	
	 for(int i=0;i<soundnum;i++){
		 Rect rc = new Rect();
	     // Each hit box is 60 wide and 90 tall in design units around (t_x, t_y). It is converted
	     // with the same getTransPos helpers used for layout, so it scales with the screen.
	     rc.left = swkdTools.getTransPosX(getContext(), mywordsound[i].t_x-30,(int)(theApp.g_nScreenWidth * theApp.g_nScaleX),0);
	     rc.right = swkdTools.getTransPosX(getContext(), mywordsound[i].t_x+30,(int)(theApp.g_nScreenWidth * theApp.g_nScaleX),0);
	     rc.top = swkdTools.getTransPosY(getContext(), mywordsound[i].t_y-45,(int)(theApp.g_nScreenWidth * theApp.g_nScaleX),0);
	     rc.bottom = swkdTools.getTransPosY(getContext(), mywordsound[i].t_y+45,(int)(theApp.g_nScreenWidth * theApp.g_nScaleX),0);
	    
	     if(rc.contains(X, Y)){
	    	 // The previous tap's player is released before the next one is made.
	    	 if(wordPlayer!=null){wordPlayer.release();}
	    	 // Package 1 loads the sound as a raw resource looked up by name. MediaPlayer.create
	    	 // returns null if the player cannot be made.
	    	 if(theApp.g_curPackage==1){
	    		 int sndid=getContext().getResources().getIdentifier(iniInfos.hz_wordpic.get(mywordsound[i].soundid).sound, "raw", getContext().getPackageName());
	    	 	 wordPlayer=MediaPlayer.create(this.getContext(),sndid);
	    	 }else{
	    		 // Other packages read an mp3 from the download directory, under a folder named
	    		 // after the package number.
	    		 wordPlayer=new MediaPlayer();
	    		 String path=CzDownLoadManager.getSaveDir()+"hz_"+theApp.g_curPackage+"_w/"+iniInfos.hz_wordpic.get(mywordsound[i].soundid).sound+".mp3";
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
	    	 	 	// On an IO failure the new player is released and nulled, so the prepare and
	    	 	 	// start steps below are skipped.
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
	    	 // The null check covers a create that failed and a load or prepare that failed.
	    	 if(wordPlayer!=null){wordPlayer.start();};
	    	break;
	     }
	 }
 
	
 }
private void ccTouchesMoved(int X,int Y){
	
 }
private void ccTouchesEnded(int X,int Y){
	
 }
 
	/**
	 * One tappable review target: its final centre in design coordinates and an index into
	 * hz_wordpic for its sound.
	 */
	private class wordsound {
		int t_x;
		int t_y;  
		int soundid;
				
		}
	
   /**
    * Linear search of hz_wordpic for the first entry whose word matches. It returns pic1 when
    * isright is true, otherwise pic, and null when no entry matches.
    */
   private String getwordpic(String word,boolean isright){
	   	String temp=null;
		for(int i=0;i<iniInfos.hz_wordpic.size();i++){
			if(word.equals(iniInfos.hz_wordpic.get(i).word)){
		    	if(isright){
					temp= iniInfos.hz_wordpic.get(i).pic1;
		    	}else{
		    		temp= iniInfos.hz_wordpic.get(i).pic;
		    	}
		    	break;
		    }
		}    
		return temp;
	}
   /**
    * Maps a hz_word index to the first hz_wordpic index with the same word.
    */
   protected int getsoundid(int wordid ){
	   int return_int=0;
	   String temp= iniInfos.hz_word.get(wordid).word;
	   for(int i=0;i<iniInfos.hz_wordpic.size();i++){
		   if(temp.equals(iniInfos.hz_wordpic.get(i).word)){
			   return_int=i;
			   break;
		   }
	   }
	   // A word that is not found yields 0, which cannot be told apart from a real match at index
	   // 0.
	   return return_int;
   }
	/**
	 * The parent's teardown runs first, then the current player is stopped, released and cleared.
	 */
	public void dealloc(){
		super.dealloc();
		if(wordPlayer!=null){
			 wordPlayer.stop();
			 wordPlayer.release();
			 wordPlayer=null;
		}
	}
	//监听事件
	private View.OnClickListener buttonEventListener=new View.OnClickListener(){

		public void onClick(View v) {
			int id=v.getId();
		   
		    // The home button sends message 1001 and then message 1 with argument 1 and the
		    // current package.
		    if(id==1){
		    	swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
			    swkdTools.sendMsg(avContextHandler, 1, 1, theApp.g_curPackage);
		    	
		    }else if(id==2){
		    	swkdTools.sendMsg(avContextHandler, 1001, 0, 0);
		    	theApp.g_iniInfos.create_soundtest(iniInfos.lessonindex);
		    	theApp.g_iniInfos.create_testcon(iniInfos.lessonindex);
	    	    swkdTools.sendMsg(avContextHandler, 1, 2, iniInfos.lessonindex);
		    	
		    }
		  
	}
	};
	
}
