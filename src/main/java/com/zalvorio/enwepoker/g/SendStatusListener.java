/*
 * Reports the outcome for a PendingRequest through separate failure and success callbacks.
 */
package com.zalvorio.enwepoker.g;

import com.zalvorio.enwepoker.model.PendingRequest;

public interface SendStatusListener {

    public void onSendFail(PendingRequest pendingRequest);

    public void onSendSuccess(PendingRequest pendingRequest);

}
