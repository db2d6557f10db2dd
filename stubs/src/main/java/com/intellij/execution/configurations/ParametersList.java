// Stand-in for the host IDE's list of command-line parameters.
package com.intellij.execution.configurations;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParametersList {
  private final List<String> myParameters = new ArrayList<>();

  public List<String> getParameters() {
    return Collections.unmodifiableList(myParameters);
  }

  public List<String> getList() {
    return getParameters();
  }

  public void add(String parameter) {
    myParameters.add(parameter);
  }

  public void addAll(List<String> parameters) {
    myParameters.addAll(parameters);
  }
}
