/*
 * Connects the bfgPurchase store kit to the activity lifecycle and passes purchase results to the
 * native game through BigFishNativeBridge. onCreate registers this object's observer methods by
 * name and sets up the service. onStart starts the service and requests product information for
 * the default product id; the answer records whether the store became ready and, on Google, starts
 * a silent restore. StartPurchase checks purchased state, connectivity and store readiness before
 * beginPurchase, and the later purchase and restore notifications hide the waiting UI, tell native
 * code the outcome and may show a dialog. Three fields are shared across these callbacks:
 * _isPurchaseInitSuccessful, _isUserTriggeredPurchase and _restoredProductsCount.
 */
package com.ralverex.bigfish;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.bigfishgames.bfglib.NSNotification;
import com.bigfishgames.bfglib.NSNotificationCenter;
import com.bigfishgames.bfglib.bfgManager;
import com.bigfishgames.bfglib.bfgSettings;
import com.bigfishgames.bfglib.bfgpurchase.bfgPurchase;
import com.bigfishgames.bfglib.bfgreporting.bfgGameReporting;
import com.bigfishgames.bfglib.bfgutils.bfgUtils;
import com.ralverex.IActivityController;

import java.util.Hashtable;

import org.cocos2dx.lib.R;

public class BigFishPurchaseController implements IActivityController {
	private static final String TAG = BigFishPurchaseController.class.getSimpleName();
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this controller, so
	 * the delayed purchase retry runs on that thread.
	 */
	private final Handler _handler = new Handler();
	
	/**
	 * Reset before each restore request and after the completion notification, and raised once per
	 * restored item; it is only logged.
	 */
	private int _restoredProductsCount;
	/**
	 * Tri-state: null means no store-readiness result has arrived yet, true is set by product
	 * information, and false by billing-init or product-information failure. Only null lets
	 * StartPurchase wait and retry instead of failing at once.
	 */
	private Boolean _isPurchaseInitSuccessful;
	/**
	 * Gates the success and failure dialogs so that restore-driven results stay silent; cleared
	 * after every success or failure notification.
	 */
	private boolean _isUserTriggeredPurchase;
	
	//
	// Utils
	//
	
	private void AddObserver(String selectorName, String notificationName) {
		NSNotificationCenter.initialize();
		// The selector string must exactly match a public method of this class that takes an
		// NSNotification.
		NSNotificationCenter.defaultCenter().addObserver(this, selectorName, notificationName, null);
	}
	
	private String GetDefaultProductId() {
		// OnPurchaseSucceeded calls equals on this value, so the setting has to exist.
		return (String)bfgSettings.get("iap_default_product_id");
	}
	
