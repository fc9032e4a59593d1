package spirit;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * Splits rule text and .spirit files into tokens: a quoted "string" or a word gives a String, a
 * number (with sign, fraction and exponent) a Double, any of the characters ()[]{},;=*+|!@%<>
 * a Character, and the end null. The scanner holds the current and the next token.
 */
public class Scanner
{
	private static final String specials="()[]{},;=*+|!@%<>";

	private PosReader reader;

	/** the character read last, and its position in its line */
	private int c=0,pos=-1;

	private Object token,nextToken;

	private int tokenPos,tokenLine,nextPos,nextLine;

	public Scanner(Reader r) throws KBE
	{
		try
		{
			reader=new PosReader(r);
		}
		catch(Exception e)
		{
			throw new KBE(KBE.FILE,e.toString());
		}
		read();
		nextToken=scan();
		forward();
	}

	public Scanner(String text) throws KBE
	{
		this(new StringReader(text));
	}

	public Object getToken()
	{
		return(token);
	}

	public Object getNextToken()
	{
		return(nextToken);
	}

	/**
	 * The 0-based position of the current token in its line.
	 */
	public int getPosition()
	{
		return(tokenPos);
	}

	/**
	 * The 0-based line of the current token.
	 */
	public int getLine()
	{
		return(tokenLine);
	}

	public void forward() throws KBE
	{
		token=nextToken;
		tokenPos=nextPos;
		tokenLine=nextLine;
		nextToken=scan();
	}

	private void read() throws KBE
	{
		pos=c=='\n'?0:pos+1;
		try
		{
			c=reader.read();
		}
		catch(IOException e)
		{
			throw new KBE(KBE.FILE,e.toString());
		}
	}

	/**
	 * The characters after the current one, or -1.
	 */
	private int peek(int n) throws KBE
	{
		try
		{
			reader.mark(n);
			int p=-1;
			for(int i=0;i<n;i++) p=reader.read();
			reader.reset();
			return(p);
		}
		catch(IOException e)
		{
			throw new KBE(KBE.FILE,e.toString());
		}
	}

	private static boolean isDigit(int ch)
	{
		return(ch>='0'&&ch<='9');
	}

	private Object scan() throws KBE
	{
		while(c>=0&&Character.isWhitespace(c)) read();
		nextPos=pos;
		if(c<0) return(null);
		nextLine=reader.getLineNumber();
		StringBuffer sb=new StringBuffer();
		if(c=='"')
		{
			for(read();c!='"';read())
			{
				if(c<0) throw new KBE(KBE.EXPECTING,"\"");
				sb.append((char)c);
			}
			read();
			return(sb.toString());
		}
		if(isDigit(c)||(c=='-'||c=='.')&&(isDigit(peek(1))||c=='-'&&peek(1)=='.'&&isDigit(peek(2))))
		{
			if(c=='-')
			{
				sb.append('-');
				read();
			}
			for(;isDigit(c)||c=='.';read()) sb.append((char)c);
			if((c=='e'||c=='E')&&(isDigit(peek(1))||(peek(1)=='+'||peek(1)=='-')&&isDigit(peek(2))))
			{
				sb.append('e');
				read();
				if(c=='+'||c=='-')
				{
					sb.append((char)c);
					read();
				}
				for(;isDigit(c);read()) sb.append((char)c);
			}
			try
			{
				return(Double.valueOf(sb.toString()));
			}
			catch(NumberFormatException e)
			{
				throw new KBE(KBE.EXPECTING,"number");
			}
		}
		if(specials.indexOf(c)>=0)
		{
			Character ch=new Character((char)c);
			read();
			return(ch);
		}
		for(;c>=0&&!Character.isWhitespace(c)&&specials.indexOf(c)<0&&c!='"';read())
			sb.append((char)c);
		return(sb.toString());
	}
}
