/*
 * Checks that MultiMarkStringReader keeps a stack of marks: reset returns to the latest mark
 * without removing it, and unmark pops it, so reset goes back to the outer one. With no marks
 * left, reset throws.
 */
package eu.zalvino.zalvitro;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class MultiMarkStringReaderTest {

	private static String read(MultiMarkStringReader r, int n) throws IOException {
		char[] buf = new char[n];
		int got = r.read(buf, 0, n);
		// A read at the end of the stream gives -1, which maps to "".
		return got < 0 ? "" : new String(buf, 0, got);
	}

	/** The nesting InselFileImporter uses: a makro's reader marks inside the model's mark. */
	@Test
	void nestedMarksResetToTheLatestAndUnmarkReturnsToTheOuter() throws IOException {
		MultiMarkStringReader r = new MultiMarkStringReader("model makro rest");
		r.mark(Integer.MAX_VALUE);
		assertEquals("model ", read(r, 6));
		r.mark(Integer.MAX_VALUE);
		assertEquals("makro", read(r, 5));
		r.reset();
		assertEquals("makro", read(r, 5), "reset returns to the inner mark");
		r.reset();
		assertEquals("makro rest", read(r, 100), "the inner mark stays after reset");
		assertEquals(-1, r.read());
		r.unmark();
		r.reset();
		assertEquals("model", read(r, 5), "after unmark, reset returns to the outer mark");
		r.unmark();
		assertThrows(IOException.class, r::reset);
	}
}
