// Stand-in for the installer host's com.zerog.ia.designer.customizers.APowerUpdateClient (installer runtime, not served): a designer customizer panel (named only).
package com.zerog.ia.designer.customizers;

public class APowerUpdateClient {
}
