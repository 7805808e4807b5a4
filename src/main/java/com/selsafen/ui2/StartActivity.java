/*
 * Runs the login screen of a SIP dialer. It loads saved credentials and an opcode from default
 * shared preferences and applies branding flags from the manifest meta-data. It then either opens
 * MainActivity straight away on auto-login or waits for the user. submit checks the fields, saves
 * them with SettingsActivity.PREFIX put in front of the opcode, and passes the opcode to
 * SipEngine.instance.fetchOpcode. The SipTransReceiver callbacks reach the screen through the
 * static thisStartActivity and run their work on the UI thread. On success they store host, port,
 * outbound host and balance setup and open MainActivity; on failure or timeout they dismiss the
 * progress dialog and show a toast.
 */
package com.selsafen.ui2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;
import com.vmax.dialer.app.R;
import com.selsafen.db.CallLogHelper;
import com.selsafen.sip.SipEngine;
import com.selsafen.utils.Helper;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.zoolu.sip.message.Message;
import org.zoolu.sip.transaction.TransactionClient;

public class StartActivity extends Activity implements SipTransReceiver {

	public Button opButton;
	public EditText opcodeInput;
	public EditText usernameInput;
	public EditText passwordInput;
	public EditText dispNameInput;
	public CheckBox auto_login = null;
	public String submittedOpcode;
	public static StartActivity thisStartActivity;
	public static Context appContext;
	public ProgressDialog progressDialog;
	public SharedPreferences prefs = null;
	public static final String TAG = "StartActivity";
	public static String user;
	public static String pass;	
	public ApplicationInfo appInfo;
	public CallLogHelper callLogHelper;
	public Handler handler;
	public boolean autoLoginPref=false;
	public Runnable clickTask;
	public static String opcodeVal;
	public static String dispName;
	public static String PREF_USERNAME = "userName_preference";
	public static String PREF_DISP_NAME = "display_name";
	public static String PREF_PASSWORD = "userName_password";
	public static String PREF_HOST = "user_host";
	public static String PREF_PORT = "userName_port";
	public static String OPCODE = "opcode";
	public static String GCM_AND_URl = "gcm_and_url";
	public static String GCM_Version_Update = "gcmversionupdate";
	public static String REGISTRATION_ID = "regid";
	public static String PREF_VERSIONCODE = "version_code";
	public static String ALERT = "aleart";
	public static String AUTO_LOGIN = "user_autologin";
	public static String PREF_BGCOLOR = "bgColor";
	public static String PREF_SEMIPLATINUM = "semiplatinum";
	public static String PREF_SETTINGS = "settings";
	public static String HEADER_TEXT = "header_text";
	public static String FOOTER_TEXT = "footer_text";
	public static String OUTBOUND_HOST = "outbound_host";
	public static String OUTBOUND_PORT = "outbound_port";
	public static String SWITCH_TYPE = "switch_type";
	public static String SERVICE_ID = "service_id";
	public static String storeupdate = "storeupdate";
	public static String BALANCEURL = "balance_url";
	public static String burl_from_oms;
	public String platinumOpcode = null;
	public CheckBox showpassword = null;
	
	/**
	 * Pool for getRandomString: ten digits and the 26 lowercase letters in keyboard order, 36
	 * characters in all.
	 */
	public static final String ALLOWED_CHARACTERS ="0123456789qwertyuiopasdfghjklzxcvbnm";

	/**
	 * Builds a string of the given length by drawing each character uniformly from
	 * ALLOWED_CHARACTERS with a new java.util.Random. A size of 0 gives an empty string, and a
	 * negative size makes the StringBuilder constructor throw.
	 */
	public static String getRandomString(int sizeOfRandomString){
		Random random = new Random();
		StringBuilder sb = new StringBuilder(sizeOfRandomString);
			
			for(int i=0;i<sizeOfRandomString;++i)
			sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
			return sb.toString();
		}

