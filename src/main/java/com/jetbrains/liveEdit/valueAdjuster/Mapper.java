/*
 * Two-way conversion between an int slider position and a value of type T.
 */
package com.jetbrains.liveEdit.valueAdjuster;

/** Maps slider positions to values and back. */
public interface Mapper<T> {
  T getRealValue(int sliderValue);

  int getSliderValue(T realValue);
}
