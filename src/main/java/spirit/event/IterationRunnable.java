package spirit.event;

import spirit.KBE;
import spirit.Rule;
import spirit.shell.ShellKBase;

/**
 * Runs a maximum-entropy iteration step by step, in a thread of its own or called directly, and
 * tells the listener about each step. With a threshold it runs the inconsistency elimination over
 * the active rules instead (the iteration was then not begun).
 */
public class IterationRunnable implements Runnable
{
	/** Set to stop the iteration after the current step. */
	public volatile boolean stop = false;

	private ShellKBase skb;
	private IterationListener listener;
	private boolean eliminate;
	private double threshold;

	public IterationRunnable(ShellKBase skb, IterationListener listener)
	{
		this.skb = skb;
		this.listener = listener;
	}

	public IterationRunnable(ShellKBase skb, IterationListener listener, double threshold)
	{
		this(skb, listener);
		this.eliminate = true;
		this.threshold = threshold;
	}

	public void run()
	{
		long start = System.currentTimeMillis();
		try
		{
			if (eliminate)
			{
				// one pass over the active rules
				for (int i = 0; i < skb.getRuleCount(); i++)
				{
					if (stop)
					{
						listener.iterationInterrupted();
						return;
					}
					Rule rule = skb.getRule(i);
					if (rule.getActivity() == 2)
					{
						skb.inconsistencyElimination(rule, threshold);
						listener.iterationStepped();
					}
				}
				listener.iterationTerminated(System.currentTimeMillis() - start);
				return;
			}
			while (true)
			{
				// the listener ends an interrupted iteration itself
				if (stop)
				{
					listener.iterationInterrupted();
					return;
				}
				boolean ready = skb.stepIteration();
				listener.iterationStepped();
				if (ready)
				{
					skb.endIteration();
					listener.iterationTerminated(System.currentTimeMillis() - start);
					return;
				}
			}
		} catch (KBE kbe)
		{
			listener.iterationError(kbe);
		} catch (OutOfMemoryError error)
		{
			listener.iterationError(error);
		}
	}
}
