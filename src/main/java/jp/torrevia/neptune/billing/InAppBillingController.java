/*
 * Holds the billing helper that callers fetch and replace. It starts with a new helper and may
 * later be set to null.
 */
package jp.torrevia.neptune.billing;

import jp.torrevia.neptune.billing.util.IabHelper;

/**
 * 課金ヘルパーを保持する.
 */
public class InAppBillingController {

    private IabHelper mHelper = new IabHelper();

    public IabHelper getmHelper() {
        return mHelper;
    }

    public void setmHelper(IabHelper helper) {
        mHelper = helper;
    }
}
