// Stand-in for the host program's worker controller, which runs long jobs on worker threads.
package edu.cs.ai.kreator.control;

import edu.cs.ai.kreator.exceptions.runtime.AbortedExecutionException;

public class WorkerController {

	/**
	 * Aborts the calling job when its thread has been interrupted, else returns at once.
	 */
	public void threadWaitOrAbort() {
		if (Thread.interrupted()) {
			throw new AbortedExecutionException();
		}
	}

	/**
	 * @return the worker running the calling thread, or null if it is no worker.
	 */
	public KreatorWorker<?> getMyWorker() {
		Thread t = Thread.currentThread();
		return t instanceof KreatorWorker ? (KreatorWorker<?>) t : null;
	}
}
