/*
 * Displays one ad slot, named by an issue id and a slot id, as a full-size RelativeLayout.
 * Construction, from code or from XML attributes, registers the issue with the shared ADHandler
 * and adds a centered placeholder view. It then does one of two things. For slot ids starting with
 * "LD" it only flags the slot for on-demand loading. For other slots it starts a Handler poll that
 * asks ADHandler for the ad view once a second. When the poll gets a view, it swaps out the
 * placeholder, notifies the OnAdListener and, with auto control on, starts a N2GZoomView.
 * Loading-slot ads are shown later through showLoadingAD, which checks the in-memory slot and then
 * the database before calling startIntroAd.
 */
package com.dravatix.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dravatix.sdk.ad.ADHandler;
import com.dravatix.sdk.ad.Slot;
import com.dravatix.sdk.db.AdDBAdapter;
import com.dravatix.sdk.view.N2GZoomView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The view is its own container: child 0 is the placeholder until a successful poll replaces it
 * with the ad view, and several methods below rely on that.
 */
public class AdView extends RelativeLayout {
	private static final String LOG_TAG = "N2G_SDK";
	private ADHandler adHandler;
	private OnAdListener mListener;
	/**
	 * When true the poll starts a N2GZoomView ad by itself; when false the host must call
	 * startOperation and stopOperation.
	 */
	private boolean autoControll = true;
	/**
	 * Set only for slot ids starting with "LD"; such slots are never polled, and showLoadingAD
	 * returns false unless this is true.
	 */
	private boolean isLoading;
	/**
	 * Becomes true once the poll installs the ad, so a listener attached later is told at once in
	 * setOnAdListener.
	 */
	private boolean isLoaded = false;
	private View defaultAdView; 
	
	/**
	 * Bounds, in seconds, that showLoadingAD clamps its duration into.
	 */
	private static final int MAX_LOADING_AD_TIME = 10;
	private static final int MIN_LOADING_AD_TIME = 1;
	/**
	 * Counts failed polls; it is never reset, so the 20-poll limit covers the view's whole life.
	 */
	private int loadingCount = 0;
	
