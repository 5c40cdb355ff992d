/*
 * Evaluates space-separated postfix expressions on one string stack that is kept across calls.
 * Evaluate handles plain numbers with the five binary operators plus log and ln. EvaluateDate also
 * accepts month/day/year tokens, where numbers next to a date count as days. Date tokens go
 * through getDate and results go back through getDateString, which round-trip each other.
 */
package obmemex.androidR.medcalcs;

import java.util.Calendar;
import java.util.Date;
import java.util.Stack;

class PolishCalculator {
    /**
     * Created once per instance and never cleared, so values left by one call stay below the next
     * call's operands.
     */
    private Stack<String> stack;
    /**
     * Indices match the RPN_FUNCTION constants; log and ln sit at 5 and 6, which Evaluate matches
     * as literal cases.
     */
    private String[] functionNames = {"+", "-", "*", "/", "^", "log", "ln"};
    private final int RPN_FUNCTION_PLUS = 0,
                          RPN_FUNCTION_MINUS = 1,
                          RPN_FUNCTION_MULTIPLY = 2,
                          RPN_FUNCTION_DIVIDE = 3,
                          RPN_FUNCTION_POWER = 4;

    PolishCalculator () {
        stack = new Stack<>();
    }

    /**
     * A return of -1 sends the token to the default branch, where it is pushed as an operand.
     */
    private int getFunctionIndex(String function, String[] array) {
        for (int i=0;i<array.length;i++) {
            if (function.equals(array[i])) {
                return i;
            }
        }

        return -1;
    }

    /**
     * For binary operators the second value popped is the left operand: "10 4 -" gives 6 and "2 3
     * ^" gives 8. Any token that is not an operator is pushed unparsed. It fails with
     * NumberFormatException only when an operator pops it. Doubled spaces create empty tokens, and
     * too few operands raise EmptyStackException. Division by zero raises ArithmeticException.
     */
    double Evaluate(String input) {
        String[] tokens = input.trim().split(" ");

        double doublePop1, doublePop2;
        double doubleResult;

        for (String curToken : tokens) {
            switch (getFunctionIndex(curToken, functionNames)) {
                case RPN_FUNCTION_PLUS:
                    doublePop1 = Double.parseDouble(stack.pop());
                    doublePop2 = Double.parseDouble(stack.pop());
                    doubleResult = doublePop2 + doublePop1;
                    stack.push(Double.valueOf(doubleResult).toString());
                    break;
                case RPN_FUNCTION_MINUS:
                    doublePop1 = Double.parseDouble(stack.pop());
                    doublePop2 = Double.parseDouble(stack.pop());
                    doubleResult = doublePop2 - doublePop1;
                    stack.push(Double.valueOf(doubleResult).toString());
                    break;
                case RPN_FUNCTION_MULTIPLY:
                    doublePop1 = Double.parseDouble(stack.pop());
                    doublePop2 = Double.parseDouble(stack.pop());
                    doubleResult = doublePop2 * doublePop1;
                    stack.push(Double.valueOf(doubleResult).toString());
                    break;
                case RPN_FUNCTION_DIVIDE:
                    doublePop1 = Double.parseDouble(stack.pop());
                    doublePop2 = Double.parseDouble(stack.pop());
                    if (doublePop1 == 0) {
                        //division by zero has no result
                        throw new ArithmeticException("division by zero");
                    } else {
                        doubleResult = doublePop2 / doublePop1;
                        stack.push(Double.valueOf(doubleResult).toString());
                    }
                    break;
                case RPN_FUNCTION_POWER:
                    doublePop1 = Double.parseDouble(stack.pop());
                    doublePop2 = Double.parseDouble(stack.pop());
                    doubleResult = Math.pow(doublePop2, doublePop1);
                    stack.push(Double.valueOf(doubleResult).toString());
                    break;
                // Unary: pops one value. log10 of 0 gives negative infinity and of a negative
                // value NaN, without an exception.
                case 5://log:
                    doublePop1 = Double.parseDouble(stack.pop());
                    doubleResult = Math.log10(doublePop1);
                    stack.push(Double.valueOf(doubleResult).toString());
                    break;
                case 6://ln
                    doublePop1 = Double.parseDouble(stack.pop());
                    doubleResult = Math.log(doublePop1);
                    stack.push(Double.valueOf(doubleResult).toString());
                    break;
                default :
                    stack.push(curToken);
                    break;
            }
        }

        // Peeks rather than pops, so the result stays on the shared stack for later calls.
        return Double.parseDouble(stack.peek());
    }

