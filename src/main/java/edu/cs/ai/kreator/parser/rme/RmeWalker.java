/*
 * Walks the tree built from an RME input and turns it into an RmeKnowledgeBase. rmeInput first
 * runs declarations, which registers sorts with their constants and then predicates with their
 * argument sorts in the shared LanguageFactory. It then runs knowledge_base, which turns each RULE
 * subtree into an RmeConditional by descending through head, body, simple_formula, atom, arguments
 * and term, checking each predicate, constant and sort against what the declarations put into
 * lang, and then reading optional not-equal and exclusion meta-constraints. Variables live in a
 * VariableFactory that conditional_or_fact replaces before each rule, so constraints may only name
 * variables already seen in that rule's head or body. Structural mismatches are reported and
 * recovered through the TreeParser machinery, while semantic errors are thrown as
 * ParsingRuntimeException carrying line and column.
 */
package edu.cs.ai.kreator.parser.rme;

import edu.cs.ai.kreator.exceptions.InvalidLanguageExpressionException;
import edu.cs.ai.kreator.exceptions.ParsingErrorInfo;
import edu.cs.ai.kreator.exceptions.WriteProtectionException;
import edu.cs.ai.kreator.exceptions.runtime.ParsingRuntimeException;
import edu.cs.ai.kreator.logic.Constant;
import edu.cs.ai.kreator.logic.GeneralizedAtom;
import edu.cs.ai.kreator.logic.GeneralizedPredicate;
import edu.cs.ai.kreator.logic.LanguageFactory;
import edu.cs.ai.kreator.logic.Literal;
import edu.cs.ai.kreator.logic.Sort;
import edu.cs.ai.kreator.logic.StrictNegation;
import edu.cs.ai.kreator.logic.Term;
import edu.cs.ai.kreator.logic.Variable;
import edu.cs.ai.kreator.logic.VariableFactory;
import edu.cs.ai.kreator.logic.metaconstraints.ExclusionConstraint;
import edu.cs.ai.kreator.logic.metaconstraints.MetaConstraint;
import edu.cs.ai.kreator.logic.metaconstraints.NotEqualConstraint;
import edu.cs.ai.kreator.models.rme.RmeConditional;
import edu.cs.ai.kreator.models.rme.RmeKnowledgeBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.Token;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.TreeNodeStream;
import org.antlr.runtime.tree.TreeParser;
import org.antlr.runtime.tree.TreeRuleReturnScope;
import org.apache.log4j.Logger;

public class RmeWalker extends TreeParser {
    /**
     * Display names indexed by token type, so tokenNames[t] names node type t; for example index
     * 62 is the '!' negation node matched in simple_formula and index 24 is IDENTIFIER_U.
     * getTokenNames hands this array to the base recognizer for its error messages, so a new token
     * type needs its name inserted at the matching index.
     */
    public static final String[] tokenNames = new String[] {
        "<invalid>", "<EOR>", "<DOWN>", "<UP>", "DECLARATIONS", "TYPE_DECL", "PRED_TYPES", "PRED_PROP", "CONSTRAINTS", "NOT_EQUAL", "EXCLUSION", "CONDITIONAL_OR_FACT", "RULE", "CONDITIONAL", "FACT", "ATOM", "PROBABILITY", "NONE", "CONCLUSION", "PREMISE", "HEAD", "BODY", "PREDICATE", "ARGUMENTS", "IDENTIFIER_U", "IDENTIFIER_L", "PROPERTY_IDENTIFIER", "NATDIGIT", "PROB_VALUE", "TRUE_LIT", "FALSE_LIT", "IDENTIFIER_L_CONST", "LetterUppercase", "IdentifierBody", "LetterLowercase", "QuotedIdentifierBody", "PositiveReal", "NatDigit", "Digits", "Exponent", "Sign", "Digit", "Alphanum", "Zero", "BLOCK_COMMENT", "LINE_COMMENT", "WS", "NEWLINE", "'?-'", "'='", "'{'", "'}'", "'type'", "'('", "')'", "','", "'property'", "':'", "'|'", "'['", "']'", "'!='", "'!'"
    };
    /**
     * Token type numbers must agree with the tree that is fed in and with tokenNames. Several
     * checks below rely on adjacent values: NOT_EQUAL=9 and EXCLUSION=10 make the test
     * LA>=NOT_EQUAL && LA<=EXCLUSION match just those two constraint nodes, TRUE_LIT=29 and
     * FALSE_LIT=30 form the literal range in body and simple_formula, and IDENTIFIER_U=24 with
     * IDENTIFIER_L=25 form the term range in arguments, so renumbering any of them changes which
     * nodes those loops accept.
     */
    public static final int QuotedIdentifierBody=35;
    public static final int CONSTRAINTS=8;
    public static final int LetterLowercase=34;
    public static final int NATDIGIT=27;
    public static final int TRUE_LIT=29;
    public static final int Zero=43;
    public static final int HEAD=20;
    public static final int PROPERTY_IDENTIFIER=26;
    public static final int PositiveReal=36;
    public static final int Exponent=39;
    public static final int FALSE_LIT=30;
    public static final int ATOM=15;
    public static final int EOF=-1;
    public static final int PREMISE=19;
    public static final int NatDigit=37;
    public static final int PREDICATE=22;
    public static final int NOT_EQUAL=9;
    public static final int Digits=38;
    public static final int LetterUppercase=32;
    public static final int BLOCK_COMMENT=44;
    public static final int BODY=21;
    public static final int IDENTIFIER_L=25;
    public static final int Sign=40;
    public static final int TYPE_DECL=5;
    public static final int FACT=14;
    public static final int IDENTIFIER_U=24;
    public static final int RULE=12;
    public static final int ARGUMENTS=23;
    public static final int LINE_COMMENT=45;
    public static final int CONDITIONAL=13;
    public static final int Alphanum=42;
    public static final int CONDITIONAL_OR_FACT=11;
    public static final int DECLARATIONS=4;
    public static final int PROB_VALUE=28;
    public static final int PRED_PROP=7;
    public static final int Digit=41;
    public static final int IdentifierBody=33;
    public static final int WS=46;
    public static final int NEWLINE=47;
    public static final int NONE=17;
    public static final int PROBABILITY=16;
    public static final int PRED_TYPES=6;
    public static final int CONCLUSION=18;
    public static final int EXCLUSION=10;
    public static final int IDENTIFIER_L_CONST=31;


        /**
         * The node stream must present the DOWN and UP navigation nodes, since the rules below
         * match Token.DOWN and Token.UP to enter and leave a node's children.
         */
        public RmeWalker(TreeNodeStream input) {
            super(input);
        }
        

    public String[] getTokenNames() { return RmeWalker.tokenNames; }
    public String getGrammarFileName() { return "C:\\Users\\user\\Documents\\WBS\\eclipse_home\\KreatorRmePlugin\\src\\edu\\cs\\ai\\kreator\\parser\\rme\\RmeWalker.g"; }


    /*===================================================
     * Class Members
     *===================================================*/
    public static final Logger LOG = Logger.getLogger(RmeWalker.class);
    /**
     * Shared language of sorts, predicates and constants: declarations writes into it, and atom,
     * type_list and existing_constant read back from it by name, so a name is only known once its
     * declaration has been walked.
     */
    LanguageFactory lang = new LanguageFactory(true);
    /**
     * Stays null until declarations has walked the TYPE_DECL node; conditional_formula and
     * conditional_fact add each finished conditional to it, and rmeInput returns it.
     */
    RmeKnowledgeBase rmeKB = null;
    /**
     * Holds the variables of the rule being walked; conditional_or_fact replaces it at the start
     * of each rule, variable creates or fetches entries in it, and exclusion and not_equal only
     * look names up in it.
     */
    VariableFactory varfactory = null;
    /**
     * Gives the same object rmeInput returns, or null before declarations has created it.
     */
    public RmeKnowledgeBase getRmeKB(){
        return rmeKB;
    }

