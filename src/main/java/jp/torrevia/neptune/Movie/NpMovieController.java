/*
 * Plays a video full screen over a Unity activity, using a MediaPlayer drawn onto a SurfaceView.
 * It can also show a seek bar and buttons taken from layout resources looked up by name. play
 * stores the options and builds the views. The surface-created callback then makes the player and
 * prepares it asynchronously. The prepared listener scales the surface, seeks to the saved
 * position, starts playback and wires up the controls. stop removes the views, tells the Unity
 * receiver when playback succeeded, and releases the player. A background thread polls the
 * playback position while mIsFinish is false.
 */
package jp.torrevia.neptune.Movie;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;

/**
 * NPVideoView holds one static instance and reuses it for every play, so play resets the per-play
 * fields each time before building views.
 */
public class NpMovieController {
    // log tag
    public static final String TAG = NpMovieController.class.getSimpleName();

    // movie info
    private Activity        mActivity           = null;
    /**
     * Created in surfaceCreated and set to null by stopPlayback, so every later use checks it for
     * null.
     */
    private MediaPlayer     mMediaPlayer        = null;
    private String          mFilePath           = null;
    private boolean         mIsSoundEnable      = false;
    private boolean         mIsControllerEnabled = false;
    /**
     * Unity GameObject name that receives callbacks; if it is empty, stop sends no OnMovieFinish.
     */
    private String          mReceiverName       = "";
    /**
     * stop sets this to true and play sets it back to false; the polling thread exits once it
     * reads true.
     */
    private boolean         mIsFinish           = false;
    /**
     * Task that hides the controller overlays after a delay; touches and button presses cancel it.
     */
    private ControllViewAsyncTask mConViewTask  = null;
    /**
     * Playback position in milliseconds; play resets it to 0, and onPrepared seeks to it, so a
     * fresh play starts from the beginning.
     */
    private int             mPosition           = 0;
    /**
     * Lets onPreparedToContRoller skip starting a second poller while one is still alive.
     */
    private Thread          mPositionThread     = null;
    
    // layout
    private FrameLayout   mSvParentView 		= null;
    private SurfaceView   mSurfaceView 			= null;
    private SurfaceHolder mSurfaceHolder 		= null;
    
    // custom layout
    private View          mVideoHeaderView      = null;
    private View          mVideoContView        = null;    
    private SeekBar       mVideoSeekBar         = null;
    private ImageButton   mPlayButton           = null;
    private ImageButton   mPreviousButton       = null;
    private ImageButton   mNextButton           = null;
    private TextView      mCurrentTimeTv        = null;
    private TextView      mTotalTimeTv          = null;
    
    /**
     * Created with the no-argument constructor inside the prepared callback, so it binds to that
     * thread's looper, and the poller updates the time label through it.
     */
    private Handler       mHandler;

	/**
	 * 動画プレイメソッド
	 * 
	 * @param playPath 再生動画ファイルPATH
	 * @param isTouchFinish 画面内クリックで動画終了イベント
	 * @param isSoundEnable 音声有効
	 * @param isStreaming ストリーム再生
	 * @param isControllerEnabled SeekBar付き再生
	 * @param receiverName Send Message GameObject Name
	 * @param act Activity Instance
	 */
	public void play(String playPath, boolean isTouchFinish, boolean isSoundEnable, boolean isStreaming, boolean isControllerEnabled, String receiverName, Activity act) {
	    // The options are stored in fields because the surface and prepared callbacks, which run
	    // later, read them from there.
	    mIsFinish            = false;
	    mPosition            = 0;
	    mFilePath            = playPath;
        mIsSoundEnable       = isSoundEnable;
        mIsControllerEnabled = isControllerEnabled;
        mReceiverName        = receiverName;
        mActivity            = act;
        
        try {
            // Streaming paths skip the existence check; a missing local file sends an error code
            // to the receiver and creates no view.
            if (isStreaming == false) {
                if (NpMovieUtil.fileExistsCheck(mFilePath, mActivity) == false) {
                    NpMovieUtil.sendErrToUnity(mReceiverName, "NPMOVIE_ERR_001");
                    return;
                }
            }
            
            // プレイヤ作成
            createView(isTouchFinish, isStreaming, isControllerEnabled);
            
        } catch (IOException ioe) {
            // An IOException gets its own error code; any other failure while building views falls
            // through to the generic code below.
            ioe.printStackTrace();
            NpMovieUtil.sendErrToUnity(mReceiverName, "NPMOVIE_ERR_003");
        } catch (Exception ex) {
            ex.printStackTrace();
            NpMovieUtil.sendErrToUnity(mReceiverName, "NPMOVIE_ERR_999");
        }
	}

