package cn.calnolor.walkday;

import android.util.SparseIntArray;

import e.k.d;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers this app's data-binding mapper with the superclass; a() lists the sub-mappers it
 * delegates to.
 */
public class DataBinderMapperImpl extends d {

  static {
    new SparseIntArray(0);
  }

  @Override
  public List<d> a() {
    // Capacity 1 matches the single mapper added below.
    ArrayList<d> result = new ArrayList<d>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
