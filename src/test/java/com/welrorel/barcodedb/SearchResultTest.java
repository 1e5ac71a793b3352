/*
 * Robolectric tests of the SearchResult screen against the real DBAdapter database. The helpers
 * build the two launching Intents: a scan ("MAIN" with a barcode) and a list row ("LIST" with a
 * DataList and a position). Other helpers seed rows through DBAdapter, click a view and then run
 * the main looper, and read the result Intent once the screen finishes. Each test ends with the
 * @After check that nothing was logged under "ERROR", because DBAdapter swallows its exceptions
 * and a database failure would otherwise go unseen. Storing a second barcode lets tests prove a
 * save or delete touched only the record it meant to.
 */
package com.welrorel.barcodedb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

// Starts SearchResult as its host does, from an Intent, and drives it through its own views.
@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {

	/**
	 * Two distinct barcodes, so a change to one can be checked against the other left intact.
	 */
	private static final String CODE = "4901234567894";
	private static final String OTHER = "9780201379624";

	/**
	 * Built on the same application context the activity uses, so the test reads and writes the
	 * very database the screen does.
	 */
	private final DBAdapter dbAdapter = new DBAdapter(RuntimeEnvironment.getApplication());
	/**
	 * Kept from the last open so a test can drive the activity's later lifecycle, such as destroy.
	 */
	private ActivityController<SearchResult> controller;

	/**
	 * DBAdapter logs caught exceptions under "ERROR", so an empty list means no database call
	 * failed silently.
	 */
	@After
	public void nothingLoggedAsError() {
		assertTrue(ShadowLog.getLogsForTag("ERROR").isEmpty());
	}

	private SearchResult open(Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so its views are
		// laid out before any assertion.
		controller = Robolectric.buildActivity(SearchResult.class, intent).setup();
		return controller.get();
	}

	private SearchResult scan(String barcode) {
		return open(new Intent().putExtra("FROM_ACTIVITY", "MAIN").putExtra("BARCODE", barcode));
	}

	/**
	 * Only the barcode is set on the row; the memos the screen shows must come from its own
	 * database lookup.
	 */
	private SearchResult openListRow(String barcode, int position) {
		DataList row = new DataList();
		row.setListBarcodeData(barcode);
		return open(new Intent().putExtra("FROM_ACTIVITY", "LIST")
				.putExtra("LINE_DATA", row).putExtra("LIST_POSITION", position));
	}

	// Opens a stored record, then deletes it behind the screen's back, as another screen would.
	private SearchResult scanRecordDeletedElsewhere() {
		store(CODE, "milk");
		SearchResult activity = scan(CODE);
		// Delete works by _id, so the record is read first to learn it; the screen still holds the
		// old id.
		assertTrue(dbAdapter.deleteBarcodeDbById(dbAdapter.selectBarcodeDbByBarcodeId(CODE)));
		return activity;
	}

	private void store(String barcode, String memo) {
		DBRecord record = new DBRecord();
		record.setBarcodeData(barcode);
		record.setMemo1(memo);
		record.setMemo2(memo + "2");
		record.setMemo3(memo + "3");
		// Flag 1 makes this an insert; a false result fails the test at once.
		assertTrue(dbAdapter.insertUpdateBarcodeDb(record, 1));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void click(View view) {
		view.performClick();
		// Runs the main looper so work posted by the click, such as dialogs, toasts and finish,
		// has happened before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void confirmDelete(Activity activity) {
		click(activity.findViewById(R.id.fotter_button2));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
	}

	private static Intent result(Activity activity) {
		// The screen must have called finish after setting RESULT_OK; the returned Intent carries
		// its flags.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent();
	}

	private static void assertStored(Activity activity, String memo) {
		TextView label = activity.findViewById(R.id.textViewNew);
		assertEquals(activity.getString(R.string.search_result_record_exist), label.getText().toString());
		assertEquals(Color.RED, label.getCurrentTextColor());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fotter_button2).getVisibility());
		assertEquals(memo, text(activity, R.id.editMemo1));
		assertEquals(memo + "2", text(activity, R.id.editMemo2));
		assertEquals(memo + "3", text(activity, R.id.editMemo3));
		// The time comes from the clock at save, so only its presence is checked.
		assertFalse(text(activity, R.id.textViewUpdateDateData).isEmpty());
	}

	@Test
	public void scannedBarcodeWithNothingStoredOpensAsNew() {
		SearchResult activity = scan(CODE);

		assertEquals(CODE, text(activity, R.id.textViewBarcodeData));
		TextView label = activity.findViewById(R.id.textViewNew);
		assertEquals(activity.getString(R.string.search_result_record_new), label.getText().toString());
		assertEquals(Color.CYAN, label.getCurrentTextColor());
		// INVISIBLE rather than GONE: the delete button keeps its place in the footer for a new
		// record.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.fotter_button2).getVisibility());
		assertEquals("", text(activity, R.id.editMemo1));
	}

	@Test
	public void scannedBarcodeThatIsStoredShowsItsRecord() {
		store(CODE, "milk");

		assertStored(scan(CODE), "milk");
	}

	@Test
	public void listRowOpensTheRecordOfItsBarcode() {
		store(CODE, "milk");

		SearchResult activity = openListRow(CODE, 3);

		assertEquals(CODE, text(activity, R.id.textViewBarcodeData));
		assertStored(activity, "milk");
	}

	@Test
	public void saveInsertsANewRecordThenUpdatesIt() {
		// The other barcode is stored first so the final checks show that saving touched only
		// CODE.
		store(OTHER, "book");
		SearchResult activity = scan(CODE);
		((EditText) activity.findViewById(R.id.editMemo1)).setText("milk");
		((EditText) activity.findViewById(R.id.editMemo2)).setText("milk2");
		((EditText) activity.findViewById(R.id.editMemo3)).setText("milk3");
		click(activity.findViewById(R.id.fotter_button3));

		assertEquals(activity.getString(R.string.search_result_update_success), ShadowToast.getTextOfLatestToast());
		assertStored(activity, "milk");
		click(activity.findViewById(R.id.fotter_button1));
		// -1 as the default makes a missing extra fail. The first save was an insert, which the
		// screen reports as UPDATE_FLG 0.
		assertEquals(0, result(activity).getIntExtra("UPDATE_FLG", -1));

		// The barcode is now stored, so this screen opens on its record and the next save updates
		// it.
		activity = scan(CODE);
		((EditText) activity.findViewById(R.id.editMemo1)).setText("bread");
		click(activity.findViewById(R.id.fotter_button3));
		click(activity.findViewById(R.id.fotter_button1));

		Intent data = result(activity);
		assertEquals(1, data.getIntExtra("UPDATE_FLG", -1));
		assertEquals(0, data.getIntExtra("DELETE_FLG", -1));
		// Read back from the database, not the screen, to prove the update was written.
		assertEquals("bread", dbAdapter.selectBarcodeDbByBarcodeId(CODE).getMemo1());
		assertEquals("book", dbAdapter.selectBarcodeDbByBarcodeId(OTHER).getMemo1());
	}

	@Test
	public void saveOfARecordDeletedElsewhereReportsAnError() {
		SearchResult activity = scanRecordDeletedElsewhere();

		// The screen still holds the deleted row's id, so its update matches no row and the
		// adapter returns false.
		click(activity.findViewById(R.id.fotter_button3));

		assertEquals(activity.getString(R.string.search_result_update_error), ShadowToast.getTextOfLatestToast());
		// A failed update does not bring the deleted row back.
		assertNull(dbAdapter.selectBarcodeDbByBarcodeId(CODE).getBarcodeData());
	}

	@Test
	public void deleteAsksFirstThenRemovesOnlyThatRecord() {
		store(CODE, "milk");
		store(OTHER, "book");
		SearchResult activity = scan(CODE);

		click(activity.findViewById(R.id.fotter_button2));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.search_result_delete_title), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(R.string.search_result_delete), shadowOf(dialog).getMessage().toString());
		// Cancelling the dialog must leave both the screen and the row untouched.
		click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(activity.isFinishing());
		assertEquals("milk", dbAdapter.selectBarcodeDbByBarcodeId(CODE).getMemo1());

		confirmDelete(activity);

		assertEquals(activity.getString(R.string.search_result_delete_success), ShadowToast.getTextOfLatestToast());
		Intent data = result(activity);
		assertEquals(1, data.getIntExtra("DELETE_FLG", -1));
		assertEquals(0, data.getIntExtra("UPDATE_FLG", -1));
		assertNull(dbAdapter.selectBarcodeDbByBarcodeId(CODE).getBarcodeData());
		assertEquals("book", dbAdapter.selectBarcodeDbByBarcodeId(OTHER).getMemo1());
	}

	@Test
	public void deleteOfARecordDeletedElsewhereReportsAnErrorAndStays() {
		SearchResult activity = scanRecordDeletedElsewhere();

		// Delete by the stale id removes nothing, so the adapter returns false.
		confirmDelete(activity);

		assertEquals(activity.getString(R.string.search_result_delete_error), ShadowToast.getTextOfLatestToast());
		// On a failed delete the screen stays open rather than reporting back.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void backReturnsTheMemosAsTypedWithPositionAndFlags() {
		store(CODE, "milk");
		SearchResult activity = openListRow(CODE, 3);
		((EditText) activity.findViewById(R.id.editMemo1)).setText("typed");

		// Back with unsaved edits still returns them in the result, but does not write them.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		Intent data = result(activity);
		DataList returned = (DataList) data.getSerializableExtra("LINE_DATA");
		assertEquals("typed", returned.getListMemo1());
		// Memo 2 was never edited, so it comes through as loaded from the stored record.
		assertEquals("milk2", returned.getListMemo2());
		// The list position passed in is echoed back so the caller can find the row to refresh.
		assertEquals(3, data.getIntExtra("LIST_POSITION", -1));
		assertEquals(0, data.getIntExtra("UPDATE_FLG", -1));
		assertEquals(0, data.getIntExtra("DELETE_FLG", -1));
		// The typed memo reached only the result Intent; the stored row keeps its old memo.
		assertEquals("milk", dbAdapter.selectBarcodeDbByBarcodeId(CODE).getMemo1());
	}

	@Test
	public void adBannerIsLoadedBelowTheMemosAndDestroyedWithTheScreen() {
		SearchResult activity = scan(CODE);
		LinearLayout adLayout = activity.findViewById(R.id.adLayout);
		AdView adView = (AdView) adLayout.getChildAt(0);
		float density = activity.getResources().getDisplayMetrics().density;

		// The banner is 50 dp tall, so its pixel height scales with density: 50 px at density 1.0,
		// 100 px at 2.0.
		assertEquals(Math.round(50 * density), adView.getHeight());
		// A colour background appears only once an ad has been loaded into the view.
		assertTrue(adView.getBackground() instanceof ColorDrawable);
		View footer = activity.findViewById(R.id.fotter_main);
		assertTrue(footer.getHeight() > 0);
		// The footer must still fit in the window with the banner added above it.
		assertTrue(footer.getBottom() <= activity.getWindow().getDecorView().getHeight());
		// The banner must not squeeze the last memo field to zero height.
		assertTrue(activity.findViewById(R.id.editMemo3).getHeight() > 0);

		controller.destroy();
		// Destroying the screen must destroy the banner too, which clears its background.
		assertNull(adView.getBackground());
	}
}
