/*
 * Shows a crash dialog and, if the user agrees, mails the crash report carried in the launching
 * intent's extra. On OK, an AsyncTask shows a progress dialog, sends the report through MailSender
 * off the UI thread, and then finishes the activity and tells CrashHandler the crash is handled.
 * Declining cancels the dialog, so the cancel listener does the same finish-and-notify step.
 * onStop repeats that step too, so leaving the screen by any route ends the activity and notifies
 * the handler.
 */
package com.nordatra.eseenet.crash;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import com.nordatra.eseeplugin.utils.MResource;

/**
 * Expects to be started with the report string under EXTRA_CRASH_REPORT; without it, OK only
 * closes the screen.
 */
public class CrashActivity extends Activity {
        // 用来接收 report 的extra
        public static final String EXTRA_CRASH_REPORT = "com.nordatra.eseecloud.CRASH_REPORT";

        // 用来发送 report 的邮箱
        // (system properties crash.user and crash.password set the account)
        private static final String CRASH_REPORT_EMAIL_USER = System.getProperty("crash.user", "crash.reports@mail.example");
        /**
         * Both account values are read once, when the class loads, from system properties with
         * built-in fallbacks, so changing the properties later has no effect.
         */
        private static final String CRASH_REPORT_EMAIL_PWD = System.getProperty("crash.password", "YOUR_MAIL_PASSWORD");

        // SMTP 服务器的host和端口号
        // (system property crash.smtp, "host:port", points them at another server)
        private static final String[] CRASH_REPORT_SMTP = System.getProperty("crash.smtp", "smtp.qq.com:25").split(":");
        /**
         * The host:port text is split on the colon, for example "host:587" gives host "host" and
         * port "587"; a value with no colon leaves one element, so reading index 1 fails while the
         * class initializes.
         */
        private static final String CRASH_REPORT_EMAIL_SERVER = CRASH_REPORT_SMTP[0];
        private static final String CRASH_REPORT_EMAIL_PORT = CRASH_REPORT_SMTP[1];

        @Override protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Resolved here and kept final so the anonymous task's onPreExecute can use it as the
            // progress message.
            final String send = getResources().getString(MResource.getIdByName(CrashActivity.this, "string", "send_crash"));
            new AlertDialog.Builder(this)
                .setMessage(MResource.getIdByName(this, "string", "crash"))
                .setPositiveButton(MResource.getIdByName(getApplicationContext(), "string", "ok"), new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Read only when OK is pressed; a null extra skips mailing and goes
                            // straight to finishing.
                            final String report = getIntent().getStringExtra(EXTRA_CRASH_REPORT);
                            if(report != null) {
                                // 使用异步任务来发送 email
                                new AsyncTask<Void, Void, Boolean>() {
                                    // Created in onPreExecute and dismissed in onPostExecute, both
                                    // on the UI thread, so it lives exactly as long as the send.
                                    ProgressDialog progressDialog;

                                    @Override protected void onPreExecute() {
                                        // 显示进度对话框
                                        progressDialog= new ProgressDialog(CrashActivity.this);
                                        progressDialog.setMessage(send);
                                        progressDialog.show();
                                    }

                                    // Runs on a background thread, which is where the blocking
                                    // SMTP work must happen on Android.
                                    @Override protected Boolean doInBackground(Void... voids) {
                                        // 发送邮件并返回状态

                                    	// 邮件主体
                                        	MailSender.MailParams mailInfo = new MailSender.MailParams();
                                            mailInfo.mailServerHost = CRASH_REPORT_EMAIL_SERVER; 
                                            mailInfo.mailServerPort = CRASH_REPORT_EMAIL_PORT;
                                            // With validate set, MailSender attaches a password
                                            // authenticator and requires STARTTLS.
                                            mailInfo.validate = true;
                                            mailInfo.userName = CRASH_REPORT_EMAIL_USER;//发送邮件用户名
                                            mailInfo.password = CRASH_REPORT_EMAIL_PWD;//您的邮箱密码
                                            mailInfo.fromAddress = CRASH_REPORT_EMAIL_USER;//发送的邮箱
                                            // Sender and recipient are the same account, so
                                            // reports arrive in the sending mailbox.
                                            mailInfo.toAddress = CRASH_REPORT_EMAIL_USER; // 设置接收邮箱
                                            // The subject is the extra's key string, the same for
                                            // every report.
                                            mailInfo.subject = EXTRA_CRASH_REPORT;//邮件主题
                                            mailInfo.content = report;//邮件文本
                                     
                                            return MailSender.sendSimpleTextMail(mailInfo);
                                        
                                    }

                                    // The send result is ignored; the activity finishes and
                                    // notifies CrashHandler whether or not the mail went out.
                                    @Override protected void onPostExecute(Boolean status) {
                                        progressDialog.dismiss();
                                        finish();
                                        CrashHandler.getInstance().onCrashHandled();
                                    }
                                }.execute((Void[])null);
                            } else {

                                finish();
                                CrashHandler.getInstance().onCrashHandled();
                            }
                        }
                    }
                ).setNegativeButton(MResource.getIdByName(getApplicationContext(), "string", "no"), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // cancel() rather than dismiss() is used because only cancel fires the
                        // OnCancelListener below, which finishes the activity.
                        dialog.cancel();
                    }
                }
                ).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override public void onCancel(DialogInterface dialog) {
                        finish();
                        CrashHandler.getInstance().onCrashHandled();
                    }
                }
                ).show();
        }

        /**
         * Finishing on stop means a backgrounded crash screen does not stay alive, and the handler
         * is notified on that path as well.
         */
        @Override protected void onStop() {
            finish();
            CrashHandler.getInstance().onCrashHandled();
            super.onStop();
        }

		
}
