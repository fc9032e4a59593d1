package berger.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/** A table-driven LR parser.
 * The action and goto tables are read from a table description;
 * tokens are supplied by a {@link Lexer} and semantic actions are
 * executed via {@link Commands}.
 * 
 */
public class Parser {
	static final byte 	SHIFT=1, 
									ERROR=0,
									REDUCE=2, 
									ACCEPT=4;
	public boolean debug=false;

	static class Action {
		byte type;
		int arg;
	}
	
	String[] semantic, symbols;
	HashMap<String, Integer> symbolLookup;
	
	/**
	 * "States" must come before "Actions" and "Goto", because those sections size their arrays by
	 * it. The value -1 fails allocation.
	 */
	int states=-1, ntcount=-1;
	
	Map<Integer, Action>[] actionTable; 
		// actionTable[state][symbol] gives action
	Map<Integer, Integer>[] gotoTable; 
		// gotoTable[state][symbol] gives new state
	int reduceSymbol[], reduceSemantic[], reducePopCount[];
		// rule \sigma will pop reducePopCount[\sigma] items from the stack 
		// and reduce them to symbol reduceSymbol[\sigma]
	// executes semantic[reduceSemantic[\sigma]]
	
	int startIndex, endIndex, resumeIndex;
	

	/** constructs and fills the table from the given table description file
	 * @param grammarInput - input source
	 * @throws IOException - I/O error uring parsing file
	 */
	 public Parser(BufferedReader grammarInput) throws IOException {
		parseDescription(grammarInput);
	}
	
	 /** parse and execute the tokens of the given lexer, using the given command namespace
	 * @param lex - token source
	 * @param c - interpreter context to work on
	 * @param com - the commands executing the semantic actions
	 */
	public void parse(Lexer lex, InterpreterContext c, Commands com) throws IOException {
		 LinkedList<Integer> stateStack = new LinkedList<Integer>(); 
		 LinkedList<Integer> symbolStack = new LinkedList<Integer>();
		 LinkedList<Object> lookahead = new LinkedList<Object>(); // this is where the lookaheads and/or error resume assumptions go
		// Every parse starts with a "BEGIN_INPUT" token, so the symbol table must define it.
		lookahead.addLast("BEGIN_INPUT");
		int state=0; 

		 while(true) {
			 try {
				int symbol;
				Object[] symb=null;
					
				Action action;
				
				if (lookahead.isEmpty()) { // get new symbol from lexer
					Object from=lex.nextToken(com);
					
					// End of lexer input becomes the "@END_OF_INPUT" token, which the table must
					// accept or reject.
					if (from == null) from = "@END_OF_INPUT";
					lookahead.addLast(from);
				}
				String symbolName = null;
				Object from=lookahead.getFirst();
				try {
					if (from instanceof String) { // just the name?
						symbolName=(String)from;
					} else if (from instanceof Object[]){
						symb=(Object[])from;
						symbolName=(String)symb[0];
					}
					// An unknown name returns null, and unboxing it throws the
					// NullPointerException that is reported as an invalid token.
					symbol=symbolLookup.get(symbolName);
				} catch(ClassCastException x) {
					throw new IllegalArgumentException
					    ("The Lexer returned an invalid token type: "+from.getClass(), x);
				}catch(NullPointerException x) {
					throw new IllegalArgumentException
				    ("The Lexer returned an invalid token: "+symbolName);
			}
					
				// A missing table entry is treated the same as an explicit ERROR.
				action=actionTable[state].get(symbol);

				if (action==null || action.type==ERROR) {
					if (debug) System.err.println("ERROR with "+symbols[symbol]+" in state "+state);
					// The offending token is dropped before throwing, so error recovery does not
					// feed it back in.
					lookahead.removeFirst();
					String message = "Unexpected token "+symbolName;
					if (symb!=null)
							message+=Arrays.asList(symb).subList(1, symb.length) ;
						throw new ParsingException("UNEXPECTED_TOKEN", message);
				}else if (action.type==ACCEPT) {
					break;
				}
				else if (action.type==SHIFT) { // we have to shift, so shift..
					lookahead.removeFirst();
					if (debug) System.err.println("SHIFT with "+symbols[symbol]);
					
					
					// push the arguments to the interpreter context stack
					if (symb!=null) {
						// Element 0 is the token name. The remaining values are pushed in order
						// for the semantic actions.
						for (int i=1;i<symb.length;i++) {
							c.push(symb[i]);
						if (debug) System.err.println("pushing token value "+symb[i]);
						}
					}
					// stateStack holds the state each symbol was shifted from. The current state
					// lives only in the local variable.
					stateStack.addLast(state);
					symbolStack.addLast(symbol);
					
					state=action.arg;
				}
				else if (action.type==REDUCE) {
					if (debug) System.err.println("reduce to "+symbols[reduceSymbol[action.arg]]);
					// execute semantic for this rule
					int semanticIndex=reduceSemantic[action.arg];
					// The semantic action runs before the rule's entries are popped. An index of
					// -1 means the rule has none.
					if (semanticIndex!=-1) {
						if (debug) System.err.println("Execute "+semantic[semanticIndex]);
						try {
						com.execute(semantic[semanticIndex], c);
						} catch(ParsingException x) {
							throw x;
						} catch(RuntimeException x) {
							throw new ParsingException("SEMANTIC_ERROR", "Generic runtime error", x);
						}
					}
					
					// pop stacks for this rule 
					for (int i=reducePopCount[action.arg]-1;i>=0;i--) {
						if (i==0) state=stateStack.getLast(); // top of stack
						stateStack.removeLast();
						symbolStack.removeLast();
					}
					// get new state from goto table
					int newState=gotoTable[state].get(reduceSymbol[action.arg]);
					// The entry is pushed exactly as a shift would push it, so later reductions
					// pop it the same way.
					stateStack.addLast(state);
					symbolStack.addLast(reduceSymbol[action.arg]);
					state=newState;
				}
				 }catch(ParsingException x) {
						if (debug) x.printStackTrace();
						// pop stacks until a "catch_" symbol's handler
						// yields a symbol that can be shifted in the uncovered state
						while(true) {
							if (stateStack.size()>0) {
								state=stateStack.removeLast(); 
								int reduce=symbolStack.removeLast(); 
								if (debug) System.err.println("Destroying stack: "+symbols[reduce]);
								if (symbols[reduce].startsWith("catch_")) {
									try {
									if (debug) System.err.println("Try handler: "+symbols[reduce]);
									String wannabe=com.executeExceptionHandler(symbols[reduce], c, x);
									if (debug) System.err.println("Wants to become: "+wannabe);
									if (!symbolLookup.containsKey(wannabe)) {
										// continue in the while loop, skip to new parser state
										continue;
									}
									int symbol=symbolLookup.get(wannabe);
									if (!gotoTable[state].containsKey(symbol)) {
										// continue in the while loop, skip to new parser state
										continue;
									}
									// the handler has reduced the catch_ symbol to another symbol;
									// do a "goto" with it from the uncovered state
									int newState=gotoTable[state].get(symbol);
									stateStack.addLast(state);
									symbolStack.addLast(symbol);
									state=newState;
									
									if (debug) System.err.println("Resuming.");
									// RESUME goes in front of any pending lookahead, so the next
									// action is looked up for RESUME in the new state.
									lookahead.addFirst("RESUME");
									break; // resume normal parsing
									} catch (ParsingException y) {
										// An error raised inside a handler replaces the original,
										// and unwinding continues below that handler.
										x=y; // restart
									}
									
								}
									
							} else {
								// no handler on the stack could handle the exception
								throw new RuntimeException("Uncaught ParsingException", x);
							}
						}
				 }
		 }
	 }
		
