// Stand-in for the font class faw.util.InfoFont of the authors' utility library, which can't be
// had. Only the members the SPIRIT kernel and shell call: a cached font with its metrics.
package faw.util;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.HashMap;

public class InfoFont extends Font
{
	private static final long serialVersionUID=1L;

	private static HashMap<String,InfoFont> fonts=new HashMap<String,InfoFont>();

	/** the metrics of this font */
	public FontMetrics fm;

	/** the height of a line */
	public int h;

	private InfoFont(int style,int size)
	{
		super("SansSerif",style,size);
		fm=new BufferedImage(1,1,BufferedImage.TYPE_INT_RGB).getGraphics().getFontMetrics(this);
		h=fm.getHeight();
	}

	/**
	 * A sans-serif font of the given style and size, bold if asked for.
	 */
	public static InfoFont getInfoFont(boolean bold,int style,int size)
	{
		int s=style|(bold?BOLD:0);
		String key=s+"/"+size;
		InfoFont f=fonts.get(key);
		if(f==null)
		{
			f=new InfoFont(s,size);
			fonts.put(key,f);
		}
		return(f);
	}

	public int stringWidth(String str)
	{
		return(fm.stringWidth(str));
	}

	public void drawString(Graphics g,String str,int x,int y)
	{
		Font old=g.getFont();
		g.setFont(this);
		g.drawString(str,x,y);
		g.setFont(old);
	}
}
