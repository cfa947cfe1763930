/*
 * Shows the saved score history as a vertically draggable list of up to 30 rows, each drawn from
 * digit images. Row data comes from the preference keys Max_Grade and Grade<n>_Y, _M, _D and _G,
 * newest entry first. Rows go on gradeshowlayer, which touch drags move. The masks and home button
 * go on gradetoplayer, added after it so they draw on top. A drag needs the down event to record
 * the offset before moves can scroll.
 */
package draronix;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import cn.cheerz.swkd3mi.R;

public class swkdGrade  extends swkdBaseLayout{

	/**
	 * Layer top minus finger y at touch-down, so the layer keeps its position relative to the
	 * finger while dragging.
	 */
	private float touchOffsetY;
	/**
	 * Current top of gradeshowlayer in screen pixels, always clamped to 0 or less.
	 */
	private float showposition; 
	private boolean isTouched = false;
	/**
	 * Rows actually built, at most 30; it sets the scroll limits and the layer height.
	 */
	private int linenum;
	private swkdBaseLayout gradetoplayer;
	private swkdBaseLayout gradeshowlayer;


	/**
	 * Only the home button (id 1) is handled: a click-sound message, then message 1 carrying the
	 * current package.
	 */
	private OnClickListener buttonEventListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id ==1){//home
	    		swkdTools.sendMsg(avContextHandler , 1001, 0, 0);//播放点击音效
				swkdTools.sendMsg(avContextHandler, 1, 1, theApp.g_curPackage);
			}
		}
    	
    };
    

	public swkdGrade(Context context) {
		super(context);
		// Both layers are created here but added to this layout only at the end of initData.
		gradetoplayer = new swkdBaseLayout(context);
	    gradeshowlayer = new swkdBaseLayout(context);

	}
	
    public void initData() {
		swkdTools.addPicF(getContext(),512, 384, R.drawable.hz_main_bg, -1, 1.0, 1.0, this, 0.5, 0.5); //bg
		swkdTools.addPicF(getContext(),512, 108, R.drawable.hz_grade_masku, -1, 1.0, 1.0, gradetoplayer, 0.5, 0.5);
		swkdTools.addPicF(getContext(),512, 721, R.drawable.hz_grade_maskb, -1, 1.0, 1.0, gradetoplayer, 0.5, 0.5);
		swkdTools.createButton(getContext(),140, 125,  R.drawable.hz_home_1, R.drawable.hz_home1_1, 1, gradetoplayer, 0.5, 0.5).setOnClickListener(buttonEventListener);
		
		showposition = 0;
		// A missing Max_Grade reads as 0, so no rows are built.
		int maxgrade = dm_readasint("Max_Grade");  
		
		// Row i is centred at design y 768-(540-i*100) = 228+i*100, so row 0 is at 228 and row 1
		// at 328; row i shows entry maxgrade-i, newest first.
		for(int i=0;i < maxgrade;i++)
		{
			int numId;
			int numId1;
			// Serial numbers 1 to 9 take one digit at x 120; larger ones take two digits at x 80
			// and 120, e.g. i=11 shows 12 as hz_num_1 and hz_num_2.
			if(i+1<10)  //序号
			{
				numId = getContext().getResources().getIdentifier("hz_num_"+(i+1), "drawable", getContext().getPackageName());
        		// Each row's views use tags i*50+101 upward, so rows never share a tag range.
        		swkdTools.addPicF(getContext(), 120, 768-(540-i*100), numId, i*50+100+1, 1.0,  1.0, gradeshowlayer, 0.5, 0.5);
			}else{
				numId1 = getContext().getResources().getIdentifier("hz_num_"+((i+1)/10), "drawable", getContext().getPackageName());
        		swkdTools.addPicF(getContext(), 80, 768-(540-i*100), numId1, i*50+100+1, 1.0,  1.0, gradeshowlayer, 0.5, 0.5);
        		numId1 = getContext().getResources().getIdentifier("hz_num_"+((i+1)%10), "drawable", getContext().getPackageName());
        		swkdTools.addPicF(getContext(), 120, 768-(540-i*100), numId1, i*50+100+2, 1.0,  1.0, gradeshowlayer, 0.5, 0.5);
			}
			swkdTools.addPicF(getContext(), 150, 768-(540-i*100-12), R.drawable.hz_num_dot, i*50+100+3, 1.0,  1.0, gradeshowlayer, 0.5, 0.5);
			
			int y = dm_readasint("Grade"+(maxgrade-i)+"_Y");
			int m = dm_readasint("Grade"+(maxgrade-i)+"_M");
			int d = dm_readasint("Grade"+(maxgrade-i)+"_D");
			
			// The year is split into four digit images by /1000, %1000/100, %100/10 and %10; e.g.
			// 1234 gives 1, 2, 3, 4.
			numId = getContext().getResources().getIdentifier("hz_num_"+(y/1000), "drawable", getContext().getPackageName());
    		swkdTools.addPicF(getContext(), 190, 768-(540-i*100), numId, i*50+100+5, 1.0,  1.0, gradeshowlayer, 0.5, 0.5);    
    		numId = getContext().getResources().getIdentifier("hz_num_"+(y%1000/100), "drawable", getContext().getPackageName());
    		swkdTools.addPicF(getContext(), 230, 768-(540-i*100), numId, i*50+100+6, 1.0,  1.0, gradeshowlayer, 0.5, 0.5);
    		numId = getContext().getResources().getIdentifier("hz_num_"+(y%100/10), "drawable", getContext().getPackageName());
    		swkdTools.addPicF(getContext(), 270, 768-(540-i*100), numId, i*50+100+7, 1.0,  1.0, gradeshowlayer, 0.5, 0.5);    
    		numId = getContext().getResources().getIdentifier("hz_num_"+(y%10), "drawable", getContext().getPackageName());
    		swkdTools.addPicF(getContext(), 310, 768-(540-i*100), numId, i*50+100+8, 1.0,  1.0, gradeshowlayer, 0.5, 0.5);
            swkdTools.addPicF(getContext(), 360, 768-(540-i*100), R.drawable.hz_grade_year, i*50+100+9, 1.0,  1.0, gradeshowlayer, 0.5, 0.5); //年
            
            
            // Two-digit months always draw hz_num_1 as the tens digit and m%10 after it;
            // single-digit months take one image centred at x 420.
            if(m >= 10)
            {
            	swkdTools.addPicF(getContext(), 400, 768-(540-i*100), R.drawable.hz_num_1, i*50+100+9, 1.0,  1.0, gradeshowlayer, 0.5, 0.5);    
        		numId = getContext().getResources().getIdentifier("hz_num_"+(m%10), "drawable", getContext().getPackageName());
        		swkdTools.addPicF(getContext(), 440, 768-(540-i*100), numId, i*50+100+10, 1.0,  1.0, gradeshowlayer, 0.5, 0.5); 
            }
            else
            {
            	numId1 = getContext().getResources().getIdentifier("hz_num_"+m, "drawable", getContext().getPackageName());
            	swkdTools.addPicF(getContext(), 420, 768-(540-i*100), numId1, i*50+100+10, 1.0,  1.0, gradeshowlayer, 0.5, 0.5);
            }
            swkdTools.addPicF(getContext(), 490, 768-(540-i*100), R.drawable.hz_grade_month, i*50+100+11, 1.0,  1.0, gradeshowlayer, 0.5, 0.5); //月
            
            
            // Two-digit days use d/10 and d%10 at x 540 and 580; a single digit sits between them
            // at 560.
            if(d >= 10 )
            {
            	numId = getContext().getResources().getIdentifier("hz_num_"+(d/10), "drawable", getContext().getPackageName());
        		swkdTools.addPicF(getContext(), 540, 768-(540-i*100), numId, i*50+100+12, 1.0,  1.0, gradeshowlayer, 0.5, 0.5);    
        		numId = getContext().getResources().getIdentifier("hz_num_"+(d%10), "drawable", getContext().getPackageName());
        		swkdTools.addPicF(getContext(), 580, 768-(540-i*100), numId, i*50+100+13, 1.0,  1.0, gradeshowlayer, 0.5, 0.5);   
            }
            else
            {
            	numId1 = getContext().getResources().getIdentifier("hz_num_"+d, "drawable", getContext().getPackageName());
            	swkdTools.addPicF(getContext(), 560, 768-(540-i*100), numId1, i*50+100+13, 1.0,  1.0, gradeshowlayer, 0.5, 0.5);
            }
            swkdTools.addPicF(getContext(), 630, 768-(540-i*100), R.drawable.hz_grade_day, i*50+100+14, 1.0,  1.0, gradeshowlayer, 0.5, 0.5); //日
            
            
            // A score of 100 is three fixed images, 10 to 99 is two digits, and anything else is
            // looked up as a single hz_num image.
            int g = dm_readasint("Grade"+(maxgrade-i)+"_G");
            if(g == 100)
            {
            	swkdTools.addPicF(getContext(), 770, 768-(540-i*100), R.drawable.hz_num_1, i*50+100+15, 1.0,  1.0, gradeshowlayer, 0.5, 0.5);
        		swkdTools.addPicF(getContext(), 810, 768-(540-i*100), R.drawable.hz_num_0, i*50+100+16, 1.0,  1.0, gradeshowlayer, 0.5, 0.5);
        		swkdTools.addPicF(getContext(), 850, 768-(540-i*100), R.drawable.hz_num_0, i*50+100+17, 1.0,  1.0, gradeshowlayer, 0.5, 0.5);
            }
            else if(g<100 && g>=10)
            {
            	numId1 = getContext().getResources().getIdentifier("hz_num_"+(g/10), "drawable", getContext().getPackageName());
        		swkdTools.addPicF(getContext(), 790, 768-(540-i*100), numId1, i*50+100+18, 1.0,  1.0, gradeshowlayer, 0.5, 0.5);
        		numId1 = getContext().getResources().getIdentifier("hz_num_"+(g%10), "drawable", getContext().getPackageName());
        		swkdTools.addPicF(getContext(), 830, 768-(540-i*100), numId1, i*50+100+19, 1.0,  1.0, gradeshowlayer, 0.5, 0.5);
            }
            else
            {
            	numId1 = getContext().getResources().getIdentifier("hz_num_"+g, "drawable", getContext().getPackageName());
            	swkdTools.addPicF(getContext(), 800, 768-(540-i*100), numId1, i*50+100+19, 1.0,  1.0, gradeshowlayer, 0.5, 0.5);
            }
            swkdTools.addPicF(getContext(), 512, 768-(540-i*100-45), R.drawable.hz_grade_line, i*50+100+20, 1.0,  1.0, gradeshowlayer, 0.5, 0.5);
			linenum = i+1;
			// No more than 30 rows are built, whatever Max_Grade holds.
			if(linenum >= 30)
			{
				break;
			}
		}	
        
		// The row layer goes first and the top layer second, so the masks and home button stay
		// above scrolled rows.
		addView(gradeshowlayer);
		addView(gradetoplayer);
	}
    
    @Override
	public boolean onTouchEvent(MotionEvent ev) {
		int eventaction = ev.getAction();
		int X = (int) ev.getX();
		int Y = (int) ev.getY();
		
		switch(eventaction){
		case MotionEvent.ACTION_DOWN:
			ccTouchesBegan(X,Y);
		    break;
		case MotionEvent.ACTION_MOVE:
			ccTouchesMoved(X,Y);
			break;
		case MotionEvent.ACTION_UP:
			ccTouchesEnded(X,Y);
			break;
		default:
			break;
			 
		}
		// Every touch is consumed, so this layout receives the whole gesture.
		return true;
		
	}
	private void ccTouchesBegan(int X, int Y){
	isTouched = true;
	// The cast relies on gradeshowlayer having been added to this AbsoluteLayout in initData.
	AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) gradeshowlayer.getLayoutParams();
	touchOffsetY = lp.y - Y;
	}
	
	private void ccTouchesMoved(int X, int Y){
		// Scrolling starts at six rows, because five rows fit without it, and moves with no
		// preceding down are ignored.
		if(linenum >= 6 && isTouched){
			showposition = Y + touchOffsetY;
			if(showposition > 0){
				showposition = 0;
			}
			// The lowest top is -(linenum-5) rows of 100*scaleY pixels; e.g. 8 rows at scaleY
			// 0.625 allow scrolling to -187.5.
			if(showposition < -(linenum-5)*(theApp.g_nScaleY*100)){
				showposition = (float) (-(linenum-5)*(theApp.g_nScaleY*100));
			}
			// The height covers the screen plus the extra rows and the last separator; with 8
			// rows, scaleY 0.625 and a 480-pixel screen it is 480+(int)(125+28.125)=633, and the
			// layer is placed at x 0, y showposition.
			AbsoluteLayout.LayoutParams lpp = new AbsoluteLayout.LayoutParams(theApp.g_nScreenWidth, theApp.g_nScreenHeight+(int)((linenum-6) * (theApp.g_nScaleY*100) + 45*theApp.g_nScaleY ), 0, (int)showposition);
			gradeshowlayer.setLayoutParams(lpp);
		}
	}
	
	private void ccTouchesEnded(int X,int Y){
		// Clearing the flag stops later moves from scrolling until the next touch-down records a
		// fresh offset.
		isTouched = false;
	}

}
