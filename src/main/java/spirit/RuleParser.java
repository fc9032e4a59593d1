/*
 * Parses the text of a rule from a Scanner's tokens into one or more Rule objects, each a
 * Conditional or a Fact. The parser works by recursive descent: it keeps the current token t and
 * the lookahead nt, and forward() advances the two together. rule() calls expression() to build a
 * chain of Expression nodes linked through next with junctor flags. ele2equa then expands element
 * lists and subexpressions into separate alternatives, and each alternative is simplified into its
 * own Rule. Variable names are resolved through varList, values through the variable's own value
 * set, and every syntax fault is thrown as a KBE.
 */
package spirit;

import java.util.Vector;

/**
 * This class provides methods to parse a Rule input. 
 */
class RuleParser {
    /**
     * The Scanner containing the current Token.
     */
   protected Scanner scanner;
    /**
     * The VarList with global variables.
     */
   protected VarList varList;
   /**
    * The current Token.
    */
   protected Object t;
   /**
    * The next Token.
    */
   protected Object nt;
   
   /**
    * Create a RuleParser.
    * @param varList the VarList with global variables
    * @param scanner the Scanner
    */
   RuleParser(VarList varList, Scanner scanner){
      this.varList = varList;
      this.scanner = scanner;
      // Primes the current and lookahead tokens so that nextIs() and the lookahead tests work from
      // the first call.
      t = scanner.getToken();
      nt = scanner.getNextToken();
   }
   
