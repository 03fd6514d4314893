/*
 * Shows the detail card of one book passed in the launching intent's extras, and uses the price
 * and the stored purchase record to decide whether to offer buying or downloading. onCreate fills
 * the views from the extras, keeps the extras Bundle for doDownload to forward, and derives the
 * item code from the int extra codice. doCompra checks the purchase record again before disabling
 * the buy button. doDownload opens LibroSchedaDownloadLiberoActivity, asking for confirmation
 * first when ConnectionManager reports no connection.
 */
package it.evtevik.lions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import it.evtevik.classes.ConnectionManager;
import it.evtevik.classes.ResultList;
import it.evtevik.classes.SessionManager;
import it.evtevik.config.Config;

import java.util.HashMap;

import evtevik.it.libroarlatolions.R;

public class LibroSchedaActivity extends Activity {

	private static final String TAG = "DEBUG inappbilling";
	private Bundle bundle = null;

	private SessionManager session;
	/**
	 * Stored user details from SessionManager; the purchase checks read the email_libero and email
	 * entries from it.
	 */
	private HashMap<String,String> sessionUser = null;

	/**
	 * String form of the int extra codice; Bundle.getInt returns 0 for a missing key, so a card
	 * without a code gets "0".
	 */
	private String item_sku;
	private Button compraBtn;
	private Button scaricaBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_libro_scheda);

		View contentView = findViewById(android.R.id.content);

		contentView.setOnApplyWindowInsetsListener((v, windowInsets) -> {
			int bottomMargin = windowInsets.getSystemWindowInsetBottom();

			v.setPadding(v.getPaddingLeft(),
					v.getPaddingTop(),
					v.getPaddingRight(),
					bottomMargin);

			// Consume insets as we handled it
			return windowInsets.consumeSystemWindowInsets();
		});

		contentView.requestApplyInsets();

		// Session class instance
		session = new SessionManager(getApplicationContext());
		sessionUser = session.getUserLiberoDetails();

		TextView titolo=(TextView)findViewById(R.id.titolo_libro);
		TextView autore=(TextView)findViewById(R.id.autore_libro);
		TextView materia=(TextView)findViewById(R.id.materia);
		TextView lingua=(TextView)findViewById(R.id.lingua_libro);
		TextView dimensione=(TextView)findViewById(R.id.dimensione_libro);
		TextView sinossi=(TextView)findViewById(R.id.sinossi_libro);
		TextView testo_costo=(TextView)findViewById(R.id.testo_costo_libro);
		TextView costo=(TextView)findViewById(R.id.costo_libro);
		compraBtn=(Button)findViewById(R.id.compra_btn);
		scaricaBtn=(Button)findViewById(R.id.scarica_btn);

		bundle = this.getIntent().getExtras();
		item_sku = String.valueOf(bundle.getInt("codice"));

		titolo.setText( bundle.getString("titolo") );
		autore.setText( bundle.getString("autore") );
		dimensione.setText( bundle.getString("dimensione") + " MB");
		// The size text is still filled in, but the view is removed from the layout.
		dimensione.setVisibility(View.GONE);
		lingua.setText( bundle.getString("lingua") );
		materia.setText( bundle.getString("materia") );
		System.out.println("sinossi "+ bundle.getString("sinossi"));
		// The guard keeps a missing or null synopsis away from Html.fromHtml and shows an empty
		// text instead of the heading.
		if(bundle.containsKey("sinossi") && bundle.getString("sinossi") != null)
			sinossi.setText("SINOSSI " + "\n" + Html.fromHtml( bundle.getString("sinossi")));
		else 
			sinossi.setText("");

		String prezzo = bundle.getString("prezzo");
		try{
			Log.d(TAG, "LibroSchedaActivity codice" + bundle.getInt("codice") );
			Log.d(TAG, "LibroSchedaActivity prezzo" + prezzo );
		}catch (Exception e) {
			Log.d(TAG, "LibroSchedaActivity - bundle datacodice mancante");
		}
		// Show the price and hide the download button only for paid books not yet purchased
		if(
				prezzo != null && 
				!prezzo.equals("0") && 
				!prezzo.equals("") && 
				!ResultList.isAlreadyPurchased(item_sku, sessionUser.get("email_libero")) || Config.TEST_ALL_BUYABLE){
			// The outer condition groups as (paid and not purchased) || Config.TEST_ALL_BUYABLE,
			// because && binds tighter than ||. With the test flag on, every book reaches this
			// branch; for example, prezzo "0" still shows Config.TEST_BOOK_PRICE. The test price
			// is also written into bundle, which doDownload forwards as extras.
			if (Config.TEST_ALL_BUYABLE) {
				costo.setText(Config.TEST_BOOK_PRICE);
				bundle.putString("prezzo", Config.TEST_BOOK_PRICE);
			} else
				costo.setText( prezzo );
			scaricaBtn.setVisibility( View.GONE );
		} else {
			// Price label and value stay in the layout as INVISIBLE and keep their space, while
			// the buy button is removed with GONE.
			testo_costo.setVisibility( View.INVISIBLE );
			costo.setVisibility( View.INVISIBLE );
			compraBtn.setVisibility( View.GONE );
		}
		
	}

	//Goback
	public void goBack(View v){
		Log.d(TAG, "clickDebuggoBack");

		finish();
	}
	
	public void goToHome(View view){
		Log.d(TAG, "clickDebuggoHome");
		Intent intent = new Intent();
        intent.setClass(LibroSchedaActivity.this, DownloadArchivioLiberoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
	}

	public void doCompraDisabled(View view){
		Log.d(TAG, "doCompraDisabled");

		// Message strings are looked up by resource name at run time through getIdentifier rather
		// than through R constants.
		Toast.makeText(this,getResources().getString(getResources().getIdentifier("book_buying_disabled", "string", getPackageName())), Toast.LENGTH_LONG).show();

	}
	
	//Compra
	public void doCompra(View v){
		Log.d(TAG, "doCompra");

		// For a book not yet purchased, the only action is disabling the button, so further taps
		// do nothing until the screen is recreated.
		if(!ResultList.isAlreadyPurchased(item_sku, sessionUser.get("email"))) {
			try{
				compraBtn.setEnabled(false);
			}catch(Exception ex){
				Log.e(TAG, "Error on GW doCompra"+ex.getMessage());
			}
		}else{
			Toast.makeText(this,getResources().getString(getResources().getIdentifier("book_already_purchased", "string", getPackageName())), Toast.LENGTH_LONG).show();
			Log.i(TAG, "Alert on GW doCompraBook already purchased");
		}
	}
	
	public void doDownload(View v){
		Log.d(TAG, "clickDebugdoDownload");
		// With no connection the user must confirm before the download screen opens. Both paths
		// start LibroSchedaDownloadLiberoActivity with every extra this screen holds in bundle.
		if(!ConnectionManager.CheckConnection(this)){
			new AlertDialog.Builder(this)
			.setTitle(getResources().getString(getResources().getIdentifier("attenzione", "string", getPackageName())))
			.setMessage(getResources().getString(getResources().getIdentifier("download_nowifi_confirm", "string", getPackageName())))
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(LibroSchedaActivity.this, LibroSchedaDownloadLiberoActivity.class);
				startActivity(intent);
			})
			.setNegativeButton(android.R.string.no, null).show();
		}
		else{
			Log.d(TAG, "clickDebugdoDownload wifi on");
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(LibroSchedaActivity.this, LibroSchedaDownloadLiberoActivity.class);
			startActivity(intent);
		}
	}
	
	public void goToRipristinaAcquisti(View view){
		Log.d(TAG, "clickDebuggoHome");
		Intent intent = new Intent();
        // Unlike the other navigation handlers, this one does not call finish, so back from the
        // restore screen returns to this card.
        intent.setClass(LibroSchedaActivity.this, LibroRipristinaAcquistiActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
