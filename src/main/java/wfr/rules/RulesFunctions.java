/*
 * Static pass-throughs that expose Functions' variable-name reduction and accent translation
 * inside the rules package, returning the same results.
 */
package wfr.rules;

import wfr.util.Functions;

public class RulesFunctions
{
    public static String reduceVariable(String var)
    {
        return Functions.reduceVariable(var);
    }
    
    public static String reduceVariable(String variable, boolean capital)
    {
        return Functions.reduceVariable(variable, capital);
    }
    
    public static String translateAcentos(String linha)
    {
        return Functions.translateAcentos(linha);
    }
}