   /**
    * Walks the linked chain starting at expression and returns one Expression per alternative, so
    * each ElementLiteral multiplies the result. For example, X@[a,b] * C=c gives two entries,
    * X=a*C=c and X=b*C=c: the element literal starts two entries, and C=c is then appended to each
    * of them.
    */
   private Vector<Expression> ele2equa(Expression expression) throws KBE{

    Vector<Expression> expressionVector = new Vector<Expression>();
    // This local t hides the token field; inside this method it steps through the expression
    // chain.
    Expression t = expression;
    Expression lit = null,tempLit = null;
    // Junctor flag of the node just passed, used to join the next node onto each entry's tail; it
    // starts false because the first node joins onto nothing.
    boolean tempJunc = false;
    do {
        // Returns at once with the cross product of the expanded conclusions and premises, so two
        // conclusions and three premises give six conditionals.
        if(t instanceof ConditionalExpression) {
        	Expression conc = ((ConditionalExpression)t).conclusion;
            Expression prem = ((ConditionalExpression)t).premise;
        	Vector<Expression> concVex = ele2equa(conc);
            Vector<Expression> premVex = ele2equa(prem);
            
            for(int i=0; i<concVex.size(); i++){
            	lit = concVex.get(i);
            	
            	for(int j=0; j<premVex.size(); j++)
            		expressionVector.add(new ConditionalExpression(concVex.get(i),premVex.get(j)));            	                                                                              
            }
             
            return expressionVector;
        }
        // An empty vector takes each expansion of the parenthesized part as a new entry. Otherwise
        // each expansion is appended to a clone of every existing entry, giving the product of the
        // two counts.
        if(t instanceof SubExpression) {
        	Vector<Expression> tvex = new Vector<Expression>();
            Expression expr = ((SubExpression)t).sub;
            Vector<Expression> svex = ele2equa(expr);
            for(int i=0; i<svex.size(); i++){
            	Expression exp = svex.get(i);            	
            	if(expressionVector.size()!=0 ){
            		for(int j=0;j<expressionVector.size();j++){
            			lit = expressionVector.get(j).myClone();
            			for (tempLit = lit; tempLit.next != null; tempLit = tempLit.next)
                       	;
                   		// The wrapper keeps the outer negation of the parentheses, and the node is
                   		// joined with the previous node's junctor.
                   		tempLit.addJunction(tempJunc, new SubExpression(t.negation,svex.get(i)));
                   		tvex.add(lit);
            		}
            	}
            	else{
            		exp = new SubExpression(t.negation,svex.get(i));
            		tvex.add(exp);
            	}
	        }
            // Replaces the entries rather than extending them, because every old entry has been
            // cloned into tvex.
            expressionVector = tvex;
        }
        // Appends a fresh copy of the equality to the tail of every entry, changing the entries in
        // place; with no entries yet, it becomes the first entry.
        if(t instanceof EqualityLiteral) {
            EqualityLiteral equ = (EqualityLiteral)t;
            if(expressionVector.size()!=0){
                for(int i=0; i<expressionVector.size(); i++){
        	       lit = expressionVector.get(i);
        	       for (tempLit = lit;tempLit.next != null;tempLit = tempLit.next);
        	       tempLit.addJunction(tempJunc, new EqualityLiteral(equ.var,equ.getValue()));
        	       // addJunction placed the new literal at tempLit.next, so the node's negation is
        	       // applied there.
        	       if(t.negation)
        		     tempLit.next.toggleNegation();
        	       expressionVector.set(i, lit);        	                                                                                 
                }
            }
            else{
        	 lit = new EqualityLiteral(equ.var,equ.getValue());
        	 if(t.negation)
        		 lit.toggleNegation();
        	   
        	 expressionVector.add(lit.myClone());       
            }
        }
        // Clones only this node, with next cut off, so that the rest of the input chain is not
        // dragged along into each entry.
        if(t instanceof RangeLiteral) {
            Expression range = t.clone(null);
            range.next = null;
            for(int i=0; i<expressionVector.size(); i++){
                for (tempLit = expressionVector.get(i);tempLit.next != null;tempLit = tempLit.next);
                tempLit.addJunction(tempJunc, range.myClone());
            }
            // With no entries yet, the range itself starts the vector.
            if(expressionVector.size() == 0)
                expressionVector.add(range);
        }
        // Same as the equality case, but the BooleanLiteral is rebuilt from the variable alone,
        // and the node's negation decides its sign.
        if(t instanceof BooleanLiteral) {
            BooleanLiteral bool = (BooleanLiteral)t;
            if(expressionVector.size()!=0){
                for(int i=0; i<expressionVector.size(); i++){
        	       lit = expressionVector.get(i);
        	       for (tempLit = lit;tempLit.next != null;tempLit = tempLit.next);
        	       BooleanLiteral boolLit = new BooleanLiteral((BooleanVariable)bool.var);
        	       tempLit.addJunction(tempJunc, boolLit);
             	   if(t.negation)
             		 tempLit.next.toggleNegation();
             	   expressionVector.set(i, lit.myClone());        	                                                                                                      
                }
            }
            else{
              lit = new BooleanLiteral((BooleanVariable)bool.var);
              if(t.negation)
            	  lit.toggleNegation();
            	   
              expressionVector.add(lit.myClone());       
            }
        }
        // Each listed value becomes its own alternative; a Boolean value whose text is "0" becomes
        // a negated BooleanLiteral instead of an equality.
        if(t instanceof ElementLiteral) {
        	ElementLiteral ele = (ElementLiteral)t;
            Variable var = ele.var;
            Value val;
            Vector<Expression> tvex = new Vector<Expression>();
    	    if(expressionVector.size() == 0){	 
    	       for(int i=0;i<ele.getValueList().size();i++){
    	    	  val = (Value)ele.getValueList().get(i);
    			  if (var instanceof BooleanVariable) {
                      lit = new BooleanLiteral(var);
                      if(val.toString().equals("0"))
                    	 lit.toggleNegation();
                  }
                  else
                	 lit = new EqualityLiteral(var,val);
           	    	  	    		   
           	   // The per-value flag and the node's negation are each applied as a toggle, so a
           	   // value negated twice ends up positive.
           	   if(((Boolean)ele.getNegationList().get(i)))
           		   lit.toggleNegation();
           	   if(t.negation)
           		   lit.toggleNegation();
           	
           	    tempLit = lit;
               	
           	   expressionVector.add(lit);
    	       }
    	      
    	    }
    	    else{
    	    	// Each existing entry is cloned once. For every listed value, a literal is
    	    	// attached at the clone's tail and a snapshot of the clone is stored, giving
    	    	// entries times values results.
    	    	for(int i=0;i<expressionVector.size();i++){
    		    	lit = expressionVector.get(i).myClone();
    		    	for(tempLit=lit;tempLit.next!=null;tempLit=tempLit.next);
    		      
    		    	for(int j=0;j<ele.getValueList().size();j++){
    		    	    val = (Value)ele.getValueList().get(j);
    		    	
				        if (var instanceof BooleanVariable) {
				        	if(val.toString().equals("0")){
				        		BooleanLiteral lite = new BooleanLiteral(var);
				        		lite.toggleNegation();
				        		tempLit.addJunction(tempJunc,lite);
				        	}   
				        	else
				        		tempLit.addJunction(tempJunc,new BooleanLiteral(var));
				        }
				        else
				        	tempLit.addJunction(tempJunc,new EqualityLiteral(var,val));
				        // The same two negations combined as an exclusive or: the literal is
				        // negated only when exactly one of them is set.
				        if(((Boolean)ele.getNegationList().get(j)) != t.negation)
				        	tempLit.next.toggleNegation();
				      
				        tvex.add(lit.myClone());
    		    	}
    		    }
    	        expressionVector = tvex;
    	    }	
        }
        // The junctor stored on this node tells how the following node is joined.
        tempJunc = t.junctor;
        t = t.next; 
    }while(t != null);
        

    // An input that yields no alternatives returns an empty vector.
    return expressionVector;
    }
   
