/*
 * A process-wide singleton through which UI code reads and changes the issue library, instead of
 * using LibraryDBHandler directly. initalizeIssues pulls the issue list from the server and merges
 * it into the database. synchronizeDBList then refills two in-memory lists: a paged list of all
 * issues and a list of downloaded issues. Cover and preview images are fetched with
 * HttpURLConnection, and issue content is fetched as a resumable zip by an AsyncTask that unzips
 * it and records the result. Every LibraryDBHandler access locks Object.class, a monitor shared by
 * the whole JVM. Results go to listeners, which must be set beforehand because null listeners are
 * silently skipped.
 */
package com.dravatix.library.dbmanager;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.dravatix.library.DEFINE;
import com.dravatix.library.filemanager.FileManager;
import com.dravatix.library.filemanager.ZipManager;
import com.dravatix.library.networkmanager.RequestSender;
import com.dravatix.library.protocolmanager.JSONParser;
import com.dravatix.library.protocolmanager.XMLMaker;
import com.dravatix.sdk.db.AdDBAdapter;
import com.dravatix.viewer.BookmarkDBHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;

/**
 * LibraryDBHandler를 직접 접근하지 않고 이 클래스를 통해서 DB작업을 한다.
 */
public class IssueHandler {
	
	/**
	 * PAGE_ITEM_COUNT	: 페이지당 아이템 갯수
	 * totalDBCount		: DB의 전체 갯수
	 */
	private static int PAGE_ITEM_COUNT = 12;
	/**
	 * Static and refreshed only inside synchronizeDBList; getTotalDBCounter and setPageCount read
	 * this cached value, so it is stale until the first synchronization.
	 */
	private static int totalDBCount = 0;
	
	
	/**
	 * Because initalizeIssues notifies from both its catch and its finally block, a failed
	 * initialization calls onInitalizeFailed and then onInitializeDone.
	 */
	public interface OnInitializeMagazineListener
	{
		public void onInitalizeFailed();
		public void onInitializeDone();
	}

	/**
	 * onCoverReady fires either after both large and small covers were saved, or at once when the
	 * issue has no large cover URL.
	 */
	public interface OnCoverReceiveListener
	{
		public void onCoverReady(Issue issue);
		public void onCoverFailed();
	}
	
	public interface OnPreviewReceiveListener
	{
		public void onPreviewReady(int previewNum, String url);
		public void onPreviewFailed(int previewNum);
	}
	
	/**
	 * onDownloadProgress receives a whole percentage from 0 to 100 computed in doInBackground, not
	 * a byte count. All callbacks except those fired from onCancelled run on the task's background
	 * thread.
	 */
	public interface OnDownloadListener
	{
		public void onDownloadProgress(long nowSize);
		public void onDownloadDone();
		public void onInstall();
		public void onFinish();
		public void onStop();
		public void onFail();
	}
	
	/**
	 * Selectors for downloadPreview; any other number leaves the URL and the stored path empty
	 * strings.
	 */
	public static int PREVIEW_1 = 1;
	public static int PREVIEW_2 = 2;
	public static int PREVIEW_3 = 3;
	
	
	/**
	 * Created on the first call to me(); later calls return the same instance.
	 */
	private static IssueHandler _handler 			= null;
	
	/**
	 * Controls how many rows synchronizeDBList loads: (pageCount+1)*12+1, so page 0 loads 13 rows
	 * and page 2 loads 37.
	 */
	private int pageCount							= 0;		// 현재 페이지 - 0부터 시작
	/** totalDBIssueList : UI에 업데이트 하기 위한 전체 리스트 */
	private ArrayList<Issue> totalDBIssueList 		= null;
	/** downloadedIssueList : FolderList에 업데이트 하기 위한 다운받은 issue 리스트 */
	private ArrayList<Issue> downloadedIssueList	= null;
	private OnInitializeMagazineListener onInitializeDoneListener	= null;			// 초기화 완료 Listener
	private OnCoverReceiveListener onCoverReceiveListener			= null;			// Cover 이미지 처리 Listener	
	private OnPreviewReceiveListener onPreviewReceiveListener		= null;			// Preview 이미지 처리 Listener
	private OnDownloadListener onDownloadListener					= null;			// Content 다운로드 처리 Listener
	/**
	 * True while no content download is running. doInBackground sets it false on start, and it
	 * returns to true on an exception, on cancellation during unzip, or in onPostExecute.
	 * downloadContent uses it to decide whether a new task may start.
	 */
	private boolean bDownloadStop									= true;
	private ContentDownloadTask downloadTask						= null;
	/**
	 * Holds the ZipManager of an unzip in progress, so setDownloadStop and onCancelled can stop it
	 * from another thread. It is null otherwise.
	 */
	private ZipManager zm = null;
	
