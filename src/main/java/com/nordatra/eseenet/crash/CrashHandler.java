package com.nordatra.eseenet.crash;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Default uncaught-exception handler of the app: an uncaught exception opens CrashActivity with
 * the stack trace as report; once the user has dealt with it, onCrashHandled ends the crashed app.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// The application context is kept because the handler lives as long as the process and
		// must not hold on to an activity.
		mContext = context.getApplicationContext();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter report = new StringWriter();
		ex.printStackTrace(new PrintWriter(report));
		Intent intent = new Intent(mContext, CrashActivity.class);
		intent.putExtra(CrashActivity.EXTRA_CRASH_REPORT, report.toString());
		// An activity started from a non-activity context needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * The process is ended only here, so the crash screen stays up until the user is done with it.
	 */
	public void onCrashHandled() {
		Process.killProcess(Process.myPid());
	}
}
