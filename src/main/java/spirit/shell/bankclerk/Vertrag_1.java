/*
 * Builds a loan-refusal letter as HTML from the applicant values held by a Daten1 object, writes
 * it to kreditangebot.htm in the folder returned by OptionsDialogBank.readFolder(), then shows
 * that file read-only in this editor pane. The constructor does all of this in order: read and
 * check each value, write the file, load it. Any required value that comes back as the text
 * "FEHLER" aborts construction with a KBE before the file is written. mitteilung() supplies the
 * message paragraph embedded in the page. print() and printStart() send the pane to a printer as
 * one scaled page.
 */
package spirit.shell.bankclerk;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.swing.JEditorPane;

import spirit.KBE;
import spirit.shell.MessageDisplay;
import spirit.shell.ShellKBase;

/**
 * Editor pane that displays the generated letter and acts as its own Printable, so print() paints
 * this same component.
 */
class Vertrag_1 extends JEditorPane implements ActionListener, Printable
{
	private static final long serialVersionUID = 1L;
    /**
     * Source of every letter value; read only in the constructor.
     */
    Daten1 daten;
	ShellKBase skb;
	/**
	 * Receives every exception caught here, whether from file writing, page loading or printing,
	 * so none of them propagate to the caller.
	 */
	MessageDisplay md;
	/**
	 * Letter values kept as display strings exactly as returned by daten; the boolean flags are
	 * stored as "ja" or "nein".
	 */
	String rate;
	String vname;
	String nname;
	String str;
	String plz;
	String ort;
	String gd1;
	String gd2;
	String gd3;
	String einkommen;
	String beruf;
	String xseit;
	String xseit1;
	String xseit2;
	String ausgaben;
	String kundeP;
	String vermogen;
	String burge;
	String altkredit;
	String kinder;
	String laufzeit;
	String famStand;
	String freigrenze;
	String zins;
	String zinsE;
	String gesamtbetrag;
	String bearbeitung;
	String tilgung;
	String zinsen;
	String zweck;
	String kreditbetrag;
	
