import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import spirit.shell.bankclerk.BankClerkApplet;

/**
 * Plays the host of the bank-clerk applet: a frame, a minimal applet stub (code and document base
 * = where the applet's classes are), init and start; stop and destroy when the frame closes.
 */
public class BankClerkHost
{
	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(() -> {
			JFrame frame = new JFrame("Bank SPIRIT32");
			BankClerkApplet applet = new BankClerkApplet();
			URL base = BankClerkApplet.class.getProtectionDomain().getCodeSource().getLocation();
			applet.setStub(new AppletStub()
			{
				public boolean isActive() { return true; }
				public URL getDocumentBase() { return base; }
				public URL getCodeBase() { return base; }
				public String getParameter(String name) { return System.getProperty(name); }
				public AppletContext getAppletContext() { return null; }
				public void appletResize(int width, int height) { frame.setSize(width, height); }
			});
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent e)
				{
					applet.stop();
					applet.destroy();
				}
			});
			frame.add(applet);
			applet.init();
			applet.start();
			frame.setSize(900, 760);
			frame.setVisible(true);
		});
	}
}
