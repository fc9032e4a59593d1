package spirit.net;

import java.io.PrintWriter;

import spirit.BayesBlock;
import spirit.Variable;
import spirit.shell.ShellKBase;

/**
 * Writes a knowledge base converted to a Bayes net in the HUGIN .net format: a node per
 * variable and a potential per conditional table, the data nested by the parents in order
 * with the child's values innermost.
 */
public class NETExport
{
	public static void exportNET(ShellKBase skb,PrintWriter pw) throws Exception
	{
		pw.println("net");
		pw.println("{");
		pw.println("    node_size = (80 40);");
		pw.println("}");
		for(int i=0;i<skb.getVarCount();i++)
		{
			Variable var=skb.getVar(i);
			pw.println();
			pw.println("node "+var.getName());
			pw.println("{");
			pw.println("    label = \""+var.getName()+"\";");
			pw.println("    position = ("+(int)skb.getVarPosX(i)+" "+(int)skb.getVarPosY(i)+");");
			String states="";
			for(int j=0;j<var.getArity();j++) states+=(j>0?" ":"")+"\""+var.getValueName(j)+"\"";
			pw.println("    states = ("+states+");");
			pw.println("}");
		}
		for(int i=0;i<skb.getVarCount();i++)
		{
			BayesBlock b=skb.getBayesBlock(i);
			int[] given=b.getGivenVars();
			String head=skb.getVar(i).getName();
			for(int j=0;j<given.length;j++) head+=(j==0?" | ":" ")+skb.getVar(given[j]).getName();
			pw.println();
			pw.println("potential ("+head+")");
			pw.println("{");
			StringBuffer data=new StringBuffer();
			data(skb,b,given,0,0,data);
			pw.println("    data = "+data+";");
			pw.println("}");
		}
		pw.flush();
	}

	/**
	 * Appends the entries from e on for the parents from level on; returns the next entry.
	 */
	private static int data(ShellKBase skb,BayesBlock b,int[] given,int level,int e,StringBuffer data)
	{
		data.append("(");
		if(level==given.length)
			for(int v=0;v<b.getForSize();v++) data.append(" "+b.getP(e++));
		else
			for(int v=0;v<skb.getVar(given[level]).getArity();v++) e=data(skb,b,given,level+1,e,data);
		data.append(level==given.length?" )":")");
		return(e);
	}
}
