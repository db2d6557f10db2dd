// Stand-in for the JavaScript plug-in's language icons: blank icons.
package icons;

import com.intellij.util.ui.EmptyIcon;

import javax.swing.Icon;

public class JavaScriptLanguageIcons {
  public static class Typescript {
    public static final Icon CompileCurrentFile2 = EmptyIcon.ICON_16;
    public static final Icon TypeScript_Compiler = EmptyIcon.ICON_16;
  }
}
