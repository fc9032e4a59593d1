package spirit.shell.tools;

import faw.util.InfoFont;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.GrayFilter;
import javax.swing.JComponent;
import javax.swing.border.SoftBevelBorder;

import spirit.shell.SPIRITshell;

/**
 * A specialized label displaying numbers in a calculator-like format.
 * Digits are of variable length. An optional caption is printed
 * at the top of the number.
 */
public class NumDisplay extends JComponent {
  private static final long serialVersionUID = 1L;

    private boolean dot;
    private Image dotImage;
    private Image grayDotImage;
    private Image lineImage;
    private Image grayLineImage;
    /**
     * dotPos is the index of the place after which the dot is drawn. dw is the dot image width, or
     * 0 when no dot is shown.
     */
    private int dotPos, dw;
    /**
     * Shared by all displays; its height sets the space for the caption row.
     */
    private static InfoFont font=InfoFont.getInfoFont(false, Font.PLAIN, 9);
    private Image[] grayImages=new Image[10];
    private Image[] images=new Image[10];
    private int iw, ih; // image width & height
    private String label; // label text
    private int val[];
    private double value; // value
    private int width; // number of places
    
    boolean line;

    /**
     * Constructor. The images are fixed and loaded by
     * the constructor.
     *
     * @param width number of places
     * @param label initial label text
     * @param dot whether a decimal dot is shown
     */
    public NumDisplay(int width, String label, boolean dot) {
      setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
      this.label=label;
      this.dot=dot;
      this.width=width;
      // Only this caption starts in line mode. After that, setValue sets line mode from the sign
      // of the value.
      if ("Relative entropy".equals(label))
        line=true;
      else
        line=false;
    
      for (int i=0; i<10; i++) {
        String imageName = "digit" + i;
        images[i]=getImage(imageName);
        grayImages[i]=getGrayImage(images[i]);
      }
      dotImage=getImage("digitDot");
      grayDotImage=getGrayImage(dotImage);
      lineImage = getImage("digitline");
      grayLineImage = getGrayImage(lineImage);
      iw=images[0].getWidth(this);
      ih=images[0].getHeight(this);
      dw=dot ? dotImage.getWidth(this) : 0;
      val=new int[width];
      // A click toggles between normal and gray digits. While disabled, setValue stores values
      // without repainting.
      addMouseListener(new MouseAdapter() {
          public void mousePressed(MouseEvent e) {
            setEnabled(!isEnabled());
            repaint();
          }
        });
    }
    
    private Image getImage(String name) {
      return SPIRITshell.getIcon(name).getImage();
    }
    
    private Image getGrayImage(Image normalImage) {
      Image image=GrayFilter.createDisabledImage(normalImage);
      track(image);
      return image;
    }

    /**
     * Get maximum size. The maximum size is the same
     * as the preferred size.
     *
     * @return maximum size
     */
    public Dimension getMaximumSize() {
      return getPreferredSize();
    }
    
    /**
     * Get minimum size. The minimum size is the same
     * as the preferred size.
     *
     * @return minimum size
     */
    public Dimension getMinimumSize() {
      return getPreferredSize();
    }
    
    /**
     * Get preferred size. The methode calculates the preferred size
     * from the number of positions and the size of the digit images.
     *
     * @return preferred size
     */
    public Dimension getPreferredSize() {
      // The 4 covers the two-pixel frame on each side. A caption adds its font height plus 4.
      int h=ih+4;
      if (label!=null)
        h+=font.h+4;
      // For example, width 5, iw 10 and dw 4 give 5*10+4+4 = 58 pixels.
      return new Dimension(width*iw+4+dw, h);
    }
    
    /**
     * Get current displayed value.
     *
     * @return value
     */
    public double getValue() {
      return value;
    }
    
    /**
     * Increase the current value by 1.0. The
     * display is immediatly updated.
     */
    public void increase() {
      setValue(value+1.0);
    }
    
