/*
 * Wraps a platform AccessibilityRecord so its scroll and index fields can be set through instance
 * setters, with equality and hashing delegated to the wrapped record. Two static helpers set the
 * max scroll offsets on a raw record instead.
 */
package app.accessibility;

import android.view.accessibility.AccessibilityRecord;

/**
 * Wrapper around an {@link AccessibilityRecord}.
 */
public class AccessibilityRecordCompat {

  private final AccessibilityRecord record;

  /**
   * The cast throws ClassCastException for any non-null argument that is not an
   * AccessibilityRecord. A null argument is kept: equals and hashCode tolerate it, but the setters
   * do not.
   */
  public AccessibilityRecordCompat(Object source) {
    record = (AccessibilityRecord) source;
  }

  public static AccessibilityRecordCompat obtain() {
    return new AccessibilityRecordCompat(AccessibilityRecord.obtain());
  }

  public static void setMaxScrollX(AccessibilityRecord record, int scrollX) {
    record.setMaxScrollX(scrollX);
  }

  public static void setMaxScrollY(AccessibilityRecord record, int scrollY) {
    record.setMaxScrollY(scrollY);
  }

  public void setFromIndex(int fromIndex) {
    record.setFromIndex(fromIndex);
  }

  public void setItemCount(int itemCount) {
    record.setItemCount(itemCount);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof AccessibilityRecordCompat)) {
      return false;
    }
    AccessibilityRecordCompat other = (AccessibilityRecordCompat) obj;
    if (record == null) {
      if (other.record != null) {
        return false;
      }
    } else if (!record.equals(other.record)) {
      return false;
    }
    return true;
  }

  public void setScrollable(boolean scrollable) {
    record.setScrollable(scrollable);
  }

  public void setToIndex(int toIndex) {
    record.setToIndex(toIndex);
  }

  @Override
  public int hashCode() {
    return record == null ? 0 : record.hashCode();
  }
}