    /**
     * Returns the top of the stack as text: a date string, a whole-day count or a number. Returns
     * null when an operation mixes dates with multiplication, division or power, when two dates
     * are added, or when dividing by zero. log and ln have no case here, so they are pushed as
     * plain tokens.
     */
    String EvaluateDate(String input) {
        String[] tokens = input.trim().split(" ");

        String strPop1, strPop2;
        double doubleResult;

        for (String curToken : tokens) {
            switch (getFunctionIndex(curToken, functionNames)) {
                case RPN_FUNCTION_PLUS:
                    strPop1 = stack.pop();
                    strPop2 = stack.pop();

                    Date date1 = getDate(strPop1);
                    Date date2 = getDate(strPop2);

                    // The first value popped is the right operand. This branch covers a number on
                    // the left and a date on the right, as in "30 1/1/2020 +", which gives
                    // "1/31/2020/".
                    if (date1 != null) {
                        if (date2 == null) {
                            double df1 = Double.parseDouble(strPop2);
                            double d = date1.getTime() + df1 * 1000l * 60l * 60l * 24l;
                            Date dateP = new Date((long) d);
                            stack.push(getDateString(dateP));
                        } else {
                            // The sum of two dates has no meaning, so the whole evaluation stops
                            // with null.
                            return null;
                        }
                    } else if (date2 != null) {
                        // Date on the left, days on the right: "1/1/2020 30 +" gives "1/31/2020/".
                        double df1 = Double.parseDouble(strPop1);
                        double d = date2.getTime() + df1 * 1000l * 60l * 60l * 24l;
                        Date dateP = new Date((long) d);
                        stack.push(getDateString(dateP));
                    } else {
                        doubleResult = Double.parseDouble(strPop1) + Double.parseDouble(strPop2);
                        stack.push(Double.valueOf(doubleResult).toString());
                    }
                    break;
                case RPN_FUNCTION_MINUS:
                    strPop1 = stack.pop();
                    strPop2 = stack.pop();
                    Date date12 = getDate(strPop1);
                    Date date22 = getDate(strPop2);
                    if (date12 != null) {
                        if (date22 != null) {
                            // Two dates give the left minus the right in whole days, truncated
                            // toward zero: "2/1/2020 1/1/2020 -" gives "31".
                            long d = (date22.getTime() - date12.getTime()) / (1000l * 60l * 60l * 24l);

                            stack.push(Long.valueOf(d).toString());
                        } else {
                            // When only the right operand is a date, the number is still
                            // subtracted from that date, so "30 1/31/2020 -" gives "1/1/2020/".
                            double df1 = Double.parseDouble(strPop2);
                            double d = date12.getTime() - df1 * 1000l * 60l * 60l * 24l;
                            Date dateP = new Date((long) d);
                            stack.push(getDateString(dateP));
                        }
                    } else if (date22 != null) {
                        // Only the left operand is a date. The right number is taken as days to
                        // subtract from it.
                        double df1 = Double.parseDouble(strPop1);
                        double d = date22.getTime() - df1 * 1000l * 60l * 60l * 24l;
                        Date dateP = new Date((long) d);
                        stack.push(getDateString(dateP));
                    } else {
                        // Plain numbers: left minus right, since strPop2 is the left operand.
                        doubleResult = Double.parseDouble(strPop2) - Double.parseDouble(strPop1);
                        stack.push(Double.valueOf(doubleResult).toString());

                    }
                    break;
                case RPN_FUNCTION_MULTIPLY:
                    strPop1 = stack.pop();
                    strPop2 = stack.pop();

                    Date date13 = getDate(strPop1);
                    Date date23 = getDate(strPop2);

                    // Returning here leaves the remaining tokens unread, and the two popped values
                    // stay off the stack.
                    if (date13 != null || date23 != null) {
                        return null;
                    } else {
                        doubleResult = Double.parseDouble(strPop1) * Double.parseDouble(strPop2);
                        stack.push(Double.valueOf(doubleResult).toString());
                    }
                    break;
                case RPN_FUNCTION_DIVIDE:
                    strPop1 = stack.pop();
                    strPop2 = stack.pop();

                    Date date14 = getDate(strPop1);
                    Date date24 = getDate(strPop2);

                    if (date14 != null || date24 != null) {
                        return null;
                    }

                    double df14 = Double.parseDouble(strPop1);
                    double df24 = Double.parseDouble(strPop2);

                    // Returns null rather than throwing, which differs from Evaluate's
                    // ArithmeticException.
                    if (df14 == 0) {
                        //division by zero
                        return null;
                    } else {
                        doubleResult = df24 / df14;
                        stack.push(Double.valueOf(doubleResult).toString());
                    }
                    break;
                case RPN_FUNCTION_POWER:
                    strPop1 = stack.pop();
                    strPop2 = stack.pop();
                    Date date15 = getDate(strPop1);
                    Date date25 = getDate(strPop2);
                    if (date15 != null || date25 != null) {
                        return null;
                    } else {
                        doubleResult = Math.pow(Double.parseDouble(strPop2), Double.parseDouble(strPop1));
                        stack.push(Double.valueOf(doubleResult).toString());
                    }
                    break;
                default:
                    stack.push(curToken);
                    break;
            }

        }

        return stack.peek();
    }

    /**
     * Accepts exactly three slash-separated integer parts as month, day and year. Anything else,
     * including a plain number, yields null, so callers treat the token as a number. The year is
     * stored minus 1900 and getDateString adds 1900 back. The current time of day is kept, and the
     * lenient Calendar rolls 13/1/2020 into the next year.
     */
    private Date getDate(String text) {
        try {
            String[] datePart = text.split("/");

            if (datePart.length == 3) {
                int month = Integer.parseInt(datePart[0]);
                int day = Integer.parseInt(datePart[1]);
                int year = Integer.parseInt(datePart[2]);

                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.YEAR, year - 1900);
                cal.set(Calendar.MONTH, month - 1);
                cal.set(Calendar.DAY_OF_MONTH, day);

                Date date = cal.getTime();

                return date;
            } else {
                return null;
            }

        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * The trailing slash is harmless to getDate, because String.split drops trailing empty strings
     * and still yields three parts.
     */
    private String getDateString(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        return (cal.get(Calendar.MONTH) + 1) + "/" +
                cal.get(Calendar.DAY_OF_MONTH) + "/" +
                (cal.get(Calendar.YEAR) + 1900) + "/";
    }
}
