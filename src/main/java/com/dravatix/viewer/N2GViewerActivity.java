/*
 * Shows one issue as a reader screen. It reads the issue and media from the launching intent,
 * builds the page list from pages.xml or pagetable.txt and the ad list from section.xml, and shows
 * them in a horizontal pager. The title bar mode button can switch in a vertical list or a
 * page-curl view. A thumbnail tab fragment overlays the pages, and tabFragmentHandler drives its
 * visibility, hiding it about 3 seconds after it appears unless setTabHiddenFlag has just put the
 * hide on hold. Page changes in each view update the tab fragment's page, start the shown zoom
 * view and may open alerts or popup ad windows, and setLink is the shared jump-to-page entry used
 * by the fragment, alerts, the saved reading position and mode switches. Leaving by the library
 * button or the back key returns the issue ids, last page name and page-change count as the
 * activity result.
 */
package com.dravatix.viewer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

import com.dravatix.sdk.N2GUtils;
import com.dravatix.sdk.ad.ADHandler;
import com.dravatix.sdk.ad.Slot;
import com.dravatix.sdk.view.IN2GActivity;
import com.dravatix.sdk.view.IN2GVideoController;
import com.dravatix.sdk.view.N2GAlert;
import com.dravatix.sdk.view.N2GNewWindow;
import com.dravatix.sdk.view.N2GZoomView;
import com.dravatix.sdk.view.OnTabListener;
import com.dravatix.sns.FacebookHandler;
import com.dravatix.sns.TwitterHandler;
import com.dravatix.viewer.curling.CurlPageProvider;
import com.dravatix.viewer.curling.CurlView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class N2GViewerActivity extends FragmentActivity  implements IN2GActivity  {

	//fragment tab visible constants
	private static final int TAB_CHANGE_VISIBILITY = 0;
	/**
	 * Message codes for tabFragmentHandler. TAB_HIDE and TAB_SHOW first cancel any pending hide or
	 * show; TAB_HIDDEN_FLAG only clears tabHiddenFlag, ending the hold started by
	 * setTabHiddenFlag.
	 */
	private static final int TAB_HIDE = 1;
	private static final int TAB_SHOW = 2;
	private static final int TAB_HIDDEN_FLAG =3 ;
	
	//magazine adapter resources
	private IMedia mMedia;
	private IIssue mIssue;
	
	//contents informations
	private ArrayList<Page> arrContents;
	/**
	 * arrContents holds absolute page file paths in reading order, and its indices are what the
	 * curl view and the tab fragment's page number refer to. arrAds holds ad pages whose source is
	 * a slot id and whose ownPage is the page file name the ad belongs to.
	 */
	private ArrayList<Page> arrAds;
	
	/**
	 * Added once in initLayout and afterwards only shown or hidden through new transactions.
	 */
	private N2GViewerFragment mTabFragment;
	/**
	 * Reassigned with a fresh transaction before every change, because a committed
	 * FragmentTransaction cannot be committed again.
	 */
	private FragmentTransaction ft;
	
	//보기 모드 전환 시 3D 지원이면 CurlView, 아니면 세로형 뷰어를 사용
	private IN2GViewerAdapter mAdapter;
	/**
	 * mAdapter points at whichever of the horizontal or vertical adapter is in front. In 3D mode
	 * it stays on the horizontal adapter, and the curl view is driven through curlPageProvider
	 * instead.
	 */
	private N2GHorizontalAdapter mHorizontalAdapter;
	/**
	 * Stays null until the first switch to vertical mode calls initVerticalMode, which only
	 * happens for media without 3D.
	 */
	private N2GVerticalAdapter mVerticalAdapter;
	private CurlPageProvider curlPageProvider;
	
	//뷰어 미디어(ontro, comic, magazine)
	private N2GViewPager mPager;
	/**
	 * Only assigned when the media has 3D, which is why the code using it checks has3D first.
	 */
	private CurlView mCurlView;
	private N2GVerticalViewer mVerticalView;
	/**
	 * Taken from the "pageName" extra and may be null; when non-empty it picks the first page
	 * shown.
	 */
	private String lastPageName; //뷰 종료 시 마지막 페이지명
	
	//타이틀바 뷰
	private View titlebarLibrary;
	/**
	 * All title bar views stay null until setOnTitleBarListener supplies them; the click listener
	 * tells buttons apart by identity against these fields.
	 */
	private View titlebarMode;
	private View titlebarBookmark;
	private View titlebarShare;
	private View titlebarThumb;
	
	//sns handler(share 기능)
	private TwitterHandler mTwitter;
	/**
	 * Both handlers are fetched lazily on the first share to that service.
	 */
	private FacebookHandler mFacebook;
	
	/**
	 * Assigned only after both intent checks in onCreate pass, so the null check in onDestroy also
	 * skips the ad call when onCreate finished early.
	 */
	private ADHandler adHandler;

	//페이지 전환 누적 카운트 변수
	private int pageCount;
	
	/**
	 * Opened in onCreate and shared with the tab fragments and both adapters.
	 */
	private BookmarkDBHandler bookmarkDBHandler;

	public void onCreate(Bundle savedInstanceState) {
		
		// The screen is built again from its intent, with new fragments: the saved fragments
		// cannot be made again without their issue and pages.
		super.onCreate(null);
		// Counts page selections for this visit and is returned in the result as "pageCount".
		pageCount = 0;
		setContentView(R.layout.viewer_res_layout_viewer_main);
		
		Intent i = getIntent();
		// Issue and media are both required; without either the activity finishes right away and
		// the later setup never runs.
		mIssue = (IIssue)i.getParcelableExtra("issue");
		if(mIssue == null) {
			Toast.makeText(this, "no issue info", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		mMedia = (IMedia)i.getParcelableExtra("media");
		if(mMedia == null) {
			Toast.makeText(this, "no media info", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		lastPageName = i.getStringExtra("pageName");
		
		adHandler = ADHandler.getInstance();
		
		// The handler is opened before initLayout because the fragments and adapters built there
		// receive it.
		bookmarkDBHandler = BookmarkDBHandler.open(this);
		initLayout();
	}
	
	/**
	 * The page and ad lists must be filled before the fragment and adapters are built, since those
	 * receive the lists themselves. The pager is made visible only in a posted runnable, after
	 * layout, so it can jump straight to the saved page.
	 */
	private void initLayout() {
		//인트로 체크 및 가동
		new CheckIntroTask().execute();
		
		//광고 가동
		adHandler.initAdvertisement(this, mIssue.getIssueId(), true);
		
		//매거진(만화)에 뿌려질 페이지 정보 세팅
		initPageList();
		//매거진(만화)에 뿌려질 광고 정보 세팅
		initAdvertisement();

		//썸네일 표시 Fragment setting
		if(mMedia.isComic())
			mTabFragment = new N2GComicFragment(mIssue, arrContents, bookmarkDBHandler);
		else mTabFragment = new N2GMagazineFragment(mIssue, arrContents, bookmarkDBHandler);
		// A page picked in the tab fragment is jumped to through setLink, whichever view is in
		// front.
		mTabFragment.setOnPageChageListener(new N2GViewerFragment.OnPageChangeListener() {
			public void onPageChanged(String pageName) {
				setLink(pageName);
			}
		});
		// State loss is allowed so the commit cannot throw if the activity state has already been
		// saved.
		ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.relative_root, mTabFragment, "magazine");
		ft.commitAllowingStateLoss();

		//화면 연출을 위해 VISIBLE 처리는 custom handling
		mPager = (N2GViewPager)findViewById(R.id.pager_main);
		// Comics get a null ad list here, so ads appear as pager pages only for magazines; comics
		// show their ads as popup windows from onPageSelected instead.
		mHorizontalAdapter = new N2GHorizontalAdapter(this, mIssue, bookmarkDBHandler, arrContents, (mMedia.isComic() ? null : arrAds), new N2GZoomView.OnScaleDownListener() {
			public void onScaleDown(View v) {
				// notiScaledImage makes the scale-down toast appear at most once per activity
				// instance.
				if(!notiScaledImage) {
					Toast.makeText(getApplicationContext(), R.string.noti_scaled_image, Toast.LENGTH_LONG).show();
					notiScaledImage = true;
				}
			}
		});
		mAdapter = mHorizontalAdapter;
		mPager.setAdapter(mHorizontalAdapter);
		mPager.setOnPageChangeListener(magazinePageChangeListener);
		// A single tap on the pager toggles the tab fragment; double taps are ignored.
		mPager.setOnTabListener(new OnTabListener() {
			public void onTab() {
				tabFragmentHandler.sendEmptyMessage(TAB_CHANGE_VISIBILITY);
			}
			
			public void onDoubleTab() {}
		});
		// ViewPager does not report the initial item as selected, so with no saved page the
		// listener is called by hand for position 0. This starts the first page and sets its tab
		// and bookmark state.
		mPager.post(new Runnable() {
			public void run() {
				mPager.setVisibility(View.VISIBLE);
				//기존 읽은 위치 있으면 그곳으로,
				if(!TextUtils.isEmpty(lastPageName)) {
					setLink(lastPageName);
				} else {
					//첫 페이지로
					magazinePageChangeListener.onPageSelected(0);
				}
			}
		});

		// The curl view shares arrContents with the pager through its own provider, so its indices
		// match arrContents positions.
		if(mMedia.has3D()) {
			//3D 페이지 넘김
			mCurlView = (CurlView) findViewById(R.id.curl);
			curlPageProvider = new CurlPageProvider(getApplicationContext(), mCurlView, arrContents);
			// Posted so the orientation check and view mode are applied after the view is laid
			// out: portrait shows one page, landscape shows two.
			mCurlView.post(new Runnable() {
				public void run() {
					// 화면 방향에 따라 curlview 보기 모드 설정
					if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						//한 페이지 보기
						mCurlView.setViewMode(CurlView.SHOW_ONE_PAGE);
					} else {
						//두 페이지 보기
						mCurlView.setViewMode(CurlView.SHOW_TWO_PAGES);
					}
				}
			});
			mCurlView.setPageProvider(curlPageProvider);
			// Curling past the last page is turned off.
			mCurlView.setAllowLastPageCurl(false);
			mCurlView.setMargins(0, 0, 0, 0);
			mCurlView.setBackgroundColor(0xFFFFFFFF);
			mCurlView.setOnTabListener(new OnTabListener() {
				public void onTab() {
					tabFragmentHandler.sendEmptyMessage(TAB_CHANGE_VISIBILITY);
				}

				public void onDoubleTab() {}
			});
			mCurlView.setOnPageViewListener(new CurlView.OnPageViewListener() {
				public void onPageNotChanged() {}
				
				// In two-page mode the facing page is the other member of the pair: currentIndex 4
				// pairs with 5, and currentIndex 3 pairs with 2. Any ad whose ownPage matches
				// either shown page opens its own popup window, so two matching ads open two
				// windows.
				public void onPageChanged(int currentIndex) {
					int lastIndex = -1;
					// Page names are the bare file names of arrContents sources, which is the form
					// ad ownPage values and setLink use.
					String activePageName = new File(arrContents.get(currentIndex).source).getName();
					String passivePageName = null;
					mTabFragment.setPage(activePageName);
					if(mCurlView.getViewMode() == CurlView.SHOW_TWO_PAGES) {
						//두 페이지 보기일 때 옆 페이지 인덱스
						if(currentIndex%2 == 0) {
							lastIndex = currentIndex + 1;
						} else {
							lastIndex = currentIndex - 1;
						}
						
						if(lastIndex > 0 && lastIndex < arrContents.size()) {
							passivePageName = new File(arrContents.get(lastIndex).source).getName();
						}
					}
					
					for(Page p : arrAds) {
						if(!TextUtils.isEmpty(p.ownPage)) {
							if(p.ownPage.equals(activePageName) || p.ownPage.equals(passivePageName)) {
								Intent i = new Intent(N2GViewerActivity.this, N2GNewWindow.class);
								i.putExtra("mode", "popupAd");
								i.putExtra("issue_id", mIssue.getIssueId());
								i.putExtra("source", p.source);
								startActivity(i);
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * Built on the first switch to vertical mode. Unlike the horizontal adapter, this one always
	 * receives arrAds.
	 */
	private void initVerticalMode() {
		//세로형 페이징
		mVerticalView = (N2GVerticalViewer)findViewById(R.id.list_main);
		mVerticalAdapter =  new N2GVerticalAdapter(this, mIssue, bookmarkDBHandler, arrContents, arrAds, new N2GZoomView.OnScaleDownListener() {
														public void onScaleDown(View v) {
															if(!notiScaledImage) {
																Toast.makeText(getApplicationContext(), R.string.noti_scaled_image, Toast.LENGTH_LONG).show();
																notiScaledImage = true;
															}
														}
													});
		mVerticalView.setAdapter(mVerticalAdapter);
		mVerticalView.setOnTabListener(new OnTabListener() {
			public void onTab() {
				tabFragmentHandler.sendEmptyMessage(TAB_CHANGE_VISIBILITY);
			}
			
			public void onDoubleTab() {}
		});
		mVerticalView.setOnPageListener(new N2GVerticalViewer.OnPageListener() {
			// isForward is only updated by the pager listener, so the alert direction test here
			// uses the direction of the last pager move.
			public void onPageChanged(N2GZoomView page, int position) {
				if(page != null) {
					page.startOperation();
					
					N2GAlert alert = page.getAlert();
					if(alert != null && isForward == alert.isForward()) {
						alert.show(N2GViewerActivity.this, new N2GAlert.OnN2GAlertListener() {
							public void onClick(String action, String param) {
								if("link".equals(action)) {
									setLink(param);
								}
							}
						});
					}
					
					// Ad pages leave the tab and the saved last page alone. Content pages hide the
					// tab and record the page both for the result and for the tab fragment.
					if(!page.isAdvertisement()) {
						tabFragmentHandler.sendEmptyMessage(TAB_HIDE);
						
						mVerticalAdapter.setLastPageName(page.getContentName());
						mTabFragment.setPage(page.getContentPath());
					}
				}
				 
			}
		});
		// The scroll bar and divider are turned off so pages stack without separators.
		mVerticalView.setVerticalScrollBarEnabled(false);
		mVerticalView.setDivider(null);
	}
	
	public IIssue getIssue() {
		return mIssue;
	}
	
	public IMedia getMedia() {
		return mMedia;
	}

	/**
	 * The curl view is paused and resumed only while it is the shown view.
	 */
	public void onPause() {
		super.onPause();
		if(mMedia.has3D() && mCurlView != null && mCurlView.getVisibility() == View.VISIBLE) {
			mCurlView.onPause();
		}
	}
	
	/**
	 * onStop stops the current page's operation and onRestart starts it again, so media on the
	 * shown page pauses while the activity is off screen.
	 */
	public void onStop() {
		super.onStop();
		if(currentParentView != null) {
			currentParentView.stopOperation();
		}
	}
	
	public void onResume() {
		super.onResume();
		if(mMedia.has3D() && mCurlView != null && mCurlView.getVisibility() == View.VISIBLE) {
			mCurlView.onResume();
		}
	}
	
	public void onRestart() {
		super.onRestart();
		if(currentParentView != null) {
			currentParentView.startOperation();
		}
	}
	
	/**
	 * 매거진 페이지 정보 수집. 매거진 화면 구성 시 필요 정보.
	 */
	private void initPageList() {
		// With neither pages.xml nor pagetable.txt the list stays empty. A parse or read error
		// keeps the pages already added.
		arrContents = new ArrayList<Page>();
		
		// pages.xml wins when both files exist; each <string> element's text is one page file
		// name.
		File f = new File(mIssue.getContentPath(), "pages.xml");
		if(f.exists()) {
			FileInputStream fis = null;
			try {
				XmlPullParser xppXml = XmlPullParserFactory.newInstance().newPullParser();
				fis = new FileInputStream(f);
				xppXml.setInput(fis, "UTF-8");
				
				int xml_event = -1;
				String tagname = "";
				
				while((xml_event = xppXml.nextToken()) != XmlPullParser.END_DOCUMENT ) {
					if(xml_event == XmlPullParser.START_TAG) {
						tagname = xppXml.getName();
						
						if("string".equals(tagname)) {
							String page;
							// Moves to the token after the start tag and reads its text; the null
							// check drops entries that yield no text.
							xppXml.next();
							page = xppXml.getText();
							
							if(page != null) {
								// For content path "/a/issue" and text "p01.jpg" this stores
								// "/a/issue/pages/p01.jpg". The file's existence is not checked
								// here, unlike ads.
								File currentFile = new File(mIssue.getContentPath() + "/pages/" + page);
								arrContents.add(new Page( currentFile.getAbsolutePath(), mMedia.isComic() ? Page.TYPE_COMIC : Page.TYPE_MAGAZINE, null ));
							}
						}
					}
				}				

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} finally {
				if(fis != null) {
					try {
						fis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
		} else {
			//non-xml page sequence full image
			
			//pagetable.txt 형식 지원
			File pageTable = new File(mIssue.getContentPath(), "pagetable.txt");
			// pagetable.txt holds one page file name per line, and blank lines are skipped.
			if(pageTable.exists()) {
				FileInputStream fis = null;
				InputStreamReader isr = null;
				BufferedReader br = null;
				try {
					String line;
					fis = new FileInputStream(pageTable);
					isr = new InputStreamReader(fis);
					br = new BufferedReader(isr);
					while((line = br.readLine()) != null) {
						if(!TextUtils.isEmpty(line)) {
							File currentFile = new File(mIssue.getContentPath() + "/pages/" + line);
							arrContents.add(new Page( currentFile.getAbsolutePath(), mMedia.isComic() ? Page.TYPE_COMIC : Page.TYPE_MAGAZINE, null));
						}
					}
				} catch(Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if(fis != null) fis.close();
						if(isr != null) isr.close();
						if(br != null) br.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Ads are only collected when section.xml exists and the ad handler has slots for this issue.
	 * The early return still runs the finally block, with fis still null.
	 */
	private void initAdvertisement() {
		arrAds = new ArrayList<Page>();
		
		File f = new File(mIssue.getContentPath(), "section.xml");
		if(f.exists()) {
			FileInputStream fis = null;
			try {
				ArrayList<Slot> arrSlots = adHandler.getSlotList(mIssue.getIssueId());
				if(arrSlots == null || arrSlots.size() == 0) {
					return;
				}
				
				XmlPullParser xppXml = XmlPullParserFactory.newInstance().newPullParser();
				fis = new FileInputStream(f);
				xppXml.setInput(fis, "UTF-8");
				
				int xml_event = -1;
				String tagname = "";
				
				// The outer loop finds each <section> start; the inner loop reads its child
				// elements until </section>, then the outer loop goes on to any later section.
				while((xml_event = xppXml.nextToken()) != XmlPullParser.END_DOCUMENT ) {
					switch(xml_event) {
					case XmlPullParser.START_TAG:
						tagname = xppXml.getName();
						if("section".equals(tagname)) {
							while((xml_event = xppXml.nextToken()) != XmlPullParser.END_DOCUMENT ) {
								//파서 계속 돈다.
								if(xml_event == XmlPullParser.START_TAG) {
									tagname = xppXml.getName();
									// nextText reads the element's text and leaves the parser on
									// its end tag. The tag name must be a prefix of the slot type:
									// tag "banner" matches slot type "banner_top".
									String page = xppXml.nextText();
									
									// Every usable slot with content that matches adds its own ad,
									// so one element can yield several ads. The page file must
									// exist under pages/.
									for(Slot slot : arrSlots) {
										if(slot.isUseable() && slot.hasContent() && slot.getSlotType().startsWith(tagname)) {
											File currentFile = new File(mIssue.getContentPath() + "/pages/" + page);
											if(currentFile.exists())
												arrAds.add(new Page(slot.getSlotID(), Page.TYPE_ADVERTISEMENT, page));
										}
									}
								} else
								if(xml_event == XmlPullParser.END_TAG && "section".equals(xppXml.getName())) {
									break;
								}
							}
						}
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} finally {
				if(fis != null) {
					try {
						fis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}		
	}
	
	/**
	 * 매거진 화면 전환 handler
	 */
	private Handler tabFragmentHandler = new Handler() {
		// Runs on the main thread, because the handler is built during activity construction and
		// takes that thread's looper.
		public void handleMessage(Message msg) {
			switch(msg.what) {
				// A toggle that shows the tab also schedules a hide 3000 ms later. A toggle that
				// hides it also ends any hold.
				case TAB_CHANGE_VISIBILITY : {
					removeMessages(TAB_HIDE);
					removeMessages(TAB_SHOW);
					ft = getSupportFragmentManager().beginTransaction();
					if(mTabFragment.isHidden()) {
						ft.show(mTabFragment);
						tabFragmentHandler.sendEmptyMessageDelayed(TAB_HIDE, 3000);
					} else {
						ft.hide(mTabFragment);
						tabHiddenFlag = false;
					}
					ft.commitAllowingStateLoss();
				} break;
				// While the hold flag is set, the hide is not done but posted again 3000 ms later.
				// Example: a hold at t=0 and a hide request at t=1 repost the hide to t=4; the
				// flag clears at t=3, so the tab fades out at t=4.
				case TAB_HIDE : {
					removeMessages(TAB_HIDE);
					removeMessages(TAB_SHOW);
					if(tabHiddenFlag) {
						tabFragmentHandler.sendEmptyMessageDelayed(TAB_HIDE, 3000);
						break;
					}
					ft = getSupportFragmentManager().beginTransaction();
					ft.setCustomAnimations(android.R.anim.fade_out, android.R.anim.fade_out);
					ft.hide(mTabFragment);
					ft.commitAllowingStateLoss();
				} break;
				case TAB_SHOW : {
					removeMessages(TAB_HIDE);
					removeMessages(TAB_SHOW);
					ft = getSupportFragmentManager().beginTransaction();
					ft.show(mTabFragment);
					ft.commitAllowingStateLoss();
					
					tabFragmentHandler.sendEmptyMessageDelayed(TAB_HIDE, 3000);
				} break;
				case TAB_HIDDEN_FLAG : { //set false
					tabHiddenFlag = false;
				} break;
			}
		}
	};

	//현재 표시된(보여지고 있는) 화면
	private N2GZoomView currentParentView;
	
	/**
	 * Set by the first scale-down toast so later scale-downs stay silent.
	 */
	private boolean notiScaledImage;
	
	/**
	 * 매거진 페이지 슬라이딩 시 화면전환 handler
	 */
	private ViewPager.OnPageChangeListener magazinePageChangeListener = new ViewPager.OnPageChangeListener() {
		
		// Moving to a lower position counts as backward, and everything else as forward.
		// beforePosition starts at -1, so the first selection is forward.
		public void onPageSelected(int pos) {
			if(pos < beforePosition) {
				isForward = false;
			} else {
				isForward = true;
			}
			beforePosition = pos;
			
			// Every selection counts, including the manual call for position 0 and jumps made by
			// setLink.
			pageCount++;
			
			// The tab fragment receives only content pages, as absolute source paths.
			Page p = mAdapter.getPageByPosition(pos);
			if(p != null && p.type != Page.TYPE_ADVERTISEMENT) {
				mTabFragment.setPage(p.source);
			}
			
			N2GZoomView v = mAdapter.getViewByPosition(pos);
			if(v != null) {
				//광고처리 : 광고면 북마크 버튼 비활성화
				v.startOperation();
				currentParentView = v;
				if(titlebarBookmark != null) {
					if(v.isAdvertisement()) {
						titlebarBookmark.setEnabled(false);
					} else {
						titlebarBookmark.setEnabled(true);
					}
					// The bookmark button and the page's bookmark mark are both synced from the
					// database each time a page with a name is shown.
					String name = v.getContentName();
					if(name != null) {
						boolean isBookmark = bookmarkDBHandler.isBookmark(mIssue.getIssueId(), name);
						titlebarBookmark.setSelected(isBookmark);
						if(isBookmark) {
							v.makeBookmark(R.drawable.viewer_res_bookmark);
						} else {
							v.removeBookmark();
						}
					}
				}
				
				// For comics, every ad tied to this page name opens a popup window each time the
				// page is selected.
				if(mMedia.isComic()) {
					for(Page ads : arrAds) {
						if(!TextUtils.isEmpty(ads.ownPage)) {
							//해당 페이지 상단에 팝업형식 광고페이지 링크
							if(ads.ownPage.equals(v.getContentName())) {
								Intent i = new Intent(N2GViewerActivity.this, N2GNewWindow.class);
								i.putExtra("mode", "popupAd");
								i.putExtra("issue_id", mIssue.getIssueId());
								i.putExtra("source", ads.source);
								startActivity(i);
							}
						}
					}
				}
				
				// An alert only shows when the reading direction matches the alert's own
				// direction.
				N2GAlert alert = v.getAlert();
				if(alert != null && isForward == alert.isForward()) {
					alert.show(N2GViewerActivity.this, new N2GAlert.OnN2GAlertListener() {
						public void onClick(String action, String param) {
							if("link".equals(action)) {
								setLink(param);
							}
						}
					});
				}
			}
			
			// Both neighbours are stopped, and the null checks cover positions 0 and last, where a
			// neighbour does not exist.
			v = mAdapter.getViewByPosition(pos - 1);
			if(v != null) {
				v.stopOperation();
			}
			v = mAdapter.getViewByPosition(pos + 1);
			if(v != null) {
				v.stopOperation();
			}
			
			// Clears any hold, so the tab hides right after a page change.
			tabHiddenFlag = false;
			tabFragmentHandler.sendEmptyMessage(TAB_HIDE);
		}
		
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		public void onPageScrollStateChanged(int arg0) {}
	};
	
	/**
	 * Last selected pager position, used only to tell the direction of the next selection.
	 */
	private int beforePosition = -1;
	private boolean isForward = true;
	
	private View.OnClickListener titlebarListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Returns the same result as onBackPressed with an empty back stack.
			if(v == titlebarLibrary) {
				Intent i = new Intent();
				i.putExtra("mediaId", mIssue.getMediaId());
				i.putExtra("issueId", mIssue.getIssueId());
				i.putExtra("pageName", mAdapter.getLastPageName());
				i.putExtra("pageCount", pageCount);
				setResult(RESULT_OK, i);
				finish();
			} else
			if(v == titlebarMode) {
				// A selected mode button means the alternate mode (curl or vertical) is in front.
				// Either switch re-syncs to the tab fragment's page number, clamping a negative
				// value to 0 so the first page is used.
				if(titlebarMode.isSelected()) {
					titlebarMode.setSelected(false);
					if(mMedia.has3D()) {
						// In 3D mode the pager stays visible under the curl view, so only the curl
						// view's visibility changes.
						mCurlView.setVisibility(View.GONE);
						mPager.post(new Runnable() {
							public void run() {
								int index = mTabFragment.getPageNumber();
								if(index < 0) index = 0;
								setLink(new File(arrContents.get(index).source).getName());
							}
						});
					} else {
						mAdapter = mHorizontalAdapter;
						mVerticalView.setVisibility(View.GONE);
						mPager.post(new Runnable() {
							public void run() {
								mPager.setVisibility(View.VISIBLE);
								int index = mTabFragment.getPageNumber();
								if(index < 0) index = 0;
								setLink(new File(arrContents.get(index).source).getName());
							}
						});
					}
				} else {
					titlebarMode.setSelected(true);
					if(mMedia.has3D()) {
						mCurlView.post(new Runnable() {
							public void run() {
								mCurlView.setVisibility(View.VISIBLE);
								int index = mTabFragment.getPageNumber();
								if(index < 0) index = 0;
								setLink(new File(arrContents.get(index).source).getName());
							}
						});
					} else {
						if(mVerticalView == null) {
							initVerticalMode();
						}
						// The adapter is switched before the posted jump, so setLink resolves the
						// position through the vertical adapter.
						mPager.setVisibility(View.GONE);
						mAdapter = mVerticalAdapter;
						mVerticalView.post(new Runnable() {
							public void run() {
								mVerticalView.setVisibility(View.VISIBLE);
								int index = mTabFragment.getPageNumber();
								if(index < 0) index = 0;
								setLink(new File(arrContents.get(index).source).getName());
							}
						});
					}
				}
			} else
			if(v == titlebarBookmark) {
				if(titlebarBookmark.isSelected()) {
					removeBookmark();
					titlebarBookmark.setSelected(false);
				} else {
					addBookmark();
					titlebarBookmark.setSelected(true);
				}
			} else
			if(v == titlebarShare) {
				showShareDialog();
			} else
			if(v == titlebarThumb) {
				// The thumbnail list is built once and reused. It is added on the back stack, so
				// the back key removes it before the activity finishes.
				ft = getSupportFragmentManager().beginTransaction();
				if(thumbListFragment == null) {
					thumbListFragment = new ThumbListFragment(mIssue, arrContents);
				}
				thumbListFragment.setCurrentPage(mAdapter.getLastPageName());
				ft.add(R.id.relative_root, thumbListFragment);
				ft.addToBackStack(null);
				ft.commitAllowingStateLoss();
			}
		}
	};
	
	/**
	 * Page names are resolved to positions by the front adapter and by the curl provider
	 * separately. The pager takes precedence over the vertical view, and the curl view is moved as
	 * well whenever it is shown. Any failure is logged and the jump dropped.
	 */
	public void setLink(String source) {
		try {
			if(mPager != null && mPager.getVisibility() == View.VISIBLE) {
				mPager.setCurrentItem(mAdapter.getPositionByPageName(source), true);
			} else
			if(mVerticalView != null && mVerticalView.getVisibility() == View.VISIBLE) {
				mVerticalView.setSelection(mAdapter.getPositionByPageName(source));
			}
			
			if(mMedia.has3D() && mCurlView.getVisibility() == View.VISIBLE) {
				mCurlView.setCurrentIndex(curlPageProvider.getPositionByPageName(source));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Captures the shown page at default scale from its first child's drawing cache. Ad pages,
	 * empty views or a failed write end in the share_fail toast.
	 */
	private void showShareDialog() {
		Bitmap bit = null;
		
		if(mPager.getVisibility() == View.VISIBLE) {
			N2GZoomView p = mAdapter.getViewByPosition(mPager.getCurrentItem());
			if(p != null && !p.isAdvertisement() && p.getChildCount() > 0) {
				//기본 배율로 되돌린 뒤 캡쳐
				p.setScaleDefault();
				View v = p.getChildAt(0);
				v.buildDrawingCache();
				bit = v.getDrawingCache();
			}
		} else if(mVerticalView.getVisibility() == View.VISIBLE) {
			N2GZoomView p = mVerticalAdapter.getViewByPosition(mVerticalView.getCurrentPosition());
			if(p != null && !p.isAdvertisement() && p.getChildCount() > 0) {
				//기본 배율로 되돌린 뒤 캡쳐
				p.setScaleDefault();
				View v = p.getChildAt(0);
				v.buildDrawingCache();
				bit = v.getDrawingCache();
			}
		}
		
		if(bit != null) {
			try {
				// Each share overwrites the same capture.jpg in the external cache directory.
				FileOutputStream fos = new FileOutputStream(getExternalCacheDir().getAbsoluteFile() + "/capture.jpg");
				bit.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();

				final int pageNumber;
				final String shortContent;
				final String filePath;
				final String snsTitle;
				final String title;
				
				// The page number comes from the tab fragment, not the pager position.
				pageNumber = mTabFragment.getPageNumber();
				shortContent = getString(R.string.app_name) + " " + mIssue.getIssueName() + " " + pageNumber + "page";
				filePath = getExternalCacheDir().getAbsoluteFile() + "/capture.jpg";
				snsTitle = getString(R.string.share_title, "\n" + getString(R.string.app_name) + " " + mIssue.getIssueName());
				title = getString(R.string.share_title, getString(R.string.app_name) + " " + mIssue.getIssueName());
				
				ShareDialog.Builder builder = new ShareDialog.Builder(this);
				builder.setOnFacebookClickListener(new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						faceBookCheck(filePath, pageNumber, snsTitle);
					}
				});
				
				builder.setOnTwitterClickListener(new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						twitterCheck(filePath, pageNumber, snsTitle);
					}
				});
				
				builder.setOnEmailClickListener(new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent share = new Intent(Intent.ACTION_SEND);
						share.putExtra(Intent.EXTRA_SUBJECT, title);
						// The mail body is HTML built from the issue description, the market URL
						// and the short content line, and the captured image is attached as a file
						// URI.
						share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<html><boby>"+mIssue.getIssueDesc() + "<p><p><a href=\""+getMarketUrl()+"\">" + getMarketUrl() + "<p><p>" + shortContent + "</boby></html>"));
						share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+filePath));
						share.setType("text/html");
						startActivity(share);
						dialog.dismiss();
					}
				});
				
				builder.create().show();
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		Toast.makeText(this, R.string.share_fail, Toast.LENGTH_LONG).show();
	}

	/**
	 * Reads a public static field by reflection and returns an empty string when the class or
	 * field is absent or any step fails.
	 */
	private String getMarketUrl() {
		String data = "";
		try {
			Class<?> clazz = Class.forName("com.dravatix.library.DEFINE");
			if(clazz != null) {
				Field field = clazz.getField("DEF_MAGAZINE_HTTP_URI");
				if(field != null) {
					data = field.get(null).toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * When not logged in, only the login is started; the user has to choose share again
	 * afterwards. The share activity gets type 0 here and 1 for Twitter.
	 */
	private void faceBookCheck(String filePath, int pageNumber, String snsTitle) {
		if(mFacebook == null) {
			mFacebook = FacebookHandler.getInstance(getApplicationContext());
		}
		
		if(mFacebook.isLogged()) {
			Intent i = new Intent(this, N2GViewerShareActivity.class);
			i.putExtra("type", 0);
			i.putExtra("file", filePath);
			i.putExtra("page", pageNumber);
			i.putExtra("title", snsTitle);
			i.putExtra("message", mIssue.getIssueName());
			startActivity(i);
		} else {
			mFacebook.login(this, null);
		}
	}
	
	private void twitterCheck(String filePath, int pageNumber, String snsTitle) {
		if(mTwitter == null) {
			mTwitter = TwitterHandler.getInstance(getApplicationContext());
		}
		
		if(mTwitter.isLogged()) {
			Intent i = new Intent(this, N2GViewerShareActivity.class);
			i.putExtra("type", 1);
			i.putExtra("file", filePath);
			i.putExtra("page", pageNumber);
			i.putExtra("title", snsTitle);
			i.putExtra("message", mIssue.getIssueName());
			startActivity(i);
		} else {
			mTwitter.login(this, null);
		}
	}

	/**
	 * Always uses the pager's current item to find the page, and both marks the view and writes
	 * the database.
	 */
	private void addBookmark() {
		N2GZoomView p = mAdapter.getViewByPosition(mPager.getCurrentItem());
		if(p != null) {
			String name = p.getContentName();
			p.makeBookmark(R.drawable.viewer_res_bookmark);
			bookmarkDBHandler.addBookmark(mIssue.getIssueId(), name);
		}
	}
	
	/**
	 * The view is marked only when it is the page named, but the database write happens for any
	 * name as long as a view exists at the pager position.
	 */
	public void addBookmark(String pageName) {
		if(pageName != null) {
			N2GZoomView p = mAdapter.getViewByPosition(mPager.getCurrentItem());
			if(p != null) {
				String name = p.getContentName();
				if(pageName.equals(name))
					p.makeBookmark(R.drawable.viewer_res_bookmark);
				bookmarkDBHandler.addBookmark(mIssue.getIssueId(), pageName);
			}
		}
	}

	private void removeBookmark() {
		N2GZoomView p = mAdapter.getViewByPosition(mPager.getCurrentItem());
		if(p != null) {
			String name = p.getContentName();
			p.removeBookmark();
			titlebarBookmark.setSelected(false);
			bookmarkDBHandler.removeBookmark(mIssue.getIssueId(), name);
		}
	}

	/**
	 * Like addBookmark(String): the view and button are cleared only when the named page is shown,
	 * while the database removal covers any name.
	 */
	public void removeBookmark(String pageName) {
		if(pageName != null) {
			N2GZoomView p = mAdapter.getViewByPosition(mPager.getCurrentItem());
			if(p != null) {
				String name = p.getContentName();
				if(pageName.equals(name)) {
					p.removeBookmark();
					titlebarBookmark.setSelected(false);
				}
				bookmarkDBHandler.removeBookmark(mIssue.getIssueId(), pageName);
			}
		}
	}
	
	/**
	 * 사용자 조작 중 탭 자동 숨김을 약 3초간 보류
	 * 
	 * @param flag 미사용
	 */
	public void setTabHiddenFlag(boolean flag) {
		// Removing the pending clear before posting a new one restarts the 3000 ms window on every
		// call.
		tabHiddenFlag = true;
		tabFragmentHandler.removeMessages(TAB_HIDDEN_FLAG);
		tabFragmentHandler.sendEmptyMessageDelayed(TAB_HIDDEN_FLAG, 3000);
	}

	public void onBackPressed() {
		// Fragments on the back stack, such as the thumbnail list, are popped first.
		if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
			super.onBackPressed();
		} else {
			Intent i = new Intent();
			i.putExtra("mediaId", mIssue.getMediaId());
			i.putExtra("issueId", mIssue.getIssueId());
			i.putExtra("pageName", mAdapter.getLastPageName());
			i.putExtra("pageCount", pageCount);
			setResult(RESULT_OK, i);
			finish();
		}
	}

	private ThumbListFragment thumbListFragment;

	private boolean tabHiddenFlag;
	
	/**
	 * Pending show and hide messages are removed first, so none runs against the fragment after
	 * destroy.
	 */
	protected void onDestroy() {
		
		tabFragmentHandler.removeMessages(TAB_CHANGE_VISIBILITY);
		tabFragmentHandler.removeMessages(TAB_HIDE);
		tabFragmentHandler.removeMessages(TAB_SHOW);
		
		super.onDestroy();
		N2GUtils.clearImageCache(findViewById(R.id.relative_root));
		
		if(adHandler != null) {
			adHandler.initAdvertisement(this, mIssue.getIssueId());
		}
		
	}
	
	/**
	 * Parses contentsinfo.xml off the main thread. <intro> text becomes the result, and the last
	 * one wins. <zoom> sets the zoom views' static scale limits, and the text "no" turns zoom off.
	 * A bad number ends parsing, keeping what was read so far.
	 */
	private class CheckIntroTask extends AsyncTask<Void, Void, String> {
		protected String doInBackground(Void... params) {
			String data = null;
			File meta = new File(mIssue.getContentPath() + "/contentsinfo.xml");
			if(meta.exists()) {
				FileInputStream fis = null;
				
				try {
					fis = new FileInputStream(meta);
					
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					xpp.setInput( fis , "utf-8");
		
					int eventType = xpp.getEventType();
					String tag = "";
					while( eventType != XmlPullParser.END_DOCUMENT ){
						if( eventType == XmlPullParser.START_TAG ){
							tag = xpp.getName();
							if("intro".equals(tag)) {
								data = xpp.nextText();
							} else
							if("zoom".equals(tag)) {
								String min = xpp.getAttributeValue(null, "minimumScale");
								if(!TextUtils.isEmpty(min)) {
									N2GZoomView.setMinScale(Float.parseFloat(min));
								}
								String max = xpp.getAttributeValue(null, "maximumScale");
								if(!TextUtils.isEmpty(max)) {
									N2GZoomView.setMaxScale(Float.parseFloat(max));
								}
								String state = xpp.nextText();
								if("no".equals(state)) {
									N2GZoomView.stopZoom();
								}
							}
						}
						eventType = xpp.next();
					}
				} catch(Exception e) {
					e.printStackTrace();
				} finally {
					if(fis != null) {
						try {
							fis.close();
						} catch (Exception e) {}
					}
				}
			}
			
			return data;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if(!TextUtils.isEmpty(result)) {
				Intent i = new Intent(N2GViewerActivity.this, N2GNewWindow.class);
				i.putExtra("source", result);
				i.putExtra("path", mIssue.getContentPath());
				startActivity(i);
			}
		}
	}
	
	/**
	 * 비디오 컨트롤러 생성
	 */
	public IN2GVideoController getVideoController(Context context, VideoView view) {
		// Returns a new controller on each call.
		return new N2GVideoControllView(context, view);
	}
	
	/**
	 * An inner class, so instances are created inside this activity. For content pages source is
	 * an absolute file path and ownPage is null. For ads source is a slot id and ownPage is the
	 * page name.
	 */
	public class Page {
		
		public static final int TYPE_MAGAZINE = 0;
		public static final int TYPE_COMIC = 1;
		public static final int TYPE_ADVERTISEMENT = 2;
		
		public int type;
		public String source;
		//in advertisement tags
		public String ownPage;
		
		public Page() {}
		
		public Page(String src, int type, String ownPage) {
			this.source = src;
			this.type = type;
			this.ownPage = ownPage;
		}
	}

	/**
	 * 매거진 뷰어 타이틀바 세팅
	 * 
	 * @param library 라이브러리 리턴 버튼
	 * @param mode 스크롤 방향 선택 버튼 : 만화만 표시
	 * @param bookmark 북마크 버튼 : 만화에서는 숨김
	 * @param share 공유 버튼
	 * @param thumb 썸네일 뷰어 버튼 : 만화만 표시
	 */
	public void setOnTitleBarListener(View library, View mode, View bookmark, View share, View thumb) {
		// Each non-null view is stored and wired to the shared click listener, and a null argument
		// leaves that button's previous field unchanged. Visibility follows the media type and the
		// share flag.
		if(library != null) {
			titlebarLibrary = library;
			titlebarLibrary.setOnClickListener(titlebarListener);
		}
		if(mode != null) {
			titlebarMode = mode;
			titlebarMode.setOnClickListener(titlebarListener);
			if(!mMedia.isComic()) {
				titlebarMode.setVisibility(View.GONE);
			}
		}
		if(bookmark != null) {
			titlebarBookmark = bookmark;
			titlebarBookmark.setOnClickListener(titlebarListener);
			if(mMedia.isComic()) {
				titlebarBookmark.setVisibility(View.GONE);
			}
		}
		if(share != null) {
			titlebarShare = share;
			titlebarShare.setOnClickListener(titlebarListener);
			if(!mMedia.hasShared()) {
				titlebarShare.setVisibility(View.GONE);
			}
		}
		if(thumb != null) {
			titlebarThumb = thumb;
			titlebarThumb.setOnClickListener(titlebarListener);
			if(!mMedia.isComic()) {
				titlebarThumb.setVisibility(View.GONE);
			}
		}
	}
}
