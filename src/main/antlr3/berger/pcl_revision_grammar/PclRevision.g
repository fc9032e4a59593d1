/*
 * Knowledge base files of the PCL shell (read by loadkb). The parser builds the tree that
 * PclRevisionWalker walks. The order of the tokens{} section, of the first token references in the
 * parser rules, of the lexer rules and of the literals fixes the token numbers, which must equal
 * the constants of PclRevisionWalker: do not reorder them.
 */
grammar PclRevision;

options {
	output=AST;
	ASTLabelType=CommonTree;
}

tokens {
	VAR_SET_ID='variables';
	RULE_SET_ID='rules';
	QUERY_SET_ID='queries';
	QUANT_CONDITIONAL_SET_ID='qconditionals';
	CONDITIONAL_SET_ID='conditionals';
	QUANT_FACT_SET_ID='qfacts';
	ATOMIC_FACT_SET_ID='facts';
	FUNCTION_SET_ID='batch';
	QUERY_FUNC_ID='query';
	REVISION_FUNC_ID='revise';
	UPDATE_FUNC_ID='update';
	DIAGNOSIS_FUNC_ID='diagnosis';
	WHATIF_FUNC_ID='whatif';
	VAR_SET; RULE_SET; QUERY_SET; QUANT_CONDITIONAL_SET; CONDITIONAL_SET; QUANT_FACT_SET;
	ATOMIC_FACT_SET; FUNCTION_SET; QUERY_FUNC; REVISION_FUNC; UPDATE_FUNC; DIAGNOSIS_FUNC;
	WHATIF_FUNC; BINARY_VAR; MULTI_VALUE_VAR; VAR_VALUE; QUANT_CONDITIONAL; QUANT_FACT;
	CONDITIONAL; FACT; ATOMIC_FACT; PREMISE; CONCLUSION; PROBABILITY; NAME; ELEMENTS; TRUE; FALSE;
}

@header { package berger.pcl_revision_grammar; }
@lexer::header { package berger.pcl_revision_grammar; }

input
	: varBlock ruleBlock queryBlock? namedBlock* batchBlock* EOF
		-> varBlock ruleBlock queryBlock? namedBlock* batchBlock*
	;

// the first reference of IDENTIFIER_U
blockName
	: IDENTIFIER_U
	;

varBlock
	: VAR_SET_ID '{' varDeclaration (',' varDeclaration)* '}' -> ^(VAR_SET varDeclaration+)
	;

varDeclaration
	: IDENTIFIER_L '(' varValue (',' varValue)* ')' -> ^(MULTI_VALUE_VAR ^(IDENTIFIER_L varValue+))
	| IDENTIFIER_L -> ^(BINARY_VAR IDENTIFIER_L)
	;

varValue
	: v=IDENTIFIER_L -> ^(VAR_VALUE $v)
	| v=DIGITS -> ^(VAR_VALUE $v)
	;

// '[' and ']' must appear before '|'
probability
	: '[' POSITIVE_REAL ']' -> ^(PROBABILITY POSITIVE_REAL)
	| '[' DIGITS ']' -> ^(PROBABILITY DIGITS)
	;

quantFact
	: '(' formula ')' probability -> ^(QUANT_FACT ^(FACT ^(CONCLUSION formula)) probability)
	;

quantCondOrFact
	: '(' c=formula
		( ')' probability -> ^(QUANT_FACT ^(FACT ^(CONCLUSION $c)) probability)
		| '|' p=formula ')' probability
			-> ^(QUANT_CONDITIONAL ^(CONDITIONAL ^(CONCLUSION $c) ^(PREMISE $p)) probability)
		)
	;

condOrFact
	: '(' c=formula
		( ')' -> ^(FACT ^(CONCLUSION $c))
		| '|' p=formula ')' -> ^(CONDITIONAL ^(CONCLUSION $c) ^(PREMISE $p))
		)
	;

ruleBlock
	: RULE_SET_ID '{' quantCondOrFact+ '}' -> ^(RULE_SET quantCondOrFact+)
	;