	/**
	 * "Semantic" and "Table" sections may come in any order, and other lines are skipped. Input
	 * ending before "End" throws.
	 */
	void parseDescription(BufferedReader in) throws IOException {
		String line;
		while(true) {
			line=in.readLine();
			if (line==null) throw new NullPointerException("Unexpected end of input");
			if (line.equalsIgnoreCase("Semantic")) {
				parseSemanticDescription(in);
			} else if (line.equalsIgnoreCase("Table")) {
				parseTableDescription(in);
			} else if (line.equalsIgnoreCase("End")) {
				break;
			}
		}
	}
	void parseSemanticDescription(BufferedReader in) throws NumberFormatException, IOException {
		String line;
		// A count line comes first, then index/text pairs until "End". Each index must be below
		// the count.
		int scount=Integer.parseInt(in.readLine());
		semantic=new String[scount];
		while(true) {
			line=in.readLine();
			if (line==null) throw new NullPointerException("Unexpected end of input");
			if (line.equalsIgnoreCase("End")) {
				break;
			}
			int i=Integer.parseInt(line);
			semantic[i]=in.readLine();
		}
		
	}
	void parseTableDescription(BufferedReader in) throws IOException {
		String line;
		while(true) {
			line=in.readLine();
			if (line==null) throw new NullPointerException("Unexpected end of input");
			if (line.equalsIgnoreCase("NTSymbols")) {
				ntcount=Integer.parseInt(in.readLine());
			} else if (line.equalsIgnoreCase("States")) {
				states=Integer.parseInt(in.readLine());
			} else if (line.equalsIgnoreCase("Symbols")) {
				parseSymbolsDescription(in);
			} else if (line.equalsIgnoreCase("Actions")) {
				parseActionsDescription(in);
			} else if (line.equalsIgnoreCase("Goto")) {
				parseGotoDescription(in);
			} else if (line.equalsIgnoreCase("Conflicts")) {
				parseConflictsDescription(in); // *should* be 0;
			} else if (line.equalsIgnoreCase("Reduce")) {
				parseReduceDescription(in); 
			} else if (line.equalsIgnoreCase("End")) {
					break;
			}
		}
 	}
	
