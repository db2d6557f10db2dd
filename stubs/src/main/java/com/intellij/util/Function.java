// Stand-in for the host IDE's function.
package com.intellij.util;

public interface Function<Param, Result> {
  Result fun(Param param);
}