    /**
     * Paint the display. The box is drawn in a corrugated look.
     * In line mode only dashes are shown. Digits that cannot be
     * shown are drawn as nines. The color is gray
     * when the display is not enabled. The painting is done on the
     * provided graphics object. The top row of the display
     * can be filled with a label.
     */
    public void paint(Graphics g) {
      Dimension d=getSize();
      int x, y=0, w=d.width, h=d.height;
      if (label!=null) {
        // The caption row is taken off the top, and the frame starts below it.
        h-=font.h+4;
        y=font.h;
        g.setColor(isEnabled() ? Color.black : Color.gray);
        font.drawString(g, label, 0, font.fm.getAscent());
      }
      boolean en=isEnabled();
    
      // Sunken frame: gray top and left, white bottom and right, black inner rectangle.
      g.setColor(Color.gray);
      g.drawLine(0, y, w-1, y);
      g.drawLine(0, y+1, 0, y+h-1);
      g.setColor(Color.white);
      g.drawLine(w-1, y+1, w-1, y+h-1);
      g.drawLine(0, y+h-1, w-2, y+h-1);
      g.setColor(Color.black);
      g.drawRect(1, y+1, w-3, h-3);
        
      double v=value;
      
      double f;
      Image[] im = en ? images : grayImages;
      if (line) {
          // Line mode draws only dashes, with the dot after the first place.
          dotPos=0;

        f=1.0;
        for (int i=0; i<dotPos; i++)
          f*=10.0;
      
        x=2;
      
        for (int i=0; i<width; i++) {
          val[i]=(int)(v/f);
          v-=val[i]*f;
          f/=10.0;
          try {
            g.drawImage(en ? lineImage : grayLineImage, x, y+2, null);
          } catch (Exception e) {
            g.drawImage(en ? lineImage : grayLineImage, x, y+2, null);
          }

          x+=iw;
          if (i==dotPos) {
            g.drawImage(en ? dotImage : grayDotImage, x, y+2, this);
            x+=dw;
          }
        }
        return;
    }



      if (dot) {
        // dotPos is the number of integer digits minus one. For example, 123.45 gives log10 ≈
        // 2.09, so dotPos is 2 and f is 100. With width 5 this shows 1 2 3 . 4 5.
        if (value<10)
          dotPos=0;
        else
          dotPos=(int)Math.log10(value);
      
        f=1.0;
        for (int i=0; i<dotPos; i++)
          f*=10.0;
      
        x=2;
      
        for (int i=0; i<width; i++) {
          // A "digit" of 10 would index past the image array; the catch draws a nine instead.
          val[i]=(int)(v/f);
        
          // Subtracting the digit shown leaves the remainder for the next smaller place.
          v-=val[i]*f;
          f/=10.0;
        
          try {
            g.drawImage(im[val[i]], x, y+2, null);
          } catch (Exception e) {
            g.drawImage(im[9], x, y+2, null);
          }
          x+=iw;
          if (i==dotPos) {
            g.drawImage(en ? dotImage : grayDotImage, x, y+2, this);
            x+=dw;
          }
        }
        return;
      }
  

    
      // Without a dot, places fill from the right, and the last place holds the units. Width 4 and
      // value 42.7 show 0 0 4 2. Higher digits beyond the width are dropped.
      for (int i=width-1; i>=0; i--) {
        val[i]=(int)(v % 10.0);
        v/=10.0;
        g.drawImage(im[val[i]], iw*i+2, y+2, null);
      }
    }
      
    /**
     * Set current value to be shown. A negative value switches
     * to line mode. The painting is updated when the display
     * is enabled.
     *
     * @param value new value
     */
    public void setValue(double value) {
      // Any negative value shows dashes. Zero and above show digits.
      if (value < 0)
        line=true;
      else
        line=false;

      this.value=value;
      if (!isEnabled())
        return;
      repaint();
    }
    
    /**
     * Blocks until the image is loaded. An interrupt ends the wait silently.
     */
    private void track(Image image) {
      MediaTracker mt=new MediaTracker(this);
      mt.addImage(image, 1);
      try {
        mt.waitForAll();
      } catch (InterruptedException ie) {
      }
    }
}