   /**
    * Parse a Rule input String.
    * @param preProb the PreProb of the Conditional
    * @return the new Conditional or Fact
    * @exception KBE only a KBE can be thrown for now
    */
   Rule [] rule(PreProb preProb) 
      throws KBE 
   {
      // -1 marks the top level, where both a junctor and '|' are allowed.
      Expression e = expression(-1);
      
      Vector<Expression> ev = ele2equa(e);
      
      Rule[] rule = new Rule[ev.size()];
 
      for(int i=0;i<ev.size();i++){
          Expression ex = ev.get(i);
      
          // Anything left over other than ';' or the end of input is a syntax error. The ';' is
          // not consumed here.
          if(t != null && ! nextIs(';'))
             error(KBE.EXPECTING,"; or end of string");         
          // Simplifies a clone so that ex stays as parsed and is handed to the Rule unchanged.
          Expression x = ex.clone(null);          
          String old = null;
          // Repeats both rewrites until the printed form stops changing, since removing one layer
          // can expose another nested subexpression or conditional.
          do {
            	old = x.toString();
                x = x.removeSubExpressions();
                x = x.removeNestedConditionals();            
          }
          while( ! old.equals(x.toString()));
          x = x.cloneAndConvert();
          // The converted form decides the kind: a top-level conditional becomes a Conditional
          // split into premise and conclusion; anything else becomes a Fact.
          if(x instanceof ConditionalExpression) {
              ConditionalExpression c = (ConditionalExpression)x;
              rule[i] = new Conditional(ex,c.premise,c.conclusion,preProb);
          }
          else
              rule[i] = new Fact(ex,x,preProb);
      }
      
      return rule;
   }
   
  
   /**
    * Constructor.
    * This is mainly a tool to support classes derived from RuleParser.
    * @param varList the VarList with global variables
    */
   protected RuleParser(VarList varList) {
      // Leaves scanner, t and nt null, so nextIs() reports false until a subclass supplies tokens.
      this.varList = varList;
   }
   
   
    /**
     * Accepts X (true), X=1 (true), X=0 (negated) and X@[...] (element list). The two forward()
     * calls consume the '=' and the number.
     */
    private Expression booleanLiteral(BooleanVariable var) 
       throws KBE 
    {
       Expression e = new BooleanLiteral(var);
       // The number is read from nt, because t still holds the '='.
       if(nextIs('=') 
          && nt instanceof Double && ((Double)nt).doubleValue() == 0)
       {
           e.toggleNegation();
           forward();
           forward();
       }
       if(nextIs('=') 
          && nt instanceof Double && ((Double)nt).doubleValue() == 1)
       {
           forward();
           forward();
       }
       else if(nextIs('@')) {
           // After this step, the list is parsed from '@[' through the closing ']'.
           forward();
           expectChar('[');
           Vector[] elems = booleanValueList(var);
           expectChar(']');
           e = new ElementLiteral(var,elems);
       }
       return e;    
    }

