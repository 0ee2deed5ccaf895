package com.lanvelor.union;

import android.os.Bundle;

/**
 * Result of a request to the SDK's server: the values on success, or the exception on failure.
 */
public interface SsjjsyDialogListener {

	public void onComplete(Bundle values);

	public void onSsjjsyException(SsjjsyException e);
}
