/*
 * Groups a list of products by manufacturer, using caller-supplied functions to read each
 * product's id, manufacturer and model. The constructor fills a case-insensitive sorted map from
 * manufacturer to products and sorts each list by model ignoring case; manufacturers, products and
 * indexOf only read that map afterwards. A static helper reads a whole file into a byte buffer,
 * logging and returning null if reading fails.
 */
package eu.zalvino.block;

import de.zalvitro.network.NetworkApplication;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.logging.Level;

/**
 * Groups products by manufacturer, each group sorted by model name.
 *
 * @param <T>
 */
class BrowsableProducts<T> {

  static final String BROWSABLE_SOURCE = "CEC";

  private final Function<T, String> id;
  private final Function<T, String> manufacturer;
  /**
   * Because keys compare ignoring case, 'abc' and 'ABC' share one group, keyed by whichever
   * spelling came first.
   */
  private final Map<String, List<T>> productsByManufacturer = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

  BrowsableProducts(List<T> products,
            Function<T,String> id, Function<T,String> manufacturer, Function<T,String> model) {
    this.id = id;
    this.manufacturer = manufacturer;
    for (T product : products) {
      productsByManufacturer.computeIfAbsent(manufacturer.apply(product), k -> new ArrayList<>()).add(product);
    }
    productsByManufacturer.values().forEach(list -> list.sort(Comparator.comparing(model, String.CASE_INSENSITIVE_ORDER)));
  }

  static ByteBuffer read(Path file) {
    try {
      return ByteBuffer.wrap(Files.readAllBytes(file));
    } catch (IOException ex) {
      NetworkApplication.getLogger().log(Level.SEVERE, "Cannot read " + file, ex);
    }
    return null;
  }

  List<String> manufacturers() {
    return new ArrayList<>(productsByManufacturer.keySet());
  }

  List<T> products(String manufacturer) {
    // An unknown manufacturer yields an empty immutable list.
    return productsByManufacturer.getOrDefault(manufacturer, List.of());
  }

  /**
   * Finds the product's position in its manufacturer's sorted list by comparing ids; returns -1
   * for null or when no id matches.
   */
  int indexOf(T product) {
    if (product == null)
      return -1;
    List<T> products = products(manufacturer.apply(product));
    for (int i = 0 ; i < products.size() ; i++) {
      if (id.apply(products.get(i)).equals(id.apply(product)))
        return i;
    }
    return -1;
  }

}
