/*
 * Escapes chosen characters, and the backslash itself, by putting a backslash before them; an
 * escape is a backslash plus any one character, and unescaping keeps that character.
 */
package oracle.mof.util;

public class BackslashEscaper extends Escaper
  {
    public BackslashEscaper(String escapedCharacters)
      {
        super(escapedCharacters + '\\');
      }
    
    protected void escapeCharacter(char c, StringBuilder sb)
      {
        sb.append('\\').append(c);
      }
      
    public String getRegex()
      {
        return "\\\\.";
      }

    @Override
    public void unescape(String escape, StringBuilder sb)
      {
        sb.append(escape.charAt(1));
      }
  }