	// Polls for the ad view once a second, at most 20 times
    private Handler viewHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
            // Runs on the looper of the thread that built the view, since new Handler() binds to
            // that thread's looper, so AdView has to be created on a looper thread such as the
            // main thread; each message asks ADHandler afresh for the slot's view.
            View view = adHandler.getAdView(getContext(), mIssueId, mSlotId);
            if (view == null) {
            	// The counter rises before the limit check: the first poll makes it 1 and
            	// schedules another, and the poll that makes it 20 schedules none.
            	loadingCount++;
        		if(mListener != null) {
        			// With a listener, polling continues only while onLoading returns true, so a
        			// single false stops it for good.
        			if(mListener.onLoading(mIssueId, mSlotId)) {
                    	if(loadingCount < 20)
                    		this.sendEmptyMessageDelayed(0, 1000);
        			}
        		} else {
                	// Without a listener the retry is unconditional up to the same limit.
                	if(loadingCount < 20)
                		this.sendEmptyMessageDelayed(0, 1000);
        		}
            } else {
            	isLoaded = true;
        		if(mListener != null)
        			mListener.onSucceed(mIssueId, mSlotId);
    			// Clearing first drops the placeholder so the ad becomes child 0, which isAdShown,
    			// startOperation and stopOperation depend on; no further message is scheduled on
    			// this path.
    			removeAllViews();
        		addView(view);
            	if(autoControll && view instanceof N2GZoomView) {
            		((N2GZoomView) view).startOperation();
            	}
            }
   	}
    };
	/**
	 * Both ids are set in the constructors before any poll message is queued, and are read by the
	 * poll, the listeners and showLoadingAD.
	 */
	private String mIssueId;
	private String mSlotId;
    
	/**
	 * The ids must be set before initAdvertisement because it branches on the issue id. getAdView
	 * runs last so the placeholder is in place before a poll can replace it. The poll message is
	 * queued, so it only runs after construction finishes.
	 */
	public AdView(Context context, String issueId, String slotId, boolean autoControl) {
		super(context);
		
		mIssueId = issueId;
		mSlotId = slotId;
		autoControll  = autoControl;

		// Fills the parent so the centered placeholder and the ad are laid out in the full area.
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		initAdvertisement();
		getAdView();
	}
	public AdView(Context context, String issueId, String slotId) {
		this(context, issueId, slotId, true);
	}
	/**
	 * XML constructor: the ids, autoControl and the listener switch come from the tag's attributes
	 * instead of arguments.
	 */
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		getAttribute(attrs);
		
		initAdvertisement();
		getAdView();
	}
	/**
	 * Attributes are read with a null namespace, so they match by bare name. If no string resource
	 * has the extracted name, getIdentifier returns 0 and getString throws
	 * Resources.NotFoundException.
	 */
	private void getAttribute(AttributeSet attrs) {
		mIssueId = attrs.getAttributeValue(null, "issueId");
		if(mIssueId != null && mIssueId.startsWith("@string/")) {
			// issueId="@string/lgu_issue" 에서 lgu_issue를 추출하기 위한 작업
			mIssueId = mIssueId.replace("@string/", "");
	        int resId = getResources().getIdentifier(mIssueId, "string", getContext().getPackageName());
	        mIssueId = getResources().getString(resId);
		}
		mSlotId = attrs.getAttributeValue(null, "slotId");
		if(mSlotId != null && mSlotId.startsWith("@string/")) {
			// slotId="@string/lgu_issue" 에서 lgu_issue를 추출하기 위한 작업
			mSlotId = mSlotId.replace("@string/", "");
	        int resId = getResources().getIdentifier(mSlotId, "string", getContext().getPackageName());
	        mSlotId = getResources().getString(resId);
		}
		// autoControl defaults to true when the attribute is absent.
		autoControll = attrs.getAttributeBooleanValue(null, "autoControl", true);
		if(N2GData.DEBUG) Log.d(LOG_TAG, "Load XML - issue : "+mIssueId+" / slot : "+mSlotId);
		
		// Only the literal value "true" installs the reflective listener; any other value, or
		// none, leaves the listener unset.
		String handlerName = attrs.getAttributeValue(null, "OnAdListener");
		if("true".equals(handlerName)) {
			// Forwards to public methods onSucceed(String, String) and onLoading(String, String)
			// on the context's class, found with getMethod and cached in the two fields after the
			// first call. A missing method or a failed invocation becomes an
			// IllegalStateException. The view's own ids are passed, not the callback arguments.
			setOnAdListener(new OnAdListener() {
				private Method succeedHandler;
				private Method loadingHandler;

				@Override
				public void onSucceed(String ad_issue_id, String ad_slot_id) {
					if (succeedHandler == null) {
						try {
							succeedHandler = getContext().getClass().getMethod(
									"onSucceed", String.class, String.class);
						} catch (NoSuchMethodException e) {
							throw new IllegalStateException("Could not find a method onSucceed(AdView)"
									+ " in the activity " + getContext().getClass()
									+ " for OnAdListener on view "+ getClass(), e);
						}
					}
					try {
						succeedHandler.invoke(getContext(), mIssueId, mSlotId);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException("Could not execute non "
								+ "public method of the activity", e);
					} catch (InvocationTargetException e) {
						throw new IllegalStateException("Could not execute "
								+ "method of the activity", e);
					}
					
				}

				@Override
				public boolean onLoading(String ad_issue_id, String ad_slot_id) {
					boolean result = true;
					
					if (loadingHandler == null) {
						try {
							loadingHandler = getContext().getClass().getMethod(
									"onLoading", String.class, String.class);
						} catch (NoSuchMethodException e) {
							throw new IllegalStateException("Could not find a method onLoading(AdView)"
									+ " in the activity " + getContext().getClass()
									+ " for OnAdListener on view "+ getClass(), e);
						}
					}
					try {
						// The context method's result is what decides whether the poll keeps
						// retrying.
						result = (Boolean) loadingHandler.invoke(getContext(), mIssueId, mSlotId);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException("Could not execute non "
								+ "public method of the activity", e);
					} catch (InvocationTargetException e) {
						throw new IllegalStateException("Could not execute "
								+ "method of the activity", e);
					}
					
					return result;
				}
			});
		}
	}
	
	/**
	 * Base64 data that initAdvertisement decodes into the placeholder bitmap for one specific
	 * issue id.
	 */
	private static final String RAW_IMAGE = "iVBORw0KGgoAAAANSUhEUgAAAIYAAACGCAYAAAAYefKRAAAACXBIWXMAAAsTAAALEwEAmpwYAAAKTWlDQ1BQaG90b3Nob3AgSUNDIHByb2ZpbGUAAHjanVN3WJP3Fj7f92UPVkLY8LGXbIEAIiOsCMgQWaIQkgBhhBASQMWFiApWFBURnEhVxILVCkidiOKgKLhnQYqIWotVXDjuH9yntX167+3t+9f7vOec5/zOec8PgBESJpHmomoAOVKFPDrYH49PSMTJvYACFUjgBCAQ5svCZwXFAADwA3l4fnSwP/wBr28AAgBw1S4kEsfh/4O6UCZXACCRAOAiEucLAZBSAMguVMgUAMgYALBTs2QKAJQAAGx5fEIiAKoNAOz0ST4FANipk9wXANiiHKkIAI0BAJkoRyQCQLsAYFWBUiwCwMIAoKxAIi4EwK4BgFm2MkcCgL0FAHaOWJAPQGAAgJlCLMwAIDgCAEMeE80DIEwDoDDSv+CpX3CFuEgBAMDLlc2XS9IzFLiV0Bp38vDg4iHiwmyxQmEXKRBmCeQinJebIxNI5wNMzgwAABr50cH+OD+Q5+bk4eZm52zv9MWi/mvwbyI+IfHf/ryMAgQAEE7P79pf5eXWA3DHAbB1v2upWwDaVgBo3/ldM9sJoFoK0Hr5i3k4/EAenqFQyDwdHAoLC+0lYqG9MOOLPv8z4W/gi372/EAe/tt68ABxmkCZrcCjg/1xYW52rlKO58sEQjFu9+cj/seFf/2OKdHiNLFcLBWK8ViJuFAiTcd5uVKRRCHJleIS6X8y8R+W/QmTdw0ArIZPwE62B7XLbMB+7gECiw5Y0nYAQH7zLYwaC5EAEGc0Mnn3AACTv/mPQCsBAM2XpOMAALzoGFyolBdMxggAAESggSqwQQcMwRSswA6cwR28wBcCYQZEQAwkwDwQQgbkgBwKoRiWQRlUwDrYBLWwAxqgEZrhELTBMTgN5+ASXIHrcBcGYBiewhi8hgkEQcgIE2EhOogRYo7YIs4IF5mOBCJhSDSSgKQg6YgUUSLFyHKkAqlCapFdSCPyLXIUOY1cQPqQ28ggMor8irxHMZSBslED1AJ1QLmoHxqKxqBz0XQ0D12AlqJr0Rq0Hj2AtqKn0UvodXQAfYqOY4DRMQ5mjNlhXIyHRWCJWBomxxZj5Vg1Vo81Yx1YN3YVG8CeYe8IJAKLgBPsCF6EEMJsgpCQR1hMWEOoJewjtBK6CFcJg4Qxwicik6hPtCV6EvnEeGI6sZBYRqwm7iEeIZ4lXicOE1+TSCQOyZLkTgohJZAySQtJa0jbSC2kU6Q+0hBpnEwm65Btyd7kCLKArCCXkbeQD5BPkvvJw+S3FDrFiOJMCaIkUqSUEko1ZT/lBKWfMkKZoKpRzame1AiqiDqfWkltoHZQL1OHqRM0dZolzZsWQ8ukLaPV0JppZ2n3aC/pdLoJ3YMeRZfQl9Jr6Afp5+mD9HcMDYYNg8dIYigZaxl7GacYtxkvmUymBdOXmchUMNcyG5lnmA+Yb1VYKvYqfBWRyhKVOpVWlX6V56pUVXNVP9V5qgtUq1UPq15WfaZGVbNQ46kJ1Bar1akdVbupNq7OUndSj1DPUV+jvl/9gvpjDbKGhUaghkijVGO3xhmNIRbGMmXxWELWclYD6yxrmE1iW7L57Ex2Bfsbdi97TFNDc6pmrGaRZp3mcc0BDsax4PA52ZxKziHODc57LQMtPy2x1mqtZq1+rTfaetq+2mLtcu0W7eva73VwnUCdLJ31Om0693UJuja6UbqFutt1z+o+02PreekJ9cr1Dund0Uf1bfSj9Rfq79bv0R83MDQINpAZbDE4Y/DMkGPoa5hpuNHwhOGoEctoupHEaKPRSaMnuCbuh2fjNXgXPmasbxxirDTeZdxrPGFiaTLbpMSkxeS+Kc2Ua5pmutG003TMzMgs3KzYrMnsjjnVnGueYb7ZvNv8jYWlRZzFSos2i8eW2pZ8ywWWTZb3rJhWPlZ5VvVW16xJ1lzrLOtt1ldsUBtXmwybOpvLtqitm63Edptt3xTiFI8p0in1U27aMez87ArsmuwG7Tn2YfYl9m32zx3MHBId1jt0O3xydHXMdmxwvOuk4TTDqcSpw+lXZxtnoXOd8zUXpkuQyxKXdpcXU22niqdun3rLleUa7rrStdP1o5u7m9yt2W3U3cw9xX2r+00umxvJXcM970H08PdY4nHM452nm6fC85DnL152Xlle+70eT7OcJp7WMG3I28Rb4L3Le2A6Pj1l+s7pAz7GPgKfep+Hvqa+It89viN+1n6Zfgf8nvs7+sv9j/i/4XnyFvFOBWABwQHlAb2BGoGzA2sDHwSZBKUHNQWNBbsGLww+FUIMCQ1ZH3KTb8AX8hv5YzPcZyya0RXKCJ0VWhv6MMwmTB7WEY6GzwjfEH5vpvlM6cy2CIjgR2yIuB9pGZkX+X0UKSoyqi7qUbRTdHF09yzWrORZ+2e9jvGPqYy5O9tqtnJ2Z6xqbFJsY+ybuIC4qriBeIf4RfGXEnQTJAntieTE2MQ9ieNzAudsmjOc5JpUlnRjruXcorkX5unOy553PFk1WZB8OIWYEpeyP+WDIEJQLxhP5aduTR0T8oSbhU9FvqKNolGxt7hKPJLmnVaV9jjdO31D+miGT0Z1xjMJT1IreZEZkrkj801WRNberM/ZcdktOZSclJyjUg1plrQr1zC3KLdPZisrkw3keeZtyhuTh8r35CP5c/PbFWyFTNGjtFKuUA4WTC+oK3hbGFt4uEi9SFrUM99m/ur5IwuCFny9kLBQuLCz2Lh4WfHgIr9FuxYji1MXdy4xXVK6ZHhp8NJ9y2jLspb9UOJYUlXyannc8o5Sg9KlpUMrglc0lamUycturvRauWMVYZVkVe9ql9VbVn8qF5VfrHCsqK74sEa45uJXTl/VfPV5bdra3kq3yu3rSOuk626s91m/r0q9akHV0IbwDa0b8Y3lG19tSt50oXpq9Y7NtM3KzQM1YTXtW8y2rNvyoTaj9nqdf13LVv2tq7e+2Sba1r/dd3vzDoMdFTve75TsvLUreFdrvUV99W7S7oLdjxpiG7q/5n7duEd3T8Wej3ulewf2Re/ranRvbNyvv7+yCW1SNo0eSDpw5ZuAb9qb7Zp3tXBaKg7CQeXBJ9+mfHvjUOihzsPcw83fmX+39QjrSHkr0jq/dawto22gPaG97+iMo50dXh1Hvrf/fu8x42N1xzWPV56gnSg98fnkgpPjp2Snnp1OPz3Umdx590z8mWtdUV29Z0PPnj8XdO5Mt1/3yfPe549d8Lxw9CL3Ytslt0utPa49R35w/eFIr1tv62X3y+1XPK509E3rO9Hv03/6asDVc9f41y5dn3m978bsG7duJt0cuCW69fh29u0XdwruTNxdeo94r/y+2v3qB/oP6n+0/rFlwG3g+GDAYM/DWQ/vDgmHnv6U/9OH4dJHzEfVI0YjjY+dHx8bDRq98mTOk+GnsqcTz8p+Vv9563Or59/94vtLz1j82PAL+YvPv655qfNy76uprzrHI8cfvM55PfGm/K3O233vuO+638e9H5ko/ED+UPPR+mPHp9BP9z7nfP78L/eE8/sl0p8zAAAAIGNIUk0AAHolAACAgwAA+f8AAIDpAAB1MAAA6mAAADqYAAAXb5JfxUYAABFkSURBVHja7J39kxxFGcc/Mzu795a75JLLezSQCAKFYDBWoVaBaImgVf6hllVKWZYIVUjxoryIFKhE3hIlQuDycpfLve3bjD/005neYe9uumd2t3dun6qpELK3N9397e/z2k8Hnd8cpOISAg1gXp6DwCH571lgCqjJ5wASoAO0gC3gDrAqz7r8fRuIqzxpUQVBsAAck+cocFjAMCPjDRy/OwG6AorbwC3gBrAMfCX/rzsBhj+yAJwBzgKngSVgepfF1Y+NBMZ8HZDntPHvTQHK58BnwFVgZZwnNRhTVXIYOA/cJ6CYzfx7bACh3wJTgDX6fV+Q+e5t4AvgY+BTYZUJYwxIZgUIDwk7TGeAkDgsLCUBJcmAZQo4J08L+B/wAfCh2CgTxihBTgKPAg+I0agXYlyMv9Bgk3UBx3uicibAcJBzwEVhiboBhoTxlZqApAtcBv4GfOTjmHxUJeeBHwgwQpnEdgWM5EDcYM0i9wHfEuZ4A7g0AUZ/OQ08AdxvTGJl3L8MK8TyBGIvnRUGeRW4MgFG6m7+CLiACkR1DPshoNoSi3EaCEOeBf4pALmxn4HxmLDEIdJo4yC9CJ/ZRAPkUVExrwNvjoo1RwWMJeBnwLdl4E0mogHSFHf3aZmfF1CBs8p7JReAn6ByFaMEhBmUCnaJTYyStRoyR68Af6kqY8wIS1wgzTkMY/FDw00MSHMeHePP2LBr9OdrMj814+cT47PDcJ2b8rufBr4BPI/KyVQGGMeAX6HC180BT2jNGFcbFWnUSa9bwBqwKU9TPtPNACOS2Mm0AHoOlYg7TJqUm5XPaaANyhbQ3/2gqODfM4Tg2DBUyQPAL2VymwNiBQ2GDio9fg2VyPoSuIlKn5cFxlBAcQw4DnxT/lww4i6dAc1lXb77ReCdcQbG42JPBJQfpKoZE3UTlay6LIbasG2XOWHD88C9wKIx5ngA447Ea3lpHIHxU+CHBlWXFZPQen8N+AQVMfxsgLvUVqaBe1DJvnPCLu2SVU0gv+dd4I8D2HQDAUYIPIPKc2yXSOF1+e5lVBLqkoDDZ1kCHpZnUcDbKRkcl8Tu2PYZGDWxJx41QFGEKRJhiAhVJfU2Kn3dGrP4xJzMyQUBSBksmhjg+AT4ndhS3gGjBvzCAEUZzNMQT+It4P0xBERWDqCivY8JWFolMaoJjm3fgPEs8L2S1EdDdtW7qLDwOtWSJbG/HjLc6jLiRP8Gnivj+8oCxo9RibAi6iMxWOIz4GVU5VOV5X7gSVTRcrPg3Gm18h7wh6Kbs4wA10VU/YTJFInDwBqid19B1Sd0qL58JOB/AviuEQNxBccW8Igw7MujBMZ9wFOiK4v461MSi/gTnpe8DUA2UaHuqxLzmS1oS21L/Oi2qOKhA2MJ+DlpSNjV5ZpCVVO/wJgUyg5I/gVcF1vtZAEjMhEb4ynZbE4bLSyww581gjdFvI43gd/uc1BoWQZ+LbGJ6QLf0xEv8RlUFntowHgSOEUaek4sH105/RLwZyp+3M9StlABq7dk47jML6KODqEy2uEwgPEgvQEsF1AkojrenuCgr8SyaV5HRXwDx7luoqrBLg4aGAeFLToOu9wExfPAPybrv6e8Ll5aZIDDFmAtMUZPDAoYgbhVBwy7wpYpEM/j0mTNc8ubwGuOzIE4BnWJNUWDAMYD4p662BX6d700AYWTvGHYHK4q5QwqV1MqMGYliKUrnWxfrC6De3+yxs7yKupowVQBcFxEVaCVBoyLYuG2HV5oSnz0v07WtpAkwrhXHZmjKy7w42UBQ9cUNB0GUke1A3h5sq6lSEtstDWJU9gao9pLOVsGML4vCLVVITXxyV9kcm6kTLktsR8c3VitAcIiwDiFKk9rOhqbr6HCshMpVy4DfyftAmDztFDnhM8XAcYF+YwtW9RRfSA+mKzhwOQtVDV85ACOGJXNrbkA4ySqNL7lEK9YY8gnp3aIu4S7PLUdnqjPU+/zNMSwbjCaw9dt8VQ6DiqljTrycM9OX75bwONhmaiO5WLUUKHuUSfFjktATtdWBjk3Rr/PZv+fLoyJUGnz5xhN2eE1cWEvYJeN1QB5WNRSkhcYi2K52g42QhWe+BDEaqAOBe12lLBIlVNieAajbNfwjuz8A9iVP7REK5yiz6HpnYBxv9Bk05ItusIWPmRLY8o/z9EPHKNu7rKFKsh5EvuqtxB1ov7zPFTaEE/ENpgVkZ4E8ykoNIxn1PIhqpaj5mBrfJM+NRv9gHEGdQ6zYzkxbVQhqm/RQioMCC0dmXtbI7SLqi6/Nw8wzjlMZgT8B/8ane4XxtCxDRfW6IqNEuwGjAOovL1tuV7X45hFMgTg+SBdMfpta2zawBF5djQ+Twm1tC0GXEe1G7jmISDiAS9e4CFrPII65WZjFE+hGrPc2IkxzuDWdfdj/G2ktl8YA/Eir2CfYOuiwuRBP2BMo05EdSz0cyCBrP96DIr9YF9kWaNlaYh2UGUVC/1UyRKqIMfGF66Je7rtOVskY8pILnITdT7luMVa6rqZ40iPL5Mxjjm6O76zRbzPWCNBHTJySckfzzJGIGrEphNdKGrkK0+BEZI2W9lrTDpqaxvF9LXpvW43ZVNZ3kGV/dWAbmRYpfNGUCvvxC/jb8+KDYkIxjkX+DAqRxQ7sJJvsoq6YWnJQp10xZtZAFY0MA6J8Wm7A77EX1lBpaXzyndkIrsVAEYiTH7U4v10Hc0hYEXbGAs5Kdek3iYjboQ+ANVTpd7l1x3YD9Shsrs2xkHDUAtyTuI6/jdHG3RcIvEYTLdQmde6xTvGwhh3gTHPzhfM7abHuhUERVWAsSmb97AFc8RiZ9R0z8wZWWSbC+dWKsoWVQFGLDGJIxbv2EVKFiPSusU4J7IC+VzV1Ai4pQN8tktuW45JlyvOhMIWNYsf1gUeG/vcvhgHWXcwQENgRjNGaGEvhKgQ+GZFGSOpEJg26c195WWNhgaGzQ/qQyvtioKiSsDYlnWKLNf3LjAS7GMY8YQxvAdGqwgw6o6MkUyA4XX6HVEjbbEjbdY30u6q7eDaFQZFlRhD11oklsCouQAjobpde6sKDBuNEANh5DBAHw7Z+MQYvotT3WtEbzFLVSZjmMCIKzauBEgixx+k4uCoiipxec9YA6Pj8IPhhDHGAhj6lL6tRui6ACOpKDBcGQPPgRE6jKsT0dsYJe9k1CeMMTaMUXNgjLYLMGLcWxiPiwVfFeMzcmCMu8BoWk6IBoZtt51xYAyolippyFrZrm9TM0bXYqD6dHujgsComirRmfO8wNCGaiskvfjehm5rFLtoxXfWqAowpi3HpYOXdxmjhV3RqC7w2e9eie8ya2zmICdjtIHtSBCyjSoCzatKavL5KknoCAyfjc857Iq8dUlFS+dKNlBFo3mRFaOarFRJZvD3yKGrRzLrMKYtINbAWLdEVld+aYPxv1ZbT6JuNuJiZ/iqRhrkT3hqTXBHT4hmDJtJ0UGuA6iDLeMuh0iPaNpK11N1Mi/q0eaC31hIogcYTdJ7MPICY6EiwDhlaaRljTUfgXEQtwKsDRMYLVRFcQP742zjHgE9ijqtZVvQonNGWx6OP5JNaxOfCgUDm/ovWm4bC563Pc/cmLutc6iLXVwbrICfB68WUMGtvGPSjHdH/3eUAYaNAaojoIuM5xmTRVRr7Dq9HfxtpG1sKJ/ksKVq1ABZ1TNgAuOOxDNs7AzdcOQLj+i0ITtG201mI7maGMzHRIWEuIX1tQW/ro01z9TIoqUa0SBf0zCKvvYPasK6OZHWFet3zqMJaqCuAu2QnqvQYXx9x4g+eWda7C7Js5se2hfaw3JxU7dMdJlyC9VVxtZtXfIIGDrer8P2M31Yrmt4Fa4L28bPxjHHsOt1YnYvSHYCxm2h37wNRLURegTVEKztETh2ctWCgsEpbVste2hb6R5ath5Wh0xbi2yJXlPAkfceNK1Opsj0ovYEGHuBxuUuMT2RX3jKFjZ32GlWWSfTvaDfRTY3M1ZtHunKSy3jzyU2g4qvRMKOvrWB0Juz6xDY+pqt1K+od9U0QiwWYlZsDZ9Yo2zRvU0/95AtjpNWa+WVQAz0W/0G2m/338S+s2wsL1fzzMYo69Hh78v4V7k2TdqK0nZMK/S54izahVq0vrLp3zQDHEsKXlERlAOKspmiA3yKn52ETspaunQ2vr6TvuwnW6SdZW2oSdsatxjttd1lAqMmdHsFP8Pf8/TmemzAvrZTmGG3e1evSwTNNvBTD1S28sqIgVHU+AzlO1aBq/h5w0KIumfEdTMs7/RzuwFjXVzXQ5YU1RFArcikjmrCXFRKYNhdmzJxPt9NfxT724xMI3p1N9drN/lKqMqlqum0gGvYhpqOSOoKpnCXoFaQ0be6HmGV3qSijzKLur+uWzZb5AHGukzSoiUqdSPR0wz/PpO2/M5QfPtpeZcG6f3tWs3ofElTnk3G46xMiLqmLHAA755skQcYJmvY6mytUjYYTU4hFiN6i+rJSWEMlwY2CerWiGQv9OwlW45xDb0jT1C9owajlEVUhLPjsB4hqubizl6fzNvOYFmscpegV4C6urExWdPCMofy+FyrzdrkvGMmLzA6pFdcubBGXcARTdbWWaYydoVL5PY60LzbTmWXx6YByqo8Lhe+dFBR0dNUt+nKIMXcWLZ2hVYhGzaut+0ifUV6p2fswBwHhAon4MgvkTDFFL3lerZlAtdsPBjbBWrRe2tiXnDoz3ZRhSQTcNgxxQx2FyWboAjEK7TyzlwW5zYqqmlriJrgmBe1Upus/Y7SEKaYdvRAtF2xhkP01tUYXDaCRy46LxEL+wyqEqo9wUGPTAurZpvTJJabvikMbx0ZdaXzruisNm5Zcm1zTAs4ZiZYuCvzMicuhiYZNf+l66YrouezaHShOu3KnkauddzHEkjg6kQBl9RUIYWKlYvGFdbFNz6Ke4pbn2E5JurpJtXsVb6XPbFEb6MTVwlR9TCFTsiVEXBaFSNyscCgNKgWDHBs7hNQzAtTRCVsiJqrsTkIYCAvEoo6KDI4nZU9IQNcpbpXYDRQlVdzlHOjg86aLlNCBVuZIeobohLmSwBHIOwxI5R4h+q0QNIbaEF2eBlqs0ZaWFTKPJUJjETsjYT05uekwHfp9zuCipjeZryv9AyFHQ6S3nNbFBS64myDks/0lJ3USoQ5YtkRppVchD0aYuDOi4rZGiMG0YCYJ80wd4yFdZ1nnfJaN+YcX4GhX/qmAQ4KvnRiTOKUAKQlu8Tniqu6AGLOmOcsiyYFmCIQFXuLAZQgDjINviI7/hDlHBc0Q+t18YLmUXUiW/LnqGs09XWls/KnPhxe5nsFhje4OsiBDFLWSEv8Qsqj/yRD07P01m42cS+StV2kuqgIXVtqskN3AL8vFkCsDxrhg5ZNVFj2sGF0UTJAtGWuqVsX+bbl6chTBCyhPBFpk/066dUPMNiLBEMZS98jheMIDGRA18Uin2MwxwiTPjq+YfxbbOzirvH3fu8SGBa/riwPjSfIqLfugFkpkA22ypCiwsMstYsNtC/gdhGwK1D05NYKjDnJgGxYHo1uynpn2MbSsGVTvIoFhne1RRmeAEN8Vw3kpthpQ2/LPari3I64WbOo4FWE//eXDjPu0RV3fGNUQB511fam7ArdSLaK96zZuqGbjOZop1fAQHbHGumdKY0xofyyAdE0NsrIxadzHvqmpSlhjwa9daVVA4MeW8snQPgIDIydo29CyAKkKqDQgNjyDRA+AyPLIBFpVLE2pmomMFz2lqhNrwugx+HIYEeMsZC0nUEdt1bPowBDIiBoCijGwvsap7Oksey0bWGOusEi4R6xi2EAgIxN1KY3JD9WMq6HjHVYe5s0f1GntzHKMOwSEwgxaU5G52XGVqpw+jw27BEMoIQZoIQ77PK8Yp6mM5vVm7mXynhPVWxLEPP1ELIGRjYRZj5ZEGTPgZpP5WMs/x8AyTKWkPmWc8gAAAAASUVORK5CYII=";
	
	@SuppressWarnings("deprecation")
	private void initAdvertisement() {
		// Registering the issue with the shared handler here happens before any poll asks that
		// handler for a view.
		adHandler = ADHandler.getInstance();
		if(mIssueId != null) {
			adHandler.initAdvertisement(getContext(), mIssueId);
		} else {
			Log.w(LOG_TAG, "issue id is null");
		}
		// Placeholder choice: an empty View when the request URL equals this constant or for issue
		// 10077, a bitmap decoded from RAW_IMAGE for issue 10051, otherwise the handler's default
		// view.
		if(N2GData.REQUEST_URL.equals("http://api.adservice.example/Sdk/RequestListener")) {
			defaultAdView = new View(getContext());
		} else if("10051".equals(mIssueId)) {
			try {
				// Decoding errors, including running out of memory, are printed and swallowed,
				// which leaves defaultAdView unassigned.
				byte[] rawData = Base64.decode(RAW_IMAGE, Base64.DEFAULT);
		
				Bitmap bitmap = BitmapFactory.decodeByteArray(rawData, 0, rawData.length);
				ImageView iv = new ImageView(getContext());
				iv.setImageBitmap(bitmap);
				defaultAdView = iv;
			} catch(OutOfMemoryError e) {
				e.printStackTrace();
			} catch(Exception e) {
				e.printStackTrace();
			}
			
		} else if("10077".equals(mIssueId)) {
			defaultAdView = new View(getContext());
		} else {
			defaultAdView = adHandler.getDefaultAdView(getContext());
		}
		addView(defaultAdView);
		// The placeholder is sized to its content and centered; these params are set after addView
		// and replace the defaults addView gave it.
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		defaultAdView.setLayoutParams(params);
	}
	/**
	 * A missing id shows a short error toast and requests nothing. A slot id such as "LD01" only
	 * sets isLoading and waits for showLoadingAD, while any other slot starts the poll
	 * immediately.
	 */
	private void getAdView() {
		if(mIssueId == null) {
			Toast.makeText(getContext(), "광고 송출 실패 (LGU+ SDK : ISSUE ID 누락)", Toast.LENGTH_SHORT).show();
		} else if(mSlotId == null) {
			Toast.makeText(getContext(), "광고 송출 실패 (LGU+ SDK : SLOT ID 누락)", Toast.LENGTH_SHORT).show();
		} else if(mSlotId.startsWith("LD")) {
			isLoading = true;
			if(N2GData.DEBUG) Log.d(LOG_TAG, "Loading advertisement requested.");
		} else {
			viewHandler.sendEmptyMessage(0);
		}
	}
	
	

	/**
	 * Uses a 5-second duration, inside the 1 to 10 range.
	 */
	public boolean showLoadingAD() {
		return showLoadingAD(5);
	}
	@SuppressWarnings("deprecation")
	public boolean showLoadingAD(int durationSec) {
		boolean result = true;
		
		if(isLoading) {
			if(durationSec < MIN_LOADING_AD_TIME)
				durationSec = MIN_LOADING_AD_TIME;
			else if(durationSec > MAX_LOADING_AD_TIME)
				durationSec = MAX_LOADING_AD_TIME;
			
			// Prefers the handler's in-memory slot, which only needs content. Without one, the
			// database is scanned for a matching slot that has content and is useable, and the
			// intro ad is started with the extra true argument.
			Slot slot = adHandler.getSlot(mIssueId, mSlotId);
			if(slot == null) {
				// Locking on Object.class serialises this database scan with any other code that
				// locks the same class object.
				synchronized(Object.class) {
					AdDBAdapter adapter = new AdDBAdapter(getContext());
					adapter.open();
					for(Slot item : adapter.getSlotObjectByIssue(mIssueId)) {
						if(mSlotId.equals(item.getSlotID())) {
							if(item.hasContent() && item.isUseable()) {
								if(N2GData.DEBUG) Log.d(LOG_TAG, "Loading advertisement (Database)");
								adHandler.startIntroAd(mIssueId, mSlotId, durationSec, true);
								adapter.close();
								return result;
							}
						}
					}
					// Closes the adapter when no matching usable slot was found; the match path
					// closes it before returning.
					adapter.close();
				}
			} else {
				if(slot.hasContent()) {
					if(N2GData.DEBUG) Log.d(LOG_TAG, "Loading advertisement (Real-time)");
					adHandler.startIntroAd(mIssueId, mSlotId, durationSec);
					return result;
				}
			}
			// Reached when neither source had content, and the method then returns false.
			if(N2GData.DEBUG) Log.d(LOG_TAG, "Loading advertisement content is null.");
		}
		return false;
	}
	/**
	 * Asks ADHandler directly instead of checking children, so it can be true before the poll has
	 * installed the view.
	 */
	public boolean hasContents() {
		View view = adHandler.getAdView(getContext(), mIssueId, mSlotId);
		return view != null;
	}
	@SuppressWarnings("deprecation")
	public boolean isAdShown() {
		// The poll replaces the default view with the ad, so the ad shows once the default view is
		// no longer a child.
		return defaultAdView.getParent() != this;
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Dropping queued poll messages stops polling once the view leaves the window; nothing
		// restarts it if the view is attached again.
		viewHandler.removeMessages(0);
	}
	
	/**
	 * If the ad already loaded, the new listener receives onSucceed straight away so it doesn't
	 * miss the event.
	 */
	public void setOnAdListener(OnAdListener listener) {
		mListener = listener;
		if(isLoaded)
			mListener.onSucceed(mIssueId, mSlotId);
	}
	
	/**
	 * onLoading is called on each failed poll, and its return value decides whether polling
	 * continues. onSucceed is called when the poll installs the ad view, and again from
	 * setOnAdListener for a listener set afterwards.
	 */
	public interface OnAdListener {
		public void onSucceed(String ad_issue_id, String ad_slot_id);
		public boolean onLoading(String ad_issue_id, String ad_slot_id);
	}
	/**
	 * Manual counterpart of the automatic start. It acts only when auto control is off, and only
	 * on child 0 when that child is a N2GZoomView, which holds once the poll has installed the ad.
	 */
	public void startOperation() {
		if(!autoControll) {
        	int count = getChildCount();
        	if(count > 0) {
        		View v = getChildAt(0);
        		if(v instanceof N2GZoomView) {
        			((N2GZoomView) v).startOperation();
        		}
        	}
		}
	}
	/**
	 * Same conditions as startOperation, calling stopOperation on the zoom view instead.
	 */
	public void stopOperation() {
		if(!autoControll) {
        	int count = getChildCount();
        	if(count > 0) {
        		View v = getChildAt(0);
        		if(v instanceof N2GZoomView) {
        			((N2GZoomView) v).stopOperation();
        		}
        	}
		}
	}
	
}
