// Stand-in for the installer host's com.zerog.ia.installer.util.VariableManager (installer runtime, not served): the installer variables, in one map ($NAME$ and NAME are one variable).
package com.zerog.ia.installer.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VariableManager {
    private static final VariableManager INSTANCE = new VariableManager();
    private final Map<String, Object> variables = new HashMap<String, Object>();

    public static VariableManager getInstance() { return INSTANCE; }
    public static String stripDELIM(String name) { return name.replace("$", ""); }
    public Object getVariable(String name) { return variables.get(stripDELIM(name)); }
    public void setVariable(String name, Object value) { variables.put(stripDELIM(name), value); }
    public Enumeration names() { return Collections.enumeration(variables.keySet()); }
    public void writeToProperties(Properties props) { variables.forEach((k, v) -> props.put(k, String.valueOf(v))); }

    /** Replaces each $NAME$ by the variable's value; an unset variable becomes "". */
    public String substitute(String s) {
        Matcher m = Pattern.compile("\\$([^$]+)\\$").matcher(s);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            Object value = variables.get(m.group(1));
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        return m.appendTail(out).toString();
    }
}
