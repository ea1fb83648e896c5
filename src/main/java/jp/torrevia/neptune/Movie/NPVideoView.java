package jp.torrevia.neptune.Movie;

import android.app.Activity;

public class NPVideoView {
	/**
	 * One shared controller serves every call, so a second playVideo reuses and overwrites the
	 * state of the first.
	 */
	public static NpMovieController mVideoViewController = new NpMovieController();
	
	/**
	 * 動画プレイメソッド
	 * 
	 * @param playPath 再生動画ファイルPATH
	 * @param isTouchFinish 画面内クリックで動画終了イベント有効
	 * @param isSoundEnable 音声有効
	 * @param isStreaming ストリーム再生
	 * @param isControllerEnabled SeekBar付き再生
	 * @param receiverName Send Message GameObject Name
	 * @param act Activity Instance
	 */
    public static void playVideo(String playPath, boolean isTouchFinish, boolean isSoundEnable, boolean isStreaming, boolean isControllerEnabled, String receiverName, Activity act) {
    	// Parameters are copied into finals so the anonymous Runnable can capture them.
    	final String _playPath = playPath;
    	final boolean _isTouchFinish = isTouchFinish;
    	final boolean _isSoundEnable = isSoundEnable;
    	final boolean _isStreaming = isStreaming;
    	final boolean _isControllerEnabled = isControllerEnabled;
    	final String _receiverName = receiverName;
    	final Activity _activity = act;
    	// The controller builds views, so the call is posted to the UI thread and this method
    	// returns before playback starts.
    	_activity.runOnUiThread(new Runnable() {
			@Override public void run() {
				mVideoViewController.play(_playPath, _isTouchFinish, _isSoundEnable, _isStreaming, _isControllerEnabled, _receiverName, _activity);
			}
    	}); 		
    }
}