    /**
     * Returns two parallel vectors: the values and a Boolean negation flag for each one. For
     * Boolean variables, only the whole set '%' is accepted, optionally preceded by '!'.
     */
    private Vector[] booleanValueList(BooleanVariable var) 
       throws KBE 
    {
       Vector[] values = new Vector [2];
       values[0] = new Vector();
       values[1] = new Vector();
       boolean negation = false;
       if(nextIs('!')){
          negation = true;
          forward();
       }
       // Every value of the variable goes into the list, each carrying the same leading negation.
       if(nextIs('%')) {
          for(int i = 0; i < var.getArity(); i++) {
             values[0].addElement(var.getValue(i));
             values[1].add(new Boolean(negation));
          }
          forward();
          return values;
       }
       else {
          error(KBE.EXPECTING,"%");
       }
       return values;
    }

    /** 
     * Throw the error corresponding to the specified error code.
     * Additional information (scanner position, line) is stored
     * in the error object.
     */
    protected void error(int code)
       throws KBE
    {
       KBE kbe = new KBE(code);
       // Adds two numbers to the error: the scanner position plus one, then the scanner line plus
       // one.
       kbe.addInfo(new Integer(scanner.getPosition()+1));
       kbe.addInfo(new Integer(scanner.getLine()+1));
       throw kbe;
    }

    /** 
     * Throw the error corresponding to the specified error code.
     * Additional information (scanner position, line, info) is stored
     * in the error object.
     */
    protected void error(int code,String info)
       throws KBE
    {
       KBE kbe = new KBE(code);
       kbe.addInfo(new Integer(scanner.getPosition()+1));
       kbe.addInfo(new Integer(scanner.getLine()+1));
       kbe.addInfo(new String(info));
       throw kbe;
    }

    /**
     * Expect the specified character to be the next Token.
     * Passes on to the next Token if next is true.
     * @param c the character to be expected
     * @exception KBE if the next token is not the expected one
     */
    protected void expectChar(char c) 
       throws KBE 
    {
       // error() always throws, so forward() is reached only when the character matched.
       if(! nextIs(c)) {
          char[] infoArray = new char[1];
          infoArray[0] = c;
          error(KBE.EXPECTING,new String(infoArray));
       }
       forward();
    
    }

    /**
     * Expect the specified String to be the next Token.
     * Passes on to the next Token if next is true.
     * The String is case sensitive.
     * @param str the String
     * @exception KBE if the next token is not the expected one
     */
    protected void expectString(String str) 
       throws KBE
    {
       // When t is a String, string() consumes it, so a matching token is left behind; a
       // non-String token is not consumed before the error.
       if( ! (t instanceof String) || 
           ! string().equals(str)) 
          error(KBE.EXPECTING,str);
    }

    /**
     * prevJunction is -1 at the head of a chain or inside fresh parentheses. Otherwise it is the
     * junctor already used in this chain, so A+B*C raises AMBIGUOUS until it is parenthesized. The
     * chain is built by right recursion, with each node's next pointing to the rest.
     */
    private Expression expression(int prevJunction) 
       throws KBE
    {
       // A leading '!' negates either the whole parenthesized group or the single literal.
       boolean negation = false;
       if(nextIs('!')) {
          negation = true;
          forward();
       }
       Expression e = null;
       if(nextIs('(')) {
          forward();
          Expression sub = expression(-1);
          expectChar(')');
          e = new SubExpression(negation,sub);
       }
       else {
          e = literal();
          if(negation)
             e.toggleNegation();
       }
       // junction() consumes the '+' or '*' it finds, returning 1 or 0, or -1 when neither is
       // next.
       int j = junction();
       if(j >= 0) {
          if(prevJunction < 0 || prevJunction == j) {
             Expression next = expression(j);
             // j == 0 is '*', so a true junctor flag marks a conjunction and false marks a
             // disjunction.
             e.addJunction(j == 0,next);
          }
          else
             error(KBE.AMBIGUOUS);
       } 
       // '|' is accepted only at the head of a chain, so in A*B|C the inner call for B raises
       // AMBIGUOUS and the conclusion must be written (A*B)|C. The premise starts a fresh chain.
       if(nextIs('|')) {
          if(prevJunction < 0) {
             forward();
             Expression prem = expression(-1);
             e = new ConditionalExpression(e,prem);
          }
          else
             error(KBE.AMBIGUOUS);
       }
       return e;
    }

