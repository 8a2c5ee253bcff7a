/*
 * HAL query grammar read by hal.QueryReader. The rule order fixes the rule indexes that
 * hal.Evaluator switches on; Navigator reads content, constraintType and production, and Function
 * reads content. Rules that set no production read 0.
 */
grammar HAL;

@parser::members {
    // The text of a quoted token without its quotes
    static String unquote (String text) {
        return text.substring(1, text.length() - 1);
    }
}

main locals [int production, String content, String constraintType]
    : expr EOF
    ;

locationPath locals [int production, String content, String constraintType]
    : relativeLocationPath {$production = 1;}
    | absoluteLocationPath {$production = 2;}
    ;

absoluteLocationPath locals [int production, String content, String constraintType]
    : '/' relativeLocationPath {$production = 1;}
    | '//' relativeLocationPath {$production = 2;}
    ;

relativeLocationPath locals [int production, String content, String constraintType]
    : step nextStep* {$production = 1; $content = $step.ctx.content; $constraintType = $step.ctx.constraintType;}
    | '@' nameTest {$production = 2; $content = $nameTest.text; $constraintType = "attribute";}
    ;

step locals [int production, String content, String constraintType]
    : nodeTest predicate* {$content = $nodeTest.ctx.content; $constraintType = $nodeTest.ctx.constraintType;}
    | 'element' '(' Literal ')' predicate* {$content = unquote($Literal.text); $constraintType = "literal";}
    | predicate+ {$content = ""; $constraintType = "predicate";}
    ;

nextStep locals [int production, String content, String constraintType]
    : '/' step {$production = 1; $content = $step.ctx.content; $constraintType = $step.ctx.constraintType;}
    | '/' '@' nameTest {$production = 2; $content = $nameTest.text; $constraintType = "attribute";}
    | '//' step {$production = 3; $content = $step.ctx.content; $constraintType = $step.ctx.constraintType;}
    ;

nodeTest locals [int production, String content, String constraintType]
    : '*' {$content = "*"; $constraintType = "wildcard";}
    | nameTest '*' {$content = $nameTest.text + "*"; $constraintType = "prefix";}
    | nameTest {$content = $nameTest.text; $constraintType = "name";}
    | 'text' '(' ')' {$content = "text()"; $constraintType = "text";}
    ;

nameTest locals [int production, String content, String constraintType]
    : Name | 'and' | 'or' | 'div' | 'mod' | 'text' | 'element'
    ;

argument locals [int production, String content, String constraintType]
    : expr
    ;

functionName locals [int production, String content, String constraintType]
    : Name
    ;

predicate locals [int production, String content, String constraintType]
    : '[' expr ']'
    ;

expr locals [int production, String content, String constraintType]
    : orExpr
    ;

primaryExpr locals [int production, String content, String constraintType]
    : '(' expr ')' {$production = 1;}
    | Literal {$production = 2; $content = unquote($Literal.text);}
    | Number {$production = 3; $content = $Number.text;}
    | functionCall {$production = 4;}
    ;

functionCall locals [int production, String content, String constraintType]
    : functionName '(' (argument (',' argument)*)? ')' {$content = $functionName.text;}
    ;

unionExpr locals [int production, String content, String constraintType]
    : pathExpr ('|' unionExpr)?
    ;

pathExpr locals [int production, String content, String constraintType]
    : locationPath {$production = 1;}
    | filterExpr {$production = 2;}
    | filterExpr '/' relativeLocationPath {$production = 3;}
    | filterExpr '//' relativeLocationPath {$production = 4;}
    ;

filterExpr locals [int production, String content, String constraintType]
    : primaryExpr predicate*
    ;

orExpr locals [int production, String content, String constraintType]
    : andExpr ('or' andExpr)*
    ;

andExpr locals [int production, String content, String constraintType]
    : equalityExpr ('and' equalityExpr)*
    ;

equalityExpr locals [int production, String content, String constraintType]
    : relationalExpr (('=' | '!=' | '==' | '<>' | '===' | '!==') relationalExpr)*
    ;

relationalExpr locals [int production, String content, String constraintType]
    : additiveExpr (('<' | '>' | '<=' | '>=' | '<<' | '>>' | '<<=' | '>>=') additiveExpr)*
    ;

additiveExpr locals [int production, String content, String constraintType]
    : multiplicativeExpr (('+' | '-') multiplicativeExpr)*
    ;

multiplicativeExpr locals [int production, String content, String constraintType]
    : unaryExpr (('*' | 'div' | 'mod') unaryExpr)*
    ;

unaryExpr locals [int production, String content, String constraintType]
    : '-'* unionExpr
    ;

Number : [0-9]+ ('.' [0-9]*)? | '.' [0-9]+ ;
Literal : '"' ~'"'* '"' | '\'' ~'\''* '\'' ;
Name : NAME_PART (':' NAME_PART)? ;
fragment NAME_PART : [a-zA-Z_] [a-zA-Z0-9_.\-]* ;
WS : [ \t\n\r]+ -> skip ;
