/*
 * Callback contract the billing managers use to report connection setup, payment and consumption
 * results, empty purchase updates and failures to the caller.
 */
package billing;

import com.android.billingclient.api.Purchase;

public interface BillingCallback {
    public void onSuccess(int responseCode, String des);

    public void onResultSuccessData(Purchase purchase);

    public void onResultPaySuccessData(Purchase purchase);

    public void onInitBillingSuccess();

    public void onFail(int responseCode, String message);

    public void onUpdateCheckDone();

    public void onFinish();
}
