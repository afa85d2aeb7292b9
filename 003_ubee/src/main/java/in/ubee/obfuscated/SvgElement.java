/*
 * Holds a tree of elements, each with a tag name, an attribute map and children, and writes it
 * back out as SVG markup. toStream prepends the fixed XML header, writes this element as the root
 * and hands each child to toChildrenStream, which recurses. With an id filter, the root is still
 * written, non-matching descendants are left out while their children are searched, and each match
 * is written with its whole subtree. findChild looks up a direct child by a regular expression
 * over its id.
 */
package in.ubee.obfuscated;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class SvgElement
  implements Serializable
{
  /**
   * Attributes are written in the map's iteration order, which for a HashMap is not insertion
   * order.
   */
  HashMap<String, String> attributes = new HashMap<>();
  List<SvgElement> children = new ArrayList<>();
  String text = "";
  String tagName = "";
  
  public void setTagName(String paramString)
  {
    this.tagName = paramString;
  }
  
  public HashMap<String, String> getAttributes()
  {
    return this.attributes;
  }
  
  public void setAttributes(HashMap<String, String> paramHashMap)
  {
    // Stores the given map itself, so later changes made through that map show up in the output.
    this.attributes = paramHashMap;
  }
  
  public InputStream toStream()
    throws IOException
  {
    return toStream("");
  }
  
  // Serializes this element as an SVG document; a non-empty id keeps only the matching descendant subtree
  public InputStream toStream(String paramString)
    throws IOException
  {
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    // The root is written even when the filter matches nothing, leaving an empty root element.
    localByteArrayOutputStream.write(new StringBuilder(String.valueOf(svgHeader)).append("<").append(this.tagName).toString().getBytes());
    for (String key : this.attributes.keySet()) {
      localByteArrayOutputStream.write(new StringBuilder(" ").append(key).append("=\"").append(this.attributes.get(key)).append("\"").toString()
          .getBytes());
    }
    if (!this.children.isEmpty())
    {
      localByteArrayOutputStream.write(">\n".getBytes());
      for (SvgElement child : this.children) {
        localByteArrayOutputStream.write(child.toChildrenStream(paramString).toByteArray());
      }
      localByteArrayOutputStream.write(new StringBuilder("</").append(this.tagName).append(">\n").toString().getBytes());
    }
    else
    {
      localByteArrayOutputStream.write("/>\n".getBytes());
    }
    byte[] bytes = localByteArrayOutputStream.toByteArray();
    return new ByteArrayInputStream(bytes);
  }
  
  private ByteArrayOutputStream toChildrenStream(String paramString)
    throws IOException
  {
    String output = "";
    // The id must equal the filter exactly: with filter "floor1", an element with id "floor1" is
    // written in full, while one with id "floor2" or no id is dropped and only its children are
    // searched.
    if ((!paramString.equals("")) && ((!this.attributes.containsKey("id")) || (!this.attributes.get("id").equals(paramString))))
    {
      // Not the requested element: only its children are searched
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      for (SvgElement child : this.children) {
        localByteArrayOutputStream.write(child.toChildrenStream(paramString).toByteArray());
      }
      output.toString();
      return localByteArrayOutputStream;
    }
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    localByteArrayOutputStream.write(new StringBuilder("<").append(this.tagName).toString().getBytes());
    for (String key : this.attributes.keySet()) {
      localByteArrayOutputStream.write(new StringBuilder(" ").append(key).append("=\"").append(this.attributes.get(key)).append("\"").toString()
          .getBytes());
    }
    String closing;
    if (!this.children.isEmpty())
    {
      localByteArrayOutputStream.write(">\n".getBytes());
      for (SvgElement child : this.children) {
        // The empty filter makes every descendant of a match appear in the output, whatever its
        // id.
        localByteArrayOutputStream.write(child.toChildrenStream("").toByteArray());
      }
      closing = new StringBuilder("</").append(this.tagName).append(">\n").toString();
      localByteArrayOutputStream.write(closing.getBytes());
    }
    else
    {
      closing = "/>\n";
      localByteArrayOutputStream.write(closing.getBytes());
    }
    closing.toString();
    return localByteArrayOutputStream;
  }
  
  /**
   * Checks direct children only, in list order, and returns the first one whose id contains a
   * match of the pattern (find, not a whole match), so "floor" matches id "floor2"; returns null
   * when none does.
   */
  public SvgElement findChild(Pattern paramPattern)
  {
    Iterator<SvgElement> localIterator = this.children.iterator();
    SvgElement child;
    do
    {
      if (!localIterator.hasNext()) {
        return null;
      }
      child = localIterator.next();
    } while ((!child.attributes.containsKey("id")) || (!paramPattern.matcher(child.attributes.get("id")).find()));
    return child;
  }
  
  static String svgHeader = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- Generator: Adobe Illustrator 16.0.0, SVG Export Plug-In . SVG Version: 6.00 Build 0)  -->\n<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\" \"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">\n";
}
