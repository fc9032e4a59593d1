/*
 * Plots a knowledge base's entropy against the iteration steps. The list of values starts with the
 * entropy at opening, and addValue appends one value per step and repaints. The inner panel
 * redraws the whole list each time it paints.
 */
package spirit.shell;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;

import faw.util.Toolbox;

/**
 * The function plot: the entropy of a knowledge base over the steps of its iterations, fed by
 * MainPanel.iterationStepped. It starts with the present entropy.
 */
public class FunctionWindow extends JInternalFrame
{
	private static final long serialVersionUID = 1L;

	private ShellKBase skb;
	/**
	 * Index i holds step i and index 0 the entropy at opening, so a list of size k shows k-1
	 * steps.
	 */
	private Vector<Double> values = new Vector<Double>();

	public FunctionWindow(ShellKBase skb)
	{
		super("Function plot: entropy", true, true, true, true);
		this.skb = skb;
		values.add(Double.valueOf(skb.getabsEntropy()));
		getContentPane().add("Center", new Plot());
	}

	public ShellKBase getKBase()
	{
		return skb;
	}

	public void addValue(double value)
	{
		values.add(Double.valueOf(value));
		repaint();
	}

	/** Draws the values as a curve between the axes, scaled to their range. */
	class Plot extends JPanel
	{
		private static final long serialVersionUID = 1L;

		Plot()
		{
			setBackground(Color.white);
		}

		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			int left = 60, bottom = getHeight() - 25, top = 15, right = getWidth() - 15;
			double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
			for (int i = 0; i < values.size(); i++)
			{
				min = Math.min(min, values.elementAt(i).doubleValue());
				max = Math.max(max, values.elementAt(i).doubleValue());
			}
			// If all values are equal, or there is only one, max-min would be zero and divide
			// below; widening by 0.5 each way puts the flat line at mid-height.
			if (max - min < 1e-9)
			{
				max += 0.5;
				min -= 0.5;
			}
			g.setColor(Color.black);
			g.drawLine(left, top, left, bottom);
			g.drawLine(left, bottom, right, bottom);
			g.drawString(Toolbox.doubleString(max, 7).trim(), 5, top + 5);
			g.drawString(Toolbox.doubleString(min, 7).trim(), 5, bottom);
			g.drawString("steps: " + (values.size() - 1), left + 5, bottom + 17);
			g.setColor(Color.blue);
			// At least 1, so a lone value divides safely and sits on the left axis; with 3 values
			// n is 2 and x runs left, midway, right.
			int n = Math.max(1, values.size() - 1);
			int ox = 0, oy = 0;
			for (int i = 0; i < values.size(); i++)
			{
				int x = left + (right - left) * i / n;
				// min maps to bottom and max to top: with min 2 and max 4, a value of 3 lands
				// halfway between them.
				int y = bottom - (int) ((bottom - top) * (values.elementAt(i).doubleValue() - min) / (max - min));
				if (i > 0)
				{
					g.drawLine(ox, oy, x, y);
				}
				g.fillOval(x - 2, y - 2, 4, 4);
				ox = x;
				oy = y;
			}
		}
	}
}
