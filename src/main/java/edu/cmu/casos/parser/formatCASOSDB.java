package edu.cmu.casos.parser;

/** Reads the tables of a CASOS database through JDBC (see formatSQL). */
public class formatCASOSDB extends formatSQL
{
}
