package androidx.lifecycle.x;

/**
 * Resource id used as the view tag for the view tree lifecycle owner.
 */
public final class a {
  /**
   * Assigned in a static block, so not a compile-time constant.
   */
  public static final int view_tree_lifecycle_owner;

  static {
    view_tree_lifecycle_owner = 2131296992;
  }
}