	/**
	 * 動画プレイ終了
	 * 
	 * @param isSuccess 成功状態
	 */
	public void stop(boolean isSuccess) {
	    // Set before teardown so the polling thread stops reading the views and the player.
	    mIsFinish = true;
	    // Removing the view can destroy the surface, which saves the position and releases the
	    // player before stopPlayback runs; stopPlayback's null check covers that case.
	    removeView();
        // Only a successful stop notifies Unity; stop(false) from a failed preparation stays
        // silent.
        if (isSuccess && TextUtils.isEmpty(mReceiverName) == false) {
            UnityPlayer.UnitySendMessage(mReceiverName, "OnMovieFinish", "");
        }
        stopPlayback();
	}

	/**
	 * ビュー生成
	 * 
	 * @param isTouchFinish 画面内クリックで動画終了イベント有効
	 * @param isStreaming ストリーム再生
	 * @param isControllerEnabled SeekBar付き再生
	 * @throws Exception Exception
	 */
	private void createView(boolean isTouchFinish, boolean isStreaming, boolean isControllerEnabled) throws Exception {
		// Views are built only when no surface exists; removeView clears mSurfaceView, so after a
		// stop the next play builds everything again.
		if (mSurfaceView == null){
			mActivity.getWindow().setFormat(PixelFormat.TRANSPARENT);
			mSurfaceView = new SurfaceView(mActivity.getApplicationContext());
			mSurfaceView.setClickable(true);
			// Places the surface above the activity's other views so the video is not hidden by
			// Unity's own surface.
			mSurfaceView.setZOrderOnTop(true);
			
			// タッチ終了イベントを設定
			if (isTouchFinish && isControllerEnabled == false) {
				mSurfaceView.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						stop(true);
					}
				});
			}
			
			// surfaceHolderを取得
			mSurfaceHolder = mSurfaceView.getHolder();
			// Callback登録
			mSurfaceHolder.addCallback(mCallBack);
			
			// サーフェイスの設置
			mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// The black background fills the letterbox area around the centred surface, and being
			// clickable keeps touches from reaching the views below.
			mSvParentView = new FrameLayout(mActivity.getApplicationContext());
			mSvParentView.setBackgroundColor(Color.BLACK);
			mSvParentView.setClickable(true);
			FrameLayout.LayoutParams frameLp = new FrameLayout.LayoutParams(
			        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			frameLp.gravity = Gravity.CENTER;
			mSvParentView.addView(mSurfaceView, frameLp);

			if (isControllerEnabled) {
				createControllView();
			}

			FrameLayout.LayoutParams rootFrameLp = new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			rootFrameLp.gravity = Gravity.CENTER;
			// addContentView places the frame over the existing content, and removeView later
			// removes it from android.R.id.content.
			mActivity.addContentView(mSvParentView, rootFrameLp);
		}
	}

	/**
	 * コントローラつきUIの場合のラベルを生成
	 */
	@SuppressLint("ClickableViewAccessibility")
    private void createControllView() {
		// Returning true consumes every touch; only ACTION_DOWN toggles the header and controls
		// together.
		mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN :
						if (mVideoContView != null && mVideoHeaderView != null) {
							// Only VISIBLE and INVISIBLE are toggled, so a view in any other state
							// stays as it is.
							if (mVideoContView.getVisibility() == View.INVISIBLE) {
								mVideoContView.setVisibility(View.VISIBLE);
								mVideoHeaderView.setVisibility(View.VISIBLE);
							} else if (mVideoContView.getVisibility() == View.VISIBLE) {
								mVideoContView.setVisibility(View.INVISIBLE);
								mVideoHeaderView.setVisibility(View.INVISIBLE);
							}
						}
						// Cancels the pending auto-hide so it does not override what the user just
						// chose.
						conViewTaskCancel();
						break;
				}
				return true;
			}
		});

		// ヘッダラベルを生成
		int headerLayoutId = mActivity.getResources().getIdentifier(
		        "video_header", "layout", mActivity.getPackageName());
		// The layout is found by name at runtime, so it must exist in the host app's resources
		// under that name.
		mVideoHeaderView = mActivity.getLayoutInflater().inflate(headerLayoutId,null);
		
		FrameLayout.LayoutParams headerFrameLp = new FrameLayout.LayoutParams(
		        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		headerFrameLp.gravity = Gravity.TOP;
		// ヘッダラベルを配置
		mSvParentView.addView(mVideoHeaderView, headerFrameLp);

		// 閉じるボタン押下
		int closeButtonId = mActivity.getResources().getIdentifier(
		        "closeButton", "id", mActivity.getPackageName());
		// getIdentifier returns 0 when no resource has that name, in which case no close handler
		// is attached.
		if (closeButtonId != 0) {
			ImageButton closeImageButton = (ImageButton) mVideoHeaderView
			        .findViewById(closeButtonId);
			closeImageButton.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					stop(true);
				}
			});
		}

		// 動画コントロール用ラベルを生成
		int contLayoutId = mActivity.getResources().getIdentifier("video_cont",
		        "layout", mActivity.getPackageName());
		// Inflated without a parent; the layout params are set when it is added to the frame
		// below.
		mVideoContView = mActivity.getLayoutInflater().inflate(contLayoutId,null);

		// シークバーのID
		int seekBarId = mActivity.getResources().getIdentifier("videoSeekBar",
		        "id", mActivity.getPackageName());
		if (seekBarId != 0) {
			mVideoSeekBar = (SeekBar) mVideoContView.findViewById(seekBarId);
		}

		// プレイボタンのID
		int playButtonId = mActivity.getResources().getIdentifier("buttonPlay",
		        "id", mActivity.getPackageName());
		if (playButtonId != 0) {
			mPlayButton = (ImageButton) mVideoContView.findViewById(playButtonId);
		}

		// 戻るボタンのID
		int previousButtonId = mActivity.getResources().getIdentifier(
		        "buttonPrevious", "id", mActivity.getPackageName());
		if (previousButtonId != 0) {
			mPreviousButton = (ImageButton) mVideoContView.findViewById(previousButtonId);
		}

		// 次へボタンのID
		int nextButtonId = mActivity.getResources().getIdentifier("buttonNext",
		        "id", mActivity.getPackageName());
		if (nextButtonId != 0) {
			mNextButton = (ImageButton) mVideoContView.findViewById(nextButtonId);
		}

        // 現在再生位置
        int currentTvId = mActivity.getResources().getIdentifier("currentTimeTv",
                "id", mActivity.getPackageName());
        if (currentTvId != 0) {
            mCurrentTimeTv = (TextView) mVideoContView.findViewById(currentTvId);
        }

        // 動画時間
        int totalTvId = mActivity.getResources().getIdentifier("totalTimeTv",
                "id", mActivity.getPackageName());
        if (totalTvId != 0) {
            mTotalTimeTv = (TextView) mVideoContView.findViewById(totalTvId);
        }
        
		// Full width and anchored to the bottom, so the controls overlay the lower edge of the
		// video.
		FrameLayout.LayoutParams contFrameLp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        // ラベルを配置
		contFrameLp.gravity = Gravity.BOTTOM;
		mSvParentView.addView(mVideoContView, contFrameLp);
	}

	/**
	 * ビュー解体
	 */
	private void removeView() {
		FrameLayout layout = (FrameLayout) mActivity.findViewById(android.R.id.content);
		layout.removeView(mSvParentView);
		mSvParentView = null;
		mSurfaceView = null;
		mVideoHeaderView = null;
		mVideoContView = null;
		mVideoSeekBar = null;
		// The holder is set to null so the next play gets a new holder from a new surface.
		if (mSurfaceHolder != null) {
			mSurfaceHolder.addCallback(null);
			mSurfaceHolder = null;
		}
		// Cleared so a finished controller keeps no Activity; play supplies a new one.
		mActivity = null;
	}

	/**
	 * 動画プレイ終了
	 */
	public void stopPlayback() {
	    // The player is stopped, reset and released in that order; the finally block clears the
	    // reference even if stop throws because the player is in the wrong state.
	    try {
	        if (mMediaPlayer != null) {
	            mMediaPlayer.stop();
	            mMediaPlayer.reset();
	            mMediaPlayer.release();
	            mMediaPlayer = null;
	        }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mMediaPlayer = null;
        }
	}
    
    private SurfaceHolder.Callback mCallBack = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // A new player is made each time the surface is created, so after the surface returns,
            // playback resumes from mPosition in a new player.
            mMediaPlayer = new MediaPlayer();
            try {
                // Asset paths are opened through an AssetFileDescriptor with offset and length
                // because the file sits inside the package; other paths or URLs go straight to
                // setDataSource.
                if (NpMovieUtil.assetsPathCheck(mFilePath)) {
                    String movieFilePath = NpMovieUtil.getMovieFilePath(mFilePath);
                    AssetFileDescriptor assetFileDescriptor = mActivity.getAssets().openFd(movieFilePath);
                    mMediaPlayer.setDataSource(
                            assetFileDescriptor.getFileDescriptor(),
                            assetFileDescriptor.getStartOffset(),
                            assetFileDescriptor.getLength());
                    // The player keeps its own reference to the data source, so the descriptor is
                    // closed right after setDataSource.
                    assetFileDescriptor.close();
                } else {
                    mMediaPlayer.setDataSource(mFilePath);
                }

                mMediaPlayer.setDisplay(holder);
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // prepareAsync returns immediately; the prepared callback comes later through the
                // looper, so setting the listener on the next line still catches it.
                mMediaPlayer.prepareAsync();
                mMediaPlayer.setOnPreparedListener(mPreparedListener);
                // 動画終了
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    // Natural end of playback counts as success, so the receiver gets
                    // OnMovieFinish.
                    @Override public void onCompletion(MediaPlayer mp) {
                        stop(true);
                    }
                });
            } catch (IOException ioe) {
                ioe.printStackTrace();
                NpMovieUtil.sendErrToUnity(mReceiverName, "NPMOVIE_ERR_003");    
            } catch (Exception ex) {
                ex.printStackTrace();
                NpMovieUtil.sendErrToUnity(mReceiverName, "NPMOVIE_ERR_999");
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Kept so the player made when the surface comes back continues from here.
            if (mMediaPlayer != null) {
                mPosition = mMediaPlayer.getCurrentPosition();
            }
            stopPlayback();
        }
    };

    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // The player is null if the surface was destroyed during preparation; teardown then
            // runs without notifying Unity.
            if (mMediaPlayer == null) {
                stop(false);
            } else {
                // ミュートオプション
                if (mIsSoundEnable == false) {
                    mMediaPlayer.setVolume(0, 0);
                }
                
                // メディアプレイヤの縦横サイズを取得
                DisplayMetrics metrics = new DisplayMetrics();
                mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int screenWidth  = metrics.widthPixels;
                int screenHeight = metrics.heightPixels;
                // Uses the smaller of the two screen-to-video ratios so the video fits inside the
                // screen without cropping, for example a 1080x1920 screen and a 1280x720 video
                // give 0.84375 and 2.667, so 0.84375 is used.
                float magnification = (float)screenWidth / mMediaPlayer.getVideoWidth();
                float magnification2 = (float)screenHeight / mMediaPlayer.getVideoHeight();
                if (magnification > magnification2) {
                    magnification = magnification2;
                }
                // Continuing the example, 1280x0.84375 is 1080 and 720x0.84375 is 607.5, which
                // rounds to 608.
                int changedWidth    = Math.round(mMediaPlayer.getVideoWidth() * magnification);
                int changedHeight   = Math.round(mMediaPlayer.getVideoHeight() * magnification);
                // The sized surface sits centred with WRAP_CONTENT in the black frame, which
                // leaves letterbox bars.
                mSurfaceHolder.setFixedSize(changedWidth, changedHeight);
                // 再生開始
                mMediaPlayer.seekTo(mPosition);
                mMediaPlayer.start();
                // プレイヤ追加後の起動イベント
                if (mIsControllerEnabled) {
                    onPreparedToContRoller();
                }
            }
        }
    };

	/**
	 * 動画が再生可能な状態になったら
	 */
	private void onPreparedToContRoller() {
		// シークバーを設定
		mVideoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Any interaction with the seek bar cancels the auto-hide of the controls.
			@Override public void onStopTrackingTouch(SeekBar seekBar) {
				conViewTaskCancel();
			}

			@Override public void onStartTrackingTouch(SeekBar seekBar) {
				conViewTaskCancel();
			}

			@Override public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {
				// Only drags by the user seek the player; the poller's setProgress calls come with
				// fromUser false, so they cause no seek.
				if (fromUser) {
					mMediaPlayer.seekTo(position);
				}
			}
		});

		// 再生ボタンを設定
		mPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (mMediaPlayer != null) {
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.pause();
						// The icon shows the action the next press will take.
						mPlayButton.setImageResource(android.R.drawable.ic_media_play);
					} else {
						mMediaPlayer.start();
						mPlayButton.setImageResource(android.R.drawable.ic_media_pause);
					}
				}
				conViewTaskCancel();
			}
		});

		// 先頭に戻すボタンを設定
		mPreviousButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (mMediaPlayer != null) {
					mMediaPlayer.seekTo(0);
				}
				conViewTaskCancel();
			}
		});

		// 末尾へ飛ばすボタンを設定
		mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (mMediaPlayer != null) {
					// Jumps to the end of the video.
					mMediaPlayer.seekTo(mMediaPlayer.getDuration());
					conViewTaskCancel();
				}
			}
		});
	
		// シークバーの最大値を設定
		mVideoSeekBar.setMax(mMediaPlayer.getDuration());
	
        // 動画の再生時間を設定
        mTotalTimeTv.setText(NpMovieUtil.msToTimeString(mMediaPlayer.getDuration()));
        
        // 動画再生ステータスを更新
        mHandler = new Handler() {
            @Override public void handleMessage(Message msg) {
                // msg.what carries the position in milliseconds.
                mCurrentTimeTv.setText(NpMovieUtil.msToTimeString(msg.what));
            }
        };
	
		// Polls every 50 ms until mIsFinish; exceptions from a player released mid-step are logged
		// and the loop continues. An updater from an earlier preparation that still polls is kept.
		Thread thread = new Thread(new Runnable() {
			@Override public void run() {
				while (true){
				    if (mIsFinish) {
				        break;
				    }
					
					try {
						// seekbar更新用スレッドをSleepさせる
						Thread.sleep(50);
						
						// ファイナライズフラグをチェック
						if (mIsFinish) {
						    break;
						}

						// 開放されている場合がある
                        if (mVideoSeekBar != null && mMediaPlayer != null) {
                            // 動画再生中のseekbar設定
                            mVideoSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
                            // The position goes through the handler so the TextView is updated on
                            // the handler's looper thread rather than on the poller.
                            Message m = Message.obtain(mHandler, mMediaPlayer.getCurrentPosition());
                            mHandler.sendMessage(m);
                        }
						
					} catch (InterruptedException ie) {
					    ie.printStackTrace();
					} catch (IllegalStateException ise) {
					    ise.printStackTrace();
					} catch (NullPointerException npe) {
					    npe.printStackTrace();
					}
				}
			}
		});
		// The new thread starts only if no earlier poller is alive; otherwise it is dropped
		// without running.
		if (mPositionThread == null || mPositionThread.isAlive() == false) {
			mPositionThread = thread;
			thread.start();
		}

		// 一定時間後にコントロール表示を隠す
		mConViewTask = new ControllViewAsyncTask();
		mConViewTask.execute();
	}

	/**
	 * 再開処理
	 */
	public void onResume() {
		// In controller mode playback stays paused after resume until the user presses play.
		if (mIsControllerEnabled == false && mMediaPlayer != null) {
			mMediaPlayer.start();
		}
	}

	/**
	 * 一時停止
	 */
	public void onPause() {
		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.pause();
			}
			// Resets the icon to play because the player has just been paused.
			if (mPlayButton != null) {
				mPlayButton.setImageResource(android.R.drawable.ic_media_play);
			}
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}

	/**
	 * ViewContTask Cancel 
	 */
	private void conViewTaskCancel() {
	    if (mConViewTask != null) {
	        // cancel(true) interrupts the background sleep and marks the task cancelled, so its
	        // hide step is skipped.
	        mConViewTask.cancel(true);
	    }
	}

	/**
	 * Waits 2000 ms in the background, then hides the header and controls on the UI thread unless
	 * it was cancelled.
	 */
	class ControllViewAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e1) {
			}
			return null;
		}

		@Override protected void onPostExecute(Void result) {
			if (!isCancelled()) {
				if (mVideoContView != null
				        && mVideoContView.getVisibility() == View.VISIBLE) {
					mVideoContView.setVisibility(View.INVISIBLE);
					// The header is hidden together with the controls so the two always have the
					// same visibility.
					mVideoHeaderView.setVisibility(View.INVISIBLE);
				}
			}
		}
		@Override protected void onCancelled() {
		}
	}
	
}
