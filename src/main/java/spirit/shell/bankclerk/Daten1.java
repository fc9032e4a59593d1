package spirit.shell.bankclerk;

import java.util.Calendar;
import java.util.Locale;

import spirit.KBE;
import spirit.Variable;
import spirit.shell.ShellKBase;

/**
 * The data of one credit application as typed into the form, and the expected utilities (in
 * Euro) of the decisions. A getter of a checked field returns "FEHLER" when the input is
 * unusable. The utilities come from the knowledge base with the form's evidence: variable 4 is
 * the repayment, variable 5 the consultation's result (value 1 positive).
 */
public class Daten1
{
	/** fee in percent of the credit amount */
	static final double GEBUEHR = 2;
	/** cost of a consultation in Euro */
	static final double BERATUNG = 100;
	String vname = "", nname = "", str = "", plz = "", ort = "", gd1 = "", gd2 = "", gd3 = "",
		famStand = "ledig", kinder = "0", beruf = "", xseit1 = "", xseit2 = "", xseit = "",
		einkommen = "", ausgaben = "", kreditbetrag = "", laufzeit = "36", zweck = "";
	/** assets, guarantor, known good customer, no bad old loans */
	boolean b, g, d, e;
	/** K1..K6, F1, F2 once computed */
	private double[] nutzen;

	private static String text(String s)
	{
		return s.trim().length() == 0 ? "FEHLER" : s.trim();
	}

	/** a number between min and max ("," may stand for "."), else "FEHLER" */
	private static String zahl(String s, double min, double max)
	{
		try
		{
			double x = Double.parseDouble(s.trim().replace(',', '.'));
			return x >= min && x <= max ? s.trim() : "FEHLER";
		} catch (NumberFormatException ex)
		{
			return "FEHLER";
		}
	}

	private static double wert(String s)
	{
		return s.equals("FEHLER") ? 0 : Double.parseDouble(s.replace(',', '.'));
	}

	private static String euro(double x)
	{
		return String.format(Locale.GERMANY, "%.2f", x);
	}

	public String getvname() { return text(vname); }
	public String getnname() { return text(nname); }
	public String getStr() { return text(str); }
	public String getPlz() { return plz.trim().matches("[0-9]{5}") ? plz.trim() : "FEHLER"; }
	public String getOrt() { return text(ort); }
	public String getZweck() { return text(zweck); }
	public String getBeruf() { return text(beruf); }
	public String getGd1() { return zahl(gd1, 1, 31); }
	public String getGd2() { return zahl(gd2, 1, 12); }
	public String getGd3() { return zahl(gd3, 1900, Calendar.getInstance().get(Calendar.YEAR) - 18); }
	public String getXseit1() { return zahl(xseit1, 1, 31); }
	public String getXseit2() { return zahl(xseit2, 1, 12); }
	public String getXseit() { return zahl(xseit, 1900, Calendar.getInstance().get(Calendar.YEAR)); }
	public String getEinkommen() { return zahl(einkommen, 0, 1e7); }
	public String getAusgaben() { return zahl(ausgaben, 0, 1e7); }
	public String getKreditbetrag() { return zahl(kreditbetrag, 100, 1e7); }
	public String getLaufzeit() { return laufzeit; }
	public String getFamStand() { return famStand; }
	public String getKinder() { return kinder; }
	public boolean getb() { return b; }
	public boolean getg() { return g; }
	public boolean getd() { return d; }
	public boolean gete() { return e; }

	/** the amount of income that cannot be garnished, for the persons the applicant supports */
	public String getFreigrenze()
	{
		int k = Integer.parseInt(kinder) + (famStand.equals("verheiratet") ? 1 : 0);
		return Integer.toString(985 + (k > 0 ? 370 + 206 * (k - 1) : 0));
	}

	/** interest in percent a year: 5.9 plus 0.1 for each year of the term */
	public String zinsP()
	{
		return euro(5.9 + 0.1 * Integer.parseInt(laufzeit) / 12);
	}

	/** effective interest in percent a year: the interest plus the fee spread over the term */
	public String zinsEP()
	{
		return euro(wert(zinsP()) + GEBUEHR * 12 / Integer.parseInt(laufzeit));
	}

