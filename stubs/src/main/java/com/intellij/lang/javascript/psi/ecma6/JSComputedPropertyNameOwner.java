// Stand-in for the JavaScript plug-in's JSComputedPropertyNameOwner: a member whose name may be computed ([expr]).
package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.ecmascript6.psi.ES6ComputedName;
import com.intellij.lang.javascript.psi.JSElement;

public interface JSComputedPropertyNameOwner extends JSElement {
  ES6ComputedName getComputedPropertyName();
}
