/*
 * Polls the local data service every 500 ms for the outcome of one request and runs as a Runnable
 * on its own thread. Each pass checks for a stored response first, then the request's status, and
 * hands the result to the subclass callbacks. stop() and cancel() end the loop from another thread
 * through volatile flags.
 */
package net.melsafen.mobilebanking.service;

import net.melsafen.log.LogFactory;
import net.melsafen.mobilebanking.model.Request;
import net.melsafen.mobilebanking.model.Response;

public abstract class RequestPoller implements Runnable {

    static LogFactory.TaggedLogger LOG = LogFactory.getInstance().createLogger("Poller");

    private volatile boolean stopped = false;
    /**
     * Unlike stopped, cancelling ends the loop with no callback at all.
     */
    private volatile boolean cancelled = false;
    private long requestId;

    protected RequestPoller(long requestId) {
	this.requestId = requestId;
    }

    public void stop() {
	stopped = true;
    }

    public void run() {

	while (true) {

	    if (stopped)
		break;

	    if (cancelled)
		break;

	    // A response found here wins even if the request's status is already FAILED or CANCELLED.
	    Response response = LocalDataService.getInstance().getResponseByRid(String.valueOf(requestId));

	    if (response != null) {
		onResponse(response);
		break;
	    }

	    Request request = LocalDataService.getInstance().getRequestByRid(String.valueOf(requestId));

	    if (request == null) {
		LOG.error("No request by this id, calling responseError with null. Device might have changed.");
		onFailed(null);
		break;
	    } else if (request.getStatus().equals("FAILED")) {
		onFailed(request);
		break;
	    } else if (request.getStatus().equals("CANCELLED")) {
		onCancelled(request);
		break;
	    }

	    // An interrupt only cuts the wait short, and the loop goes on polling.
	    try {
		Thread.sleep(500);
	    } catch (InterruptedException e) {
		// just an interrupt
	    }
	}

	// The flag is read again after the loop, so onStopped also runs if stop() was called while
	// another callback was running.
	if (stopped)
	    onStopped();

    }

    public void cancel() {
	this.cancelled = true;
    }

    public abstract void onStopped();

    public abstract void onFailed(Request request);

    public abstract void onResponse(Response response);

    public abstract void onCancelled(Request request);

}
