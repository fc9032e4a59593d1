/*
 * Builds a rollover toolbar in the Metal look whose buttons and check boxes get their icons from
 * SPIRITshell.getIcon by name and keep fixed square sizes. Each item built from an icon stores the
 * icon's base file name, so refreshIcons can fetch every icon again under that name.
 * setEnableComponents(false) saves each component's enabled state and disables the bar, except the
 * new and open buttons. A later setEnableComponents(true) restores the saved states, and
 * activityBufferSet makes repeated calls with the same argument do nothing.
 */
package spirit.shell.tools;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.plaf.metal.MetalBorders;
import javax.swing.plaf.metal.MetalToolBarUI;

import spirit.shell.SPIRITshell;

public class ToolBar extends JToolBar {
  private static final long serialVersionUID = 1L;

    private static final Dimension DEFAULT_BUTTON_SIZE=new Dimension(28, 28);
    private static final Dimension DEFAULT_BUTTON_SIZE2=new Dimension(18, 18);
    
    Icon icon;
    
    private boolean[] compoActivity;
    private boolean activityBufferSet=false;
    
    /**
     * Constructor.
     */
    public ToolBar() {
      putClientProperty("JToolBar.isRollover", Boolean.TRUE);
      setUI(new MetalToolBarUI());
    }

    public JComponent add(JComponent c) {
      super.add(c);
      // Centring both alignments keeps items of different sizes, such as 28 and 18 pixel buttons,
      // on one axis of the toolbar's box layout.
      c.setAlignmentX(0.5f);
      c.setAlignmentY(0.5f);
      return c;
    }
   
    public JButton addButton(String image, String cap, ActionListener al) {
      Icon icon = SPIRITshell.getIcon(image);
      
      JButton i;
      
      // Without an icon the button uses the no-argument constructor, which makes it the smaller
      // 18x18 kind and leaves its name unset.
      if (icon != null)
        i=new ToolBarButton(icon);
      else
      	i=new ToolBarButton();
      
      i.setOpaque(true);
      i.setToolTipText(cap);
      i.setBorder(new MetalBorders.RolloverButtonBorder());
      if (al!=null)
        i.addActionListener(al);
      add(i);
      return i;
    }
    
    public void refreshIcons(){
		Component comp;

		for (int c=0; c<getComponentCount(); c++) {	
			comp=getComponent(c);
			
			// Each icon is looked up again by the stored base name, so the new icon replaces the
			// old one in place.
			if (comp instanceof ToolBarButton){
				ToolBarButton but = (ToolBarButton)comp;
				but.setIcon(SPIRITshell.getIcon(but.name));
			}
			
			if (comp instanceof ToolBarCheckBox){
				ToolBarCheckBox check = (ToolBarCheckBox)comp;
				check.setIcon(SPIRITshell.getIcon(check.name));
			}
		}
	}
	
	public JCheckBox addCheckBox(String nameprefix, String cap, ActionListener al){
		Icon icon = SPIRITshell.getIcon(nameprefix);
		
		JCheckBox i=new ToolBarCheckBox(icon);
		i.setToolTipText(cap);
                if(al != null)
		    i.addActionListener(al);
		add(i);
		// Every check box is followed by a 2x2 separator, which also counts as a component of the
		// bar.
		addSeparator(new Dimension(2,2));
		return i;
	}
    
    public void setEnableComponents(boolean b){
      // Restoring reads compoActivity by component index, so the components must be the same, in
      // the same order, as when their states were saved.
      if (b && activityBufferSet){
        for (int i=0; i<getComponentCount(); i++)
			getComponent(i).setEnabled(compoActivity[i]);
			
        activityBufferSet=false;
      }
      
      if (!b && !activityBufferSet){
        compoActivity=new boolean[getComponentCount()];
        for (int i=0; i<getComponentCount(); i++){
			Component comp = getComponent(i);
			compoActivity[i]=comp.isEnabled();
			if (comp instanceof JButton){
			  Icon buttonIcon = ((JButton)comp).getIcon();
			  String string = buttonIcon == null ? "" : buttonIcon.toString();

			  // the "new" and "open" buttons stay enabled
			  if ( (!string.endsWith("new.png")) && (!string.endsWith("open.png")))
			    comp.setEnabled(false);
			}
			else
			  comp.setEnabled(false);
        }
        
        activityBufferSet=true;
      }
    }
    
    public void addSeparator() {
      addSeparator(new Dimension(6,6));
    }
    
    public Dimension getPreferredSize() {
      return new Dimension(32,40);
    }
    
    class ToolBarButton extends JButton {
		private static final long serialVersionUID = 1L;

		int sw;
		public String name;
		
		public ToolBarButton(Icon icon) {
			super(icon);
			setOpaque(true);
			// The name is the text between the last '/' and the last '.' of the icon's string
			// form; for ".../open.png" it is "open".
			name=icon.toString().substring(icon.toString().lastIndexOf('/')+1, icon.toString().lastIndexOf('.'));
			setHorizontalAlignment(SwingConstants.CENTER);
			sw=1;
		}
		
		public ToolBarButton() {
			sw=2;
			setOpaque(true);
			setHorizontalAlignment(SwingConstants.CENTER);
		}
		
		public Dimension getPreferredSize() {
			// sw is 1 for a button built with an icon (28x28) and 2 for one built without (18x18).
			if (sw == 1)
				return DEFAULT_BUTTON_SIZE;
			else
				return DEFAULT_BUTTON_SIZE2;
		}
		
		public Dimension getMaximumSize() {
		  return getPreferredSize();
		}
    
		public Dimension getMinimumSize() {
		  return getPreferredSize();
		}
    }

    class ToolBarCheckBox extends JCheckBox{
		private static final long serialVersionUID = 1L;

		public String name;
		
		public ToolBarCheckBox(Icon icon) {
			super(icon);
			setBorderPainted(true);
			setHorizontalAlignment(SwingConstants.CENTER);
			name=icon.toString().substring(icon.toString().lastIndexOf('/')+1, icon.toString().lastIndexOf('.'));
		}
		
		public Dimension getPreferredSize() {
		  return DEFAULT_BUTTON_SIZE;
		}
    
		public Dimension getMaximumSize() {
		  return getPreferredSize();
		}
    
		public Dimension getMinimumSize() {
		  return getPreferredSize();
		}
	}
}
