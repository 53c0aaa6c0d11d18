package com.dravatix.viewer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.dravatix.sdk.N2GUtils;
import com.dravatix.sdk.view.IN2GSurfaceView;
import com.dravatix.sdk.view.IN2GVideoController;
import com.dravatix.sdk.view.IN2GView;
import com.dravatix.sdk.view.N2GNewWindow;

import java.io.File;

/**
 * Overlay controller for a VideoView. It adds itself to the video's parent and hides itself after
 * a period with no user input.
 */
public class N2GVideoControllView extends RelativeLayout implements IN2GView, IN2GVideoController {
	private Button btnPlay;	// 재생/멈춤 버튼
	private Button btnFullScreen;	// 전체화면/윈도우 모드 변환 버튼
	private TextView tvCurrentTime;		// 현재 시간
	private TextView tvFullTime;		// 전체 시간
	private SeekBar barProgress;		// 진행도 Seek bar
	private boolean isFullscreen;
	private String mPath; // VideoView의 컨텐츠 폴더 경로
	private String source;
	
	public N2GVideoControllView(Context context, VideoView view) {
		super(context);
		// videoView must be set before initController, which reads it to copy tag and layout and
		// to attach this view.
		videoView = view;
		
		// 비디오 뷰의 전체크린/윈도우 모드 설정 값 반한
		initController();
	}

