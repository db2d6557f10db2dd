// Stand-in for the host IDE's per-runner settings of a run configuration.
package com.intellij.execution.configurations;

public interface RunnerSettings {
}
