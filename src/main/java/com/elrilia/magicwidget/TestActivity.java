/*
 * Test screen whose only wired-up button unpacks the bundled cdb.zip asset through ThemeResUtil
 * and reports the outcome in a long toast. The other private helpers are not called from onCreate:
 * they write and read a small text file under the app's data directory and save the launcher icon
 * as a PNG in internal storage.
 */
package com.elrilia.magicwidget;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.elrilia.magicwidget.core.view.MagicActivity;
import com.elrilia.magicwidget.diy.themeres.ThemeResUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

import org.apache.http.util.EncodingUtils;

public class TestActivity extends MagicActivity {
	private Button mUnzip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.test_act);
		mUnzip = (Button) findViewById(R.id.unzip);
		mUnzip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				unZipThemeres();
			}
		});
		ImageView v = new ImageView(this);

		v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}

	/**
	 * Wraps the asset stream in a ZipInputStream before handing it to ThemeResUtil; an IOException
	 * from opening or unpacking replaces the done message with an "IOException" toast.
	 */
	private void unZipThemeres() {
		try {
			InputStream is = getAssets().open("cdb.zip");
			ZipInputStream zis = new ZipInputStream(is);
			ThemeResUtil.unzipThemeRes(zis);
			toast("unZipThemeres is done!");
		} catch (IOException e) {
			toast("IOException");
			e.printStackTrace();
		}
	}

	private void writeData() {
		// The directories are created first because FileOutputStream does not create missing
		// parent directories, so opening mgw.txt would otherwise throw FileNotFoundException.
		File file = new File("/data/data/" + getPackageName() + "/files/magic");
		if (!file.exists()) {
			file.mkdirs();
		}
		try {

			FileOutputStream fout = new FileOutputStream(file.getAbsolutePath() + "/mgw.txt");
			String message = "Magic";
			byte[] bytes = message.getBytes();
			fout.write(bytes);
			fout.close();
		} catch (FileNotFoundException e1) {
			toast("FileNotFoundException");
			e1.printStackTrace();
		} catch (IOException e) {
			toast("IOException");
			e.printStackTrace();
		}
	}

	private void readData() {
		String res = "---";
		try {
			// Sizes the buffer from available() and fills it with one read, then decodes it as
			// UTF-8; on any exception the toast shows the "---" placeholder instead.
			FileInputStream fin = new FileInputStream("/data/data/" + getPackageName() + "/files/magic/mgw.txt");
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		toast(res);
	}

	private void toast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**使用该方式创建的文件默认内容为私有，即其他应用无法访问该文件，可通过设置模式为 Context.MODE_WORLD_READABLE来修改，但不建议这
	 * 样做，一是增加安全隐患，二是与监听文件变化机制不兼容；
	 * 
	 * */
	@SuppressLint("WorldReadableFiles")
	private void writeFile() {
		getFilesDir();
		try {
			String fileName = "bg";
			int mode = MODE_WORLD_READABLE;
			// openFileOutput creates or truncates the file named bg in the app's files directory,
			// and getFileStreamPath below resolves that same location.
			FileOutputStream outputStream = openFileOutput(fileName, mode);
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			// The quality value 100 has no effect for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			File temp = getFileStreamPath(fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
}
