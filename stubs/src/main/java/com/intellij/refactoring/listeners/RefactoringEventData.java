// Stand-in for the host IDE's refactoring event data (no listeners here).
package com.intellij.refactoring.listeners;

/**
 * This class carries no data; the IDE's can hold user data.
 */
public class RefactoringEventData {
}