    /**
     * Advance to next Token.
     */
    protected void forward() 
       throws KBE 
    {
       // t and nt are refreshed together, because the name and number readers test both of them.
       scanner.forward();
       t = scanner.getToken();
       nt = scanner.getNextToken();
    
    }

     /**
      * "[lower,upper)" must match one of the variable's intervals exactly. A bare number selects
      * the interval with lower <= n < upper, e.g. 2 falls in [0,5), or with upperBound (X<n) the
      * one with lower < n <= upper, e.g. 5 gives [0,5).
      */
     Value intervalValue(IntervalVariable var,boolean upperBound) 
       throws KBE 
    {
       IntervalValue value = null;
       if(nextIs('[')) {
          // The bracket form must match an interval's bounds exactly and close with ')'. For
          // example, [0,5) selects that interval, and [0,4) raises UNDEF_VALUE.
          forward();
          double lower = number();
          expectChar(',');
          double upper = number();
          expectChar(')');                 
           int i;
           for(i = 0; i < var.getArity(); i++) {
              value = (IntervalValue)var.getValue(i);
              if(value.getLower() == lower && value.getUpper() == upper)
                 break;
           }
           if(i == var.getArity())
              error(KBE.UNDEF_VALUE
                    ,new IntervalValue(lower,upper).toString());
       }
       else {
           double n = number();
           int i;
           for(i = 0; i < var.getArity(); i++) {
              value = (IntervalValue)var.getValue(i);                    
              // A number below the first interval's lower bound, or above the last interval's
              // upper bound, throws EMPTY_SET without position info. For intervals [0,5) and
              // [5,10), -1 gives EMPTY_SET, while 10 passes this check, matches no half-open
              // interval and ends in UNDEF_VALUE.
              if(   (i == 0 && value.getLower() > n) 
                 || (i == var.getArity()-1 && value.getUpper() < n))
                 throw new KBE(KBE.EMPTY_SET);
              if(upperBound ? value.getLower() < n && value.getUpper() >= n
                 : value.getLower() <= n && value.getUpper() > n)
                 break;
           }
           if(i == var.getArity())
              error(KBE.UNDEF_VALUE
                    ,Double.toString(n));
       }
      
       return value;
    }

    Expression intervalLiteral(IntervalVariable var) 
       throws KBE 
    {
       boolean negation = false;
       Expression e = null;
       // X<n becomes a range on the interval found with upperBound set. X>n becomes the same kind
       // of range, found the other way and then negated through the flag set here.
       if(nextIs('<') || nextIs('>')) {
          negation = nextIs('>');
          forward();
          Value value = intervalValue(var,!negation);
          e = new RangeLiteral(var,value);
       }
       else {
          // '!' applies only to the '@' and '=' forms, so !@ and != are parsed as negations.
          if(nextIs('!')) {
             forward();
             negation = true;
          }
          if(nextIs('@')) {              
              forward();
              expectChar('[');
              Vector[] elems = intervalValueList(var);
              expectChar(']');
              e = new ElementLiteral(var,elems);
          }
          else if(nextIs('=')) {
              forward();
              Value value = intervalValue(var,false);
              e = new EqualityLiteral(var,value);
          }
          else
             error(KBE.EXPECTING,"=, !=, <, >, @ or !@");
       }
       if(negation)
          e.toggleNegation();
       return e;    
    }

     /**
      * '%' takes all values with one shared flag. Otherwise the list is comma-separated, and each
      * item may carry its own '!'.
      */
     Vector[] intervalValueList(IntervalVariable var) 
       throws KBE 
    {
       Vector[] values = new Vector [2];
       values[0] = new Vector();
       values[1] = new Vector();
       boolean negation = false;
       if(nextIs('!')) {
          negation = true;
          forward();
       }
       if(nextIs('%')) {
          for(int i = 0; i < var.getArity(); i++) {
             values[0].addElement(var.getValue(i));
             values[1].add(new Boolean(negation));
          }
          forward();
          return values;
       }
       for(;;) {
           if(nextIs('!')) {
               forward();
               negation = true;
           }
           Value value = intervalValue(var,false);
           values[0].addElement(value);
           values[1].add(new Boolean(negation));
           // The flag is reset after every item, so a '!' read before the loop negates only the
           // first item.
           negation = false;
           if(nextIs(',')) {
               forward();
           }
           else
               break;
       }
       return values;
    
    }

