// Stand-in for the host IDE's ProcessOutputTypes: the kinds of process text.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public interface ProcessOutputTypes {
  Key<Object> SYSTEM = Key.create("system");
  Key<Object> STDOUT = Key.create("stdout");
  Key<Object> STDERR = Key.create("stderr");
}
