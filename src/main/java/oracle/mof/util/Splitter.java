/*
 * Splits text at each delimiter match that is not part of an escape, decoding escapes into the
 * segments as it goes. One matcher is built in the constructor and reused by every split call.
 */
package oracle.mof.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Splitter
  {
    private Escaper m_escaper;
    private Matcher m_matcher;
    
    public Splitter(Escaper escaper, String delimiter)
      {
        m_escaper = escaper;
        // Group 1 holds an escape, and any match outside it is a delimiter; the escape alternative
        // comes first, so an escaped delimiter is consumed as an escape.
        Pattern p = Pattern.compile('(' + escaper.getRegex() + ")|" + delimiter);
        m_matcher = p.matcher("");
      }
      
    public List<String> split(CharSequence input)
      {
        m_matcher.reset(input);

        ArrayList<String> segments = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();

        while (m_matcher.find())
          {
            sb.append(input.subSequence(m_matcher.regionStart(), m_matcher.start()));
            
            String escape = m_matcher.group(1);

            if (escape != null)
              m_escaper.unescape(escape, sb);
            else
              {
                segments.add(sb.toString());
                sb.setLength(0);
              }
            
            // Narrowing the region to start at the match end makes regionStart mark the first text
            // not yet copied.
            m_matcher.region(m_matcher.end(), input.length());
          }

        // The text after the last delimiter is always a segment, so empty input gives one empty
        // string and "a," gives "a" and "".
        sb.append(input.subSequence(m_matcher.regionStart(), input.length()));
        segments.add(sb.toString());

        return segments;
      }
  }
