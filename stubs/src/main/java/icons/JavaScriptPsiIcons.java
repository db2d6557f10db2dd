// Stand-in for the JavaScript plug-in's PSI icons: blank icons.
package icons;

import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

public class JavaScriptPsiIcons {
  public static class Classes {
    public static final Icon TypeScriptClass = EmptyIcon.ICON_16;
    public static final Icon Typescript_Interface = EmptyIcon.ICON_16;
    public static final Icon Typescript_Enum = EmptyIcon.ICON_16;
    public static final Icon Typescript_Module = EmptyIcon.ICON_16;
  }

  public static class Members {
    public static final Icon Constructor = EmptyIcon.ICON_16;
  }
}
