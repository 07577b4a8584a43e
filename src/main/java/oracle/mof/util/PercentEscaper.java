/*
 * Escapes chosen characters, and '%' itself, as '%' followed by lowercase hex; unescaping parses
 * the two digits after '%' back into a char.
 */
package oracle.mof.util;

public class PercentEscaper extends Escaper
  {
    public PercentEscaper(String escapedCharacters)
      {
        super(escapedCharacters + '%');
      }
    
    protected void escapeCharacter(char c, StringBuilder sb)
      {
        sb.append('%');

        // Escapes always carry two hex digits.
        if (c < 0x10)
          sb.append('0');

        // For example, a tab (0x9) becomes %09 and ',' (0x2c) becomes %2c.
        sb.append(Integer.toHexString(c));
      }
      
    public String getRegex()
      {
        return "%[0-9a-fA-F]{2}";
      }

    @Override
    public void unescape(String escape, StringBuilder sb)
      {
        int code = Integer.parseInt(escape.substring(1, 3), 16);

        sb.append((char)code);
      }
  }
