package eu.zalvino.block;

import de.zalvitro.network.NetworkApplication;

import eu.zalvino.zalvitro.InselZalvitro;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;

import javax.swing.DefaultListModel;

/**
 * A random-access file with a product catalogue.
 * Each record in this catalogue consists of fields at fixed offsets
 * and is terminated by one or two line break characters (depending on the OS).
 */
class ProductAccessor {
  /**
   * A single-byte charset, so byte offsets within a record equal character positions and each
   * field decodes on its own.
   */
  public final static Charset DATA_CHARSET = Charset.forName("ISO-8859-1");

  private final InselZalvitro application;
  private final File catalogueFile;
  private final DefaultListModel manufacturerListModel;
  private final String[] keys;
  /**
   * n+1 offsets describe n fields; the last offset is the record length without the line break.
   * Example: {0, 20, 50, 58} gives fields of 20, 30 and 8 bytes and, with two line break
   * characters, a record length of 60.
   */
  private final int[] recOffs;   // field offsets within a record, excluding line break
  private final byte[][] recBuffs;
  private final int recordLength;
  private long filePointer;
  private String productReadFromFile; // Last name read from file in readProductData.

  ProductAccessor(NetworkApplication app, String pathToCatalogue, int lineBreakCharCount, String[] commentKeys, int[] recordOffsets) {
    this.application = (InselZalvitro)app;
    this.catalogueFile = application.getInselResourcesFile(pathToCatalogue).toFile();
    this.manufacturerListModel = new DefaultListModel<>();
    this.keys = commentKeys;
    this.recOffs = recordOffsets;

    int recordCount = this.recOffs.length - 1;
    this.recordLength = this.recOffs[recordCount] + lineBreakCharCount;
    this.recBuffs = new byte[recordCount][];
    for (int i = 0; i < recordCount; i++) {
      recBuffs[i] = new byte[this.recOffs[i + 1] - this.recOffs[i]];
    }

    try {
      RandomAccessFile productFile = new RandomAccessFile(catalogueFile, "r");

      // The first two records are skipped, and at least one record is expected after them.
      this.filePointer = 2 * this.recordLength;

      productFile.seek(this.filePointer);
      String manuf = nextManufName(productFile);
      do {
        // nextManufName has already moved filePointer past the record it read, so that record
        // starts one recordLength back.
        Manufacturer manufacturer = new Manufacturer(manuf, this.filePointer - this.recordLength);
        this.manufacturerListModel.addElement(manufacturer);
        // The products of one manufacturer must be consecutive records; a manufacturer that
        // appears again later gets a second list entry.
        int productCounter = 1;
        // Count products for this manufacturer:
        while (manufacturer.name.equals(manuf = nextManufName(productFile))) {
          productCounter++;
        }
        manufacturer.setProductCount(productCounter);
      }
      while (manuf != null);
      productFile.close();
    }
    catch (IOException ex) {
      NetworkApplication.getLogger().log(Level.SEVERE, "Cannot read file " + this.catalogueFile, ex);
    }
  }

  /**
   * Assigns all product names from {@code selectedManuf} to {@code prodList}.
   */
  void updateProductList(DefaultListModel prodList, Manufacturer selectedManuf) {
    prodList.removeAllElements();
    if (selectedManuf != null) {
      RandomAccessFile productFile = null;
      try {
        productFile = new RandomAccessFile(catalogueFile, "r");
        // Assumes the first field starts at offset 0, so the length of field 0 equals the offset
        // of the product name.
        long pointer = selectedManuf.fileOffset + this.recBuffs[0].length; // Start directly with product names.
        for (int i = 0; i < selectedManuf.productCount; i++) {
          productFile.seek(pointer);
          productFile.read(this.recBuffs[1]);
          prodList.addElement(new String(this.recBuffs[1], DATA_CHARSET).trim());
          pointer += this.recordLength;
        }
        productFile.close();
      }
      catch (IOException ex) {
        NetworkApplication.getLogger().log(Level.SEVERE, "Cannot read file " + this.catalogueFile, ex);
      }
    }
  }

  /**
   * Reads the numeric data of the product at {@code selectedProductIndex}
   * of {@code selectedManufacturer}.
   */
  float[] readProductData(int selectedProductIndex, Manufacturer selectedManufacturer) {
    // selectedProductIndex is 0-based within the manufacturer's records.
    long offset = selectedManufacturer.fileOffset + selectedProductIndex * this.recordLength;
    return readProductData(offset);
  }

  private float[] readProductData(long offset)
          throws NumberFormatException {
    // A data field that does not parse as a float throws NumberFormatException to the caller.
    float[] data = new float[this.recBuffs.length - 2]; // First buffer holds manufacturer, second the product name.
    try {
      RandomAccessFile productFile = new RandomAccessFile(this.catalogueFile, "r");
      // Read selected product:
      productFile.seek(offset + this.recOffs[1]); // Product name.
      productFile.read(this.recBuffs[1]);
      this.productReadFromFile = new String(this.recBuffs[1], DATA_CHARSET).trim();
      for (int i = 0; i < data.length; i++) {
        productFile.seek(offset + this.recOffs[i + 2]);
        productFile.read(this.recBuffs[(i + 2)]);
        String str = new String(this.recBuffs[(i + 2)], DATA_CHARSET).trim(); // Trim string before parsing!
        data[i] = Float.valueOf(str);
      }
      productFile.close();
    }
    catch (IOException ex) {
      NetworkApplication.getLogger().log(Level.SEVERE, "Cannot read file " + this.catalogueFile, ex);
    }
    return data;
  }

