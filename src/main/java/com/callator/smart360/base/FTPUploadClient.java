/*
 * Moves files between the device and two FTP servers on port 21. Each transfer opens its own
 * FTPClient, logs in with account constants from BaseDao, and disconnects in a finally block.
 * downLoad fetches a remote file from the robot server into a local path chosen by createPcmFile,
 * which picks the external or internal cache directory by free space. upload and uploadRobot push
 * a local file into a remote directory, creating the directory when it is missing, and return a
 * location built from host, directory and file name. The two upload methods differ only in server,
 * logger and URL scheme.
 */
package com.callator.smart360.base;

import android.content.Context;
import android.util.Log;

import com.callator.smart360.util.FileSizeUtil;
import com.callator.smart360.util.LogMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

public class FTPUploadClient {

	private static final String TAG = "[FTPUploadClient]";

	private FTPClient ftpClient = null;
	private static FTPUploadClient instance = null;

	private FTPUploadClient() {
		ftpClient = new FTPClient();
	}

	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static FTPUploadClient getInstance() {
		if (instance == null) {
			instance = new FTPUploadClient();
		}
		return instance;
	}

    /**
     * Downloads the remote file at path from the robot server into the cache file named by
     * filePath and returns that local path. Any failure, including a false result from
     * retrieveFile or a null path from createPcmFile, is rethrown as a RuntimeException that wraps
     * the cause, so a normal return never yields null.
     */
    public String downLoad(Context context, String path,String filePath) throws Exception {
        Log.d(TAG, "downLoad() : context = "+context+", path = "+path+", filePath = "+filePath);
        FTPClient ftpClient = null;
        FileOutputStream fileOutputStream = null;
        String ret = null;
        try {
            Log.i("request","downLoad");
            ftpClient = new FTPClient();
            ftpClient.connect(BaseDao.FTP_SERVER_ROBOT_HOST_IP, 21);
            //设置 用户名密码
            ftpClient.login(BaseDao.FTP_SERVER_ROBOT_ACCOUNT, BaseDao.FTP_SERVER_ROBOT_PASSWORD);
            // createPcmFile returns null when no storage has 10 MiB free, and the FileOutputStream
            // constructor then throws a NullPointerException on the null name.
            final String localFile = createPcmFile(context, filePath);
            fileOutputStream = new FileOutputStream(localFile);
            ftpClient.setBufferSize(1024);
            // Passive mode and binary type are set before retrieveFile, so the client opens the
            // data connection and the bytes arrive unchanged.
            ftpClient.enterLocalPassiveMode();
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            boolean downloadResult = ftpClient.retrieveFile(path, fileOutputStream);
            Log.i(TAG, "downLoad() : downloadResult = "+downloadResult);
            if (!downloadResult) {
                throw new Exception("ftp download fail");
            }
            ret = localFile;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("FTP客户端出错！", e);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (ftpClient != null) {
                try {
                    ftpClient.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }
	
	public String upload(String path,String filePath) throws Exception{
		String ftpPath=null;
		FTPClient ftpClient = null;
		try {
			Log.i(TAG, "upload() : ftpInfo = "+BaseDao.FTP_SERVER_HOST_IP+","+BaseDao.FTP_SERVER_ACCOUNT);
			ftpClient = new FTPClient();
			ftpClient.connect(BaseDao.FTP_SERVER_HOST_IP, 21);
			ftpClient.login(BaseDao.FTP_SERVER_ACCOUNT, BaseDao.FTP_SERVER_PASSWORD);
			ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
			// The reply code read here belongs to the last command sent, which is setFileType.
			int reply = ftpClient.getReplyCode();
			if (!FTPReply.isPositiveCompletion(reply)) {
				ftpClient.disconnect();
				throw new Exception("ftp login fail");
			}
			// 切换到上传目录
			boolean isHas = ftpClient.changeWorkingDirectory(path);
			// When changing into path fails, one makeDirectory call creates it, and the client
			// then changes into it again.
			if (!isHas) {
				// 不存在则创建
				if (!ftpClient.makeDirectory(path)) {
					throw new Exception("directory create fail");
				}
				ftpClient.changeWorkingDirectory(path);
			}
			// 上传文件
			File tempFile = new File(filePath);
			FileInputStream fileInputStream = new FileInputStream(tempFile);
			// The inner finally closes the local stream whether or not storeFile succeeds, and
			// this happens before the outer finally disconnects.
			try {
				if (!ftpClient.storeFile(tempFile.getName(), fileInputStream)) {
					throw new Exception("file upload fail");
				}
			} finally {
				fileInputStream.close();
			}
			Log.i(TAG, "upload() : ftpPath = "+"http://"+BaseDao.FTP_SERVER_HOST_IP+"/smart360"+path+"/" + tempFile.getName());
			// path is joined directly after "/smart360", so a path without a leading slash merges
			// into that segment.
			ftpPath = "http://"+BaseDao.FTP_SERVER_HOST_IP+"/smart360"+path+"/" + tempFile.getName();
		} finally {
			if (ftpClient != null) {
				try {
					ftpClient.disconnect();
				} catch (Exception e) {
					Log.e(TAG, "upload() : Exception = "+ e);
				}
			}
		}
		return ftpPath;
	}

    public String uploadRobot(String path,String filePath) throws Exception{
        String ftpPath=null;
        FTPClient ftpClient = null;
        try {
            LogMgr.getInstance().i("==>FTPUploadClient","FTPUploadClient::upload()::"+BaseDao.FTP_SERVER_ROBOT_HOST_IP+","+BaseDao.FTP_SERVER_ROBOT_ACCOUNT);
            ftpClient = new FTPClient();
            ftpClient.connect(BaseDao.FTP_SERVER_ROBOT_HOST_IP, 21);
            ftpClient.login(BaseDao.FTP_SERVER_ROBOT_ACCOUNT, BaseDao.FTP_SERVER_ROBOT_PASSWORD);
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            int reply = ftpClient.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftpClient.disconnect();
                throw new Exception("ftp login fail");
            }
            // 切换到上传目录
            boolean isHas = ftpClient.changeWorkingDirectory(path);
            if (!isHas) {
                // 不存在则创建
                if (!ftpClient.makeDirectory(path)) {
                    throw new Exception("directory create fail");
                }
                ftpClient.changeWorkingDirectory(path);
            }
            // 上传文件
            File tempFile = new File(filePath);
            FileInputStream fileInputStream = new FileInputStream(tempFile);
            try {
                if (!ftpClient.storeFile(tempFile.getName(), fileInputStream)) {
                    throw new Exception("file upload fail");
                }
            } finally {
                fileInputStream.close();
            }
            LogMgr.getInstance().i("==>FTPUploadClient","FTPUploadClient::upload()::"+"ftp://"+BaseDao.FTP_SERVER_ROBOT_HOST_IP+path+"/" + tempFile.getName());
            ftpPath = "ftp://"+BaseDao.FTP_SERVER_ROBOT_HOST_IP+path+"/" + tempFile.getName();
        } finally {
            if (ftpClient != null) {
                try {
                    ftpClient.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ftpPath;
    }

    /**
     * Returns an absolute path for fname inside a cache directory with at least 10 MiB free (10 ×
     * 1024 × 1024 = 10,485,760 bytes). It returns null when neither storage qualifies or the
     * directory lookup throws. External storage is used when it is mounted and large enough;
     * otherwise internal storage is tried. fname is appended without a separator, so "/a.pcm"
     * yields ".../cache/a.pcm" while "a.pcm" yields ".../cachea.pcm".
     */
    public String createPcmFile(Context ctx, String fname) {
        String mRecoderFilePath = null;
        final long needsize = 10 * 1024 * 1024;
        boolean extMemoryAvailable = false;
        boolean intMemoryAvailable = false;

        if (FileSizeUtil.externalMemoryAvailable()) {
            long externalSize = FileSizeUtil.getAvailableExternalMemorySize();
            if (externalSize >= needsize) {
                extMemoryAvailable = true;
            } else {
                long interalSize = FileSizeUtil.getAvailableInternalMemorySize();
                if (interalSize >= needsize) {
                    intMemoryAvailable = true;
                }
            }

        } else {
            long interalSize = FileSizeUtil.getAvailableInternalMemorySize();
            if (interalSize >= needsize) {
                intMemoryAvailable = true;
            }
        }

        if (extMemoryAvailable) {
            try {
                // getExternalCacheDir() can return null, and the resulting NullPointerException
                // falls through to the internal cache directory.
                mRecoderFilePath = ctx.getExternalCacheDir().getAbsolutePath() + fname;
            } catch (Exception e) {
                try {
                    //防止getExternalCacheDir()获取目录为空    增加catch;
                    mRecoderFilePath = ctx.getCacheDir().getAbsoluteFile() + fname;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return null;
                }
            }

        } else {
            if (intMemoryAvailable) {
                try {
                    mRecoderFilePath = ctx.getCacheDir().getAbsoluteFile() + fname;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                return null;
            }
        }

        try {
            File file = new File(mRecoderFilePath);
            // Only the parent directories are created, not the file itself, and the path is
            // returned even if mkdirs reports failure.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            return mRecoderFilePath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
