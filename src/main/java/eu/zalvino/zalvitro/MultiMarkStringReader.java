package eu.zalvino.zalvitro;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A reader over a string that keeps a stack of marks, so that nested readers
 * of the same text (a makro inside a model) can each return to their own start:
 * {@link #mark(int)} pushes the current position, {@link #reset()} returns to
 * the latest mark and keeps it, {@link #unmark()} drops the latest mark.
 */
public class MultiMarkStringReader extends Reader {

    private final String text;
    private int position;
    private final Deque<Integer> marks = new ArrayDeque<>();

    public MultiMarkStringReader(String text) {
        this.text = text;
    }

    @Override
    public int read(char[] buffer, int offset, int length) {
        // A request for no characters returns 0 even at the end of the text, and -1 only when at
        // least one character was asked for.
        if (length == 0)
            return 0;
        if (position >= text.length())
            return -1;
        // Copies no more than is left; with 10 characters, position 7 and a length of 8, n is 3.
        int n = Math.min(length, text.length() - position);
        text.getChars(position, position + n, buffer, offset);
        position += n;
        return n;
    }

    @Override
    public int read() {
        return position < text.length() ? text.charAt(position++) : -1;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    /** Pushes the current position; the read-ahead limit is not needed for a string. */
    @Override
    public void mark(int readAheadLimit) {
        marks.push(position);
    }

    /** Returns to the latest mark, which stays set. */
    @Override
    public void reset() throws IOException {
        if (marks.isEmpty())
            throw new IOException("Reader not marked");
        // Peek, not pop: repeated resets all return to the same start until unmark drops it.
        position = marks.peek();
    }

    /** Drops the latest mark, so that {@link #reset()} returns to the one before. */
    public void unmark() throws IOException {
        if (marks.isEmpty())
            throw new IOException("Reader not marked");
        marks.pop();
    }

    /**
     * Nothing is held open, so reading after close still works.
     */
    @Override
    public void close() {
    }
}
