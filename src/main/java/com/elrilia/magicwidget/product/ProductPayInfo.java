/*
 * Holds one product's purchase record and keeps it as XML, passed through
 * EncryptArithmetic.tripleDesEncrypt, in the app's files directory. The constructor derives the
 * file name from the product id and then loads the record. A file that is missing, empty, or fails
 * to decrypt or parse is replaced by a fresh unpaid record. The record carries install and current
 * dates, a four-digit random key, a serial code built from the device id, product id and key, and
 * the paid value. Both the default record and setAlreadyPaid write the shared model back on a new
 * thread through savePayInfo.
 */
package com.elrilia.magicwidget.product;

import android.annotation.SuppressLint;
import android.content.Context;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ProductPayInfo {

	private static final String DEFAULTENCODING = "utf-8";

	private static final String TAG = "RegisterUtil";

	private Context mContext;

	private String mProductId = "";

	private String mEncryptProductId;

	private String mFileCatalog;

	private String mFilePath;

	private ProductPayInfoModel mPayInfoModel;
	
	private String mDeviceId;

	ProductPayInfo(Context context, String product) {
		this.mContext = context;
		this.mProductId = product;
		byte[] sData = null;
		try {
			sData = mProductId.getBytes(DEFAULTENCODING);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The file name is the Base64 of the id with line breaks and padding removed, so "ab"
		// (YWI=) becomes "YWI".
		mEncryptProductId = Base64.encodeToString(sData, Base64.DEFAULT).replace("\n", "").replace("=", "");
		mFileCatalog = mContext.getFilesDir().getAbsolutePath();
		FileOperationUtil.createCatalogs(mFileCatalog);
		mFilePath = mFileCatalog + "/" + mEncryptProductId;
		readPayInfo();
	}

	private int getRandomKey() {
		SecureRandom sr = new SecureRandom();
		// nextInt(9000) gives 0 to 8999, so keys run from 1000 through 9999.
		int sResultInt = sr.nextInt(9000) + 1000;
		return sResultInt;
	}

	/**
	 * Each listener fires at the end of a child of root and copies its text into the model.
	 * serialRamdonKey and paid are parsed as int, so a non-numeric value throws out of the parse
	 * into readPayInfo's catch.
	 */
	private ContentHandler newHandler(final ProductPayInfoModel bean) {
		RootElement root = new RootElement("root");
		root.getChild("installDate").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				bean.setInstallDate(body);
			}
		});
		root.getChild("currentDate").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				bean.setCurrentDate(body);
			}
		});
		root.getChild("serialRamdonKey").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				bean.setSerialRamdonKey(Integer.parseInt(body));
			}
		});
		root.getChild("serialCode").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				bean.setProductSerialCode(body);
			}
		});
		root.getChild("paid").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				bean.setPaid(Integer.parseInt(body));
			}
		});
		return root.getContentHandler();
	}

	private void readPayInfo() {
		byte[] sData = FileOperationUtil.readDataFromFile(mFilePath);
	    // A fresh model is made first, so both the default path and the parser fill the same
	    // object.
	    mPayInfoModel = new ProductPayInfoModel();
		if (sData == null) {
			generateDefaultPayInfo();
		} else {
			try {
				byte[] retData = EncryptArithmetic.tripleDesDencrypt(sData);
				InputStream in = new ByteArrayInputStream(retData);
				ContentHandler handler = newHandler(mPayInfoModel);
				// android.util.Xml.parse needs the native expat library, which a JVM host lacks; the
				// SAX parser of javax.xml reads the same (namespace-aware, as android.sax matches).
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XMLReader reader = factory.newSAXParser().getXMLReader();
				reader.setContentHandler(handler);
				reader.parse(new InputSource(in));
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Any decrypt or parse failure overwrites what was read with a new default record,
				// resetting paid to 0.
				generateDefaultPayInfo();
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void generateDefaultPayInfo() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date sDate = new Date();
		String sDateText = sdf.format(sDate);
		// Install and current dates start as the same moment.
		String sCurrentDate = sDateText;
		mPayInfoModel.setInstallDate(sDateText);
		mPayInfoModel.setCurrentDate(sCurrentDate);
		mPayInfoModel.setPaid(0);
		// The device id is looked up once and kept; an empty result from getDeviceId is retried on
		// the next call.
		if (TextUtils.isEmpty(mDeviceId)) {
			mDeviceId = getDeviceId();
		}
		int key = getRandomKey();
		mPayInfoModel.setSerialRamdonKey(key);
		String sSerialNo = generateSerialNo(mDeviceId, key);
		mPayInfoModel.setProductSerialCode(sSerialNo);
		// The thread reads mPayInfoModel when it runs, so it saves whatever the shared model holds
		// at that time.
		Thread th = new Thread() {
			public void run() {
				savePayInfo(mPayInfoModel);
			}
		};
		th.start();
	}

	// One write at a time, each of the record as it is then: the first run's default write and an
	// immediate setAlreadyPaid otherwise raced, and the stale default could land last.
	private synchronized void savePayInfo(ProductPayInfoModel payInfoModel) {
			String sContent = payInfoModel.getXmlContent();
			byte[] sData;
			try {
				sData = EncryptArithmetic.tripleDesEncrypt(sContent.getBytes(DEFAULTENCODING));
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				return;
			}
			// The directory is checked again before each write; if it cannot be made, nothing is
			// written and nothing is logged.
			if (FileOperationUtil.createCatalogs(mFileCatalog)) {
				FileOutputStream out = null;
				try {
					// Each save replaces the whole file.
					out = new FileOutputStream(mFilePath, false);
					out.write(sData, 0, sData.length);
					out.flush();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
	}


	private String generateSerialNo(String deviceUniqueId, int ramdonKey) {
		// The input is a plain concatenation: device id, product id and a key such as 1234, joined
		// with no separator.
		String sRegisterId = deviceUniqueId + mProductId + ramdonKey;
		String sReturnValue = "";
		try {
			String sReturnTri = EncryptArithmetic.md5EncryptSerialCode(sRegisterId.getBytes(DEFAULTENCODING));
			String sKey = EncryptArithmetic.offsetEncrypt(ramdonKey + "", sReturnTri);
			// The serial is the md5EncryptSerialCode result followed by offsetEncrypt's output for
			// the key text; an encoding failure leaves it empty.
			sReturnValue = sReturnTri + sKey;
		} catch (UnsupportedEncodingException e) {
			
		}
		return sReturnValue;
	}

	/**
	 * 获取当前产品工具的购买状态
	 * */
	public int getPaidState() {
		// Returns the paid value as loaded or last set, which is 0 for a new default record.
		return mPayInfoModel.isPaid();
	}

	/**
	 * 设定当前产品是否已购买
	 * */
	public boolean setAlreadyPaid(int pPaidType) {
		boolean bReturn = false;
		try {
			if (TextUtils.isEmpty(mDeviceId)) {
				mDeviceId = getDeviceId();
			}
			// Each call draws a new key and serial, so repeated calls store a different serial
			// every time.
			int ramdonKey = getRandomKey();
			mPayInfoModel.setSerialRamdonKey(ramdonKey);
			String sCurrentSerialCode = generateSerialNo(mDeviceId, ramdonKey);
			mPayInfoModel.setProductSerialCode(sCurrentSerialCode);
			mPayInfoModel.setPaid(pPaidType);
			// true means the model was updated and a save started, not that the file was written,
			// since the write runs later on its own thread.
			bReturn = true;
			Thread th = new Thread() {
				public void run() {
					savePayInfo(mPayInfoModel);
				}
			};
			th.start();
		} catch (Exception e) {
			bReturn = false;
			e.printStackTrace();
		}
		return bReturn;
	}
	
	private String getDeviceId() {
		String deviceId = "";
		try {
			// Any exception yields an empty id, which makes callers try again on their next use.
			deviceId = SystemUtil.getDeviceId(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceId;
	}
}