    private int junction() 
       throws KBE 
    {
       // returns 1 ("+") if token is a "+"
       // returns 0 ("*") if token is a "*"
       // otherwise returns -1.
       if(nextIs('+')) {
          forward();
          return 1;
       }
       if(nextIs('*')) {
          forward();
          return 0;
       }
       return -1;
    
    }

    /**
     * Reads the variable name, then hands the comparison to the parser for that variable's type; a
     * variable of none of these types yields null.
     */
    Expression literal() 
       throws KBE 
    {
       Expression e = null;
       Variable var = variable();

       if (var instanceof BooleanVariable)
          e = booleanLiteral((BooleanVariable)var);
          else if (var instanceof NominalVariable)
          e = nominalLiteral((NominalVariable)var);
       else if (var instanceof NumberVariable)
          e = numberLiteral((NumberVariable)var);
       else if (var instanceof IntervalVariable)
          e = intervalLiteral((IntervalVariable)var);
       else if(var instanceof ValueVariable)
           e = valueLiteral((ValueVariable)var);
        
       return e;
    
    }

    /**
     * Query if next Token is a character.
     * @param c the expected character
     * @return true if next Token is character c, false if not
     */
    protected boolean nextIs(char c) {
       // Only the current token is tested, never the lookahead; at the end of input the result is
       // always false.
       if(t == null)
          return false;
       if(   t instanceof Character 
          && ((Character)t).charValue() == c)
       {         
          return true;
        }
       return false;
    }

    /**
     * Accepts =value, !=value, @[list] and !@[list]; the '!' is read first and applied to the
     * finished literal.
     */
    private Expression nominalLiteral(NominalVariable var) 
       throws KBE 
    {
       boolean negation = false;
       if(nextIs('!')) {
          forward();
          negation = true;
       }
       Expression e = null;
       if(nextIs('@')) {
           forward();
           expectChar('[');
           Vector[] elems = nominalValueList(var);
           expectChar(']');
           e = new ElementLiteral(var,elems);
       }
       else if(nextIs('=')) {
           forward();
           Value val = nominalValue(var);
           e = new EqualityLiteral(var,val);
       }
       else
          error(KBE.EXPECTING,"=, !=, @ or !@");
       if(negation)
          e.toggleNegation();
       return e;    
    }

    /**
     * Same grammar as nominalLiteral, but values are resolved through the ValueVariable.
     */
    private Expression valueLiteral(ValueVariable var) 
    throws KBE 
 {
    boolean negation = false;
    if(nextIs('!')) {
       forward();
       negation = true;
    }
    Expression e = null;
    if(nextIs('@')) {
        forward();
        expectChar('[');
        Vector[] elems = valueValueList(var);
        expectChar(']');
        e = new ElementLiteral(var,elems);
    }
    else if(nextIs('=')) {
        forward();
        Value val = valueValue(var);
        e = new EqualityLiteral(var,val);
    }
    else
       error(KBE.EXPECTING,"=, !=, @ or !@");
    if(negation)
       e.toggleNegation();
    return e;    
 }
     Value nominalValue(NominalVariable var) 
       throws KBE 
    {
       String s = nominalString();
       // Looks the value up by its name; an unknown name raises UNDEF_VALUE with that name.
       Value val = var.findValue(s);
       if(val == null)
          error(KBE.UNDEF_VALUE,s);
       return val;    
    }

