/*
 * Plays a bundled video on top of a black layer and a background board. It reports to
 * avContextHandler with message 1 when playback finishes and message 0 when a press lands on the
 * board. initData builds the views and starts playback.
 */
package draronix;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

import cn.cheerz.swkd3mi.R;

//广告视频页面，点击背景板区域可直接离开
public class swkdAdPage extends swkdBaseLayout{ 
	CzVideoView videoView;
	swkdBaseLayout parent;
	
	public swkdAdPage(Context context){
		super(context);
	}
	
	public void initData(){
		// The URI names the bundled video by package name and numeric resource id.
		Uri uri = Uri.parse("android.resource://" + getContext().getPackageName()+"/2130968584");
		addVideo(uri);
	}
	
	private void addVideo(Uri uri){
		//黑色背景
		swkdTools.addPicF(getContext(), 512, 384, R.drawable.swku_lead_black, -1, 1.0, 1.0, this, 0.5, 0.5);
		//背景板
		swkdTools.addPicF(getContext(), 512, 384, R.drawable.guanggaobg, 50, 1.0, 1.0, this, 0.5, 0.5);
		
		//视频层
		videoView = new CzVideoView(getContext());
		videoView.setVideoURI(uri);
		// The 500 by 380 video size is scaled by the app's X and Y factors, and the same scaled
		// sizes are passed to the position helpers.
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams((int)(500 * theApp.g_nScaleX), (int)(380 * theApp.g_nScaleY), 
			swkdTools.getTransPosX(getContext(),512,(int)(500 * theApp.g_nScaleX), 0.5), swkdTools.getTransPosY(getContext(),364,(int)(380 * theApp.g_nScaleY), 0.5));
		addView(videoView,lp);
		//视频层不获取焦点
		videoView.setFocusable(false);

		
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Completion sends 1, while a board press sends 0.
				swkdTools.sendMsg(avContextHandler, 1, 0, 0);
			}
		});
		
		videoView.start();
	}
	

	public boolean onTouchEvent(MotionEvent event) {
		int eventaction=event.getAction(); 		
		int X=(int)event.getX(); 
		int Y=(int)event.getY(); 
		
		switch (eventaction ) 
		{ 
			case MotionEvent.ACTION_DOWN: 	// 按下 
				ccTouchesBegan(X,Y); 
				break; 
		} 
		// Returning true consumes every touch, including presses outside the board.
		return true; 
	}
	
	//点击背景板区域时通知上层
	private void ccTouchesBegan(int x,int y){
		// The hit area is rebuilt from the tag-50 board's absolute layout parameters.
		AbsoluteLayout.LayoutParams lp =(AbsoluteLayout.LayoutParams) getChildByTag(50).getLayoutParams();
		Rect rc = new Rect();
		rc.left = lp.x;
		rc.top = lp.y;
		rc.right = rc.left + lp.width;
		rc.bottom = rc.top + lp.height;
		
		if(rc.contains(x, y)){
			swkdTools.sendMsg(avContextHandler, 0, 0, 0);
		}
	}
	
	public void dealloc(){
		super.dealloc();
	}
}
