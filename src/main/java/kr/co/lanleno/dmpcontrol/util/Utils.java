package kr.co.lanleno.dmpcontrol.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.lanleno.dmpcontrol.LGUDMPActivity;
import kr.co.lanleno.dmpcontrol.PhoneManager;

/**
 * SDK 공용 기능: 닫기 버튼, 이미지 다운로드, 단위 변환, 애니메이션, 랜딩 화면 실행.
 */
public class Utils {
	private static final String TAG = "Utils";
	/** Classpath resource of the close button image. */
	public static final String CLOSE_IMAGE = "res/drawable-hdpi/lpudmp_res_btn_close.png";

	/**
	 * @return the close button (not yet added to parent), or null without an image
	 */
	public static ImageView addCloseBtn(ViewGroup parent, InputStream img) {
		if (img == null) {
			return null;
		}
		// A stream that does not decode also gives null. The stream is not closed here.
		Bitmap bitmap = BitmapFactory.decodeStream(img);
		if (bitmap == null) {
			return null;
		}
		ImageView btnClose = new ImageView(parent.getContext());
		btnClose.setImageBitmap(bitmap);
		return btnClose;
	}

	/**
	 * Fetches the image and shows it; on success size holds its width and height in dp. Waits for
	 * the download, which runs on its own thread.
	 */
	public static boolean downloadImage(final ImageView view, ViewSize size, final String url) {
		// A one-slot array lets the worker hand back the bitmap, because the anonymous class can
		// only capture final locals.
		final Bitmap[] result = new Bitmap[1];
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					con.setConnectTimeout(10 * 1000);
					con.setReadTimeout(10 * 1000);
					InputStream is = con.getInputStream();
					result[0] = BitmapFactory.decodeStream(is);
					is.close();
				} catch (Exception e) {
					PhoneManager.Error(TAG, "downloadImage " + url, e);
				}
			}
		});
		t.start();
		try {
			// Waits at most 20 s. On timeout or interrupt it returns false while the download
			// thread may keep running.
			t.join(20 * 1000);
		} catch (InterruptedException e) {
			return false;
		}
		// Any download or decode failure was only logged, and it shows up here as a null bitmap.
		if (result[0] == null) {
			return false;
		}
		view.setImageBitmap(result[0]);
		size.width = result[0].getWidth();
		size.height = result[0].getHeight();
		return true;
	}

	public static int PixelFromDP(Context context, float dp) {
		// Adding 0.5 rounds to the nearest pixel. For example, 11 dp at density 1.5 gives 16.5 +
		// 0.5 = 17.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Play time for the logs: whole seconds. */
	public static String convertPlayTime(int ms) {
		// Truncates, so 1999 ms gives "1".
		return String.valueOf(ms / 1000);
	}

	public static Animation getAnimationBottom2Top() {
		// Starts one own height below its place and slides up. Fill-after keeps it at the end
		// position.
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(500);
		animation.setFillAfter(true);
		return animation;
	}

	public static void executeActivity(Activity context, int requestCode, int landingType, String slotId, boolean houseAd, String deliveryURL) {
		Intent intent = new Intent(context, LGUDMPActivity.class);
		intent.putExtra(LGUDMPActivity.LANDING_TYPE, landingType);
		intent.putExtra("slotid", slotId);
		intent.putExtra("housead", houseAd);
		intent.putExtra("url", deliveryURL);
		// The result comes back through this activity's onActivityResult with requestCode.
		context.startActivityForResult(intent, requestCode);
	}
}
