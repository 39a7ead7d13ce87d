// Stand-in for the installer host's com.zerog.ia.installer.util.VariableFacade (installer runtime, not served): the installer variables (held by VariableManager).
package com.zerog.ia.installer.util;

public class VariableFacade {
    public static VariableFacade getInstance() { return new VariableFacade(); }
    public Object getVariable(String name) { return VariableManager.getInstance().getVariable(name); }
    public void setVariable(String name, Object value) { VariableManager.getInstance().setVariable(name, value); }
    public String substitute(String s) { return VariableManager.getInstance().substitute(s); }
}
