package hal;

import java.util.ArrayList;
import java.util.NavigableSet;

import ldom.Node;

//
// Wrapper class for `compare`
//
public class Comparison {

   //
   // XPath comparison algorithm
   //
   public static boolean compare (Result operand1, String operator, Result operand2) {

      // Each Result reports a single Type, and every branch below dispatches on that pair, so a
      // new Type needs a case in each nested switch or it falls to the default and compares false.
      Type type1 = operand1.getType();
      Type type2 = operand2.getType();

      // If either operand is `null` (i.e. `()`), only the strict
      // operators can succeed, and then only by comparing the types
      if (type1 == Type.NULL || type2 == Type.NULL) {
         switch (operator) {
         case "===": case "<<=": case ">>=":
            // Two nulls are equal under the strict equality and the non-strict-inclusive
            // orderings, so `() === ()` is true while `() == ()` is false.
            return type1 == type2;        // Type1 and type2 must be equal
         case "!==": case "<<": case ">>":
            // A null against any other type is strictly unequal, so `() !== 5` and `() << 5` are
            // both true.
            return type1 != type2;        // Type1 and type2 must be different
         default:
            return false;                 // Comparing a non-null value to `null` returns false
         }
      }

      // Dispatch exact types of each operand,
      // dispatch operators if necessary...
      switch (type1) {

      // Unions compare existentially: the result is true as soon as any single member satisfies
      // the operator, so `!=` can hold at the same time as `=` for the same operands.
      case UNION:
         switch (type2) {

         // Return true if and only if at least one element returns true against operand2
         case UNION:
            ArrayList<Result> union1 = operand1.getUnion();
            ArrayList<Result> union2 = operand2.getUnion();

            // Comparing an empty Union with anything returns false
            // If one of the unions is empty, the code below will
            // execute no nested loops but terminate immediately with
            // a false return value, which conforms to this requirement.
            // however, just to make my point clear, I put this in-line guard here:
            if (union1.isEmpty() || union2.isEmpty())
               return false;

            // Each pair of members is compared recursively, so nested unions are flattened one
            // level per call until non-union members reach the typed cases.
            for(Result item1 : union1)
               // Nested quadratic time loops, but such is life
               for(Result item2 : union2)
                  // These recursive calls will dispatch non-union
                  // types to the case statement below.
                  if (compare(item1, operator, item2))
                     return true;
            return false;

         // Operand2 is kept whole here, so a union on the left against a sequence on the right
         // recurses into the SEQUENCE case with each union member.
         case SEQUENCE: case STRING: case NUMBER: case BOOLEAN:
            ArrayList<Result> union = operand1.getUnion();
            if (union.isEmpty())
               return false;

            for(Result item : union) {
               if (compare(item, operator, operand2))
                  return true;
            }
            // If we get this far, none of the items matched
            return false;

         case NULL:
            return false;

         default:
            return false;
         }

      case SEQUENCE:
         switch (type2) {

         // Return true if and only if at least one element returns true
         case UNION:
            // Note that this conveniently handles the special
            // case of `operand1` being an empty Sequence, since
            // it wouldn't generate any loop iterations...
            ArrayList<Result> union = operand2.getUnion();
            if (union.isEmpty())
               return false;

            // Operand1 stays on the left, so the operator keeps its direction and needs no
            // reversal.
            for(Result item : union)
               // Vector both arguments 
               if (compare(operand1, operator, item))
                  return true;
            return false;

         // Return true if and only if at least one element returns true
         case SEQUENCE:
            NavigableSet<Node> sequence1 = operand1.getSequence();
            NavigableSet<Node> sequence2 = operand2.getSequence();

            // Comparing an empty Sequence with anything returns false
            // If one of the sequences is empty, the code below will
            // execute no nested loops but terminate immediately with
            // a false return value, which conforms to this requirement.
            // however, just to make my point clear, I put this in-line guard here:
            if (sequence1.isEmpty() || sequence2.isEmpty())
               return false;

            // Node pairs are compared through the node's own overload, so the meaning of each
            // operator between node kinds is decided by Node, not here.
            for(Node node1 : sequence1)
               // Nested loops will test every class of nodes,
               // such as elements vs. textnodes vs. attributes, etc.
               for(Node node2 : sequence2)
                  if (node1.compareTo(node2, operator))      // Invoke dispatch overload here
                     return true;
            return false;

         // Return true if and only if at least one element returns true
         case STRING:
            NavigableSet<Node> sequence = operand1.getSequence();
            // A null string from toString skips the loop, so such an operand never matches any
            // node.
            String s = operand2.toString();

            // Comparing an empty Sequence with anything returns false
            // If the sequence is empty or the string is missing,
            // the code below terminates immediately with
            // a false return value, which conforms to this requirement.
            if (sequence.isEmpty() || (s == null))
               return false;

            for(Node n : sequence)
               if (n.compareTo(s, operator))      // Invoke dispatch overload here
                  return true;
            return false;

         // Return true if and only if at least one element returns true
         case NUMBER:
            sequence = operand1.getSequence();
            // NaN compares false for every operator in this branch, including `!=`, because the
            // guard returns before any node is tested.
            double x = operand2.toNumber();

            // Comparing an empty Sequence with anything returns false
            // If the sequence is empty or the number is NaN,
            // the code below terminates immediately with
            // a false return value, which conforms to this requirement.
            if (sequence.isEmpty() || Double.isNaN(x))
               return false;

            for(Node n : sequence)
               if (n.compareTo(x, operator))      // Invoke dispatch overload here
                  return true;
            return false;

         // Return true if and only if at least one element returns true
         case BOOLEAN:
            sequence1 = operand1.getSequence();
            // Unlike the string and number branches, an empty sequence is not guarded here; the
            // loop simply runs zero times and yields false.
            boolean q = operand2.toBoolean();

            // Note that an empty sequence1 will skip the following loop,
            // so, regardless of q, the return value in this case will be false.
            for(Node n : sequence1)
               // Linear search that returns true on the
               // first true comparison found.
               if (n.compareTo(q, operator))
                  return true;
            return false;

         case NULL:
            // Already handled above with an early return

         default:
            return false;
         }
         
      // If left operand is a string, we need to check the type of right
      // operand, and if it is either a union or a sequence, we will call
      // this same comparison algorithm with the operand positions reversed
      //
      // The reversal will entail reversing the operator direction
      // to compensate for swapping operand1 and operand2.
      // If the operator is symmetric, the reversal operation
      // does nothing regardless of the operand types.
      case STRING:
         switch (type2) {
         case UNION:
         case SEQUENCE:
            // Swapping operands needs the mirrored operator so that, for example, `"a" < seq`
            // becomes `seq > "a"` and keeps its meaning.
            return compare(operand2, reverseOperator(operator), operand1);
         case STRING:
            // String ordering is lexicographic by UTF-16 code unit, so `"10" < "9"` is true here.
            return applyOperator(operator, operand1.toString().compareTo(operand2.toString()));        // Use `compareTo(String)`
         case NUMBER:
            // Double.compare puts NaN above every other value and equal to itself, and orders -0.0
            // below 0.0, which differs from plain `<` and `==` on doubles.
            return applyOperator(operator, Double.compare(operand1.toNumber(), operand2.toNumber()));
         case BOOLEAN:
            // A string against a boolean compares truth values, with false ordered below true.
            return applyOperator(operator, Boolean.compare(operand1.toBoolean(), operand2.toBoolean()));
         case NULL:
            // Already handled above with an early return

         default:
            return false;
         }
         
      case NUMBER:
         switch (type2) {
         case UNION:
         case SEQUENCE:
         case STRING:
            // Reversal sends number-vs-string to the STRING branch, which then compares the two as
            // numbers.
            return compare(operand2, reverseOperator(operator), operand1);
         case NUMBER:
            return applyOperator(operator, Double.compare(operand1.toNumber(), operand2.toNumber()));
         case BOOLEAN:
            return applyOperator(operator, Boolean.compare(operand1.toBoolean(), operand2.toBoolean()));
         case NULL:
            // Already handled above with an early return

         default:
            return false;
         }
         
      case BOOLEAN:
         switch (type2) {
         case UNION:
         case SEQUENCE:
         case STRING:
         case NUMBER:
            // Every mixed pair with a boolean is routed back so that the boolean comparison is
            // done once, by truth value.
            return compare(operand2, reverseOperator(operator), operand1);
         case BOOLEAN:
            return applyOperator(operator, Boolean.compare(operand1.toBoolean(), operand2.toBoolean()));
         case NULL:
            // Already handled above with an early return

         default:
            return false;
         }
         
      // Unreachable in practice, since any NULL operand already returned near the top of the
      // method.
      case NULL:
         switch (type2) {
         case NULL:
            return true;
         default:
            // Comparing `()` to anything else returns false
            return false;
         }

      default:
         return false;
      }
   }

