/*
 * An image view that plays one audio source through a MediaPlayer and moves a sibling progress
 * view along while it plays. setMediaPlayer builds a looping player and a background task only
 * when none exists. start, or startOperation with autoplay on, then calls prepare(). The prepared
 * listener starts playback, sets the progress maximum and runs the task, which publishes the
 * current position. stop releases the player and clears the task, so the next start builds both
 * again, and pause switches between pausing and resuming.
 */
package com.dravatix.sdk.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;

public class N2GAudioPlayerView extends ImageView implements IN2GView {
	/**
	 * mPlayProgress is found by setMediaPlayer among the parent's children and is kept by stop(),
	 * which clears only mPlayer and mHandler.
	 */
	private N2GPlayProgress mPlayProgress;
	private MediaPlayerHandler mHandler;
	private MediaPlayer mPlayer;
	
	private boolean autoPlay = false;
	private String mPath;
	private String source;

	public N2GAudioPlayerView(Context context) {
		this(context, null);
	}
	
	public N2GAudioPlayerView(Context context, String path) {
		super(context);
		mPath = path;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// When layout params are present, their fixed width and height replace the measured size;
		// match_parent and wrap_content keep the measured one.
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null)
			setMeasuredDimension(params.width >= 0 ? params.width : getMeasuredWidth(),
					params.height >= 0 ? params.height : getMeasuredHeight());
	}

	private void setMediaPlayerData(String source) {
		// A file under mPath/resources/ is tried first. A null mPath becomes the text "null", so
		// the path is, for example, "null/resources/a.mp3".
		File file = new File(new StringBuilder(String.valueOf(mPath)).append("/resources/").append(source).toString());
		
		if (file.exists()) {
			FileInputStream fis = null;
			
			try {
				fis = new FileInputStream(file);
				
				FileDescriptor fd = fis.getFD();
				mPlayer.setDataSource(fd);
			} catch (Exception e) {
				e.printStackTrace();
				
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// load audio from the source uri, as the image view's sound action does.
			try {
				mPlayer.setDataSource(getContext(), Uri.parse(source));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setSource(String source) {
		// The source is ignored only when both mPath and the new source are null, so a view with a
		// null path still accepts a URI source.
		if (mPath != null || source != null)
			this.source = source;
	}
	
	private class MediaPlayerHandler extends AsyncTask<Void, Integer, Void> {
		private WeakReference<MediaPlayer> weakMediaPlayer;
		private WeakReference<N2GPlayProgress> weakPlayProgress;

		public MediaPlayerHandler(MediaPlayer mediaPlayer, N2GPlayProgress playProgress) {
			weakMediaPlayer = new WeakReference<MediaPlayer>(mediaPlayer);
			weakPlayProgress = new WeakReference<N2GPlayProgress>(playProgress);
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (!isCancelled() && weakMediaPlayer != null) {
				MediaPlayer mPlayer = weakMediaPlayer.get();

				if (mPlayer != null) {
					// Keeps publishing until the task is cancelled or the position reaches the
					// duration; stop() may release the player meanwhile, which ends it too.
					try {
						while (!isCancelled()) {
							if (mPlayer.getCurrentPosition() < mPlayer.getDuration()) {
								publishProgress(mPlayer.getCurrentPosition());
							} else {
								break;
							}
						}
					} catch (IllegalStateException e) {
					}
				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Updates that arrive after cancel are dropped, and the weak reference does not keep
			// the progress view alive.
			if (!isCancelled() && weakPlayProgress != null) {
				N2GPlayProgress mProgress = weakPlayProgress.get();

				if (mProgress != null)
					mProgress.setProgress(values[0]);
			}
		}
	}

	public void setMediaPlayer() {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();

			// The data source must be set before prepare(), which start and startOperation call
			// after this method returns.
			setMediaPlayerData(source);
			mPlayer.setLooping(true);
			// The listener resets the progress to 0, uses the duration as its maximum, and then
			// runs the task. An AsyncTask runs only once, so stop and pause make new tasks rather
			// than running this one again.
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
					
					if (mPlayProgress != null) {
						mPlayProgress.setProgress(0);
						mPlayProgress.setMax(mPlayer.getDuration());
					}
					
					if (mHandler != null)
						mHandler.execute();
				}
			});
		
			// One task is made per player. The progress view is the last N2GPlayProgress child of
			// the parent, and it is looked up only while none has been found.
			if (mHandler == null) {
				if (mPlayProgress == null) {
					ViewGroup parent = (ViewGroup) N2GAudioPlayerView.this.getParent();
					
					if (parent != null) {
						for (int i = 0; i < parent.getChildCount(); i++) {
							if (parent.getChildAt(i) instanceof N2GPlayProgress) {
								mPlayProgress = (N2GPlayProgress) parent.getChildAt(i);
							}
						}
					}
				}
				
				// mPlayProgress may still be null here, and onProgressUpdate then skips every
				// update.
				mHandler = new MediaPlayerHandler(mPlayer, mPlayProgress);
			}
		}
	}

	@Override
	public boolean isHidden() {
		// Hidden state and index are not stored, and these methods only satisfy the view contract.
		return false;
	}

	@Override
	public void setHidden(boolean isHidden) {
	}

	@Override
	public String getIndex() {
		return null;
	}

	@Override
	public void setIndex(String index) {
	}

	public MediaPlayer getMediaPlayer() {
		return mPlayer;
	}
	
	public void startOperation() {
		setMediaPlayer();
		
		// The player is prepared only when autoplay is on. Otherwise nothing plays until start()
		// is called. A player without data, or one already prepared, fails here and stays quiet.
		if (isAutoPlay() && mPlayer != null) {
			try {
				mPlayer.prepare();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void stopOperation() {
		stop();
	}
	
	public void requestAllowInterceptTouchEvent() {
		
	}
	
	public void passingTouchEventToParent(ViewParent parent) {
		
	}
	
	public boolean isAutoPlay() {
		return autoPlay;
	}
	
	public void setAutoPlay(boolean autoPlay){
		this.autoPlay = autoPlay;
	}
	
	public void start() {
		// Each start tears down the old player first, so playback always begins from position 0
		// with a new player and a new task.
		stop();
		setMediaPlayer();
		
		if(mPlayer != null) {
			try {
				mPlayer.prepare();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void stop() {
		// The progress is reset to 0, and both fields are cleared so that setMediaPlayer rebuilds
		// the player and the task.
		if (mPlayer != null) {
			if (mPlayProgress != null)
				mPlayProgress.setProgress(0);
			if (mHandler != null)
				mHandler.cancel(true);
			mPlayer.release();
			mHandler = null;
			mPlayer = null;
		}
	}

	public void pause() {
		if (mPlayer != null) {
			// Pausing cancels the task but leaves it in mHandler. On resume, a non-null mHandler
			// shows that a task existed, and it is replaced because a cancelled AsyncTask cannot
			// run again.
			if (mPlayer.isPlaying()) {
				mPlayer.pause();

				if (mHandler != null)
					mHandler.cancel(true);
			}
			else if (!mPlayer.isPlaying()) {
				mPlayer.start();

				if (mHandler != null) {
					mHandler = null;

					// With no progress view, no new task is made, so mHandler stays null and later
					// resumes start no task.
					if (mPlayProgress != null) {
						mHandler = new MediaPlayerHandler(mPlayer, mPlayProgress);
						mHandler.execute();
					}
				}
			}
		}
	}
}
