/*
 * RME knowledge bases: sort and predicate declarations, then conditionals and facts. The parser
 * builds the tree that RmeWalker walks. The order of the tokens{} section, of the first token
 * references in the parser rules, of the lexer rules and of the literals fixes the token numbers,
 * which must equal the constants of RmeWalker: do not reorder them.
 *
 *   Animal = {tweety, polly}
 *   type(bird(Animal))
 *   type(flies(Animal))
 *   (flies(X) | bird(X))[0.9]
 *   (flies(X) | !bird(X), likes(X, Y))[0.1] : X != Y, X != {polly}
 *   (bird(tweety))[1]
 */
grammar Rme;

options {
	output=AST;
	ASTLabelType=CommonTree;
}

tokens {
	DECLARATIONS; TYPE_DECL; PRED_TYPES; PRED_PROP; CONSTRAINTS; NOT_EQUAL; EXCLUSION;
	CONDITIONAL_OR_FACT; RULE; CONDITIONAL; FACT; ATOM; PROBABILITY; NONE; CONCLUSION; PREMISE;
	HEAD; BODY; PREDICATE; ARGUMENTS;
}

@header {
package edu.cs.ai.kreator.parser.rme;

import edu.cs.ai.kreator.exceptions.ParsingErrorInfo;
import edu.cs.ai.kreator.exceptions.runtime.ParsingRuntimeException;
}

@lexer::header {
package edu.cs.ai.kreator.parser.rme;

import edu.cs.ai.kreator.exceptions.ParsingErrorInfo;
import edu.cs.ai.kreator.exceptions.runtime.ParsingRuntimeException;
}

@members {
	public void reportError(RecognitionException e) {
		throw new ParsingRuntimeException(e.line, e.charPositionInLine, getErrorMessage(e, getTokenNames()),
				ParsingErrorInfo.ErrorType.SYNTAX);
	}
}

@lexer::members {
	public void reportError(RecognitionException e) {
		throw new ParsingRuntimeException(e.line, e.charPositionInLine, getErrorMessage(e, getTokenNames()),
				ParsingErrorInfo.ErrorType.LEXICAL);
	}
}

// a query literal, e.g. ?- flies(tweety)
query
	: '?-' literal EOF -> literal
	;

rmeInput
	: declarations knowledge_base EOF -> declarations knowledge_base
	;

declarations
	: type_decl* (pred_types | property_decl)*
		-> ^(DECLARATIONS ^(TYPE_DECL type_decl*) ^(PRED_TYPES pred_types*))
	;

type_decl
	: IDENTIFIER_U '=' '{' constant_list '}' -> ^(IDENTIFIER_U constant_list)
	;

pred_types
	: 'type' '(' IDENTIFIER_L ('(' type_list ')')? ')' -> ^(IDENTIFIER_L type_list?)
	;

type_list
	: IDENTIFIER_U (',' IDENTIFIER_U)* -> IDENTIFIER_U+
	;

// read and dropped: the walker knows no predicate properties
property_decl
	: 'property' '(' IDENTIFIER_L ')' ':' PROPERTY_IDENTIFIER NATDIGIT? ->
	;

knowledge_base
	: conditional_or_fact* -> ^(CONDITIONAL_OR_FACT conditional_or_fact*)
	;

conditional_or_fact
	: '(' h=literal
		( '|' body ')' '[' probability ']' constraints?
			-> ^(RULE ^(CONDITIONAL ^(CONCLUSION ^(HEAD $h)) ^(PREMISE body)) probability ^(CONSTRAINTS constraints?))
		| ')' '[' probability ']' constraints?
			-> ^(RULE ^(FACT ^(CONCLUSION ^(HEAD $h))) probability ^(CONSTRAINTS constraints?))
		)
	;

body
	: literal (',' literal)* -> ^(BODY literal+)
	;

probability
	: PROB_VALUE -> ^(PROBABILITY PROB_VALUE)
	| n=NATDIGIT -> ^(PROBABILITY PROB_VALUE[$n])
	;

constraints
	: ':' constraint (',' constraint)* -> constraint+
	;

constraint
	: v=IDENTIFIER_U '!='
		( w=IDENTIFIER_U -> ^(NOT_EQUAL $v $w)
		| '{' constant_list '}' -> ^(EXCLUSION $v constant_list)
		| constant -> ^(EXCLUSION $v constant)
		)
	;

literal
	: atom
	| '!'^ atom
	;

atom
	: IDENTIFIER_L ('(' term (',' term)* ')')? -> ^(ATOM ^(PREDICATE IDENTIFIER_L) ^(ARGUMENTS term+)?)
	| TRUE_LIT
	| FALSE_LIT
	;

term
	: IDENTIFIER_U
	| constant
	;

constant_list
	: constant (',' constant)* -> constant+
	;

constant
	: IDENTIFIER_L
	| IDENTIFIER_L_CONST
	;

// The token numbers of the lexer rules follow the order in which their names are first
// mentioned here, references included.

TRUE_LIT : 'TRUE' ;

FALSE_LIT : 'FALSE' ;

IDENTIFIER_U : LetterUppercase IdentifierBody ;

IDENTIFIER_L : LetterLowercase IdentifierBody ;

IDENTIFIER_L_CONST : '"' QuotedIdentifierBody '"' ;

// a property name, e.g. #functional
PROPERTY_IDENTIFIER : '#' LetterLowercase IdentifierBody ;

PROB_VALUE : PositiveReal ;

NATDIGIT : NatDigit ;

fragment PositiveReal : Digits '.' Digits? Exponent? | '.' Digits Exponent? | Digits Exponent ;

fragment NatDigit : Digits ;

fragment Exponent : ('e' | 'E') Sign? Digits ;

fragment Sign : '+' | '-' ;

fragment Digits : Digit+ ;

fragment IdentifierBody : Alphanum* ;

fragment Digit : Zero | '1'..'9' ;

fragment Alphanum : LetterLowercase | LetterUppercase | Digit | '_' ;

fragment LetterUppercase : 'A'..'Z' ;

fragment LetterLowercase : 'a'..'z' ;

fragment QuotedIdentifierBody : ~('"' | '\r' | '\n')+ ;

fragment Zero : '0' ;

BLOCK_COMMENT : '/*' (options {greedy=false;} : .)* '*/' {$channel=HIDDEN;} ;

LINE_COMMENT : '//' ~('\r' | '\n')* {$channel=HIDDEN;} ;

WS : (' ' | '\t' | '\f')+ {$channel=HIDDEN;} ;

NEWLINE : ('\r' | '\n')+ {$channel=HIDDEN;} ;
