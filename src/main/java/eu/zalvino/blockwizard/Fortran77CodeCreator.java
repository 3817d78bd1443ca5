/*
 * Fixed-form Fortran 77 dialect, written to files with extension "f": comments start with C in
 * column one, and each continuation line puts "&" in column six, then pads so the statement text
 * lines up.
 */
package eu.zalvino.blockwizard;

import java.io.PrintWriter;

public class Fortran77CodeCreator extends FortranCodeCreator
{

	public Fortran77CodeCreator() {
		super("f", "for");
	}

	@Override
	void writeCommentSeparator(PrintWriter pw) {
		pw.println("C-----------------------------------------------------------------------");
	}

	@Override
	void writeComment(PrintWriter pw, String comment) {
		pw.print("C");
		pw.println(comment);
	}

	@Override
	void writeWithContinuation(PrintWriter pw, String ... lines) {
		pw.println(lines[0]);
		for (int i = 1; i < lines.length; i++) {
			pw.print("     &          ");
			pw.println(lines[i]);
		}
	}

}
