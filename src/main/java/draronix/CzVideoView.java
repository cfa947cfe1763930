package draronix;

import android.content.Context;
import android.widget.VideoView;

/**
 * 广告页播放视频用的VideoView。
 */
public class CzVideoView extends VideoView {

	public CzVideoView(Context context) {
		super(context);
	}
}
