package spirit.shell.tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JProgressBar;

/**
 * A component acting as status bar.
 * It consists of two labels to display status and message text
 * and a progress bar.
 */
public class StatusBar extends JComponent {
  private static final long serialVersionUID = 1L;

    private MessageLabel messageLabel, statusLabel;
    private ShellProgressBar progressBar = new ShellProgressBar();

    /**
     * Constructor.
     */
    public StatusBar() {
      setBackground(Color.lightGray);
      // No layout manager, so doLayout places every child by hand.
      setLayout(null);
      statusLabel=new MessageLabel(Font.BOLD, 13);
      add(statusLabel);
      messageLabel=new MessageLabel(0, 13);
      add(messageLabel);
      
      progressBar = new ShellProgressBar();
      add(progressBar);
    }
    
    
    void proIn(){
	}
    
    void proOut(){
	}

    public void doLayout() {
      Insets in = getInsets();
      int x=in.left;
      Dimension d=getSize();
      Dimension statuspref = statusLabel.getPreferredSize();
      // Labels are centered vertically, using the status label's height.
      int y=(d.height-statuspref.height)/2;
      // The status label is a fixed 200 pixels wide. The message label takes the rest, up to 8
      // pixels left of the progress bar.
      statusLabel.setBounds(x, y, 200, statuspref.height);
      x+=statusLabel.getSize().width+8;
      int w=d.width-x-150-8-8;
      messageLabel.setBounds(x, y, w, statuspref.height);
      x+=w+8;
      
      // The progress bar is a fixed 150 pixels wide, right-aligned 8 pixels from the edge.
      progressBar.setSize(150, statuspref.height);
      progressBar.setLocation(getWidth()-progressBar.getWidth()-8, y);
    }
    
    public int statuspref(){
		return statusLabel.getPreferredSize().height;
	}

    public Insets getInsets() {
      return new Insets(4,4,4,4);
    }

    public Dimension getPreferredSize() {
      // Only the 24-pixel height is a real size request.
      return new Dimension(-1, 24);
    }
 
    public void paint(Graphics g) {
      int w=getSize().width;
      int h=getSize().height;
        
      g.setColor(getBackground());
      // Background inside a raised one-pixel frame: white top and left, gray bottom and right.
      g.fillRect(1, 1, w-2, h-2);
      g.setColor(Color.white);
      g.drawLine(0, 0, w-1, 0);
      g.drawLine(0, 1, 0, h-2);
      g.setColor(Color.gray);
      g.drawLine(0, h-1, w-1, h-1);
      g.drawLine(w-1, 1, w-1, h-2);
        
      // Children paint last, so they are drawn over the background.
      super.paint(g);
    }
    
    /**
     * Show new message.
     *
     * @param msg message text
     */
    public void showMessage(String msg) {
      messageLabel.setString(msg);
    }

    /**
     * Show new status message.
     *
     * @param msg status message text
     */
    public void showStatus(String msg) {
      statusLabel.setString(msg);
      // A new status clears any old message.
      messageLabel.setString(null);
    }
    
    /**
     * Get the progress Bar
     *
     */
    public JProgressBar getProgressBar() {
      return progressBar;
    }
    
    class ShellProgressBar extends JProgressBar {
		public ShellProgressBar() {
			// The range is 0..1 with value 1, so the bar starts full.
			setMaximum(1);
			setMinimum(0);
			setValue(1);
			setStringPainted(true);
			setVisible(true);
		}
		
		public void setValue(int value){
			super.setValue(value);
			// Paints now instead of queueing a repaint.
			paintImmediately(0,0,getSize().width,getSize().height);
		}
	}
}
