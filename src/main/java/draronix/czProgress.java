/*
 * Draws a progress bar scaled by the application's scale values: a background bitmap, the fill
 * bitmap cropped to m_nProgress percent, an optional blinking light overlay, and a top bitmap.
 * Each message 888 on timerhandler runs one onProgressing step. That step first wraps the value
 * past 100 until m_nhasFull reaches m_nFullCount, then moves it toward m_nEndProgress and cancels
 * the timer there. setBmps must run before setPosition or setPositionlp, which read the bitmap
 * sizes.
 */
package draronix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.util.Timer;

public class czProgress extends View  
{  
	private Paint paint = new Paint();  
	private Bitmap bmpbg,bmppro,bmprc,bmpLightBar;  
	/**
	 * A percentage from 0 to 100, used to crop the width of the fill bitmap.
	 */
	public int m_nProgress = 0;  
	private int m_nEndProgress;  
	private int m_nIncrease;  
	private int m_nFullCount; 
	private int m_nhasFull;
	public boolean m_bStartAni;  
	private Timer m_timer;  
	private int m_nTimerCount;  
	private boolean m_bIsLight;  //当前是否显示光效
	public int drawPosX=0,drawPosY=0,proOffsetX=0,proOffsetY=0;//proOffset是做进度条的偏移量  
	public boolean m_bOpenLight;  
	
	public czProgress(Context context, AttributeSet attrs, int defStyle)  
	{  
		super(context, attrs, defStyle);  
	}  
	  
	public czProgress(Context context, AttributeSet attrs)  
	{  
		super(context, attrs);  
	}  
	  
	public czProgress(Context context)  
	{  
		super(context);  
		paint.setAntiAlias(true);  
	}  
	  
	public void setBmps(int idBig,int idProgress,int idSmall)  
	{  
		bmpbg = swkdTools.streamLoadBmp(this.getContext(), idBig);  
		bmppro = swkdTools.streamLoadBmp(this.getContext(), idProgress);  
		bmprc = swkdTools.streamLoadBmp(this.getContext(), idSmall);  
	}  
	//光效进度条
	public void setLightPro(int idPro)  
	{  
		bmpLightBar = swkdTools.streamLoadBmp(this.getContext(), idPro);  
	}  
	  
	@SuppressLint("DrawAllocation")
	public void onDraw(Canvas canvas)  
	{  
		swkdApp app = (swkdApp)this.getContext().getApplicationContext();  
		canvas.scale((float)app.g_nScaleX,  (float)app.g_nScaleY);  
		if(bmpbg != null)  
			canvas.drawBitmap(bmpbg, 1f, 1f, paint);  
		if(bmppro != null)  
		{  
			Rect src = new Rect();  
			src.left = 0;  
			src.top = 0;  
			// Only the left part of the fill is drawn, e.g. a 200-pixel bitmap at 40 percent draws
			// 40*200/100 = 80 pixels.
			src.right = m_nProgress*bmppro.getWidth()/100;  
			src.bottom = bmppro.getHeight();  
			Rect dst = new Rect();  
			dst.left   =  1 +proOffsetX;  
			dst.top    =  1+proOffsetY ;  
			dst.right  =  dst.left + m_nProgress*bmppro.getWidth()/100;  
			dst.bottom = dst.top + bmppro.getHeight();  
			canvas.drawBitmap(bmppro, src, dst, paint);  
		}  
		  
		//光效
		if(bmpLightBar != null&&m_bOpenLight)  
		{  
			if(m_bIsLight)  
			{  
				Rect src2 = new Rect();  
				src2.left = 0;  
				src2.top = 0;  
				src2.right = m_nProgress*bmppro.getWidth()/100;  
				src2.bottom = bmppro.getHeight();  
				Rect dst2 = new Rect();  
				dst2.left   =  1+ proOffsetX;  
				dst2.top    = 1+  proOffsetY ;  
				dst2.right  =  dst2.left + m_nProgress*bmppro.getWidth()/100;  
				dst2.bottom = dst2.top + bmppro.getHeight();  
				canvas.drawBitmap(bmpLightBar, src2, dst2, paint);  
			}  
		}  
		if(bmprc != null)  
		{  
			canvas.drawBitmap(bmprc, 1f, 1f, paint);  
		}  
			  
	}  
	  
