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
    public static void playVideo(final String playPath, final boolean isTouchFinish, final boolean isSoundEnable, final boolean isStreaming, final boolean isControllerEnabled, final String receiverName, final Activity act) {
    	// The controller builds views, so the call is posted to the UI thread and this method
    	// returns before playback starts.
    	act.runOnUiThread(new Runnable() {
			@Override public void run() {
				mVideoViewController.play(playPath, isTouchFinish, isSoundEnable, isStreaming, isControllerEnabled, receiverName, act);
			}
    	}); 		
    }
}
