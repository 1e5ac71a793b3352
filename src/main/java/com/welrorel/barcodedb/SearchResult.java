/*
 * Shows the stored memos for one barcode and lets the user save or delete them, then reports the
 * outcome to the activity that opened it. onCreate reads the launch extras to learn the barcode,
 * and dispSetting loads the matching record through DBAdapter into the views. The footer buttons
 * drive the rest: the first returns, the second deletes after a confirmation dialog, and the third
 * inserts or updates. makeReturnData packs the edited memos, list position and update/delete flags
 * into the result intent, and the back key is routed through the first button so that result is
 * set before the activity finishes.
 */
package com.welrorel.barcodedb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class SearchResult extends Activity {

	private AdView adView;
	
	DBAdapter dbAdapter;
	/**
	 * Replaced by every dispSetting call; a null barcode in it means no row is stored for
	 * barcodeData.
	 */
	DBRecord dbRecord;
	String  barcodeData;

	AlertDialog alertDialog;
	AlertDialog.Builder alertDialogBuilder;

	LinearLayout header;
	LinearLayout footer;
	LinearLayout content;
	
	TextView textViewNew;
	TextView textViewBarcodeData;
	EditText editMemo1;
	EditText editMemo2;
	EditText editMemo3;
	TextView textViewUpdateDate;
	Button fotterButton1;
	Button fotterButton2;
	Button fotterButton3;
	
	/**
	 * Position of the row in the caller's list; stays 0 when opened from MAIN because only the
	 * list path sets it.
	 */
	int listDataPosition;
	DataList lineData;
	/**
	 * Both flags are 0 or 1 and are returned to the caller so it can refresh or drop its list row.
	 */
	int updateFlg;
	int deleteFlg;
	
public void onCreate(Bundle savedInstanceState) {
		
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.searchresult);

		try {
			adView = new AdView(this);
			adView.setAdUnitId("YOUR_AD_UNIT_ID");
			adView.setAdSize(AdSize.BANNER);
			LinearLayout layout = findViewById(R.id.adLayout);
			layout.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			
			dbAdapter = new DBAdapter(this);
			dbRecord = new DBRecord();

			header = findViewById(R.id.header_main);
			content = findViewById(R.id.linearLayout1);
			footer = findViewById(R.id.fotter_main);

			textViewNew = this.findViewById(R.id.textViewNew);
			textViewBarcodeData = this.findViewById(R.id.textViewBarcodeData);
			editMemo1 = this.findViewById(R.id.editMemo1);
			editMemo2 = this.findViewById(R.id.editMemo2);
			editMemo3 = this.findViewById(R.id.editMemo3);
			textViewUpdateDate = this.findViewById(R.id.textViewUpdateDateData);
			fotterButton1 = this.findViewById(R.id.fotter_button1);
			fotterButton2 = this.findViewById(R.id.fotter_button2);
			fotterButton3 = this.findViewById(R.id.fotter_button3);

			lineData = new DataList();

	    	Bundle bundle = getIntent().getExtras();
			if (bundle != null){
				try {
					// If FROM_ACTIVITY is absent, getString yields null and equals throws; the
					// catch below logs it and the screen stays unfilled.
					if(bundle.getString("FROM_ACTIVITY").equals("MAIN")){
						barcodeData = bundle.getString("BARCODE");
					}else{
						// Any other origin is treated as the list screen: the serialized DataList
						// supplies the barcode, and the position is kept to send back.
						lineData = (DataList)getIntent().getSerializableExtra("LINE_DATA");
						barcodeData = lineData.getListBarcodeData();
						listDataPosition = bundle.getInt("LIST_POSITION");
					}
					// Must follow the barcode assignment, since dispSetting queries by
					// barcodeData.
					dispSetting(); 
					updateFlg = 0;
					deleteFlg = 0;
				} catch(Exception e) {
					Log.e("ERROR", "SearchResult onCreate()" + e.toString());
				}
			}
		}catch (Exception e) {
			Log.e("ERROR", "SearchResult onCreate()" + e.toString());
		} 

		alertDialogBuilder = new AlertDialog.Builder(this);

		alertDialogBuilder.setPositiveButton("OK",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Deletes the record last loaded by dispSetting. On success the flags say
						// "deleted, not updated", the result is set and the activity closes; on
						// failure it stays open with a toast.
						if(dbAdapter.deleteBarcodeDbById(dbRecord)){
							Toast.makeText(getApplicationContext(), getString(R.string.search_result_delete_success), Toast.LENGTH_SHORT).show();
							dispSetting();
							deleteFlg = 1;
							updateFlg = 0;
							makeReturnData();
							finish();
						}else{
							Toast.makeText(getApplicationContext(), getString(R.string.search_result_delete_error), Toast.LENGTH_SHORT).show();
						} 
					} catch(Exception e) {
						Log.e("ERROR", "SearchResult setPositiveButton onClick()" + e.toString());
					}
				}
		});
		
		alertDialogBuilder.setNegativeButton("Cancel",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
		});
		
		alertDialogBuilder.setCancelable(true);
		
		fotterButton1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					makeReturnData();
					finish();
				} catch(Exception e) {
					Log.e("ERROR", "SearchResult fotterButton1 setOnClickListener()" + e.toString());
				}
			}
		});

		fotterButton2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// The builder is shared, so title and message are set again and a fresh dialog
					// is built on each click.
					alertDialogBuilder.setMessage(getString(R.string.search_result_delete));
					alertDialogBuilder.setTitle(getString(R.string.search_result_delete_title));
					alertDialog  = alertDialogBuilder.create(); 
					alertDialog.show();
				} catch(Exception e) {
					Log.e("ERROR", "SearchResult fotterButton2 setOnClickListener()" + e.toString());
				}
			}
		});

		fotterButton3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int newDataFlg = 0;
				try {
					// A null barcode means dispSetting found no stored row, so newDataFlg tells
					// insertUpdateBarcodeDb this is a new entry.
					if(dbRecord.getBarcodeData() == null){
						newDataFlg = 1;
					}
					dbRecord.setBarcodeData(barcodeData);
					dbRecord.setMemo1(editMemo1.getText().toString());
					dbRecord.setMemo2(editMemo2.getText().toString());
					dbRecord.setMemo3(editMemo3.getText().toString());

					if(dbAdapter.insertUpdateBarcodeDb(dbRecord,newDataFlg)){
						Toast.makeText(getApplicationContext(), getString(R.string.search_result_update_success), Toast.LENGTH_SHORT).show();
						dispSetting();
						// Only edits to an existing record raise updateFlg; saving a brand-new
						// barcode leaves both flags as they were, e.g. a first save after a MAIN
						// scan still returns 0 and 0.
						if(newDataFlg == 0){
							updateFlg = 1;
							deleteFlg = 0;
						}
					}else{
						Toast.makeText(getApplicationContext(), getString(R.string.search_result_update_error), Toast.LENGTH_SHORT).show();
					} 
				} catch(Exception e) {
					Log.e("ERROR", "SearchResult setOnClickListener onClick()" + e.toString());
				}finally{
					// Runs in finally so the keyboard is hidden whether the save succeeded, failed
					// or threw.
					InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			if (adView != null) {
				adView.destroy();
			}
		}catch (Exception e) {
			Log.e("ERROR", "SearchResult onDestroy()" + e.toString());
		}
	}
	
	 @Override
	 public boolean dispatchKeyEvent(KeyEvent event) {
	   try {
		   // A back key-down is consumed and turned into a click on the first footer button so the
		   // result intent is always filled in before finishing; all other events go to the
		   // default handling.
		   if (event.getAction() == KeyEvent.ACTION_DOWN){
			  switch (event.getKeyCode()){
				 case KeyEvent.KEYCODE_BACK:
					 fotterButton1.performClick();
					 return true;
				 }
		    }
	   } catch (Exception e){
		   Log.e("ERROR", "SearchResult dispatchKeyEvent()" + e.toString());
	   }
	   return super.dispatchKeyEvent(event);
	 }

	private void dispSetting(){

		try {
			// Re-querying after every save or delete keeps the views and dbRecord in step with the
			// database, so later button presses act on the current row.
			dbRecord = dbAdapter.selectBarcodeDbByBarcodeId(barcodeData);
			textViewBarcodeData.setText(barcodeData);
			editMemo1.setText(dbRecord.getMemo1());
			editMemo2.setText(dbRecord.getMemo2());
			editMemo3.setText(dbRecord.getMemo3());
			textViewUpdateDate.setText(dbRecord.getUpdateDate());
			
			// The record state decides the label and its colour: cyan for a new
			// record, red for an existing one. It also hides the delete button when there is
			// nothing stored.
			if(dbRecord.getBarcodeData() == null){
				textViewNew.setText(getString(R.string.search_result_record_new));
				textViewNew.setTextColor(Color.CYAN);
				fotterButton2.setVisibility(View.INVISIBLE);
			}else{
				textViewNew.setText(getString(R.string.search_result_record_exist));
				textViewNew.setTextColor(Color.RED);
				fotterButton2.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e) {
			Log.e("ERROR", "SearchResult dispSetting()" + e.toString());
		} 

	}
	
	private void makeReturnData(){

		try {
			Intent intent = new Intent();
			// Copies whatever is in the edit fields, including text never saved, into lineData;
			// when opened from MAIN this is the empty DataList created in onCreate.
			lineData.setListMemo1(editMemo1.getText().toString());
			lineData.setListMemo2(editMemo2.getText().toString());
			lineData.setListMemo3(editMemo3.getText().toString());
			intent.putExtra("LINE_DATA",lineData);
			intent.putExtra("LIST_POSITION",listDataPosition);
			intent.putExtra("UPDATE_FLG",updateFlg);
			intent.putExtra("DELETE_FLG",deleteFlg);
			// Must run before finish() for the caller to receive these extras.
			setResult(RESULT_OK, intent);
		} catch(Exception e) {
			Log.e("ERROR", "SearchResult makeReturnData()" + e.toString());
		}

	}
}
