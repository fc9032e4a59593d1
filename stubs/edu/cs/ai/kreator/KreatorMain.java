// Stand-in for the host program's main class: only the worker controller the plug-in asks for.
package edu.cs.ai.kreator;

import edu.cs.ai.kreator.control.WorkerController;

public class KreatorMain {

	private static final WorkerController WORKER_CONTROLLER = new WorkerController();

	/**
	 * Never null, so plug-in code may call it anywhere, also inside a catch block.
	 */
	public static WorkerController getWorkerController() {
		return WORKER_CONTROLLER;
	}
}