	/**
	 * The steps run in a fixed order: all checks come first, so a KBE is thrown before any file is
	 * opened, and mitteilung() is only called after zweck, kreditbetrag and laufzeit are set. The
	 * hb parameter is not read here.
	 */
	public Vertrag_1 (Frame owner, String title, MessageDisplay md, ShellKBase skb,
	                  HelpBroker hb, Daten1 daten_) throws KBE
	{
		this.skb = skb;
		this.md = md;
		daten = daten_;
        // heute in Textform setzen
		  GregorianCalendar cal = new GregorianCalendar(Locale.GERMANY);
		  // Attaches a JavaHelp context ID to the pane so context-sensitive help can resolve it.
		  CSH.setHelpIDString(this,"windows.rule");
          // Four or more M letters give the full month name, so jetzt has the form day number,
          // German month name, four-digit year; it is printed in the closing line of the letter.
          SimpleDateFormat sdf = new SimpleDateFormat("dd. MMMMMMMMM yyyy",Locale.GERMANY);
          Date date = cal.getTime();
          String jetzt = sdf.format(date);
		  // Auszahlungsdatum berechnen - 14 Tage spaeter
          cal.add(Calendar.DATE,14);
          date = cal.getTime();   
          Calendar ersteTilgung = new GregorianCalendar(Locale.GERMANY);
          // Month plus 2 with day 1 gives the first day of the month two months ahead; the lenient
          // calendar rolls past December, so month index 10 plus 2 becomes January of the next
          // year.
          ersteTilgung.set(ersteTilgung.get(Calendar.YEAR),ersteTilgung.get(Calendar.MONTH)+2,1);
          date = ersteTilgung.getTime();
		  // Hoehe des Fensters
		  this.setSize(800, 2);
		  // die relevanten Daten auslesen

		  rate = daten.getRate();
		  // Each getter signals a missing or invalid value with the string "FEHLER"; the KBE
		  // number passed identifies the kind of field, and related fields share one code, such as
		  // 7 for both names and 12 for all three birth-date parts.
		  if(rate.equals("FEHLER"))
		  {
			 throw new KBE(1,"");
		  }
		  vname = daten.getvname();
		  if(vname.equals("FEHLER"))
		  {
 			throw new KBE(7,"");
		  }
		  nname = daten.getnname();
		  if(nname.equals("FEHLER"))
		  {
 			throw new KBE(7,"");
		  }
		  str = daten.getStr();
		  if(str.equals("FEHLER"))
		  {
 			throw new KBE(9,"");
		  }
 		  plz = daten.getPlz();
		  if(plz.equals("FEHLER"))
		  {
 			throw new KBE(10,"");
		  }
 		  zweck = daten.getZweck();
		  if(zweck.equals("FEHLER"))
		  {
 			throw new KBE(10,"");
		  }
		  
		  // Unlike most fields, a failed interest value does not abort; it falls back to a fixed
		  // default string.
		  zins = daten.zinsP();
		  if(zins.equals("FEHLER"))
		  {
 			zins = "0.4015";
		  }
		  
		 // zinsE, freigrenze, laufzeit, famStand and kinder are taken without a "FEHLER" check and
		 // go into the page unchanged.
		 zinsE = daten.zinsEP();
		  
 		  ort = daten.getOrt();
		  if(ort.equals("FEHLER"))
		  {
 			throw new KBE(11,"");
		  }
		  gd1 = daten.getGd1();
		  if(gd1.equals("FEHLER"))
		  {
 			throw new KBE(12,"");
		  }
		  gd2 = daten.getGd2();
		  if(gd2.equals("FEHLER"))
		  {
 			throw new KBE(12,"");
		  }
		  gd3 = daten.getGd3();
		  if(gd3.equals("FEHLER"))
		  {
 			throw new KBE(12,"");
		  }
		  einkommen = daten.getEinkommen();
		  if(einkommen.equals("FEHLER"))
		  {
 			throw new KBE(3,"");
		  }
		  beruf = daten.getBeruf();
		  if(beruf.equals("FEHLER"))
		  {
 			throw new KBE(13,"");
		  }

		  ausgaben = daten.getAusgaben();
		  if(ausgaben.equals("FEHLER"))
		  {
			   throw new KBE(15,"");
		  }
		  freigrenze = daten.getFreigrenze();	 
		  xseit1 = daten.getXseit1();
		  if(xseit1.equals("FEHLER"))
		  {
 			  throw new KBE(14,"");
		  }
		  xseit2 = daten.getXseit2();
		  if(xseit2.equals("FEHLER"))
		  {
		       throw new KBE(14,"");
		  }
		  xseit = daten.getXseit();
		  if(xseit.equals("FEHLER"))
		  {
			 throw new KBE(14,"");
		  }
		
		  kreditbetrag = daten.getKreditbetrag();
 		  if(kreditbetrag.equals("FEHLER"))
		  {
			   throw new KBE(1,"");
		  }
		  // vermoegen
		  if (daten.getb())
		  			{
		  				vermogen = "ja";
		  			}
		  			else
		  			{
		  				vermogen = "nein";
		  			}
				  laufzeit = daten.getLaufzeit();
		  famStand = daten.getFamStand();
		  kinder = daten.getKinder();
		  if (daten.getg())
		  			{
		  				burge = "ja";
		  			}
		  			else
		  			{
		  				burge = "nein";
		  			}
		  if (daten.getd())
		  			{
		  				kundeP = "ja";
		  			}
		  			else
		  			{
		  				kundeP = "nein";
		  			}
		  if (daten.gete())
		  			{
		  			    altkredit = "ja";
		  			}
		  			else
		  			{
		  				altkredit = "nein";
		  			}
		  // Double.toString gives a plain decimal such as "1250.5" for values below ten million,
		  // but switches to exponent form at or above it, for example "1.0E7".
		  bearbeitung = Double.toString(daten.G());
		  gesamtbetrag = Double.toString(daten.D());
		
		  // und noch ein paar Files einlesen
		 String path = OptionsDialogBank.readFolder();
		 // The image resources are turned into URL strings so the HTML can refer to them by
		 // absolute location from a file outside the classpath.
		 String geld_spi   = java.lang.ClassLoader.getSystemResource("spirit/shell/bankclerk/demos/geld_spi.jpg").toString();
		 String trenn      = java.lang.ClassLoader.getSystemResource("spirit/shell/bankclerk/demos/trenn.gif").toString();
		 String vertrag    = java.lang.ClassLoader.getSystemResource("spirit/shell/bankclerk/demos/absage.jpg").toString();
		 
		 // FileWriter without the append flag truncates this file, so every construction replaces
		 // the previous letter.
		 File f = new File(path+"/kreditangebot.htm");
			
         try
		 {
			 FileWriter fw = new FileWriter(f);
			 PrintWriter pw = new PrintWriter(fw);
		     
			 // One concatenated string holds the whole page: header table, addressee, personal
			 // data table, then mitteilung() in the open message cell, which that method closes
			 // itself.
			 pw.print (	"<html><head><title>Bank SPIRIT32 : Ihr Partner f&uuml;r eine gesicherte Zukunft</title></head><body background=\""+vertrag+"\">"+
            		"<a name=\"_top\"></a>"+
					"<font face=\"Arial\">"+
					"<TABLE WIDTH=\"650px\" ALIGN=\"left\" BORDER=\"0\">"+
					 "<TR>"+
					   "<TD WIDTH=\"50px\" ALIGN=\"left\">&nbsp;</TD>"+
					   "<TD WIDTH=\"150px\" ALIGN=\"left\">&nbsp;</TD>"+
					   "<TD WIDTH=\"150px\" ALIGN=\"left\">&nbsp;</TD>"+
					   "<TD WIDTH=\"300px\" ALIGN=\"center\">"+
					   "    <IMG SRC=\""+geld_spi+"\" ALT=\"Ihr Partner f&uuml;r eine gesicherte Zukunft\" BORDER=\"0\"><BR>"+
					   "    <FONT FACE=\"VERDANA,ARIAL,HELVETICA\" SIZE=\"+1\"><B>Bank SPIRIT32</B></FONT><BR>"+
					   "    <FONT FACE=\"VERDANA,ARIAL,HELVETICA\" SIZE=\"-2\"><B>Ihr Partner f&uuml;r eine gesicherte Zukunft</B></FONT></TD>"+
                       "</TR>"+
				      "<TR>"+
					  "<TD WIDTH=\"50px\" ALIGN=\"left\">&nbsp;</TD>"+
		              "<TH COLSPAN=\"3\" HEIGHT=\"45px\" ALIGN=\"center\" VALIGN=\"bottom\">"+
					  "    <FONT SIZE=\"+2\"><BR>Mitteilung&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<BR></FONT></TH></TR>"+
					  "<TR>"+
					   "<TD WIDTH=\"50px\" ALIGN=\"left\">&nbsp;</TD>"+
	 				   "<TD COLSPAN=\"3\" HEIGHT=\"50px\" ALIGN=\"left\" VALIGN=\"bottom\">"+
	 				   "    an<BR>"+
					   "    &nbsp;&nbsp;&nbsp;<B>"+vname+" "+nname+"</B><BR>"+
					   "    &nbsp;&nbsp;&nbsp;"+str+", "+plz+" "+ort+"</TD></TR>"+
					  "<TR>"+
					  "<TD WIDTH=\"50px\" ALIGN=\"left\">&nbsp;</TD>"+
					   "<TD COLSPAN=\"2\" ALIGN=\"right\" VALIGN=\"bottom\">"+
					   "    (Antragsteller)</TD>"+
					   "<TD>&nbsp;</TD></TR>"+
					  "<TR>"+
					  "<TD WIDTH=\"50px\" ALIGN=\"left\">&nbsp;</TD>"+
					   "<TD COLSPAN=\"3\">von</TD></TR>"+
					   "<TR>"+
					   "<TD WIDTH=\"50px\" ALIGN=\"left\">&nbsp;</TD>"+
					    "<TD COLSPAN=\"3\" ALIGN=\"left\">"+
						"    &nbsp;&nbsp;&nbsp;<B>Bank SPIRIT32</B><BR>"+
						"    &nbsp;&nbsp;&nbsp;Zweigniederlassung Hagen, Musterstra&szlig;e 1, 00000 Hagen</TD></TR>"+
					   "<TR>"+
					  "<TD WIDTH=\"50px\" ALIGN=\"left\">&nbsp;</TD>"+
						 "<TD COLSPAN=\"2\" ALIGN=\"right\" VALIGN=\"bottom\">"+
						 "    (Bank)</TD>"+
					  "</TR>"+
					 "</TABLE>"+
					 "<TABLE WIDTH=\"549px\" ALIGN=\"left\" BORDER=\"0\">"+
					 "<TR>"+
					   "<TD WIDTH=\"50px\" ALIGN=\"left\">&nbsp;</TD>"+
					   "<TH WIDTH=\"30px\" HEIGHT=\"40px\" ALIGN=\"left\" VALIGN=\"bottom\">1</TH>"+
					   "<TH COLSPAN=\"2\" WIDTH=\"499px\" HEIGHT=\"100px\" ALIGN=\"left\" VALIGN=\"bottom\">Pers&ouml;nliche"+
					   "    Angaben des Darlehensnehmers</TH></TR>"+
					 "<TR>"+ "<TD WIDTH=\"50px\" ALIGN=\"left\">&nbsp;</TD>"+
					   "<TH WIDTH=\"30px\" ALIGN=\"left\" VALIGN=\"top\">1.1</TH>"+
					   "<TD COLSPAN=\"2\" WIDTH=\"499px\" ALIGN=\"left\" VALIGN=\"top\"><I>Angaben zur Person</I></TD></TR>"+
					 "<TR>"+ "<TD WIDTH=\"50px\" ALIGN=\"left\">&nbsp;</TD>"+
					   "<TH WIDTH=\"30px\" ALIGN=\"left\" VALIGN=\"top\">&nbsp;</TH>"+
					   "<TD WIDTH=\"300px\" ALIGN=\"left\" VALIGN=\"top\">Geburtsdatum: "+gd1+"."+gd2+"."+gd3+"</TD>"+
					   "<TD WIDTH=\"300px\" ALIGN=\"left\" VALIGN=\"top\">Familienstand: "+famStand+"</TD></TR>"+
					 "<TR>"+ 	 
					 "<TD WIDTH=\"50px\" ALIGN=\"left\">&nbsp;</TD>"+
					   "<TH WIDTH=\"30px\" ALIGN=\"left\" VALIGN=\"top\">1.2</TH>"+
					   "<TD COLSPAN=\"2\" WIDTH=\"499px\" ALIGN=\"left\" VALIGN=\"top\"><I>Angaben zum Beruf</I></TD></TR>"+
					 "<TR>"+ 	 
					 "<TD WIDTH=\"50px\" ALIGN=\"left\">&nbsp;</TD>"+
					   "<TH WIDTH=\"30px\" ALIGN=\"left\" VALIGN=\"top\">&nbsp;</TH>"+
					   "<TD WIDTH=\"300px\" ALIGN=\"left\" VALIGN=\"top\">Arbeitgeber: "+beruf+"</TD>"+
					   "<TD WIDTH=\"300px\" ALIGN=\"left\" VALIGN=\"top\">dort besch&auml;ftigt seit: "+xseit1+"."+xseit2+"."+xseit+"</TD></TR>"+
					 "<TR>"+ 
					 "<TD WIDTH=\"50px\" ALIGN=\"left\">&nbsp;</TD>"+
					   "<TH WIDTH=\"30px\" ALIGN=\"left\" VALIGN=\"top\">1.3</TH>"+
					   "<TD COLSPAN=\"2\" WIDTH=\"499px\" ALIGN=\"left\" VALIGN=\"top\"><I>Angaben zum Haushalt</I></TD></TR>"+
					 "<TR>"+ 	 
					 "<TD WIDTH=\"50px\" ALIGN=\"left\">&nbsp;</TD>"+
					   "<TH WIDTH=\"30px\" ALIGN=\"left\" VALIGN=\"top\">&nbsp;</TH>"+
					   "<TD WIDTH=\"300px\" ALIGN=\"left\" VALIGN=\"top\">mtl. Nettoeinkommen: "+einkommen+" Euro</TD>"+ 
					  "<TD WIDTH=\"300px\" ALIGN=\"left\" VALIGN=\"top\">nachhaltige Ausgaben: "+ausgaben+" Euro</TD></TR>"+ 
					 "<TR>"+ 	 
					 "<TD WIDTH=\"50px\" ALIGN=\"left\">&nbsp;</TD>"+
					   "<TH WIDTH=\"30px\" ALIGN=\"left\" VALIGN=\"top\">&nbsp;</TH>"+
					   "<TD WIDTH=\"300px\" ALIGN=\"left\" VALIGN=\"top\">unterhaltspflichtige Personen: "+kinder+"</TD>"+ 
					  "<TD WIDTH=\"300px\" ALIGN=\"left\" VALIGN=\"top\">Pf&auml;ndungsfreigrenze: "+freigrenze+" Euro</TD></TR>"+
					 "<TR>"+ 	 
					 "<TD WIDTH=\"50px\" ALIGN=\"left\">&nbsp;</TD>"+
					   "<TH WIDTH=\"30px\" ALIGN=\"left\" VALIGN=\"top\">&nbsp;</TH>"+
					   "<TD WIDTH=\"300px\" ALIGN=\"left\" VALIGN=\"top\">Verm&ouml;gen vorhanden: "+vermogen+"</TD>"+ 
					   "<TD WIDTH=\"300px\" ALIGN=\"left\" VALIGN=\"top\">keine notleidenden Altkredite: "+altkredit+"</TD></TR>"+ 
						
					 "<TR>"+ 
					 "<TD WIDTH=\"50px\" ALIGN=\"left\">&nbsp;</TD>"+ 
					   "<TH WIDTH=\"30px\" ALIGN=\"left\" VALIGN=\"top\">1.4</TH>"+ 
					   "<TD COLSPAN=\"2\" WIDTH=\"499px\" ALIGN=\"left\" VALIGN=\"top\"><I>sonstige Angaben</I></TD></TR>"+ 
					 "<TR>"+ 	 
					 "<TD WIDTH=\"50px\" ALIGN=\"left\">&nbsp;</TD>"+
					   "<TH WIDTH=\"30px\" ALIGN=\"left\" VALIGN=\"top\">&nbsp;</TH>"+
					   "<TD WIDTH=\"300px\" ALIGN=\"left\" VALIGN=\"top\">B&uuml;rge vorhanden: "+burge+"</TD>"+ 
					   "<TD WIDTH=\"300px\" ALIGN=\"left\" VALIGN=\"top\">Kunde als positiv bekannt: "+kundeP+"</TD></TR>"+ 
					"</TABLE>"+
					
					"<TABLE WIDTH=\"650px\" ALIGN=\"left\" BORDER=\"0\">"+
					"<TR>"+
    				  "<TD WIDTH=\"50px\" ALIGN=\"left\">&nbsp;</TD>"+
				    "<TD COLSPAN=\"4\" HEIGHT=\"50px\" ALIGN=\"left\" VALIGN=\"bottom\">"+
					 mitteilung()+
				 "</TR>"+ 
				 "</TABLE>"+
				  "&nbsp;<BR>"+
				   "&nbsp;&nbsp;&nbsp;&nbsp;Hagen, den "+jetzt+"<BR>"+
				   "&nbsp;<BR>"+
				   "&nbsp;&nbsp;&nbsp;&nbsp;Bank SPIRIT32<BR>"+
				   "&nbsp;&nbsp;&nbsp;&nbsp;Zweigniederlassung Hagen<BR>"+
		     "</FONT>"+
				  "&nbsp;<BR>&nbsp;<BR>&nbsp;<BR>&nbsp;<BR>&nbsp;<BR>&nbsp;<BR>&nbsp;<BR>&nbsp;<BR>&nbsp;<BR>&nbsp;<BR>&nbsp;<BR>&nbsp;<BR>"+   

				  "<TABLE WIDTH=\"505px\" ALIGN=\"left\" BORDER=\"0\">"+
				  "<TR>"+
				   "<TD WIDTH=\"100px\" ALIGN=\"left\">&nbsp;</TD>"+
				   "<TD WIDTH=\"405px\" ALIGN=\"center\">"+
				   "    <IMG SRC=\""+trenn+"\" width=\"405\" height=\"3\"><BR>&nbsp;&nbsp;&nbsp;&nbsp;<BR>"+
				   "    <font size=\"-1\"><a href=\"http://www.fernuni-hagen.de/BWLOR/welcome.htm\">&copy; 2006 - FernUniversit&auml;t in Hagen</A></FONT>"+
				 "</TR>"+
				 "</TABLE>"+
			"</body></html>");
 
			// Closing flushes the PrintWriter; without it setPage below could read an empty or
			// partial file.
			pw.close();
		 }
		 catch (Exception ex)
		 {
			 // A write failure is only reported; the constructor still goes on to load whatever
			 // file exists at that path.
			 md.displayError(ex);
		 }
           // und das File dann anzeigen
			
 		   try
			{
                // The file is loaded through a file URL so that relative handling stays with
                // JEditorPane's HTML support.
                URL url = f.toURL();
				this.setPage(url);
				// Disabling the pane makes the letter read-only, and the disabled text color is
				// set to black so the text is not drawn in the greyed disabled color.
				this.setEnabled(false);
			    this.setDisabledTextColor(Color.black);
			}
			catch (Exception ex)
			{
				md.displayError(ex);
			}
			this.setVisible(true);
	}
 