	private void finishscreen() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.startactivity);

		// Lifts all StrictMode thread checks, so disk and network work done on the main thread,
		// such as the synchronous preference commits below, is not penalised.
		StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(threadPolicy);

		// start the service
		SettingsActivity.service = new Intent(StartActivity.this, SipEngine.class);
		// The SIP service is started before anything else, because fetchOpcode later reaches it
		// through SipEngine.instance.
		startService(SettingsActivity.service);

		appContext =  getApplicationContext();
		// These statics are how the transaction callbacks and the permission helper get back to
		// this screen and the application context.
		thisStartActivity = this;

		//set context of fireabse
		FirebaseApp.initializeApp(getApplicationContext());

		SettingsActivity.database = FirebaseDatabase.getInstance();
		SettingsActivity.databaseRefFetch = SettingsActivity.database.getReference("fetchip");
		SettingsActivity.databaseRefDialerUpdate = SettingsActivity.database.getReference("buildno");
		// The "fetchip" and "buildno" references are kept in SettingsActivity statics, and
		// Helper.connectFireDataBase runs as an async task with the application context.
		new Helper.connectFireDataBase(getApplicationContext()).execute();
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// opcodeVal stays null until a submit has stored an opcode. A non-null value is what
		// allows both auto-login and the prefill of the fields below.
		opcodeVal = prefs.getString(SettingsActivity.OPCODE, null);
		showpassword = findViewById(R.id.showpassword);
		// An unset storeupdate reads as "1", and "1" turns auto-login off further down.
		String storeupdate1 = prefs.getString(storeupdate, "1");
		// If either extra is true, the screen clicks its own submit button 700 ms after creation.
		boolean change_In_Server = getIntent().getBooleanExtra("change_In_Server", false);
		boolean request_timeout = getIntent().getBooleanExtra("Request_Timeout", false);
		usernameInput = findViewById(R.id.username);
		passwordInput = findViewById(R.id.password);
		auto_login = findViewById(R.id.autologin);
		opButton = findViewById(R.id.opButton);
		opcodeInput = findViewById(R.id.opTxt);
		dispNameInput = findViewById(R.id.dispName);

		//add volume boost profiles
		SettingsActivity.enable_mic_vol_boost = prefs.getBoolean(SettingsActivity.Enable_mic_Vol_Booster, false);
		SettingsActivity.enable_spk_vol_boost = prefs.getBoolean(SettingsActivity.Enable_spk_Vol_Booster, false);
		// The boost factor is 1 + stored value / 1000. The default "100" gives 1.1, and "250"
		// gives 1.25. A non-numeric stored string throws NumberFormatException here.
		SettingsActivity.volume_boost = 1+(Double.parseDouble(prefs.getString(SettingsActivity.MIC_VOLUME, "100"))/1000);
		SettingsActivity.spk_volume_boost = 1+ (Double.parseDouble(prefs.getString(SettingsActivity.SPK_VOLUME, "100"))/1000);


		TextView textView = findViewById(R.id.version);



		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

		autoLoginPref = sp.getBoolean(AUTO_LOGIN, false);

		user =sp.getString(PREF_USERNAME, "");
		pass= sp.getString(PREF_PASSWORD, "");
		dispName = sp.getString(PREF_DISP_NAME, "");
		callLogHelper = new CallLogHelper(this);
		// Each toggle writes AUTO_LOGIN at once, so the choice is kept even if the user never
		// submits.
		auto_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
				Editor editor = PreferenceManager.getDefaultSharedPreferences(StartActivity.this).edit();
				if (isChecked) {
					editor.putBoolean(StartActivity.AUTO_LOGIN, true);
				} else {
					editor.putBoolean(StartActivity.AUTO_LOGIN, false);
				}
				editor.commit();
				editor.apply();
			}
		});

		showpassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}else{
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});

		try {

			// The keys bgColor, platinum, brand and settings must all be present in the meta-data.
			// Otherwise a toString call throws NullPointerException, and this catch does not
			// handle that.
			appInfo = getApplicationContext().getPackageManager().getApplicationInfo(getApplicationContext().getPackageName(),PackageManager.GET_META_DATA);

			String color = appInfo.metaData.get("bgColor").toString();
			String ptm = appInfo.metaData.get("platinum").toString().trim();
			String brand = appInfo.metaData.getString("brand").toString();
			String settings = appInfo.metaData.get("settings").toString().trim();
			Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			// Only the exact string "true" counts. In that case the opcode comes from the "op"
			// meta-data, and the opcode field is hidden below.
			if (ptm.equals("true")) {
				platinumOpcode = appInfo.metaData.get("op").toString();

				sharedPreferencesEditor.putBoolean(PREF_SEMIPLATINUM, true);
				sharedPreferencesEditor.commit();
			}
			else{
				sharedPreferencesEditor.putBoolean(PREF_SEMIPLATINUM, false);
				sharedPreferencesEditor.commit();
			}
			sharedPreferencesEditor.apply();
			// The meta-data value "null" is stored as a null background colour, and any other
			// value is stored as given.
			if(color!=null && !color.equals("null")){

				sharedPreferencesEditor.putString(PREF_BGCOLOR, color);
				sharedPreferencesEditor.commit();
			}
			else{
				sharedPreferencesEditor.putString(PREF_BGCOLOR, null);
				sharedPreferencesEditor.commit();
			}
			sharedPreferencesEditor.apply();

			if(platinumOpcode!=null){
				opcodeInput.setVisibility(View.GONE);
			}
			// The settings flag is stored the same way, and again only "true" gives true.
			if(settings.equals("true")){

				sharedPreferencesEditor.putBoolean(PREF_SETTINGS, true);
				sharedPreferencesEditor.commit();
			}
			else{
				sharedPreferencesEditor.putBoolean(PREF_SETTINGS, false);
				sharedPreferencesEditor.commit();
			}

			sharedPreferencesEditor.apply();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}


		// Auto-login needs storeupdate to be something other than "1", the package name to match
		// R.string.package_name, and a stored opcode.
		if("1".equals(storeupdate1)){
			autoLoginPref=false;
		}
		if(!appInfo.packageName.equals(getResources().getString(R.string.package_name)))
			autoLoginPref=false;
		// finish() does not return from onCreate, so the prefill and auto-click setup below still
		// run on the finishing activity.
		if(autoLoginPref && opcodeVal!=null){
			finish();
			startActivity(new Intent(StartActivity.this,MainActivity.class));
		}

		if (opcodeVal != null) {
			dispNameInput.setText(dispName);
			// The first three characters are dropped to match the prefix that submit adds. A
			// stored value of length 8 shows its last 5 characters, and a stored value shorter
			// than 3 throws.
			opcodeInput.setText(opcodeVal.substring(3, opcodeVal.length()));
			usernameInput.setText(user);
			passwordInput.setText(pass);
		}
		if(change_In_Server || request_timeout ){

			// handler and clickTask are kept in fields so that onPause can cancel the click if the
			// user leaves within 700 ms.
			handler = new Handler();
			clickTask = new Runnable() {

				@Override
				public void run() {
					opButton.performClick();
				}
			};
			handler.postDelayed(clickTask, 700);

		}

	}

	@Override
	public void onDestroy() {
		// Closes the helper created in onCreate and dismisses any open progress dialog so its
		// window is not leaked when the activity goes.
		callLogHelper.close();
		if(progressDialog!=null)
			progressDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * v is unused, and onRequestPermissionsResult calls this method with null. Checks run in
	 * order: empty username or password first, then empty display name, and only then the save. A
	 * platinumOpcode from meta-data takes the place of the typed opcode.
	 */
	public void submit(View v) {
		submittedOpcode = "";
		submittedOpcode = platinumOpcode == null ? opcodeInput.getText() .toString() : platinumOpcode;
		if ((usernameInput.getText().toString().equals(""))
				|| passwordInput.getText().toString().equals("")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Info")
			.setMessage("Please enter credentials !")
			.setCancelable(false)
			.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
				public void onClick(
						DialogInterface dialog,
						int id) {
				}
			});
			AlertDialog alert = builder.create();
			alert.show();

		} else if ((dispNameInput.getText().toString().equals(""))) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Info")
			.setMessage("Please enter display Name !")
			.setCancelable(false)
			.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
				public void onClick(
						DialogInterface dialog,
						int id) {
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}

		else{	      
			// When the helper returns false, the fields are saved but no request is sent and
			// AUTO_LOGIN is not written. Login goes on only if onRequestPermissionsResult later
			// finds all permissions granted.
			if(!Helper.checkAndRequestPermissions(StartActivity.appContext, StartActivity.thisStartActivity)) {

				// submittedOpcode is rebuilt from the input field on every call, so calling submit
				// again does not add the prefix twice.
				submittedOpcode=SettingsActivity.PREFIX+submittedOpcode;

				Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
				sharedPreferencesEditor.putString(SettingsActivity.OPCODE, submittedOpcode);
				sharedPreferencesEditor.putString(SettingsActivity.PREF_DISP_NAME, dispNameInput.getText().toString());
				sharedPreferencesEditor.putString(SettingsActivity.PREF_USERNAME, usernameInput.getText().toString());
				sharedPreferencesEditor.putString(SettingsActivity.PREF_PASSWORD, passwordInput.getText().toString());
				sharedPreferencesEditor.commit();
				sharedPreferencesEditor.apply();
			}else{

				//prefix added to the submittedOpcode
				submittedOpcode=SettingsActivity.PREFIX+submittedOpcode;
				Editor sharedPreferencesEditor = PreferenceManager
						.getDefaultSharedPreferences(StartActivity.this).edit();

				if(SettingsActivity.LOG){
					new StringBuilder("+++++++++++++++++++++++>>  ").append(submittedOpcode).toString();
				}
				sharedPreferencesEditor.putString(OPCODE,submittedOpcode);
				sharedPreferencesEditor.putString(PREF_DISP_NAME, dispNameInput.getText().toString());
				sharedPreferencesEditor.putString(PREF_USERNAME, usernameInput.getText().toString());
				sharedPreferencesEditor.putString(PREF_PASSWORD, passwordInput.getText().toString());
				if (auto_login.isChecked()) {
					sharedPreferencesEditor.putBoolean(AUTO_LOGIN, true);
				} else {
					sharedPreferencesEditor.putBoolean(AUTO_LOGIN, false);
				}

				sharedPreferencesEditor.commit();
				sharedPreferencesEditor.apply();
				// The dialog stays up until fetchOpcode or one of the transaction callbacks
				// dismisses it.
				progressDialog = new ProgressDialog(this);
				progressDialog.setTitle("Acme");
				progressDialog.setMessage("Please wait loading...");
				progressDialog.show();

				// The statics are updated here because onTransSuccessResponse reads opcodeVal,
				// user and pass, not the input fields.
				opcodeVal = submittedOpcode;
				user = usernameInput.getText().toString();
				pass = passwordInput.getText().toString();

				fetchOpcode(opcodeVal);

			}
		}

	}

	@Override
	public void onTransProvisionalResponse(TransactionClient transaction, Message resp) {
	}

	/**
	 * Sends the request only when the package name matches and the active network is both
	 * connected and available. Otherwise it dismisses the dialog and shows a toast, and a package
	 * mismatch also turns auto-login off. progressDialog must already exist, as submit creates it
	 * just before calling here.
	 */
	public void fetchOpcode(String opcode) {
		Log.d("---------", opcode);
		Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(thisStartActivity).edit();
		if(appInfo.packageName.equals(getResources().getString(R.string.package_name))){
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			boolean isConnected = activeNetwork != null && activeNetwork.isConnected() && activeNetwork.isAvailable();
			if (isConnected) {
				// The opcode being requested is recorded in SettingsActivity.fetch_opcode before
				// the SIP request goes out.
				SettingsActivity.fetch_opcode = opcode;
				SipEngine.instance.fetchOpcode(opcode);
			} else {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(),"Please Check your Internet Connection", Toast.LENGTH_SHORT).show();
			}
		}
		else{
			progressDialog.dismiss();
			Toast.makeText(getApplicationContext(), "Copyright Infrigement !",Toast.LENGTH_SHORT).show();
			sharedPreferencesEditor.putBoolean(AUTO_LOGIN, false);
			sharedPreferencesEditor.commit();
			sharedPreferencesEditor.apply();
		}


	}

	/**
	 * Saves opcodeVal and user through a fresh CallLogHelper, then reads the headers si, out,
	 * btype, hd, ft and ptime on the calling thread. A missing header makes getValue throw before
	 * the UI work starts. Preferences are written and MainActivity is opened inside runOnUiThread.
	 */
	@Override
	public void onTransSuccessResponse(TransactionClient transaction, Message resp, boolean arg2) {
		final CallLogHelper callLog = new CallLogHelper(thisStartActivity);
		callLog.insertOpcode(opcodeVal, user);

		String sipAndProxyIp = resp.getHeader("si").getValue();
		final String outbound = resp.getHeader("out").getValue();
		final String balance_type = resp.getHeader("btype").getValue();

		String header = resp.getHeader("hd").getValue();
		String footer = resp.getHeader("ft").getValue();
		String ptime = resp.getHeader("ptime").getValue();
		thisStartActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try{

					Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(thisStartActivity).edit();
					sharedPreferencesEditor.putString(SettingsActivity.PREF_OMS_BALANCE_SETUP, balance_type.trim());
					if (sipAndProxyIp.indexOf(":") != -1) {
						try {
							String[] hostPort = sipAndProxyIp.split(":");
							String shost = hostPort[0];
							String sport = hostPort[1];
							sharedPreferencesEditor.putString(PREF_PORT, sport);
							sharedPreferencesEditor.putString(PREF_HOST, shost);

						} catch (Exception e) {

						}

					} else {
						sharedPreferencesEditor.putString(SettingsActivity.PREF_HOST, sipAndProxyIp);
					}

					SettingsActivity.outIp =outbound;
					sharedPreferencesEditor.putString(SettingsActivity.OUTBOUND_HOST, outbound);
					sharedPreferencesEditor.putString(SettingsActivity.OPCODE, opcodeVal);
					// All spaces are removed before storing, so " ab c " is stored as "abc".
					sharedPreferencesEditor.putString(SettingsActivity.PREF_USERNAME, user.replace(" ", "").trim());

					sharedPreferencesEditor.putString(SettingsActivity.PREF_PASSWORD, pass.replace(" ", "").trim());
					sharedPreferencesEditor.commit();
					sharedPreferencesEditor.apply();
					if (sipAndProxyIp != null) {

						Intent main = new Intent(thisStartActivity, MainActivity.class);

						thisStartActivity.startActivity(main);

					}
					// The dialog is dismissed after MainActivity starts, and again in the catch,
					// so an error while saving still clears it.
					if (thisStartActivity.progressDialog != null) {
						thisStartActivity.runOnUiThread(new Runnable() {
							public void run() {
								thisStartActivity.progressDialog.dismiss();
							}
						});
					}


				} catch (Exception e) {
					if (thisStartActivity.progressDialog != null) {
						thisStartActivity.runOnUiThread(new Runnable() {
							public void run() {
								thisStartActivity.progressDialog.dismiss();
							}
						});
					}

					e.printStackTrace();
				}

			}

		});
	}

	// handle the failure and error response
	@Override
	public void onTransFailureResponse(TransactionClient transaction, final Message resp) {
		// Every failure response shows the same "Invalid opcode!" toast, whatever the response
		// carries.
		thisStartActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (thisStartActivity.progressDialog != null) {

					thisStartActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							thisStartActivity.progressDialog.dismiss();

						}
					});

				}
				Toast.makeText(appContext, "Invalid opcode!",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Both buttons share one listener, which tells them apart by the which argument.
	 */
	private void showDialogOK(String message,
			DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton("OK", okListener)
		.setNegativeButton("Cancel", okListener).create().show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {

		// Only request code 106 is handled here, and any other code is ignored.
		if (requestCode == 106) {

			Map<String, Integer> perms = new HashMap<>();
			// Initialize the map with all three permissions
			perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);
			perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
			perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when
				// all three are granted. For example, one denial gives -1. When all are granted,
				// stored credentials open MainActivity, and otherwise submit(null) runs the field
				// checks again.
				if (checkSelfPermission(Manifest.permission.READ_CONTACTS)
						+ checkSelfPermission(Manifest.permission.RECORD_AUDIO)
						+ checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
					if (opcodeVal != null && user != null && pass != null && !user.trim().equals("") && !pass.trim().equals("")) {
						finish();
						startActivity(new Intent(StartActivity.this,MainActivity.class));
					} else {
						submit(null);
					}
				}
			}

			// The map starts with all three marked granted, so a permission missing from the
			// result arrays counts as granted, and each returned result overwrites its entry. On
			// any denial, a rationale dialog offers to ask again, or else a toast points the user
			// to settings.
			if (grantResults.length > 0) {
				for (int i = 0; i < permissions.length; i++)
					perms.put(permissions[i], grantResults[i]);
				if (perms.get(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
						|| perms.get(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
						|| perms.get(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
						) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)
							|| ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.RECORD_AUDIO)
							|| ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_PHONE_STATE)
							) {
						showDialogOK("Contacts,Audio,PhoneState Permission required for this app",
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								switch (which) {
								case DialogInterface.BUTTON_POSITIVE:
									Helper.checkAndRequestPermissions(appContext,thisStartActivity);
									break;
								case DialogInterface.BUTTON_NEGATIVE:
									break;
								}
							}
						});
					} else {
						Toast.makeText(this,"Go to settings and enable permissions",Toast.LENGTH_LONG).show();
					}
				}
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		// Cancels a pending auto-click so it cannot fire on a paused screen.
		if(handler!=null){
			handler.removeCallbacks(clickTask);
		}
		super.onPause();
	}

	@Override
	public void onTransTimeout(TransactionClient transaction) {
		// Dismisses the progress dialog on the UI thread and tells the user the request timed out.
		thisStartActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (thisStartActivity.progressDialog != null) {

					thisStartActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							thisStartActivity.progressDialog.dismiss();
						}
					});
				}

				Toast.makeText(appContext, "Connection Timeout!", Toast.LENGTH_SHORT).show();
			}
		});
	}


}