	private IssueHandler()
	{
	}
	
	public void setOnReadyListener (OnInitializeMagazineListener callback)
	{
		onInitializeDoneListener = callback;
	}
	
	public void setOnCoverReceiveListener (OnCoverReceiveListener callback)
	{
		onCoverReceiveListener = callback;
	}
	
	public void setOnPreviewReceiveListener (OnPreviewReceiveListener callback)
	{
		onPreviewReceiveListener = callback;
	}
	
	public void setOnContentReceiveListener(OnDownloadListener callback)
	{
		onDownloadListener = callback;
	}
	
	public static IssueHandler me()
	{
		if (_handler == null) 
		{
			_handler = new IssueHandler();
		}
		return _handler;
	}
	
	/**
	 * 
	 * Issue 정보를 획득하는 메소드
	 * @param context
	 */
	public void initalizeIssues(Context context)
	{
		// The whole method, including the network request, holds the Object.class monitor, so
		// every other DB method here waits until the server answers.
		synchronized (Object.class) 
		{
			LibraryDBHandler dbHandler = null;
			
			try 
			{
				ArrayList<Issue> serverIssueList = null;
				RequestSender requestSender = new RequestSender();
				InputStream is = requestSender.sendRequest(XMLMaker.me().RequestIssueList(1, 10000));
				
				if (is != null) 
				{
					serverIssueList = JSONParser.me().parseIssueList(is);
				}
				
				// A null stream or a null parse result leaves the database untouched, but the
				// finally block still resynchronizes the lists and reports done.
				if (serverIssueList != null) 
				{	
					//issue list DB를 조작하기 위해 DB 핸들러를 호출(open)함.
					dbHandler = LibraryDBHandler.open(context);
					dbHandler.updateIssuesInDB(context, serverIssueList);
					
					dbHandler.getAllIssuesFromOrder();
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				
				// The finally block below runs after this, so the listener also receives
				// onInitializeDone.
				if (onInitializeDoneListener != null) 
				{
					onInitializeDoneListener.onInitalizeFailed();
				}
			}
			finally
			{
				//DB 리스트를 동기화하면서 totalDBCount도 갱신된다.
				IssueHandler.me().synchronizeDBList(context);
				
				// synchronizeDBList just above re-enters the Object.class monitor already held
				// here, which Java allows for the same thread.
				if (dbHandler != null) 
				{
					dbHandler.close();
				}
				
				if (onInitializeDoneListener != null) 
				{
					onInitializeDoneListener.onInitializeDone();
				}
			}
		}
	}
	
	/**
	 * 
	 * Issue 커버를 DownLoad하는 메소드
	 * @param mContext 			: context
	 * @param issue 			: 대상 Issue
	 */
	public void downloadCover(Context mContext, Issue issue)
	{
		// The large cover is downloaded first. The small cover is attempted only if the large one
		// was newly saved. The record is saved and the list refreshed only when both succeed.
		String url = issue.getLargeCoverUrl();		
		
		try 
		{
			if (!TextUtils.isEmpty(url)) 
			{
				// A download is needed unless FileManager reports that the stored path matches the
				// URL and points to a valid file.
				if (!FileManager.isEqualCoverPath(url, issue.getMyLargeCoverPath()) || !FileManager.isValidCoverPath(issue.getMyLargeCoverPath())) 
				{
					String buff[] = url.split("/");
					
					if (buff.length > 0) 
					{
						// The local name is the last URL segment, so a URL ending in a/b/cover.jpg
						// is saved as cover.jpg in the cover directory. Two issues whose URLs end
						// in the same name share one file.
						File file 	= new File(DEFINE.DEF_MAGAZINE_COVER_DIRECTORY+buff[buff.length-1]);
						
						// If the file already exists, nothing is downloaded and no listener is
						// called.
						if (!file.exists()) 
						{
							if (downloadImage(url, file)) 
							{
								issue.setMyLargeCoverPath(file.getAbsolutePath());
						
								// 큰 커버를 받은 경우에만 작은 커버를 받는다.
								url = issue.getSmallCoverUrl();
										
								if (!FileManager.isEqualCoverPath(url, issue.getMySmallCoverPath()) || !FileManager.isValidCoverPath(issue.getMySmallCoverPath())) 
								{
									buff = url.split("/");
									
									if (buff.length > 0) 
									{
										File smallFile 	= new File(DEFINE.DEF_MAGAZINE_COVER_DIRECTORY+buff[buff.length-1]);
										
										if (!smallFile.exists()) 
										{
											if (downloadImage(url, smallFile)) 
											{
												issue.setMySmallCoverPath(smallFile.getAbsolutePath());
																	
												updateOneIssue(mContext, issue);
												synchronizeDBList(mContext);
												
												if (onCoverReceiveListener != null) 
												{
													onCoverReceiveListener.onCoverReady(issue);
												}
											}
										}
									} 
								}
							}
						}
					}
				}
			} 
			else 
			{
				// With no large cover URL, the issue is reported ready with whatever paths it
				// already holds.
				if (onCoverReceiveListener != null) 
				{
					onCoverReceiveListener.onCoverReady(issue);
				}
			}
		} 
		catch (Exception e) 
		{
			// Any exception, including the one rethrown by downloadImage, ends up here as
			// onCoverFailed.
			if (onCoverReceiveListener != null) 
			{
				onCoverReceiveListener.onCoverFailed();
			}
		}
	}
	
	/**
	 * 
	 * Issue Preview를 DownLoad하는 메소드
	 * @param mContext 		: context
	 * @param issue			: 대상 Issue
	 * @param previewNum	: Preview Number
	 */
	public void downloadPreview(Context mContext, Issue issue, int previewNum)
	{
		String url 			= ""; 
		String previewPath	= "";
		
		if (previewNum == PREVIEW_1) 
		{
			url 			= issue.getPreviewUrl1();
			previewPath		= issue.getMyPreviewPath1();
		} 
		else if (previewNum == PREVIEW_2) 
		{
			url 			= issue.getPreviewUrl2();
			previewPath		= issue.getMyPreviewPath2();
		} 
		else if (previewNum == PREVIEW_3) 
		{
			url 			= issue.getPreviewUrl3();
			previewPath		= issue.getMyPreviewPath3();
		}
		
		try 
		{
			// Cached case: the URL is non-empty and the stored preview path is valid, so the
			// stored path is returned without network access.
			if (!TextUtils.isEmpty(url) && FileManager.isValidCoverPath(previewPath)) 
			{								
				if (onPreviewReceiveListener != null)
				{
					onPreviewReceiveListener.onPreviewReady(previewNum, previewPath);
				} 
			}			
			else 
			{
				String buff[] = url.split("/");
				
				if (buff.length > 0) 
				{
					File file 	= new File(DEFINE.DEF_MAGAZINE_COVER_DIRECTORY + buff[buff.length-1]);
					
					// The new path is set on the issue object before downloading, but it reaches
					// the database only through updateOneIssue after a successful download.
					if (previewNum == PREVIEW_1) 
					{
						issue.setMyPreviewPath1(file.getAbsolutePath());
					} 
					else if (previewNum == PREVIEW_2) 
					{
						issue.setMyPreviewPath2(file.getAbsolutePath());
					} 
					else if (previewNum == PREVIEW_3) 
					{
						issue.setMyPreviewPath3(file.getAbsolutePath());
					}
					
					// An existing file is neither downloaded again nor reported to the listener.
					if (!file.exists()) 
					{
						if (downloadImage(url, file)) 
						{								
							updateOneIssue(mContext, issue);
							synchronizeDBList(mContext);
							
							if (onPreviewReceiveListener != null)
							{
								onPreviewReceiveListener.onPreviewReady(previewNum, file.getAbsolutePath());
							}							
						}
					}
				} 
			}
		} 
		catch (Exception e) 
		{
			if (onPreviewReceiveListener != null) 
			{
				onPreviewReceiveListener.onPreviewFailed(previewNum);
			}			
		}			
	}
	
	/**
	 * 
	 * Issue Content를 DownLoad하는 메소드
	 * @param mContext 			: context
	 * @param issue 			: 대상 Issue
	 * @return 다운로드 작업을 시작했으면 true
	 */
	public boolean downloadContent(Context mContext, Issue issue)
	{
		// A new task starts only when none exists, the last one was cancelled, or no download is
		// active. Otherwise the call returns false and the running task continues.
		if(downloadTask == null || downloadTask.isCancelled() || bDownloadStop == true) {					
			downloadTask 			= new ContentDownloadTask(mContext, issue);
			// The argument is ignored by doInBackground.
			downloadTask.execute("");
			return true;
		}
		return false;
	}
	
	/**
	 * 
	 * issue DB List에 설정하는 메소드
	 * @param inputList
	 */
	public void setDbList (ArrayList<Issue> inputList)
	{
		// 1. Database로 부터 얻은 Total Issue List를 UI에서 표시하도록 함.
		totalDBIssueList 			= inputList;

		/** Folder별로 다운로드한 경로를 확인해서 리스트형태로 보여주어야함*/
		// 2. Total List에서 다운로드된 Issue List만 분리한다.
		if(downloadedIssueList == null)
			downloadedIssueList = new ArrayList<Issue>();
		// The same list object is reused, so a reference obtained earlier from
		// getDbListWithDownloadedIssues sees the rebuilt contents. totalDBIssueList above becomes
		// the caller's own list object, not a copy.
		if(downloadedIssueList.size() > 0) {
			downloadedIssueList.clear();
		}
		for(Issue iss : inputList) {
			if(FileManager.isValidIssuePath(iss.getMyContentPath())) {
				downloadedIssueList.add(iss);
			}
		}
	}
	
	/**
	 * 
	 * 전체 issue DB List를 리턴하는 메소드
	 */
	public ArrayList<Issue> getDbList()
	{
		// Returns the live list; synchronizeDBList clears and refills this same object, so callers
		// holding it see each refresh.
		return totalDBIssueList;
	}

	/**
	 * 
	 * 다운로드된(폴더로 볼 수 있는) issue DB List를 리턴하는 메소드
	 */
	public ArrayList<Issue> getDbListWithDownloadedIssues()
	{
		return downloadedIssueList;
	}
	
	/**
	 * 
	 * DB 갱신 메소드
	 */
	public boolean updateDBList(Context context)
	{
		synchronized (Object.class) 
		{
			boolean bReturn = false;
			
			LibraryDBHandler dbHandler = LibraryDBHandler.open(context);
			// Writes back the current in-memory list, including any fields changed on its Issue
			// objects since the last synchronization.
			bReturn = dbHandler.updateIssuesInDB(context, totalDBIssueList);
			dbHandler.close();
			
			return bReturn;
		}
	}
	
	/**
	 * 
	 * DB에서 하나의 issue 레코드를 갱신하는 메소드
	 * @param context
	 * @param issue
	 */
	public boolean updateOneIssue(Context context, Issue issue)
	{
		synchronized (Object.class) 
		{
			// Returns false for null; setResultIssueView relies on this when no issue matches.
			if (issue == null) 
			{
				return false;
			}
			
			boolean bReturn = false;
			
			LibraryDBHandler dbHandler = LibraryDBHandler.open(context);
			bReturn = dbHandler.updateIssue(issue);
			
			dbHandler.close();
			
			return bReturn;
		}
	}
	
	/**
	 * 
	 * DB를 존재하는 갯수만 업데이트하는 메소드
	 * @param context
	 * @param issueList
	 */
	public boolean updateManyIssues(Context context, ArrayList<Issue> issueList)
	{
		synchronized (Object.class) 
		{
			boolean bReturn = false;
			
			LibraryDBHandler dbHandler = LibraryDBHandler.open(context);
			
			// Stops at the first failed update and returns false. An empty list also returns false
			// because bReturn keeps its initial value.
			for (Issue issue : issueList) 
			{
				bReturn = dbHandler.updateIssue(issue);
				
				if (!bReturn) 
				{
					dbHandler.close();
					return bReturn;
				}
			}
			
			dbHandler.close();
			
			return bReturn;
		}
	}
	
	/**
	 * 
	 * setDBList와 기능은 같으나 getAllIssuesFromOrder()메소드를 사용하여 순서대로 가져온다.
	 * @param context
	 */
	public void synchronizeDBList(Context context)
	{
		// Clears both lists in place rather than replacing them, so references handed out by
		// getDbList stay current.
		synchronized (Object.class) {
			// 1. 초기화
			if(totalDBIssueList != null)
				totalDBIssueList.clear();
			else
				totalDBIssueList 	= new ArrayList<Issue>();
			if(downloadedIssueList != null)
				downloadedIssueList.clear();
			else
				downloadedIssueList = new ArrayList<Issue>();

			// 2. 현재 페이지까지 PAGE_ITEM_COUNT 단위로 issue를 순서대로 가져온다.
			LibraryDBHandler dbHandler 		= LibraryDBHandler.open(context);
			// Example: with pageCount 1 the handler is asked for 2*12+1 = 25 issues in order.
			ArrayList<Issue> inputList 	= dbHandler.getAllIssuesFromOrder((pageCount+1) * PAGE_ITEM_COUNT + 1);
			
			// 3. Database로 부터 얻은 Total Issue List를 UI에서 표시하도록 함.
			for(Issue iss : inputList) {
				totalDBIssueList.add(iss);
			}
			
			// 4. 다운로드한 Issue List만 추출한다.
			ArrayList<Issue> inputDList 	= dbHandler.getAllIssuesDownloaded();
			
			for(Issue issue : inputDList) {
				downloadedIssueList.add(issue);
			}
			totalDBCount 	= dbHandler.getAllIssueCounter();
			dbHandler.close();
		}
	}
	
	/**
	 * 
	 * Issue 삭제하는 메소드 - DB와 실제 DownLoad된 파일까지 삭제한다.
	 * @param context
	 * @param issue
	 */
	public void deleteIssue(Context context, Issue issue)
	{
		// A null issue is ignored.
		if (issue == null) 
		{
			return;
		}
		
		// 이슈에 해당하는 이미지 & 콘텐츠 삭제
		if (FileManager.isValidIssuePath(issue.getMyContentPath())) 
		{
			FileManager.me().deleteDirectory(issue.getMyContentPath());
		}
		
		// The zip name and its extraction directory are derived from the content URL: a URL ending
		// in mag01.zip removes mag01.zip and the directory mag01 under the magazine directory.
		if (issue.getContentUrl() != null && issue.getContentUrl().length() > 0) 
		{
			String url 			= issue.getContentUrl();
			String fileName 	= url.substring(url.lastIndexOf("/")+1, url.length());			
			FileManager.me().deleteFile(DEFINE.DEF_MAGAZINE_DIRECTORY, fileName);
			
			fileName 			= fileName.substring(0, fileName.lastIndexOf("."));
			FileManager.me().deleteDirectory(DEFINE.DEF_MAGAZINE_DIRECTORY+fileName);
		}
		
		BookmarkDBHandler bdbMgr = BookmarkDBHandler.open(context);
		bdbMgr.deleteAllBookmarks(issue.getIssueId());
		
		// These resets change the caller's Issue object, which may also be an entry of the
		// in-memory lists.
		issue.setMyContentPath(null);
		issue.setRememberLastView("");
		issue.setDownloadStopped("N");
		
		// Only the LibraryDBHandler step takes the shared monitor; the bookmark and ad deletions
		// run outside it.
		synchronized (Object.class) 
		{
			LibraryDBHandler dbHandler = LibraryDBHandler.open(context);
			dbHandler.deleteOneIssueInDB(issue);
			dbHandler.close();
		}

		// Ad records for the issue are removed through a separate adapter that is opened and
		// closed here.
		AdDBAdapter adAdapter 	= new AdDBAdapter(context);
		adAdapter.open();
		adAdapter.deleteIssue(issue.getIssueId());
		adAdapter.close();
	}
	
	
	/**
	 * 
	 * Issue List 삭제하는 메소드 - DB와 실제 DownLoad된 파일까지 삭제한다.
	 * @param context
	 * @param issueList
	 */
	public void deleteManyIssues(Context context, ArrayList<Issue> issueList)
	{
		synchronized (Object.class) 
		{
			LibraryDBHandler dbHandler = LibraryDBHandler.open(context);
			
			// Each deleteIssue call re-enters the Object.class monitor already held by this loop.
			for (Issue issue : issueList) 
			{
				deleteIssue(context, issue);
			}
			
			dbHandler.close();
		}
	}
	
	/**
	 * 
	 * DB에서 하나의 issue 레코드를 얻어오는 메소드
	 * @param context
	 * @param condition
	 */
	public Issue getOneIssueFromDB(Context context, String condition)
	{
		synchronized (Object.class) 
		{
			LibraryDBHandler dbHandler = LibraryDBHandler.open(context);
			Issue issue = dbHandler.getIssueFromDB(condition);
			dbHandler.close();
			return issue;
		}
	}
		
	/**
	 * 
	 * DB의 전체 갯수를 반환하는 메소드
	 * @param context
	 */
	public int getTotalDBCounter(Context context)
	{
		// Returns the count cached at the last synchronizeDBList, not a fresh query.
		return totalDBCount;
	}
	
	/**
	 * 
	 * 페이지를 이동하기 위해서 페이지 카운터를 설정한다.
	 * @param context
	 * @param pagenum
	 * @return 페이지 카운터를 설정했으면 true
	 */
	public boolean setPageCount(Context context, int pagenum)
	{
		// The outcome follows the first comparison: if the rows loaded for the current page
		// already reach totalDBCount, the page is not changed. With totalDBCount 30 and pageCount
		// 0, 13 >= 30 fails and the new page is accepted. With pageCount 2, 37 >= 30 and false is
		// returned.
		if((pageCount + 1) * PAGE_ITEM_COUNT + 1 >= totalDBCount && ((pageCount + 1) * PAGE_ITEM_COUNT + 1 >= totalDBCount || totalDBCount > (pagenum + 1) * PAGE_ITEM_COUNT + 1)) {
			return false;
		}
		
		// The new page takes effect only on the next synchronizeDBList call.
		pageCount = pagenum;
		return true;
	}
	
	/**
	 * 
	 * 현재 페이지 카운터를 반환하는 메소드
	 */
	public int getPageCount()
	{
		return pageCount;
	}
	
	/**
	 * 
	 * 선택된 Issue의 Remember Last View를 셋팅하고 조회 로그를 보낸다.
	 * @param context
	 * @param issue_id
	 * @param page
	 * @param pageCount
	 */
	public void setResultIssueView(Context context, String issue_id, String page, int pageCount)
	{		
		Issue updateIssue = null;
		
		// Only the first issue with a matching id is updated.
		for (Issue issue : totalDBIssueList) 
		{
			// When nothing matches, updateIssue gets null and returns false, but the view log is
			// still sent.
			if (issue.getIssueId().equals(issue_id)) 
			{
				issue.setRememberLastView(page);
				updateIssue = issue;
				break;
			}
		}
	
		updateOneIssue(context, updateIssue);
		
		// The view log is sent whether or not an issue matched.
		RequestSender rs = new RequestSender();
		rs.sendLogForIssueViewNotification(context, issue_id, pageCount);
	}
		
	/**
	 * 
	 * URL로부터 이미지 파일을 다운로드 받아서 file에 저장하는 메소드
	 * @param url
	 * @param file
	 * @return 다운로드에 성공했으면 true
	 */
	public boolean downloadImage(String url, File file) throws Exception
	{
		InputStream is 				= null;
		FileOutputStream output 	= null;
		HttpURLConnection conn 		= null;
		
		try 
		{
			conn 					= (HttpURLConnection)new URL(url).openConnection();
			
			if (conn != null) 
			{
				// Only the connection timeout, 10 seconds, is set here.
				conn.setConnectTimeout(10000);
				conn.setUseCaches(false);
				
				// Any status other than 200 skips file creation and reaches the final return
				// false; callers then fire no listener.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) 
				{
					file.createNewFile();
					
					byte[] buffer 	= new byte[1024];
					is 				= conn.getInputStream();
					output 			= new FileOutputStream(file);
					
					// Copies in 1 KB chunks until read returns zero or -1.
					for (;;) 
					{
						int count = is.read(buffer);
						
						if (count <= 0) 
						{
							break;
						}
						
						output.write(buffer, 0, count);
					}
					
					is.close();
					output.close();
					
					return true;
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			// A partly written file is removed, so the next call downloads it again. Rethrown so
			// callers report failure to their listeners. The finally block still closes the
			// connection and streams.
			file.delete();
			throw e;
		}
		finally
		{
			try 
			{
				if (conn != null) 
				{
					conn.disconnect();
				}
				
				if (output != null) 
				{
					output.close();
				}
				
				if (is != null) 
				{
					is.close();
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		// Reached only for a non-200 response.
		return false;
	}
		
	/**
	 * Runs the content download on an AsyncTask. doInBackground resumes the zip download, reports
	 * progress, unzips, records the new content path and refreshes the lists.
	 */
	private class ContentDownloadTask extends AsyncTask<String, String, String> {
		private Issue myIssue;
		private Context con;

		public ContentDownloadTask(Context context, Issue issue) {
			super();
			this.myIssue 	= issue;
			this.con 		= context;
		}

		@Override
		protected String doInBackground(String... params) {

			String fileName = null;
			RequestSender rs = new RequestSender();
			HttpResponse response = null;

			try {
				//BOOK DOWNLOAD
				bDownloadStop = false;
				
				String url 					= myIssue.getContentUrl();
				// The file name is everything after the last slash of the content URL.
				fileName 					= url.substring(url.lastIndexOf("/")+1, url.length());
				// The bytes already on disk from an earlier attempt are the resume offset. If the
				// file is already at least the server's reported length, the download step is
				// skipped and only unzipping runs.
				long currentFileSize 		= FileManager.me().getFileSize(DEFINE.DEF_MAGAZINE_DIRECTORY + fileName);
				long contentTotalSize 		= new RequestSender().sendRequestForGetContentsLength(url);

				// 이미 받은 크기부터 이어받기
				if (currentFileSize < contentTotalSize) 
				{	
					// RequestSender is given currentFileSize so the response carries only the
					// remaining bytes.
					response 							= rs.sendRequestForDataReceive(url, currentFileSize);
					InputStream is 						= response.getEntity().getContent();
					
					FileManager.me().makeDir(DEFINE.DEF_MAGAZINE_DIRECTORY);					
					File file 							= new File(DEFINE.DEF_MAGAZINE_DIRECTORY, fileName);
					// Opened in append mode so the received bytes follow the partial file.
					FileOutputStream out 				= new FileOutputStream(file, true);					
					byte[] data 						= new byte[1024];

					// Starts from the existing length so the percentage covers the whole file, not
					// just this attempt.
					int writeSize 						= (int) file.length();
					int percent = 0;
					int prePercent = 0;
					int count 							= 0;

					try 
					{
						while (!isCancelled()) 
						{
							if ((count = is.read(data)) == -1) 
							{
								break;
							}
							
							out.write(data, 0, count);
							writeSize += count;
							prePercent 					= percent;
							// Example: 512000 of 1024000 bytes gives 50. The listener is called
							// only when the integer changes, so at most about 101 progress calls
							// happen.
							percent 					= (int) (100.0 * ((float) writeSize / contentTotalSize));
							
							if(prePercent != percent) 
							{
								if (onDownloadListener != null)
								{
									onDownloadListener.onDownloadProgress(percent);
								}
							}
						}
					} 
					finally 
					{
						// Cancellation closes the file, keeping the partial bytes for a later
						// resume, reports onStop and returns null. A return inside finally also
						// discards any exception in flight.
						if (isCancelled()) 
						{
							out.flush();
							out.close();
							rs.shutdown();
							
							if(onDownloadListener != null) 
								onDownloadListener.onStop();
							
							fileName = null;
							return fileName;
						}
						
						// onDownloadDone fires only when the written count reaches the expected
						// total.
						if (writeSize >= contentTotalSize) 
						{
							out.flush();
							out.close();
							rs.shutdown();
							
							if (onDownloadListener != null)
							{
								onDownloadListener.onDownloadDone();
							}
						} 
					}
				}

				if (onDownloadListener != null)
				{
					onDownloadListener.onInstall();
				}
				
				// Kept in the field so a cancel can call setStopInstall while unzipping.
				zm = new ZipManager();
				
				// 풀기작업
				if(zm.UnzipWithOptions(DEFINE.DEF_MAGAZINE_DIRECTORY+fileName, DEFINE.DEF_MAGAZINE_DIRECTORY, ZipManager.UNZIP_OPT_UNZIP_AFTER_DELETE_ZIPFILE | ZipManager.UNZIP_OPT_UNZIP_WITH_FILENAME_DIRECTORY))
				{
					// The content path assumes extraction into a directory named after the zip
					// without its extension: mag01.zip gives the directory mag01/. deleteIssue
					// removes the same directory.
					myIssue.setMyContentPath(DEFINE.DEF_MAGAZINE_DIRECTORY + fileName.substring(0, fileName.lastIndexOf(".")) + "/");
					
					myIssue.setDownloadStopped("N");				
					myIssue.setMyContentMajorVersion(myIssue.getContentMajorVersion());
					myIssue.setMyContentMinorVersion(myIssue.getContentMinorVersion());
					
					// Persisted first so that synchronizeDBList, which rereads the DB, puts the
					// issue into the downloaded list before onFinish.
					IssueHandler.me().updateOneIssue(con, myIssue);
					
					// 끝나면 list를 갱신함.
					IssueHandler.me().synchronizeDBList(con);
					
					if (onDownloadListener != null)
					{
						onDownloadListener.onFinish();
					}
				} 
				else 
				{
					// A failed or stopped unzip is reported as onStop.
					if (onDownloadListener != null) 
					{
						onDownloadListener.onStop();
					}
				}
				
				zm = null;
			} 
			catch (Exception e) 
			{
				// cancel(true) makes the framework call onCancelled instead of onPostExecute.
				bDownloadStop = true;
				
				e.printStackTrace();
				cancel(true);
			}
			
			return fileName;
		}

		@Override
		protected void onCancelled() 
		{
			// Runs on the UI thread after cancellation; it acts only if an unzip has started,
			// stopping it and marking the download idle.
			if (zm != null) 
			{
				Log.d("IssueHandler", "onCancelled-setStopInstall()");
				
				bDownloadStop = true;
				zm.setStopInstall(true);
			}
		}

		
		@Override
		protected void onPostExecute(String result) {
			// Marks the download idle so downloadContent may start a new task.
			bDownloadStop = true;
		}
	}
	
	public void setDownloadStop(boolean bStop)
	{
		// Cancelling with interruption makes the read loop exit on its next isCancelled check, and
		// the partial file is kept for resuming. The argument is not read.
		if(downloadTask != null)
			downloadTask.cancel(true);

		if (zm != null) 
		{
			zm.setStopInstall(true);
		}
	}
}