    // $ANTLR start "rmeInput"
    public final RmeKnowledgeBase rmeInput() throws RecognitionException {
        RmeKnowledgeBase rme = null;

        try {
            {
            // pushFollow records the follow set used for recovery inside the called rule, and the
            // _fsp-- after the call pops it again; each rule call below follows the same pattern.
            pushFollow(FOLLOW_declarations_in_rmeInput57);
            declarations();

            _fsp--;
            pushFollow(FOLLOW_knowledge_base_in_rmeInput59);
            knowledge_base();

            _fsp--;
            // rmeKB, not a local value, carries the result: declarations created it and the
            // conditional rules filled it.
            rme = rmeKB;

            }

        }
        catch (RecognitionException re) {
            // Recognition errors are reported through the base recognizer and recover consumes
            // nodes so the walk can resume; the method then returns whatever it had built so far,
            // possibly null. Each rule in this class handles RecognitionException this way, while
            // the RuntimeException wrappers thrown by the semantic steps are not
            // RecognitionExceptions and pass through this handler.
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return rme;
    }
    // $ANTLR end "rmeInput"


    // $ANTLR start "declarations"
    public final void declarations() throws RecognitionException {
        try {
            {
            // Expects DECLARATIONS with two children in fixed order, TYPE_DECL then PRED_TYPES, so
            // sorts are always registered before any predicate signature refers to them.
            match(input,DECLARATIONS,FOLLOW_DECLARATIONS_in_declarations94);

            // DECLARATIONS itself must have children, so DOWN is matched unconditionally, unlike
            // the optional child lists of TYPE_DECL and PRED_TYPES below.
            match(input, Token.DOWN, null);
            match(input,TYPE_DECL,FOLLOW_TYPE_DECL_in_declarations101);

            // TYPE_DECL may have no children at all; only when a DOWN node follows are sort
            // declarations walked, one type_decl per IDENTIFIER_U child, until any other node type
            // ends the loop.
            if ( input.LA(1)==Token.DOWN ) {
                match(input, Token.DOWN, null);
                loop1:
                do {
                    int alt1=2;
                    int LA1_0 = input.LA(1);

                    if ( (LA1_0==IDENTIFIER_U) ) {
                        alt1=1;
                    }


                    switch (alt1) {
                	case 1 :
                	    {
                	    pushFollow(FOLLOW_type_decl_in_declarations103);
                	    type_decl();

                	    _fsp--;

                	    }
                	    break;

                	default :
                	    break loop1;
                    }
                } while (true);


                match(input, Token.UP, null);
            }

            // Created after the sort declarations and before the predicate signatures, over the
            // same lang; both conditional rules add to this object later.
            rmeKB = new RmeKnowledgeBase(lang);

            match(input,PRED_TYPES,FOLLOW_PRED_TYPES_in_declarations117);

            // Same optional-children pattern for PRED_TYPES: each IDENTIFIER_L child is one
            // predicate signature handed to pred_types.
            if ( input.LA(1)==Token.DOWN ) {
                match(input, Token.DOWN, null);
                loop3:
                do {
                    int alt3=2;
                    int LA3_0 = input.LA(1);

                    if ( (LA3_0==IDENTIFIER_L) ) {
                        alt3=1;
                    }


                    switch (alt3) {
                	case 1 :
                	    {
                	    pushFollow(FOLLOW_pred_types_in_declarations119);
                	    pred_types();

                	    _fsp--;

                	    }
                	    break;

                	default :
                	    break loop3;
                    }
                } while (true);


                match(input, Token.UP, null);
            }


            // Closes the DECLARATIONS node; the next node in the stream must be the
            // CONDITIONAL_OR_FACT root that rmeInput walks next.
            match(input, Token.UP, null);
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
    // $ANTLR end "declarations"


    // $ANTLR start "type_decl"
    public final void type_decl() throws RecognitionException {
        CommonTree i=null;

        try {
            {
            // The sort name is the IDENTIFIER_U node itself and its children are the constants of
            // that sort; for example a node Person with children anna and bob declares sort Person
            // with two constants.
            i=(CommonTree)input.LT(1);
            match(input,IDENTIFIER_U,FOLLOW_IDENTIFIER_U_in_type_decl137);

            // A second declaration of the same sort name is a semantic error reported at the
            // name's line and column, raised before lang is changed.
            if(lang.containsSort(i.getText())){
                throw new ParsingRuntimeException(i.getLine(), i.getCharPositionInLine(),
                   "A sort '" + i.getText() + "' has already been declared!",
                   ParsingErrorInfo.ErrorType.SEMANTIC); 
            }
            Sort sort = null;
            try {
               // A WriteProtectionException from lang is logged and rethrown unchecked, so it
               // escapes the RecognitionException handler and propagates out of the walk.
               sort = Sort.createOrGet(lang, i.getText());
            } catch (WriteProtectionException e) {
              LOG.error(e.getMessage());
              throw new RuntimeException(e);
            }

            // The sort node must have children: DOWN is matched without the lookahead test used
            // elsewhere, so a sort with no constants fails here as a recognition error.
            match(input, Token.DOWN, null);
            pushFollow(FOLLOW_constant_list_in_type_decl146);
            // The returned list is discarded; what matters are the Constant.createOrGet calls on
            // lang made inside constant, whose names existing_constant later looks up through
            // lang.
            constant_list(sort);

            _fsp--;

            match(input, Token.UP, null);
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
    // $ANTLR end "type_decl"


    // $ANTLR start "pred_types"
    public final void pred_types() throws RecognitionException {
        CommonTree i=null;
        ArrayList<Sort> tl = null;


        try {
            {
            // Predicate name from the IDENTIFIER_L node; its optional children list the argument
            // sorts in order.
            i=(CommonTree)input.LT(1);
            match(input,IDENTIFIER_L,FOLLOW_IDENTIFIER_L_in_pred_types164);
            if ( input.LA(1)==Token.DOWN ) {
                match(input, Token.DOWN, null);
                // Only an IDENTIFIER_U first child selects type_list; if the node has no children,
                // or DOWN is followed directly by UP, tl stays null.
                int alt5=2;
                int LA5_0 = input.LA(1);

                if ( (LA5_0==IDENTIFIER_U) ) {
                    alt5=1;
                }
                switch (alt5) {
                    case 1 :
                        {
                        pushFollow(FOLLOW_type_list_in_pred_types166);
                        tl=type_list();

                        _fsp--;

                        }
                        break;

                }


                match(input, Token.UP, null);
            }

            // A missing type list becomes an empty list, giving a predicate with no arguments; for
            // example a node rain with no children gets argList of size 0, while a node likes with
            // children Person and Person gets two entries.
            ArrayList<Sort> argList = (tl==null?new ArrayList<Sort>():tl);
            // Predicate names are unique across the language: redeclaring one, even with other
            // argument sorts, is a semantic error at the name's position.
            if(lang.containsPredicate(i.getText())){
                throw new ParsingRuntimeException(i.getLine(), i.getCharPositionInLine(),
                   "Predicate '" + i.getText() + "' has already been declared!",
                   ParsingErrorInfo.ErrorType.SEMANTIC); 
            }
            try {
              // The return value is not kept; atom looks predicates up in lang by name.
              GeneralizedPredicate.create(lang, i.getText(), argList);
            } catch (WriteProtectionException e) {
              LOG.error(e.getMessage());
              throw new RuntimeException(e);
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
    // $ANTLR end "pred_types"


    // $ANTLR start "type_list"
    public final ArrayList<Sort> type_list() throws RecognitionException {
        ArrayList<Sort> valueList = null;
        CommonTree v=null;
        CommonTree u=null;


          // The list is created before the try, so a recognition error part way returns the sorts
          // collected so far rather than null.
          valueList = new ArrayList<Sort>();
        try {
            {
            {
            // At least one sort is required, and its name must already be a declared sort; the
            // containsSort test comes before getExistingSort so an unknown name becomes a semantic
            // error with the name's line and column.
            v=(CommonTree)input.LT(1);
            match(input,IDENTIFIER_U,FOLLOW_IDENTIFIER_U_in_type_list199);

            if(lang.containsSort(v.getText())){
            } else{
                throw new ParsingRuntimeException(v.getLine(), v.getCharPositionInLine(),
                   "A Sort '" + v.getText() + "' is not declared!",
                   ParsingErrorInfo.ErrorType.SEMANTIC); 
            }
            valueList.add(lang.getExistingSort(v.getText()));

            // Further IDENTIFIER_U siblings are appended in order with the same declared-sort
            // check; order matters because arguments later pairs the i-th term with the i-th sort.
            // A sort may repeat, so Person Person gives a list of two equal entries.
            loop6:
            do {
                int alt6=2;
                int LA6_0 = input.LA(1);

                if ( (LA6_0==IDENTIFIER_U) ) {
                    alt6=1;
                }


                switch (alt6) {
            	case 1 :
            	    {
            	    u=(CommonTree)input.LT(1);
            	    match(input,IDENTIFIER_U,FOLLOW_IDENTIFIER_U_in_type_list215);

            	    if(lang.containsSort(u.getText())){
            	    } else{
            	        throw new ParsingRuntimeException(u.getLine(), u.getCharPositionInLine(),
            	           "A Sort '" + u.getText() + "' is not declared!",
            	           ParsingErrorInfo.ErrorType.SEMANTIC); 
            	    }
            	    valueList.add(lang.getExistingSort(u.getText()));

            	    }
            	    break;

            	default :
            	    break loop6;
                }
            } while (true);


            }


            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return valueList;
    }
    // $ANTLR end "type_list"


    // $ANTLR start "constant_list"
    public final ArrayList<Constant> constant_list(Sort sort) throws RecognitionException {
        ArrayList<Constant> valueList = null;
        Constant c2 = null;


           // Created before the try, as in type_list, so the list is never null when returned.
           valueList = new ArrayList<Constant>();
        try {
            {
            {
            // The first constant is required, and each later constant sibling adds another, all
            // with the sort the enclosing type declaration passes in.
            pushFollow(FOLLOW_constant_in_constant_list255);
            c2=constant(sort);

            _fsp--;

            valueList.add(c2);

            loop7:
            do {
                int alt7=2;
                int LA7_0 = input.LA(1);

                // Both plain lowercase identifiers and IDENTIFIER_L_CONST nodes count as
                // constants; any other node ends the list.
                if ( (LA7_0==IDENTIFIER_L||LA7_0==IDENTIFIER_L_CONST) ) {
                    alt7=1;
                }


                switch (alt7) {
            	case 1 :
            	    {
            	    pushFollow(FOLLOW_constant_in_constant_list270);
            	    c2=constant(sort);

            	    _fsp--;

            	    valueList.add(c2);

            	    }
            	    break;

            	default :
            	    break loop7;
                }
            } while (true);


            }


            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return valueList;
    }
    // $ANTLR end "constant_list"


    // $ANTLR start "knowledge_base"
    public final void knowledge_base() throws RecognitionException {
        try {
            {
            // Root of the rules part; it may have no children, in which case no conditional is
            // added.
            match(input,CONDITIONAL_OR_FACT,FOLLOW_CONDITIONAL_OR_FACT_in_knowledge_base300);

            if ( input.LA(1)==Token.DOWN ) {
                match(input, Token.DOWN, null);
                loop8:
                do {
                    int alt8=2;
                    int LA8_0 = input.LA(1);

                    // Each RULE child is one conditional or fact; the loop stops at the first node
                    // of another type, and the closing UP must follow.
                    if ( (LA8_0==RULE) ) {
                        alt8=1;
                    }


                    switch (alt8) {
                	case 1 :
                	    {
                	    pushFollow(FOLLOW_conditional_or_fact_in_knowledge_base302);
                	    conditional_or_fact();

                	    _fsp--;

                	    }
                	    break;

                	default :
                	    break loop8;
                    }
                } while (true);


                match(input, Token.UP, null);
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
    // $ANTLR end "knowledge_base"


    // $ANTLR start "conditional_or_fact"
    public final void conditional_or_fact() throws RecognitionException {
        // A fresh VariableFactory per rule scopes variable names to one conditional, so X in one
        // rule is unrelated to X in the next; the conditional built for this rule receives this
        // factory, and the constraint rules resolve names against it.
        varfactory = new VariableFactory();
        try {
            int alt9=2;
            int LA9_0 = input.LA(1);

            // Chooses by looking three nodes ahead without consuming: RULE, DOWN, then CONDITIONAL
            // picks conditional_formula and FACT picks conditional_fact. For example RULE DOWN
            // FACT yields alternative 2. Any other sequence raises NoViableAltException, which the
            // handler below reports and recovers from.
            if ( (LA9_0==RULE) ) {
                int LA9_1 = input.LA(2);

                if ( (LA9_1==DOWN) ) {
                    int LA9_2 = input.LA(3);

                    if ( (LA9_2==CONDITIONAL) ) {
                        alt9=1;
                    }
                    else if ( (LA9_2==FACT) ) {
                        alt9=2;
                    }
                    else {
                        NoViableAltException nvae =
                            new NoViableAltException("208:1: conditional_or_fact : ( conditional_formula | conditional_fact );", 7, 2, input);

                        throw nvae;
                    }
                }
                else {
                    NoViableAltException nvae =
                        new NoViableAltException("208:1: conditional_or_fact : ( conditional_formula | conditional_fact );", 7, 1, input);

                    throw nvae;
                }
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("208:1: conditional_or_fact : ( conditional_formula | conditional_fact );", 7, 0, input);

                throw nvae;
            }
            switch (alt9) {
                case 1 :
                    {
                    pushFollow(FOLLOW_conditional_formula_in_conditional_or_fact325);
                    conditional_formula();

                    _fsp--;

                    }
                    break;
                case 2 :
                    {
                    pushFollow(FOLLOW_conditional_fact_in_conditional_or_fact330);
                    conditional_fact();

                    _fsp--;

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
    // $ANTLR end "conditional_or_fact"


    // $ANTLR start "conditional_formula"
    public final void conditional_formula() throws RecognitionException {
        CommonTree p=null;
        Literal head = null;

        HashSet<Literal> body = null;

        Set<MetaConstraint> constraint_list = null;


        try {
            {
            // Fixed tree shape: RULE over CONDITIONAL, whose children are CONCLUSION holding the
            // head and PREMISE holding the body; after CONDITIONAL closes come PROBABILITY with
            // one PROB_VALUE and CONSTRAINTS with optional children.
            match(input,RULE,FOLLOW_RULE_in_conditional_formula342);
            match(input, Token.DOWN, null);
            match(input,CONDITIONAL,FOLLOW_CONDITIONAL_in_conditional_formula349);
            match(input, Token.DOWN, null);
            match(input,CONCLUSION,FOLLOW_CONCLUSION_in_conditional_formula352);
            match(input, Token.DOWN, null);
            pushFollow(FOLLOW_head_in_conditional_formula354);
            // Head and body are walked before the constraints; every variable they mention is
            // created in varfactory here, and exclusion and not_equal only accept names already
            // present.
            head = head();

            _fsp--;

            match(input, Token.UP, null);
            match(input,PREMISE,FOLLOW_PREMISE_in_conditional_formula358);
            match(input, Token.DOWN, null);
            pushFollow(FOLLOW_body_in_conditional_formula360);
            body = body();

            _fsp--;

            match(input, Token.UP, null);

            match(input, Token.UP, null);
            match(input,PROBABILITY,FOLLOW_PROBABILITY_in_conditional_formula368);
            match(input, Token.DOWN, null);
            // Keeps the PROB_VALUE node so its text can be parsed once the whole rule has been
            // read.
            p=(CommonTree)input.LT(1);
            match(input,PROB_VALUE,FOLLOW_PROB_VALUE_in_conditional_formula370);

            match(input, Token.UP, null);
            match(input,CONSTRAINTS,FOLLOW_CONSTRAINTS_in_conditional_formula377);
            // CONSTRAINTS is matched even when empty; constraint_list runs only if a NOT_EQUAL or
            // EXCLUSION node is the first child.
            if ( input.LA(1)==Token.DOWN ) {
                match(input, Token.DOWN, null);
                int alt10=2;
                int LA10_0 = input.LA(1);

                if ( ((LA10_0>=NOT_EQUAL && LA10_0<=EXCLUSION)) ) {
                    alt10=1;
                }
                switch (alt10) {
                    case 1 :
                        {
                        pushFollow(FOLLOW_constraint_list_in_conditional_formula379);
                        constraint_list = constraint_list();

                        _fsp--;

                        }
                        break;

                }


                match(input, Token.UP, null);
            }

            try {
              // The probability text goes through Double.parseDouble; a malformed text raises
              // NumberFormatException, a subclass of IllegalArgumentException, so it lands in the
              // first catch. Either exception, whether from parsing, the constructor or the
              // knowledge base, is rethrown wrapped in RuntimeException.
              RmeConditional cond = new RmeConditional(
                  head, body, Double.valueOf(Double.parseDouble(p.getText())), varfactory);
              // The conditional gets its meta-constraints before it goes into the knowledge base,
              // whose duplicate test compares them. A conditional with no CONSTRAINTS children keeps
              // constraint_list null and receives none.
              if(constraint_list!=null){
                cond.addMetaConstraints(constraint_list);
              }
              rmeKB.addConditional(cond);
            } catch (IllegalArgumentException e) {
              throw new RuntimeException(e);
            } catch (InvalidLanguageExpressionException e) {
              throw new RuntimeException(e);
            }

            // Closes the RULE node so knowledge_base sees the next sibling.
            match(input, Token.UP, null);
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
    // $ANTLR end "conditional_formula"


    // $ANTLR start "conditional_fact"
    public final void conditional_fact() throws RecognitionException {
        CommonTree p=null;
        Literal head = null;

        Set<MetaConstraint> constraint_list = null;


        try {
            {
            // Same walk as conditional_formula without PREMISE: FACT holds only CONCLUSION with
            // the head, so the conditional is built from the head and the probability alone.
            match(input,RULE,FOLLOW_RULE_in_conditional_fact412);
            match(input, Token.DOWN, null);
            match(input,FACT,FOLLOW_FACT_in_conditional_fact419);
            match(input, Token.DOWN, null);
            match(input,CONCLUSION,FOLLOW_CONCLUSION_in_conditional_fact422);
            match(input, Token.DOWN, null);
            pushFollow(FOLLOW_head_in_conditional_fact424);
            head = head();

            _fsp--;

            match(input, Token.UP, null);

            match(input, Token.UP, null);
            match(input,PROBABILITY,FOLLOW_PROBABILITY_in_conditional_fact432);
            match(input, Token.DOWN, null);
            p=(CommonTree)input.LT(1);
            match(input,PROB_VALUE,FOLLOW_PROB_VALUE_in_conditional_fact434);

            match(input, Token.UP, null);
            match(input,CONSTRAINTS,FOLLOW_CONSTRAINTS_in_conditional_fact441);
            if ( input.LA(1)==Token.DOWN ) {
                match(input, Token.DOWN, null);
                int alt11=2;
                int LA11_0 = input.LA(1);

                if ( ((LA11_0>=NOT_EQUAL && LA11_0<=EXCLUSION)) ) {
                    alt11=1;
                }
                switch (alt11) {
                    case 1 :
                        {
                        pushFollow(FOLLOW_constraint_list_in_conditional_fact443);
                        constraint_list = constraint_list();

                        _fsp--;

                        }
                        break;

                }


                match(input, Token.UP, null);
            }

            // As for conditionals, a malformed probability text or a rejected conditional is
            // wrapped in RuntimeException, and the meta-constraints are attached before
            // addConditional.
            try {
              RmeConditional cond = new RmeConditional(
                  head, Double.valueOf(Double.parseDouble(p.getText())), varfactory);
              if(constraint_list!=null){
                cond.addMetaConstraints(constraint_list);
              }
              rmeKB.addConditional(cond);
            } catch (IllegalArgumentException e) {
              throw new RuntimeException(e);
            } catch (InvalidLanguageExpressionException e) {
              throw new RuntimeException(e);
            }

            match(input, Token.UP, null);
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
    // $ANTLR end "conditional_fact"


    // $ANTLR start "constraint_list"
    public final Set<MetaConstraint> constraint_list() throws RecognitionException {
        Set<MetaConstraint> constraintSet = null;
        RmeWalker.constraint_return h = null;

        RmeWalker.constraint_return c2 = null;


             // Collects the rule's meta-constraints into a set, rejecting exact duplicates by
             // equals and rejecting a second exclusion over the same variables even when the
             // excluded constants differ.
             constraintSet = new HashSet<MetaConstraint>();
        try {
            {
            {
            pushFollow(FOLLOW_constraint_in_constraint_list481);
            h=constraint();

            _fsp--;

            // Example: an exclusion of X from {a} followed by another of X from {a} fails this
            // contains test; X from {a} then X from {b} passes it but fails the loop below,
            // because both report the same getVariables().
            if(constraintSet.contains(h.con)){
               throw new ParsingRuntimeException(h.line, h.pos,
                   "The meta-contraint '" + h.con + "' already occurs in the conditional",
                   ParsingErrorInfo.ErrorType.SEMANTIC); 
            }
            // make sure that there is no other exclusion constraint for the same variables
            for(MetaConstraint constr: constraintSet){
              // Only pairs where both sides are exclusions are compared, so any number of
              // not-equal constraints can sit beside an exclusion on the same variable.
              if(constr instanceof ExclusionConstraint && h.con instanceof ExclusionConstraint){ 
                 if(((ExclusionConstraint) constr).getVariables().equals(((ExclusionConstraint) h.con).getVariables())) {
                   throw new ParsingRuntimeException(h.line, h.pos,
                      "An exclusion meta-constraint for the variable '" + ((ExclusionConstraint) h.con).getVariables() 
                      + "' already occurs in the contraint of the conditional.",
                      ParsingErrorInfo.ErrorType.SEMANTIC); 
                 }
              }
            }
            // Added only after both checks pass, so the set never holds two exclusions with equal
            // variables.
            constraintSet.add(h.con);

            loop12:
            do {
                int alt12=2;
                int LA12_0 = input.LA(1);

                // Later constraints are accepted while the next node is NOT_EQUAL or EXCLUSION,
                // each run through the same two checks with its own line and column in the error.
                if ( ((LA12_0>=NOT_EQUAL && LA12_0<=EXCLUSION)) ) {
                    alt12=1;
                }


                switch (alt12) {
            	case 1 :
            	    {
            	    pushFollow(FOLLOW_constraint_in_constraint_list495);
            	    c2=constraint();

            	    _fsp--;

            	    if(constraintSet.contains(c2.con)){
            	       throw new ParsingRuntimeException(c2.line, c2.pos,
            	           "The meta-contraint '" + c2.con + " already occurs in the conditional",
            	           ParsingErrorInfo.ErrorType.SEMANTIC); 
            	    }
            	    // make sure that there is no other exclusion constraint for the same variables
            	    for(MetaConstraint constr: constraintSet){
            	      if(constr instanceof ExclusionConstraint && c2.con instanceof ExclusionConstraint){ 
            	         if(((ExclusionConstraint) constr).getVariables().equals(((ExclusionConstraint) c2.con).getVariables())) {
            	           throw new ParsingRuntimeException(c2.line, c2.pos,
            	              "A exclusion meta-constraint for the variable '" + ((ExclusionConstraint) c2.con).getVariables() 
            	              + "' already occurs in the contraint of the conditional.",
            	              ParsingErrorInfo.ErrorType.SEMANTIC); 
            	         }
            	      }
            	    }
            	    constraintSet.add(c2.con);

            	    }
            	    break;

            	default :
            	    break loop12;
                }
            } while (true);


            }


            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return constraintSet;
    }
    // $ANTLR end "constraint_list"

    public static class constraint_return extends TreeRuleReturnScope {
        /**
         * Result of constraint: the meta-constraint plus the line and column used when
         * constraint_list rejects it as a duplicate.
         */
        public MetaConstraint con;
        public int line;
        public int pos;
    };

    // $ANTLR start "constraint"
    public final RmeWalker.constraint_return constraint() throws RecognitionException {
        // start records the first node of this rule, as TreeRuleReturnScope expects for a rule
        // with a structured result.
        RmeWalker.constraint_return retval = new RmeWalker.constraint_return();
        retval.start = input.LT(1);

        RmeWalker.exclusion_return exclusion1 = null;

        RmeWalker.not_equal_return not_equal2 = null;


        try {
            int alt13=2;
            int LA13_0 = input.LA(1);

            // EXCLUSION and NOT_EQUAL are the only accepted node types; the matching child rule
            // fills in the constraint and position, which are copied out so constraint_list sees
            // one shape for both kinds.
            if ( (LA13_0==EXCLUSION) ) {
                alt13=1;
            }
            else if ( (LA13_0==NOT_EQUAL) ) {
                alt13=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("337:1: constraint returns [MetaConstraint con, int line, int pos] : ( ^( EXCLUSION exclusion ) | ^( NOT_EQUAL not_equal ) );", 11, 0, input);

                throw nvae;
            }
            switch (alt13) {
                case 1 :
                    {
                    match(input,EXCLUSION,FOLLOW_EXCLUSION_in_constraint522);
                    match(input, Token.DOWN, null);
                    pushFollow(FOLLOW_exclusion_in_constraint524);
                    exclusion1=exclusion();

                    _fsp--;

                    match(input, Token.UP, null);

                    retval.line = exclusion1.line;
                    retval.pos = exclusion1.pos;
                    retval.con = exclusion1.excon;

                    }
                    break;
                case 2 :
                    {
                    match(input,NOT_EQUAL,FOLLOW_NOT_EQUAL_in_constraint538);
                    match(input, Token.DOWN, null);
                    pushFollow(FOLLOW_not_equal_in_constraint540);
                    not_equal2=not_equal();

                    _fsp--;

                    match(input, Token.UP, null);

                    retval.line = not_equal2.line;
                    retval.pos = not_equal2.pos;
                    retval.con = not_equal2.noteqcon;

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
        return retval;
    }
    // $ANTLR end "constraint"

    public static class exclusion_return extends TreeRuleReturnScope {
        /**
         * Exclusion constraint with the position of its variable node.
         */
        public MetaConstraint excon;
        public int line;
        public int pos;
    };

    // $ANTLR start "exclusion"
    public final RmeWalker.exclusion_return exclusion() throws RecognitionException {
        RmeWalker.exclusion_return retval = new RmeWalker.exclusion_return();
        retval.start = input.LT(1);

        CommonTree v=null;
        Set<Constant> constant_set3 = null;


        try {
            {
            // Children of EXCLUSION: one variable node followed by the constants it must not take,
            // read by constant_set.
            v=(CommonTree)input.LT(1);
            match(input,IDENTIFIER_U,FOLLOW_IDENTIFIER_U_in_exclusion566);
            pushFollow(FOLLOW_constant_set_in_exclusion569);
            constant_set3=constant_set();

            _fsp--;

            retval.line = v.getLine();
            // The reported column is the node's column plus one; for example a variable at column
            // 4 is reported at column 5.
            retval.pos = v.getCharPositionInLine() + 1;
            // Lookup only: the variable must already have been created while walking this rule's
            // head or body; a name absent there is a semantic error rather than a new variable.
            Variable var = varfactory.getExistingVariable(v.getText());
            if(var == null){
               throw new ParsingRuntimeException(retval.line, retval.pos,
                   "The variable " + v.getText() + " does not occur in the conditional.",
                   ParsingErrorInfo.ErrorType.SEMANTIC); 
            }
            // constant_set has already checked that each constant is declared and appears once.
            retval.excon = new ExclusionConstraint(var, constant_set3);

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
    // $ANTLR end "exclusion"

    public static class not_equal_return extends TreeRuleReturnScope {
        /**
         * Not-equal constraint with the position of its first variable.
         */
        public MetaConstraint noteqcon;
        public int line;
        public int pos;
    };

    // $ANTLR start "not_equal"
    public final RmeWalker.not_equal_return not_equal() throws RecognitionException {
        RmeWalker.not_equal_return retval = new RmeWalker.not_equal_return();
        retval.start = input.LT(1);

        CommonTree v1=null;
        CommonTree v2=null;

        try {
            {
            // Two IDENTIFIER_U children name the variables; both must already exist in the rule's
            // varfactory, the first is checked first, and each error points at its own node's line
            // and column.
            v1=(CommonTree)input.LT(1);
            match(input,IDENTIFIER_U,FOLLOW_IDENTIFIER_U_in_not_equal603);
            v2=(CommonTree)input.LT(1);
            match(input,IDENTIFIER_U,FOLLOW_IDENTIFIER_U_in_not_equal608);

            // The position kept for duplicate reporting in constraint_list is that of the first
            // variable, with column plus one.
            retval.line = v1.getLine();
            retval.pos = v1.getCharPositionInLine() + 1;
            Variable var1 = varfactory.getExistingVariable(v1.getText());
            Variable var2 = varfactory.getExistingVariable(v2.getText());
            if(var1 == null){
               throw new ParsingRuntimeException(v1.getLine(), v1.getCharPositionInLine(),
                   "Variable '" + v1.getText() + "' does not occur in the conditional.",
                   ParsingErrorInfo.ErrorType.SEMANTIC); 
            }
            if(var2 == null){
               throw new ParsingRuntimeException(v2.getLine(), v2.getCharPositionInLine(),
                   "Variable '" + v2.getText() + "' does not occur in the conditional.",
                   ParsingErrorInfo.ErrorType.SEMANTIC); 
            }
            retval.noteqcon = new NotEqualConstraint(var1, var2);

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
    // $ANTLR end "not_equal"


    // $ANTLR start "head"
    public final Literal head() throws RecognitionException {
        Literal value = null;

        Literal simple_formula4 = null;


        try {
            {
            {
            // HEAD holds exactly one simple formula, a possibly negated atom, whose literal
            // becomes the conclusion of the conditional or fact.
            match(input,HEAD,FOLLOW_HEAD_in_head701);

            match(input, Token.DOWN, null);
            pushFollow(FOLLOW_simple_formula_in_head703);
            simple_formula4=simple_formula();

            _fsp--;

            match(input, Token.UP, null);
            value = simple_formula4;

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
    // $ANTLR end "head"


    // $ANTLR start "body"
    public final HashSet<Literal> body() throws RecognitionException {
        HashSet<Literal> valueSet = null;

        Literal simple_formula5 = null;


        // A HashSet, so a literal equal to one already collected is added only once; for example a
        // body with a, b and a again yields two literals.
        valueSet = new HashSet<Literal>();
        try {
            {
            {
            match(input,BODY,FOLLOW_BODY_in_body734);

            match(input, Token.DOWN, null);
            // cnt14 counts formulas read; an empty BODY, or one whose first child is not ATOM,
            // TRUE_LIT, FALSE_LIT or '!', raises EarlyExitException because at least one formula
            // is required.
            int cnt14=0;
            loop14:
            do {
                int alt14=2;
                int LA14_0 = input.LA(1);

                // Token 62 is the '!' node, so a negated atom also starts a body formula.
                if ( (LA14_0==ATOM||(LA14_0>=TRUE_LIT && LA14_0<=FALSE_LIT)||LA14_0==62) ) {
                    alt14=1;
                }


                switch (alt14) {
            	case 1 :
            	    {
            	    pushFollow(FOLLOW_simple_formula_in_body737);
            	    simple_formula5=simple_formula();

            	    _fsp--;

            	    valueSet.add(simple_formula5);

            	    }
            	    break;

            	default :
            	    if ( cnt14 >= 1 ) break loop14;
                        EarlyExitException eee =
                            new EarlyExitException(12, input);
                        throw eee;
                }
                cnt14++;
            } while (true);


            match(input, Token.UP, null);
            }


            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return valueSet;
    }
    // $ANTLR end "body"


    // $ANTLR start "simple_formula"
    public final Literal simple_formula() throws RecognitionException {
        Literal value = null;

        GeneralizedAtom atom6 = null;

        GeneralizedAtom atom7 = null;


        try {
            int alt15=2;
            int LA15_0 = input.LA(1);

            // ATOM, TRUE_LIT and FALSE_LIT start a plain atom; the '!' node (type 62) has one atom
            // as its only child and turns it into a StrictNegation.
            if ( (LA15_0==ATOM||(LA15_0>=TRUE_LIT && LA15_0<=FALSE_LIT)) ) {
                alt15=1;
            }
            else if ( (LA15_0==62) ) {
                alt15=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("493:1: simple_formula returns [Literal value] : ( atom | ^( '!' atom ) );", 13, 0, input);

                throw nvae;
            }
            switch (alt15) {
                case 1 :
                    {
                    pushFollow(FOLLOW_atom_in_simple_formula779);
                    atom6=atom();

                    _fsp--;

                    value = atom6;

                    }
                    break;
                case 2 :
                    {
                    match(input,62,FOLLOW_62_in_simple_formula789);

                    match(input, Token.DOWN, null);
                    pushFollow(FOLLOW_atom_in_simple_formula791);
                    atom7=atom();

                    _fsp--;

                    match(input, Token.UP, null);
                    // The atom stays inside the negation literal, and the negated form is what
                    // head or body receives.
                    value = new StrictNegation(atom7);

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
    // $ANTLR end "simple_formula"


    // $ANTLR start "atom"
    public final GeneralizedAtom atom() throws RecognitionException {
        GeneralizedAtom value = null;

        RmeWalker.predicate_return predicate8 = null;

        ArrayList<Term> arguments9 = null;



            // argList and pred are declared outside the alternatives because the arity check and
            // the atom construction use them after the optional ARGUMENTS child.
            ArrayList<Term> argList;
            GeneralizedPredicate pred;
        try {
            int alt17=3;
            switch ( input.LA(1) ) {
            case ATOM:
                {
                alt17=1;
                }
                break;
            case TRUE_LIT:
                {
                alt17=2;
                }
                break;
            case FALSE_LIT:
                {
                alt17=3;
                }
                break;
            default:
                NoViableAltException nvae =
                    new NoViableAltException("506:1: atom returns [GeneralizedAtom value] : ( ^( ATOM predicate ( arguments[pred.getArgSorts()] )? ) | TRUE_LIT | FALSE_LIT );", 15, 0, input);

                throw nvae;
            }

            switch (alt17) {
                case 1 :
                    {
                    // An ATOM node holds a PREDICATE node, then optionally an ARGUMENTS node.
                    match(input,ATOM,FOLLOW_ATOM_in_atom824);

                    match(input, Token.DOWN, null);
                    pushFollow(FOLLOW_predicate_in_atom826);
                    predicate8=predicate();

                    _fsp--;

                    // check if the predicate exists
                    if(!this.lang.containsPredicate(predicate8.text)){
                        throw new ParsingRuntimeException(predicate8.line, predicate8.pos,
                              "The predicate '" + predicate8.text + "' has not been defined before.",
                              ParsingErrorInfo.ErrorType.SEMANTIC); 
                    }
                    // By this point the name is known to lang, so the lookup returns the declared
                    // predicate whose argument sorts guide arguments.
                    pred = this.lang.getExistingPredicate(predicate8.text);

                    int alt16=2;
                    int LA16_0 = input.LA(1);

                    // ARGUMENTS is optional in the tree; when present it receives the predicate's
                    // declared sort list, so each argument is checked against the sort at its
                    // position.
                    if ( (LA16_0==ARGUMENTS) ) {
                        alt16=1;
                    }
                    switch (alt16) {
                        case 1 :
                            {
                            pushFollow(FOLLOW_arguments_in_atom836);
                            arguments9=arguments(pred.getArgSorts());

                            _fsp--;

                            }
                            break;

                    }


                    // Closes the ATOM node; without an ARGUMENTS child, arguments9 remains null
                    // and becomes the empty list below.
                    match(input, Token.UP, null);

                    // check number of arguments;
                    argList = (arguments9==null?new ArrayList<Term>():arguments9);
                    // Counts must match exactly: arguments already stops at one term beyond the
                    // sort list, and this test catches too few, so a two-place predicate written
                    // with one argument, or with none (argList empty), is rejected with the actual
                    // count.
                    if(pred.getArity() != argList.size()){
                        throw new ParsingRuntimeException(predicate8.line, predicate8.pos,
                            "The predicate '" + pred + "' must not have " + argList.size() + " arguments.",
                            ParsingErrorInfo.ErrorType.SEMANTIC); 
                    }
                    // Built only after each argument has passed its sort check and the count
                    // matches.
                    value = new GeneralizedAtom(pred, argList);

                    }
                    break;
                case 2 :
                    {
                    match(input,TRUE_LIT,FOLLOW_TRUE_LIT_in_atom853);
                    throw new RuntimeException("The 'TRUE' literal is not implmented yet.");
                    }
                case 3 :
                    {
                    match(input,FALSE_LIT,FOLLOW_FALSE_LIT_in_atom863);
                    throw new RuntimeException("The 'FALSE' literal is not implmented yet.");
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
    // $ANTLR end "atom"

    public static class predicate_return extends TreeRuleReturnScope {
        /**
         * Predicate name with its node's line and column, used by atom for its error positions.
         */
        public String text;
        public int line;
        public int pos;
    };

    // $ANTLR start "predicate"
    public final RmeWalker.predicate_return predicate() throws RecognitionException {
        RmeWalker.predicate_return retval = new RmeWalker.predicate_return();
        retval.start = input.LT(1);

        CommonTree i=null;

        try {
            {
            // PREDICATE wraps a single IDENTIFIER_L child holding the name; the column here is
            // used as is, without the plus one applied in the constraint rules.
            match(input,PREDICATE,FOLLOW_PREDICATE_in_predicate884);

            match(input, Token.DOWN, null);
            i=(CommonTree)input.LT(1);
            match(input,IDENTIFIER_L,FOLLOW_IDENTIFIER_L_in_predicate886);

            match(input, Token.UP, null);

            // The name text is copied into a new String and stored with the name node's position.
            retval.text = new String(i.getText());
            retval.line = i.getLine();
            retval.pos = i.getCharPositionInLine();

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
    // $ANTLR end "predicate"


    // $ANTLR start "arguments"
    public final ArrayList<Term> arguments(List<Sort> sortList) throws RecognitionException {
        ArrayList<Term> valueList = null;

        Term term10 = null;


         // valueList collects terms in order and i is the index of the next expected sort in
         // sortList, so the k-th term is checked against the k-th declared sort.
         valueList = new ArrayList<Term>();
         
         int i=0;
        try {
            {
            match(input,ARGUMENTS,FOLLOW_ARGUMENTS_in_arguments927);

            match(input, Token.DOWN, null);
            // At least one term is required: an ARGUMENTS node with no IDENTIFIER_U, IDENTIFIER_L
            // or IDENTIFIER_L_CONST child raises EarlyExitException.
            int cnt18=0;
            loop18:
            do {
                int alt18=2;
                int LA18_0 = input.LA(1);

                if ( ((LA18_0>=IDENTIFIER_U && LA18_0<=IDENTIFIER_L)||LA18_0==IDENTIFIER_L_CONST) ) {
                    alt18=1;
                }


                switch (alt18) {
            	case 1 :
            	    {
            	    pushFollow(FOLLOW_term_in_arguments930);
            	    // Checked before reading the term: once i equals the number of sorts, the next
            	    // node is one argument too many and is reported at its own position. For
            	    // example with sorts [Person] and terms X Y, X takes sort 0 and i becomes 1,
            	    // then Y hits this test.
            	    if(i == sortList.size()){
            	        CommonTree t = (CommonTree)input.LT(1);
            	        throw new ParsingRuntimeException(t.getLine(), t.getCharPositionInLine(),
            	            "The argument '" + t.getText() + "' is one more than the predicate takes.",
            	            ParsingErrorInfo.ErrorType.SEMANTIC);
            	    }
            	    // The post-increment hands term the sort at the current index and advances i
            	    // for the next argument.
            	    term10=term(sortList.get(i++));

            	    _fsp--;

            	    valueList.add(term10);

            	    }
            	    break;

            	default :
            	    if ( cnt18 >= 1 ) break loop18;
                        EarlyExitException eee =
                            new EarlyExitException(16, input);
                        throw eee;
                }
                cnt18++;
            } while (true);


            match(input, Token.UP, null);
            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return valueList;
    }
    // $ANTLR end "arguments"


    // $ANTLR start "term"
    public final Term term(Sort sort) throws RecognitionException {
        Term value = null;

        RmeWalker.existing_constant_return ec = null;

        Variable variable11 = null;


        try {
            int alt19=2;
            int LA19_0 = input.LA(1);

            // Lowercase identifiers and IDENTIFIER_L_CONST nodes are constants that must already
            // be declared; uppercase identifiers are variables, which go through createOrGet in
            // variable.
            if ( (LA19_0==IDENTIFIER_L||LA19_0==IDENTIFIER_L_CONST) ) {
                alt19=1;
            }
            else if ( (LA19_0==IDENTIFIER_U) ) {
                alt19=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("583:1: term[Sort sort] returns [Term value] : (ec= existing_constant | variable[sort] );", 17, 0, input);

                throw nvae;
            }
            switch (alt19) {
                case 1 :
                    {
                    pushFollow(FOLLOW_existing_constant_in_term974);
                    ec=existing_constant();

                    _fsp--;

                    // A declared constant is accepted only if its sort equals the sort expected at
                    // this argument position; for example a constant of sort City where Person is
                    // expected fails at the constant's position.
                    value = ec.value;
                    // check sort
                    if(!sort.equals(value.getSort())){
                       throw new ParsingRuntimeException(ec.line, ec.pos,
                          "The sort of the constant '" + value + "'does not match to the expected " +
                          "sort of the predicates argument, which is '" + sort + "'." ,
                          ParsingErrorInfo.ErrorType.SEMANTIC); 
                    }

                    }
                    break;
                case 2 :
                    {
                    pushFollow(FOLLOW_variable_in_term983);
                    // The expected sort is passed through so a variable first seen here is created
                    // with that sort.
                    variable11=variable(sort);

                    _fsp--;

                    value = variable11;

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
    // $ANTLR end "term"


    // $ANTLR start "variable"
    public final Variable variable(Sort sort) throws RecognitionException {
        Variable value = null;

        CommonTree IDENTIFIER_U12=null;

        try {
            {
            // createOrGet on the rule's varfactory, so repeated occurrences of the same name
            // within one rule go through the same factory that exclusion and not_equal later
            // query.
            IDENTIFIER_U12=(CommonTree)input.LT(1);
            match(input,IDENTIFIER_U,FOLLOW_IDENTIFIER_U_in_variable1006);

            value = Variable.createOrGet(this.varfactory, IDENTIFIER_U12.getText(), sort);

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
    // $ANTLR end "variable"


    // $ANTLR start "constant"
    public final Constant constant(Sort sort) throws RecognitionException {
        Constant value = null;

        CommonTree v3=null;
        CommonTree IDENTIFIER_L13=null;

        try {
            int alt20=2;
            int LA20_0 = input.LA(1);

            // Used while walking type declarations: both identifier kinds create or fetch a
            // constant of the given sort in lang, and write protection is logged and rethrown
            // unchecked as in type_decl.
            if ( (LA20_0==IDENTIFIER_L) ) {
                alt20=1;
            }
            else if ( (LA20_0==IDENTIFIER_L_CONST) ) {
                alt20=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("624:1: constant[Sort sort] returns [Constant value] : ( IDENTIFIER_L | IDENTIFIER_L_CONST );", 18, 0, input);

                throw nvae;
            }
            switch (alt20) {
                case 1 :
                    {
                    IDENTIFIER_L13=(CommonTree)input.LT(1);
                    match(input,IDENTIFIER_L,FOLLOW_IDENTIFIER_L_in_constant1030);

                    try {
                       value = Constant.createOrGet(lang, IDENTIFIER_L13.getText(), sort);
                    } catch (WriteProtectionException e) {
                      LOG.error(e.getMessage());
                      throw new RuntimeException(e);
                    }

                    }
                    break;
                case 2 :
                    {
                    v3=(CommonTree)input.LT(1);
                    match(input,IDENTIFIER_L_CONST,FOLLOW_IDENTIFIER_L_CONST_in_constant1040);

                    try {
                      value = Constant.createOrGet(lang, v3.getText(), sort);
                    } catch (WriteProtectionException e) {
                      LOG.error(e.getMessage());
                      throw new RuntimeException(e);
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
    // $ANTLR end "constant"

    public static class existing_constant_return extends TreeRuleReturnScope {
        /**
         * Declared constant found by name, with the node's line and column for later sort or
         * duplicate errors.
         */
        public Constant value;
        public int line;
        public int pos;
    };

    // $ANTLR start "existing_constant"
    public final RmeWalker.existing_constant_return existing_constant() throws RecognitionException {
        RmeWalker.existing_constant_return retval = new RmeWalker.existing_constant_return();
        retval.start = input.LT(1);

        CommonTree v3=null;
        CommonTree IDENTIFIER_L14=null;

        try {
            int alt21=2;
            int LA21_0 = input.LA(1);

            // Unlike constant, this only looks up in lang; a name not found there is a semantic
            // error, so a constant used in a rule or constraint must come from the declaration
            // block.
            if ( (LA21_0==IDENTIFIER_L) ) {
                alt21=1;
            }
            else if ( (LA21_0==IDENTIFIER_L_CONST) ) {
                alt21=2;
            }
            else {
                NoViableAltException nvae =
                    new NoViableAltException("652:1: existing_constant returns [Constant value, int line, int pos] : ( IDENTIFIER_L | IDENTIFIER_L_CONST );", 19, 0, input);

                throw nvae;
            }
            switch (alt21) {
                case 1 :
                    {
                    IDENTIFIER_L14=(CommonTree)input.LT(1);
                    match(input,IDENTIFIER_L,FOLLOW_IDENTIFIER_L_in_existing_constant1059);

                    // The position is kept before the lookup so the error for an unknown name can
                    // point at the node.
                    retval.line = IDENTIFIER_L14.getLine();
                    retval.pos = IDENTIFIER_L14.getCharPositionInLine();
                    retval.value = this.lang.getExistingConstant(IDENTIFIER_L14.getText());
                    if(retval.value == null){
                       throw new ParsingRuntimeException(retval.line, retval.pos,
                       "The constant '" + IDENTIFIER_L14.getText() + "' was not declared in the declaration block",
                       ParsingErrorInfo.ErrorType.SEMANTIC); 
                    }

                    }
                    break;
                case 2 :
                    {
                    v3=(CommonTree)input.LT(1);
                    match(input,IDENTIFIER_L_CONST,FOLLOW_IDENTIFIER_L_CONST_in_existing_constant1069);

                    retval.line = v3.getLine();
                    retval.pos = v3.getCharPositionInLine();
                    retval.value = this.lang.getExistingConstant(v3.getText());  // TODO: what about constants declared within the conditionals???
                    if(retval.value == null){
                       throw new ParsingRuntimeException(retval.line, retval.pos,
                           "The constant '" + v3.getText() + "' was not declared in the declaration block",
                           ParsingErrorInfo.ErrorType.SEMANTIC); 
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
        return retval;
    }
    // $ANTLR end "existing_constant"


    // $ANTLR start "constant_set"
    public final Set<Constant> constant_set() throws RecognitionException {
        Set<Constant> valueSet = null;

        RmeWalker.existing_constant_return h = null;

        RmeWalker.existing_constant_return c2 = null;


         // The set of constants named by an exclusion; each entry is resolved and checked for
         // declaration by existing_constant.
         valueSet = new HashSet<Constant>();
        try {
            {
            {
            pushFollow(FOLLOW_existing_constant_in_constant_set1103);
            h=existing_constant();

            _fsp--;

            // The first constant is added without a test since the set is still empty at that
            // point.
            valueSet.add(h.value);

            loop22:
            do {
                int alt22=2;
                int LA22_0 = input.LA(1);

                // Any further IDENTIFIER_L or IDENTIFIER_L_CONST sibling belongs to the same set;
                // another node type ends it.
                if ( (LA22_0==IDENTIFIER_L||LA22_0==IDENTIFIER_L_CONST) ) {
                    alt22=1;
                }


                switch (alt22) {
            	case 1 :
            	    {
            	    pushFollow(FOLLOW_existing_constant_in_constant_set1114);
            	    c2=existing_constant();

            	    _fsp--;

            	    // check if c2 is new  
            	    // (if the user has specified the constant more than once)
            	    if(valueSet.contains(c2.value)){
            	      // Example: constants a, b, a give the set {a, b} after two steps, and the
            	      // third node fails the contains test with its own line and column.
            	      throw new ParsingRuntimeException(c2.line, c2.pos,
            	         "The constant '" + c2.value + "' in the meta-constraint occurs more than once in the constraint.",
            	         ParsingErrorInfo.ErrorType.SEMANTIC); 
            	    } else{
            	      valueSet.add(c2.value);
            	    }

            	    }
            	    break;

            	default :
            	    break loop22;
                }
            } while (true);


            }


            }

        }
        catch (RecognitionException re) {
            reportError(re);
            recover(input,re);
        }
        finally {
        }
        return valueSet;
    }
    // $ANTLR end "constant_set"


    public static final BitSet FOLLOW_declarations_in_rmeInput57 = new BitSet(new long[]{0x0000000000000800L});
    /**
     * Follow sets, one for each match or rule call above, named after the element and the rule it
     * occurs in; match and pushFollow pass them to the base recognizer, which uses them to decide
     * which nodes to skip when recovering from a recognition error. Each entry is a bit set over
     * token types, so changing token numbers means changing these sets as well.
     */
    public static final BitSet FOLLOW_knowledge_base_in_rmeInput59 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_DECLARATIONS_in_declarations94 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_TYPE_DECL_in_declarations101 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_type_decl_in_declarations103 = new BitSet(new long[]{0x0000000001000008L});
    public static final BitSet FOLLOW_PRED_TYPES_in_declarations117 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_pred_types_in_declarations119 = new BitSet(new long[]{0x0000000002000008L});
    public static final BitSet FOLLOW_IDENTIFIER_U_in_type_decl137 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_constant_list_in_type_decl146 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_IDENTIFIER_L_in_pred_types164 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_type_list_in_pred_types166 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_IDENTIFIER_U_in_type_list199 = new BitSet(new long[]{0x0000000001000002L});
    public static final BitSet FOLLOW_IDENTIFIER_U_in_type_list215 = new BitSet(new long[]{0x0000000001000002L});
    public static final BitSet FOLLOW_constant_in_constant_list255 = new BitSet(new long[]{0x0000000082000002L});
    public static final BitSet FOLLOW_constant_in_constant_list270 = new BitSet(new long[]{0x0000000082000002L});
    public static final BitSet FOLLOW_CONDITIONAL_OR_FACT_in_knowledge_base300 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_conditional_or_fact_in_knowledge_base302 = new BitSet(new long[]{0x0000000000001008L});
    public static final BitSet FOLLOW_conditional_formula_in_conditional_or_fact325 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_conditional_fact_in_conditional_or_fact330 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_RULE_in_conditional_formula342 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_CONDITIONAL_in_conditional_formula349 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_CONCLUSION_in_conditional_formula352 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_head_in_conditional_formula354 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_PREMISE_in_conditional_formula358 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_body_in_conditional_formula360 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_PROBABILITY_in_conditional_formula368 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_PROB_VALUE_in_conditional_formula370 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_CONSTRAINTS_in_conditional_formula377 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_constraint_list_in_conditional_formula379 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_RULE_in_conditional_fact412 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_FACT_in_conditional_fact419 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_CONCLUSION_in_conditional_fact422 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_head_in_conditional_fact424 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_PROBABILITY_in_conditional_fact432 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_PROB_VALUE_in_conditional_fact434 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_CONSTRAINTS_in_conditional_fact441 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_constraint_list_in_conditional_fact443 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_constraint_in_constraint_list481 = new BitSet(new long[]{0x0000000000000602L});
    public static final BitSet FOLLOW_constraint_in_constraint_list495 = new BitSet(new long[]{0x0000000000000602L});
    public static final BitSet FOLLOW_EXCLUSION_in_constraint522 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_exclusion_in_constraint524 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_NOT_EQUAL_in_constraint538 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_not_equal_in_constraint540 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_IDENTIFIER_U_in_exclusion566 = new BitSet(new long[]{0x0000000082000000L});
    public static final BitSet FOLLOW_constant_set_in_exclusion569 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_IDENTIFIER_U_in_not_equal603 = new BitSet(new long[]{0x0000000001000000L});
    public static final BitSet FOLLOW_IDENTIFIER_U_in_not_equal608 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_HEAD_in_head701 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_simple_formula_in_head703 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_BODY_in_body734 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_simple_formula_in_body737 = new BitSet(new long[]{0x4000000060008008L});
    public static final BitSet FOLLOW_atom_in_simple_formula779 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_62_in_simple_formula789 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_atom_in_simple_formula791 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_ATOM_in_atom824 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_predicate_in_atom826 = new BitSet(new long[]{0x0000000000800008L});
    public static final BitSet FOLLOW_arguments_in_atom836 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_TRUE_LIT_in_atom853 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_FALSE_LIT_in_atom863 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_PREDICATE_in_predicate884 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_IDENTIFIER_L_in_predicate886 = new BitSet(new long[]{0x0000000000000008L});
    public static final BitSet FOLLOW_ARGUMENTS_in_arguments927 = new BitSet(new long[]{0x0000000000000004L});
    public static final BitSet FOLLOW_term_in_arguments930 = new BitSet(new long[]{0x0000000083000008L});
    public static final BitSet FOLLOW_existing_constant_in_term974 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_variable_in_term983 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_IDENTIFIER_U_in_variable1006 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_IDENTIFIER_L_in_constant1030 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_IDENTIFIER_L_CONST_in_constant1040 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_IDENTIFIER_L_in_existing_constant1059 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_IDENTIFIER_L_CONST_in_existing_constant1069 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_existing_constant_in_constant_set1103 = new BitSet(new long[]{0x0000000082000002L});
    public static final BitSet FOLLOW_existing_constant_in_constant_set1114 = new BitSet(new long[]{0x0000000082000002L});

}
