/*
 * Takes a video link, either as the launching intent's data URI or as shared text, proposes a save
 * folder and a file name built from that link, and starts a download once the user confirms.
 * onCreate pulls out the link and runs gestisciFolder, which reads the folder preference, counts
 * the folder's files and builds the name through gestisciNomeFile. The start button then shows an
 * overwrite dialog, or goes through showDisclaimer (the disclaimer dialog or a countdown) before
 * calling startDownload. startDownload hands the request to the system DownloadManager. If that
 * throws, it falls back to DownloadFileAsync, which streams the file itself and shows progress in
 * a custom notification. Ads are loaded and shown only when the running package name equals the
 * hard-coded one.
 */
package com.evmetia.xxvideodownloader.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.evmetia.xxvideodownloader.R;
import com.evmetia.xxvideodownloader.Utils;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

public class VideoDownloaderBrowserActivity extends AppCompatActivity {

	private SharedPreferences.Editor editor;
	private NotificationManager notificationManager;
	private Notification notification;
	private TextView terms;
	private Button startBtn;
	private TextView textSaveFolder;
	private EditText editFileName;
	/**
	 * Launching intent's data URI; stays null when the link arrives as shared text instead.
	 */
	private Uri data = null;
	private String folderString;
	/**
	 * Number of entries in the save folder, used only to build the fallback name File_<n> for
	 * over-long names.
	 */
	private int nFiles;
	private String dataS;
	private String newoutput = "";
	/**
	 * Proposed file name. It starts empty, and after gestisciNomeFile it carries the extension and
	 * contains no slash.
	 */
	private String nomeFile = "";
	private SharedPreferences settings;
	private String fileExtension;
	/**
	 * Id of the progress notification: a random multiple of 10 from 0 to 9990, picked per
	 * background download.
	 */
	private int notificationN;
	/**
	 * Content length in whole MB by integer division, e.g. 5,500,000 bytes gives 5.
	 */
	private int pesoVideo;
	/**
	 * Highest percentage shown so far. startDownload resets it to 0 so that progress updates only
	 * ever raise it.
	 */
	private int progresso;
	private static String PACKAGE_NAME;
	Long downloadID;
	private InterstitialAd mInterstitialAd;
	
	@Override
	protected void onResume() {
	    super.onResume();
		// onResume reruns gestisciFolder, so a folder changed in preferences while paused is
		// picked up. The click handler compares nomeFile with the text field, so a name the user
		// typed still wins over the recomputed one.
		PACKAGE_NAME = getPackageName();
	    settings = PreferenceManager.getDefaultSharedPreferences(this);
	    gestisciFolder();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_download);
		PACKAGE_NAME = getPackageName();
		if (PACKAGE_NAME.equals("com.evmetia.xxvideodownloader")) {
			mInterstitialAd = newInterstitialAd();
			loadInterstitial();
		}
		

		Intent intent = getIntent();
		data = intent.getData(); 

		textSaveFolder = (TextView)findViewById(R.id.textSaveFolder);
		editFileName = (EditText)findViewById(R.id.editFileName);
		startBtn = (Button)findViewById(R.id.startBtn);
		//Extract video link string
		if (data != null) {
			dataS = data.toString();
		} else {
			try {
				// Share intents carry the link as EXTRA_TEXT, which can be absent and so null.
				dataS = intent.getStringExtra(Intent.EXTRA_TEXT);
			}
			catch(NullPointerException e){
				Log.w("Error", "nullPointerException");
				alertboxGeneric("Error!", getString(R.string.noVideoLink), true);
				dataS = null;
			}
		}
		
		try {
			// An empty or single-space link shows an error whose close button finishes the
			// activity, because exit is true. A null link lands in the catch below and ends the
			// process.
			if (dataS.equals("") || dataS.equals(" ")) {
				alertboxGeneric("Error!", getString(R.string.noVideoLink), true);
				dataS = null;
			}
		}
		catch(NullPointerException e) { System.exit(0); finish();  android.os.Process.killProcess( android.os.Process.myPid() );}
		
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Must follow the settings assignment, and it fills the editor field that showDisclaimer
		// later passes to the disclaimer dialog.
		controllaVisita();
		
		// set infos
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// notification config;
		configureNotificationBar();
		
		// Fills folderString and nomeFile, which the two setText calls below display.
		gestisciFolder();
		
		textSaveFolder.setText(folderString);
		
		editFileName.setText(nomeFile);
		
		// setta il pulsante start sbloccato
		startBtn.setEnabled(true);
		editFileName.setEnabled(true);
		