	/**
	 * Runs on the thread that created the view, so onProgressing can call invalidate directly.
	 */
	@SuppressLint("HandlerLeak")
	final Handler timerhandler=new Handler()  
	{  
		public void handleMessage(Message msg)  
		{  
			switch(msg.what)  
			{  
				case 888:   
					onProgressing();  
					break;  
				default:  
					break;  
			}  
			super.handleMessage(msg);  
		}  
	};  
	  
	private void onProgressing()  
	{  
		if(m_bStartAni)  
		{  
			// Approach phase. For example, with step 10 and end 30, a value of 25 would pass 30,
			// so it is clamped to 30, the timer is cancelled and the animation stops.
			if(m_nhasFull >= m_nFullCount)  
			{  
				if(m_nEndProgress < m_nProgress)  
				{  
					if(m_nProgress - m_nIncrease < m_nEndProgress)  
					{  
						m_nProgress = m_nEndProgress;  
						m_timer.cancel();  
						m_timer=null;  
						m_bStartAni = false;  
						return;  
					}  
					m_nProgress-=m_nIncrease;   
				}  
				else  
				{  
					if(m_nProgress+m_nIncrease >m_nEndProgress)  
					{  
						m_nProgress = m_nEndProgress;  
						m_timer.cancel();  
						m_timer=null;  
						m_bStartAni = false;  
						return;  
					}  
					m_nProgress+=m_nIncrease;  
				}  
			}  
			else  
			{  
				// Wrap phase: 95 + 10 = 105 becomes 5 and counts one full turn.
				m_nProgress+=m_nIncrease;  
				if(m_nProgress>=100)  
				{  
					m_nProgress-=100;  
					m_nhasFull++;  
				}  
			}  
			//光效闪烁
			if(m_nTimerCount++%5 == 0 &&m_bOpenLight)  
				m_bIsLight = m_bIsLight?false : true;  
			invalidate();  
		}  
	}  
	  
	public void setPosition(int x, int y){  
	swkdApp app = (swkdApp)getContext().getApplicationContext();  
	// The scaled bar size and a 0.5 anchor are passed to swkdTools, and 1 is added to match the
	// 1-pixel draw offset in onDraw. The view is sized from the background bitmap.
	drawPosX = swkdTools.getTransPosX(this.getContext(), x, (int)(bmppro.getWidth()*app.g_nScaleX), 0.5D)+1;  
	drawPosY = swkdTools.getTransPosY(this.getContext(), y, (int)(bmppro.getHeight()*app.g_nScaleY), 0.5D)+1;  
	AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams((int)(bmpbg.getWidth()*app.g_nScaleX), (int)(bmpbg.getHeight()*app.g_nScaleY), drawPosX, drawPosY);  
	setLayoutParams(lp);  
	}  
	  
	public void setPositionlp(int x, int y){  
	swkdApp app = (swkdApp)getContext().getApplicationContext();  
	// Here x and y are already screen coordinates and mark the bar's centre, e.g. x 400 with a
	// scaled bar width of 200 gives drawPosX 300.
	drawPosX = x - (int)(bmppro.getWidth()*app.g_nScaleX)/2;  
	drawPosY = y - (int)(bmppro.getHeight()*app.g_nScaleY)/2;  
	AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams((int)(bmpbg.getWidth()*app.g_nScaleX), (int)(bmpbg.getHeight()*app.g_nScaleY), drawPosX, drawPosY);  
	setLayoutParams(lp);  
	}  
}