	/** 미디어 컨트롤러의 UI및 동작 초기화 */
	private void initController() {
		
		// 전체 크린/윈도우 모드 설정 값 반한
		if (videoView != null) {

			videoView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent arg1) {
					N2GVideoControllView.this.setVisibility(VISIBLE);					
					// Returning false lets the video view keep handling the touch while the
					// controller is shown.
					return false;
				}
			});
			
			if(videoView instanceof IN2GSurfaceView){
				IN2GSurfaceView surfaceView = (IN2GSurfaceView)videoView;
				mPath = surfaceView.getPath();
				isFullscreen = surfaceView.isFullScreen();
				source = surfaceView.getSource();
			}
			
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.viewer_res_layout_controller, this, true);
			setTag(videoView.getTag());
			// The video's tag and layout params are reused, so the controller covers the same area
			// in the parent.
			setLayoutParams(videoView.getLayoutParams());
			
			// 비디오 뷰의 Parent에 컨트롤러를 추가한다
			ViewParent parent = videoView.getParent();
			if(parent != null && parent instanceof ViewGroup){
				((ViewGroup) parent).addView(this);
			}
			
			// 재생/멈춤 버튼 핸들러 등록
			btnPlay = (Button) findViewById(R.id.btn_play);
			btnPlay.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (videoView.isPlaying()) {
						// 재생 중이라면 멈춤
						videoView.pause();
					} else {
						// 멈춤 상태에서 재생
						videoView.start();
					}
					// 사용자가 UI와 직접 조작한 것이므로 살아나는 시간은 증가시킨다
					mHandler.sendEmptyMessage(MSG_STOP);
				}
			});

			// 전체화면/윈도우 모드 버튼 핸들러 할당
			btnFullScreen = (Button) findViewById(R.id.btn_full);
			// 전체 크린 모드로 들어와 있는 상태이면 버튼 아이콘 변경(Normal)
			if (isFullscreen) {
				btnFullScreen.setBackgroundResource(R.drawable.viewer_res_back);
			}
			btnFullScreen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Inside N2GNewWindow this button leaves fullscreen by finishing the window.
					// Otherwise it hands the video to an external player.
					if (getContext() instanceof N2GNewWindow) {
						((N2GNewWindow)getContext()).finish();
					}
					else {
						// 사용자가 UI와 직접 조작한 것이므로 살아나는 시간은 증가시킨다
						mHandler.sendEmptyMessage(MSG_STOP);

						// 동영상 재생을 위한 Intent 생성
						Intent it = new Intent(Intent.ACTION_VIEW);
						// URLs starting with "http" or "rtsp" are streamed as they are. Any other
						// source is taken as a file under the content's resources folder.
						if (source != null && (source.startsWith("http") || source.startsWith("rtsp"))) {
							it.setDataAndType(Uri.parse(source), "video/*");
						} else {
							// 로컬 컨텐츠 폴더의 Video 파일을 FILE 형태로 재생
							String path = mPath + "/resources/" + source;
							File videoFile = new File(path);
							it.setDataAndType(Uri.fromFile(videoFile), "video/*");
						}
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// If no app can play the video, the exception is only logged.
						try {
							getContext().startActivity(it);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});

			// SeekBar 생성 핸들러 할당 및 동작 설정
			barProgress = (SeekBar) findViewById(R.id.seekbar);
			barProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
							// 사용자가 UI와 직접 조작한 것이므로 살아나는 시간은 증가시킨다
							mHandler.sendEmptyMessage(MSG_STOP);
							flagSeek = true;
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							flagSeek = false;
						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							// Only user drags seek, because setProgress from MSG_UPDATE also fires
							// this callback.
							if (flagSeek) {
								// 사용자가 UI와 직접 조작한 것이므로 살아나는 시간은 증가시킨다
								mHandler.sendEmptyMessage(MSG_STOP);
								videoView.seekTo(progress);
							}
						}
			});

			// 현재 재생되고 있는 시간 핸들러와 전체 시간 핸들러 할당
			tvCurrentTime = (TextView) findViewById(R.id.txt_current);
			tvFullTime = (TextView) findViewById(R.id.txt_total);
		}
	}

	/** 핸들러 상수 정의 */
	private static final int MSG_START = 0;		// 재생 시작
	private static final int MSG_PAUSE = 1;		// 일시 정지
	private static final int MSG_STOP = 10; 	// 컨트롤러 표시 후 감춤 예약
	private static final int MSG_STOP2 = 11; 	// 컨트롤러 감춤
	private static final int MSG_UPDATE = 100; 	// 시간정보 UI 갱신

	/** UI반영 지연시간 */
	private int duration = 3000;
	/** 사용자가 SeekBar를 직접 조작중인가를 체크하는 플래그 */
	private boolean flagSeek = false;

	/** 재생 시간 UI 반영을 위한 Handler */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_START:
				// 이전에 보낸 MSG_STOP 메시지가 있었다면 삭제한다.
				removeMessages(MSG_STOP);
				removeMessages(MSG_STOP2);

				// 컨트롤러 표시 후 지정 시간동안 아무런 조작이 없으면 감춤
				sendEmptyMessage(MSG_STOP);
				videoView.start();
				break;

			case MSG_PAUSE:
				videoView.pause();
				break;

			case MSG_STOP:
				// 컨트롤러를 표시하고 지정 시간 후 감춤 메시지 예약
				removeMessages(MSG_STOP);
				removeMessages(MSG_STOP2);
				setVisibility(View.VISIBLE);
				sendEmptyMessageDelayed(MSG_STOP2, duration);
				break;
				
			case MSG_STOP2:
				// 컨트롤러 감춤
				setVisibility(View.INVISIBLE);
				break;
			
			case MSG_UPDATE:
				if (videoView.isPlaying()) {
					btnPlay.setBackgroundResource(R.drawable.viewer_res_pause);
				} else {
					btnPlay.setBackgroundResource(R.drawable.viewer_res_play);
				}
				// 중복된 UI 갱신 메시지 삭제
				removeMessages(MSG_UPDATE);
				
				if (tvCurrentTime != null) {
					// 전체 재생시간 계산 후 TextView 설정
					int full = videoView.getDuration();
					// The value is in milliseconds. For example, 125000 ms gives 125 s, which is 2
					// min 5 sec.
					int min = full / 1000;
					int sec = min % 60;
					min = min / 60;
					tvFullTime.setText(getResources().getString(R.string.viewer_res_current_time, min, sec));
					
					// The seek bar range is in milliseconds, matching the seekTo calls.
					barProgress.setMax(full);
					
					// 현재 재생시간 계산 후 TextView 설정
					int currentPosition = videoView.getCurrentPosition();
					min = currentPosition / 1000;
					sec = min % 60;
					min = min / 60;
					tvCurrentTime.setText(getResources().getString(R.string.viewer_res_current_time, min, sec));

					// 사용자가 컨트롤러 조작중이 아닐때만 SeekBar에 반영
					// 즉 사용자가 조절시에는 SeekBar에 반영하지 않는다
					// (SeekBar에 이벤트를 발생함)
					if (!flagSeek) {
						barProgress.setProgress(currentPosition);
					}
				}

				// 재생 중이면 100msec 후 다음 UI 갱신을 예약한다
				if (videoView.isPlaying()) {
					// Polling stops once playback stops, and restarts on the next VISIBLE.
					sendEmptyMessageDelayed(MSG_UPDATE, 100);
				}
				break;
			}
		}
	};

	private VideoView videoView;
	
	/** 시스템이 이 컨트롤러의 각 폭과 높이를 물어볼 때 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// 가로 너비가 **이하인 경우 전체시간, 진행 막대 바 감춤
		if (getMeasuredWidth() < N2GUtils.convertDpToPixel(200, getContext())) {
			tvCurrentTime.setVisibility(View.GONE);
			tvFullTime.setVisibility(View.GONE);
			barProgress.setVisibility(View.GONE);
		} else {
			tvCurrentTime.setVisibility(View.VISIBLE);
			tvFullTime.setVisibility(View.VISIBLE);
			barProgress.setVisibility(View.VISIBLE);
		}
		
		// SurfaceView의 전체 너비 또는 높이가 너무 작으면 컨트롤러를 표시하지 않는다(비정상 출력을 방지하기 위해)
		if (getMeasuredWidth() < N2GUtils.convertDpToPixel(100, getContext())|| getMeasuredHeight() < N2GUtils.convertDpToPixel(50, getContext())) {
			this.setVisibility(GONE);
		}
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		
		if (visibility == VISIBLE) {
			// 시간이 지난 후에 감춤 메시지 전달(specified time)동안 아무런 조작이 없으면 감춤
			mHandler.sendEmptyMessageDelayed(MSG_STOP2, duration);

			// UI 갱신을 시작한다
			mHandler.sendEmptyMessage(MSG_UPDATE);
		}
	}

	/** VideoView에서 컨트롤러를 사용할 경우 VideoView에서 디플레이 되는 기간을 지정한다 */
	@Override
	public void setVisibility(int visibility, int duration) {
		this.duration = duration;
		setVisibility(visibility);
	}

	@Override
	public void startOperation() {
		// The controller is only shown when the video itself is visible.
		if (videoView.getVisibility() == VISIBLE) {
			setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void stopOperation() {
		setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void requestAllowInterceptTouchEvent() {
		
	}
	
	@Override
	public void passingTouchEventToParent(ViewParent parent) {
		
	}
	
	@Override
	public boolean isHidden() {
		// Controller is absolutely view type if exist.
		return false;
	}
	
	@Override
	public void setHidden(boolean isHidden) {
		// Controller don't use that method.	
	}

	@Override
	public String getIndex() {
		// Controller don't use that method.
		return null;
	}

	@Override
	public void setIndex(String index) {
		// Controller don't use that method.
	}
}
