/*
 * Stand-in for the host IDE's oracle.ide.net.URLFilter, which no registry serves.
 */
package oracle.ide.net;

import java.net.URL;

/**
 * Decides which URLs a listing keeps.
 */
public interface URLFilter
{
  boolean accept(URL url);
}