	/**
	 * Native focus is taken away while the dialog is up and given back on both the OK button and
	 * cancel (such as back), so the game resumes however the dialog closes.
	 */
	private void ShowDialog(int messageId, int titleId) {
		BigFishNativeBridge.NativeFocusLost();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(bfgManager.getParentViewController());
		builder.setMessage(messageId).setTitle(titleId);
		
		builder.setPositiveButton(bfgUtils.getStringFromRes("ok"), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface di, int id) {
		    	di.dismiss();
		    	BigFishNativeBridge.NativeFocusGain(false);
		    }
		});
		
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
		    public void onCancel(DialogInterface dialog) {
		    	BigFishNativeBridge.NativeFocusGain(false);
		    }
		});
		
        builder.create().show();
	}
	
	/**
	 * Returns true only when the store accepts productId now. If not, and the init result is still
	 * unknown, it shows the waiting UI and checks once more after 8000 ms with waitForInit false.
	 * That second check either starts the purchase or shows the not-allowed dialog, so there is at
	 * most one retry. Example: a tap arrives before product info, the info arrives 3 s later, and
	 * at 8 s the check passes and StartPurchaseStep2 runs. Returning false while deferring stops
	 * the caller from also starting the purchase.
	 */
	private boolean StartPurchaseIsCanStartPurchase(final String productId, final boolean waitForInit) {
		// check if is able to start purchase
		if (!bfgPurchase.sharedInstance().canStartPurchase(productId)) {
			Log.w(TAG, "StartPurchaseCheck canStartPurchase false");
			if (waitForInit && _isPurchaseInitSuccessful == null) {
				Log.i(TAG, "StartPurchaseCheck waiting");
				BigFishNativeBridge.ShowLongOperationUI(true);
				_handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!StartPurchaseIsCanStartPurchase(productId, false)) { // recursive call
							BigFishNativeBridge.HideLongOperationUI(false);
						} else {
							// The waiting UI is already showing from the deferral, so it is not
							// shown again.
							StartPurchaseStep2(productId, false);
						}
					}
				}, 8000);
				return false;
			} else {
				// Init has already succeeded or failed here, so waiting would not help and the
				// error dialog is shown directly.
				if (_isPurchaseInitSuccessful != null) {
					Log.i(TAG, "StartPurchaseCheck _isPurchaseInitSuccessful != null");
				}
				ShowDialog(R.string.BFG_INAPP_NOT_ALLOWED, R.string.BFG_PURCHASE_ERROR);
				return false;
			}
		}
		return true;
	}
	
	private void StartPurchaseStep2(String productId, boolean showLongOperation) {
		// start purchase
		if (!bfgPurchase.sharedInstance().beginPurchase(productId)) {
			Log.w(TAG, "beginPurchase failed");
			BigFishNativeBridge.HideLongOperationUI(false);
			ShowDialog(R.string.BFG_INAPP_NOT_ALLOWED, R.string.BFG_PURCHASE_ERROR);
		}
		_isUserTriggeredPurchase = true;
		if (showLongOperation) {
			BigFishNativeBridge.ShowLongOperationUI(true);
		}
	}
	
	/**
	 * Product information is requested only after the service starts successfully. This runs from
	 * onStart and, on Google, again after billing init succeeds.
	 */
	private void StartUsingService() {
		// start using the bfgpurchase service, then request product information
		if (!bfgPurchase.sharedInstance().startUsingService())
			Log.e(TAG, "onStart failed");
		else
			UpdateProductInfo();
	}
	
	private void UpdateProductInfo() {
		// send a product information request
		// this method updates the bfgpurchase product information for the specified product id
		// when the information update completes, a product information notification is called
		if (!bfgPurchase.sharedInstance().acquireProductInformation(GetDefaultProductId()))
			Log.e(TAG, "updateProductInfo failed");
	}
	
	//
	// Observers
	//
	// These methods are looked up by name by the notification center
	//
	
	public void OnBillingInitializeFailed(NSNotification notification) {
		Log.w(TAG, "OnBillingInitializeFailed");
		// With false recorded, a later StartPurchase that fails its check shows the error dialog
		// at once instead of waiting.
		_isPurchaseInitSuccessful = false;
	}

	public void OnBillingInitializeSucceeded(NSNotification notification) {
		Log.d(TAG, "OnBillingInitializeSucceeded");
		if (BigFishController.IsGoogle()) StartUsingService();
	}

	public void OnPlacementContentStartPurchase(NSNotification notification) {
		// The payload must be a Hashtable holding purchaseProductID. It is passed as a user
		// action, so the tap is reported.
		String productId = ((Hashtable<String, Object>)notification.getObject()).get("purchaseProductID").toString();
		Log.d(TAG, "OnPlacementContentStartPurchase: " + productId);
		StartPurchase(true, productId);
	}
	
	public void OnPurchaseAskUser(NSNotification notification) {
		Log.d(TAG, "OnPurchaseAskUser");
		String sku = (String) notification.getObject();
		// The sku from the notification is completed immediately; no prompt is shown here.
		bfgPurchase.sharedInstance().completePurchase(sku);
	}
	
	public void OnPurchaseCancelled(NSNotification notification) {
		Log.d(TAG, "OnPurchaseCancelled");
	}
	
	public void OnPurchaseConsumptionFailed(NSNotification notification)
	{
		Log.w(TAG, "OnPurchaseConsumptionFailed");  
	}
	
	public void OnPurchaseConsumptionSucceeded(NSNotification notification)
	{	
		Log.d(TAG, "OnPurchaseConsumptionSucceeded");
	}

	public void OnPurchaseFailed(NSNotification notification) {
		Log.w(TAG, "OnPurchaseFailed");
		BigFishNativeBridge.HideLongOperationUI(false);
		// Failures from automatic restores or non-Google stores stay silent, but native code is
		// always told.
		if (_isUserTriggeredPurchase && BigFishController.IsGoogle())
			ShowDialog(R.string.BFG_PURCHASE_FAILED, R.string.BFG_PURCHASE_ERROR);
		BigFishNativeBridge.NativeOnPurchaseFailed();
		_isUserTriggeredPurchase = false;
	}
	
	public void OnPurchaseGetUserIdSucceeded(NSNotification notification)
	{
		Log.d(TAG, "OnPurchaseGetUserIdSucceeded");
	}
	
	public void OnPurchaseProductInformation(NSNotification notification) {
		Log.i(TAG, "OnPurchaseProductInformation");
		// Receiving product information is what counts as the store being ready.
		_isPurchaseInitSuccessful = true;
		
		Hashtable<String, Hashtable<String, Object>> productInformation = bfgPurchase.sharedInstance().productInformation();
		for (String skuKey : productInformation.keySet()) {
			Log.i(TAG, "OnPurchaseProductInformation: " + skuKey);
		}
		if (BigFishController.IsGoogle()) {
			// wasUserAction is false, so no button tap is reported for this automatic restore.
			RestorePurchase(false);
		}
	}
	
	public void OnPurchaseProductInformationFailed(NSNotification notification)
	{
		Log.w(TAG, "OnPurchaseProductInformationFailed");
		_isPurchaseInitSuccessful = false;
	}
	
	public void OnPurchaseRevoked(NSNotification notification)
	{
		Log.d(TAG, "OnPurchaseRevoked");
	}
	
	public void OnPurchaseSucceeded(NSNotification notification)
	{	
		String defaultProductId = GetDefaultProductId();
		String productId = (String) notification.getObject();
		Log.d(TAG, "OnPurchaseSucceeded: " + productId);
		
		BigFishNativeBridge.HideLongOperationUI(false);
		
		// Only the default product unlocks the game. A null or different id goes to the failure
		// path.
		if (defaultProductId.equals(productId)) {
			// If native code already reports the game as purchased, repeat success or restore
			// notifications change nothing.
			if (!BigFishNativeBridge.nativeIsPurchased()) {
				BigFishNativeBridge.NativeOnPurchaseCompleted();
				if (_isUserTriggeredPurchase && BigFishController.IsGoogle())
					ShowDialog(R.string.BFG_PURCHASE_COMPLETE, R.string.BFG_SUCCESS);
			}
		}
		else {
			Log.w(TAG, "OnPurchaseSucceeded: Purchasing finished for unknown product id - " + productId);
			BigFishNativeBridge.NativeOnPurchaseFailed();
		}
		
		// Focus is restored on every path, whether or not a dialog was shown.
		BigFishNativeBridge.NativeFocusGain(false);
		_isUserTriggeredPurchase = false;
	}
	
	public void OnPurchaseSucceededWithReceipt(NSNotification notification)
	{
		Log.d(TAG, "OnPurchaseSucceededWithReceipt");
		
		//Call the method to update the game.
		OnPurchaseSucceeded(notification);
		
	}
	
	public void OnRestoreCompleted(NSNotification notification)
	{
		Log.d(TAG, "OnRestoreCompleted: " + Integer.toString(_restoredProductsCount));
		_restoredProductsCount = 0;
	}

	public void OnRestoreFailed(NSNotification notification)
	{
		Log.w(TAG, "OnRestoreFailed");
		
		// Shown for every restore failure, including the automatic restore started after product
		// information.
		ShowDialog(R.string.BFG_PURCHASE_FAILED, R.string.BFG_PURCHASE_ERROR);
		BigFishNativeBridge.NativeFocusGain(false);
	}

	public void OnRestoreSucceeded(NSNotification notification)
	{
		Log.d(TAG, "OnRestoreSucceeded");
		// Each restored item is handled as a purchase success. _isUserTriggeredPurchase is false
		// unless a user purchase is pending, so no success dialog appears.
		OnPurchaseSucceeded(notification);
		++_restoredProductsCount;
	}
	
	/**
	 * Reports tap code 1 (StartPurchase uses 0), skips the work if already purchased, and does
	 * nothing without a connection, unlike StartPurchase, which shows a dialog.
	 */
	public void RestorePurchase(boolean wasUserAction) {
		Log.d(TAG, "RestorePurchase");
		if (wasUserAction) bfgGameReporting.sharedInstance().logIAPButtonTapped(1);
		// check if the game is already purchased
		if (BigFishNativeBridge.nativeIsPurchased()) {
			Log.d(TAG, "RestorePurchase: game is already purchased");
			return;
		}
		
		// check if the game can connect to the Internet
		if (!bfgManager.sharedInstance().checkForInternetConnection(false)) {
			// no connection: nothing to restore
		} else {
			_restoredProductsCount = 0;
			bfgPurchase.sharedInstance().restorePurchase();
		}
	}

	public void StartPurchase(boolean wasUserAction, String productId) {
		Log.i(TAG, "StartPurchase");
		
		// get default product id if not specified
		String inProductId;
		// A null id falls back to the configured default product.
		if (productId != null) inProductId = productId;
		else inProductId = GetDefaultProductId();
		
		// report tap if user triggered purchase
		if (wasUserAction) bfgGameReporting.sharedInstance().logIAPButtonTapped(0);
		
		// check if the game is already purchased
		if (BigFishNativeBridge.nativeIsPurchased()) {
			Log.d(TAG, "StartPurchase: game is already purchased");
			return;
		}
		
		// check if the game can connect to the Internet
		if (!bfgManager.sharedInstance().checkForInternetConnection(false)) {
			Log.w(TAG, "checkForInternetConnection false");
			ShowDialog(R.string.no_connection, R.string.no_connection_title);
			return;
		}
		
		// If the check defers, the delayed retry calls StartPurchaseStep2 itself, so this branch
		// runs only for an immediate pass.
		if (StartPurchaseIsCanStartPurchase(inProductId, true)) {
			StartPurchaseStep2(inProductId, true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// handleActivityResult should be called from the activity that was used to initialize the bfgStore kit 
		if (!bfgPurchase.sharedInstance().handleActivityResult(requestCode, resultCode, data))
			Log.w(TAG, "handleActivityResult not handled");
	}

	/**
	 * Observers are registered before setupService, so any notification raised during setup
	 * already has a receiver. The billing-succeeded observer exists only on Google, and the
	 * store-specific observers split between Amazon and the others.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		// add observers for purchase-related notifications
		if (BigFishController.IsGoogle())
			AddObserver("OnBillingInitializeSucceeded",            "NOTIFICATION_BILLING_INITIALIZE_SUCCEEDED");
		AddObserver("OnBillingInitializeFailed",               	   "NOTIFICATION_BILLING_INITIALIZE_FAILED");
		AddObserver("OnPurchaseProductInformation",                "NOTIFICATION_PURCHASE_PRODUCTINFORMATION");
		AddObserver("OnPurchaseProductInformationFailed",          "NOTIFICATION_PURCHASE_PRODUCTINFORMATION_FAILED");
		AddObserver("OnPurchaseFailed",                            "NOTIFICATION_PURCHASE_FAILED");
		AddObserver("OnPurchaseSucceeded",                         "NOTIFICATION_PURCHASE_SUCCEEDED");
		AddObserver("OnPurchaseSucceededWithReceipt", 			   "NOTIFICATION_PURCHASE_SUCCEEDED_WITH_RECEIPT");
		AddObserver("OnRestoreCompleted",                          "NOTIFICATION_RESTORE_COMPLETED");
		AddObserver("OnRestoreFailed",                             "NOTIFICATION_RESTORE_FAILED");
		AddObserver("OnRestoreSucceeded",                          "NOTIFICATION_RESTORE_SUCCEEDED");
		AddObserver("OnPurchaseCancelled", 				           "NOTIFICATION_PURCHASE_CANCELLED");
		AddObserver("OnPurchaseAskUser", 				           "NOTIFICATION_PURCHASE_ASKUSER");
		AddObserver("OnPlacementContentStartPurchase",             "BFG_NOTIFICATION_PLACEMENT_CONTENT_START_PURCHASE");
		
		if (BigFishController.IsAmazon()) {
			AddObserver("OnPurchaseRevoked", "NOTIFICATION_PURCHASE_REVOKED");
		} else {
			AddObserver("OnPurchaseConsumptionSucceeded", "NOTIFICATION_PURCHASE_CONSUMPTION_SUCCEEDED");
			AddObserver("OnPurchaseConsumptionFailed", "NOTIFICATION_PURCHASE_CONSUMPTION_FAILED");
			AddObserver("OnPurchaseGetUserIdSucceeded", "NOTIFICATION_PURCHASE_GETUSERID_SUCCEEDED");
		}

		// let the bfgStore kit know about the application's parent activity
		bfgPurchase.sharedInstance().setupService(bfgManager.getParentViewController());
	}

	@Override
	public void onDestroy() {
		// remove all purchase-related notification observers
		NSNotificationCenter.defaultCenter().removeObserver(this);
		
		// Observers are removed first, so no callback reaches this controller during or after
		// cleanup.
		bfgPurchase.sharedInstance().cleanupService();
	}

	@Override
	public void onPause() {
		// clean up purchase resources when the app switches to the background
		bfgPurchase.sharedInstance().stopUsingService();
	}

	/**
	 * This pairs with stopUsingService in onPause. onStart instead starts the service fresh and
	 * asks for product information again.
	 */
	@Override
	public void onResume() {
		// reinitialize purchase resources
		bfgPurchase.sharedInstance().resumeUsingService();
	}

	@Override
	public void onStart() {
		StartUsingService();
	}
}
