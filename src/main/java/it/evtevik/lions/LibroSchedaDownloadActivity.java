/*
 * Downloads a book archive whose address arrives in the intent extras, shows its progress and
 * resumes a partly written file. onCreate reads the extras and, on Android 9 and earlier, asks for
 * external storage permission before calling initiliazeDownload; later versions call it directly.
 * That method checks the URL and the user's download quota, wires the buttons and starts a
 * DownloadFileAsync. The task follows Location headers until the URL names a .zip, asks for the
 * missing bytes with a Range header and appends them to the file. onPostExecute turns the result
 * into a toast, a pause state or the success screen.
 */
package it.evtevik.lions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;

import it.evtevik.classes.ResultList;
import it.evtevik.classes.SessionManager;
import it.evtevik.classes.ToastMaker;
import it.evtevik.config.Config;
import it.evtevik.library.CommonFunctions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import evtevik.it.libroarlatolions.R;

public class LibroSchedaDownloadActivity extends Activity {
	private static final String DEBUG_TAG = "DOWNLOAD_BOOK";
    private static final String TAG = LibroSchedaDownloadActivity.class.getSimpleName();
	/**
	 * Opened by the background task on each run; both are closed at the end of a successful or
	 * failed read.
	 */
	BufferedInputStream inputStream;
	OutputStream outputStream;

	/**
	 * True while a task is running, so repeated start or pause taps do nothing; onPostExecute and
	 * onCancelled clear it.
	 */
	boolean start;

	/**
	 * Starts as the "link" extra and is overwritten by each redirect target, so a restarted task
	 * begins from the resolved .zip URL and skips the redirect loop.
	 */
	String fileURLString;

	DownloadFileAsync task;

    /**
     * Static so the inner task's onProgressUpdate can write to them.
     */
    static ProgressBar progressBar;
    static TextView filesizeText;
    Button startBtn;
    Button pauseBtn;
    Button backBtn;
    SessionManager session;
    /**
     * Sent as the Authorization header only on the redirect probes; the file request itself
     * carries just the Range header.
     */
    String token = null;
    int registeredUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Hiding Title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Both window settings are applied before setContentView, which requestWindowFeature
		// requires.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
		setContentView(R.layout.activity_libro_scheda_download);

