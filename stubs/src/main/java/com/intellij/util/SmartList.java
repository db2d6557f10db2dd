// Stand-in for the host IDE's SmartList: a list small in memory when it holds one element (here a plain ArrayList).
package com.intellij.util;

import java.util.ArrayList;

public class SmartList<E> extends ArrayList<E> {
}
