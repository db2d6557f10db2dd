// Stand-in for the host IDE's XmlStringUtil.
package com.intellij.xml.util;

public class XmlStringUtil {
  public static String wrapInHtml(String text) {
    return "<html>" + text + "</html>";
  }
}
