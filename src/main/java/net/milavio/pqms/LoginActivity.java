/*
 * Signs a user in against a server and caches the returned account details in preferences and a
 * local user table. It then checks for a newer app build before opening the menu. A login click
 * starts a background task that posts the credentials; on success it calls updateCheck. That check
 * either goes to gotoMenu or, once the user agrees, to updateProcess, which downloads an installer
 * and hands it to the system package installer. Every server reply is parsed the same way: a
 * three-character status and one more character are skipped, the last character is dropped, and
 * the rest is split into records by ◈ and fields by ●.
 */
package net.milavio.pqms;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import net.milavio.common.DBHelper;
import net.milavio.common.DeviceUtils;
import net.milavio.common.MobizHttpRequest;
import net.milavio.common.MobizPrefUtils;
import net.milavio.common.MsgManager;
import net.milavio.pqms.aged.audit.R;
import net.milavio.pqms.popdlg.SettingDialog;

/**
 * Entry screen; the two credential fields are read by the login task and cleared by gotoMenu.
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener {
	Context mContext;
	MobizPrefUtils prefs;
	EditText tbxUserID;
	EditText tbxUserPW;
	Button btnLogin;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The device model picks the layout: the two listed models get activity_login and every
		// other model gets activity_login_other, so both layouts must define the same view ids
		// looked up below.
		String strDevice = DeviceUtils.getDeviceInfo(DeviceUtils.MODEL);
		Log.e("GSSHIN", strDevice);		

		
		if ( strDevice.equals("GT-P3113"))
		{
			setContentView(R.layout.activity_login);
		}
		else if ( strDevice.equals("SM-T210R"))
		{
			setContentView(R.layout.activity_login);
		}
		else
		{
			setContentView(R.layout.activity_login_other);
		}
		
		mContext = this;
		
		prefs = new MobizPrefUtils(mContext);
		
		((Button)findViewById(R.id.btnLogin)).setOnClickListener(this);
		((Button)findViewById(R.id.btnSetting)).setOnClickListener(this);
		

		// A missing package only leaves the version label unset; the screen still loads.
		try{
			((TextView)findViewById(R.id.version_name)).setText("ver." + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		
		tbxUserID = (EditText)findViewById(R.id.tbx_user_id);
		tbxUserPW = (EditText)findViewById(R.id.tbx_user_pw);
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener, so the case is chosen by the clicked view's id.
		switch(v.getId()){
		case R.id.btnSetting:
			SettingDialog dlg = new SettingDialog();
			dlg.show(getSupportFragmentManager(), "setting");
			break;
		case R.id.btnLogin:
            // Empty fields are rejected before any network work, focusing the first empty one;
            // whitespace-only input passes this check.
            if(tbxUserID.getText().toString().equals("")){
            	MsgManager.showDialog(mContext, "Please input your ID", null);
            	tbxUserID.requestFocus();
            	return;
            }
            if(tbxUserPW.getText().toString().equals("")){
            	MsgManager.showDialog(mContext, "Please input your PASSWORD", null);
            	tbxUserPW.requestFocus();
            	return;
            }
            
            // Login runs off the UI thread: onPreExecute shows a non-cancelable spinner that
            // onProgressUpdate relabels and onPostExecute dismisses, and resultMsg carries the
            // failure text from doInBackground to the dialog shown afterwards.
            new AsyncTask<Void, String, Boolean>(){

                ProgressDialog dlg = null;
                String resultMsg = "";
            	DBHelper helper = new DBHelper(mContext);
                SQLiteDatabase mDB = null;
				
				@Override
				protected void onProgressUpdate(String... values) {
					super.onProgressUpdate(values);
					dlg.setMessage(values[0]);
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
                    dlg = ProgressDialog.show(mContext, "", "Data Sync Start", true, false);
                    // The database opened here is closed in onPostExecute whatever the result.
                    mDB = helper.getWritableDatabase();
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					dlg.dismiss();
	                mDB.close();
					if(result){
						//login success
						updateCheck();
					}else{
						//login fail
						MsgManager.showDialog(mContext, resultMsg, null);
					}
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					
					publishProgress("Check Network");
					
					// Without a connection the task stops before any request, using the Wi-Fi
					// error string as the message.
					if ( ! MobizHttpRequest.IsConnection(mContext)){
						resultMsg = mContext.getString(R.string.msg_error_wifi_status);
						return false;
					}
					
					MobizPrefUtils mPref = new MobizPrefUtils(mContext);
					String strResponse = null;
					
					publishProgress("Sign in...");
					
					// The credentials go as one parameter value: the stored work port (default
					// "HU" when none was saved yet), the ID and the password joined by ●, for
					// example HU●user01●pw1.
					strResponse = MobizHttpRequest.GetHttpPostResponse("/jsp/tablet/Login.jsp",
							new String[] {"up_string,"+mPref.getString("WORK_PORT", "HU")+"\u25CF"+tbxUserID.getText().toString()+"\u25CF"+tbxUserPW.getText().toString()},
							mContext);
					
                    Log.i("GSSHIN", "[RESPONSE] : " + strResponse);
					// An empty response is treated as a request failure.
					if ( strResponse.length() == 0)
					{
						resultMsg = "Data NULL... HTTP Request Error - Check Wi-fi Status...";
				 		return false;
					}
					
					// A reply starting with "200" is not taken as a server login; the user is
					// looked up in the local table instead, and if that fails the first field of
					// the reply becomes the message.
					if ( strResponse.substring(0, 3).equals("200"))
					{
						//로컬 DB사용하기
						Log.d("vtran","logintest12");
						
						try{
							// A matching local row supplies the same account fields as a server
							// reply, at indices 1 to 9; any exception here, such as a short row or
							// a non-numeric delete-day value, falls through to the failure message
							// below.
							String[] strArray = DBHelper.selectTBL_User(tbxUserID.getText().toString(), tbxUserPW.getText().toString(), mContext);
							
							if ( strArray != null)
							{
								//POS 정보 저장
								mPref.putString("USER_CD", strArray[1]);
								mPref.putString("CUST_CD", strArray[2]);
								mPref.putString("CUST_NM", strArray[3]);
								mPref.putString("USER_ID", strArray[4]);
								mPref.putString("USER_NM", strArray[5]);
								mPref.putString("WORK_PORT", strArray[6]);
								mPref.putString("PORT_NM", strArray[7]);
								mPref.putBoolean("INSPECTOR", strArray[8].equals("Y"));
								// Unlike the server path, this value is stored as read, without
								// being forced negative.
								mPref.putInt("DELETE_DAY", Integer.parseInt(strArray[9]));
								
								Log.i("vtran","Good - use db User.12");
								
								return true;
							}
						}
						catch (Exception ex) {
							
							Log.d("vtran","logintest12-2");
						}
						
						// first field of the first record is the error message
						resultMsg = strResponse.substring(4, strResponse.length()-1 );
						String[] temp = resultMsg.split("◈");
						temp =temp[0].split("●");
						resultMsg = temp[0];
						
						return false;
					}
					
					
					//200 이외의 응답이면 데이터 처리
					String strResponseData = strResponse.substring(4, strResponse.length()-1 );
					
					// records are separated by ◈, fields by ●
					String[] strArray = strResponseData.split("◈");
					if ( strArray.length <= 0)
					{
						resultMsg = "Sign in fail. Check your ID or Password";
						return false;
					}
					
					String[] strData = strArray[0].split("●");

					// At least nine fields (indices 0 to 8) are required before any preference is
					// written, so a short reply leaves the stored account unchanged.
					if ( strData.length < 9)
					{
						resultMsg = "Sign in fail. Receive data is not complete";
						return false;
					}
					
					mPref.putString("USER_CD", strData[1]);
					mPref.putString("CUST_CD", strData[2]);
					mPref.putString("CUST_NM", strData[3]);
					mPref.putString("USER_ID", strData[4]);
					mPref.putString("USER_NM", strData[5]);
					mPref.putString("WORK_PORT", strData[6]);
					mPref.putString("PORT_NM", strData[7]);
					mPref.putBoolean("INSPECTOR", strData[8].equals("Y"));

					// DELETE_DAY is stored as zero or negative: "7" becomes -7, "-3" stays -3, and
					// a missing or empty tenth field gives -2. The same value goes to the local
					// table as text.
					String strDeleteDay = "-2";
					if ( strData.length> 9 && ! "".equals(strData[9]))
					{
						int deleteDay = Integer.parseInt(strData[9]);
						if ( deleteDay>0) deleteDay *= -1;
						mPref.putInt("DELETE_DAY", deleteDay);
						strDeleteDay = deleteDay + "";
					}
					else
					{
						mPref.putInt("DELETE_DAY", -2);
					}
					
					try
					{
						// The local table is keyed by ID and work port. An empty or "-1" result
						// means no row exists yet, so one is inserted; otherwise the row is
						// updated with the password typed now. Errors writing the table are
						// ignored, so the login still succeeds once the preferences are written.
						String strPWD = DBHelper.getTBL_User(tbxUserID.getText().toString(), strData[6], mContext);
						
						if ( strPWD.isEmpty() || strPWD.equals("-1"))
						{
							DBHelper.insertTBL_User(strData, tbxUserPW.getText().toString(), strDeleteDay, mContext);
						}
						else
						{
							DBHelper.updateTBL_User(strData, tbxUserPW.getText().toString(), strDeleteDay, mContext);
						}
						Log.i("vtran","Good - update db User.");
					}
					catch (Exception ex) {
						
					}
					
					return true;
				}
				
			}.execute();
			break;
		}

	}

	/**
	 * Clears both fields before opening the menu; this activity is not finished, so going back
	 * from the menu returns to an empty login form.
	 */
	private void gotoMenu(){
		tbxUserID.setText("");
		tbxUserPW.setText("");
		
		Intent intent = new Intent(mContext, MenuActivity.class);

		startActivity(intent);
	}
	
	
	/**
	 * Downloads the installer from strURL on a background thread, showing progress in the same
	 * kind of spinner dialog. On success it launches the system installer on the saved file and
	 * closes this screen; otherwise it shows a failure dialog and the user stays here.
	 */
	private void updateProcess(final String strURL)
	{
		new AsyncTask<Void, String, Boolean>(){

		    ProgressDialog dlg = null;
            String resultMsg = "";

            @Override
			protected void onProgressUpdate(String... values) {
				super.onProgressUpdate(values);
				dlg.setMessage(values[0]);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
                dlg = ProgressDialog.show(mContext, "", "Program Update CHECK", true, false);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				dlg.dismiss();
				if(result){
					//Execute Installer
					File recoveryFile = new File("/sdcard/Download/Install.apk"); 
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(recoveryFile), "application/vnd.android.package-archive");
					startActivity(intent);
					superfinish();
				}else{
					// download failed.
					MsgManager.showDialog(mContext, "Update fail.", null);
					
				}
			}
			@Override
			protected Boolean doInBackground(Void... params) {
				
				try {
		            // The length comes from this first connection, while the bytes are read
		            // through a second stream opened on the same URL.
		            URL url = new URL(strURL);
		            URLConnection conexion = url.openConnection();
		            conexion.connect();
		                     
		            int lenghtOfFile = conexion.getContentLength();
		            Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

		            InputStream input = new BufferedInputStream(url.openStream());
		            OutputStream output = new FileOutputStream("/sdcard/Download/Install.apk");
		                     
		            byte data[] = new byte[1024];

		            long total = 0;
		            Log.i("Step","1");
		            
		            int count;
		            // Copies 1024-byte chunks until read reports end of stream, publishing the
		            // running percentage after each one; for example, 512000 of 1024000 bytes
		            // shows "50.00% compleate".
		            while ((count = input.read(data)) > 0) {
		                total += count;
		                Log.d("%Percentage%", ""+(int)(total*100/lenghtOfFile));      
		                publishProgress(String.format("%.2f",(float)(total*100)/lenghtOfFile)+"% compleate");
		                output.write(data, 0, count);
		                }
		                     
		                     Log.i("Step","2");
		                     
		                     output.flush();
		                     output.close();
		                     input.close();
		                     Log.i("Step","3");
		                     return true;
		                     
		                } catch (Exception e) {
		                   // Any URL or I/O error is logged and becomes a false result, which
		                   // leads to the update-failed dialog.
		                   Log.e("FILE DOWN ERROR", "" + e.getMessage());
		                }
				return false;
			}

		}.execute();
	}
	
	/**
	 * After a successful login, asks the server for the latest version and its file path. True
	 * means a newer build exists, and resultMsg then holds the full download URL; false or any
	 * exception sends the user straight to the menu.
	 */
	private void updateCheck()
	{
		new AsyncTask<Void, String, Boolean>(){

		    ProgressDialog dlg = null;
            String resultMsg = "";

            @Override
			protected void onProgressUpdate(String... values) {
				super.onProgressUpdate(values);
				dlg.setMessage(values[0]);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
                dlg = ProgressDialog.show(mContext, "", "Program Update CHECK", true, false);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				dlg.dismiss();
				if(result){
				    // Yes passes the download URL to updateProcess; No opens the menu without
				    // updating.
				    MsgManager.showDialogYesNo(mContext, "Program Update?", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							updateProcess(resultMsg);
						}
					}, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							gotoMenu();
						}
					});
				}else{
					gotoMenu();
				}
			}
			@Override
			protected Boolean doInBackground(Void... params) {
				
				try {
					String strResponse = null;
					// The request carries a lone ● as its parameter value.
					strResponse = MobizHttpRequest.GetHttpPostResponse("/jsp/tablet/AppUpdateCheck.jsp",
							new String[] {"up_string,\u25CF"},
							mContext);
					
					// The installed versionName must parse as a decimal number; if it does not,
					// the handler below returns false and no update is offered.
					double oleVal = Double.parseDouble( mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName );
					
					if(strResponse.length() == 0){
						resultMsg = "Data NULL... HTTP Request Error - Check Wi-fi Status...";
				 		return false;
					}

					// As in login, a "200" status counts as no update available; the extracted
					// text is never shown, because false leads straight to gotoMenu.
					if(strResponse.substring(0, 3).equals("200")){
						resultMsg = strResponse.substring(4, strResponse.length()-1 );
						String[] temp = resultMsg.split("◈");
						temp =temp[0].split("●");
						resultMsg = temp[0];
						
						return false;
					}
					
					String strResponseData = strResponse.substring(4, strResponse.length()-1 );
					String[] strArray = strResponseData.split("◈");
					if ( strArray.length <= 0){
						return false;
					}
					
					String[] strData = strArray[0].split("●");
					/*
					 * [0]:update Version
					 * [1]:update url
					 */
					if(strData.length < 2){
						return false;
					}
					
					Log.i("WJKIM", "NEW VER : " + strData[0]);
					// Versions are compared as decimal numbers: installed "1.2" and server "1.3"
					// give 1.3 > 1.2, so an update is offered; an equal or lower server value is
					// not.
					double newerValue = Double.parseDouble(strData[0]);
					// The second field is a path appended to the base file URL from
					// MobizHttpRequest.
					resultMsg = MobizHttpRequest.getHttpFileURL(mContext) + strData[1];
					//Version Check....
					
					Log.i("WJKIM", "VERSION : " + oleVal + ":" + newerValue);
					
					if(newerValue > oleVal){
						return true;
					}
					return false;
		        } catch (Exception e) {
		           Log.e("FILE DOWN ERROR", "" + e.getMessage());
		        }
				return false;
			}
		}.execute();

	}
	
	/**
	 * Back asks for confirmation instead of closing at once; No just dismisses the dialog and
	 * stays on this screen.
	 */
	@Override
	public void onBackPressed() {
		String alertTitle = getResources().getString(R.string.app_name);
		String buttonMessage = "Program Exit";  
		String buttonYes = "Yes";
		String buttonNo = "No";
		
		new AlertDialog.Builder(this)
			.setTitle(alertTitle)
			.setMessage(buttonMessage)
			.setPositiveButton(buttonYes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Yes sends the task to the background and then finishes this activity.
					moveTaskToBack(true);
					finish();
				}
			})
			.setNegativeButton(buttonNo, null)
			.show();
	
	}
	
	/**
	 * Finishes this activity from the download task's completion callback, right after the
	 * installer is launched.
	 */
	private void superfinish(){
		finish();
	}
}
