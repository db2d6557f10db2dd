// Stand-in for the host IDE's Module: a part of a project (no members are called here).
package com.intellij.openapi.module;

public interface Module {
}
