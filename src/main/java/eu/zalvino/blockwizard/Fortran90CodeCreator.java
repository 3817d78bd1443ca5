/*
 * Free-form Fortran 90 dialect, written to files with extension "f90": comments start with "!",
 * and a multi-piece statement ends every piece but the last with " &".
 */
package eu.zalvino.blockwizard;

import java.io.PrintWriter;

public class Fortran90CodeCreator extends FortranCodeCreator
{

	protected Fortran90CodeCreator() {
		super("f90", "for");
	}

	@Override
	protected void writeCommentSeparator(PrintWriter pw) {
		pw.println("!-----------------------------------------------------------------------");
	}

	@Override
	protected void writeComment(PrintWriter pw, String comment) {
		pw.print("!");
		pw.println(comment);
	}

	@Override
	void writeWithContinuation(PrintWriter pw, String ... lines) {
		for (int i = 0; i < lines.length-1; i++) {
			pw.print(lines[i]);
			pw.println(" &");
			// The indent is printed after the line break, so it prefixes the next piece rather
			// than the current one.
			pw.print("                ");
		}
		pw.println(lines[lines.length-1]);
	}

}
