/*
 * Walks a tree of nodes such as VAR_SET, RULE_SET, the named data sets and FUNCTION_SET with the
 * ANTLR TreeParser runtime, and hands every declaration, formula, probability and command it finds
 * to a BaseBuilder, which builds the actual objects. input is the entry point and needs
 * setBaseBuilder called first; it visits the variable block, the rule block, an optional query
 * block, then named data blocks and finally batch blocks, in that order. varDeclaration fills
 * varSymbols and varValues, which atom later reads to reject undeclared variables or values.
 * registerBlock fills blockTypes, which checkDatatypes reads to check batch command arguments.
 */
package berger.pcl_revision_grammar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.Token;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.TreeNodeStream;
import org.antlr.runtime.tree.TreeParser;
import org.antlr.runtime.tree.TreeRuleReturnScope;

@SuppressWarnings("all")
public class PclRevisionWalker extends TreeParser {
    /**
     * Names indexed by token type, so tokenNames[69] is '<=>' and tokenNames[73] is '='. The first
     * four entries are the runtime's reserved types, including the DOWN and UP markers that
     * bracket a node's children in the tree node stream. formula and atom switch on the bare
     * numbers 62 and 69 to 73, which only make sense read against this array.
     */
    public static final String[] tokenNames = new String[] {
        "<invalid>", "<EOR>", "<DOWN>", "<UP>", "VAR_SET_ID", "RULE_SET_ID", "QUERY_SET_ID", "QUANT_CONDITIONAL_SET_ID", "CONDITIONAL_SET_ID", "QUANT_FACT_SET_ID", "ATOMIC_FACT_SET_ID", "FUNCTION_SET_ID", "QUERY_FUNC_ID", "REVISION_FUNC_ID", "UPDATE_FUNC_ID", "DIAGNOSIS_FUNC_ID", "WHATIF_FUNC_ID", "VAR_SET", "RULE_SET", "QUERY_SET", "QUANT_CONDITIONAL_SET", "CONDITIONAL_SET", "QUANT_FACT_SET", "ATOMIC_FACT_SET", "FUNCTION_SET", "QUERY_FUNC", "REVISION_FUNC", "UPDATE_FUNC", "DIAGNOSIS_FUNC", "WHATIF_FUNC", "BINARY_VAR", "MULTI_VALUE_VAR", "VAR_VALUE", "QUANT_CONDITIONAL", "QUANT_FACT", "CONDITIONAL", "FACT", "ATOMIC_FACT", "PREMISE", "CONCLUSION", "PROBABILITY", "NAME", "ELEMENTS", "TRUE", "FALSE", "IDENTIFIER_U", "IDENTIFIER_L", "DIGITS", "POSITIVE_REAL", "TRUE_LIT", "FALSE_LIT", "LetterLowercase", "IdentifierBody", "LetterUppercase", "Alphanum", "Digit", "Exponent", "NEWLINE", "WHITESPACE", "LINE_COMMENT", "BLOCK_COMMENT", "'{'", "','", "'}'", "'('", "')'", "'['", "']'", "'|'", "'<=>'", "'=>'", "';'", "'!'", "'='"
    };
    /**
     * Token type constants. Every match call and lookahead test compares against them, so they
     * must agree with the types stored in the tree being walked. Several rules test contiguous
     * ranges, such as BINARY_VAR..MULTI_VALUE_VAR (30..31), QUANT_CONDITIONAL..QUANT_FACT
     * (33..34), CONDITIONAL..FACT (35..36) and QUERY_FUNC..WHATIF_FUNC (25..29). Renumbering any
     * of these would silently change which nodes those range tests accept.
     */
    public static final int LetterLowercase=51;
    public static final int VAR_SET_ID=4;
    public static final int QUANT_FACT_SET=22;
    public static final int TRUE_LIT=49;
    public static final int MULTI_VALUE_VAR=31;
    public static final int DIGITS=47;
    public static final int QUANT_CONDITIONAL=33;
    public static final int FUNCTION_SET_ID=11;
    public static final int Exponent=56;
    public static final int CONDITIONAL_SET=21;
    public static final int QUERY_FUNC=25;
    public static final int FALSE_LIT=50;
    public static final int EOF=-1;
    public static final int PREMISE=38;
    public static final int BINARY_VAR=30;
    public static final int RULE_SET=18;
    public static final int NAME=41;
    public static final int UPDATE_FUNC_ID=14;
    public static final int FUNCTION_SET=24;
    public static final int WHATIF_FUNC_ID=16;
    public static final int REVISION_FUNC_ID=13;
    public static final int QUANT_FACT_SET_ID=9;
    public static final int WHATIF_FUNC=29;
    public static final int LetterUppercase=53;
    public static final int QUANT_CONDITIONAL_SET_ID=7;
    public static final int BLOCK_COMMENT=60;
    public static final int QUERY_SET=19;
    public static final int ATOMIC_FACT_SET_ID=10;
    public static final int QUANT_CONDITIONAL_SET=20;
    public static final int VAR_SET=17;
    public static final int IDENTIFIER_L=46;
    public static final int FACT=36;
    public static final int IDENTIFIER_U=45;
    public static final int DIAGNOSIS_FUNC_ID=15;
    public static final int LINE_COMMENT=59;
    public static final int VAR_VALUE=32;
    public static final int POSITIVE_REAL=48;
    public static final int DIAGNOSIS_FUNC=28;
    public static final int CONDITIONAL=35;
    public static final int Alphanum=54;
    public static final int UPDATE_FUNC=27;
    public static final int WHITESPACE=58;
    public static final int Digit=55;
    public static final int ELEMENTS=42;
    public static final int QUERY_FUNC_ID=12;
    public static final int TRUE=43;
    public static final int IdentifierBody=52;
    public static final int ATOMIC_FACT_SET=23;
    public static final int QUERY_SET_ID=6;
    public static final int NEWLINE=57;
    public static final int QUANT_FACT=34;
    public static final int RULE_SET_ID=5;
    public static final int ATOMIC_FACT=37;
    public static final int PROBABILITY=40;
    public static final int CONDITIONAL_SET_ID=8;
    public static final int FALSE=44;
    public static final int CONCLUSION=39;
    public static final int REVISION_FUNC=26;


    /**
     * Binds the walker to a stream of tree nodes and allocates the rule memo table kept by the
     * runtime. No builder is set here, so setBaseBuilder must be called before input, or input
     * throws a NullPointerException on its first line.
     */
    public PclRevisionWalker(TreeNodeStream input) {
        super(input);
        ruleMemo = new HashMap[29];
    }
        
    public String[] getTokenNames() { return PclRevisionWalker.tokenNames; }
    public String getGrammarFileName() { return "/home/jdoe/a_Bachelor/ANTLR/PclRevisionGrammar/src/pcl_revision_grammar/PclRevisionWalker.g"; }


    /**
     * Names of every declared variable, binary or multi-valued, in declaration order.
     * varDeclaration adds each one and rejects a repeat, and atom rejects any name that is absent
     * from this list.
     */
    private ArrayList<String> varSymbols = new ArrayList<String>();
    /**
     * Allowed values for each multi-valued variable only. Binary variables get no entry, and atom
     * relies on that absence to tell a binary name from a multi-valued one. Each stored list is
     * the same instance that was handed to builder.registerVariable.
     */
    private Hashtable<String, ArrayList<String> > varValues = new Hashtable<String, ArrayList<String> >();
    
    /**
     * Receives every constructed element. It stays null until setBaseBuilder is called, and every
     * action that calls it is guarded so it runs only while backtracking is 0.
     */
    private BaseBuilder builder;
    /**
     * Type of every block registered so far, keyed by block name, including the fixed names rules
     * and queries and the names of batch blocks. checkDatatypes reads it, so a batch command can
     * only name blocks registered before it.
     */
    private Map<String,BaseBuilder.BlockType> blockTypes = new HashMap<String,BaseBuilder.BlockType>();

	/**
	 * Each action calls whichever builder is set at that moment, so replacing it during a walk
	 * would split one input across two builders.
	 */
	public void setBaseBuilder(BaseBuilder b) { this.builder = b; }

	/**
	 * Returns the live list, not a copy. Callers see later declarations, and any change they make
	 * alters the checks that varDeclaration and atom perform.
	 */
	public ArrayList<String> getVarSymbols() {
		return varSymbols;
	}
	
	/**
	 * Returns the live table, not a copy. Changing a value list here changes which values atom
	 * accepts for that variable.
	 */
	public Hashtable<String, ArrayList<String>> getVarValues() {
		return varValues;
	}

	/**
	 * Records the block's type before forwarding to the builder. A second block whose name is
	 * already taken, for example two blocks both called A, fails with a RuntimeException, and the
	 * builder never sees it. Because the name is stored before builder.registerBlock runs, a
	 * failure inside the builder still leaves the name marked as taken.
	 */
	public void registerBlock(String name, List<Object> elements, BaseBuilder.BlockType bt) {
		if (blockTypes.containsKey(name)) throw new RuntimeException("Doppelte Definition: Ein Block namens " + name + " existiert bereits.");
		blockTypes.put(name,bt);
		builder.registerBlock(name,elements,bt);
    }
    
    /**
     * Refuses a batch command whose arguments name no block defined before it, or blocks whose
     * types the command does not accept (FncType.accepts), with a RuntimeException.
     */
    public void checkDatatypes(BaseBuilder.FncType fnc, String... blockNames) {
		// Types are collected in argument order. For a binary command with blocks A and B,
		// types[0] is A's type and types[1] is B's, and accepts sees them in that order.
		BaseBuilder.BlockType[] types = new BaseBuilder.BlockType[blockNames.length];
		for (int i = 0; i < blockNames.length; i++) {
			types[i] = blockTypes.get(blockNames[i]);
			// The lookup stops at the first undeclared name, so a later bad name in the same call
			// goes unreported. A name is declared only if its block was registered earlier in the
			// walk, because blockTypes is filled as blocks are met.
			if (types[i] == null) throw new RuntimeException("Der Block '" + blockNames[i] + "' ist nicht definiert.");
		}
		// Only the whole combination is judged, by FncType.accepts. The message lists the names
		// and their looked-up types side by side, so a mismatch shows which block had which type.
		if (!fnc.accepts(types)) throw new RuntimeException("Falsche Argumente fuer " + fnc + ": "
				+ Arrays.toString(blockNames) + " vom Typ " + Arrays.toString(types) + ".");
    }



