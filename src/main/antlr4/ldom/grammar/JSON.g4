/*
 * JSON grammar read by ldom.JSONReader. The rule order fixes the rule indexes that JSONReader
 * switches on, and each alternative sets the production number that JSONReader reads.
 */
grammar JSON;

@parser::members {
    // The text of a quoted token without its quotes
    static String unquote (String text) {
        return text.substring(1, text.length() - 1);
    }
}

main locals [int production, String content]
    : object EOF {$production = 1;}
    | array EOF {$production = 2;}
    ;

object locals [int production, String content]
    : '{' '}' {$production = 1;}
    | '{' members '}' {$production = 2;}
    ;

members locals [int production, String content]
    : pair (',' pair)*
    ;

pair locals [int production, String content]
    : STRING ':' value {$content = unquote($STRING.text);}
    ;

array locals [int production, String content]
    : '[' ']' {$production = 1;}
    | '[' elements ']' {$production = 2;}
    ;

elements locals [int production, String content]
    : value (',' value)*
    ;

value locals [int production, String content]
    : STRING {$production = 1; $content = unquote($STRING.text);}
    | NUMBER {$production = 2; $content = $NUMBER.text;}
    | object {$production = 3;}
    | array {$production = 4;}
    | 'true' {$production = 5;}
    | 'false' {$production = 6;}
    | 'null' {$production = 7;}
    ;

STRING : '"' (ESCAPE | ~["\\\u0000-\u001F])* '"' ;
fragment ESCAPE : '\\' (["\\/bfnrt] | 'u' HEX HEX HEX HEX) ;
fragment HEX : [0-9a-fA-F] ;
NUMBER : '-'? ('0' | [1-9] [0-9]*) ('.' [0-9]+)? ([eE] [+-]? [0-9]+)? ;
WS : [ \t\n\r]+ -> skip ;