   //
   // Apply `operator` to the sign of the `comparison` result
   //
   public static boolean applyOperator (String operator, int comparison) {
      // Only the sign of comparison matters, so any negative value works like -1 and any positive
      // like 1.
      switch (operator) {
      case "=": case "==": case "===":
         return comparison == 0;
      case "!=": case "<>": case "!==":
         return comparison != 0;
      case "<": case "<<":
         return comparison < 0;
      case "<=": case "<<=":
         return comparison <= 0;
      case ">": case ">>":
         return comparison > 0;
      case ">=": case ">>=":
         return comparison >= 0;
      // An unknown operator makes every comparison false, including in the union and sequence
      // loops.
      default:
         return false;
      }
   }

   //
   // Reverse direction of operator if asymmetric operator,
   // otherwise return operator unchanged
   //
   public static String reverseOperator (String operator) {
      // Only asymmetric operators change; `=`, `!=`, `==` and the strict equality forms are
      // symmetric and pass through unchanged.
      switch (operator) {
      case "<":   return ">";
      case "<<":  return ">>";
      case "<=":  return ">=";
      case "<<=": return ">>=";
      case ">":   return "<";
      case ">>":  return "<<";
      case ">=":  return "<=";
      case ">>=": return "<<=";
      default:    return operator;
      }
   }    // End of `reverseOperator`
   
   //
   // Returns `true` if argument is a strict operator,
   // otherwise `false`
   //
   public static boolean isStrict (String operator) {
      // These six are the same set that the null guard in compare treats specially; the two lists
      // must change together.
      switch (operator) {
      case "===": case "<<=": case ">>=":
      case "!==": case "<<":  case ">>":
         return true;
      default:
         return false;
      }
   }
}
