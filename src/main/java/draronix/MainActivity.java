/*
 * Runs the whole app in one activity. onCreate loads the sound effects into one SoundPool, writes
 * the screen metrics into the application object, and shows a GameStart scene inside an
 * AbsoluteLayout container. Scenes post Messages to the shared handler: what=1 swaps the current
 * scene through replaceScene, what=2 starts a package download, and 1000-1004 play sounds.
 * Download progress comes back on downHandler, which forwards it to the current scene and marks
 * the package as downloaded in SharedPreferences. A broadcast receiver reacts to the home and
 * recent-apps keys by stopping the last sound and pausing the scene, and onResume later resumes
 * that scene once.
 */
package draronix;

import alipay.CzPurchaseView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import cn.cheerz.swkd3mi.R;

import com.xiaomi.market.sdk.XiaomiUpdateAgent;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.File;
import java.io.IOException;

import updateapk.CzUpdateAPK;

public class MainActivity extends Activity {
	/**
	 * Set only by the receiver when the home or recent-apps key is pressed; onResume reads and
	 * clears it, so resume() runs only after a pause made by the receiver.
	 */
	private boolean switchOut =false;
	private AbsoluteLayout mianLayout;
	private swkdBaseLayout self;
	private swkdApp theApp;
	private int cursnd;
	private HomeKeyEventBroadCastReceiver receiver;
	/**
	 * Slot layout set in onCreate: 0-9 are the good-answer sounds, 10 bad answer, 11 page flip, 12
	 * game, 13-22 the ten lesson readings, 23 list and 24 fuxi. Slots 25-29 are never loaded and
	 * keep the value 0.
	 */
	private int[] sndIds=new int[30];
	/**
	 * The scene currently attached to self. replaceScene and the back-key dialog remove and
	 * dealloc it, downHandler reports progress to it, and the receiver and onResume pause and
	 * resume it.
	 */
	private swkdBaseLayout curActiveLayout;
	/**
	 * Replaced with a new manager on each downPack call; downHandler reads its current and total
	 * sizes.
	 */
	CzDownLoadManager dm;
    private SoundPool mianSoundPool;// 声明一个SoundPool 
    private int sndClickId,sndTitleId,sndTsStart,sndhzask01,sndhzask02,sndhzask03;// 定义音效变量
    public View bdv;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
        public void handleMessage(Message msg) {   
            // 处理Handler传递过来的信息
            if (!Thread.currentThread().isInterrupted()) {
            	 switch (msg.what) 
                 {
                 case 1://切换场景
                	 replaceScene(msg.arg1,msg.arg2);
                	 break;
                 case 2://下载
                	 downPack(msg.arg1);
                     break;
                 case 1000:// 播放title音效
                	mianSoundPool.play(sndTitleId, 1, 1, 0, 0, 1);
                	 break;
                 case 1001:
                	 mianSoundPool.play(sndClickId, 1, 1, 0, 0, 1);
                	 break;
                 case 1002:
                	 mianSoundPool.play(sndTsStart, 1, 1, 0, 0, 1);
                	 break;
                 case 1003:
                	// arg1 1 to 3 picks the matching ask sound; any other value plays nothing.
                	switch(msg.arg1)
                	{
                	case 1:
                		mianSoundPool.play(sndhzask01, 1, 1, 0, 0, 1);
               	    	break;
	               	case 2:
	               		mianSoundPool.play(sndhzask02, 1, 1, 0, 0, 1);
	               		break;
	               	case 3:
	                   	mianSoundPool.play(sndhzask03, 1, 1, 0, 0, 1);
	                   	break;
                	}
                	 break;
                 case 1004:
                	 
                	 // cursnd keeps the stream id play() returns, which the home-key receiver passes
                	 // to stop(). arg1 must be 0-29, or the array access throws.
                	 cursnd = mianSoundPool.play(sndIds[msg.arg1], 1, 1, 0, 0, 1);
                	 break;
                 }
            }
        }
    };
    
  	@SuppressLint("HandlerLeak")
  	private Handler downHandler = new Handler(){
          public void handleMessage(Message msg) {   
            // 处理Handler传递过来的信息
              if (!Thread.currentThread().isInterrupted()) {
                      switch (msg.what) 
                      {
                      case 1:
                    	 // Progress is sent as a percentage, e.g. 512 of 2048 bytes gives
                    	 // 512*100/2048 = 25.
                    	 curActiveLayout.downloading(MainActivity.this.dm.curDownFileSize*100/MainActivity.this.dm.curDownTotalSize);
                    	 break;
                      case 3:
                    	 // Stores "1" under "isDownLoad" plus the package id, e.g. "isDownLoad3",
                    	 // before the scene is told the download finished; dm_readasint reads this
                    	 // back as 1.
                    	 MainActivity.this.dm_write("isDownLoad"+MainActivity.this.theApp.g_curPackage, "1");
                    	 curActiveLayout.downloadend();
                      }
              }
        }
      };
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		XiaomiUpdateAgent.setCheckUpdateOnlyWifi(true);
        XiaomiUpdateAgent.update(this);
	    new CzUpdateAPK(this).checkUpdateApk();
        // At most two streams play at once from this pool, and all sounds below share it.
        mianSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100); 
        sndClickId = mianSoundPool.load(this, R.raw.hz_click, 1); 
        sndTitleId = mianSoundPool.load(this, R.raw.hz_title, 1); 
        sndTsStart = mianSoundPool.load(this, R.raw.hz_startquzi, 1);
        sndhzask01 = mianSoundPool.load(this,R.raw.hz_ask_1, 1);
        sndhzask02 = mianSoundPool.load(this,R.raw.hz_ask_2, 1);
        sndhzask03 = mianSoundPool.load(this,R.raw.hz_ask_3, 1);
        
        
        int resId;
        // Resources are looked up by name, hz_test_good1_1 to hz_test_good10_1, filling slots 0-9;
        // a name that does not exist gives resource id 0.
        for(int i=0;i<10;i++)
		{
        	resId = this.getResources().getIdentifier("hz_test_good"+(i+1)+"_1", "raw", getPackageName());
            sndIds[i] = mianSoundPool.load(this, resId, 1); 
    	}
        
        sndIds[10] = mianSoundPool.load(this, R.raw.hz_test_bad_1, 1);
        sndIds[11] = mianSoundPool.load(this, R.raw.hz_pageflip, 1);
        sndIds[12] = mianSoundPool.load(this, R.raw.hz_game, 1);
        
        
        
        
        // Slots 13-22 hold hz_lesson_1 to hz_lesson_10, so lesson n plays with arg1 = n + 12.
        for(int i=0;i<10;i++)//课文朗读
        {
        	resId = this.getResources().getIdentifier("hz_lesson_"+(i+1), "raw", getPackageName());
        	sndIds[i+13] = mianSoundPool.load(this, resId, 1);
        }	
        
        sndIds[23] = mianSoundPool.load(this, R.raw.hz_list, 1);
        sndIds[24] = mianSoundPool.load(this, R.raw.hz_fuxi, 1);
        
        
        
        // The application object must be a swkdApp. Screen size and density are stored before
        // calcDeviceInfo and before any scene is built, because the scenes and czProgress read the
        // scale values from it.
        theApp = (swkdApp)getApplicationContext();
        theApp.g_nScreenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        theApp.g_nScreenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        theApp.g_nDensity = this.getResources().getDisplayMetrics().density;
        theApp.calcDeviceInfo();
        
        theApp.g_iniInfos = new swkStructs(this);
        theApp.g_loading = new ProgressDialog(this);//全局的loading
        mianLayout = new AbsoluteLayout(this);
        self = new swkdBaseLayout(this);
        setContentView(mianLayout);
        mianLayout.addView(self);
        // Registered here and unregistered in onDestroy, so each activity instance holds exactly
        // one registration.
        receiver = new HomeKeyEventBroadCastReceiver();
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        GameStart gs = new GameStart(this);
        gs.setContextHandler(handler);
        gs.initData();
        self.addView(gs);
        // GameStart is the first scene; later scenes replace it only through a what=1 message to
        // handler.
        curActiveLayout = gs;
    }
  


	@Override
	protected void onStart() {
		super.onStart();
		// Activity和用户见面了

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Activity不可见
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Walks depth-first. Children are always deleted, and a directory is removed only once it is
	 * empty. With deleteThisPath false the given directory itself is kept, e.g. a folder a holding
	 * file b ends up as an empty a.
	 */
	public void deleteFolderFile(String filePath, boolean deleteThisPath)
			throws IOException {
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);

			if (file.isDirectory()) {// 如果下面还有文件
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFolderFile(files[i].getAbsolutePath(), true);
				}
			}
			if (deleteThisPath) {
				if (!file.isDirectory()) {// 如果是文件，删除
					file.delete();
				} else {// 目录
					if (file.listFiles().length == 0) {// 目录下没有文件或者目录，删除
						file.delete();
					}
				}
			}
		}
	}

	/**
	 * Remembers the package id in the application and downloads the file named from it, e.g. id 3
	 * requests "hz_3_w". Progress and completion arrive on downHandler.
	 */
	private void downPack(int id)
	{
		  this.theApp.g_curPackage=id;
		  dm = new CzDownLoadManager(MainActivity.this);
          dm.setDownLoadMsgHandle(downHandler);
	  	  dm.downFileByName("hz_"+this.theApp.g_curPackage+"_w");
	}
	
	/**
	 * Removes and deallocs the old scene first, then builds the new one. The meaning of sceneIndex
	 * depends on type: for 1 it sets the package, for 2-7 and 9 it sets the lesson, and for 0, 8,
	 * 10 and 11 it is ignored. A type outside 0-11 leaves no scene attached and curActiveLayout
	 * null.
	 */
	private void replaceScene(int type, int sceneIndex) {
		if (curActiveLayout != null) {
			self.removeView(curActiveLayout);
			curActiveLayout.dealloc();
			curActiveLayout = null;
		}
		switch (type) {
		case 0://主界面
			swkdHomePage shp1 = new swkdHomePage(this);
			shp1.setContextHandler(handler);
			shp1.initData();
			self.addView(shp1);
			curActiveLayout = shp1;
			break;
		case 1:// 步骤一
			this.theApp.g_curPackage=sceneIndex;
			swkdStart ss = new swkdStart(this);
			ss.setContextHandler(handler);
			ss.initData();
			self.addView(ss);
			curActiveLayout = ss;
			break;
		case 2:
			theApp.g_curLesson = sceneIndex;
			swkdSoundTest sst = new swkdSoundTest(this);
			sst.setContextHandler(handler);
			sst.initData();
			self.addView(sst);
			curActiveLayout = sst;
			break;
		case 3:
			theApp.g_curLesson = sceneIndex;
			swkdWordTest swt1 = new swkdWordTest(this);
			swt1.setContextHandler(handler);
			swt1.initData();
			self.addView(swt1);
			curActiveLayout = swt1;
			break;
		case 4:
			theApp.g_curLesson = sceneIndex;
			swkdPhraseTest spt=new swkdPhraseTest(this);
			spt.setContextHandler(handler);
			spt.initData();
			self.addView(spt);
			curActiveLayout = spt;
			break;
		case 5:
			theApp.g_curLesson = sceneIndex;
			swkdWord sw = new swkdWord(this);
			sw.setContextHandler(handler);
			sw.initData();
			self.addView(sw);
			curActiveLayout = sw;
			break;
		case 6:
			theApp.g_curLesson = sceneIndex;
			swkdPhrase sp = new swkdPhrase(this);
			sp.setContextHandler(handler);
			sp.initData();
			self.addView(sp);
			curActiveLayout = sp;
			break;
		case 7:
			theApp.g_curLesson = sceneIndex;
			swkdSentence sse = new swkdSentence(this);
			sse.setContextHandler(handler);
			sse.initData();
			self.addView(sse);
			curActiveLayout = sse;
			break;
		case 8:
			swkdAllWord saw = new swkdAllWord(this);
			saw.setContextHandler(handler);
			saw.initData();
			self.addView(saw);
			curActiveLayout = saw;
			break;
		case 9:
			theApp.g_curLesson = sceneIndex;
			swkdReview sr = new swkdReview(this);
			sr.setContextHandler(handler);
			sr.initData();
			self.addView(sr);
			curActiveLayout = sr;
			break;
		case 10:
			swkdGrade sg = new swkdGrade(this);
			sg.setContextHandler(handler);
			sg.initData();
			self.addView(sg);
			curActiveLayout = sg;
		break;
		
		case 11:
			swkdGame sgame = new swkdGame(this);
			sgame.setContextHandler(handler);
			sgame.initData();
			self.addView(sgame);
			curActiveLayout = sgame;
			break;						
		}
		

	}

	/**
	 * The back key shows a confirm dialog. The method returns false for every key, including back.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 监听回退按钮，确认是否退出应用
			new AlertDialog.Builder(this).setTitle("退出课程")
					.setMessage("确定要退出吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		        	    public void onClick(DialogInterface dialog, int which) {
		        	    	// Confirming deallocs the current scene first, then finishes the
		        	    	// activity and ends the process with System.exit(0).
		        	    	try{
		        				if (curActiveLayout != null) {
			        				self.removeView(curActiveLayout);
			        				curActiveLayout.dealloc();
			        				curActiveLayout = null;
			                	}
		        				finish();
		        				 System.exit(0);
		        			}catch(Exception ex){
		        				
		        			}
		        	        finish();
		        	       }
		        	    })
					.setNegativeButton("取消", new DialogInterface.OnClickListener(){   
						public void onClick(DialogInterface dialog, int which) {   
						}   
			  }).show();
				break;
			}
			return false;
		}
		
		@Override
		protected void onPause() {
			// While a Mi payment is in progress, the page-end record is skipped, matching
			// onResume, which skips the page-start record in the same case.
			if (CzPurchaseView.mMiPayProcessing) {
			   super.onPause();
			} else {
				MiStatInterface.recordPageEnd();
			   super.onPause();
			}        
		}

	    @Override
	    public void onResume() {
	    	if (CzPurchaseView.mMiPayProcessing) {
	    	    super.onResume();
	    	} else {       
	    	MiStatInterface.recordPageStart(this,"主界面");
	    	// Resumes the scene only when the receiver paused it, and clears the flag so the next
	    	// resume does not call it again.
	    	if(switchOut==true)
	    	{
	    		switchOut = false;
	    		this.curActiveLayout.resume();
	    	}
			super.onResume();
        }        
	}

	/**
	 * Every value goes to the private "gameDatas" preferences as a string; commit writes it
	 * synchronously.
	 */
	public void dm_write(String key, String strData) {
		SharedPreferences sharedPreferences = getSharedPreferences("gameDatas",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(key, strData);
		editor.commit();
	}
	
	/**
	 * A missing or empty key is written back as "0" and read as 0. A stored non-numeric string
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	public int dm_readasint(String key) {
	    SharedPreferences sharedPreferences = getSharedPreferences("gameDatas",Context.MODE_PRIVATE);
		String temp =  sharedPreferences.getString(key, "");
		if(temp.equals("")) dm_write(key,"0");
		return temp.equals("") ? 0 : Integer.parseInt(temp);
	}
	/**
	 * Tells the home and recent-apps presses apart by the "reason" extra of the
	 * close-system-dialogs broadcast; any other reason is ignored.
	 */
	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {

		static final String SYSTEM_REASON = "reason";
		static final String SYSTEM_HOME_KEY = "homekey"; // home key
		static final String SYSTEM_RECENT_APPS = "recentapps"; // long home key
		
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (reason != null) {

					if (reason.equals(SYSTEM_HOME_KEY)) {
						/* home */

						try{
							
							MainActivity.this.switchOut = true;
							// Stops only the stream last started by message 1004. Exceptions here,
							// such as when no scene is attached, are swallowed.
							MainActivity.this.mianSoundPool.stop(MainActivity.this.cursnd);
						MainActivity.this.curActiveLayout.pause();
						
						}catch(Exception ex){
							
						}
					} else if (reason.equals(SYSTEM_RECENT_APPS)) {
						/* long home
						 * */
						try{
							MainActivity.this.switchOut = true;
							MainActivity.this.mianSoundPool.stop(MainActivity.this.cursnd);
							MainActivity.this.curActiveLayout.pause();
						}catch(Exception ex){
							
						}
					}
				}
			}
		}
	    
	}

}
