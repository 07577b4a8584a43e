/*
 * Base for escaping schemes: escapeString copies a sequence, handing each character in the escaped
 * set to the subclass's escapeCharacter and appending all others unchanged. getRegex and unescape
 * let Splitter find and decode the escapes this produces.
 */
package oracle.mof.util;

public abstract class Escaper
  {
    private String m_escapedCharacters;

    public Escaper(String escapedCharacters)
      {
        if (escapedCharacters == null)
          throw new IllegalArgumentException("Missing escaped characters");

        m_escapedCharacters = escapedCharacters;
      }
      
    public void escapeString(CharSequence cs, StringBuilder sb)
      {
        for (int i = 0, l = cs.length(); i < l; i++)
          {
            char c = cs.charAt(i);

            // The escaped set is a plain string searched once per input character.
            if (m_escapedCharacters.indexOf(c) != -1)
              escapeCharacter(c, sb);
            else
              sb.append(c);
          }
      }
      
    protected abstract void escapeCharacter(char c, StringBuilder sb);
    
    /**
     * Returns a regex pattern which matches a single escape sequence.
     */
    public abstract String getRegex();
    
    public abstract void unescape(String escape, StringBuilder sb);
  }