	/** the fee */
	public double G()
	{
		return Math.round(wert(getKreditbetrag()) * GEBUEHR) / 100.0;
	}

	/** the total to pay back: amount, interest and fee */
	public double D()
	{
		double betrag = wert(getKreditbetrag());
		return Math.round(betrag * (100 + wert(zinsP()) * Integer.parseInt(laufzeit) / 12)) / 100.0 + G();
	}

	/** the monthly rate */
	public String getRate()
	{
		return getKreditbetrag().equals("FEHLER") ? "FEHLER" : euro(D() / Integer.parseInt(laufzeit));
	}

	/**
	 * The code of the first unusable field, in the order the letter checks them; 0 if there is
	 * none.
	 */
	int fehler()
	{
		String[] w = { getRate(), getvname(), getnname(), getStr(), getPlz(), getZweck(), getOrt(),
			getGd1(), getGd2(), getGd3(), getEinkommen(), getBeruf(), getAusgaben(), getXseit1(),
			getXseit2(), getXseit(), getKreditbetrag() };
		int[] code = { 1, 7, 7, 9, 10, 10, 11, 12, 12, 12, 3, 13, 15, 14, 14, 14, 1 };
		for (int i = 0; i < w.length; i++)
			if (w[i].equals("FEHLER"))
				return code[i];
		return 0;
	}

	/**
	 * The burden (value index of variable 0): the rate against the income left after the
	 * expenses; below a fifth low, below a half medium, else high.
	 */
	int belastung()
	{
		double frei = wert(getEinkommen()) - wert(getAusgaben());
		double anteil = frei > 0 ? wert(getRate()) / frei : 1;
		return anteil < 0.2 ? 0 : anteil < 0.5 ? 1 : 2;
	}

	/**
	 * Computes the utilities once: a repaid credit earns interest and fee, a lost one costs half
	 * the amount, a consultation costs BERATUNG. The probabilities of repayment after a positive
	 * and a negative result are read with the result as evidence, which is retracted afterwards.
	 */
	private double nutzen(ShellKBase skb, int i)
	{
		if (nutzen == null)
		{
			nutzen = new double[8];
			double betrag = wert(getKreditbetrag());
			double ertrag = D() - betrag;
			double verlust = betrag / 2;
			try
			{
				Variable rueck = skb.getVar(4);
				double p = rueck.valueProb(1);
				double pPositiv = skb.getVar(5).valueProb(1);
				skb.requestEvidenceAssignment(5, 1);
				double pNachPositiv = rueck.valueProb(1);
				skb.requestEvidenceAssignment(5, 0);
				double pNachNegativ = rueck.valueProb(1);
				skb.requestEvidenceAssignment(5, -1);
				nutzen[0] = pNachPositiv * ertrag - (1 - pNachPositiv) * verlust - BERATUNG;
				nutzen[1] = -BERATUNG;
				nutzen[2] = pNachNegativ * ertrag - (1 - pNachNegativ) * verlust - BERATUNG;
				nutzen[3] = -BERATUNG;
				nutzen[4] = p * ertrag - (1 - p) * verlust;
				nutzen[5] = 0;
				nutzen[6] = pPositiv * Math.max(nutzen[0], nutzen[1])
					+ (1 - pPositiv) * Math.max(nutzen[2], nutzen[3]);
				nutzen[7] = Math.max(nutzen[4], nutzen[5]);
			} catch (KBE kbe)
			{
			}
		}
		return nutzen[i];
	}

	/** consultation yes */
	public double F1(ShellKBase skb) { return nutzen(skb, 6); }
	/** consultation no */
	public double F2(ShellKBase skb) { return nutzen(skb, 7); }
	/** credit yes after a positive result */
	public double K1(ShellKBase skb) { return nutzen(skb, 0); }
	/** credit no after a positive result */
	public double K2(ShellKBase skb) { return nutzen(skb, 1); }
	/** credit yes after a negative result */
	public double K3(ShellKBase skb) { return nutzen(skb, 2); }
	/** credit no after a negative result */
	public double K4(ShellKBase skb) { return nutzen(skb, 3); }
	/** credit yes without consultation */
	public double K5(ShellKBase skb) { return nutzen(skb, 4); }
	/** credit no without consultation */
	public double K6(ShellKBase skb) { return nutzen(skb, 5); }
}
