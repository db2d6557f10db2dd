// Stand-in for the host IDE's ParametersList: the arguments of a command line.
package com.intellij.execution.configurations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ParametersList {
  private final List<String> myParameters = new ArrayList<>();

  public void add(String parameter) {
    myParameters.add(parameter);
  }

  public void prependAll(String... parameters) {
    myParameters.addAll(0, Arrays.asList(parameters));
  }

  public List<String> getList() {
    return new ArrayList<>(myParameters);
  }
}