		// set listener for start download
		startBtn.setOnClickListener(new StartButtonClickListener());

	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    switch (requestCode) {
	        case 1: {
	            // Request code 1: a grant returns quietly, while a denial or an empty result (a
	            // cancelled request) shows the toast.
	            if (grantResults.length > 0 &&
	                grantResults[0] == PackageManager.PERMISSION_GRANTED)
	                return;

	            Toast.makeText(this,"Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
	        }
	    }
	}
	class StartButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A name the user edited is run through gestisciNomeFile again; with fileExtension
			// ".mp4", typing "clip" becomes "clip.mp4" before Utils normalization.
			if (!nomeFile.equals(editFileName.getText().toString())) {
				nomeFile = editFileName.getText().toString();
				gestisciNomeFile();
			}
			
			//Controllare se esiste un file con lo stesso nome
			File fileTest = new File(folderString+"/"+nomeFile);
			Log.i("CheckFile", folderString+"/"+nomeFile);
			// An existing file of the same name asks for overwrite confirmation; otherwise the
			// disclaimer and countdown path runs.
			if (fileTest.exists()) {
				confermaAlert();
			} else {
				showDisclaimer();
			}
		}
	}

	// Conferma sovrascrittura del file esistente
	protected void confermaAlert() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

		alertDialog.setTitle(getString(R.string.exist));
		alertDialog.setMessage(getString(R.string.sure));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes),
		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Disabling the button before starting keeps a second tap from starting another
				// download.
				startBtn.setEnabled(false);
				alertDialog.cancel();
				startDownload();
			}
		});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no),
		new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	alertDialog.cancel();
		    }
		});
		alertDialog.setIcon(R.mipmap.ic_launcher);
		alertDialog.show();
	}
	
	protected void showDisclaimer() {
		// The preference defaults to true, so the dialog appears until the user ticks the reminder
		// box and agrees.
		if (settings.getBoolean("disclaimerDownload", true)) {
				alertboxDisclaimerDownload(VideoDownloaderBrowserActivity.this, editor);
		}
		else {
			if (PACKAGE_NAME.equals("com.evmetia.xxvideodownloader")) {
				// 4000 ms with 1000 ms ticks; the label shows whole seconds left, truncated by
				// integer division.
				CountDownTimer timer = new CountDownTimer(4000, 1000) {
					public void onTick(long millisUntilFinished) {
						startBtn.setText("Download will start in: " + millisUntilFinished / 1000);
					}

					public void onFinish() {
						startDownload();
					}
				};
				// The button stays off during the countdown, so a second press queues nothing.
				startBtn.setEnabled(false);
				timer.start();
			} else {
				startDownload();
			}
		}

	}
	
	//Leggi termini di uso
		private void alertboxDisclaimerDownload(Context c, final SharedPreferences.Editor editor){
			// The dialog is not cancelable, so only its two buttons close it. Agree starts the
			// download at once without the countdown, and close leaves the start button enabled.
			final Dialog dialog = new Dialog(c);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			dialog.setContentView(R.layout.dialog_disclaimer);
			dialog.setCancelable(false);
			
			final CheckBox checkRemind = (CheckBox) dialog.findViewById(R.id.checkRemind);
			
			Button close = (Button) dialog.findViewById(R.id.Button02);
			Button agree = (Button) dialog.findViewById(R.id.Button01);
	
	        	
			agree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checkRemind.isChecked()) { 
						// Saving false here makes showDisclaimer skip this dialog and use the
						// countdown path next time.
						editor.putBoolean("disclaimerDownload", false);
						editor.commit();
					}		  
					
						startDownload();
					dialog.dismiss();
				}
			});
			
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
    
			dialog.show();
		}
		
		//Setting della barra delle notifiche del download
		private void configureNotificationBar() {
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Tapping the notification opens MainActivity.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
			        new Intent(this, com.evmetia.xxvideodownloader.activity.MainActivity.class), 0);
			notification = new Notification(R.mipmap.ic_launcher, getString(R.string.notificationTitle), System.currentTimeMillis());
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.contentView = new RemoteViews(getPackageName(), R.layout.download_progress);	
			notification.contentIntent = contentIntent;
			notification.contentView.setImageViewResource(R.id.status_icon, R.mipmap.ic_launcher);
			notification.contentView.setTextViewText(R.id.status_text, "simulation in progress"); 
			// Set the notification's progress bar
			notification.contentView.setProgressBar(R.id.status_progress, 100, 10, false);
		}
		
		//Gestione del nome file e di tutti i campi correlati
		private void gestisciFolder() {
			// Recupero il nome della cartella di salvataggio
			folderString = settings.getString("downloadFolder", Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"All Video Downloader");
			// Recupero il numero di files nella cartella
			nFiles = 0;
			try {
				// listFiles returns null when the path is not a readable directory, which throws
				// here. The fallbacks retry without the trailing slash, then with "//" collapsed
				// (kept in folderString), and finally settle on 0.
				nFiles = (new File(folderString+"/")).listFiles().length;
			} catch(NullPointerException npe) {
				try {
					nFiles = (new File(folderString)).listFiles().length;
				} catch(NullPointerException npe2) {
						try {
						folderString = folderString.replace("//", "/");
						nFiles = (new File(folderString+"/")).listFiles().length;
						} catch(NullPointerException npe3) {
							nFiles = 0;
						}
					}
			}
			Log.i("nFiles", ""+nFiles);
			// No link (the error dialog is up): there is no file name to take.
			if (dataS == null) return;
                
			try {
				nomeFile = dataS.substring(dataS.lastIndexOf("/"), dataS.length());
			} catch (StringIndexOutOfBoundsException e) {
				alertboxGeneric("Error!", getString(R.string.noVideoLink), true);
			}
			
			// Recupero l'estensione dei file dall'url
			fileExtension = Utils.getFileExtension(dataS);
			gestisciNomeFile();
			
		}
		
		private void gestisciNomeFile() {
			// The check is contains, not endsWith, so an extension appearing anywhere in the name
			// is not appended again.
			if (!nomeFile.contains(fileExtension)) {
				nomeFile = nomeFile + fileExtension;
				Log.i("notContainsExt", nomeFile);
			}
			// Names over 40 characters are replaced: with 12 files in the folder and extension
			// ".mp4", the name becomes "File_12.mp4".
			if (nomeFile.length() > 40) {
				Log.w("gestisciNomeFile", "nomeFile " + nomeFile);
				nomeFile = "File_" + nFiles + fileExtension;
			}
			
			nomeFile = Utils.normalizzaStringaPerDownload(nomeFile);
			// Runs after normalization, so any slash it leaves, such as the leading one from the
			// URL tail, is removed.
			nomeFile = nomeFile.replace("/", "");
			
		}
		
		//Controllo se esci il disclaimer
		private void controllaVisita() {
		    editor = settings.edit();
			// The full disclaimer shows on each opening until its preference is set to false.
			if (settings.getBoolean("disclaimerFull", true)) Utils.alertboxDisclaimerFull(this, editor);
			
			int contaVisiteApt = settings.getInt("numApertureDownloaderBrowser", 0);
			int nVisite = contaVisiteApt+1;
			// This local editor shadows the field; the opening counter goes up by one per
			// onCreate.
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("numApertureDownloaderBrowser", nVisite);
			editor.commit();
		}
		
		private void startDownload() {
			DownloadManager dm = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);
			
			//Settings for the download
			progresso = 0;
			startBtn.setEnabled(false);
			//Risorsa da scaricare
			Uri Download_Uri = Uri.parse(dataS);
			// Everything that builds or enqueues the request sits in the try. Any exception, such
			// as DownloadManager.Request rejecting a non-HTTP URI, falls back to the in-app
			// AsyncTask.
			try {
				//Creo file output dalla stringa
                		newoutput = folderString + "/" + nomeFile;

                		Log.i("Output", newoutput);
				DownloadManager.Request request = new DownloadManager.Request(Download_Uri);
				// DownloadManager writes to this file URI, built from the same folder and name
				// that the existence check used.
				request.setDestinationUri(Uri.parse("file://"+newoutput));
				request.setMimeType(Utils.getMimeType("file://"+newoutput));
			    dm.enqueue(request);
			} catch (Exception e) {
				e.printStackTrace();
				String extPath = Environment.getExternalStorageDirectory().getAbsolutePath();
				Log.i("getExternalPath", extPath);
				new DownloadFileAsync().execute(dataS);
				
			}
			
			if (PACKAGE_NAME.equals("com.evmetia.xxvideodownloader")) {
				showInterstitial();
			}
			//Download started, close the activity
			finish();
			Toast.makeText(VideoDownloaderBrowserActivity.this, "Download started", Toast.LENGTH_LONG).show();
			
		}
		
		//ESEGUE IL DOWNLOAD
		class DownloadFileAsync extends AsyncTask<String, String, String> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				notificationN = new Random().nextInt(1000)*10;
			}

			@Override
			protected String doInBackground(String... aurl) {
				int count;
				
				try {

					URL url = new URL(aurl[0]);
					URLConnection conexion = url.openConnection();
					conexion.connect();

					int lenghtOfFile = conexion.getContentLength();
					// getContentLength returns -1 when the server sends no length.
					pesoVideo = lenghtOfFile/1048576;
					Log.d("ANDRO_ASYNC", "Lenght of file: " + pesoVideo);

					newoutput = folderString + "/" + nomeFile;
					InputStream input = new BufferedInputStream(url.openStream());
					OutputStream output = new FileOutputStream(newoutput);

					byte data[] = new byte[1024];
					long total = 0;

					// Reads 1 KB at a time; the percentage is computed in long arithmetic, e.g.
					// 512 of 2048 bytes gives 25.
					while ((count = input.read(data)) != -1) {
						total += count;
		
						publishProgress(""+(int)((total*100)/lenghtOfFile));
						output.write(data, 0, count);
					}

					output.flush();
					output.close();
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
					// The exception text goes to onPostExecute as the error; null means success.
					return e.toString();
				}
				return null;

			}
			protected void onProgressUpdate(String... progress) {
				// Only a rising percentage re-posts the notification, which limits updates to
				// about one per percent. Reusing notificationN replaces the same entry.
				if (Integer.parseInt(progress[0]) > progresso) {
					Log.d("ANDRO_ASYNC",progress[0]);
					progresso = Integer.parseInt(progress[0]);
					notification.contentView.setTextViewText(R.id.status_text, getText(R.string.downloading)+" "+ nomeFile + ".mp4" + " - " + pesoVideo + " Mb - " + progress[0] + " %");
					notification.contentView.setProgressBar(R.id.status_progress, 100, progresso , false);
					notificationManager.notify(notificationN, notification);	
				}
				
			}

			@Override
			protected void onPostExecute(String error) {
				try {
					// Removes the progress notification, along with any other notification this
					// app has posted, before reporting the result.
					notificationManager.cancelAll();
					
					// doInBackground returns the error of a failed download, or null.
					if (error == null)
						Toast.makeText(VideoDownloaderBrowserActivity.this, getText(R.string.downloadOk)+" " + newoutput + "", Toast.LENGTH_LONG).show();
					else
						Toast.makeText(VideoDownloaderBrowserActivity.this, getText(R.string.downloadProblem), Toast.LENGTH_LONG).show();
				}
				catch (Exception e) {
					Toast.makeText(VideoDownloaderBrowserActivity.this, getText(R.string.downloadProblem), Toast.LENGTH_LONG).show();
				}
			}
		}
		
		/**
		 * With exit true, closing the dialog also finishes the activity; with false it only
		 * closes.
		 */
		protected void alertboxGeneric(String title, String mymessage, final boolean exit) {
			new AlertDialog.Builder(this)
			.setMessage(mymessage)
			.setTitle(title)
			.setCancelable(false)
			.setNeutralButton(getString(R.string.alertClose),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) { 
							if (exit) finish();
						}
					}).show();
		}
		
		private InterstitialAd newInterstitialAd() {
			InterstitialAd interstitialAd = new InterstitialAd(this);
			// Uses the ad unit id from StartAdActivity when it is non-empty, else the resource
			// string.
			if (StartAdActivity.AD_IDS_CONSTANT.AD_MOB_INTRESTITIAL_AD_PUB_ID_1.length() == 0 || StartAdActivity.AD_IDS_CONSTANT.AD_MOB_INTRESTITIAL_AD_PUB_ID_1 == null) {
				interstitialAd.setAdUnitId(getString(R.string.interstitial_global_ad_unit_id));
			} else {
				interstitialAd.setAdUnitId(StartAdActivity.AD_IDS_CONSTANT.AD_MOB_INTRESTITIAL_AD_PUB_ID_1);
			}
			interstitialAd.setAdListener(new InterstitialAdListener());
			return interstitialAd;
		}
		
		private void showInterstitial() {
			// When no ad has loaded yet, nothing is shown and a fresh ad is requested instead.
			if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			} else {
				goToNextLevel();
			}
		}
		
		private void loadInterstitial() {
			AdRequest adRequest = new AdRequest.Builder()
			 .addTestDevice("43DBDF2D470703548E6D51C2CE617457")
			 .build();
			
			mInterstitialAd.loadAd(adRequest);
		}
		
		private void goToNextLevel() {
			// Reload the ad to prepare for the next display.
			mInterstitialAd = newInterstitialAd();
			loadInterstitial();
		}
		
		/**
		 * Closing an ad triggers loading a new one; load failures and successful loads take no
		 * action here.
		 */
		class InterstitialAdListener extends AdListener {
			@Override
			public void onAdClosed() {
				goToNextLevel();
			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
			}
			@Override
			public void onAdLoaded() {
			}
		}	
		
		@Override
		public void onBackPressed() {
		// The StartApp back handler runs first, then the default back handling, which finishes the
		// activity.
		StartAppAd.onBackPressed(this);
		super.onBackPressed();
		}
	
}