	/**
	 * The text of the letter: here the refusal; the offer letter gives its own.
	 */
	String mitteilung()
	{
		// Returns an HTML fragment, not plain text: it closes the FONT, b and TD tags left open
		// around it in the page, so callers must place it exactly inside that message cell.
		return
					 "     <BR><BR><BR<b>Wir bedauern, Ihnen mitteilen zu m&uuml;ssen, dass der gew&uuml;nschte Kredit "+
					 "f&uuml;r den angegebenen Verwendungszweck (&nbsp; "+zweck+"&nbsp;) in H&ouml;he von &nbsp;"+
					 kreditbetrag+"&nbsp; Euro &nbsp;"+
				   	"mit &nbsp;"+ laufzeit+"&nbsp; Monaten Laufzeit unter Ber&uuml;cksichtigung Ihrer pers&ouml;nlichen "+
				   	"Situation von unserer Bank leider nicht vergeben werden kann. </FONT></b></TD>";
	}
	
	public int getRowCount()
	  	{
	  		// print() uses this count to size the clip of the last page: with 60 rows at 26.5 the
	  		// clip is 1590 units high.
	  		return 60; // always 60
	  	}
	
	/**
	 * Registered action events are ignored.
	 */
	public void actionPerformed(ActionEvent event) 
	{
    
	}
	
    
    // Methoden fuer den Druck
    