    Value valueValue(ValueVariable var) 
    throws KBE 
 {
    String s = valueString();
    Value val = var.findValue(s);
    if(val == null)
       error(KBE.UNDEF_VALUE,s);
    return val;    
 }
     /**
      * Joins tokens that alternate between text and number, so a name the scanner split into "v",
      * 2.0 and "b" becomes "v2b".
      */
     String nominalString()
       throws KBE 
    {
       String s = stringOf(t);
       // The loop advances only while the current and next tokens alternate between String and
       // Double. The forward() after it consumes the last token.
       while((t instanceof String && nt instanceof Double)
             || (nt instanceof String && t instanceof Double))
       {
           forward();
          s = s + stringOf(t);
       }
       forward();
       // The end of input produces an empty name here, which is reported as UNDEF_VALUE.
       if(s.length() == 0)
          error(KBE.UNDEF_VALUE);
       return s;
    }

    /**
     * Same joining rules as nominalString, used for ValueVariable names.
     */
    String valueString()
    throws KBE 
 {
    String s = stringOf(t);
    while((t instanceof String && nt instanceof Double)
          || (nt instanceof String && t instanceof Double))
    {
        forward();
       s = s + stringOf(t);
    }
    forward();
    if(s.length() == 0)
       error(KBE.UNDEF_VALUE);
    return s;
 }

     /**
      * Same list grammar as intervalValueList, with each item resolved by its name.
      */
     Vector[] nominalValueList(NominalVariable var) 
       throws KBE 
    {
       Vector[] values = new Vector [2];
       values[0] = new Vector();
       values[1] = new Vector();
       boolean negation = false;
       if(nextIs('!')) {
          negation = true;
          forward();
       }
       if(nextIs('%')) {
          for(int i = 0; i < var.getArity(); i++) {
             values[0].addElement(var.getValue(i));
             values[1].add(new Boolean(negation));
          }
          forward();
          return values;
       }
       for(;;) {
           if(nextIs('!')) {
               forward();
               negation = true;
           }
           Value value = nominalValue(var);
           values[0].addElement(value);
           values[1].add(new Boolean(negation));
           negation = false;
           if(nextIs(',')) {
               forward();
           }
           else
               break;
       }
       return values;
    
    }
    
    /**
     * Same list grammar, with each item resolved through valueValue.
     */
    Vector[] valueValueList(ValueVariable var) 
    throws KBE 
 {
    Vector[] values = new Vector [2];
    values[0] = new Vector();
    values[1] = new Vector();
    boolean negation = false;
    if(nextIs('!')) {
       negation = true;
       forward();
    }
    if(nextIs('%')) {
       for(int i = 0; i < var.getArity(); i++) {
          values[0].addElement(var.getValue(i));
          values[1].add(new Boolean(negation));
       }
       forward();
       return values;
    }
    for(;;) {
        if(nextIs('!')) {
            forward();
            negation = true;
        }
        Value value = valueValue(var);
        values[0].addElement(value);
        values[1].add(new Boolean(negation));
        negation = false;
        if(nextIs(',')) {
            forward();
        }
        else
            break;
    }
    return values;
 
 }
 
    /**
     * Besides a plain number, two exponent forms are accepted. Tokens 1.5, "e", 3.0 are joined as
     * "1.5e3" and give 1500.0. A single token "e-3" after 1.5 gives "1.5e-3".
     */
    protected double number() 
    throws KBE 
    // expects the current Token to be a number
    // interprets optional following exponent part (e+<exponent>, e-<exponent>)
 {
    if( ! (t instanceof Double))
    	error(KBE.EXPECTING,"number");
    double n = ((Double)t).doubleValue();
    forward();
    
    // The "e" form needs a lookahead token, so an "e" at the very end is left unread.
    if(t!=null && nt!=null && t.toString().equals("e")){
    	forward();
	    if(t.toString().equals("+")){
	    	forward();
		     if( t == null)
		        error(KBE.EXPECTING,"number");
	    }
	    if( ! (t instanceof Double))
	        error(KBE.EXPECTING,"number");
	    double exponent = ((Double)t).doubleValue();
        forward();   
        // The exponent is cut to an int before being joined into the string that Double parses.
        String num = n + "e" + (int)exponent;
        n = (new Double(num)).doubleValue();
    }
    else if(t!=null && t.toString().length()>1 && t.toString().charAt(0) == 'e'
    		&& t.toString().charAt(1) == '-'){
    		// The exponent token already carries its minus sign and digits, so it is appended as
    		// it stands.
    		String exponent = t.toString();
    		forward();
    		String num = n + exponent;
    	    n = (new Double(num)).doubleValue();
    }
    return n;
    
 }

