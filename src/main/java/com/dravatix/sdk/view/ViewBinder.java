/*
 * Builds Android view trees from XML layout files on disk, for ad slots and paged content.
 * getViewBySlot, getViewByPath and getView each open the file, create a fresh Parser tied to that
 * file's location, and let it pull XML tokens one by one into a stack of open containers rooted at
 * an N2GZoomView. One helper per element type turns that element's attributes into a configured
 * view, and several helpers also consume the element's nested tags, so the main loop never sees
 * those tokens. Background images missing at build time go to a shared static Handler that retries
 * them for a limited time. getComicBackground reuses the Parser only to pull a comic background
 * path.
 */
package com.dravatix.sdk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.dravatix.sdk.N2GUtils;
import com.dravatix.sdk.ad.Campaign;
import com.dravatix.sdk.ad.OnAdClickListener;
import com.dravatix.sdk.ad.OnAdImpressionListener;
import com.dravatix.sdk.ad.Slot;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ViewBinder {
	/**
	 * Passed to every view this binder creates, and read in getViewBySlot for the current screen
	 * orientation.
	 */
	private Context mContext;
	/**
	 * Optional; when non-null it is set on each root N2GZoomView that parse creates, so every page
	 * built by this binder reports to the same listener.
	 */
	private N2GZoomView.OnScaleDownListener scaleListener;

	public ViewBinder(Context mContext) {
		this(mContext, null);
	}

	public ViewBinder(Context mContext, N2GZoomView.OnScaleDownListener listener) {
		super();
		this.mContext = mContext;
		this.scaleListener = listener;
	}

	/**
	 * Pairs a resource file path with the view waiting for it; carried in Message.obj to
	 * resourceHandler.
	 */
	private class ImageHolder {
		public String path;
		public View view;
	}

	/**
	 * Shared by all ViewBinder instances. The no-argument Handler constructor binds to the Looper
	 * of the thread that initializes this class, so the retries below decode images and update
	 * views on that thread.
	 */
	private static Handler resourceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Object obj = msg.obj;
			// arg1 counts attempts: getRelativeLayout sends the first message with arg1 0 after
			// 1000 ms, each miss reposts with arg1 + 1, and a message with arg1 11 is dropped,
			// giving at most 11 checks about a second apart. Messages whose obj is not an
			// ImageHolder are ignored.
			if (null != obj && obj instanceof ImageHolder && 10 >= msg.arg1) {
				ImageHolder holder = (ImageHolder) obj;
				File ff = new File(holder.path);
				if (ff.exists()) {
					Bitmap btmap = null;
					// Image views get a decoded bitmap. On OutOfMemoryError the decode is retried
					// at inSampleSize 2 (half width and height, a quarter of the pixels), then at
					// 4, and the view is left unchanged if the third attempt also fails.
					if (holder.view instanceof ImageView) {
						try {
							btmap = BitmapFactory.decodeFile(ff
									.getAbsolutePath());
							((ImageView) holder.view).setImageBitmap(btmap);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							if (null != btmap) {
								btmap.recycle();
							}
							try {
								BitmapFactory.Options opt = new BitmapFactory.Options();
								opt.inSampleSize = 2;
								btmap = BitmapFactory.decodeFile(
										ff.getAbsolutePath(), opt);
								((ImageView) holder.view).setImageBitmap(btmap);
							} catch (OutOfMemoryError ee) {
								ee.printStackTrace();
								if (null != btmap) {
									btmap.recycle();
								}
								try {
									BitmapFactory.Options opt = new BitmapFactory.Options();
									opt.inSampleSize = 4;
									btmap = BitmapFactory.decodeFile(
											ff.getAbsolutePath(), opt);
									((ImageView) holder.view)
											.setImageBitmap(btmap);
								} catch (OutOfMemoryError eee) {

								}
							}
						}
					} else {
						// Any other view gets the file as its background drawable; errors thrown
						// while decoding are swallowed.
						try {
							Drawable d = Drawable.createFromPath(ff
									.getAbsolutePath());
							holder.view.setBackgroundDrawable(d);
						} catch (OutOfMemoryError e) {

						} catch (Exception e) {

						}
					}
				} else {
					// resource not there yet: retry later
					Message m = new Message();
					m.obj = msg.obj;
					m.what = msg.what;
					// A new Message is posted instead of msg itself, because the Looper recycles
					// msg once handleMessage returns; the incremented arg1 is what bounds the
					// retries.
					m.arg1 = msg.arg1 + 1;
					this.sendMessageDelayed(m, 1000);
				}
			}
		}
	};

	/**
	 * Picks uniformly at random among the slot's campaigns that are usable and have content, and
	 * builds that campaign's page with impression and click tracking on. Returns null for a null
	 * slot, when no campaign qualifies, or when neither layout file exists, because getViewByPath
	 * returns null for a missing file.
	 */
	public View getViewBySlot(Slot s) {
		View rtnView = null;
		if (null != s) {
			ArrayList<Campaign> arrCampaign = new ArrayList<Campaign>();
			for (Campaign ca : s.getCampaigns()) {
				if (ca.isUsable() && ca.hasContent()) {
					arrCampaign.add(ca);
				}
			}
			int caSize = arrCampaign.size();
			if (caSize > 0) {
				Random rand = new Random();
				int index = rand.nextInt(caSize);
				String infoFile = "adinfo.xml";
				// Landscape prefers adinfo_h.xml; every other orientation uses adinfo.xml.
				if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					infoFile = "adinfo_h.xml";
				}
				// The file name is appended without a separator, so getPagePath must end with one;
				// for example "pages/c1/" in landscape gives "pages/c1/adinfo_h.xml".
				String path = arrCampaign.get(index).getPagePath() + infoFile;
				File infoFileF = new File(path);
				if (infoFileF.exists()) {
					rtnView = getViewByPath(path, true);
				} else {
					// Falls back to the other orientation's file: "adinfo_h.xml" becomes
					// "adinfo.xml" and the reverse. The fallback is tried without an existence
					// check, so if it is missing too, getViewByPath returns null.
					if (path.endsWith("_h.xml")) {
						path = path.replace("_h.xml", ".xml");
					} else {
						path = path.replace(".xml", "_h.xml");
					}
					rtnView = getViewByPath(path, true);
				}
			}
		}
		return rtnView;
	}

	/**
	 * Returns mPath + "/resources/" + the background attribute of the first ComicLayout element
	 * that has one. Returns null when the file is missing, no such element exists, or reading
	 * fails; errors are printed, not thrown.
	 */
	public String getComicBackground(String path) {
		String background = null;
		File ff = new File(path);
		if (null != ff && ff.exists()) {
			Parser parser = new Parser(mContext, path);
			XmlPullParser xPullParser;
			try {
				// Failures creating the parser land in the outer catch; I/O and parse errors land
				// in the inner one, whose finally closes the stream on every path.
				xPullParser = XmlPullParserFactory.newInstance().newPullParser();
				InputStream input = null;
				try {
					input = new FileInputStream(ff.getAbsolutePath());
					xPullParser.setInput(input, "UTF-8");
					background = parser.parseComicBackground(xPullParser);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (null != input) {
						try {
							input.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			}
		}
		return background;
	}

	/**
	 * Same as getViewByPath(path): the tree is built with tracking off.
	 */
	public View getView(String path) {
		return getViewByPath(path);
	}

	public View getViewByPath(String path) {
		return getViewByPath(path, false);
	}

	/**
	 * Builds the view tree for the layout at path. needTrace marks the root as an advertisement
	 * with an impression listener and gives image views a click listener, both keyed by the
	 * allotment id. Returns the root N2GZoomView, or null when the file is missing or parse
	 * throws.
	 */
	public View getViewByPath(String path, boolean needTrace) {
		View rtnView = null;
		File ff = new File(path);
		if (null != ff && ff.exists()) {
			Parser parser = new Parser(mContext, path);
			XmlPullParser xPullParser;
			try {
				xPullParser = XmlPullParserFactory.newInstance().newPullParser();
				InputStream input = null;
				try {
					input = new FileInputStream(ff.getAbsolutePath());
					xPullParser.setInput(input, "UTF-8");
					// Any exception from parse is caught here, so a half-built tree is discarded
					// and the method returns null.
					rtnView = parser.parse(xPullParser, needTrace);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (null != input) {
						try {
							input.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (XmlPullParserException e1) {
				e1.printStackTrace();
			}
		}
		return rtnView;
	}

	/**
	 * Single-use builder for one layout file. It holds the file location, the resource directory
	 * derived from it, and the container stack used while parsing. getViewByPath and
	 * getComicBackground each create a new one per call.
	 */
	private class Parser {

		private Context mContext;
		/**
		 * Grandparent directory of the content file. Resources are read from mPath +
		 * "/resources/", and its last path segment is the allotment id. Example: content
		 * "root/a1/page/adinfo.xml" gives mPath ".../root/a1" and id "a1".
		 */
		private String mPath;
		/**
		 * The layout file itself, handed to the N2GZoomView root.
		 */
		private String contentPath;
		private ArrayList<ViewGroup> hierarchy;

		public Parser(Context ct, String path) {
			this.mContext = ct;
			this.contentPath = path;
			File rootPath = new File(this.contentPath);
			// If the content file has no grandparent, getParentFile returns null; the
			// NullPointerException is printed and mPath stays null.
			try {
				mPath = rootPath.getParentFile().getParentFile()
						.getAbsolutePath();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Name of the mPath directory; it keys the impression and click listeners when tracing is
		 * on.
		 */
		private String getAllotmentId() {
			File f = new File(mPath);
			return f.getName();
		}

		/**
		 * Pulls tokens until END_DOCUMENT and returns the root. Only the first RelativeLayout or
		 * ComicLayout is attached to the root directly. Every later element goes into the
		 * container on top of hierarchy, so each element other than those two needs an open
		 * container; otherwise the lookup on the empty stack throws out of parse.
		 */
		public View parse(XmlPullParser xPullParser, boolean needTrace)
				throws Exception {
			// hierarchy is a stack of containers that are currently open. Child elements are added
			// to the top entry. It is pushed on the start of RelativeLayout, MobiExpandImageView
			// and AutoSpreadView, and popped on their end.
			hierarchy = new ArrayList<ViewGroup>();
			// Stays true until the first RelativeLayout or ComicLayout is attached to fatherView;
			// after that, every view is nested through the stack.
			boolean first = true;
			// Root of every tree built here; it receives the scale listener, the optional
			// advertisement tracking and any Popup alert.
			N2GZoomView fatherView = new N2GZoomView(mContext, contentPath);
			if (null != scaleListener) {
				fatherView.setOnScaleDownListener(scaleListener);
			}
			if (needTrace) {
				fatherView.setAdvertisement(true);
				fatherView.setOnAdImpressionListener(new OnAdImpressionListener(
						getAllotmentId()));
			}
			while (true) {
				// nextToken also reports text, comments and other non-tag tokens, whose name is
				// usually null; tagName is dereferenced only in the START_TAG and END_TAG
				// branches.
				int type = xPullParser.nextToken();
				if (type == XmlPullParser.END_DOCUMENT) {
					break;
				}
				String tagName = xPullParser.getName();
				switch (type) {
				case XmlPullParser.START_TAG:
					if (tagName.equals(RelativeLayout)) {
						View view = getRelativeLayout(xPullParser);
						if (first) {
							first = false;
							fatherView.addView(view);
						} else {
							hierarchy.get(hierarchy.size() - 1).addView(view);
						}
						// For scrolling wrappers, the inner N2GRelativeLayout that
						// getRelativeLayout added as child 0 is pushed, so children scroll with
						// the content; a plain layout is pushed itself. In every case the matching
						// RelativeLayout end tag pops exactly one entry.
						if (view instanceof ScrollView) {
							hierarchy.add((ViewGroup) ((ScrollView) view)
									.getChildAt(0));
						} else if (view instanceof HorizontalScrollView) {
							hierarchy.add((ViewGroup) ((HorizontalScrollView) view)
									.getChildAt(0));
						} else if (view instanceof N2GScrollRelativeLayout) {
							hierarchy.add((ViewGroup) ((N2GScrollRelativeLayout) view)
									.getChildAt(0));
						} else {
							hierarchy.add((ViewGroup) view);
						}
					} else if (tagName.equals(MobiImageView)
							|| tagName.equals("AnimationView")) {
						// getMobiImageView consumes the element's AnimationType children and its
						// own end tag through getAnimationSet, so the loop resumes after the whole
						// image element.
						N2GImageView imageView = getMobiImageView(fatherView,
								xPullParser);
						if (needTrace) {
							imageView
									.setOnAdClickListener(new OnAdClickListener(
											getAllotmentId()));
						}
						hierarchy.get(hierarchy.size() - 1).addView(imageView);
					} else if (tagName.equals(AudioPlayerView)) {
						hierarchy.get(hierarchy.size() - 1).addView(
								getAudioPlayerView(fatherView, xPullParser));
					} else if (tagName.equals(PlayButton)) {
						hierarchy.get(hierarchy.size() - 1).addView(
								getPlayButton(fatherView, xPullParser));
					} else if (tagName.equals(PauseButton)) {
						hierarchy.get(hierarchy.size() - 1).addView(
								getPauseButton(fatherView, xPullParser));
					} else if (tagName.equals(StopButton)) {
						hierarchy.get(hierarchy.size() - 1).addView(
								getStopButton(fatherView, xPullParser));
					} else if (tagName.equals(PlayProgress)) {
						hierarchy.get(hierarchy.size() - 1).addView(
								getPlayProgress(fatherView, xPullParser));
					} else if (tagName.equals(MobiSurfaceView)) {
						hierarchy.get(hierarchy.size() - 1).addView(
								getMobiSurfaceView(xPullParser));
					} else if (tagName.equals(MobiExpandImageView)) {
						// getView returns null here, so a null entry is pushed; it keeps the stack
						// balanced with the MobiExpandImageView end tag, which pops one entry.
						hierarchy.add((RelativeLayout) (getView(xPullParser)));
					} else if (tagName.equals(MobiWebView)) {
						hierarchy.get(hierarchy.size() - 1).addView(
								getMobiWebView(xPullParser));
					} else if (tagName.equals(Gallery)) {
						hierarchy.get(hierarchy.size() - 1).addView(
								getGalleryView(xPullParser));
					} else if (tagName.equals(PageControlView)) {
						hierarchy.get(hierarchy.size() - 1).addView(
								getPageControlView(xPullParser));
					} else if (tagName.equals(FrameAnimation)) {
						hierarchy.get(hierarchy.size() - 1).addView(
								getFrameAnimationView(xPullParser));
					} else if (tagName.equals(ComicLayout)) {
						// getComicLayout reads its MobiComicView children and stops after the
						// ComicLayout end tag, so a comic is never pushed as a container, even
						// when it is the first element.
						if (first) {
							first = false;
							fatherView.addView(getComicLayout(xPullParser));
						} else {
							hierarchy.get(hierarchy.size() - 1).addView(
									getComicLayout(xPullParser));
						}
					}
					else if (tagName.equals(MobiVRView)
                            || tagName.equals(VR)
                            || tagName.equals(MobiGestureAnimation)) {
                        // Three tag names build the same gesture animation view.
                        hierarchy.get(hierarchy.size() - 1).addView(
                                getMobiGestureAnimationView(xPullParser));
                    } else if (tagName.equals(MobiScratchView)) {
						hierarchy.get(hierarchy.size() - 1).addView(
								getMobiScratchView(xPullParser));
					} else if (tagName.equals(Popup)) {
						// Popup adds no view. getN2GAlert reads its PopupButton children through
						// the Popup end tag, and the resulting alert is stored on the root.
						fatherView.setAlert(getN2GAlert(xPullParser));
					} else if (tagName.equals(AutoSpreadView)) {
						View autoSpreadView = getAutoSpreadView(xPullParser);
						hierarchy.get(hierarchy.size() - 1).addView(
								autoSpreadView);
						// An AutoSpreadView's children go into the N2GRelativeLayout that
						// getAutoSpreadView adds as its first child, until its end tag pops it.
						hierarchy.add((ViewGroup) ((ViewGroup) autoSpreadView)
								.getChildAt(0));
					} else {
						// Unrecognised start tags add nothing, but their child elements are still
						// visited and go into the current container.
						getView(xPullParser);
					}
					break;
				case XmlPullParser.END_TAG:
					// Only container end tags pop. End tags of leaf elements change nothing, and
					// image, comic and popup end tags are normally consumed by their helpers
					// before reaching here.
					if (tagName.equals(RelativeLayout)) {
						hierarchy.remove(hierarchy.size() - 1);
					} else if (tagName.equals(MobiExpandImageView)
							|| tagName.equals(AutoSpreadView)) {
						hierarchy.remove(hierarchy.size() - 1);
					}
					break;
				default:
					break;
				}
			}
			return fatherView;
		}

		/**
		 * Stops at the first ComicLayout start tag that has a background attribute: the inner
		 * break leaves the switch, and the break after the switch leaves the loop. Every other
		 * token, including a ComicLayout without background, continues the scan.
		 */
		public String parseComicBackground(XmlPullParser xPullParser)
				throws Exception {
			String background = null;
			hierarchy = new ArrayList<ViewGroup>();
			while (true) {
				int type = xPullParser.nextToken();
				if (type == XmlPullParser.END_DOCUMENT) {
					break;
				}
				String tagName = xPullParser.getName();
				switch (type) {
				case XmlPullParser.START_TAG:
					if (tagName.equals(ComicLayout)) {
						background = xPullParser.getAttributeValue(
								null, "background");
						if (null != background) {
							background = mPath + "/resources/" + background;
							break;
						}
					}
					continue;
				default:
					continue;
				}
				break;
			}
			return background;
		}

		private View getView(XmlPullParser xPullParser) {// 未定义的Tag，不追加
			return null;
		}

		/**
		 * "left" or "right" gives a horizontal view; any other non-empty direction gives a
		 * vertical one. direction must be present, because every later setter casts
		 * autoSpreadView. duration and offset default to 0 and must be integers when given. fadein
		 * and bgvisible follow Boolean.parseBoolean, so only "true" in any letter case turns them
		 * on.
		 */
		private View getAutoSpreadView(XmlPullParser xPullParser) {
			View autoSpreadView = null;
			String direction = xPullParser.getAttributeValue(
					null, "direction");
			if (!TextUtils.isEmpty(direction)) {
				if (direction.equals("left") || direction.equals("right")) {
					autoSpreadView = new N2GHorizontalAutoSpreadView(mContext);
				} else {
					autoSpreadView = new N2GVerticalAutoSpreadView(mContext);
				}
				((IN2GAutoSpreadView) autoSpreadView).setDirection(direction);
			}
			String bgcolor = xPullParser.getAttributeValue(
					null, "bgcolor");
			if (!TextUtils.isEmpty(bgcolor)) {
				((IN2GAutoSpreadView) autoSpreadView).setBgColor(bgcolor);
			}
			int duration = (xPullParser.getAttributeValue(null,
					"duration") == null) ? 0 : Integer.parseInt(xPullParser
					.getAttributeValue(null, "duration"));
			((IN2GAutoSpreadView) autoSpreadView).setDuration(duration);
			int offset = (xPullParser.getAttributeValue(null,
					"offset") == null) ? 0 : Integer.parseInt(xPullParser
					.getAttributeValue(null, "offset"));
			((IN2GAutoSpreadView) autoSpreadView).setOffset(offset);
			boolean fadein = (xPullParser.getAttributeValue(null,
					"fadein") == null) ? false : Boolean
					.parseBoolean(xPullParser.getAttributeValue(
							null, "fadein"));
			((IN2GAutoSpreadView) autoSpreadView).setFadeIn(fadein);
			boolean bgvisible = (xPullParser.getAttributeValue(null,
					"bgvisible") == null) ? false : Boolean
					.parseBoolean(xPullParser.getAttributeValue(
							null, "bgvisible"));
			((IN2GAutoSpreadView) autoSpreadView).setBgVisible(bgvisible);
			applyLayoutParams(autoSpreadView, xPullParser);
			// This N2GRelativeLayout becomes child 0, which parse pushes so nested elements land
			// inside it.
			N2GRelativeLayout rl = new N2GRelativeLayout(mContext);
			((ViewGroup) autoSpreadView).addView(rl);
			return autoSpreadView;
		}

		/**
		 * Picks the container type: scrollrand="true" wins, then vscrollmode="true", then
		 * hscrollmode="true". Each of these wraps a fresh N2GRelativeLayout as child 0 and takes
		 * the x/y/w/h layout on the wrapper. Without any of them, a plain N2GRelativeLayout is
		 * returned. Example: vscrollmode and hscrollmode both "true" give only vertical scrolling.
		 */
		private View getRelativeLayout(XmlPullParser xPullParser) {
			View view = null;
			N2GRelativeLayout relativeLayout = null;
			String canScrollRand = xPullParser.getAttributeValue(
					null, "scrollrand");
			if ("true".equals(canScrollRand)) {
				view = new N2GScrollRelativeLayout(mContext);
				applyLayoutParams(view, xPullParser);
				relativeLayout = new N2GRelativeLayout(mContext);
				((ViewGroup) view).addView(relativeLayout);
			} else {
				String canScrollVertical = xPullParser.getAttributeValue(
						null, "vscrollmode");
				String canScrollHorizontal = xPullParser.getAttributeValue(
						null, "hscrollmode");
				if ("true".equals(canScrollVertical)) {
					view = new N2GScrollView(mContext);
					applyLayoutParams(view, xPullParser);
					relativeLayout = new N2GRelativeLayout(mContext);
					((ViewGroup) view).addView(relativeLayout);
				} else if ("true".equals(canScrollHorizontal)) {
					view = new N2GHorizontalScrollView(mContext);
					applyLayoutParams(view, xPullParser);
					relativeLayout = new N2GRelativeLayout(mContext);
					((ViewGroup) view).addView(relativeLayout);
				}
			}
			if (null == view) {
				view = new N2GRelativeLayout(mContext);
				applyLayoutParams(view, xPullParser);
			}
			String index = xPullParser.getAttributeValue(null,
					"index");
			// index and hidden apply only to views implementing IN2GView, and hidden is honoured
			// only when index is also present.
			if (null != index && view instanceof IN2GView) {
				((IN2GView) view).setIndex(index);
			}
			String isHidden = xPullParser.getAttributeValue(
					null, "hidden");
			if (null != index && "true".equals(isHidden)
					&& view instanceof IN2GView) {
				((IN2GView) view).setHidden(true);
			}
			// The background goes on the view returned here, which for scroll modes is the
			// wrapper, not the inner layout.
			String bg = xPullParser.getAttributeValue(null,
					"background");
			if (null != bg) {
				File res = new File(mPath + "/resources/" + bg);
				if (res.exists()) {
					try {
						Drawable d = Drawable
								.createFromPath(res.getAbsolutePath());
						view.setBackgroundDrawable(d);
						// large backgrounds are drawn in software
						if (d.getIntrinsicWidth() >= 2048
								|| d.getIntrinsicHeight() >= 2048) {
							try {
								view.setLayerType(View.LAYER_TYPE_SOFTWARE,
										null);
							} catch (Exception e) {
							} catch (Error e) {
							}
						}
					} catch (OutOfMemoryError e) {
					} catch (Exception e) {
					}
				} else {
					// A missing file is not treated as an error: it is queued on resourceHandler,
					// which checks for it about once a second and sets it as the background if it
					// appears.
					ImageHolder holder = new ImageHolder();
					holder.view = view;
					holder.path = res.getAbsolutePath();
					Message m = new Message();
					m.what = 0;
					m.obj = holder;
					m.arg1 = 0;
					resourceHandler.sendMessageDelayed(m, 1000);
				}
			}
			return view;
		}

		/**
		 * With toggleimage, background and toggleimage form a selector; otherwise the background
		 * is loaded as a bitmap through N2GUtils.getBitmap, relative to mPath. hidden and autoplay
		 * are set only by the exact string "true".
		 */
		private N2GImageView getMobiImageView(N2GZoomView fatherView,
				XmlPullParser xPullParser) {
			N2GImageView imageView = new N2GImageView(mContext, mPath);
			applyLayoutParams(imageView, xPullParser);
			String background = xPullParser.getAttributeValue(
					null, "background");
			String toggleImage = xPullParser.getAttributeValue(
					null, "toggleimage");
			if (null != background) {
				if (null != toggleImage) {
					imageView.setToggleImage(toggleImage);
					imageView.setSelector(background, null, toggleImage);
				} else {
					imageView.setImageBitmap(N2GUtils.getBitmap(mPath,
							background));
				}
			}
			String action = xPullParser.getAttributeValue(null,
					"action");
			if (null != action) {
				imageView.setAction(action);
			}
			String source = xPullParser.getAttributeValue(null,
					"source");
			if (null != source) {
				imageView.setSource(source);
			}
			String target = xPullParser.getAttributeValue(null,
					"target");
			if (null != target) {
				imageView.setTarget(target);
			}
			String index = xPullParser.getAttributeValue(null,
					"index");
			if (null != index) {
				imageView.setIndex(index);
			}
			String isHidden = xPullParser.getAttributeValue(
					null, "hidden");
			if (null != isHidden && "true".equals(isHidden)) {
				imageView.setHidden(true);
			}
			String isAutoPlay = xPullParser.getAttributeValue(
					null, "autoplay");
			if (null != isAutoPlay && "true".equals(isAutoPlay)) {
				imageView.setAutoPlay(true);
			}
			String animationType = xPullParser.getAttributeValue(
					null, "animationType");
			// A single animationType attribute gives one animation. If the element also contains
			// AnimationType children, the set from getAnimationSet replaces it.
			if (null != animationType) {
				imageView.setAnimation(getAnimation(xPullParser, animationType));
			}
			String restart = xPullParser.getAttributeValue(
					null, "restart");
			if (null != restart) {
				imageView.setRestartValue(restart);
			}
			// getAnimationSet advances the parser past the nested AnimationType elements. Every
			// attribute of this tag must therefore be read before this call.
			Animation animationSet = getAnimationSet(imageView, xPullParser);
			if (null != animationSet) {
				imageView.setAnimation(animationSet);
			}

			return imageView;
		}

		/**
		 * A background bitmap is stretched with FIT_XY to the view's bounds; autoplay needs the
		 * exact string "true".
		 */
		private N2GAudioPlayerView getAudioPlayerView(N2GZoomView fatherView,
				XmlPullParser xPullParser) {
			N2GAudioPlayerView audioPlayerView = new N2GAudioPlayerView(
					mContext, mPath);
			applyLayoutParams(audioPlayerView, xPullParser);
			String background = xPullParser.getAttributeValue(
					null, "background");
			if (null != background) {
				audioPlayerView.setScaleType(ImageView.ScaleType.FIT_XY);
				audioPlayerView.setImageBitmap(N2GUtils.getBitmap(mPath,
						background));
			}
			String isAutoPlay = xPullParser.getAttributeValue(
					null, "autoplay");
			if (null != isAutoPlay && "true".equals(isAutoPlay)) {
				audioPlayerView.setAutoPlay(true);
			}
			String source = xPullParser.getAttributeValue(null,
					"source");
			if (null != source) {
				audioPlayerView.setSource(source);
			}
			return audioPlayerView;
		}

		/**
		 * With selectimage, background and selectimage form a selector; otherwise the background
		 * bitmap is wrapped in a BitmapDrawable and set as the button's background. getPauseButton
		 * and getStopButton follow the same rules.
		 */
		private N2GPlayButton getPlayButton(N2GZoomView fatherView,
				XmlPullParser xPullParser) {
			N2GPlayButton playButton = new N2GPlayButton(mContext, mPath);
			applyLayoutParams(playButton, xPullParser);
			String background = xPullParser.getAttributeValue(
					null, "background");
			String selectImage = xPullParser.getAttributeValue(
					null, "selectimage");
			if (null != background) {
				if (null != selectImage) {
					playButton.setSelector(background, null, selectImage);
				} else {
					Bitmap bitmap = N2GUtils.getBitmap(mPath, background);
					BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
					playButton.setBackgroundDrawable(bitmapDrawable);
				}
			}
			return playButton;
		}

		private N2GPauseButton getPauseButton(N2GZoomView fatherView,
				XmlPullParser xPullParser) {
			N2GPauseButton pauseButton = new N2GPauseButton(mContext, mPath);
			applyLayoutParams(pauseButton, xPullParser);
			String background = xPullParser.getAttributeValue(
					null, "background");
			String selectImage = xPullParser.getAttributeValue(
					null, "selectimage");
			if (null != background) {
				if (null != selectImage) {
					pauseButton.setSelector(background, null, selectImage);
				} else {
					Bitmap bitmap = N2GUtils.getBitmap(mPath, background);
					BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
					pauseButton.setBackgroundDrawable(bitmapDrawable);
				}
			}
			return pauseButton;
		}

		private N2GStopButton getStopButton(N2GZoomView fatherView,
				XmlPullParser xPullParser) {
			N2GStopButton stopButton = new N2GStopButton(mContext, mPath);
			applyLayoutParams(stopButton, xPullParser);
			String background = xPullParser.getAttributeValue(
					null, "background");
			String selectImage = xPullParser.getAttributeValue(
					null, "selectimage");
			if (null != background) {
				if (null != selectImage) {
					stopButton.setSelector(background, null, selectImage);
				} else {
					Bitmap bitmap = N2GUtils.getBitmap(mPath, background);
					BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
					stopButton.setBackgroundDrawable(bitmapDrawable);
				}
			}
			return stopButton;
		}

		private N2GPlayProgress getPlayProgress(N2GZoomView fatherView,
				XmlPullParser xPullParser) {
			N2GPlayProgress playProgress = new N2GPlayProgress(mContext);
			applyLayoutParams(playProgress, xPullParser);
			return playProgress;
		}

		/**
		 * fullscreen and controller expect "yes", while hidden, autoplay and fillAfter expect
		 * "true". A malformed repeatcount is printed and left unset.
		 */
		private N2GSurfaceView getMobiSurfaceView(XmlPullParser xPullParser) {
			final N2GSurfaceView view = new N2GSurfaceView(mContext, mPath);
			applyLayoutParams(view, xPullParser);

			String fullscreen = xPullParser.getAttributeValue(
					null, "fullscreen");
			if (null != fullscreen && "yes".equals(fullscreen)) {
				view.setFullScreen(true);
			}

			String controller = xPullParser.getAttributeValue(
					null, "controller");
			if (null != controller && "yes".equals(controller)) {
				view.setController(true);
			}

			String index = xPullParser.getAttributeValue(null,
					"index");
			if (null != index) {
				view.setIndex(index);
			}
			String isHidden = xPullParser.getAttributeValue(
					null, "hidden");
			if (null != isHidden && "true".equals(isHidden)) {
				view.setHidden(true);
			}
			String autoPlay = xPullParser.getAttributeValue(
					null, "autoplay");
			if (null != autoPlay && "true".equals(autoPlay)) {
				view.setAutoPlay(true);
			}

			String repeatCount = xPullParser.getAttributeValue(
					null, "repeatcount");
			if (null != repeatCount) {
				try {
					view.setRepeatCount(Integer.parseInt(repeatCount));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			String source = xPullParser.getAttributeValue(null,
					"source");
			if (null != source) {
				view.setSource(source);
			}

			String fillAfter = xPullParser.getAttributeValue(
					null, "fillAfter");
			if (null != fillAfter && "true".equals(fillAfter)) {
				view.setFillAfter(true);
			}
			// initScroll is posted rather than called directly, so it runs later on the UI thread
			// instead of while the tree is still being built.
			view.post(new Runnable() {
				@Override
				public void run(){
					view.initScroll();
				}
			});
			return view;
		}

		/**
		 * The url is passed through unchanged; controller needs exactly "yes".
		 */
		private N2GWebView getMobiWebView(XmlPullParser xPullParser) {
			N2GWebView view = new N2GWebView(mContext, mPath);
			applyLayoutParams(view, xPullParser);

			String url = xPullParser.getAttributeValue(null,
					"url");
			if (null != url) {
				view.setUrl(url);
			}

			String controller = xPullParser.getAttributeValue(
					null, "controller");
			if (null != controller && controller.equals("yes")) {
				view.setController(true);
			}
			return view;
		}

		/**
		 * direction "vertical" selects N2GVerticalGallery; any other value or none selects
		 * N2GGallery, whose horizontal fading edge is turned off. showindicator="true" enables the
		 * scroll bar on the gallery's own axis, and any other value disables it. Both classes are
		 * cast to IN2GAdapterView for the item settings; a non-integer item_cnt is printed and
		 * left unset.
		 */
		private View getGalleryView(XmlPullParser xPullParser) {
			String direction = xPullParser.getAttributeValue(
					null, "direction"); // horizontal,vertical
			View gallery = null;
			if (!TextUtils.isEmpty(direction) && direction.equals("vertical")) {
				gallery = new N2GVerticalGallery(mContext, mPath);
			} else {
				gallery = new N2GGallery(mContext, mPath);
			}
			applyLayoutParams(gallery, xPullParser);
			if (gallery instanceof N2GGallery) {
				((N2GGallery) gallery).setHorizontalFadingEdgeEnabled(false);
			}
			String showindicator = xPullParser.getAttributeValue(
					null, "showindicator");
			if (null != showindicator && showindicator.equals("true")) {
				if(gallery instanceof N2GGallery) {
					((N2GGallery) gallery).setHorizontalScrollBarEnabled(true);
				} else {
					((N2GVerticalGallery) gallery).setVerticalScrollBarEnabled(true);
				}
			} else {
			    if(gallery instanceof N2GGallery) {
                    ((N2GGallery) gallery).setHorizontalScrollBarEnabled(false);
                } else {
                    ((N2GVerticalGallery) gallery).setVerticalScrollBarEnabled(false);
                }
			}

			String index = xPullParser.getAttributeValue(null,
					"index");
			if (null != index) {
				((IN2GAdapterView) gallery).setIndex(index);
			}
			String isHidden = xPullParser.getAttributeValue(
					null, "hidden");
			if (null != isHidden && "true".equals(isHidden)) {
				((IN2GAdapterView) gallery).setHidden(true);
			}
			String itemCount = xPullParser.getAttributeValue(
					null, "item_cnt");
			if (null != itemCount) {
				try {
					((IN2GAdapterView) gallery).setItemCount(Integer
							.parseInt(itemCount));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String itemName = xPullParser.getAttributeValue(
					null, "item_name");
			if (null != itemName) {
				((IN2GAdapterView) gallery).setItemName(itemName);
			}
			String itemExt = xPullParser.getAttributeValue(
					null, "item_exp");
			if (null != itemExt) {
				((IN2GAdapterView) gallery).setItemExtension(itemExt);
			}
			return gallery;
		}

		private N2GPageControlView getPageControlView(XmlPullParser xPullParser) {
			N2GPageControlView view = new N2GPageControlView(mContext, mPath);
			applyLayoutParams(view, xPullParser);
			String target = xPullParser.getAttributeValue(null,
					"target");
			if (null != target) {
				view.setTarget(target);
			}
			// imagewidth and imageheight default to 0 when absent; a non-integer value throws
			// NumberFormatException out of parse.
			int imageWidth = (xPullParser.getAttributeValue(null,
					"imagewidth") == null) ? 0 : Integer
					.parseInt(xPullParser.getAttributeValue(null,
							"imagewidth"));
			view.setImageWidth(imageWidth);
			view.setImageHeight((xPullParser.getAttributeValue(null,
					"imageheight") == null) ? 0 : Integer
					.parseInt(xPullParser.getAttributeValue(null,
							"imageheight")));
			String selectImage = xPullParser.getAttributeValue(
					null, "selectimage");
			if (null != selectImage) {
				view.setSelectImage(selectImage);
			}
			String normalImage = xPullParser.getAttributeValue(
					null, "normalimage");
			if (null != normalImage) {
				view.setNormalImage(normalImage);
			}

			return view;
		}

		/**
		 * oneshot is always set, true only for "true". A non-integer duration falls back to 3000,
		 * while an absent one leaves the view's own default; a bad offset is printed and left
		 * unset. startOperation runs here, after every attribute has been applied.
		 */
		private N2GFrameAnimation getFrameAnimationView(
				XmlPullParser xPullParser) {
			N2GFrameAnimation view = new N2GFrameAnimation(mContext, mPath);
			applyLayoutParams(view, xPullParser);
			String index = xPullParser.getAttributeValue(null,
					"index");
			if (null != index) {
				view.setIndex(index);
			}
			String isHidden = xPullParser.getAttributeValue(
					null, "hidden");
			if (null != isHidden && "true".equals(isHidden)) {
				view.setHidden(true);
			}
			String itemCount = xPullParser.getAttributeValue(
					null, "item_cnt");
			if (null != itemCount) {
				try {
					view.setItemCount(Integer.parseInt(itemCount));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String itemName = xPullParser.getAttributeValue(
					null, "item_name");
			if (null != itemName) {
				view.setItemName(itemName);
			}
			String itemExt = xPullParser.getAttributeValue(
					null, "item_exp");
			if (null != itemExt) {
				view.setItemExtension(itemExt);
			}
			String oneShot = xPullParser.getAttributeValue(
					null, "oneshot");
			if (null != oneShot && "true".equals(oneShot)) {
				view.setOneshot(true);
			} else {
				view.setOneshot(false);
			}
			String duration = xPullParser.getAttributeValue(
					null, "duration");
			if (null != duration) {
				try {
					view.setDuration(Integer.parseInt(duration));
				} catch (Exception e) {
					e.printStackTrace();
					view.setDuration(3000);
				}
			}
			String offset = xPullParser.getAttributeValue(null,
					"offset");
			if (null != offset) {
				try {
					view.setOffset(Integer.parseInt(offset));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			view.startOperation();
			return view;
		}

		/**
		 * startframe is parsed without a guard, so a non-integer value throws out of parse, unlike
		 * item_cnt, whose errors are only printed. direction="vertical" and rotation="true" turn
		 * their modes on; any other value leaves the defaults.
		 */
		private N2GGestureAnimation getMobiGestureAnimationView(
				XmlPullParser xPullParser) {
			N2GGestureAnimation view = new N2GGestureAnimation(
					mContext, mPath);
			applyLayoutParams(view, xPullParser);
			String index = xPullParser.getAttributeValue(null,
					"index");
			if (null != index) {
				view.setIndex(index);
			}
			String isHidden = xPullParser.getAttributeValue(
					null, "hidden");
			if (null != isHidden && "true".equals(isHidden)) {
				view.setHidden(true);
			}
			String startFrame = xPullParser.getAttributeValue(
					null, "startframe");
			if (null != startFrame) {
				view.setStartFrame(Integer.parseInt(startFrame));
			}
			String itemCount = xPullParser.getAttributeValue(
					null, "item_cnt");
			if (null != itemCount) {
				try {
					view.setItemCount(Integer.parseInt(itemCount));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String itemName = xPullParser.getAttributeValue(
					null, "item_name");
			if (null != itemName) {
				view.setItemName(itemName);
			}
			String itemExt = xPullParser.getAttributeValue(
					null, "item_exp");
			if (null != itemExt) {
				view.setItemExtension(itemExt);
			}
			String direction = xPullParser.getAttributeValue(
					null, "direction");
			if (null != direction && "vertical".equals(direction)) {
				view.setVerticalDirection(true);
			}
            String rotation = xPullParser.getAttributeValue(
                    null, "rotation");
            if (null != rotation && "true".equals(rotation)) {
                view.setRotation(true);
            }
			return view;
		}

		/**
		 * w and h are read twice: as integers by applyLayoutParams and as raw strings for setWidth
		 * and setHeight. The back image comes from background, or from back when background is
		 * absent; the error-level log records which case was taken.
		 */
		private N2GScratchView getMobiScratchView(XmlPullParser xPullParser) {
			N2GScratchView view = new N2GScratchView(mContext, mPath);
			applyLayoutParams(view, xPullParser);
			String mwidth = xPullParser.getAttributeValue(null,
					"w");
			if (null != mwidth) {
				view.setWidth(mwidth);
			}
			String mheight = xPullParser.getAttributeValue(null,
					"h");
			if (null != mheight) {
				view.setHeight(mheight);
			}
			String index = xPullParser.getAttributeValue(null,
					"index");
			if (null != index) {
				view.setIndex(index);
			}
			String isHidden = xPullParser.getAttributeValue(
					null, "hidden");
			if (null != isHidden && "true".equals(isHidden)) {
				view.setHidden(true);
			}
			String front = xPullParser.getAttributeValue(null,
					"front");
			if (null != front) {
				view.setFrontImage(front);
			}
			String back = xPullParser.getAttributeValue(null,
					"background");
			if (null != back) {
				Log.e("n2g_hp","back is not null");
				view.setBackgroundImage(back);
			} else {
				Log.e("n2g_hp","back is null");
				back = xPullParser.getAttributeValue(null,
						"back");
				if (null != back) {
					view.setBackgroundImage(back);
				}
			}
			return view;
		}

		/**
		 * Reads index, hidden and background, then consumes tokens up to the ComicLayout end tag,
		 * adding one scene per MobiComicView child. Each scene needs integer x, y, w, h and
		 * sequence. A bad value ends the scan with the scenes read so far, and parse continues
		 * from the token where it stopped.
		 */
		private N2GComicView getComicLayout(XmlPullParser xPullParser) {
			N2GComicView view = new N2GComicView(mContext, mPath);
			applyLayoutParams(view, xPullParser);
			String index = xPullParser.getAttributeValue(null,
					"index");
			if (null != index) {
				view.setIndex(index);
			}
			String isHidden = xPullParser.getAttributeValue(
					null, "hidden");
			if (null != isHidden && "true".equals(isHidden)) {
				view.setHidden(true);
			}
			String background = xPullParser.getAttributeValue(
					null, "background");
			if (null != background) {
				view.setComicImage(background);
			}
			int type;
			String tag;
			try {
				tag = xPullParser.getName();
				while (true) {
					type = xPullParser.nextToken();
					if (type == XmlPullParser.END_DOCUMENT) {
						break;
					}
					tag = xPullParser.getName();
					if (type == XmlPullParser.START_TAG) {
						if (tag != null && tag.equals(MobiComicView)) {
							int x = Integer.parseInt(xPullParser
									.getAttributeValue(null,
											"x"));
							int y = Integer.parseInt(xPullParser
									.getAttributeValue(null,
											"y"));
							int w = Integer.parseInt(xPullParser
									.getAttributeValue(null,
											"w"));
							int h = Integer.parseInt(xPullParser
									.getAttributeValue(null,
											"h"));
							int sequence = Integer.parseInt(xPullParser
									.getAttributeValue(null,
											"sequence"));
							view.addScene(x, y, w, h, sequence);
						}
					} else if (type == XmlPullParser.END_TAG) {
						if (ComicLayout.equals(tag)) {
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		/**
		 * Called with the parser on the image's start tag, it advances with next(), which skips
		 * comments. Each AnimationType child with a type attribute adds one animation to a set
		 * created on first use; false means each child keeps its own interpolator. The first end
		 * tag not named AnimationType ends the loop: normally the image's own end tag, or at once
		 * for a self-closing image. Returns null if no animation was added.
		 */
		private AnimationSet getAnimationSet(View d, XmlPullParser xPullParser) {
			AnimationSet animationSet = null;
			try {
				String tag = xPullParser.getName();
				while (true) {
					int event = xPullParser.next();
					if (event == XmlPullParser.END_DOCUMENT) {
						break;
					}
					tag = xPullParser.getName();
					if (event == XmlPullParser.START_TAG) {
						if (tag != null && AnimationType.equals(tag)) {
							String type = xPullParser.getAttributeValue(
									null, "type");
							if (null != type) {
								if (null == animationSet) {
									animationSet = new AnimationSet(false);
								}
								Animation anim = getAnimation(d, xPullParser,
										type);
								if (null != anim) {
									animationSet.addAnimation(anim);
									// The set's fillAfter follows the last animation added; for
									// example, children with fillAfter true and then false leave
									// the set at false.
									animationSet.setFillEnabled(true);
									animationSet.setFillAfter(anim
											.getFillAfter());
								}
							}
						}
					} else if (event == XmlPullParser.END_TAG) {
						if (!AnimationType.equals(tag)) {
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return animationSet;
		}

		/**
		 * Overload for the single animationType attribute on an image tag, passing no view.
		 */
		private Animation getAnimation(XmlPullParser xPullParser, String type) {
			return getAnimation(null, xPullParser, type);
		}

		/**
		 * Reads the type-specific attributes of the current tag, then the shared timing
		 * attributes; an unknown type returns null. In each try, parsing stops at the first
		 * malformed number: values parsed before it are kept, and the rest keep their defaults.
		 */
		private Animation getAnimation(View d, XmlPullParser xPullParser,
				String type) {
			Animation animation = null;
			if ("translate".equals(type)) {
				int fromXDelta = 0;
				int toXDelta = 0;
				int fromYDelta = 0;
				int toYDelta = 0;
				try {
					String fromX = xPullParser.getAttributeValue(
							null, "fromX");
					String toX = xPullParser.getAttributeValue(
							null, "toX");
					String fromY = xPullParser.getAttributeValue(
							null, "fromY");
					String toY = xPullParser.getAttributeValue(
							null, "toY");
					fromXDelta = (null != fromX) ? Integer.parseInt(fromX) : 0;
					toXDelta = (null != toX) ? Integer.parseInt(toX) : 0;
					fromYDelta = (null != fromY) ? Integer.parseInt(fromY) : 0;
					toYDelta = (null != toY) ? Integer.parseInt(toY) : 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Deltas are absolute pixels with default 0; for example, fromX="-100" toX="0"
				// slides the view in from 100 px to the left.
				int rType = Animation.ABSOLUTE;
				animation = new TranslateAnimation(rType, fromXDelta, rType,
						toXDelta, rType, fromYDelta, rType, toYDelta);
			} else if ("translate_fadein".equals(type)) {
				int fromXDelta = 0;
				int toXDelta = 0;
				int fromYDelta = 0;
				int toYDelta = 0;
				try {
					String fromX = xPullParser.getAttributeValue(
							null, "fromX");
					String toX = xPullParser.getAttributeValue(
							null, "toX");
					String fromY = xPullParser.getAttributeValue(
							null, "fromY");
					String toY = xPullParser.getAttributeValue(
							null, "toY");
					fromXDelta = (null != fromX) ? Integer.parseInt(fromX) : 0;
					toXDelta = (null != toX) ? Integer.parseInt(toX) : 0;
					fromYDelta = (null != fromY) ? Integer.parseInt(fromY) : 0;
					toYDelta = (null != toY) ? Integer.parseInt(toY) : 0;
				} catch (Exception e) {
					e.printStackTrace();
				}
				int rType = Animation.ABSOLUTE;
				animation = new TranslateAnimation(rType, fromXDelta, rType,
						toXDelta, rType, fromYDelta, rType, toYDelta);
				// translate_fadein combines the translation with a fade from 0 to 1; the shared
				// offset, duration and fill settings below apply to the set.
				AnimationSet set = new AnimationSet(false);
				set.addAnimation(animation);
				Animation alpha = new AlphaAnimation(0f, 1f);
				set.addAnimation(alpha);
				animation = set;
			} else if ("fadein".equals(type) || "alpha".equals(type)) {
				float fromAlpha = 0.0f;
				float toAlpha = 1.0f;
				try {
					String fromAlphaStr = xPullParser.getAttributeValue(
							null, "fromAlpha");
					String toAlphaStr = xPullParser.getAttributeValue(
							null, "toAlpha");
					// Alpha is given in percent: fromAlpha="50" toAlpha="100" becomes 0.5 to 1.0.
					// With neither attribute the animation fades from 0 to 1.
					fromAlpha = (null != fromAlphaStr) ? Float
							.parseFloat(fromAlphaStr) / 100.0f : 0.0f;
					toAlpha = (null != toAlphaStr) ? Float
							.parseFloat(toAlphaStr) / 100.0f : 1.0f;
				} catch (Exception e) {
					e.printStackTrace();
				}
				animation = new AlphaAnimation(fromAlpha, toAlpha);
			} else if ("rotate".equals(type)) {
				int fromDegrees = 0;
				int toDegrees = 0;
				float pivotX = 0.5f;
				float pivotY = 0.5f;
				try {
					String fromDegreesStr = xPullParser.getAttributeValue(
							null, "fromAngle");
					String toDegreesStr = xPullParser.getAttributeValue(
							null, "toAngle");
					String pivotXStr = xPullParser.getAttributeValue(
							null, "pivotX");
					String pivotYStr = xPullParser.getAttributeValue(
							null, "pivotY");
					fromDegrees = (null != fromDegreesStr) ? Integer
							.parseInt(fromDegreesStr) : 0;
					toDegrees = (null != toDegreesStr) ? Integer
							.parseInt(toDegreesStr) : 0;
					// The pivot is parsed as a float and truncated to a whole number. Any given
					// pivotX therefore differs from 0.5 and makes both axes absolute pixels; for
					// example, pivotX="0.5" becomes 0, so the pivot sits at x = 0 px. Only an
					// absent pivotX keeps rotation about the view's centre.
					pivotX = (null != pivotXStr) ? (int) (Float
							.parseFloat(pivotXStr) * 1.0f) : 0.5f;
					pivotY = (null != pivotYStr) ? (int) (Float
							.parseFloat(pivotYStr) * 1.0f) : 0.5f;
				} catch (Exception e) {
					e.printStackTrace();
				}
				int rType = (pivotX == 0.5f) ? Animation.RELATIVE_TO_SELF
						: Animation.ABSOLUTE;
				animation = new RotateAnimation(fromDegrees, toDegrees, rType,
						pivotX, rType, pivotY);
			} else if ("scale".equals(type)) {
				float fromXScale = 0.0f;
				float toXScale = 1.0f;
				float fromYScale = 0.0f;
				float toYScale = 1.0f;
				float pivotX = 0.5f;
				float pivotY = 0.5f;
				try {
					String fromXScaleStr = xPullParser.getAttributeValue(
							null, "fromX");
					String toXScaleStr = xPullParser.getAttributeValue(
							null, "toX");
					String fromYScaleStr = xPullParser.getAttributeValue(
							null, "fromY");
					String toYScaleStr = xPullParser.getAttributeValue(
							null, "toY");
					String pivotXStr = xPullParser.getAttributeValue(
							null, "pivotX");
					String pivotYStr = xPullParser.getAttributeValue(
							null, "pivotY");
					fromXScale = (null != fromXScaleStr) ? Float
							.parseFloat(fromXScaleStr) : 0f;
					toXScale = (null != toXScaleStr) ? Float
							.parseFloat(toXScaleStr) : 1f;
					fromYScale = (null != fromYScaleStr) ? Float
							.parseFloat(fromYScaleStr) : 0f;
					toYScale = (null != toYScaleStr) ? Float
							.parseFloat(toYScaleStr) : 1f;
					pivotX = (null != pivotXStr) ? Float
							.parseFloat(pivotXStr) : 0.5f;
					pivotY = (null != pivotYStr) ? Float
							.parseFloat(pivotYStr) : 0.5f;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// pivotX exactly 0.5, given or by default, selects RELATIVE_TO_SELF for both axes;
				// any other pivotX makes both pivots absolute pixels. Scale factors default to 0
				// to 1, so the view grows from nothing.
				int rType = (pivotX == 0.5f) ? Animation.RELATIVE_TO_SELF
						: Animation.ABSOLUTE;
				animation = new ScaleAnimation(fromXScale, toXScale, fromYScale,
						toYScale, rType, pivotX, rType, pivotY);
			}
			if (null != animation) {
				int offset = 0;
				int duration = 0;
				int repeatCount = 0;
				int repeatMode = Animation.RESTART;
				boolean fillAfter = true;
				String interpolator = null;
				try {
					String offsetStr = xPullParser.getAttributeValue(
							null, "offset");
					offset = (null != offsetStr) ? Integer
							.parseInt(offsetStr) : 0;
					String durationStr = xPullParser.getAttributeValue(
							null, "duration");
					duration = (null != durationStr) ? Integer
							.parseInt(durationStr) : 0;
					String repeatCountStr = xPullParser.getAttributeValue(
							null, "repeatcount");
					repeatCount = (null != repeatCountStr) ? Integer
							.parseInt(repeatCountStr) : 0;
					// Converts a total play count to Android's repeat count, which excludes the
					// first run: repeatcount="3" plays three times (2 repeats). Zero and negative
					// values pass unchanged, and Animation.INFINITE is -1.
					repeatCount = (repeatCount > 0) ? repeatCount - 1
							: repeatCount;
					String repeatModeStr = xPullParser.getAttributeValue(
							null, "repeatmode");
					repeatMode = Animation.RESTART;
					if ("reverse".equals(repeatModeStr)) {
						repeatMode = Animation.REVERSE;
					} else {
						repeatMode = Animation.RESTART;
					}
					interpolator = xPullParser.getAttributeValue(
							null, "interpolator");
					String fillAfterStr = xPullParser.getAttributeValue(
							null, "fillAfter");
					// fillAfter defaults to true; only the exact string "false" turns it off.
					fillAfter = "false".equals(fillAfterStr) ? false : true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				animation.setStartOffset(offset);
				animation.setDuration(duration);
				animation.setRepeatCount(repeatCount);
				animation.setRepeatMode(repeatMode);
				if (null != interpolator) {
					// Only linear, accelerate and decelerate map to platform interpolator
					// resources; any other name keeps the animation's default interpolator.
					int resId = -1;
					if ("linear".equals(interpolator)) {
						resId = android.R.anim.linear_interpolator;
					} else if ("accelerate".equals(interpolator)) {
						resId = android.R.anim.accelerate_interpolator;
					} else if ("decelerate".equals(interpolator)) {
						resId = android.R.anim.decelerate_interpolator;
					}
					if (resId != -1) {
						animation.setInterpolator(mContext, resId);
					}
				}
				animation.setFillEnabled(true);
				animation.setFillAfter(fillAfter);
			}
			return animation;
		}

		/**
		 * title, message and direction come from the Popup tag; each PopupButton child adds one
		 * action from its text, action and source. Reading stops at the Popup end tag, so parse
		 * never sees that tag.
		 */
		private N2GAlert getN2GAlert(XmlPullParser xPullParser) {
			N2GAlert alert = new N2GAlert();
			String title = xPullParser.getAttributeValue(null,
					"title");
			String message = xPullParser.getAttributeValue(
					null, "message");
			String direction = xPullParser.getAttributeValue(
					null, "direction");
			alert.setTitle(title);
			alert.setMessage(message);
			alert.setDirection(direction);
			int type;
			String tag;
			try {
				while (true) {
					type = xPullParser.next();
					if (type == XmlPullParser.END_DOCUMENT) {
						break;
					}
					tag = xPullParser.getName();
					if (type == XmlPullParser.START_TAG) {
						if (tag != null && PopupButton.equals(tag)) {
							String text = xPullParser.getAttributeValue(
									null, "text");
							String action = xPullParser.getAttributeValue(
									null, "action");
							String source = xPullParser.getAttributeValue(
									null, "source");
							alert.setAction(text, action, source);
						}
					} else if (type == XmlPullParser.END_TAG) {
						if (Popup.equals(xPullParser.getName())) {
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return alert;
		}

		/**
		 * x, y, w and h are required integers. A missing one passes null to Integer.parseInt, and
		 * its NumberFormatException escapes to getViewByPath, which discards the whole tree. The
		 * ViewSizeInfo is also stored as the view's tag, so the geometry can be read back from the
		 * view.
		 */
		private void applyLayoutParams(View target, XmlPullParser xPullParser) {
			int x = Integer.parseInt(xPullParser.getAttributeValue(
					null, "x"));
			int y = Integer.parseInt(xPullParser.getAttributeValue(
					null, "y"));
			int w = Integer.parseInt(xPullParser.getAttributeValue(
					null, "w"));
			int h = Integer.parseInt(xPullParser.getAttributeValue(
					null, "h"));

			ViewSizeInfo info = new ViewSizeInfo(x, y, w, h);
			info.applyLayoutParams(target);
			target.setTag(info);
		}
	}

	/**
	 * Element names compared with case-sensitive String.equals against the parser's tag names;
	 * changing a value changes which XML elements are recognised.
	 */
	public static final String RelativeLayout = "RelativeLayout";
	public static final String MobiImageView = "MobiImageView";
	public static final String MobiExpandImageView = "MobiExpandImageView";
	public static final String AudioPlayerView = "AudioPlayerView";
	public static final String PlayButton = "PlayButton";
	public static final String PauseButton = "PauseButton";
	public static final String StopButton = "StopButton";
	public static final String PlayProgress = "PlayProgress";
	public static final String MobiSurfaceView = "MobiSurfaceView";
	public static final String MobiWebView = "MobiWebView";
	public static final String Gallery = "Gallery";
	public static final String VerticalGallery = "VerticalGallery";
	public static final String PageControlView = "PageControlView";
	public static final String GridIndex = "GridIndex";
	public static final String FrameAnimation = "FrameAnimation";
	public static final String ComicLayout = "ComicLayout";
	public static final String MobiComicView = "MobiComicView";
    public static final String MobiGestureAnimation = "MobiGestureAnimation";
	public static final String AnimationType = "AnimationType";
	public static final String MobiVRView = "MobiVRView";
	public static final String VR = "VR";
	public static final String MobiVR = "MobiVR";
	public static final String MobiScratchView = "MobiScratchView";

	public static final String Advertisement = "Advertisement";
	public static final String Popup = "Popup";
	public static final String PopupButton = "PopupButton";
	public static final String AutoSpreadView = "AutoSpreadView";
}