    // $ANTLR start "input"
    public final void input() throws RecognitionException {
        // Entry rule. Each sub-rule call is followed by a failed check, which can only trip while
        // backtracking. A RecognitionException from a missing or misplaced node is reported and
        // recovered in the catch below. RuntimeExceptions from the semantic checks pass straight
        // to the caller, as does the null-builder check.
        try {
            {
            // The builder check runs only on the real pass. It is thrown inside the try, but it is
            // not a RecognitionException, so it escapes the catch below.
            if ( backtracking==0 && builder == null ) throw new NullPointerException("Please supply a BaseBuilder implementation.");
            // Each sub-rule call is bracketed by pushFollow and _fsp--. The push gives recovery
            // the set of nodes that may follow the call, and the decrement pops it again, so every
            // push must be matched by exactly one decrement.
            pushFollow(FOLLOW_varBlock_in_input54);
            // varBlock must come first and is mandatory. Declaring all variables before any rules
            // lets atom validate each variable reference as soon as it is met.
            varBlock();

            _fsp--;
            if (failed) return ;
            // ruleBlock is mandatory too, and it registers the block under the fixed name rules.
            pushFollow(FOLLOW_ruleBlock_in_input58);
            ruleBlock();

            _fsp--;
            if (failed) return ;
            // The query block is optional. It is taken only when the next node is QUERY_SET; any
            // other node skips it.
            int alt1=2;
            int LA1_0 = input.LA(1);

            if ( (LA1_0==QUERY_SET) ) {
                alt1=1;
            }
            switch (alt1) {
                case 1 :
                    {
                    pushFollow(FOLLOW_queryBlock_in_input62);
                    queryBlock();

                    _fsp--;
                    if (failed) return ;

                    }
                    break;

            }

            // Any number of named data blocks follow, in any order and mixture, for example a
            // CONDITIONAL_SET, then an ATOMIC_FACT_SET, then another CONDITIONAL_SET. alt2 stays 5
            // for any other node, which ends the loop. Zero data blocks is also accepted.
            loop2:
            do {
                int alt2=5;
                switch ( input.LA(1) ) {
                case QUANT_CONDITIONAL_SET:
                    {
                    alt2=1;
                    }
                    break;
                case CONDITIONAL_SET:
                    {
                    alt2=2;
                    }
                    break;
                case QUANT_FACT_SET:
                    {
                    alt2=3;
                    }
                    break;
                case ATOMIC_FACT_SET:
                    {
                    alt2=4;
                    }
                    break;

                }

                switch (alt2) {
            	case 1 :
            	    {
            	    pushFollow(FOLLOW_quantConditionalBlock_in_input68);
            	    quantConditionalBlock();

            	    _fsp--;
            	    if (failed) return ;

            	    }
            	    break;
            	case 2 :
            	    {
            	    pushFollow(FOLLOW_conditionalBlock_in_input72);
            	    conditionalBlock();

            	    _fsp--;
            	    if (failed) return ;

            	    }
            	    break;
            	case 3 :
            	    {
            	    pushFollow(FOLLOW_quantFactBlock_in_input76);
            	    quantFactBlock();

            	    _fsp--;
            	    if (failed) return ;

            	    }
            	    break;
            	case 4 :
            	    {
            	    pushFollow(FOLLOW_atomicFactBlock_in_input80);
            	    atomicFactBlock();

            	    _fsp--;
            	    if (failed) return ;

            	    }
            	    break;

            	default :
            	    break loop2;
                }
            } while (true);

            // Batch blocks come last, so every data block they can name is already in blockTypes
            // by the time checkDatatypes runs. Zero batch blocks is allowed.
            loop3:
            do {
                int alt3=2;
                int LA3_0 = input.LA(1);

                if ( (LA3_0==FUNCTION_SET) ) {
                    alt3=1;
                }


                switch (alt3) {
            	case 1 :
            	    {
            	    pushFollow(FOLLOW_batchBlock_in_input86);
            	    batchBlock();

            	    _fsp--;
            	    if (failed) return ;

            	    }
            	    break;

            	default :
            	    break loop3;
                }
            } while (true);


            }

        }
        catch (RecognitionException re) {
            // After the error is reported, recover skips nodes to resynchronise, and input then
            // returns normally without throwing. Callers therefore learn of tree-shape errors only
            // through the reported message, unlike semantic errors, which are thrown.
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return ;
    }
    // $ANTLR end "input"


    // $ANTLR start "varBlock"
    public final void varBlock() throws RecognitionException {
        // Matches a VAR_SET node whose children are one or more variable declarations. Matching
        // DOWN steps into the node's child list, and matching UP steps back out after the last
        // child.
        try {
            {
            match(input,VAR_SET,FOLLOW_VAR_SET_in_varBlock130); if (failed) return ;

            match(input, Token.DOWN, null); if (failed) return ;
            // cnt4 counts declarations so that an empty VAR_SET is not accepted. It raises
            // EarlyExitException on the real pass, or sets failed while backtracking.
            int cnt4=0;
            loop4:
            do {
                int alt4=2;
                int LA4_0 = input.LA(1);

                // The two declaration kinds have adjacent token types 30 and 31, so a single range
                // test decides whether another declaration follows.
                if ( ((LA4_0>=BINARY_VAR && LA4_0<=MULTI_VALUE_VAR)) ) {
                    alt4=1;
                }


                switch (alt4) {
            	case 1 :
            	    {
            	    pushFollow(FOLLOW_varDeclaration_in_varBlock132);
            	    varDeclaration();

            	    _fsp--;
            	    if (failed) return ;

            	    }
            	    break;

            	default :
            	    if ( cnt4 >= 1 ) break loop4;
            	    if (backtracking>0) {failed=true; return ;}
                        EarlyExitException eee =
                            new EarlyExitException(4, input);
                        throw eee;
                }
                cnt4++;
            } while (true);


            match(input, Token.UP, null); if (failed) return ;

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return ;
    }
    // $ANTLR end "varBlock"


    // $ANTLR start "ruleBlock"
    public final void ruleBlock() throws RecognitionException {
        // Collects one builder object per child of RULE_SET, each either a quantified conditional
        // or a quantified fact. It registers them under the fixed name rules with type RULE.
        Object elem = null;


              // elems is filled only on the real pass, so a speculative walk never adds entries to
              // it.
              List<Object> elems = new ArrayList<Object>();
            
        try {
            {
            match(input,RULE_SET,FOLLOW_RULE_SET_in_ruleBlock152); if (failed) return ;

            match(input, Token.DOWN, null); if (failed) return ;
            int cnt5=0;
            loop5:
            do {
                int alt5=2;
                int LA5_0 = input.LA(1);

                // QUANT_CONDITIONAL (33) and QUANT_FACT (34) are adjacent, so one range test
                // covers both kinds of rule.
                if ( ((LA5_0>=QUANT_CONDITIONAL && LA5_0<=QUANT_FACT)) ) {
                    alt5=1;
                }


                switch (alt5) {
            	case 1 :
            	    {
            	    pushFollow(FOLLOW_quantCondOrFact_in_ruleBlock157);
            	    elem=quantCondOrFact();

            	    _fsp--;
            	    if (failed) return ;
            	    if ( backtracking==0 ) {
            	      elems.add(elem);
            	    }

            	    }
            	    break;

            	default :
            	    // At least one rule is required; an empty RULE_SET raises EarlyExitException.
            	    if ( cnt5 >= 1 ) break loop5;
            	    if (backtracking>0) {failed=true; return ;}
                        EarlyExitException eee =
                            new EarlyExitException(5, input);
                        throw eee;
                }
                cnt5++;
            } while (true);


            match(input, Token.UP, null); if (failed) return ;

            // Registration happens only after the closing UP is matched, so a block is registered
            // only once its whole subtree has been walked. A name already taken throws here.
            if ( backtracking==0 ) {
              registerBlock("rules",elems,BaseBuilder.BlockType.RULE);
            }

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return ;
    }
    // $ANTLR end "ruleBlock"


    // $ANTLR start "queryBlock"
    public final void queryBlock() throws RecognitionException {
        // Like ruleBlock, but for plain CONDITIONAL and FACT children without probabilities. They
        // are registered under the fixed name queries with type QUERY.
        Object elem = null;


              List<Object> elems = new ArrayList<Object>();
            
        try {
            {
            match(input,QUERY_SET,FOLLOW_QUERY_SET_in_queryBlock190); if (failed) return ;

            match(input, Token.DOWN, null); if (failed) return ;
            int cnt6=0;
            loop6:
            do {
                int alt6=2;
                int LA6_0 = input.LA(1);

                // CONDITIONAL (35) and FACT (36) are adjacent, so one range test covers both.
                if ( ((LA6_0>=CONDITIONAL && LA6_0<=FACT)) ) {
                    alt6=1;
                }


                switch (alt6) {
            	case 1 :
            	    {
            	    pushFollow(FOLLOW_condOrFact_in_queryBlock195);
            	    elem=condOrFact();

            	    _fsp--;
            	    if (failed) return ;
            	    if ( backtracking==0 ) {
            	      elems.add(elem);
            	    }

            	    }
            	    break;

            	default :
            	    if ( cnt6 >= 1 ) break loop6;
            	    if (backtracking>0) {failed=true; return ;}
                        EarlyExitException eee =
                            new EarlyExitException(6, input);
                        throw eee;
                }
                cnt6++;
            } while (true);


            match(input, Token.UP, null); if (failed) return ;

            if ( backtracking==0 ) {
              registerBlock("queries",elems,BaseBuilder.BlockType.QUERY);
            }

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return ;
    }
    // $ANTLR end "queryBlock"


    // $ANTLR start "quantConditionalBlock"
    public final void quantConditionalBlock() throws RecognitionException {
        // Expects the shape QUANT_CONDITIONAL_SET(NAME(IDENTIFIER_U) ELEMENTS(item+)). It reads
        // the block name from the single child of NAME and one or more quantified items from
        // ELEMENTS.
        CommonTree id=null;
        Object elem = null;


              List<Object> elems = new ArrayList<Object>();
            
        try {
            {
            match(input,QUANT_CONDITIONAL_SET,FOLLOW_QUANT_CONDITIONAL_SET_in_quantConditionalBlock220); if (failed) return ;

            match(input, Token.DOWN, null); if (failed) return ;
            match(input,NAME,FOLLOW_NAME_in_quantConditionalBlock223); if (failed) return ;

            match(input, Token.DOWN, null); if (failed) return ;
            // The node is captured from LT(1) before match consumes it, so id keeps the name token
            // for registration later on.
            id=(CommonTree)input.LT(1);
            match(input,IDENTIFIER_U,FOLLOW_IDENTIFIER_U_in_quantConditionalBlock227); if (failed) return ;

            match(input, Token.UP, null); if (failed) return ;
            match(input,ELEMENTS,FOLLOW_ELEMENTS_in_quantConditionalBlock235); if (failed) return ;

            match(input, Token.DOWN, null); if (failed) return ;
            int cnt7=0;
            loop7:
            do {
                int alt7=2;
                int LA7_0 = input.LA(1);

                if ( ((LA7_0>=QUANT_CONDITIONAL && LA7_0<=QUANT_FACT)) ) {
                    alt7=1;
                }


                switch (alt7) {
            	case 1 :
            	    {
            	    pushFollow(FOLLOW_quantCondOrFact_in_quantConditionalBlock240);
            	    elem=quantCondOrFact();

            	    _fsp--;
            	    if (failed) return ;
            	    if ( backtracking==0 ) {
            	      elems.add(elem);
            	    }

            	    }
            	    break;

            	default :
            	    if ( cnt7 >= 1 ) break loop7;
            	    if (backtracking>0) {failed=true; return ;}
                        EarlyExitException eee =
                            new EarlyExitException(7, input);
                        throw eee;
                }
                cnt7++;
            } while (true);


            // Two UPs are needed here: the first closes ELEMENTS, the second closes the set node
            // itself.
            match(input, Token.UP, null); if (failed) return ;

            match(input, Token.UP, null); if (failed) return ;

            if ( backtracking==0 ) {
              // The name text, for example A, becomes the key in blockTypes. Reusing it for any
              // later block of any kind throws.
              registerBlock(id.getText(),elems,BaseBuilder.BlockType.QUANT_COND);
            }

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return ;
    }
    // $ANTLR end "quantConditionalBlock"


    // $ANTLR start "conditionalBlock"
    public final void conditionalBlock() throws RecognitionException {
        // Same shape as quantConditionalBlock, but the ELEMENTS children are plain conditionals or
        // facts and the block is registered as COND.
        CommonTree id=null;
        Object elem = null;


              List<Object> elems = new ArrayList<Object>();
            
        try {
            {
            match(input,CONDITIONAL_SET,FOLLOW_CONDITIONAL_SET_in_conditionalBlock267); if (failed) return ;

            match(input, Token.DOWN, null); if (failed) return ;
            match(input,NAME,FOLLOW_NAME_in_conditionalBlock270); if (failed) return ;

            match(input, Token.DOWN, null); if (failed) return ;
            id=(CommonTree)input.LT(1);
            match(input,IDENTIFIER_U,FOLLOW_IDENTIFIER_U_in_conditionalBlock274); if (failed) return ;

            match(input, Token.UP, null); if (failed) return ;
            match(input,ELEMENTS,FOLLOW_ELEMENTS_in_conditionalBlock282); if (failed) return ;

            match(input, Token.DOWN, null); if (failed) return ;
            int cnt8=0;
            loop8:
            do {
                int alt8=2;
                int LA8_0 = input.LA(1);

                if ( ((LA8_0>=CONDITIONAL && LA8_0<=FACT)) ) {
                    alt8=1;
                }


                switch (alt8) {
            	case 1 :
            	    {
            	    pushFollow(FOLLOW_condOrFact_in_conditionalBlock287);
            	    elem=condOrFact();

            	    _fsp--;
            	    if (failed) return ;
            	    if ( backtracking==0 ) {
            	      elems.add(elem);
            	    }

            	    }
            	    break;

            	default :
            	    if ( cnt8 >= 1 ) break loop8;
            	    if (backtracking>0) {failed=true; return ;}
                        EarlyExitException eee =
                            new EarlyExitException(8, input);
                        throw eee;
                }
                cnt8++;
            } while (true);


            match(input, Token.UP, null); if (failed) return ;

            match(input, Token.UP, null); if (failed) return ;

            if ( backtracking==0 ) {
              registerBlock(id.getText(),elems,BaseBuilder.BlockType.COND);
            }

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return ;
    }
    // $ANTLR end "conditionalBlock"


    // $ANTLR start "quantFactBlock"
    public final void quantFactBlock() throws RecognitionException {
        // Same shape again, but only QUANT_FACT children are allowed, and the block is registered
        // as QUANT_FACT. A QUANT_CONDITIONAL child here ends the loop, and the walk then fails at
        // the expected UP.
        CommonTree id=null;
        quantFact_return elem = null;


              List<Object> elems = new ArrayList<Object>();
            
        try {
            {
            match(input,QUANT_FACT_SET,FOLLOW_QUANT_FACT_SET_in_quantFactBlock313); if (failed) return ;

            match(input, Token.DOWN, null); if (failed) return ;
            match(input,NAME,FOLLOW_NAME_in_quantFactBlock316); if (failed) return ;

            match(input, Token.DOWN, null); if (failed) return ;
            id=(CommonTree)input.LT(1);
            match(input,IDENTIFIER_U,FOLLOW_IDENTIFIER_U_in_quantFactBlock320); if (failed) return ;

            match(input, Token.UP, null); if (failed) return ;
            match(input,ELEMENTS,FOLLOW_ELEMENTS_in_quantFactBlock328); if (failed) return ;

            match(input, Token.DOWN, null); if (failed) return ;
            int cnt9=0;
            loop9:
            do {
                int alt9=2;
                int LA9_0 = input.LA(1);

                if ( (LA9_0==QUANT_FACT) ) {
                    alt9=1;
                }


                switch (alt9) {
            	case 1 :
            	    {
            	    pushFollow(FOLLOW_quantFact_in_quantFactBlock333);
            	    elem=quantFact();

            	    _fsp--;
            	    if (failed) return ;
            	    if ( backtracking==0 ) {
            	      // quantFact returns a scope object rather than a bare value, so its value
            	      // field is what gets stored. The other blocks store their rule results
            	      // directly.
            	      elems.add(elem.value);
            	    }

            	    }
            	    break;

            	default :
            	    if ( cnt9 >= 1 ) break loop9;
            	    if (backtracking>0) {failed=true; return ;}
                        EarlyExitException eee =
                            new EarlyExitException(9, input);
                        throw eee;
                }
                cnt9++;
            } while (true);


            match(input, Token.UP, null); if (failed) return ;

            match(input, Token.UP, null); if (failed) return ;

            if ( backtracking==0 ) {
              registerBlock(id.getText(),elems,BaseBuilder.BlockType.QUANT_FACT);
            }

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return ;
    }
    // $ANTLR end "quantFactBlock"


    // $ANTLR start "atomicFactBlock"
    public final void atomicFactBlock() throws RecognitionException {
        // Accepts only ATOMIC_FACT children. Each is reduced to the object built by atom, and the
        // block is registered as ATOM_FACT.
        CommonTree id=null;
        Object elem = null;


              List<Object> elems = new ArrayList<Object>();
            
        try {
            {
            match(input,ATOMIC_FACT_SET,FOLLOW_ATOMIC_FACT_SET_in_atomicFactBlock359); if (failed) return ;

            match(input, Token.DOWN, null); if (failed) return ;
            match(input,NAME,FOLLOW_NAME_in_atomicFactBlock362); if (failed) return ;

            match(input, Token.DOWN, null); if (failed) return ;
            id=(CommonTree)input.LT(1);
            match(input,IDENTIFIER_U,FOLLOW_IDENTIFIER_U_in_atomicFactBlock366); if (failed) return ;

            match(input, Token.UP, null); if (failed) return ;
            match(input,ELEMENTS,FOLLOW_ELEMENTS_in_atomicFactBlock373); if (failed) return ;

            match(input, Token.DOWN, null); if (failed) return ;
            int cnt10=0;
            loop10:
            do {
                int alt10=2;
                int LA10_0 = input.LA(1);

                if ( (LA10_0==ATOMIC_FACT) ) {
                    alt10=1;
                }


                switch (alt10) {
            	case 1 :
            	    {
            	    pushFollow(FOLLOW_atomicFact_in_atomicFactBlock378);
            	    elem=atomicFact();

            	    _fsp--;
            	    if (failed) return ;
            	    if ( backtracking==0 ) {
            	      elems.add(elem);
            	    }

            	    }
            	    break;

            	default :
            	    if ( cnt10 >= 1 ) break loop10;
            	    if (backtracking>0) {failed=true; return ;}
                        EarlyExitException eee =
                            new EarlyExitException(10, input);
                        throw eee;
                }
                cnt10++;
            } while (true);


            match(input, Token.UP, null); if (failed) return ;

            match(input, Token.UP, null); if (failed) return ;

            if ( backtracking==0 ) {
              registerBlock(id.getText(),elems,BaseBuilder.BlockType.ATOM_FACT);
            }

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return ;
    }
    // $ANTLR end "atomicFactBlock"


    // $ANTLR start "batchBlock"
    public final void batchBlock() throws RecognitionException {
        // Collects compiled batch commands from the shape FUNCTION_SET(NAME(IDENTIFIER_U)
        // ELEMENTS(call+)). Each call is type-checked against earlier blocks inside functionCall
        // before the builder compiles it.
        CommonTree id=null;
        Object elem = null;


              List<Object> elems = new ArrayList<Object>();
            
        try {
            {
            match(input,FUNCTION_SET,FOLLOW_FUNCTION_SET_in_batchBlock405); if (failed) return ;

            match(input, Token.DOWN, null); if (failed) return ;
            match(input,NAME,FOLLOW_NAME_in_batchBlock408); if (failed) return ;

            match(input, Token.DOWN, null); if (failed) return ;
            id=(CommonTree)input.LT(1);
            match(input,IDENTIFIER_U,FOLLOW_IDENTIFIER_U_in_batchBlock412); if (failed) return ;

            match(input, Token.UP, null); if (failed) return ;
            match(input,ELEMENTS,FOLLOW_ELEMENTS_in_batchBlock419); if (failed) return ;

            match(input, Token.DOWN, null); if (failed) return ;
            int cnt11=0;
            loop11:
            do {
                int alt11=2;
                int LA11_0 = input.LA(1);

                // The five function node types 25..29 are contiguous, so one range test detects
                // another call.
                if ( ((LA11_0>=QUERY_FUNC && LA11_0<=WHATIF_FUNC)) ) {
                    alt11=1;
                }


                switch (alt11) {
            	case 1 :
            	    {
            	    pushFollow(FOLLOW_functionCall_in_batchBlock424);
            	    elem=functionCall();

            	    _fsp--;
            	    if (failed) return ;
            	    if ( backtracking==0 ) {
            	      elems.add(elem);
            	    }

            	    }
            	    break;

            	default :
            	    if ( cnt11 >= 1 ) break loop11;
            	    if (backtracking>0) {failed=true; return ;}
                        EarlyExitException eee =
                            new EarlyExitException(11, input);
                        throw eee;
                }
                cnt11++;
            } while (true);


            match(input, Token.UP, null); if (failed) return ;

            match(input, Token.UP, null); if (failed) return ;

            if ( backtracking==0 ) {
              // The batch block's own name also goes into blockTypes as BATCH. It therefore shares
              // one name space with the data blocks, and later commands can name it.
              registerBlock(id.getText(),elems,BaseBuilder.BlockType.BATCH);
            }

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return ;
    }
    // $ANTLR end "batchBlock"


    // $ANTLR start "quantCondOrFact"
    public final Object quantCondOrFact() throws RecognitionException {
        // Chooses between a quantified conditional and a quantified fact, and returns the builder
        // object of whichever was walked.
        Object value = null;


        quantConditional_return quantConditional1 = null;

        quantFact_return quantFact2 = null;


        try {
            int alt12=2;
            int LA12_0 = input.LA(1);

            // For QUANT_CONDITIONAL, synpred1 first walks the whole subtree speculatively and
            // rewinds, and the first alternative is chosen only if that trial succeeds. If the
            // node is QUANT_CONDITIONAL but the trial fails, the QUANT_FACT test below also fails
            // and NoViableAltException results.
            if ( (LA12_0==QUANT_CONDITIONAL) && (synpred1()) ) {
                alt12=1;
            }
            else if ( (LA12_0==QUANT_FACT) ) {
                alt12=2;
            }
            else {
                // While nested inside another speculative trial, failure is signalled through
                // failed and a null value instead of an exception.
                if (backtracking>0) {failed=true; return value;}
                NoViableAltException nvae =
                    new NoViableAltException("152:1: quantCondOrFact returns [Object value] : ( ( quantConditional )=> quantConditional | quantFact );", 12, 0, input);

                throw nvae;
            }
            switch (alt12) {
                case 1 :
                    {
                    pushFollow(FOLLOW_quantConditional_in_quantCondOrFact466);
                    quantConditional1=quantConditional();

                    _fsp--;
                    if (failed) return value;
                    if ( backtracking==0 ) {
                       value = quantConditional1.value; 
                    }

                    }
                    break;
                case 2 :
                    {
                    pushFollow(FOLLOW_quantFact_in_quantCondOrFact474);
                    quantFact2=quantFact();

                    _fsp--;
                    if (failed) return value;
                    if ( backtracking==0 ) {
                       value = quantFact2.value; 
                    }

                    }
                    break;

            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return value;
    }
    // $ANTLR end "quantCondOrFact"


    // $ANTLR start "condOrFact"
    public final Object condOrFact() throws RecognitionException {
        // Same choice for unquantified items. The synpred2 trial walks a CONDITIONAL subtree
        // before committing to it, while FACT is taken on the node type alone.
        Object value = null;


        Object conditional3 = null;

        Object fact4 = null;


        try {
            int alt13=2;
            int LA13_0 = input.LA(1);

            if ( (LA13_0==CONDITIONAL) && (synpred2()) ) {
                alt13=1;
            }
            else if ( (LA13_0==FACT) ) {
                alt13=2;
            }
            else {
                if (backtracking>0) {failed=true; return value;}
                NoViableAltException nvae =
                    new NoViableAltException("163:1: condOrFact returns [Object value] : ( ( conditional )=> conditional | fact );", 13, 0, input);

                throw nvae;
            }
            switch (alt13) {
                case 1 :
                    {
                    pushFollow(FOLLOW_conditional_in_condOrFact497);
                    conditional3=conditional();

                    _fsp--;
                    if (failed) return value;
                    if ( backtracking==0 ) {
                       value = conditional3; 
                    }

                    }
                    break;
                case 2 :
                    {
                    pushFollow(FOLLOW_fact_in_condOrFact504);
                    fact4=fact();

                    _fsp--;
                    if (failed) return value;
                    if ( backtracking==0 ) {
                       value = fact4; 
                    }

                    }
                    break;

            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return value;
    }
    // $ANTLR end "condOrFact"


    // $ANTLR start "varDeclaration"
    public final void varDeclaration() throws RecognitionException {
        // Declares one variable. MULTI_VALUE_VAR(IDENTIFIER_L(value+)) carries its value list as
        // children of the name node, while BINARY_VAR(IDENTIFIER_L) has no values.
        CommonTree id=null;
        ArrayList<String> valueList6 = null;


        try {
            int alt14=2;
            int LA14_0 = input.LA(1);

            if ( (LA14_0==MULTI_VALUE_VAR) ) {
                alt14=1;
            }
            else if ( (LA14_0==BINARY_VAR) ) {
                alt14=2;
            }
            else {
                if (backtracking>0) {failed=true; return ;}
                NoViableAltException nvae =
                    new NoViableAltException("168:1: varDeclaration : ( ^( MULTI_VALUE_VAR ^( IDENTIFIER_L valueList ) ) | ^( BINARY_VAR IDENTIFIER_L ) );", 14, 0, input);

                throw nvae;
            }
            switch (alt14) {
                case 1 :
                    {
                    match(input,MULTI_VALUE_VAR,FOLLOW_MULTI_VALUE_VAR_in_varDeclaration518); if (failed) return ;

                    match(input, Token.DOWN, null); if (failed) return ;
                    id=(CommonTree)input.LT(1);
                    match(input,IDENTIFIER_L,FOLLOW_IDENTIFIER_L_in_varDeclaration521); if (failed) return ;

                    // The values hang below the identifier node, so a second DOWN is needed before
                    // valueList, and two UPs after it.
                    match(input, Token.DOWN, null); if (failed) return ;
                    pushFollow(FOLLOW_valueList_in_varDeclaration523);
                    valueList6=valueList();

                    _fsp--;
                    if (failed) return ;

                    match(input, Token.UP, null); if (failed) return ;

                    match(input, Token.UP, null); if (failed) return ;
                    if ( backtracking==0 ) {

                      // Names are unique across both kinds, so declaring color once as binary and
                      // again as multi-valued fails. The error reports the name's line and column.
                      if (varSymbols.contains(id.getText())) {
                        throw new RuntimeException("Die Variable '" + id.getText() + "' ist bereits definiert " +
                                                   "(Zeile " + id.getLine() + ":" + id.getCharPositionInLine() + ")");
                      }
                      // The name is added before the values are checked, so on a repeated value
                      // the name is already recorded when the exception leaves.
                      varSymbols.add(id.getText());
                      ArrayList<String> vList = new ArrayList<String>();
                      // Values must be distinct within one variable: for the values red, green,
                      // red, the third one triggers the error. The message reports the
                      // identifier's position, not the position of the repeated value.
                      for (String value : valueList6) {
                        if (vList.contains(value)) {
                          throw new RuntimeException("Der Wert '" + value + "' ist bereits definiert " +
                                                     "(Zeile " + id.getLine() + ":" + id.getCharPositionInLine() + ")");
                        }
                        vList.add(value);
                      }
                      // The same list object goes into varValues and to the builder.
                      varValues.put(id.getText(), vList);
                      builder.registerVariable(id.getText(), vList);
                    }

                    }
                    break;
                case 2 :
                    {
                    match(input,BINARY_VAR,FOLLOW_BINARY_VAR_in_varDeclaration536); if (failed) return ;

                    match(input, Token.DOWN, null); if (failed) return ;
                    id=(CommonTree)input.LT(1);
                    match(input,IDENTIFIER_L,FOLLOW_IDENTIFIER_L_in_varDeclaration538); if (failed) return ;

                    match(input, Token.UP, null); if (failed) return ;
                    if ( backtracking==0 ) {

                      if (varSymbols.contains(id.getText())) {
                        throw new RuntimeException("Die Variable '" + id.getText() + "' ist bereits definiert " +
                                                   "(Zeile " + id.getLine() + ":" + id.getCharPositionInLine() + ")");
                      }
                      // Binary variables get no varValues entry, and atom relies on that absence
                      // to reject name=value for them.
                      varSymbols.add(id.getText());
                      builder.registerBinaryVariable(id.getText());
                    }

                    }
                    break;

            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return ;
    }
    // $ANTLR end "varDeclaration"


    // $ANTLR start "valueList"
    public final ArrayList<String> valueList() throws RecognitionException {
        ArrayList<String> list = null;


        varValue_return varValue5 = null;


         
          // The list is created before the try, so even after a recovered error a non-null list is
          // returned, possibly holding only the values read so far.
          list = new ArrayList<String>();

        try {
            {
            int cnt15=0;
            loop15:
            do {
                int alt15=2;
                int LA15_0 = input.LA(1);

                if ( (LA15_0==VAR_VALUE) ) {
                    alt15=1;
                }


                switch (alt15) {
            	case 1 :
            	    {
            	    pushFollow(FOLLOW_varValue_in_valueList572);
            	    varValue5=varValue();

            	    _fsp--;
            	    if (failed) return list;
            	    if ( backtracking==0 ) {
            	      // Only the value text is kept. The line and position that varValue also
            	      // returns are dropped here.
            	      list.add(varValue5.str);
            	    }

            	    }
            	    break;

            	default :
            	    // At least one value is required, so a multi-valued variable with no values
            	    // raises EarlyExitException.
            	    if ( cnt15 >= 1 ) break loop15;
            	    if (backtracking>0) {failed=true; return list;}
                        EarlyExitException eee =
                            new EarlyExitException(15, input);
                        throw eee;
                }
                cnt15++;
            } while (true);


            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return list;
    }
    // $ANTLR end "valueList"

    public static class varValue_return extends TreeRuleReturnScope {
        /**
         * str is the value's text. line and pos locate it in the source, and atom uses them in its
         * error about an undefined value.
         */
        public String str;
        public int line;
        public int pos;
    };

    // $ANTLR start "varValue"
    public final varValue_return varValue() throws RecognitionException {
        // retval.start records the VAR_VALUE node so that atom can recover the source tokens it
        // spans.
        varValue_return retval = new varValue_return();
        retval.start = input.LT(1);

        CommonTree value=null;

        try {
            int alt16=2;
            int LA16_0 = input.LA(1);

            // Both alternatives begin with VAR_VALUE followed by DOWN, so the third node decides:
            // IDENTIFIER_L selects the first alternative and DIGITS the second. For example,
            // VAR_VALUE(3) gives alt16 = 2.
            if ( (LA16_0==VAR_VALUE) ) {
                int LA16_1 = input.LA(2);

                if ( (LA16_1==DOWN) ) {
                    int LA16_2 = input.LA(3);

                    if ( (LA16_2==IDENTIFIER_L) ) {
                        alt16=1;
                    }
                    else if ( (LA16_2==DIGITS) ) {
                        alt16=2;
                    }
                    else {
                        if (backtracking>0) {failed=true; return retval;}
                        NoViableAltException nvae =
                            new NoViableAltException("226:4: ( ^( VAR_VALUE value= IDENTIFIER_L ) | ^( VAR_VALUE value= DIGITS ) )", 16, 2, input);

                        throw nvae;
                    }
                }
                else {
                    if (backtracking>0) {failed=true; return retval;}
                    NoViableAltException nvae =
                        new NoViableAltException("226:4: ( ^( VAR_VALUE value= IDENTIFIER_L ) | ^( VAR_VALUE value= DIGITS ) )", 16, 1, input);

                    throw nvae;
                }
            }
            else {
                if (backtracking>0) {failed=true; return retval;}
                NoViableAltException nvae =
                    new NoViableAltException("226:4: ( ^( VAR_VALUE value= IDENTIFIER_L ) | ^( VAR_VALUE value= DIGITS ) )", 16, 0, input);

                throw nvae;
            }
            switch (alt16) {
                case 1 :
                    {
                    match(input,VAR_VALUE,FOLLOW_VAR_VALUE_in_varValue600); if (failed) return retval;

                    match(input, Token.DOWN, null); if (failed) return retval;
                    value=(CommonTree)input.LT(1);
                    match(input,IDENTIFIER_L,FOLLOW_IDENTIFIER_L_in_varValue604); if (failed) return retval;

                    match(input, Token.UP, null); if (failed) return retval;

                    }
                    break;
                case 2 :
                    {
                    match(input,VAR_VALUE,FOLLOW_VAR_VALUE_in_varValue611); if (failed) return retval;

                    match(input, Token.DOWN, null); if (failed) return retval;
                    value=(CommonTree)input.LT(1);
                    match(input,DIGITS,FOLLOW_DIGITS_in_varValue615); if (failed) return retval;

                    match(input, Token.UP, null); if (failed) return retval;

                    }
                    break;

            }
            // Both alternatives set value, so after either match the same three fields are filled.
            // The text is copied into a new String.
            if ( backtracking==0 ) {
               retval.str = new String(value.getText()); 
                retval.line = value.getLine();
                retval.pos = value.getCharPositionInLine();
            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return retval;
    }
    // $ANTLR end "varValue"


    // $ANTLR start "functionCall"
    public final Object functionCall() throws RecognitionException {
        // Walks one batch command node and returns whatever builder.compileBatchCommand produces
        // for it. On a speculative pass, or after a recovered error, it returns null.
        Object value = null;


        CommonTree arg=null;
        CommonTree arg1=null;
        CommonTree arg2=null;
        BaseBuilder.FncType f = null;

        BaseBuilder.FncType f1 = null;

        BaseBuilder.FncType f2 = null;


        try {
            int alt17=3;
            switch ( input.LA(1) ) {
            case QUERY_FUNC:
                {
                // QUERY_FUNC may be nullary or unary, so the second node decides. DOWN means it
                // has an argument child; UP or another function node means it stands alone, as in
                // ELEMENTS(QUERY_FUNC REVISION_FUNC(A)).
                int LA17_1 = input.LA(2);

                if ( (LA17_1==DOWN) ) {
                    alt17=2;
                }
                else if ( (LA17_1==UP||(LA17_1>=QUERY_FUNC && LA17_1<=WHATIF_FUNC)) ) {
                    alt17=1;
                }
                else {
                    if (backtracking>0) {failed=true; return value;}
                    NoViableAltException nvae =
                        new NoViableAltException("246:1: functionCall returns [Object value] : (f= nullaryFunction | ^(f1= unaryFunction arg= IDENTIFIER_U ) | ^(f2= binaryFunction arg1= IDENTIFIER_U arg2= IDENTIFIER_U ) );", 17, 1, input);

                    throw nvae;
                }
                }
                break;
            // Revision and update always take exactly one argument, while diagnosis and what-if
            // always take two.
            case REVISION_FUNC:
            case UPDATE_FUNC:
                {
                alt17=2;
                }
                break;
            case DIAGNOSIS_FUNC:
            case WHATIF_FUNC:
                {
                alt17=3;
                }
                break;
            default:
                if (backtracking>0) {failed=true; return value;}
                NoViableAltException nvae =
                    new NoViableAltException("246:1: functionCall returns [Object value] : (f= nullaryFunction | ^(f1= unaryFunction arg= IDENTIFIER_U ) | ^(f2= binaryFunction arg1= IDENTIFIER_U arg2= IDENTIFIER_U ) );", 17, 0, input);

                throw nvae;
            }

            switch (alt17) {
                case 1 :
                    {
                    pushFollow(FOLLOW_nullaryFunction_in_functionCall650);
                    f=nullaryFunction();

                    _fsp--;
                    if (failed) return value;
                    if ( backtracking==0 ) {
                      // A nullary command has no arguments, so no datatype check is needed before
                      // compiling it.
                      value = builder.compileBatchCommand(f);
                    }

                    }
                    break;
                case 2 :
                    {
                    pushFollow(FOLLOW_unaryFunction_in_functionCall662);
                    f1=unaryFunction();

                    _fsp--;
                    if (failed) return value;

                    // unaryFunction consumed only the function node, so its argument child is
                    // entered here.
                    match(input, Token.DOWN, null); if (failed) return value;
                    arg=(CommonTree)input.LT(1);
                    match(input,IDENTIFIER_U,FOLLOW_IDENTIFIER_U_in_functionCall666); if (failed) return value;

                    match(input, Token.UP, null); if (failed) return value;
                    if ( backtracking==0 ) {

                      // The check must come before compilation. It throws before the builder sees
                      // a name that is undefined or of a type the function rejects.
                      checkDatatypes(f1, arg.getText());
                      value = builder.compileBatchCommand(f1, arg.getText());
                    }

                    }
                    break;
                case 3 :
                    {
                    pushFollow(FOLLOW_binaryFunction_in_functionCall679);
                    f2=binaryFunction();

                    _fsp--;
                    if (failed) return value;

                    match(input, Token.DOWN, null); if (failed) return value;
                    arg1=(CommonTree)input.LT(1);
                    match(input,IDENTIFIER_U,FOLLOW_IDENTIFIER_U_in_functionCall683); if (failed) return value;
                    arg2=(CommonTree)input.LT(1);
                    match(input,IDENTIFIER_U,FOLLOW_IDENTIFIER_U_in_functionCall687); if (failed) return value;

                    match(input, Token.UP, null); if (failed) return value;
                    if ( backtracking==0 ) {

                      // Arguments keep their source order. For example, DIAGNOSIS_FUNC(A B) is
                      // checked and compiled with A first and B second.
                      checkDatatypes(f2, arg1.getText(), arg2.getText());
                      value = builder.compileBatchCommand(f2, arg1.getText(), arg2.getText());
                    }

                    }
                    break;

            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return value;
    }
    // $ANTLR end "functionCall"


    // $ANTLR start "nullaryFunction"
    public final BaseBuilder.FncType nullaryFunction() throws RecognitionException {
        // Maps a bare QUERY_FUNC node to FncType.QUERY. fnc stays null while backtracking, since
        // the assignment is skipped.
        BaseBuilder.FncType fnc = null;


        try {
            {
            match(input,QUERY_FUNC,FOLLOW_QUERY_FUNC_in_nullaryFunction707); if (failed) return fnc;
            if ( backtracking==0 ) {
               fnc = BaseBuilder.FncType.QUERY; 
            }

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return fnc;
    }
    // $ANTLR end "nullaryFunction"


    // $ANTLR start "unaryFunction"
    public final BaseBuilder.FncType unaryFunction() throws RecognitionException {
        // Maps QUERY_FUNC, REVISION_FUNC and UPDATE_FUNC to QUERY, REVISE and UPDATE. It matches
        // only the function node itself and leaves its children to functionCall.
        BaseBuilder.FncType fnc = null;


        try {
            int alt18=3;
            switch ( input.LA(1) ) {
            case QUERY_FUNC:
                {
                alt18=1;
                }
                break;
            case REVISION_FUNC:
                {
                alt18=2;
                }
                break;
            case UPDATE_FUNC:
                {
                alt18=3;
                }
                break;
            default:
                if (backtracking>0) {failed=true; return fnc;}
                NoViableAltException nvae =
                    new NoViableAltException("267:1: unaryFunction returns [BaseBuilder.FncType fnc] : ( QUERY_FUNC | REVISION_FUNC | UPDATE_FUNC );", 18, 0, input);

                throw nvae;
            }

            switch (alt18) {
                case 1 :
                    {
                    match(input,QUERY_FUNC,FOLLOW_QUERY_FUNC_in_unaryFunction724); if (failed) return fnc;
                    if ( backtracking==0 ) {
                       fnc = BaseBuilder.FncType.QUERY; 
                    }

                    }
                    break;
                case 2 :
                    {
                    match(input,REVISION_FUNC,FOLLOW_REVISION_FUNC_in_unaryFunction731); if (failed) return fnc;
                    if ( backtracking==0 ) {
                       fnc = BaseBuilder.FncType.REVISE; 
                    }

                    }
                    break;
                case 3 :
                    {
                    match(input,UPDATE_FUNC,FOLLOW_UPDATE_FUNC_in_unaryFunction738); if (failed) return fnc;
                    if ( backtracking==0 ) {
                       fnc = BaseBuilder.FncType.UPDATE; 
                    }

                    }
                    break;

            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return fnc;
    }
    // $ANTLR end "unaryFunction"


    // $ANTLR start "binaryFunction"
    public final BaseBuilder.FncType binaryFunction() throws RecognitionException {
        // Maps DIAGNOSIS_FUNC to DIAGNOSIS and WHATIF_FUNC to WHATIF, matching only the function
        // node. Any other node raises NoViableAltException, or sets failed while backtracking.
        BaseBuilder.FncType fnc = null;


        try {
            int alt19=2;
            int LA19_0 = input.LA(1);

            if ( (LA19_0==DIAGNOSIS_FUNC) ) {
                alt19=1;
            }
            else if ( (LA19_0==WHATIF_FUNC) ) {
                alt19=2;
            }
            else {
                if (backtracking>0) {failed=true; return fnc;}
                NoViableAltException nvae =
                    new NoViableAltException("273:1: binaryFunction returns [BaseBuilder.FncType fnc] : ( DIAGNOSIS_FUNC | WHATIF_FUNC );", 19, 0, input);

                throw nvae;
            }
            switch (alt19) {
                case 1 :
                    {
                    match(input,DIAGNOSIS_FUNC,FOLLOW_DIAGNOSIS_FUNC_in_binaryFunction756); if (failed) return fnc;
                    if ( backtracking==0 ) {
                       fnc = BaseBuilder.FncType.DIAGNOSIS; 
                    }

                    }
                    break;
                case 2 :
                    {
                    match(input,WHATIF_FUNC,FOLLOW_WHATIF_FUNC_in_binaryFunction763); if (failed) return fnc;
                    if ( backtracking==0 ) {
                       fnc = BaseBuilder.FncType.WHATIF; 
                    }

                    }
                    break;

            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return fnc;
    }
    // $ANTLR end "binaryFunction"

    public static class quantConditional_return extends TreeRuleReturnScope {
        /**
         * The builder's result for the valued conditional; it stays null on a speculative pass.
         */
        public Object value;
    };

    // $ANTLR start "quantConditional"
    public final quantConditional_return quantConditional() throws RecognitionException {
        // Walks QUANT_CONDITIONAL(conditional probability), in that child order, and asks the
        // builder to attach the probability to the conditional. For example, a PROBABILITY child
        // with the text 0.9 yields addValuation(cond, 0.9).
        quantConditional_return retval = new quantConditional_return();
        retval.start = input.LT(1);

        Object conditional8 = null;

        double probStructure9 = 0.0;


        try {
            {
            match(input,QUANT_CONDITIONAL,FOLLOW_QUANT_CONDITIONAL_in_quantConditional791); if (failed) return retval;

            match(input, Token.DOWN, null); if (failed) return retval;
            pushFollow(FOLLOW_conditional_in_quantConditional793);
            conditional8=conditional();

            _fsp--;
            if (failed) return retval;
            pushFollow(FOLLOW_probStructure_in_quantConditional795);
            probStructure9=probStructure();

            _fsp--;
            if (failed) return retval;

            match(input, Token.UP, null); if (failed) return retval;
            // The builder is called only on the real pass. During synpred1's trial, this rule
            // walks the same nodes without building anything, so no valuation is added twice.
            if ( backtracking==0 ) {

                retval.value = builder.addValuation(conditional8, probStructure9);
            }

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return retval;
    }
    // $ANTLR end "quantConditional"

    public static class quantFact_return extends TreeRuleReturnScope {
        public Object value;
    };

    // $ANTLR start "quantFact"
    public final quantFact_return quantFact() throws RecognitionException {
        // Same as quantConditional, but the first child is a FACT. The fact's formula gets the
        // probability through the same addValuation call.
        quantFact_return retval = new quantFact_return();
        retval.start = input.LT(1);

        Object fact10 = null;

        double probStructure11 = 0.0;


        try {
            {
            match(input,QUANT_FACT,FOLLOW_QUANT_FACT_in_quantFact815); if (failed) return retval;

            match(input, Token.DOWN, null); if (failed) return retval;
            pushFollow(FOLLOW_fact_in_quantFact817);
            fact10=fact();

            _fsp--;
            if (failed) return retval;
            pushFollow(FOLLOW_probStructure_in_quantFact819);
            probStructure11=probStructure();

            _fsp--;
            if (failed) return retval;

            match(input, Token.UP, null); if (failed) return retval;
            if ( backtracking==0 ) {

              retval.value = builder.addValuation(fact10, probStructure11);
            }

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return retval;
    }
    // $ANTLR end "quantFact"


    // $ANTLR start "conditional"
    public final Object conditional() throws RecognitionException {
        // The tree stores CONCLUSION before PREMISE, and makeConditional receives them in that
        // same order, conclusion first. Swapping the two arguments would invert every conditional.
        Object value = null;


        Object conc = null;

        Object prem = null;


        try {
            {
            match(input,CONDITIONAL,FOLLOW_CONDITIONAL_in_conditional839); if (failed) return value;

            match(input, Token.DOWN, null); if (failed) return value;
            match(input,CONCLUSION,FOLLOW_CONCLUSION_in_conditional842); if (failed) return value;

            match(input, Token.DOWN, null); if (failed) return value;
            pushFollow(FOLLOW_formula_in_conditional846);
            conc=formula();

            _fsp--;
            if (failed) return value;

            match(input, Token.UP, null); if (failed) return value;
            match(input,PREMISE,FOLLOW_PREMISE_in_conditional850); if (failed) return value;

            match(input, Token.DOWN, null); if (failed) return value;
            pushFollow(FOLLOW_formula_in_conditional854);
            prem=formula();

            _fsp--;
            if (failed) return value;

            match(input, Token.UP, null); if (failed) return value;

            match(input, Token.UP, null); if (failed) return value;
            if ( backtracking==0 ) {

              value = builder.makeConditional(conc, prem);
            }

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return value;
    }
    // $ANTLR end "conditional"


    // $ANTLR start "fact"
    public final Object fact() throws RecognitionException {
        // A fact is just its conclusion formula. No builder call wraps it, so the formula object
        // itself is returned.
        Object value = null;


        Object formula12 = null;


        try {
            {
            match(input,FACT,FOLLOW_FACT_in_fact876); if (failed) return value;

            match(input, Token.DOWN, null); if (failed) return value;
            match(input,CONCLUSION,FOLLOW_CONCLUSION_in_fact879); if (failed) return value;

            match(input, Token.DOWN, null); if (failed) return value;
            pushFollow(FOLLOW_formula_in_fact881);
            formula12=formula();

            _fsp--;
            if (failed) return value;

            match(input, Token.UP, null); if (failed) return value;

            match(input, Token.UP, null); if (failed) return value;
            if ( backtracking==0 ) {

              value = formula12;
            }

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return value;
    }
    // $ANTLR end "fact"


    // $ANTLR start "atomicFact"
    public final Object atomicFact() throws RecognitionException {
        // An atomic fact is exactly one atom, so the atom's object is returned unchanged.
        Object value = null;


        Object atom13 = null;


        try {
            {
            match(input,ATOMIC_FACT,FOLLOW_ATOMIC_FACT_in_atomicFact903); if (failed) return value;

            match(input, Token.DOWN, null); if (failed) return value;
            pushFollow(FOLLOW_atom_in_atomicFact905);
            atom13=atom();

            _fsp--;
            if (failed) return value;

            match(input, Token.UP, null); if (failed) return value;
            if ( backtracking==0 ) {

              value = atom13;
            }

            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return value;
    }
    // $ANTLR end "atomicFact"


    // $ANTLR start "probStructure"
    public final double probStructure() throws RecognitionException {
        // Reads PROBABILITY(POSITIVE_REAL) or PROBABILITY(DIGITS), looking three nodes ahead at
        // the child's type. Both texts are parsed with Double.parseDouble, so 0.25 gives 0.25 and
        // 1 gives 1.0. A NumberFormatException from parseDouble is not a RecognitionException, so
        // the catch below does not handle it.
        double value = 0.0;


        CommonTree POSITIVE_REAL14=null;
        CommonTree DIGITS15=null;

        try {
            int alt20=2;
            int LA20_0 = input.LA(1);

            if ( (LA20_0==PROBABILITY) ) {
                int LA20_1 = input.LA(2);

                if ( (LA20_1==DOWN) ) {
                    int LA20_2 = input.LA(3);

                    if ( (LA20_2==POSITIVE_REAL) ) {
                        alt20=1;
                    }
                    else if ( (LA20_2==DIGITS) ) {
                        alt20=2;
                    }
                    else {
                        // While backtracking, every failure returns the initial 0.0 with failed
                        // set, rather than throwing.
                        if (backtracking>0) {failed=true; return value;}
                        NoViableAltException nvae =
                            new NoViableAltException("313:1: probStructure returns [double value] : ( ^( PROBABILITY POSITIVE_REAL ) | ^( PROBABILITY DIGITS ) );", 20, 2, input);

                        throw nvae;
                    }
                }
                else {
                    if (backtracking>0) {failed=true; return value;}
                    NoViableAltException nvae =
                        new NoViableAltException("313:1: probStructure returns [double value] : ( ^( PROBABILITY POSITIVE_REAL ) | ^( PROBABILITY DIGITS ) );", 20, 1, input);

                    throw nvae;
                }
            }
            else {
                if (backtracking>0) {failed=true; return value;}
                NoViableAltException nvae =
                    new NoViableAltException("313:1: probStructure returns [double value] : ( ^( PROBABILITY POSITIVE_REAL ) | ^( PROBABILITY DIGITS ) );", 20, 0, input);

                throw nvae;
            }
            switch (alt20) {
                case 1 :
                    {
                    match(input,PROBABILITY,FOLLOW_PROBABILITY_in_probStructure927); if (failed) return value;

                    match(input, Token.DOWN, null); if (failed) return value;
                    POSITIVE_REAL14=(CommonTree)input.LT(1);
                    match(input,POSITIVE_REAL,FOLLOW_POSITIVE_REAL_in_probStructure929); if (failed) return value;

                    match(input, Token.UP, null); if (failed) return value;
                    if ( backtracking==0 ) {
                       value = Double.parseDouble(POSITIVE_REAL14.getText()); 
                    }

                    }
                    break;
                case 2 :
                    {
                    match(input,PROBABILITY,FOLLOW_PROBABILITY_in_probStructure938); if (failed) return value;

                    match(input, Token.DOWN, null); if (failed) return value;
                    DIGITS15=(CommonTree)input.LT(1);
                    match(input,DIGITS,FOLLOW_DIGITS_in_probStructure940); if (failed) return value;

                    match(input, Token.UP, null); if (failed) return value;
                    if ( backtracking==0 ) {
                       value = Double.parseDouble(DIGITS15.getText()); 
                    }

                    }
                    break;

            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return value;
    }
    // $ANTLR end "probStructure"


    // $ANTLR start "formula"
    public final Object formula() throws RecognitionException {
        // Recursively builds a formula from prefix operator nodes whose types are the literal
        // operator tokens in tokenNames: 69 is <=>, 70 is =>, 71 is ;, 62 is , and 72 is !.
        // Anything that starts with an identifier, TRUE, FALSE or = (73) is an atom.
        Object value = null;


        Object o1 = null;

        Object o2 = null;

        Object o = null;

        Object atom16 = null;


        try {
            int alt21=6;
            switch ( input.LA(1) ) {
            case 69:
                {
                alt21=1;
                }
                break;
            case 70:
                {
                alt21=2;
                }
                break;
            case 71:
                {
                alt21=3;
                }
                break;
            case 62:
                {
                alt21=4;
                }
                break;
            case 72:
                {
                alt21=5;
                }
                break;
            case IDENTIFIER_L:
            case TRUE:
            case FALSE:
            case 73:
                {
                alt21=6;
                }
                break;
            default:
                if (backtracking>0) {failed=true; return value;}
                NoViableAltException nvae =
                    new NoViableAltException("327:1: formula returns [Object value] : ( ^( '<=>' o1= formula o2= formula ) | ^( '=>' o1= formula o2= formula ) | ^( ';' o1= formula o2= formula ) | ^( ',' o1= formula o2= formula ) | ^( '!' o= formula ) | atom );", 21, 0, input);

                throw nvae;
            }

            switch (alt21) {
                case 1 :
                    {
                    match(input,69,FOLLOW_69_in_formula968); if (failed) return value;

                    match(input, Token.DOWN, null); if (failed) return value;
                    // Both operands are walked before the builder is called, so nested formulas
                    // are built bottom-up. For <=>(a ,(b c)), the and of b and c is built before
                    // equivOperation runs.
                    pushFollow(FOLLOW_formula_in_formula974);
                    o1=formula();

                    _fsp--;
                    if (failed) return value;
                    pushFollow(FOLLOW_formula_in_formula980);
                    o2=formula();

                    _fsp--;
                    if (failed) return value;

                    match(input, Token.UP, null); if (failed) return value;
                    if ( backtracking==0 ) {

                      value = builder.equivOperation(o1, o2);
                    }

                    }
                    break;
                case 2 :
                    {
                    match(input,70,FOLLOW_70_in_formula989); if (failed) return value;

                    match(input, Token.DOWN, null); if (failed) return value;
                    pushFollow(FOLLOW_formula_in_formula995);
                    o1=formula();

                    _fsp--;
                    if (failed) return value;
                    pushFollow(FOLLOW_formula_in_formula1001);
                    o2=formula();

                    _fsp--;
                    if (failed) return value;

                    match(input, Token.UP, null); if (failed) return value;
                    if ( backtracking==0 ) {

                      // Implication is rewritten as a disjunction: a => b becomes or(not(a), b),
                      // so the builder needs no separate implication operation. Only the left
                      // child is negated, so operand order matters here.
                      value = builder.orOperation(builder.notOperation(o1), o2);
                    }

                    }
                    break;
                case 3 :
                    {
                    match(input,71,FOLLOW_71_in_formula1010); if (failed) return value;

                    match(input, Token.DOWN, null); if (failed) return value;
                    pushFollow(FOLLOW_formula_in_formula1016);
                    o1=formula();

                    _fsp--;
                    if (failed) return value;
                    pushFollow(FOLLOW_formula_in_formula1022);
                    o2=formula();

                    _fsp--;
                    if (failed) return value;

                    match(input, Token.UP, null); if (failed) return value;
                    if ( backtracking==0 ) {

                      // ';' nodes become disjunctions of their two children, left child first.
                      value = builder.orOperation(o1, o2);
                    }

                    }
                    break;
                case 4 :
                    {
                    match(input,62,FOLLOW_62_in_formula1031); if (failed) return value;

                    match(input, Token.DOWN, null); if (failed) return value;
                    pushFollow(FOLLOW_formula_in_formula1037);
                    o1=formula();

                    _fsp--;
                    if (failed) return value;
                    pushFollow(FOLLOW_formula_in_formula1043);
                    o2=formula();

                    _fsp--;
                    if (failed) return value;

                    match(input, Token.UP, null); if (failed) return value;
                    if ( backtracking==0 ) {

                      // ',' nodes become conjunctions: ,(a b) gives andOperation(a, b).
                      value = builder.andOperation(o1, o2);
                    }

                    }
                    break;
                case 5 :
                    {
                    match(input,72,FOLLOW_72_in_formula1052); if (failed) return value;

                    match(input, Token.DOWN, null); if (failed) return value;
                    pushFollow(FOLLOW_formula_in_formula1058);
                    o=formula();

                    _fsp--;
                    if (failed) return value;

                    match(input, Token.UP, null); if (failed) return value;
                    if ( backtracking==0 ) {

                      // '!' has exactly one child, so only one nested formula is walked before
                      // negating it.
                      value = builder.notOperation(o);
                    }

                    }
                    break;
                case 6 :
                    {
                    pushFollow(FOLLOW_atom_in_formula1066);
                    atom16=atom();

                    _fsp--;
                    if (failed) return value;
                    if ( backtracking==0 ) {

                      value = atom16;
                    }

                    }
                    break;

            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return value;
    }
    // $ANTLR end "formula"


    // $ANTLR start "atom"
    public final Object atom() throws RecognitionException {
        // Builds the smallest formulas: name=value for multi-valued variables, a bare name for
        // binary ones, and the constants TRUE and FALSE. Names are validated against the
        // declarations collected by varDeclaration.
        Object value = null;


        CommonTree id=null;
        CommonTree id1=null;
        varValue_return varValue18 = null;


        try {
            int alt22=4;
            switch ( input.LA(1) ) {
            case 73:
                {
                alt22=1;
                }
                break;
            case IDENTIFIER_L:
                {
                alt22=2;
                }
                break;
            case TRUE:
                {
                alt22=3;
                }
                break;
            case FALSE:
                {
                alt22=4;
                }
                break;
            default:
                if (backtracking>0) {failed=true; return value;}
                NoViableAltException nvae =
                    new NoViableAltException("336:1: atom returns [Object value] : ( ^( '=' IDENTIFIER_L varValue ) | IDENTIFIER_L | TRUE | FALSE );", 22, 0, input);

                throw nvae;
            }

            switch (alt22) {
                case 1 :
                    {
                    // For =(IDENTIFIER_L varValue), the name is checked in three steps: declared
                    // at all, multi-valued (it has a varValues entry), and the value is among its
                    // declared values. With color declared as red, green, the atom color=blue
                    // fails at the third step and reports the value's own line and column.
                    match(input,73,FOLLOW_73_in_atom1083); if (failed) return value;

                    match(input, Token.DOWN, null); if (failed) return value;
                    id=(CommonTree)input.LT(1);
                    match(input,IDENTIFIER_L,FOLLOW_IDENTIFIER_L_in_atom1085); if (failed) return value;
                    pushFollow(FOLLOW_varValue_in_atom1087);
                    varValue18=varValue();

                    _fsp--;
                    if (failed) return value;

                    match(input, Token.UP, null); if (failed) return value;
                    if ( backtracking==0 ) {

                      if (!varSymbols.contains(id.getText())) {
                        throw new RuntimeException("Die Variable '" + id.getText() + "' ist nicht definiert " +
                                                   "(Zeile " + id.getLine() + ":" + id.getCharPositionInLine() + ")");
                      }
                      if (!varValues.containsKey(id.getText())) {
                        throw new RuntimeException("Die Variable '" + id.getText() + "' ist nicht mehrwertig " +
                                                   "(Zeile " + id.getLine() + ":" + id.getCharPositionInLine() + ")");
                      }
                      // The value text is rebuilt from the token stream, spanning the first to the
                      // last source token recorded for the VAR_VALUE node. That text is then
                      // compared with the strings stored by valueList.
                      if (!varValues.get(id.getText()).contains(input.getTokenStream().toString(
                                                     input.getTreeAdaptor().getTokenStartIndex(varValue18.start),
                                                     input.getTreeAdaptor().getTokenStopIndex(varValue18.start)))) {
                        throw new RuntimeException("Der Wert '" + input.getTokenStream().toString(
                                                     input.getTreeAdaptor().getTokenStartIndex(varValue18.start),
                                                     input.getTreeAdaptor().getTokenStopIndex(varValue18.start)) +
                                                   "' ist fuer die Variable '" + id.getText() + "' nicht definiert " +
                                                   "(Zeile " + varValue18.line + ":" + varValue18.pos + ")");
                      }
                      // The builder receives the variable name and the same rebuilt value text
                      // that passed the check.
                      value = builder.makeAtomicFact(id.getText(), input.getTokenStream().toString(
                                                     input.getTreeAdaptor().getTokenStartIndex(varValue18.start),
                                                     input.getTreeAdaptor().getTokenStopIndex(varValue18.start)));
                    }

                    }
                    break;
                case 2 :
                    {
                    // A bare IDENTIFIER_L is checked only for being declared, then the builder
                    // makes a binary atomic fact from it.
                    id1=(CommonTree)input.LT(1);
                    match(input,IDENTIFIER_L,FOLLOW_IDENTIFIER_L_in_atom1098); if (failed) return value;
                    if ( backtracking==0 ) {

                      if (!varSymbols.contains(id1.getText())) {
                        throw new RuntimeException("Die Variable '" + id1.getText() + "' ist nicht definiert " +
                                                   "(Zeile " + id1.getLine() + ":" + id1.getCharPositionInLine() + ")");
                      }
                      value = builder.makeAtomicBinaryFact(id1.getText());
                    }

                    }
                    break;
                case 3 :
                    {
                    match(input,TRUE,FOLLOW_TRUE_in_atom1107); if (failed) return value;
                    if ( backtracking==0 ) {
                       value = builder.getTrue(); 
                    }

                    }
                    break;
                case 4 :
                    {
                    match(input,FALSE,FOLLOW_FALSE_in_atom1116); if (failed) return value;
                    if ( backtracking==0 ) {
                       // FALSE has no builder counterpart of its own, so it is built as the
                       // negation of true.
                       value = builder.notOperation(builder.getTrue()); 
                    }

                    }
                    break;

            }
        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return value;
    }
    // $ANTLR end "atom"

    // $ANTLR start synpred1_fragment
    public final void synpred1_fragment() throws RecognitionException {   
        {
        // Body of synpred1's trial: the same quantConditional walk, run while backtracking is
        // above 0, so no actions fire.
        pushFollow(FOLLOW_quantConditional_in_synpred1461);
        quantConditional();

        _fsp--;
        if (failed) return ;

        }
    }
    // $ANTLR end synpred1_fragment

    // $ANTLR start synpred2_fragment
    public final void synpred2_fragment() throws RecognitionException {   
        {
        // Body of synpred2's trial: a conditional walk with actions disabled by the raised
        // backtracking level.
        pushFollow(FOLLOW_conditional_in_synpred2492);
        conditional();

        _fsp--;
        if (failed) return ;

        }
    }
    // $ANTLR end synpred2_fragment

    public final boolean synpred1() {
        // Runs the trial with backtracking raised, marks the stream position, and rewinds to it
        // afterwards whatever the outcome, so the trial consumes nothing. failed is read as the
        // result and then cleared so the real walk starts clean. The decrement must mirror the
        // increment, or every later action would stay disabled.
        backtracking++;
        int start = input.mark();
        try {
            synpred1_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            // A RecognitionException here is only printed, and the outcome is still taken from
            // failed.
            System.err.println("impossible: "+re);
        }
        boolean success = !failed;
        input.rewind(start);
        backtracking--;
        failed=false;
        return success;
    }
    public final boolean synpred2() {
        // Same trial as synpred1, run for a CONDITIONAL subtree; condOrFact uses it before
        // committing to its first alternative.
        backtracking++;
        int start = input.mark();
        try {
            synpred2_fragment(); // can never throw exception
        } catch (RecognitionException re) {
            System.err.println("impossible: "+re);
        }
        boolean success = !failed;
        input.rewind(start);
        backtracking--;
        failed=false;
        return success;
    }


 

    /**
     * Follow sets, one per call site in the rules above, each named after the element and the rule
     * it appears in. pushFollow hands them to the runtime's error recovery. Their bits are indexed
     * by token type, so they must stay in step with the token constants.
     */
    public static final BitSet FOLLOW_varBlock_in_input54 = new BitSet(new long[]{0x0000000000040000L});
    public static final BitSet FOLLOW_ruleBlock_in_input58 = new BitSet(new long[]{0x0000000001F80002L});
    public static final BitSet FOLLOW_queryBlock_in_input62 = new BitSet(new long[]{0x0000000001F00002L});
    public static final BitSet FOLLOW_quantConditionalBlock_in_input68 = new BitSet(new long[]{0x0000000001F00002L});
    public static final BitSet FOLLOW_conditionalBlock_in_input72 = new BitSet(new long[]{0x0000000001F00002L});
    public static final BitSet FOLLOW_quantFactBlock_in_input76 = new BitSet(new long[]{0x0000000001F00002L});
    public static final BitSet FOLLOW_atomicFactBlock_in_input80 = new BitSet(new long[]{0x0000000001F00002L});
    public static final BitSet FOLLOW_batchBlock_in_input86 = new BitSet(new long[]{0x0000000001000002L});
    public static final BitSet FOLLOW_VAR_SET_in_varBlock130 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_varDeclaration_in_varBlock132 = new BitSet(new long[]{0x00000000C0000008L});
    public static final BitSet FOLLOW_RULE_SET_in_ruleBlock152 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_quantCondOrFact_in_ruleBlock157 = new BitSet(new long[]{0x0000000600000008L});
    public static final BitSet FOLLOW_QUERY_SET_in_queryBlock190 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_condOrFact_in_queryBlock195 = new BitSet(new long[]{0x0000001800000008L});
    public static final BitSet FOLLOW_QUANT_CONDITIONAL_SET_in_quantConditionalBlock220 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_NAME_in_quantConditionalBlock223 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_IDENTIFIER_U_in_quantConditionalBlock227 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_ELEMENTS_in_quantConditionalBlock235 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_quantCondOrFact_in_quantConditionalBlock240 = new BitSet(new long[]{0x0000000600000008L});
    public static final BitSet FOLLOW_CONDITIONAL_SET_in_conditionalBlock267 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_NAME_in_conditionalBlock270 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_IDENTIFIER_U_in_conditionalBlock274 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_ELEMENTS_in_conditionalBlock282 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_condOrFact_in_conditionalBlock287 = new BitSet(new long[]{0x0000001800000008L});
    public static final BitSet FOLLOW_QUANT_FACT_SET_in_quantFactBlock313 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_NAME_in_quantFactBlock316 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_IDENTIFIER_U_in_quantFactBlock320 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_ELEMENTS_in_quantFactBlock328 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_quantFact_in_quantFactBlock333 = new BitSet(new long[]{0x0000000400000008L});
    public static final BitSet FOLLOW_ATOMIC_FACT_SET_in_atomicFactBlock359 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_NAME_in_atomicFactBlock362 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_IDENTIFIER_U_in_atomicFactBlock366 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_ELEMENTS_in_atomicFactBlock373 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_atomicFact_in_atomicFactBlock378 = new BitSet(new long[]{0x0000002000000008L});
    public static final BitSet FOLLOW_FUNCTION_SET_in_batchBlock405 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_NAME_in_batchBlock408 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_IDENTIFIER_U_in_batchBlock412 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_ELEMENTS_in_batchBlock419 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_functionCall_in_batchBlock424 = new BitSet(new long[]{0x000000003E000008L});
    public static final BitSet FOLLOW_quantConditional_in_quantCondOrFact466 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_quantFact_in_quantCondOrFact474 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_conditional_in_condOrFact497 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_fact_in_condOrFact504 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_MULTI_VALUE_VAR_in_varDeclaration518 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_IDENTIFIER_L_in_varDeclaration521 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_valueList_in_varDeclaration523 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_BINARY_VAR_in_varDeclaration536 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_IDENTIFIER_L_in_varDeclaration538 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_varValue_in_valueList572 = new BitSet(new long[]{0x0000000100000002L});
    public static final BitSet FOLLOW_VAR_VALUE_in_varValue600 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_IDENTIFIER_L_in_varValue604 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_VAR_VALUE_in_varValue611 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_DIGITS_in_varValue615 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_nullaryFunction_in_functionCall650 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_unaryFunction_in_functionCall662 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_IDENTIFIER_U_in_functionCall666 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_binaryFunction_in_functionCall679 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_IDENTIFIER_U_in_functionCall683 = new BitSet(new long[]{0x0000200000000000L});
    public static final BitSet FOLLOW_IDENTIFIER_U_in_functionCall687 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_QUERY_FUNC_in_nullaryFunction707 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_QUERY_FUNC_in_unaryFunction724 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_REVISION_FUNC_in_unaryFunction731 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_UPDATE_FUNC_in_unaryFunction738 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_DIAGNOSIS_FUNC_in_binaryFunction756 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_WHATIF_FUNC_in_binaryFunction763 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_QUANT_CONDITIONAL_in_quantConditional791 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_conditional_in_quantConditional793 = new BitSet(new long[]{0x0000010000000000L});
    public static final BitSet FOLLOW_probStructure_in_quantConditional795 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_QUANT_FACT_in_quantFact815 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_fact_in_quantFact817 = new BitSet(new long[]{0x0000010000000000L});
    public static final BitSet FOLLOW_probStructure_in_quantFact819 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_CONDITIONAL_in_conditional839 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_CONCLUSION_in_conditional842 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_formula_in_conditional846 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_PREMISE_in_conditional850 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_formula_in_conditional854 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_FACT_in_fact876 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_CONCLUSION_in_fact879 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_formula_in_fact881 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_ATOMIC_FACT_in_atomicFact903 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_atom_in_atomicFact905 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_PROBABILITY_in_probStructure927 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_POSITIVE_REAL_in_probStructure929 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_PROBABILITY_in_probStructure938 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_DIGITS_in_probStructure940 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_69_in_formula968 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_formula_in_formula974 = new BitSet(new long[]{0x4000580000000000L,0x00000000000003E0L});
    public static final BitSet FOLLOW_formula_in_formula980 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_70_in_formula989 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_formula_in_formula995 = new BitSet(new long[]{0x4000580000000000L,0x00000000000003E0L});
    public static final BitSet FOLLOW_formula_in_formula1001 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_71_in_formula1010 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_formula_in_formula1016 = new BitSet(new long[]{0x4000580000000000L,0x00000000000003E0L});
    public static final BitSet FOLLOW_formula_in_formula1022 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_62_in_formula1031 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_formula_in_formula1037 = new BitSet(new long[]{0x4000580000000000L,0x00000000000003E0L});
    public static final BitSet FOLLOW_formula_in_formula1043 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_72_in_formula1052 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_formula_in_formula1058 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_atom_in_formula1066 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_73_in_atom1083 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_IDENTIFIER_L_in_atom1085 = new BitSet(new long[]{0x0000000100000000L});
    public static final BitSet FOLLOW_varValue_in_atom1087 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_IDENTIFIER_L_in_atom1098 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_TRUE_in_atom1107 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_FALSE_in_atom1116 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_quantConditional_in_synpred1461 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_conditional_in_synpred2492 = new BitSet(new long[]{0x0000000000000002L});

}
