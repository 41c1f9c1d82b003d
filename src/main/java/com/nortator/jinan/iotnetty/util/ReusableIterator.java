package com.nortator.jinan.iotnetty.util;

import java.util.Iterator;

/**
 * A replacement for {@link Iterator} which supports rewinding.
 * 
 * @param <E> the type of elements returned by this iterator
 */
public interface ReusableIterator<E> extends Iterator<E> {

  /**
   * Resets the iterator back to its initial state.
   */
  void rewind();
}