    public int print(Graphics g, PageFormat pf, int page) 
    throws PrinterException
	{
	  // Always treats the pane as one page: totalNumPages is 1, so page 0 is painted and page 1 or
	  // higher returns NO_SUCH_PAGE, which ends the print job.
	  Graphics2D g2 = (Graphics2D) g;
	 
      g2.setColor(Color.black);
	 
	  double pageWidth = pf.getImageableWidth();
	  double tableWidth = (double) this.getWidth();
	  double scale = 1;
	  // Scale shrinks the pane to the printable width only when it is at least as wide; e.g. width
	  // 800 on a 468-wide page gives 0.585, while a narrower pane keeps 1.
	  if (tableWidth >= pageWidth)
	  {
		scale = pageWidth / tableWidth;
	  }

	  // The painting scale is scale plus 0.2, so 0.585 becomes 0.785 and the clip width is 800 *
	  // 0.785 = 628; a pane narrower than the page is drawn at 1.2.
	  double tableWidthOnPage = tableWidth * (scale+0.2);
	  double oneRowHeight = 26.5;
      int numRowsOnAPage = 30;
      // 30 rows of 26.5 give 795 units per page.
      double pageHeightForTable = oneRowHeight * numRowsOnAPage;
      int totalNumPages = 1;
     
	  if (page >= totalNumPages) 
	  {
	   return NO_SUCH_PAGE;
	  }
      Font f = g.getFont();
	  // The text drawn on the page uses the current font shrunk by 4 points.
	  Font f1 = new Font(f.getName(), Font.PLAIN, f.getSize() - 4);
	  g2.setFont(f1);
	// Punkt auf Papier
	  g2.translate(Math.max(20, pf.getImageableX()), Math.max(20, pf.getImageableY()));
	
	  // The page label is drawn before the clip is set, so it is not cut off by the clip
	  // rectangle.
	  if((page+1)==totalNumPages)
	    {
	    	g2.drawString("Seite: " + (page+1),(int)pageWidth/2-5,50);
              // On page 0 lastRowPrinted is 0 and numRowsLeft is 60, so the clip starts at 0 and
              // covers all rows.
              int lastRowPrinted = numRowsOnAPage * page;
               int numRowsLeft = this.getRowCount()-lastRowPrinted;
        
              g2.setClip(0,(int)(pageHeightForTable*page),(int)Math.ceil(tableWidthOnPage),(int)Math.ceil(oneRowHeight * numRowsLeft));
     }	
     else
     {
     	g2.setClip(0, (int) (pageHeightForTable * page), 
	     (int) Math.ceil(tableWidthOnPage), 
	     (int) Math.ceil(pageHeightForTable));
     }
     
	
	  // The scale comes after the translate and the clip, so the margin and the clip
	  // rectangle stay unscaled and only the painted pane shrinks or grows.
	  g2.scale(scale+0.2, scale+0.2);
	  // Painting the component itself prints the rendered HTML as shown on screen, within the clip
	  // and scale set above.
	  this.paint(g2);  
	
	  return Printable.PAGE_EXISTS;
	}
	
	/**
	* Initialisiert den Druckerjob mit Standard-Werten.
	*/
	public void printStart()
	{
	  // Shows the platform print dialog; if the user cancels, printDialog returns false and
	  // nothing is printed.
	  PrinterJob job = PrinterJob.getPrinterJob();
	  job.setPrintable(this);
	  boolean ok = job.printDialog();
	
	  if (ok) 
	  {
		try 
		{
		  // Errors from the printer are shown through md rather than thrown to the caller.
		  job.print();
		} 
		catch (Exception ex) 
		{
		  md.displayError(ex);
		}
	  }
	}

}
