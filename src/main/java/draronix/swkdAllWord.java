/*
 * Shows a 5-by-10 grid of word pictures for the current lesson and plays a word's sound when its
 * picture is tapped. `initData` draws the backgrounds, home button, title and the fifty pictures,
 * then attaches the shared click listener to each picture by its tag. The listener keeps at most
 * one `MediaPlayer` in `wordPlayer`. It loads a bundled raw resource when `g_curPackage` is 1, and
 * otherwise an mp3 from the download save directory. `dealloc` releases that player.
 */
package draronix;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import cn.cheerz.swkd3mi.R;

import java.io.IOException;

public class swkdAllWord  extends swkdBaseLayout{
	/**
	 * Base tag for the lesson, set only in initData; the click handler's word range depends on it,
	 * so initData must run before any word click.
	 */
	private int wordBegin;
	
    private swkStructs iniInfos;
    private MediaPlayer wordPlayer;
    
    private OnClickListener buttonEventListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id ==1){//home
	    		swkdTools.sendMsg(avContextHandler , 1001, 0, 0);//播放点击音效
				swkdTools.sendMsg(avContextHandler, 1, 1, theApp.g_curPackage);
			}else if(id >= wordBegin + 100 && id < wordBegin + 150){//word
				// The previous player is released first so a new tap cuts off the sound still
				// playing and only one player is held.
				if(wordPlayer != null)
		        {
		            wordPlayer.stop();
		            wordPlayer.reset();
		            wordPlayer.release();
		            wordPlayer = null;
		        }
				if(theApp.g_curPackage == 1) 
				{ 
					int sndId = getContext().getResources().getIdentifier (iniInfos.hz_word.get(id-wordBegin-100).soundname, "raw", getContext().getPackageName()); 
		            wordPlayer = MediaPlayer.create(getContext(), sndId);
				}
				else
				{					
					String saveDir = CzDownLoadManager.getSaveDir();
					wordPlayer = new MediaPlayer();
					// For package 3 and a soundname "abc", the path is saveDir + "hz_3_w/abc.mp3".
					String path = saveDir + "hz_"+theApp.g_curPackage+"_w/" + iniInfos.hz_word.get(id-wordBegin-100).soundname + ".mp3"; 
					try {
						wordPlayer.setDataSource(path);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						// Only an IOException releases and nulls the player here; the other caught
						// exceptions leave it set, so prepare and start are still attempted.
						e.printStackTrace();
						wordPlayer.release();
						wordPlayer = null;
					} 
					if(wordPlayer != null)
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
				// Null here after an IO failure, and also when MediaPlayer.create fails, so
				// nothing is started.
				if(wordPlayer != null)
					wordPlayer.start();
			}
		}
    	
    };
	public swkdAllWord(Context context) {
		super(context);
		iniInfos = theApp.g_iniInfos;

	}
	
    public void initData() {
    	swkdTools.addPicF(getContext(),512, 384, R.drawable.hz_main_gbg, -1, 1.0, 1.0, this, 0.5, 0.5); //bg
		swkdTools.addPicF(getContext(),512, 384, R.drawable.hz_main_bg, -1, 1.0, 1.0, this, 0.5, 0.5); //bg

		swkdTools.createButton(getContext(),110, 105,  R.drawable.hz_home_1, R.drawable.hz_home1_1, 1, this, 0.5, 0.5).setOnClickListener(buttonEventListener);
		swkdTools.addPicF(getContext(),512, 108, R.drawable.hz_new_title, 2, 1.0, 1.0, this, 0.5, 0.5); //title
		int begin;
		// Lessons 1 to 6 map to bases 701 to 951 in steps of 50; any other index gives 0.
		switch(theApp.g_iniInfos.lessonindex)
		{
			case 1:
				begin = 701;
				break;
			case 2:
				begin = 751;
				break;
			case 3:
				begin = 801;
				break;
			case 4:
				begin = 851;
				break;
			case 5:
				begin = 901;
				break;
			case 6:
				begin = 951;
				break;
			default:
				begin = 0;
				break;
		}
		wordBegin = begin;
		// Row i sits at y=208+i*110, and column j at x=140+j*80 for columns 0 to 4 or x=160+j*80
		// for columns 5 to 9, leaving an extra 20-pixel gap between the halves; e.g. lesson 1,
		// i=0, j=5 gives x=560, image word706, tag 806.
		for(int i=0; i<5; i++){
			for(int j=0; j<10; j++){

				if(j<5){
					swkdTools.addPicF(getContext(), 140+j*80, 208+i*110, "word"+(i*10+begin+j), begin + 100 + i*10+j, 0.4,  0.4, this, 0.5, 0.5, theApp.g_curPackage);
				}
				else{
					swkdTools.addPicF(getContext(), 160+j*80, 208+i*110, "word"+(i*10+begin+j), begin + 100 + i*10+j, 0.4,  0.4, this, 0.5, 0.5, theApp.g_curPackage);

				}
			}
		}	
		// Listeners are attached by looking up each tag as a view id, and tags whose picture was
		// not created are skipped.
		for(int i=0; i<50; i++){
			View v = getChildByTag(wordBegin+100+i);
			if(v != null){
				
				v.setFocusable(true);
				v.setClickable(true);
				v.setOnClickListener(buttonEventListener);
			}
		}

    }
    
    /**
     * Stops and frees any playing word sound after the base teardown removes the views.
     */
    public void dealloc(){
    	super.dealloc();
		if(wordPlayer != null)
        {
			wordPlayer.stop();
			wordPlayer.release();
	    	wordPlayer = null;
        }
    }
}
