/*
 * Prints a fixed line to standard output whenever it is constructed.
 */
package edu.cmu.casos.parser;

public class HelloWorld2 {
    public HelloWorld2() {
       System.out.println("FROM HELLO WORLD CLASS");
    }
}
