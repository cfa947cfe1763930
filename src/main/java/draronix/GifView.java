package draronix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * 笔顺GIF：播放一次，播完后 isplayfinsh 为 true；isreplay 为 true 时下一次绘制从头再播。
 */
public class GifView extends View {

	public boolean isplayfinsh = false;
	public boolean isreplay = false;

	private Drawable gif;

	public GifView(Context context) {
		super(context);
	}

	// 内置包：raw 资源
	public void setSrc(int rawId) {
		try {
			load(getResources().openRawResource(rawId));
		} catch (Exception e) {
			Log.e("GifView", "gif " + rawId + " not loaded", e);
		}
	}

	// 下载包：文件全路径
	public void setSrc(String path) {
		try {
			load(new FileInputStream(path));
		} catch (IOException e) {
			Log.e("GifView", "gif " + path + " not loaded", e);
		}
	}

	private void load(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		try {
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
		} finally {
			in.close();
		}
		gif = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(buf.toByteArray())));
		isplayfinsh = false;
		if (gif instanceof AnimatedImageDrawable) {
			final AnimatedImageDrawable anim = (AnimatedImageDrawable) gif;
			anim.setRepeatCount(0);
			anim.registerAnimationCallback(new Animatable2.AnimationCallback() {
				@Override
				public void onAnimationEnd(Drawable drawable) {
					// stop() 打断播放时也会回调，重播已开始则不算播完
					if (!anim.isRunning()) {
						isplayfinsh = true;
					}
				}
			});
			anim.setCallback(this);
			anim.start();
		}
		invalidate();
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == gif || super.verifyDrawable(who);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (gif == null) {
			return;
		}
		if (isreplay) {
			isreplay = false;
			isplayfinsh = false;
			if (gif instanceof AnimatedImageDrawable) {
				((AnimatedImageDrawable) gif).stop();
				((AnimatedImageDrawable) gif).start();
			}
		}
		gif.setBounds(0, 0, getWidth(), getHeight());
		gif.draw(canvas);
		// 只有一帧的图画出即算播完
		if (!(gif instanceof AnimatedImageDrawable)) {
			isplayfinsh = true;
		}
	}
}
