// Stand-in for the host IDE's UsageTarget: what a usage view lists usages of.
package com.intellij.usages;

public interface UsageTarget {
}