queryBlock
	: QUERY_SET_ID '{' condOrFact+ '}' -> ^(QUERY_SET condOrFact+)
	;

namedBlock
	: QUANT_CONDITIONAL_SET_ID blockName '{' quantCondOrFact+ '}'
		-> ^(QUANT_CONDITIONAL_SET ^(NAME blockName) ^(ELEMENTS quantCondOrFact+))
	| CONDITIONAL_SET_ID blockName '{' condOrFact+ '}'
		-> ^(CONDITIONAL_SET ^(NAME blockName) ^(ELEMENTS condOrFact+))
	| QUANT_FACT_SET_ID blockName '{' quantFact+ '}'
		-> ^(QUANT_FACT_SET ^(NAME blockName) ^(ELEMENTS quantFact+))
	| ATOMIC_FACT_SET_ID blockName '{' atomicFact+ '}'
		-> ^(ATOMIC_FACT_SET ^(NAME blockName) ^(ELEMENTS atomicFact+))
	;

atomicFact
	: atom -> ^(ATOMIC_FACT atom)
	;

batchBlock
	: FUNCTION_SET_ID blockName '{' functionCall+ '}'
		-> ^(FUNCTION_SET ^(NAME blockName) ^(ELEMENTS functionCall+))
	;

functionCall
	: QUERY_FUNC_ID '(' a=blockName ')' -> ^(QUERY_FUNC $a)
	| QUERY_FUNC_ID -> QUERY_FUNC
	| REVISION_FUNC_ID '(' a=blockName ')' -> ^(REVISION_FUNC $a)
	| UPDATE_FUNC_ID '(' a=blockName ')' -> ^(UPDATE_FUNC $a)
	| DIAGNOSIS_FUNC_ID '(' a=blockName ',' b=blockName ')' -> ^(DIAGNOSIS_FUNC $a $b)
	| WHATIF_FUNC_ID '(' a=blockName ',' b=blockName ')' -> ^(WHATIF_FUNC $a $b)
	;

formula
	: implication ('<=>'^ implication)*
	;

implication
	: disjunction ('=>'^ disjunction)*
	;

// ';' is OR
disjunction
	: conjunction (';'^ conjunction)*
	;

// ',' is AND
conjunction
	: negation (','^ negation)*
	;

negation
	: '!'^ negation
	| primary
	;

primary
	: '(' formula ')' -> formula
	| atom
	;

atom
	: IDENTIFIER_L '='^ varValue
	| IDENTIFIER_L
	| TRUE_LIT -> TRUE
	| FALSE_LIT -> FALSE
	;

// before IDENTIFIER_L, so that true and false are no identifiers
TRUE_LIT
	: 'true' | 'TRUE'
	;

FALSE_LIT
	: 'false' | 'FALSE'
	;

IDENTIFIER_L
	: LetterLowercase IdentifierBody
	;

IDENTIFIER_U
	: LetterUppercase IdentifierBody
	;

fragment IdentifierBody
	: Alphanum*
	;

fragment Alphanum
	: LetterLowercase | LetterUppercase | Digit | '_'
	;

DIGITS
	: Digit+
	;

POSITIVE_REAL
	: Digit+ '.' Digit* Exponent?
	| '.' Digit+ Exponent?
	| Digit+ Exponent
	;

fragment LetterLowercase
	: 'a'..'z'
	;

fragment LetterUppercase
	: 'A'..'Z'
	;

fragment Digit
	: '0'..'9'
	;

fragment Exponent
	: ('e'|'E') ('+'|'-')? Digit+
	;

NEWLINE
	: '\r'? '\n' { $channel=HIDDEN; }
	;

WHITESPACE
	: (' '|'\t'|'\f')+ { $channel=HIDDEN; }
	;

LINE_COMMENT
	: '//' ~('\n'|'\r')* { $channel=HIDDEN; }
	;

BLOCK_COMMENT
	: '/*' ( options {greedy=false;} : . )* '*/' { $channel=HIDDEN; }
	;
