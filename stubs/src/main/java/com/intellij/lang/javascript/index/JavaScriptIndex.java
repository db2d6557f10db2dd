// Stand-in for the JavaScript plug-in's index: the names of TypeScript's standard library files.
package com.intellij.lang.javascript.index;

import java.util.Set;

public class JavaScriptIndex {
  public static final Set<String> LIBS_D_TS = Set.of("lib.d.ts", "lib.es6.d.ts", "lib.es5.d.ts", "lib.dom.d.ts");
  public static final Set<String> CORE_LIBS_D_TS = Set.of("lib.d.ts", "lib.es6.d.ts", "lib.es5.d.ts");
}