	/* format: symbol count, then pairs of lines
	 *   Symbol Index
	 *   Symbol Name
	 * terminated by "End"
 	 */
	void parseSymbolsDescription(BufferedReader in) throws NumberFormatException, IOException {
		String line;
		int scount=Integer.parseInt(in.readLine());
		symbolLookup=new HashMap<String, Integer>(scount);
		symbols=new String[scount];
		while(true) {
			line=in.readLine();
			if (line==null) throw new NullPointerException("Unexpected end of input");
			if (line.equalsIgnoreCase("End")) {
				// "@START", "@END_OF_INPUT" and "RESUME" are required. Any one missing fails the
				// whole table.
				try {
					// remember important symbols..
					startIndex=symbolLookup.get("@START");
					endIndex=symbolLookup.get("@END_OF_INPUT");
					resumeIndex=symbolLookup.get("RESUME");
				} catch(NullPointerException x) {
					throw new IllegalArgumentException("One of the required tokens is missing");
				}
				break;
			}
			int i=Integer.parseInt(line);
			symbols[i]=in.readLine();
			symbolLookup.put(symbols[i], i);
		}
	}
	/* ignores the whole section - the count must be 0. */
	void parseConflictsDescription(BufferedReader in) throws IOException {
		int count=Integer.parseInt(in.readLine());
	
		// Only a count of 0 is accepted. The section body is then skipped up to "End".
		if (count==0) {
			String line; 
			do { // skip to end
				line=in.readLine();
				if (line==null) throw new NullPointerException("Unexpected end of input");
			} while (!line.equalsIgnoreCase("End"));
		} else {
			throw new IllegalArgumentException("Table must not contain conflicts");
		}
	}
	void parseGotoDescription(BufferedReader in) throws IOException {
		// Uses states from an earlier "States" section. Goto records are state, symbol and target
		// lines.
		gotoTable=(Map<Integer, Integer>[])new Map[states];
		
		for (int i=0;i<states; i++) gotoTable[i]=new HashMap<Integer, Integer>();
		while(true) {
			String line=in.readLine();
			if (line==null) throw new NullPointerException("Unexpected end of input");
			if (line.equalsIgnoreCase("End")) {
				break;
			}
			int state=Integer.parseInt(line);
			int symbol=Integer.parseInt(in.readLine());
			int target=Integer.parseInt(in.readLine());
			gotoTable[state].put(symbol,target);
		}
	}
	
	void parseActionsDescription(BufferedReader in) throws IOException {
		actionTable=(Map<Integer, Action>[])new Map[states];
		
		for (int i=0;i<states; i++) actionTable[i]=new HashMap<Integer, Action>();
		while(true) {
			String line=in.readLine();
			if (line==null) throw new NullPointerException("Unexpected end of input");
			if (line.equalsIgnoreCase("End")) {
				break;
			}
			int state=Integer.parseInt(line);
			int symbol=Integer.parseInt(in.readLine());
			Action action=new Action();
			String type=in.readLine();
			// SHIFT's argument is the target state, and REDUCE's is a rule index into the reduce
			// arrays. ACCEPT and ERROR read no argument line.
			if (type.equalsIgnoreCase("SHIFT")) {
				action.type=SHIFT;
				action.arg=Integer.parseInt(in.readLine());
			} else if (type.equalsIgnoreCase("REDUCE")) {
				action.type=REDUCE;
				action.arg=Integer.parseInt(in.readLine());
			} else if (type.equalsIgnoreCase("ACCEPT")) {
				action.type=ACCEPT;
			} else if (type.equalsIgnoreCase("ERROR")) {
				action.type=ERROR;
			} else if (type.equalsIgnoreCase("CONLICT") || type.equalsIgnoreCase("MULTI")) {
				throw new IllegalArgumentException("Table must not contain conflicts");
			} else {
				throw new IllegalArgumentException("Illegal Action type "+type);
			}
			actionTable[state].put(symbol,action);
		}
	}
	
	void parseReduceDescription(BufferedReader in) throws IOException {
		int count=Integer.parseInt(in.readLine());
		reduceSemantic=new int[count];
		reducePopCount=new int[count];
		reduceSymbol=new int[count];
		while(true) {
			String line=in.readLine();
			if (line==null) throw new NullPointerException("Unexpected end of input");
			if (line.equalsIgnoreCase("End")) {
				break;
			}
			// Four-line records: rule index, reduced symbol, pop count, and semantic index (-1 for
			// none). Indexes must be below count.
			int index=Integer.parseInt(line);
			int symbol=Integer.parseInt(in.readLine());
			int popcount=Integer.parseInt(in.readLine());
			int semantic=Integer.parseInt(in.readLine());
			reduceSemantic[index]=semantic;
			reducePopCount[index]=popcount;
			reduceSymbol[index]=symbol;
		}
	}

}
