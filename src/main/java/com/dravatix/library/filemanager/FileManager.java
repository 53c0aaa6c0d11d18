/*
 * Wraps java.io file operations for magazine storage: the free space check on external storage,
 * directory size, creating, moving and deleting directories, and writing streams, covers and log
 * text to files. Many methods catch exceptions and return false or an empty string, while saveFile
 * lets IO errors reach its caller. The bDownloadStop flag links saveFile and setSaveFileStop on
 * the same instance.
 */
package com.dravatix.library.filemanager;

import android.os.Environment;
import android.os.StatFs;

import com.dravatix.library.DEFINE;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;

public class FileManager {

	private static FileManager			_instance = null;

	private boolean bDownloadStop= false;

	/**
	 * Each call builds a new instance, so a stop flag set on one instance never reaches a saveFile
	 * running on another.
	 */
	public static FileManager me() {
		return new FileManager();
	}

	public boolean isAvailableFileSystem() {

		boolean bAvailable=false;
		StatFs stat = new StatFs(Environment
				.getExternalStorageDirectory().getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getFreeBlocks();
		// Free bytes are free blocks times block size in long arithmetic; for example, 100000
		// blocks of 4096 bytes give 409600000. The method returns true only when this is strictly
		// above the DEFINE limit.
		long bytesAvailable = availableBlocks * blockSize;

		if(bytesAvailable > DEFINE.DEF_MAX_AVAILABLE_SPACE_ON_EXTERNAL_MEMORY)
		{
			bAvailable=true;
		}

		return bAvailable;
	}


	public long getUsedFileSystemSize() {
		File f = new File(DEFINE.DEF_MAGAZINE_DIRECTORY);
		return FileManager.dirSize(f);
	}

	/*
	 *  하위 디렉토리 포함하여 파일용량 체크
	 */
	private static long dirSize(File dir) {
		long result = 0;
		// Only file lengths are summed. A directory that listFiles cannot read (it returns null)
		// adds 0.
		File[] fileList = dir.listFiles();
		if (fileList != null) {
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					result += dirSize(fileList[i]);
				} else {
					result += fileList[i].length();
				}
			}
		}
		return result; // return the file size
	}



	/*
	 * 디렉토리 이동
	 */
	public boolean moveDir(String fromDir, String toDir) {
		boolean operationOK = false;
		File oldFile = new File(fromDir);	
		File newFile = new File(toDir);	

		if(oldFile.isDirectory())
		{
			// renameTo does no copying, so it can fail where a copy would succeed. A fromDir that
			// is not a directory returns false without an attempt.
			operationOK = oldFile.renameTo(newFile);
		}

		return operationOK;
	}

	/*
	 * 디렉토리 생성
	 */
	public boolean makeDir(String dir) {
		boolean operationOK = false;
		File fileDir = new File(dir);
		// Returns false when the directory already exists, so false does not mean the directory is
		// missing.
		if(fileDir.exists() == false)
			operationOK = fileDir.mkdirs();

		return operationOK;
	}

	/*
	 * 빈 파일 생성
	 */
	public boolean makeEmptyFile(String dir, String file) {

		try {
			File fileDir = new File(dir);
			if (fileDir.exists() == false) {
				fileDir.mkdirs();
			}

			File nomediafile = new File(fileDir, file);

			FileOutputStream nomediaFos = new FileOutputStream(nomediafile);

			nomediaFos.close();

			return true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public static boolean isExist(String path)
	{
		if(path == null || (path != null && path.length() == 0))
		{
			return false;
		}

		boolean operationOK = false;

		File file = new File(path);
		operationOK = file.exists();	

		return operationOK;
	}

	/*
	 * 커버 파일 저장
	 */
	public boolean saveCoverFile(InputStream is, String path, String filename) {
		boolean operationOK = false;

		try {
			//1K Byte Buffer
			byte[] data = new byte[1024];	
			int count;

			makeDir(path);

			// path and filename are joined without a separator, so path must end with one.
			File file = new File(path + filename);
			FileOutputStream fos = new FileOutputStream(file);

			//데이터 쓰기
			while ((count = is.read(data)) != -1) {
				fos.write(data, 0, count);
			}

			//데이터 모두 받았으면 파일 닫기 
			fos.flush();
			fos.close();
			is.close();

			operationOK = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return operationOK;
	}

	public boolean deleteAllMagazines() {
		return true;
	}

	/*
	 * 로그 파일 저장
	 */
	public boolean saveLogFile(String logbody, String path, String filename) {
		boolean operationOK = false;

		try {
			// The returned value comes from makeDir alone: it is true only when this call created
			// the directory, whatever the write does.
			operationOK = makeDir(path);

			File file = new File(path + filename);
			if( file.exists() == false ) {
				file.createNewFile();
			}

			FileWriter fw = new FileWriter(file, true);
			fw.write(logbody);
			fw.close();

		} catch (Exception e) {
			e.printStackTrace();		
		}
		return operationOK;
	}

	/*
	 * 로그 파일 읽기
	 */
	public String readLogFile(String path, String filename, boolean bRemoveAfter) {
		String logbody = "";

		try {
			makeDir(path);

			File file = new File(path + filename);
			if( file.exists()) {
				FileReader fr = new FileReader(file);
				BufferedReader reader = new BufferedReader(fr);

				StringBuffer buffer = new StringBuffer();
				// Each line is re-terminated with \n, so a file without a final newline gains one.
				// A missing file gives an empty string.
				for ( ; ; )
				{
					String line = reader.readLine();
					if ( line == null )
						break;
					buffer.append(line + "\n");
				}

				logbody = buffer.toString();

				fr.close();

				// The file is deleted only after a complete read, because an exception skips this
				// step.
				if( bRemoveAfter ) {
					file.delete();
				}
			}


		} catch (Exception e) {
			e.printStackTrace();		
		}
		return logbody;
	}

	/*
	 * 파일 삭제
	 */
	public static boolean deleteFile(String path, String filename) {
		boolean operationOK = false;


		File file = new File(path+filename);
		if (file.exists()) {
			operationOK = file.delete();
		}	

		return operationOK;
	}





	/*
	 * 디렉토리 삭제
	 */
	public boolean deleteDirectory(String dir) {
		File delDir = new File(dir); 
		// Deletion is depth-first, since a directory can only be deleted once it is empty. The
		// result reflects only the top-level delete.
		if (delDir.isDirectory()) {
			File[] allFiles = delDir.listFiles();

			// 해당 디렉토리 안에 있는 모든 파일 및 서브 폴더 순환.
			for (File delAllDir : allFiles) { 
				// 파일의 절대경로를 기반으로 재귀호출.
				deleteDirectory(delAllDir.getAbsolutePath());
			}
		}
		// 디렉토리 내부가 모두 삭제되었으므로, 디렉토리 삭제.
		return delDir.delete();
	}

	/*
	 * 파일 사이즈 얻어오기
	 */
	public long getFileSize(String path) {

		long operationOK = 0;
		File file = new File(path);		
		if(file.exists() && file.isFile())
		{
			operationOK = file.length();
		}
		return operationOK;
	}

	/*
	 * InputStream 데이터 파일로 저장
	 */
	public boolean saveFile(InputStream is, String path, String name) throws Exception	
	{        
		//Output Stream 만들기
		makeDir(path);
		File file = new File(path, name);
		// Append mode continues a partly written file: bytes from is are added after the existing
		// content.
		FileOutputStream out = new FileOutputStream(file,true);
		//file Size 확인
		bDownloadStop = false;
		int len = (int)file.length();

		byte[] data = new byte[1024];	

		int count;
		int writeSize = len;
		//읽기
		try
		{
			// The flag is checked before each 1024-byte read, so a stop ends the file at a chunk
			// boundary and the method still returns true.
			while(!bDownloadStop && (count = is.read(data)) != -1) 
			{
				out.write(data, 0, count);
				writeSize += count;
			}	
		}
		finally
		{
			out.flush();
			out.close();
			is.close();		
		}		
		
		
		return true;
	}


	/*
	 * 파일 이름 비교하여 다를경우 삭제
	 */
	public static boolean isEqualCoverPath(String serverPath, String fileName) {
		String myfileName = "";

		// Takes the text after the last '/' (the whole string if there is none); for example,
		// "a/b/c.jpg" gives "c.jpg". On a mismatch, or if the cover is missing, the local fileName
		// is deleted from the cover directory.
		if(serverPath.length() > 0) {
			myfileName = serverPath.substring(serverPath.lastIndexOf("/")+1, serverPath.length());
		}

		boolean bEqualFile = false;
		if(myfileName.equals(fileName) &&
				FileManager.isExist(DEFINE.DEF_MAGAZINE_COVER_DIRECTORY+myfileName))
		{
			bEqualFile = true;	
		}
		else
		{
			me().deleteFile(DEFINE.DEF_MAGAZINE_COVER_DIRECTORY, fileName);
		}	

		return bEqualFile;

	}

	public static boolean isValidIssuePath(String dirName)
	{
		if(dirName != null && dirName.length() > 0 && me().isExist(dirName))
		{
			return true;
		}

		return false;
	}

	public static boolean isValidCoverPath(String fileName)
	{
		if(fileName != null && fileName.length() > 0 && me().isExist(DEFINE.DEF_MAGAZINE_COVER_DIRECTORY+fileName))
		{
			return true;
		}

		return false;
	}


	public void setSaveFileStop(boolean bStop)
	{
		// Affects only a saveFile already running on this instance, since saveFile clears the flag
		// when it starts.
		this.bDownloadStop = bStop;
	}
}
