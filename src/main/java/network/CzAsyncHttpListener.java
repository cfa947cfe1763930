package network;

/**
 * 网络请求完成的回调，在主线程调用；失败时 response 为 null。
 */
public interface CzAsyncHttpListener {
	void onComplete(String response);
}
