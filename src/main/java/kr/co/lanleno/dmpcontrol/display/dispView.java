package kr.co.lanleno.dmpcontrol.display;

import android.os.Handler;

import java.lang.ref.WeakReference;

import kr.co.lanleno.dmpcontrol.LGUDMPAdContainer;
import kr.co.lanleno.dmpcontrol.LGUDMPAdElem;
import kr.co.lanleno.dmpcontrol.LGUDMPAdView;
import kr.co.lanleno.dmpcontrol.main.adInfo;
import kr.co.lanleno.dmpcontrol.util.AdWebViewResult;
import kr.co.lanleno.dmpcontrol.util.ViewSize;

/**
 * 광고 출력 방식(웹뷰, 동영상)의 공통 부분. mHandler 는 광고 뷰의 핸들러 (100 상태, 101 갱신, 102 닫기).
 */
public abstract class dispView extends ViewSize {
	/** Message of the display-time event, after the ad's dpTime has passed. */
	public static final int DP_EVENT = 1;

	protected WeakReference<Handler> mHandler;
	private LGUDMPAdElem mAdElem;

	public dispView(LGUDMPAdContainer adContainer, adInfo info, AdWebViewResult _adViewResult) throws Exception {
		mAdElem = adContainer.getAdElem();
		// The reference is weak so the display does not keep the handler alive. With no element or
		// no handler, get() returns null.
		mHandler = new WeakReference<Handler>(mAdElem == null ? null : mAdElem.getNotifyHandler());
		// init runs inside this constructor, before the subclass's own field initializers. A field
		// set in init that also has an initializer is overwritten afterwards.
		if (!init(adContainer, info, _adViewResult)) {
			throw new Exception("the ad cannot be shown");
		}
	}

	protected abstract boolean init(LGUDMPAdContainer adContainer, adInfo info, AdWebViewResult _adViewResult);

	public abstract void lateInit(LGUDMPAdView adView, LGUDMPAdContainer adContainer);

	public abstract void removeBefore(LGUDMPAdView adView);

	public abstract boolean UseSensor(LGUDMPAdView adView);

	/**
	 * @return the delay in ms before the next display event, 0 for none
	 */
	public int handleMessage(int action) {
		// With this default, setDpEvent schedules nothing.
		return 0;
	}

	/** After a click the landing page is open: the ad stays until it is closed. */
	public boolean isRunAction() {
		return mAdElem != null && mAdElem.isClicked();
	}
}
