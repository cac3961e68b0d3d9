/*
 * Turns the updated keys into key-to-value config pairs.
 */
package app.push.config;

import java.util.Map;

public interface ConfigParser {

  String[] getKeys();

  Map<String, String> parse(Object data);
}
