// Stand-in for the installer host's com.zerog.ia.installer.util.SimpleScriptBeanInfo (installer runtime, not served): only the members the installer actions call.
package com.zerog.ia.installer.util;

import java.beans.SimpleBeanInfo;

public class SimpleScriptBeanInfo extends SimpleBeanInfo {
}