  /**
   * @return manufacturers for whom at least one product was defined in the catalogue.
   */
  public DefaultListModel getManufacturerList() {
    return this.manufacturerListModel;
  }

  public Manufacturer getManufacturer(String name) {
    int n = this.manufacturerListModel.size();
    for (int i = 0; i < n; i++) {
      Manufacturer manuf = (Manufacturer)this.manufacturerListModel.get(i);
      if (manuf.name.equals(name)) {
        return manuf;
      }
    }
    return null;
  }

  /**
   * Returns the product name read from file in the last call of {@link #readProductData(long)}.
   */
  String getProductReadFromFile() {
    return this.productReadFromFile;
  }

  private String nextManufName(RandomAccessFile prodFile) throws IOException {
    int bytesRead = prodFile.read(recBuffs[0]);
    // A short read at the end of the file ends the scan with null.
    if (bytesRead == this.recBuffs[0].length) {
      String name = new String(this.recBuffs[0], DATA_CHARSET).trim();
      this.filePointer += this.recordLength;
      prodFile.seek(this.filePointer);
      return name;
    }
    return null;
  }

  /**
   * Reads a parameter file. The file contains whitespace-separated parameter
   * values and comments, which start with {@code %} and run to the end of the
   * line, for example:
   * <pre>
   *  16    % Hersteller: Example
   *  20    % Typ: Standard
   * </pre>
   *
   * The parameter values are stored in {@code params} in the order of
   * appearance; the array must be long enough to hold all values.
   * For each key in {@code keys} (for example {@code "% Hersteller:"}), the
   * text following the key in the first comment starting with that key is
   * returned.
   *
   * @param pathToParamFile path to the file to be read; must be relative to
   * the INSEL resources folder.
   * @param params receives the parameter values in the order of appearance.
   *
   * @return array of the comment entries assigned to the keywords; may contain
   * {@code null} values if no comment with a given keyword was found.
   */
  String[] readParameterFile(String pathToParamFile, String[] params) {
    String[] header = new String[keys.length];

    Path paramFile = application.getInselResourcesFile(pathToParamFile);
    int paramCount = 0;

    try (Reader in = Files.newBufferedReader(paramFile, DATA_CHARSET)) {
      StringBuilder buffer = new StringBuilder();

      Token tok = nextToken(in, buffer);
      String str = buffer.toString(); // The current token as string.

      while (tok != null) {
        if (tok == Token.PARAMETER) {
          params[paramCount++] = str.trim();
        } else {
          assert tok == Token.COMMENT;
          for (int i = 0; i < keys.length; i++) {
            // One comment may fill several keys, but each key keeps its first match.
            if (header[i] == null && str.startsWith(keys[i])) {
              header[i] = str.substring(keys[i].length()).trim();
            }
          }
        }
        tok = nextToken(in, buffer);
        str = buffer.toString();
      }

    } catch (IOException ex) {
      NetworkApplication.getLogger().log(Level.SEVERE, "Cannot read parameter file " + paramFile, ex);
    }

    return header;
  }

  private enum Token {
    COMMENT, PARAMETER
  }

  private Token nextToken(Reader reader, StringBuilder buffer) throws IOException {
    buffer.setLength(0);
    int ch;
    do { // Skip preceding whitespace characters:
      ch = reader.read();
      // null is returned only when the input ends before any token character.
      if (ch == -1) return null;
    } while (Character.isWhitespace(ch));
    // A comment stops at either '\r' or '\n', so LF and CRLF files both work; the line break is
    // skipped as whitespace on the next call.
    if (ch == '%') {
      do { // Read to end of line or end of file:
        buffer.append((char) ch);
        ch = reader.read();
      } while (ch != '\n' && ch != '\r' && ch != -1);
      return Token.COMMENT;
    }
    // ch > 0 also ends the token at end of input; the following call then returns null.
    while (!Character.isWhitespace(ch) && ch > 0) { // Read numeric value:
      buffer.append((char) ch);
      ch = reader.read();
    }
    return Token.PARAMETER;
  }

  /**
   * fileOffset is the start of the manufacturer's first record; its products are the productCount
   * records from there on.
   */
  static class Manufacturer {

    private final String name;
    private final long fileOffset;
    private int productCount; // Number of products for this manufacturer.

    private Manufacturer(String name, long fileOffset) {
      this.name = name;
      this.fileOffset = fileOffset;
    }

    public void setProductCount(int productCount) {
      this.productCount = productCount;
    }

    @Override
    public String toString() {
      return this.name;
    }

  }

}
