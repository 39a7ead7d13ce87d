// Stand-in for the installer host's com.zerog.ia.api.pub.PreviousRequestException (installer runtime, not served): only the members the installer actions call.
package com.zerog.ia.api.pub;

public class PreviousRequestException extends Exception {
}
