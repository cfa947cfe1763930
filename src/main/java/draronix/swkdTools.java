/*
 * Static helpers for a screen built on AbsoluteLayout: they load bitmaps from resources or a
 * download folder, wrap them in views or state-list backgrounds, and place each view by mapping
 * design coordinates to screen pixels. Most placement methods cast getApplicationContext to
 * swkdApp and read its scale factors and offsets, so the application object must be a swkdApp.
 * Each position is the offset plus the coordinate times the scale, minus the view's scaled size
 * times an anchor fraction; an anchor of 0.5 centres the view on the point. Other helpers build
 * tween and frame animations, delete folder trees, split strings and dispatch handler messages.
 */
package draronix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

public class swkdTools {
	/**
	 * 字符串切割函数
	 * @param word
	 * @param pos
	 * @param division
	 * @return
	 */
	public static String splitWord(String word, int pos, String division) {
		// split treats division as a regular expression, so characters such as '.' or '|' need
		// escaping. pos is 1-based: "a,b,c" split on "," with pos 2 gives "b".
		String[] strs = word.split(division);
		// When the separator does not occur, the single piece equals word and word comes back
		// unchanged. A pos of 0, or one past the piece count, throws an index exception.
		if (strs.length > 0 && !strs[0].equals(word)) {
			return strs[pos - 1];
		}
		return word;
	}

