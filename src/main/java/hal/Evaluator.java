package hal;

import ldom.Attribute;
import ldom.Node;

import parse.ParseNode;

// Central evaluation mechanism

public class Evaluator {

   // Reports an error if a depth-first scan of the document finds a problem
   public static void validate (Node node, Logger logger) {
      // A null or empty result means the scan found no problem.
      String result = node.depthFirstScan();
      if (result != null && !result.isEmpty())
         logger.reportError("The JSON expression is invalid because\n" + result);
   }

   // Evaluates the parse node against the context node
   public static Result eval (ParseNode pNode, Node context, int position, int last, Logger logger) {

      // A missing logger is replaced with a fresh one
      if (logger == null)
         logger = new Logger();

      // The case numbers are grammar rule indexes from the parser, so renumbering the grammar
      // breaks this mapping.
      switch (pNode.getRuleIndex()) {

      case 0:
         return eval(pNode.getChild(0), context, position, last, logger);

      case 1:    // locationPath
         switch (pNode.getProduction()) {
         case 1:
            return eval(pNode.getChild(0), context, position, last, logger);
         case 2:
            return eval(pNode.getChild(0), context, position, last, logger);
         default:
            logger.reportError(pNode, context, "This seems to be a bug because the locationPath rule was not parsed correctly.");
            return new Result();
         }

      case 2:    // absoluteLocationPath
         switch (pNode.getProduction()) {
         case 1:
            // Absolute paths restart at the document of the context node, whatever the context is.
            return Navigator.navigate(pNode.getChild(1), context.getDocument(), false, logger);
         case 2:
            return Navigator.navigate(pNode.getChild(1), context.getDocument(), true,  logger);
         default:
            logger.reportError(pNode, context, "This seems to be a bug because the absoluteLocationPath rule was not parsed correctly.");
            return new Result();
         }

      case 3:    // relativeLocationPath
         switch (pNode.getProduction()) {
            case 1:
               return Navigator.navigate(pNode, context, false, logger);
            case 2:    // attribute of the context node
               // A missing attribute gives an empty Result rather than an error.
               Attribute a = context.getAttribute(pNode.getContent());
               if (a != null)
                  return new Result(a);
               return new Result();
            default:
               logger.reportError(pNode, context, "This seems to be a bug because the relativeLocationPath rule was not parsed correctly.");
               return new Result();
         }

      case 4:
         return Navigator.navigate(pNode, context, true, logger);

      case 5:
      case 6:
      case 7:
      case 8:
      case 24:
      case 25:
      case 26:
      case 27:
         // These rules should never appear in the final parse tree
         logger.reportError(pNode, context, "This seems to be a bug because the query was parsed incorrectly on rule " + pNode.getRuleIndex());
         // The raw content is returned after the error so evaluation can go on instead of
         // stopping.
         return new Result(pNode.getContent());

      case 9:
         // Only a single child wrapping a single rule-10 node can be evaluated here
         if (pNode.size() == 1) {
            ParseNode abbreviatedStep = pNode.getChild(0);
            if (abbreviatedStep.size() == 1) {
               ParseNode abbreviatedAxis = abbreviatedStep.getChild(0);
               if (abbreviatedAxis.getRuleIndex() == 10) {
                  // Child 1 of the rule-10 node is the operand evaluated; child 0 is taken as the
                  // axis token.
                  return eval(abbreviatedAxis.getChild(1), context, position, last, logger);
               }
            }
         }
         logger.reportError(pNode, context, "This seems to be a bug because the query was parsed incorrectly on rule " + pNode.getRuleIndex());
         return new Result(pNode.getContent());

      case 10:
         return eval(pNode.getChild(1), context, position, last, logger);

      case 11:
         return eval(pNode.getChild(0), context, position, last, logger);

      case 12:    // primaryExpr
         switch (pNode.getProduction()) {
         case 1:    // "(" expr ")"
            return eval(pNode.getChild(1), context, position, last, logger);
         case 2:    // literal
            // Any string in a query requires a new instance of Result
            return new Result(pNode.getContent());
         case 3:    // number
            // Any number in a query requires a new instance of Result
            return new Result(pNode.getContent()).toNumberResult();
         case 4:    //functionCall
            return Function.call(pNode.getChild(0), context, position, last, logger);
         default:
            logger.reportError(pNode, context, "This seems to be a bug because the primaryExpr rule was not parsed correctly.");
            return new Result("");
         }

      case 13:
         // Delegates to the function call of its first child
         return Function.call(pNode.getChild(0), context, position, last, logger);

      case 14:
         // Union of the first and the third child, if there is a third
         Result innerResult = eval(pNode.getChild(0), context, position, last, logger);

         if (pNode.getChildCount() < 3)
            return innerResult;

         Result outerResult = eval(pNode.getChild(2), context, position, last, logger);

         // Only two operands are joined here; longer unions rely on the grammar nesting this rule
         // in its third child.
         return innerResult.union(outerResult);

      case 15:    // pathExpr
         boolean descendants;
         switch (pNode.getProduction()) {
         case 1:
            return eval(pNode.getChild(0), context, position, last, logger);
         case 2:
            return eval(pNode.getChild(0), context, position, last, logger);
         case 3:
            descendants = false;
            break;
         case 4:
            descendants = true;
            break;
         default:
            logger.reportError(pNode, context, "This seems to be a bug because the pathExpr rule was not parsed correctly.");
            return new Result();
         }

         // Navigation continues from the node-set the first child evaluates to
         Result result = eval(pNode.getChild(0), context, position, last, logger);
         // Only a sequence can be navigated; other values are reported and returned unchanged.
         switch (result.getType()) {
         case SEQUENCE:
            return Navigator.navigate(pNode.getChild(2), result.getSequence(), descendants, logger);
         default:
            logger.reportError(pNode, context, "Attempt to navigate from an expression of type " + result.getType() + " which is not a node-set.");
            return result;
         }

      case 16:
         // Expression followed by predicates
         result = eval(pNode.getChild(0), context, position, last, logger);

         if (pNode.getChildCount() == 1)
            return result;

         switch (result.getType()) {
         case SEQUENCE:
            return new Result(Navigator.filter(pNode, 1, result.getSequence(), logger));
         case UNION:
         case STRING:
         case NUMBER:
         case BOOLEAN:
            // Non-node-set values survive only if every predicate holds
            for (int index = 1; index < pNode.getChildCount(); index++)
               if (!eval(pNode.getChild(index), context, position, last, logger).toBoolean())
                  return new Result();
            return result;
         case NULL:
            return new Result();
         default:
            // Falling through reuses the OR branch with the already evaluated first child, which
            // is evaluated again there.
            break;
         }
         // Any other type falls through to the logical "OR" branch

      case 17:
         // This is the logical "OR" branch

         // The right-hand operands are only evaluated until one of them is true

         result = eval(pNode.getChild(0), context, position, last, logger);

         if (pNode.getChildCount() == 1)
            return result;

         if (result.toBoolean())
            return new Result(true);

         // Operator tokens sit at odd indexes, so operands are taken from every second child
         // starting at 2.
         for (int index = 2; index < pNode.getChildCount(); index += 2)
            if (eval(pNode.getChild(index), context, position, last, logger).toBoolean())
               return new Result(true);

         return new Result(false);

      case 18:
         // This is the logical "AND" branch

         // See analogous discussion at the "OR" branch above

         result = eval(pNode.getChild(0), context, position, last, logger);

         if (pNode.getChildCount() == 1)
            return result;

         if (!result.toBoolean())
            return new Result(false);

         for (int index = 2; index < pNode.getChildCount(); index += 2)
            if (!eval(pNode.getChild(index), context, position, last, logger).toBoolean())
               return new Result(false);

         return new Result(true);

      case 19:
         // Comparison cloned from XPath sublanguage.
         // Modification introduces strict comparison matching JavaScript's ===, !==, <<, >>, <<=, and >>=
         // Chains are folded from the left, so A1 = A2 = A3 compares the result of A1 = A2 with A3
      case 20:

         result = eval(pNode.getChild(0), context, position, last, logger);

         // Each step replaces result with a boolean, so in a chain like `1 < 2 < 3` the left side
         // of the second comparison is `true`.
         for (int index = 1; index < pNode.getChildCount(); index += 2) {
            String comparisonToken = pNode.getChild(index).getContent();
            Result operand = eval(pNode.getChild(index + 1), context, position, last, logger);
            result = new Result(Comparison.compare(result, comparisonToken, operand));
         }       // end for
         return result;

      case 21:
         // Addition and subtraction, folded from the left
         result = eval(pNode.getChild(0), context, position, last, logger);

         if (pNode.getChildCount() == 1)
            return result;

         double operand1 = result.toNumber();
         for (int index = 1; index < pNode.getChildCount(); index += 2) {
            String operatorToken = pNode.getChild(index).getContent();
            double operand2 = eval(pNode.getChild(index + 1), context, position, last, logger).toNumber();
            // An unrecognised operator token leaves the running value unchanged.
            switch (operatorToken) {
            case "+":
               operand1 += operand2;
               break;
            case "-":
               operand1 -= operand2;
               break;
            }
         }       // end for
         return new Result(operand1);

      case 22:
         // Multiplication, real division and modulus, folded from the left
         result = eval(pNode.getChild(0), context, position, last, logger);

         if (pNode.getChildCount() == 1)
            return result;

         operand1 = result.toNumber();
         for (int index = 1; index < pNode.getChildCount(); index += 2) {
            String operatorToken = pNode.getChild(index).getContent();
            double operand2 = eval(pNode.getChild(index + 1), context, position, last, logger).toNumber();
            switch (operatorToken) {
            case "*":
               operand1 *= operand2;
               break;
            case "div":
               // Division follows IEEE rules, so dividing by zero gives an infinity or NaN rather
               // than an error.
               operand1 /= operand2;
               break;
            case "mod":
               // The remainder takes the sign of the dividend, so `-5 mod 3` is -2.
               operand1 %= operand2;
               break;
            }
         }       // end for
         return new Result(operand1);

      case 23:
         int endIndex = pNode.getChildCount() - 1;
         result = eval(pNode.getChild(endIndex), context, position, last, logger);

         // If there weren't any unary minus signs, there will be no changes to result
         if (endIndex == 0)
            return result;

         double x = result.toNumber();

         // The children before the last one are the unary minus signs,
         // so an even count leaves the sign unchanged
         if (endIndex % 2 == 0)
            return new Result(x);
         else
            return new Result(-x);

      default:
         logger.reportError(pNode, context, "This seems to be a bug because an unknown rule was in the query parse tree");
         return new Result();
      }
   }
}
