package com.dravatix.library.filemanager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts zip archives; option values are bits and are combined with OR.
 */
public class ZipManager {
	// 옵션에 따른 동작 설정을 위한 비트값입니다.
	// 또는 방식으로 처리해야 함을 유의
	// ZIP 파일을 삭제 한다면, 빈 디렉토리가 남지 않으므로, 
	// 2와 함께 이용하는 것을 권장 합니다. -> 이렇게 하면, ZIP파일과 동일한 이름의 디렉토리가 생성됩니다.
	public static final int UNZIP_OPT_UNZIP_AFTER_DELETE_ZIPFILE = 1;
	
	// TargetDir 에 ZIP 파일의 이름으로 디렉토리를 생성하고 그 밑에 압축을 풉니다.
	public static final int UNZIP_OPT_UNZIP_WITH_FILENAME_DIRECTORY = 2;
	
	// TargetDir 밑에 바로 압축을 품니다. 이 옵션이 다른 옵션과 같이 사용되지 않으면 엎어쓰는 일이 발생할 수 있으니 유의 합니다.
	public static final int UNZIP_OPT_UNZIP_TARGET_DIRECTORY	 = 4;
	
	// SPC 인스톨을 강제로 중단하는 플래그
	private boolean bStopInstall = false;
	
	/*
	 * 지정한 zip파일을 압축 해제한다.
	 * String sourceFilePath : 압축 파일이 있는 경로
	 * String targetPath : 압축을 풀 디렉토리 경로
	 * */
    public boolean Unzip(String sourceFilePath, String targetPath){
    	boolean bResult = false;
    	
    	// Only the .zip or .bin suffix is checked before opening; any other path returns false.
    	if (sourceFilePath.endsWith(".zip") || sourceFilePath.endsWith(".bin"))
    	{
    		File zipFile = new File(sourceFilePath);
            
            if(zipFile.exists()){     
            	// 디렉토리 생성
            	File targetDir = new File(targetPath);
            	if(!targetDir.exists())
            		targetDir.mkdir();
            	
            	// zipEntry가 있는 만큼 반복.
            	ZipInputStream zin = null;
            	try {
            		
            		FileInputStream fin = new FileInputStream(zipFile);
            		zin = new ZipInputStream(fin);
            		
            		
            		while (true)
            		{
            			ZipEntry ze = zin.getNextEntry();
            			
            			if(ze == null) {
            				break;
            			}
            			
            			// The stop flag is checked once per entry, so entries already extracted
            			// stay on disk.
            			if( bStopInstall )	{
            				zin.close();
            				return false;
            			}
            			
            			// Throws if the entry name resolves outside targetPath, for example
            			// through "../". The catch then returns false, and files written before it
            			// remain.
            			checkInsideTarget(targetPath, targetPath + ze.getName());
            			
            			// zipEntry가 디렉토리인 경우 해당 디렉토리 생성.
            			if(ze.isDirectory()) {
	                    		// targetPath is joined to entry names as plain text, so it must
	                    		// end with "/".
	                    		File dir = new File(targetPath + ze.getName());
	                    		if( !dir.exists() ) {
	                    			dir.mkdirs();
	                    		}
	                    		continue;
	                      
	                    } else {
	                    	
	                    	// ZipEntry가 디렉토리가 아닌 경우 해당 경로의 파일 생성
	                        // FileOutputStream을 이용해 압축 출력
	                    	String dir = targetPath;
	                        String fileName = ze.getName();
	                        int index = fileName.lastIndexOf("/");
	                        // An index of 0 means a leading "/"; that name is kept as is and
	                        // appended to dir.
	                        if (index > 0) {
	                        	dir  += fileName.substring(0,index+1);
	                        	fileName = fileName.substring(index+1, fileName.length());
	                        	
	                        	File new_dir= new File(dir);
	                        	if( !new_dir.exists() ) {
	                        		new_dir.mkdirs();
	                        	}
	                        }
	                        File file = new File(dir + fileName);
	                        FileOutputStream fout = new FileOutputStream(file);
	                        
	                        byte[] data = new byte[2048];
	                        while (true)
	                        {
		                    	int count = zin.read(data);
		                    	if(count == -1) break;
		                    	fout.write(data, 0, count);
	                        }
	
	                        // 다음 엔트리를 읽기 위해 현재 엔트리를 닫고 스트림 닫기
	                        zin.closeEntry();
	                        fout.close();
            			}
                        }

                        bResult = true;   
                        // 모든 압축파일 해제 후 ZipInputStream 닫기
                        zin.close();
	                	
	                    } catch (Exception e) {            
	                    	bResult = false; 
	                        e.printStackTrace();      
	                        // The archive is closed on failure too.
	                        try {
	                        	if (zin != null) zin.close();
	                        } catch (IOException e2) {
	                        }
	                    }
            	}        
    	}
		return bResult;
	}
	
	/*
	 * 지정한 zip파일을 옵션에 따라 압축 해제한다.
	 * String sourceFilePath : 압축 파일이 있는 경로
	 * String targetPath : 압축을 풀 디렉토리 경로. 항상 마지막엔 디렉토리명으로 끝나야 합니다. "virtual/" 와 같은...
	 * int options : 파일 풀기 옵션.
	 * 		UNZIP_OPT_UNZIP_AFTER_DELETE_ZIPFILE : 정상적으로 Unzip이 성공하면, 원본이 되는 Zip 파일을 삭제합니다. 
	 * 		UNZIP_OPT_UNZIP_WITH_FILENAME_DIRECTORY : targetPath + ZIP 파일이름의 디렉토리를 만들어 그곳에 압축해제 합니다.
	 * */
    public boolean UnzipWithOptions(String sourceFilePath, String targetPath, int options){
    	// Without the name-directory option, files are extracted straight into targetPath.
    	String fullPath = new String(targetPath);
    	boolean bReturn = false; 
    	
    	if((options & UNZIP_OPT_UNZIP_WITH_FILENAME_DIRECTORY) != 0)
    	{
			// Example: "a/b/issue.zip" with target "x" gives "x/issue/". The source name must
			// contain a dot.
			String name = sourceFilePath.subSequence(sourceFilePath.lastIndexOf('/') + 1, sourceFilePath.length()).toString();
    		name = name.subSequence(0, name.lastIndexOf(".")).toString();
   			if(!targetPath.endsWith("/")) fullPath += "/";
   			fullPath += name + "/";
    	}
    	
    	bReturn = Unzip(sourceFilePath, fullPath);
    	
		// The source zip is deleted only after a fully successful extraction.
		if(bReturn && (options & UNZIP_OPT_UNZIP_AFTER_DELETE_ZIPFILE) != 0)
		{
			if(bReturn){
	   			File file = new File(sourceFilePath);
	   		    if(file.exists()) file.delete();
			}
		}
    		      
        return bReturn;
    }
    
    public void setStopInstall(boolean bSet) {
    	bStopInstall = bSet;
    }
    
    private static void checkInsideTarget(String targetPath, String entryPath) throws IOException {
    	// Canonical paths resolve ".." and symlinks; a separator is appended so that "/out" does
    	// not pass as a match for "/output".
    	String basePath = new File(targetPath).getCanonicalPath();
    	String canonical = new File(entryPath).getCanonicalPath();
    	String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    	if (!canonical.equals(basePath) && !canonical.startsWith(prefix)) {
    		throw new IOException("Zip entry outside target directory: " + entryPath);
    	}
    }
	
}
