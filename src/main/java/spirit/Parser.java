package spirit;

import java.io.StreamTokenizer;

import spirit.shell.ShellKBase;

public class Parser {
  
  /**
   * Stream tokenizer.
   */
  
  protected StreamTokenizer tokenizer;

  /**
   * Current token.
   */
  
  protected Object token = null;
  
  /**
   * Next token.
   */
  
  private Object nextToken = null;
  
  /**
   * Current parsed knowledge base.
   */
  
  protected ShellKBase skb;
  
  /**
   * Store floating points as double precision.
   */
  protected boolean precisionFloatingPoint = true;

  /** Test next token.
    * If next token is wrong raise an exception.
    * @param c Character.
   */
  
  protected void expectChar(char c) throws Exception {

    // On a mismatch the token is not consumed.
    if (!nextIs(c)) {
      throw new Exception("Expecting " + c);
    }

    forward();		// Advance one token.
  }
  
  /**
   * Find a keyword.
   */
  
  protected boolean keyword(String word) throws Exception {
    // The token is consumed only when the keyword matches.
    if (token instanceof String && ((String) token).equals(word)) {
      forward();
      return true;
    }
    
    return false;
  }

  /** Test next token.
   * If next token is the specified character return true;
   * otherwise return false.
   * @param c Character.
   */
  
  protected boolean nextIs(char c) {
    if (token == null) {
      return false;
    }

    if (token instanceof Character &&
        ((Character) token).charValue() == c) {
      return true;
    } else {
      return false;
    }
  }
  
   /** Test for next next token.
   * If next next token is the specified character return true;
   * otherwise return false.
   * @param c Character.
   */
  
  protected boolean nextNextIs(char c) {
    if (nextToken == null) {
      return false;
    }

    if (nextToken instanceof Character &&
        ((Character) nextToken).charValue() == c) {
      return true;
    } else {
      return false;
    }
  }
  
  /** Advance one token. */

  protected void forward() throws Exception {
    // One-token lookahead: token is current and nextToken is the one after it; both are null at
    // end of file.
    token = nextToken;

    int tt = 0;
    do {
      tt = tokenizer.nextToken();
    } while (tt == StreamTokenizer.TT_EOL);

    if (tt == StreamTokenizer.TT_EOF) {
      nextToken = null;
    }
    else if (tt == '"') {
      // A quoted string comes back with the quote character as its type and its contents in sval.
      nextToken = new String(tokenizer.sval);
    }
    else {
      switch (tt) {
      // Don't test for StreamTokenizer.TT_EOL, this means disregard EOL
      
      case StreamTokenizer.TT_NUMBER :
        nextToken = new Double(tokenizer.nval);
      break;

      case StreamTokenizer.TT_WORD :
        nextToken = new String(tokenizer.sval);

        // Special case: Double notation
        String strNextToken = (String) nextToken;
        // StreamTokenizer splits 1.5E3 into the number 1.5 and the word E3, so the exponent is
        // merged into the current number and the token after the word is read as the next one.
        // parseDouble throws if the text after the letter is not a number.
        if (precisionFloatingPoint && 
            token instanceof Double &&
            (strNextToken.startsWith("E") ||
             strNextToken.startsWith("e"))) {
          Double.parseDouble(strNextToken.substring(1));
          Double number = new Double(token.toString() + strNextToken);
          forward();
          token = number;
        }
      break;
      }

      if (tt != StreamTokenizer.TT_NUMBER &&
          tt != StreamTokenizer.TT_WORD) {
        // Any other single character becomes a Character token.
        nextToken = new Character((char) tokenizer.ttype);
      }
    }
  }

  protected int findVar(String name) throws KBE {
    for (int i = 0; i < skb.getVarCount(); ++i) {
      if (skb.getVar(i).getName().equals(name)) {
        return i;
      }
    }

    return -1;
  }
  
  /**
   * Go to the end of the current line.
   */
  
  protected void goToEndOfLine() throws Exception {
    int tt = 0;
    // TT_EOL is only returned when the tokenizer reports line ends; otherwise this runs to end of
    // file.
    do {
      tt = tokenizer.nextToken();
    } while (tt != StreamTokenizer.TT_EOL && tt != StreamTokenizer.TT_EOF);

    // Both lookahead slots hold tokens read before the skip, so two advances refill them.
    forward();
    forward();
  }
  
  /**
   * Test if current token starts with other token.
   */
  
  protected boolean startsWith(String word) throws Exception {
    if (token instanceof String && ((String) token).startsWith(word)) {
      return true;
    }
    
    return false;
  }
  
  protected String adjustString(String text) throws KBE {
    testString(text);
    return text.replace(' ', '_');
  }
  
  private void testString(String s) throws KBE {
    if (s.length() == 0)
      throw new KBE(KBE.ILLEGAL_NAME);

    // Empty text or any of these characters is rejected with KBE(29).
    String illegalStrings = " \t\r\"&|!=?\u00d4\u00f8\u03a9$%\u00d4\u00f8\u03a9@";

    for (int i = 0; i < illegalStrings.length(); ++i) {
      if (s.indexOf(illegalStrings.charAt(i)) >= 0) {
        throw new KBE(KBE.ILLEGAL_NAME);
      }
    }
  }
  
  protected String adjustToken(Object token)  {
    // A null token throws NullPointerException.
    return(token.toString().replace(' ', '_'));
  }
}