		View contentView = findViewById(android.R.id.content);
		// Pads the content by the bottom system inset and consumes the insets so no child view
		// applies them again.
		contentView.setOnApplyWindowInsetsListener((view, insets) -> {
			// view.getPaddingTop() viene mantenuto
			int bottomInset = insets.getSystemWindowInsetBottom();
			view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottomInset);
			return insets.consumeSystemWindowInsets();
		});

		// Makes the listener run at once for the current insets.
		contentView.requestApplyInsets();

        session = new SessionManager(getApplicationContext());

		TextView tv_titolo   = (TextView) findViewById(R.id.titolo_libro);
		TextView tv_autore   = (TextView) findViewById(R.id.autore_libro);
		
		
		Bundle bundle        = getIntent().getExtras();
		// With no extras there is nothing to download, so the activity closes before touching any
		// view or asking for permission.
		if (bundle == null) {
			finish();
			return;
		}

		progressBar		 = (ProgressBar) findViewById(R.id.progressBar);
		startBtn		 = (Button) findViewById(R.id.startBtn);
		pauseBtn		 = (Button) findViewById(R.id.pauseBtn);
        backBtn          = (Button) findViewById(R.id.backBtn);
		filesizeText	 = (TextView) findViewById(R.id.filesize_libro);

        // Bundle.getInt gives 0 when the key is absent.
        registeredUser   = bundle.getInt("registered_user");

		tv_titolo.setText(bundle.getString("title"));
		tv_autore.setText(bundle.getString("author"));
		fileURLString = bundle.getString("link");

        HashMap<String, String> user = session.getUserDetails();
        token = user.get("token");

        // Permesso di accedere allo storage esterno solo per device con Android fino a 9 Pie (v.API 28)
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            // Granting starts the download; denying closes the activity without downloading.
            Dexter.withActivity(this)
                    .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new BasePermissionListener() {
                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {
                            super.onPermissionGranted(response);
                            initiliazeDownload();
                        }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            finish();
                        }
                    })
                    .check();
        }
        else {
            initiliazeDownload();
        }
	}

	protected void initiliazeDownload () {
        Log.d(DEBUG_TAG, "Initialize download from URL: " + fileURLString);

        // Controllo sull'URL di partenza
        try {
            // The URL object is built only so that a malformed address is caught here, before any
            // button is wired.
            URL urlCheck = new URL(fileURLString);
        }
        catch (MalformedURLException e) {
            Log.e(DEBUG_TAG, e.getLocalizedMessage());
            ToastMaker.Make(this, getResources().getString(R.string.invalid_url), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Controlla se l'utente abbia già scaricato il numero di libri massimo consentito
        if (!ResultList.canDownload(registeredUser, session.getUserDetails().get("email")))
        {
            Log.i(DEBUG_TAG, getResources().getString(R.string.max_downloadable_books_exceeded));
            ToastMaker.Make(this, getResources().getString(R.string.max_downloadable_books_exceeded), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Listeners are set only after both checks pass, so the buttons do nothing on an invalid
        // URL or exceeded quota.
        startBtn.setOnClickListener(arg0 -> startDownload());
        pauseBtn.setOnClickListener(arg0 -> stopDownload());

        start = false;
        startDownload();
    }

	/**
	 * A new task is created on every start because an AsyncTask instance can be executed only
	 * once.
	 */
	private void startDownload() {
		if(!start) {
			task = new DownloadFileAsync();

			start = true;
			task.execute();

			startBtn.setVisibility(View.GONE);
            backBtn.setVisibility(View.GONE);
			pauseBtn.setVisibility(View.VISIBLE);
		}
	}

	private void stopDownload() {
		if(start) {
			if (task != null) {
				// start is not cleared here; onCancelled clears it when the background work ends,
				// so a start tap before then has no effect.
				task.cancel(true);
			}

			startBtn.setVisibility(View.VISIBLE);
            backBtn.setVisibility(View.VISIBLE);
			pauseBtn.setVisibility(View.GONE);
		} 
	}

	public void goBack(View v) 
	{
		Log.d(TAG,"clickDebuggoBack");

		finish();
	}

	public void goToHome(View v) {
		if(Config.getApplicationMode(this)){
			Log.d(TAG,"clickDebuggoHome");
		}
		
		Intent intent = new Intent();
		intent.setClass(LibroSchedaDownloadActivity.this, DownloadArchivioActivity.class);
		// REORDER_TO_FRONT brings an existing archive activity forward instead of stacking a new
		// one.
		intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		finish();
	}

	private static String GetFileNameFromURL(String fileURLString) {
		if (fileURLString != null) {
			String fileName = fileURLString;
			if (fileURLString.lastIndexOf('/') >= 0) {
				fileName = fileURLString.substring(fileURLString.lastIndexOf('/') + 1);
			}
			if (fileName.indexOf('?') >= 0 ) {
				fileName = fileName.substring(0, fileName.indexOf('?'));
			}
			return fileName;
		} else {
			return "";
		}
	}

	private enum DownloadReturnValues {
		INVALID_URL, NOT_ZIP_FILE, FILE_ERROR, CANT_CONNECT, NO_ENOUGH_SPACE, FINISH, CANCELLED
	}

	/**
	 * fileName is set in doInBackground and read by onPostExecute to record the finished download.
	 */
	private class DownloadFileAsync extends AsyncTask<Void, Long, DownloadReturnValues> {
		String fileName;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected DownloadReturnValues doInBackground(Void... params) {
			start = true;

			/*
			 * Follow the "Location" header until the URL points to a .zip file.
			 */
			while (!GetFileNameFromURL(fileURLString).endsWith(".zip")) {
				// Each pass opens a connection with redirects disabled and reads Location. If it
				// equals the current URL the loop stops with NOT_ZIP_FILE; if it is missing,
				// fileURLString becomes null, the name check then gives "", and new URL(null) ends
				// the task with INVALID_URL.
				URL url;
				try {
					url = new URL(fileURLString);
				} catch (MalformedURLException e) {
					Log.e(DEBUG_TAG, "Invalid URL: " + e.getLocalizedMessage());
					return DownloadReturnValues.INVALID_URL;
				}

				HttpURLConnection urlConnection;
				try {
					urlConnection = (HttpURLConnection) url.openConnection();
				} catch (IOException e) {
					Log.e(DEBUG_TAG, "Can't connect: " + e.getLocalizedMessage());
					return DownloadReturnValues.CANT_CONNECT;
				}

				urlConnection.setRequestProperty("Content-Type", "application/json");
				urlConnection.setRequestProperty("Accept", "application/json");
				urlConnection.setRequestProperty("Authorization", token);
				urlConnection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());
				urlConnection.setInstanceFollowRedirects(false);

				// Reading a header sends the request, so no explicit connect is needed.
				String newUrl = urlConnection.getHeaderField("Location");
				urlConnection.disconnect();
				Log.d(DEBUG_TAG, "Redirecting to: " + newUrl);
				if (fileURLString.equals(newUrl)) {
					Log.e(DEBUG_TAG, "URL not redirecting to a .zip file!");
					return DownloadReturnValues.NOT_ZIP_FILE;
				}
				else {
					fileURLString = newUrl;
				}
			}

			fileName = GetFileNameFromURL(fileURLString);

			// Destination file; an existing partial file is resumed
			File file = new File(CommonFunctions.getLionsDirectory(), fileName);

			// The bytes already on disk decide the Range start; a missing file starts from 0.
			long downloadedSize = 0;
			if (file.exists()) {
				downloadedSize = file.length();
			}

			Log.d(DEBUG_TAG, "Start downloading " + fileName + " from: " + fileURLString + ". Already downloaded: " + downloadedSize + " bytes");

			// Make connection
			URL url;
			try {
				url = new URL(fileURLString);
			} catch (MalformedURLException e) {
				Log.e(DEBUG_TAG, "Invalid URL: " + e.getLocalizedMessage());
				return DownloadReturnValues.INVALID_URL;
			}

			HttpURLConnection c;
			try {
				c = (HttpURLConnection) url.openConnection();
			} catch (IOException e) {
				Log.e(DEBUG_TAG, "Can't connect: " + e.getLocalizedMessage());
				return DownloadReturnValues.CANT_CONNECT;
			}

			// With 5000 bytes on disk the header is "bytes=5000-".
			c.setRequestProperty("Range", "bytes=" + downloadedSize + "-");

			try {
				c.connect();
			} catch (IOException e) {
				Log.e(DEBUG_TAG, "Can't connect: " + e.getLocalizedMessage());
				return DownloadReturnValues.CANT_CONNECT;
			}

			int statusCode;
			try {
				statusCode = c.getResponseCode();
			} catch (IOException e) {
				Log.e(DEBUG_TAG, "Can't get status code: " + e.getLocalizedMessage());
				return DownloadReturnValues.CANT_CONNECT;
			}

			Log.d(DEBUG_TAG, "Status code: " + statusCode);

			// For 2xx, totalSize is the body length plus what is kept; a 206 with 3000 bytes and
			// 5000 on disk gives 8000, and the task continues only while twice that stays below
			// CommonFunctions.getPathDirectorySize().
			if (statusCode >= 200 && statusCode <= 299) {
				// Any answer but 206 ignored the range and carries the whole file, which then
				// replaces the partial one instead of being appended to it.
				if (statusCode != HttpURLConnection.HTTP_PARTIAL)
					downloadedSize = 0;

				// Get File Length
				long totalSize = c.getContentLength() + downloadedSize;

				// Controllo su spazio libero
				if (2 * totalSize >= CommonFunctions.getPathDirectorySize()) {
					Log.e(DEBUG_TAG, "Not enough space!");
					return DownloadReturnValues.NO_ENOUGH_SPACE;
				}

				Log.d(DEBUG_TAG, "Dimensione file: " + totalSize + " - Già scaricati: " + downloadedSize);

				// Everything is already on disk, so no body is read. Without a content length
				// (-1) the body is always read.
				if (c.getContentLength() >= 0 && downloadedSize >= totalSize) {
					return DownloadReturnValues.FINISH;
				} 

				try {
					InputStream in = c.getInputStream();
					inputStream = new BufferedInputStream(in);
				}
				catch (IOException e) {
					Log.e(DEBUG_TAG, "Can't open input stream: " + e.getLocalizedMessage());
					return DownloadReturnValues.CANT_CONNECT;
				}
				
				try {
					// Appending happens only when bytes are kept; a size of 0 truncates, so a full
					// 200 body replaces the partial file.
					outputStream = new FileOutputStream(file, (downloadedSize != 0));
				}
				catch (FileNotFoundException e) {
					Log.e(DEBUG_TAG, "Can't open output stream: " + e.getLocalizedMessage());
					c.disconnect();
					return DownloadReturnValues.FILE_ERROR;
				}

				// Each 1 kB read is written at once and published, so progress updates arrive per
				// chunk.
				byte data[] = new byte[1024];			// 1kB
				int count;

				try {
					while (!isCancelled() && (inputStream != null)) {
						if ((count = inputStream.read(data)) != -1) {
	
							// Writing data to file
							outputStream.write(data, 0, count);
	
							// Updating progress bar
							downloadedSize += count;
							publishProgress(downloadedSize, totalSize);
						}
						else {
							break;
						}
					}

					// Reached on end of stream and on cancellation alike; the bytes written so far
					// stay on disk and the next run resumes from them.
					outputStream.flush();
					outputStream.close();
					inputStream.close();
				}
				catch(IOException e) {
					Log.e(DEBUG_TAG, "Error on manipulating streams: " + e.getLocalizedMessage());
					try {
						// Only the output stream is closed on a read or write error; the partial
						// file is kept for the next attempt.
						outputStream.close();
					} catch (IOException ignored) {
					}
					c.disconnect();
					return DownloadReturnValues.CANT_CONNECT;
				}

				// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so CANCELLED
				// only ends the task.
				if (isCancelled()) {
					return DownloadReturnValues.CANCELLED;
				}
				return DownloadReturnValues.FINISH;
			}
			else if (statusCode == 416) {
				// Status code = "Range not satisfiable". The file is correctly completed!
				return DownloadReturnValues.FINISH;
			}

			// Any other code, such as 404 or a redirect on the file request, is reported as a
			// connection error.
			Log.e(DEBUG_TAG, "Not a good status code!");
			return DownloadReturnValues.CANT_CONNECT;
		}

		@Override
		protected void onProgressUpdate(Long... progress) {
			progressBar.setMax(100);
			// 4 MB of 8 MB gives 50; the sizes below use whole-MB integer division, so 1,572,864
			// bytes shows as 1 MB.
			progressBar.setProgress((int) (progress[0] * 100f / progress[1]));

			// Calculate the filesize to show
			String filesizeToShow = (progress[0] / 1024 / 1024) + " MB / " + (progress[1] / 1024 / 1024) + " MB";
			filesizeText.setText(filesizeToShow);
		}

		@Override
		protected void onPostExecute(DownloadReturnValues returnValue) {
			// FILE_ERROR and NO_ENOUGH_SPACE keep the activity open and show start and back again
			// through stopDownload; the other errors close it.
			switch(returnValue) {
			case INVALID_URL:
			case NOT_ZIP_FILE:
				ToastMaker.Make(LibroSchedaDownloadActivity.this, getResources().getString(R.string.connection_general_error), Toast.LENGTH_LONG).show();
				finish();
				break;

			case FILE_ERROR:
				ToastMaker.Make(LibroSchedaDownloadActivity.this, getString(R.string.error_reading_file), Toast.LENGTH_LONG).show();
				stopDownload();
				break;

			case CANT_CONNECT:
				ToastMaker.Make(LibroSchedaDownloadActivity.this, getResources().getString(R.string.connection_general_error), Toast.LENGTH_LONG).show();
				finish();
				break;

			case NO_ENOUGH_SPACE:
				ToastMaker.Make(LibroSchedaDownloadActivity.this, getResources().getString(R.string.no_enough_space), Toast.LENGTH_LONG).show();
				stopDownload();
				break;

			case FINISH:
				// Files finished! Save pList downloaded
				try {
					Intent intent = getIntent();
					Bundle bundle = intent.getExtras();
					// The entry is built from the original extras and the session email; a failure
					// is only logged and the success screen still opens.
					ResultList.saveDownloadedList(ResultList.getPlistParams(bundle, session.getUserDetails().get("email")), fileName);
				} catch (Exception e) {
					Log.e(DEBUG_TAG, e.getLocalizedMessage());
				}

				// Display a message
				Intent intent = new Intent(LibroSchedaDownloadActivity.this, LibroSchedaDownloadOkActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("sezioneLibera", false);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				break;

			default:	
			}

			// Cleared after every result so the start button can launch a new task.
			start = false;
		}

		@Override
		protected void onCancelled() {
			// Runs after a cancelled doInBackground returns, letting a later start tap create a
			// new task.
			start = false;
		}
	}
}
