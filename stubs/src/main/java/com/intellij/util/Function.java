// Stand-in for the host IDE's Function: maps one value to another.
package com.intellij.util;

@FunctionalInterface
public interface Function<Param, Result> {
  Result fun(Param param);
}