    /**
     * Accepts the forms <n, >n, =n, !=n, @[list] and !@[list]. Values must equal one of the
     * variable's numbers exactly.
     */
    private Expression numberLiteral(NumberVariable var) 
       throws KBE 
    {
       boolean negation = false;
       Expression e = null;
       if(nextIs('!')) {
          forward();
          negation = true;
       }
       if(nextIs('<') || nextIs('>')) {
           // negation is set from the comparison here, so a preceding '!' has no effect on ranges,
           // and '>' always yields a negated range.
           negation = nextIs('>');
           forward();
           e = new RangeLiteral(var,numberValue(var));
       }
       else if(nextIs('@')) {
           forward();
           expectChar('[');
           Vector[] elems = numberValueList(var);
           expectChar(']');
           e = new ElementLiteral(var,elems);
       }
       else if(nextIs('=')) {
           forward();
           Value val = numberValue(var);
           e = new EqualityLiteral(var,val);
       }
       else
          error(KBE.EXPECTING,"=, !=, @ or !@");
       if(negation)
          e.toggleNegation();
       return e;    
    }

    private Value numberValue(NumberVariable var) 
       throws KBE 
    {
       double n = number();
       // The lookup is by exact number, so 2.5 against values 2 and 3 raises UNDEF_VALUE with
       // "2.5".
       Value value = var.findValue(n);
       if(value == null)
          error(KBE.UNDEF_VALUE,Double.toString(n));
      
       return value;    
    }

    /**
     * Same list grammar as intervalValueList, with each item found by numberValue.
     */
    private Vector[] numberValueList(NumberVariable var) 
       throws KBE 
    {
       Vector[] values = new Vector [2];
       values[0] = new Vector();
       values[1] = new Vector();
       boolean negation = false;
       if(nextIs('!')) {
          negation = true;
          forward();
       }
       if(nextIs('%')) {
          for(int i = 0; i < var.getArity(); i++) {
             values[0].addElement(var.getValue(i));
             values[1].add(new Boolean(negation));
          }
          forward();
          return values;
       }
       for(;;) {
           if(nextIs('!')) {
               forward();
               negation = true;
           }
           Value value = numberValue(var);
           values[0].addElement(value);
           values[1].add(new Boolean(negation));
           negation = false;
           if(nextIs(',')) {
               forward();
           }
           else
               break;
       }
       return values;
    
    }

    /**
     * Parse a simple string. The string must not contain parentheses, math symbols etc.
     * @return the String
     */
    String string()
       throws KBE 
    {
       // A token that is not a String is left in place and yields null, so callers can probe
       // without consuming it.
       if(! (t instanceof String))
          return null;
       String s = (String)t;
       forward();
       return s;
    
    }

    private String stringOf(Object t) {
       // converts an integer to the string representation of the integer,
       // argument t is a single Token (expected to be an integer from an integer-valued string)
       if(t instanceof Double) {
           double d = ((Double)t).doubleValue();
           // Whole numbers print without a fraction, so 3.0 gives "3" while 2.5 stays "2.5",
           // matching names such as "x3".
           if(d == (int)d)
               return Integer.toString((int)d);
       }
       // The end of the input gives an empty name.
       return t == null ? "" : t.toString();
    
    }

    /**
     * Parse a Variable.
     * @return the Variable
     */
    Variable variable() 
       throws KBE 
    {
       // At the end of input this raises EXPECTING before any name is read.
       Variable var = null;
       if(t == null)
          error(KBE.EXPECTING,"Variable");
         
       try {
          String s = nominalString();
          var = varList.find(s);
          if(var == null)
             error(KBE.UNDEF_VARIABLE,s);
       }
       catch(KBE e){
           // Any KBE raised inside the try block, including UNDEF_VARIABLE for an unknown name, is
           // replaced here by EXPECTING "Variable" at the current position.
           error(KBE.EXPECTING,"Variable");
       }
      
       return var;
    
    }
}
