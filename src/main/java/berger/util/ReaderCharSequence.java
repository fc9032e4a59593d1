package berger.util;

import java.io.IOException;
import java.io.Reader;

/**
 * Turns a Reader into a CharSequence by adding stuff to an internal
 * StringBuffer and reading it in an on-access based style
 * We keep a lookahead symbols lookahead while doing so
 * 
 * There is one public instance variable, "doubleNewLines", which, if set, will
 * double all \n's encountered while reading (\r is not doubled)
 * 
 */
public class ReaderCharSequence implements CharSequence {
   StringBuffer readSoFar=new StringBuffer();
   Reader from;
   public int lookahead = 0;

   /** If set, the character sequence will contain all \n characters twice...
    *  (NOT for \r)
*/
   public boolean doubleNewLines = true;
   
   // Integer.MAX_VALUE until the end of the reader has been reached
int length=Integer.MAX_VALUE;

public ReaderCharSequence(Reader r, int la, boolean dnl) {
   from =r;
   lookahead =la;
   doubleNewLines =dnl;
}

public ReaderCharSequence(Reader is) {
   this(is, 0, false);
}

/** Reads until index+lookahead characters are available or
 *  the end of the reader is reached
 * @param index
 * @return the character at index
 */
public char charAt(int index) {
   try {
   // Reads until index+lookahead characters are buffered or input ends. With lookahead 2,
   // charAt(5) buffers 8 characters.
   if (index<length) {
         while(((index + lookahead)>=readSoFar.length())&&!append(from.read()));
   } else {
      // For an index at or past the known end, the charAt below throws.
      System.out.println("IUUURK!");
   }
      return readSoFar.charAt(index);
   } catch (IOException x) {
      throw new RuntimeException("IOException in InputStreamCharSequence", x);
   }
}

/* appends c to the buffer; returns true at the end of input */
private boolean append(int c) {
   // At end of input, length drops from Integer.MAX_VALUE to the buffered size.
   if (c==-1) length=readSoFar.length(); else
         readSoFar.append((char)(c));
   // Doubled newlines count in every index and in length, so positions differ from reader offsets.
   // End of input is never doubled, since -1 does not cast to '\n'.
   if (doubleNewLines && ((char)(c) == '\n'))
      readSoFar.append ('\n');
      
   if (c==-1) {
      return true;
   } else return false;
}

public int length() {
   return length;
}

public String toString() {
   return readSoFar.toString();
}

/** Counts the number of newlines (\n) in the region from start to end
 * @return the number of newlines in the region
 * */
public int countNewlines(int start, int end) {
   // Scans only buffered text and never reads more. end must not exceed available().
   int nl = 0;
   for (int i = start; i < end; i++) {
      if (readSoFar.charAt(i) == '\n')
         nl++;
   }
   return nl;
}

public int available() {
   return readSoFar.length();
}

public CharSequence subSequence(int start, int end) {
   
   try {
      // Reads until the buffer holds more than end characters.
      if (end<length && start<length) {
         while(end>=readSoFar.length()&&!append(from.read()));
      }
   
   return readSoFar.subSequence(start, end);
   } catch (IOException x) {
      throw new RuntimeException("IOException in InputStreamCharSequence");
   }
}

}
