/*
 * Buffers string pieces in order and writes them one by one to a PrintWriter or PrintStream
 * without joining them; null pieces are skipped.
 */
package com.talvenia.platform.utils;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.LinkedList;

public final class StringConcatenator {
	
	final LinkedList<String> contents = new LinkedList<String>();
	
	public void append(String toAppend) {
		if(toAppend!=null) {
			contents.add(toAppend);
		}
	}
	
	public void reset() {
		contents.clear();
	}
	
	public void println(PrintWriter p) {
		for(String s : contents) {
			p.write(s);
		}
		// println adds one newline after the pieces, and print adds none.
		p.write('\n');
	}
	
	public void print(PrintWriter p) {
		for(String s : contents) {
			p.write(s);
		}
		
	}
	
	public void println(PrintStream p) {
		for(String s : contents) {
			p.print(s);
		}
		p.print('\n');
	}
	
	public void print(PrintStream p) {
		for(String s : contents) {
			p.print(s);
		}
		
	}
	
	
}
