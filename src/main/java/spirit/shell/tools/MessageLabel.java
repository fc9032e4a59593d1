package spirit.shell.tools;

import faw.util.InfoFont;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;

/**
 * A simple label with a given font and color.
 * The method setString is used to enter (immediatly painted)
 * updates of the label.
 */
public class MessageLabel extends JLabel {
  private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     *
     * @param style style of font (SWING)
     * @param size size of font
     */
    public MessageLabel(int style, int size) {
      // The font comes from InfoFont, and the text is always black.
      Font font=InfoFont.getInfoFont(false, style, size);
      setFont(font);
      setForeground(Color.black);
    }
    
    /**
     * Set new message.
     *
     * @param msg new message.
     */
    public void setString(String msg) {
      // Null always passes, so clearing repaints every time; unchanged text skips the immediate
      // repaint.
      if (msg==null || !msg.equals(getText())) {
        setText(msg);
        paintImmediately(0, 0, getSize().width, getSize().height);
      }
    }
}
