/*
 * Base AbsoluteLayout for the app's screens. Each constructor fetches the shared swkdApp, and
 * setContextHandler stores the Handler that subclasses post messages to. It provides empty
 * lifecycle and download hooks for subclasses to override, lookup of direct children by id,
 * teardown, and integer values persisted as strings in the "gameDatas" preferences file.
 */
package draronix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;

public class swkdBaseLayout extends AbsoluteLayout {

	protected boolean m_bIsDie = false;
    protected boolean m_bIsStop = false;
    protected Handler avContextHandler;
    protected int videoPt = 0;

	protected swkdApp theApp;
    
    public swkdBaseLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// The cast requires the application class to be swkdApp, or construction throws
		// ClassCastException.
		theApp = (swkdApp)((context).getApplicationContext());
	}

	public swkdBaseLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		theApp = (swkdApp)((context).getApplicationContext());
	}

	public swkdBaseLayout(Context context)
	{
		super(context);
		theApp = (swkdApp)((context).getApplicationContext());
	}
	
	public void setContextHandler(Handler contextHandler){
		avContextHandler = contextHandler;
	}
	
	public void initData(){};
	
	public void downloading(int persent){};
	
	public void downloadend(){};
    
    public void pause(){}
    public void resume(){}


    
    /**
     * Scans only direct children and returns the first one whose id equals the tag; a tag of zero
     * or below never matches and gives null.
     */
    protected View getChildByTag( int tag ){
    	View child;
    	for( int i = 0; i<this.getChildCount(); i++){
    	    child =  this.getChildAt(i);  
    	    if(child.getId() > 0 && child.getId() == tag)
    	    	return child;
    	}
    	return null;
    }
    
    /**
     * Marks the layout dead and drops all child views; subclasses call this before freeing their
     * own resources.
     */
    public void dealloc(){
    	m_bIsDie = true;
    	this.removeAllViews();
    	System.gc();
    }
    
    /**
     * Returns an int from 0 to 9999999.
     */
    public static int arc4random(){
    	return (int)(Math.random()*10000000);
    }
    
    /**
     * Keeps the view's width and height and passes x and y through swkdTools' coordinate transform
     * with anchor 0.5; the view must already have AbsoluteLayout.LayoutParams.
     */
    public static void setViewPos(View v, int x, int y, Context c){
        AbsoluteLayout.LayoutParams lpPre = (AbsoluteLayout.LayoutParams)v.getLayoutParams();
        AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(lpPre.width, lpPre.height, swkdTools.getTransPosX(c, x, lpPre.width, 0.5), swkdTools.getTransPosY(c, y, lpPre.height, 0.5));
    	v.setLayoutParams(lp);
    } 
    
    public void dm_write(String key, String value){
    	SharedPreferences gameDatas = getContext().getSharedPreferences("gameDatas", Context.MODE_PRIVATE);
    	SharedPreferences.Editor Store_value = gameDatas.edit();
    	Store_value.putString(key,value);
    	// commit writes synchronously, so a following read sees the value.
    	Store_value.commit();
    }
    
    /**
     * A missing or empty value stores "0" and returns 0; any other stored string is parsed, so
     * non-numeric text throws NumberFormatException.
     */
    public int dm_readasint(String key){
    	SharedPreferences gameDatas = getContext().getSharedPreferences("gameDatas", Context.MODE_PRIVATE);
    	String str = gameDatas.getString(key, "");
        if (str.equals("")) {
        	dm_write(key, "0");
        }
        else
        {
    	return Integer.parseInt(str);
        }
        return 0;
    }
    
    protected double distanceAB(float x, float y, float x2, float y2){
    	return Math.sqrt((x-x2)*(x-x2) + (y-y2)*(y-y2));
    }
}