	/**
	 * 通过ID新建选择器
	 * @param context
	 * @param idNormal
	 * @param idPressed
	 * @return
	 */
	public static StateListDrawable newSelector(Context context, int idNormal, int idPressed) {
		StateListDrawable bg = new StateListDrawable();
		// An id of -1 leaves that state with a null drawable. The normal image is decoded three
		// separate times, once each for the normal, focused and window-focused entries.
		Drawable normal = idNormal == -1 ? null : streamLoadDrawable(context, idNormal);
		Drawable pressed = idPressed == -1 ? null : streamLoadDrawable(context, idPressed);
		Drawable focused = idNormal == -1 ? null : streamLoadDrawable(context, idNormal);
		Drawable unable = idNormal == -1 ? null : streamLoadDrawable(context, idNormal);

		//注意顺序！
		bg.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
		// The first entry whose states all hold wins. The pressed entry above must therefore stay
		// ahead of the plain enabled entry below, which would otherwise match every enabled press.
		bg.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, focused);
		bg.addState(new int[] { android.R.attr.state_enabled }, normal);
		bg.addState(new int[] { android.R.attr.state_focused }, focused);
		bg.addState(new int[] { android.R.attr.state_window_focused }, unable);
		// An empty state set matches any state, so it is the last-resort fallback and has to stay
		// last.
		bg.addState(new int[] {}, normal);
		return bg;
	}
	
	/**
	 * 删除文件夹文件
	 * @param filePath
	 * @param deleteThisPath
	 */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) throws IOException{
		// A null or empty path does nothing and raises no error.
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			// Children are handled first, each with deleteThisPath true, so the whole subtree is
			// cleared before this directory itself is considered.
			if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFolderFile(files[i].getAbsolutePath(), true);
				}
			}
			// With deleteThisPath false the folder is emptied but kept, so a top-level call can
			// clear a folder without removing it.
			if (deleteThisPath) {
				if (!file.isDirectory()) {
					file.delete();
				} else {
					// A directory is deleted only if it ended up empty, since File.delete does not
					// remove a directory that still has entries.
					if (file.listFiles().length == 0) {
						file.delete();
					}
				}
			}
		}
	}

	/**
	 * 加载手机上的bitmap
	 * @param pathString
	 * @return
	 */
	public static Bitmap getDiskBitmap(String pathString) {
		Bitmap bitmap = null;
		try {
			File file = new File(pathString);
			// A missing file yields null, as does any exception while decoding. decodeFile also
			// returns null for data it cannot decode.
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(pathString);
			}
		} catch (Exception e) {
		}

		return bitmap;
	}

	/**
	 * 通过路径新建选择器
	 * @param pathNormal
	 * @param pathPressed
	 * @return
	 */
	public static StateListDrawable newSelector(String pathNormal, String pathPressed) {
		StateListDrawable bg = null;
		File file = new File(pathNormal);
		// If either file is missing, the path is logged and null is returned, so callers must
		// handle a null selector.
		if (!file.exists()) {
			Log.e("Error", "Image " + pathNormal + "was not found");
		} else {
			File file1 = new File(pathPressed);

			if (!file1.exists())
				Log.e("Error", "Image " + pathPressed + "was not found");
			else {
				Bitmap bmpNormal = getDiskBitmap(pathNormal);
				Bitmap bmpPressed = getDiskBitmap(pathPressed);

				bg = new StateListDrawable();

				// The normal, focused and disabled states share the one normal bitmap, which is
				// decoded only once here.
				Drawable normal = new BitmapDrawable(bmpNormal);
				Drawable pressed = new BitmapDrawable(bmpPressed);
				Drawable focused = new BitmapDrawable(bmpNormal);
				Drawable unable = new BitmapDrawable(bmpNormal);

				//注意顺序！
				bg.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
				// Same ordering rule as the resource overload: pressed before enabled, and the
				// empty set last.
				bg.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, focused);
				bg.addState(new int[] { android.R.attr.state_enabled }, normal);
				bg.addState(new int[] { android.R.attr.state_focused }, focused);
				bg.addState(new int[] { android.R.attr.state_window_focused }, unable);
				bg.addState(new int[] {}, normal);
			}
		}
		return bg;
	}

	/**
	 * 缩放并旋转图片
	 * @param bitmap
	 * @param scaleX
	 * @param scaleY
	 * @param iRotateDegree
	 * @return
	 */
	public static Bitmap getScaleAndRotateBitmap(Bitmap bitmap, float scaleX, float scaleY, float iRotateDegree) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		Matrix ma = new Matrix();
		// Scaling is applied first, then rotation. createBitmap returns a bitmap sized to the
		// transformed bounds, with filtering on. Example: 100x50 scaled by 2 and rotated 90 gives
		// 100x200.
		ma.postScale(scaleX, scaleY);
		ma.postRotate(iRotateDegree);

		return Bitmap.createBitmap(bitmap, 0, 0, width, height, ma, true);
	}

	/**
	 * 将dp转换为px
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		// density is pixels per dp. Adding 0.5 before the int cast rounds non-negative results to
		// the nearest pixel. Example: 10.3 dp at density 2.0 gives 20.6 + 0.5 = 21.1, so 21.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 添加按钮
	 * @param context
	 * @param x
	 * @param y
	 * @param idNormal
	 * @param idPress
	 * @param nTag 
	 * @param layer
	 * @return
	 */
	public static Button createButton(Context context, int x, int y, int idNormal, int idPress, int nTag,
			AbsoluteLayout layer, double aX, double aY) {
		swkdApp app = (swkdApp) context.getApplicationContext();
		Button btn = new Button(context);
		btn.setId(nTag);

		// This bitmap is decoded only to read its size. The selector decodes its own copies, so
		// recycling this one below leaves the background intact.
		Bitmap bmp = streamLoadBmp(context, idNormal);
		btn.setBackgroundDrawable(newSelector(context, idNormal, idPress));

		// Example: an 80x40 image, both scales 1.5, offsets 0, x 100, y 200 and anchors 0.5 gives
		// a 120x60 button at (150 - 60, 300 - 30) = (90, 270).
		int width = (int) (bmp.getWidth() * app.g_nScaleX), height = (int) (bmp.getHeight() * app.g_nScaleY);
		int xx = (int) (app.g_nWidthOffset + (x) * app.g_nScaleX - width * aX), yy = (int) (app.g_nHeightOffset
				+ (y) * app.g_nScaleY - height * aY);

		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height, xx, yy);
		layer.addView(btn, lp);
		bmp.recycle();

		return btn;
	}

	/**
	 * 加载图片
	 * @param context
	 * @param idImg
	 * @return
	 */
	public static Bitmap streamLoadBmp(Context context, int idImg) {
		// getIdentifier returns 0 for an unknown name, so a failed name lookup yields null here
		// without any decode.
		if (idImg == 0)
			return null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// inPurgeable with inInputShareable lets the system drop the pixel memory and decode it
		// again from the kept input when needed.
		options.inPurgeable = true;
		options.inInputShareable = true;

		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), idImg, options);

		return bmp;
	}

	/**
	 * 加载图片
	 * @param path
	 * @return
	 */
	public static Bitmap streamLoadBmp(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;

		// Returns null when the file is absent or cannot be decoded. The name-based addPicF relies
		// on this to fall back to resources.
		Bitmap bmp = BitmapFactory.decodeFile(path, options);

		return bmp;
	}

	/**
	 * 加载Drawable
	 * @param context
	 * @param idImg
	 * @return
	 */
	public static Drawable streamLoadDrawable(Context context, int idImg) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;

		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), idImg, options);

		// Passing the Resources lets the drawable use the screen density when it reports its size.
		Drawable bd = new BitmapDrawable(context.getResources(), bmp);

		return bd;
	}

	/**
	 * 添加图片
	 * @param context
	 * @param x
	 * @param y
	 * @param idImg
	 * @param tag
	 * @param layer
	 * @return
	 */
	public static ImageView addPicF(Context context, int x, int y, int idImg, int tag, double scaleX, double scaleY,
			AbsoluteLayout layer, double aX, double aY) {
		swkdApp app = (swkdApp) context.getApplicationContext();

		ImageView img = new ImageView(context);
		img.setId(tag);

		Bitmap bmp = streamLoadBmp(context, idImg);

		img.setImageBitmap(bmp);
		img.setScaleType(ImageView.ScaleType.FIT_XY);

		// scaleX and scaleY multiply on top of the screen scale. The anchors then use this final
		// size, so aX of 1 puts the right edge at the scaled x.
		int width = (int) (bmp.getWidth() * app.g_nScaleX * scaleX), height = (int) (bmp.getHeight() * app.g_nScaleY
				* scaleY);
		int xx = (int) (app.g_nWidthOffset + (x) * app.g_nScaleX - width * aX);
		int yy = (int) (app.g_nHeightOffset + (y) * app.g_nScaleY - height * aY);

		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height, xx, yy);
		layer.addView(img, lp);

		return img;
	}

	/**
	 * 添加图片
	 * @param context
	 * @param x
	 * @param y
	 * @param name
	 * @param tag
	 * @param layer
	 * @return
	 */
	public static ImageView addPicF(Context context, int x, int y, String name, int tag, double scaleX, double scaleY,
			AbsoluteLayout layer, double aX, double aY) {
		swkdApp app = (swkdApp) context.getApplicationContext();

		ImageView img = new ImageView(context);
		img.setId(tag);

		// Example: g_curPackage 3 and name "bg" give getSaveDir() + "hz_3_w/bg.png".
		String saveDir = CzDownLoadManager.getSaveDir() + "hz_" + app.g_curPackage + "_w/" + name + ".png";

		Bitmap bmp = streamLoadBmp(saveDir);

		// 优先读取手机
		if (bmp == null) {
			// The fallback looks up the same name among the app's drawable resources.
			int idImg = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			bmp = streamLoadBmp(context, idImg);
		}

		img.setImageBitmap(bmp);
		img.setScaleType(ImageView.ScaleType.FIT_XY);

		int width = (int) (bmp.getWidth() * app.g_nScaleX * scaleX), height = (int) (bmp.getHeight() * app.g_nScaleY
				* scaleY);
		int xx = (int) (app.g_nWidthOffset + (x) * app.g_nScaleX - width * aX);
		int yy = (int) (app.g_nHeightOffset + (y) * app.g_nScaleY - height * aY);

		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height, xx, yy);
		layer.addView(img, lp);

		return img;
	}
	/**
	 * 添加图片，nFlag为1时读取资源图片，否则优先读取下载目录
	 */
	public static ImageView addPicF(Context context, int x, int y, String name, int tag, double scaleX, double scaleY,
			AbsoluteLayout layer, double aX, double aY,int nFlag) {
		// Any nFlag other than 1, including 0 and negative values, takes the download-folder-first
		// path.
		if(nFlag==1)
		{
			int idImg = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
			return addPicF(context,x, y, idImg, tag, scaleX, scaleY,
			layer, aX, aY);
		}else
		{
		
			return addPicF(context,x, y, name, tag, scaleX, scaleY,
					layer, aX, aY);
		}
	}
	/**
	 * 添加图片
	 * @param context
	 * @param x
	 * @param y
	 * @param idImg
	 * @param tag
	 * @param layer
	 * @return
	 */
	public static ImageView addPicF_buy(Context context, int x, int y, int idImg, int tag, double scaleX, double scaleY,
			swkdBaseLayout layer, double aX, double aY) {
		swkdApp app = (swkdApp) context.getApplicationContext();

		ImageView img = new ImageView(context);
		img.setId(tag);

		Bitmap bmp = streamLoadBmp(context, idImg);

		float scale = 1;
		// Only bitmaps wider or taller than 200 are shrunk, with the longer side deciding.
		// Example: 400 wide, 300 high gives scale 0.5 and a width of 200 times g_nScaleX times
		// scaleX; the screen scale is applied once, below.
		if (bmp.getWidth() > 200 || bmp.getHeight() > 200) {
			// When width and height are equal, the width branch runs. Either way the longer side
			// becomes 200 before screen scaling.
			if (bmp.getHeight() > bmp.getWidth())
				scale = (float) (200.0 / bmp.getHeight());
			else
				scale = (float) (200.0 / bmp.getWidth());
		}
		img.setImageBitmap(bmp);
		img.setScaleType(ImageView.ScaleType.FIT_XY);

		int width = (int) (bmp.getWidth() * app.g_nScaleX * scaleX * scale), height = (int) (bmp.getHeight()
				* app.g_nScaleY * scaleY * scale);
		int xx = (int) (app.g_nWidthOffset + (x) * app.g_nScaleX - width * aX);
		int yy = (int) (app.g_nHeightOffset + (y) * app.g_nScaleY - height * aY);

		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height, xx, yy);
		layer.addView(img, lp);

		return img;
	}

	/**
	 * 添加图片
	 * @param context
	 * @param x
	 * @param y
	 * @param idImg
	 * @param tag
	 * @param layer
	 * @return
	 */
	public static ImageView addPicF_ns(Context context, int x, int y, int idImg, int tag, double scaleX, double scaleY,
			swkdBaseLayout layer) {
		swkdApp app = (swkdApp) context.getApplicationContext();

		ImageView img = new ImageView(context);
		img.setId(tag);

		Bitmap bmp = streamLoadBmp(context, idImg);

		img.setImageBitmap(bmp);
		img.setScaleType(ImageView.ScaleType.FIT_XY);

		// Unlike addPicF, x and y go straight into the layout as pixel positions with no offset,
		// scale or anchor. The size is still multiplied by the screen scale.
		int width = (int) (bmp.getWidth() * app.g_nScaleX), height = (int) (bmp.getHeight() * app.g_nScaleY);

		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height, x, y);
		layer.addView(img, lp);

		return img;
	}

	/**
	 * 更换图片，保持中心位置不变
	 * @param context
	 * @param view
	 * @param idImg
	 */
	public static void ChangePic(Context context, ImageView view, int idImg) {
		swkdApp app = (swkdApp) context.getApplicationContext();

		Bitmap bmp = streamLoadBmp(context, idImg);

		// The view must already carry AbsoluteLayout params, or this cast throws.
		AbsoluteLayout.LayoutParams lpPre = (AbsoluteLayout.LayoutParams) view.getLayoutParams();
		int width = (int) (bmp.getWidth() * app.g_nScaleX), height = (int) (bmp.getHeight() * app.g_nScaleY);
		// Shifting by half the size change keeps the centre fixed. Example: an old width of 100 at
		// x 40 and a new width of 60 give x 40 + 20 = 60, and the centre stays at 90.
		int xx = (lpPre.width - width) / 2 + lpPre.x;
		int yy = (lpPre.height - height) / 2 + lpPre.y;

		view.setImageBitmap(bmp);
		view.setScaleType(ImageView.ScaleType.FIT_XY);

		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height, xx, yy);
		view.setLayoutParams(lp);
	}

	/**
	 * 添加GIF动画
	 * @param context
	 * @param imgName
	 * @param x
	 * @param y
	 * @param tag
	 * @param layer
	 * @return
	 */
	public static GifView addgif(Context context, String imgName, int x, int y, int tag,
			swkdBaseLayout layer) {
		swkdApp app = (swkdApp) context.getApplicationContext();
		GifView vv = new GifView(context);
		vv.setId(tag);
		// 内置包读取raw资源，其它包读取下载目录
		if (app.g_curPackage == 1) {
			int rawid = context.getResources().getIdentifier(imgName, "raw", context.getPackageName());
			vv.setSrc(rawid);
		} else {

			// Example: package 2 and name "fire" read getSaveDir() + "hz_2_w/fire.gif".
			String saveDir = CzDownLoadManager.getSaveDir() + "hz_" + app.g_curPackage + "_w/" + imgName + ".gif";

			vv.setSrc(saveDir);
		}

		// 设置控件大小
		int xx, yy;
		int width, height;

		// The box is a fixed 600 by 600 design units whatever the GIF's own size, and the 0.5
		// anchors centre it on (x, y).
		width = (int) (600 * app.g_nScaleX);
		height = (int) (600 * app.g_nScaleY);
		xx = (int) (app.g_nWidthOffset + (x) * app.g_nScaleX - width * 0.5);
		yy = (int) (app.g_nHeightOffset + (y) * app.g_nScaleY - height * 0.5);

		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height, xx, yy);
		layer.addView(vv, lp);

		return vv;
	}

	/**
	 * 添加标签
	 * @param context
	 * @param text
	 * @param x
	 * @param y
	 * @param nTag
	 * @param layer
	 * @param aX
	 * @param aY
	 * @return
	 */
	public static TextView addLabel(Context context, String text, int x, int y, int nTag, swkdBaseLayout layer,
			double aX, double aY, int color) {
		swkdApp app = (swkdApp) context.getApplicationContext();

		// 做下屏幕适配
		int textSize = 14;
		// The font gains two points for each tenth of g_nScaleX above 0.6, after truncation.
		// Example: 1.0 gives ww 4 and size 22; 1.5 gives ww 9 and size 32.
		int ww = (int) (app.g_nScaleX * 10) - 6;
		textSize += (ww * 2);
		TextView tv = new TextView(context);
		tv.setTextSize(textSize);
		tv.setText(text); //设置TextView上要显示的文本  
		tv.setId(nTag);
		tv.setTextColor(color);

		// The view is added before measuring, and its layout params are replaced afterwards. The
		// paint already holds the new size, so the bounds reflect it.
		layer.addView(tv);

		//计算大小
		TextPaint p = tv.getPaint();
		Rect bounds = new Rect();
		p.getTextBounds(text, 0, text.length(), bounds);

		// These text bounds serve only the anchor offset. The view itself is sized by
		// WRAP_CONTENT.
		int width = bounds.width(), height = bounds.height();

		int xx, yy;
		xx = (int) (app.g_nWidthOffset + (x) * app.g_nScaleX - width * aX);
		yy = (int) (app.g_nHeightOffset + (y) * app.g_nScaleY - height * aY);

		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, xx, yy);
		tv.setLayoutParams(lp);

		return tv;
	}

	/**
	 * 获取转换后的x坐标
	 * @param context
	 * @param x
	 * @param width
	 * @param aX
	 * @return
	 */
	public static int getTransPosX(Context context, int x, int width, double aX) {
		swkdApp app = (swkdApp) context.getApplicationContext();
		// width is subtracted as given, without scaling, so pass an already scaled pixel width, as
		// the add methods compute.
		return (int) (app.g_nWidthOffset + x * app.g_nScaleX - width * aX);
	}

	/**
	 * 获取转换后的y坐标
	 * @param context
	 * @param y
	 * @param height
	 * @param aY
	 * @return
	 */
	public static int getTransPosY(Context context, int y, int height, double aY) {
		swkdApp app = (swkdApp) context.getApplicationContext();
		return (int) (app.g_nHeightOffset + y * app.g_nScaleY - height * aY);
	}

	/**
	 * 句柄传递
	 * @param h
	 * @param what
	 * @param arg1
	 * @param arg2
	 */
	public static void sendMsg(Handler h, int what, int arg1, int arg2) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;

		// dispatchMessage runs the handler at once on the calling thread rather than queueing the
		// message, so handling finishes before sendMsg returns.
		h.dispatchMessage(msg);
	}

	/**
	 * 创建移动动画
	 * @param fromX
	 * @param fromY
	 * @param toX
	 * @param toY
	 * @param nRepeat 0:播放1次;正数:正常播放;-1:无限播放
	 * @param nTime
	 * @return
	 */
	public static Animation createTransAni(float fromX, float fromY, float toX, float toY, int nRepeat, long nTime) {
		// TranslateAnimation takes both x values before the y values, so the arguments are
		// reordered here. The values are pixel offsets from the view's laid-out position, and
		// fill-after keeps the view at the end point.
		TranslateAnimation trans = new TranslateAnimation(fromX, toX, fromY, toY);
		trans.setFillEnabled(true);
		trans.setFillAfter(true);
		trans.setDuration(nTime);
		// A count of -1 is Animation.INFINITE. A count of n plays n + 1 times in total.
		trans.setRepeatCount(nRepeat);

		return trans;
	}

	/**
	 * 创建淡入淡出动画
	 * @param nRepeat 0:播放1次;正数:正常播放;-1:无限播放
	 * @param nTime
	 * @return
	 */
	public static Animation createAlphaAni(float from, float to, int nRepeat, long nTime) {
		AlphaAnimation alpha = new AlphaAnimation(from, to);
		alpha.setFillEnabled(true);
		// Fill-after holds the final alpha once the animation ends, instead of snapping back to
		// the view's own alpha.
		alpha.setFillAfter(true);
		alpha.setDuration(nTime);
		alpha.setRepeatCount(nRepeat);
		return alpha;
	}

	/**
	 * 创建旋转动画
	 * @param fromRotate
	 * @param toRotate
	 * @param nRepeat 0:播放1次;正数:正常播放;-1:无限播放
	 * @param nTime
	 * @return
	 */
	public static Animation createRotateAni(float fromRotate, float toRotate, int nRepeat, long nTime) {
		//创建动画效果  
		RotateAnimation ra = new RotateAnimation(fromRotate, toRotate, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// The pivot is the view's centre. With no fill-after, the view returns to its starting
		// angle when the animation ends. The linear interpolator keeps the speed constant across
		// repeats.
		ra.setDuration(nTime);
		ra.setRepeatCount(nRepeat); //设置重复次数  
		ra.setInterpolator(new LinearInterpolator()); //设置补间器  
		return ra;
	}

	/**
	 * 创建缩放动画
	 * @param from_x
	 * @param from_y
	 * @param to_x
	 * @param to_y
	 * @param nRepeat 0:播放1次;正数:正常播放;-1:无限播放
	 * @param nTime
	 * @return
	 */
	public static Animation createScaleAni(float from_x, float from_y, float to_x, float to_y, int nRepeat, long nTime) {
		// The constructor expects from_x, to_x, from_y, to_y in that order, so the arguments are
		// reordered. The pivot is the view's centre, and without fill-after the view resets when
		// the animation ends.
		ScaleAnimation sa = new ScaleAnimation(from_x, to_x, from_y, to_y, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(nTime);
		sa.setRepeatCount(nRepeat);

		return sa;
	}

	/**
	 * 添加序列帧动画效果
	 */
	public static AnimationDrawable addAnimate(Context cx, String imgName, int count, int time, boolean showOnce) {
		AnimationDrawable anim = new AnimationDrawable();
		// Frames are looked up as imgName1 through imgName plus count, each shown for time
		// milliseconds. A count of 0 or less adds no frames.
		for (int i = 1; i <= count; i++) {
			int id = cx.getResources().getIdentifier(imgName + i, "drawable", cx.getPackageName());
			Drawable drawable = streamLoadDrawable(cx, id);

			anim.addFrame(drawable, time);
		}
		// When showOnce is true, the animation stops on its last frame; otherwise it loops.
		anim.setOneShot(showOnce);

		return anim;
	}

	/**
	 * 添加序列帧动画效果
	 * @param cx
	 * @param imgName
	 * @param count
	 * @param time
	 * @param showOnce
	 * @param nTag
	 * @param layer
	 * @param x
	 * @param y
	 * @return
	 */
	public static AnimationDrawable addAnimateF(Context cx, String imgName, int count, int time, boolean showOnce,
			int nTag, swkdBaseLayout layer, int x, int y) {
		swkdApp app = (swkdApp) cx.getApplicationContext();

		// The view is sized from the last frame, imgName plus count. That frame is decoded only
		// for its size and recycled at the end, while the frames themselves come from separate
		// decodes in addAnimate.
		int id = cx.getResources().getIdentifier(imgName + count, "drawable", cx.getPackageName());

		Bitmap bmp = streamLoadBmp(cx, id);

		AnimationDrawable anim = addAnimate(cx, imgName, count, time, showOnce);

		ImageView v = new ImageView(cx);
		v.setId(nTag);
		v.setImageDrawable(anim);

		int width = (int) (bmp.getWidth() * app.g_nScaleX), height = (int) (bmp.getHeight() * app.g_nScaleY);
		// The anchors are fixed at 0.5, which centres the animation on (x, y).
		int xx = (int) (app.g_nWidthOffset + (x) * app.g_nScaleX - width * 0.5);
		int yy = (int) (app.g_nHeightOffset + (y) * app.g_nScaleY - height * 0.5);

		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(width, height, xx, yy);
		layer.addView(v, lp);

		bmp.recycle();
		// Nothing here starts the animation. The caller calls start on the returned drawable when
		// it should play.
		return anim;
	}
}
