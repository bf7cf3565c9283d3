/*
 * Static helpers: one pipes a shell command into an su process and reports whether that ran
 * without an exception, the other returns the device identifier from StatisticsUtil or throws when
 * there is none.
 */
package com.elrilia.magicwidget.product;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elrilia.magicwidget.statistics.StatisticsUtil;

import java.io.DataOutputStream;

public class SystemUtil {

	/**
	 * 执行root命令操作
	 * @return true表示有root权限，false表示没有root权限
	 */	
	public static boolean runRootCommand(String command) {
		Process process = null;
		DataOutputStream os = null;

		try {
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			// The command is written to su's standard input, then exit, so the shell ends and
			// waitFor can return.
			os.writeBytes(command + "\n");
			os.writeBytes("exit\n");
			os.flush();
			process.waitFor();
			// True only means su started and exited without an exception; the process exit code is
			// not read.
			return true;
		} catch (Exception e) {
			Log.d("*** DEBUG ***", "Unexpected error - Here is what I know: "
										+ e.getMessage());
			return false;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				// destroy sits inside the inner try, so any exception here, including one from a
				// null process after exec failed, is swallowed.
				process.destroy();
			} catch (Exception e) {
			}
		}
	}
	
	public static String getDeviceId(Context context) throws Exception  {
		String idDevice = StatisticsUtil.getVirtualIMEI(context);
		// A null or empty identifier raises an exception instead of being returned.
		if (TextUtils.isEmpty(idDevice)) {
			throw new Exception("获取不到设备IMEI");
		}
		return idDevice;
	}

}
