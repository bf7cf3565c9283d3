/*
 * Static helpers for local files and one HTTP download: making a single directory, deleting,
 * picking a free file name, reading a whole file into bytes, writing a string, copying a URL's
 * body into a file, and building a view intent whose MIME type comes from the file extension. Each
 * method stands alone. The expected I/O errors are caught and reported through the return value:
 * false, null or an unchanged path. downLoad also appends a reason to the caller's StringBuilder.
 */
package com.elrilia.magicwidget.product;

import android.content.Intent;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 用于文件操作的辅助方法
 * */
public class FileOperationUtil {
	
	/**
	 * 创建目录
	 * */
	public static boolean createCatalogs(String path) {
		// mkdir makes only the last path element, so a missing parent gives false. An existing
		// path, directory or not, gives true. A null path or an exception from mkdir gives false.
		boolean exit = false;
		if (path != null) {
			File sChild = new File(path);
			if (!sChild.exists()) {
				try {
					exit = sChild.mkdir();
				} catch (Exception e) {
				}
			} else {
				exit = true;
			}
		}
		return exit;
	}

	/**
	 * 删除指定文件
	 * */
	public static boolean deleteFile(String filePath) {
		boolean delete = false;
		File music = new File(filePath);
		try {
			// A file that does not exist also counts as deleted, so the caller gets true for it.
			if (music.exists()) {
				music.delete();
			}
			delete = true;
		} catch (Exception e) {
			
		}
		return delete;
	}

	/**
	 * 文件重命名
	 * */
	public static String renameFileName(String filePath) {
		String path = filePath;
		int sAttrId = filePath.lastIndexOf('/');
		int sEnd = filePath.lastIndexOf('.');
		// A name without an extension is kept as it is, as a path without a dot is, even when a
		// folder's name has a dot.
		if (sAttrId > -1 && sEnd > sAttrId) {
			String sCatalog = filePath.substring(0, sAttrId + 1);
			String sName = filePath.substring(sAttrId + 1, sEnd);
			// sFox keeps the dot, e.g. ".txt", so the counter lands between the base name and the
			// extension.
			String sFox = filePath.substring(sEnd, filePath.length());
			File sFile = new File(path);
			// For "/d/a.txt" when it exists, the loop tries "/d/a(1).txt", "/d/a(2).txt" and so
			// on, and returns the first name not on disk. A path that does not exist comes back
			// unchanged.
			int i = 1;
			while (sFile.exists()) {
				String sReName = sName + "(" + i + ")";
				path = sCatalog + sReName + sFox;
				sFile = new File(path);
				i++;
			}
		}
		return path;
	}
	
	/**
	 * 读取指定文件的数据内容
	 * */
	public static byte[] readDataFromFile(String sFile) {
		if (sFile != null) {
			byte[] sData = null;
			FileInputStream mFile = null;
			byte[] returnArray = null;
			try {
				mFile = new FileInputStream(sFile);
				// available() is taken as the file length. An empty file leaves sData null, so the
				// method returns null just as for a missing file, and ProductPayInfo.readPayInfo
				// treats both as having no record.
				int sSize = mFile.available();
				if (sSize != 0) {
					int i = 0;
					int len;
					sData = new byte[sSize];
					// Reads one byte per call and stores it at the next index.
					while ((len = mFile.read()) != -1) {
						sData[i++] = (byte) len;
					}
				}
				returnArray = sData;
			} catch (FileNotFoundException e) {
				returnArray = null;
			} catch (IOException e1) {
				returnArray = null;
			}
			finally
			{
				// The stream is closed on every path. A close error is only printed and leaves the
				// result as already set.
				if(mFile != null)
				{
					try {
						mFile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return returnArray;
		}
		return null;
	}
	
	/**
	 * 将指定数据写入到文件
	 * */
	public static boolean saveDataIntoFile(String file, String mData) {
		boolean sOut = false;
		try {
			// false truncates any existing file, and OutputStreamWriter encodes with the platform
			// default charset.
			OutputStream mOutStream = new FileOutputStream(file, false);
			OutputStreamWriter mOut = new OutputStreamWriter(mOutStream);
			mOut.write(mData);
			mOut.close();
			mOutStream.close();
			sOut = true;
		} catch (FileNotFoundException e) {

		} catch (IOException e1) {

		}
		return sOut;
	}

	/**
	 * 从网络上下载文件并保存到本地文件
	 * */
	public static boolean downLoad(String url, String saveName, StringBuilder mReturnMessage) {
		boolean bReturnState = false;
		try {
			String sUrlAddress = url;
			URL mURL = new URL(sUrlAddress);
			HttpURLConnection mConn = (HttpURLConnection) mURL.openConnection();
			InputStream mIn = new BufferedInputStream(mConn.getInputStream());
			OutputStream mOutStream = new FileOutputStream(saveName, false);
			// Copies in 1 KB chunks, writing only the mReadNum bytes that each read filled.
			byte[] mArray = new byte[1024];
			int mReadNum = 0;
			while ((mReadNum = mIn.read(mArray)) != -1) {
				mOutStream.write(mArray, 0, mReadNum);
			}
			mOutStream.flush();
			mOutStream.close();
			mIn.close();
			bReturnState = true;
		} catch (MalformedURLException e) {
			bReturnState = false;
			// The messages appended on failure report, in order: invalid characters in the
			// address, remote file not found, writing failed, and an unknown error.
			mReturnMessage.append("网络地址存在不符合的字符！");
		} catch (FileNotFoundException e1) {
			bReturnState = false;
			mReturnMessage.append("网络文件找不到！");
		} catch (IOException e2) {
			bReturnState = false;
			mReturnMessage.append("写入文件失败！");
		} catch (Exception e) {
			bReturnState = false;
			mReturnMessage.append("发生未知错误！");
		}
		return bReturnState;
	}
	
	/**
	 * 获取指定文件打开对应Activity的intent
	 * */
	public static Intent getFileIntent(String file) {
		File f = new File(file);
		return getFileIntent(f);
	}
	
	public static Intent getFileIntent(File file) {
		Intent intent = new Intent();
		// FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		String type = getMIMEType(file);
		intent.setDataAndType(Uri.fromFile(file), type);
		return intent;
	}
	
	private static String getMIMEType(File f) {
		String sType = "";
		String sName = f.getName();
		// The extension is the text after the last dot, lowercased. With no dot, lastIndexOf gives
		// -1, so the whole name is used, e.g. "README" becomes "readme".
		String sEnd = sName.substring(sName.lastIndexOf(".") + 1, sName.length()).toLowerCase();
		if (sEnd.equals("") || sEnd.equals("") || sEnd.equals("mid") || sEnd.equals("") || sEnd.equals("ogg")
				|| sEnd.equals("wav")) {
			sType = "audio";
		} else if (sEnd.equals("") || sEnd.equals("")) {
			sType = "video";
		} else if (sEnd.equals("jpg") || sEnd.equals("gif") || sEnd.equals("png") || sEnd.equals("jpeg")
				|| sEnd.equals("bmp")) {
			sType = "image";
		} else if (sEnd.equals("apk")) {
			sType = "application/vnd.android.package-archive";
		} else {
			sType = "*";
		}
		if (sEnd.equals("apk")) {
		} else {
			sType += "/*";
		}
		return sType;
	}
}
