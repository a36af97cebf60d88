package androidx.lifecycle.y;

/**
 * Resource id used as the view tag for the view tree view model store owner.
 */
public final class a {
  /**
   * Assigned in a static block, so not a compile-time constant.
   */
  public static final int view_tree_view_model_store_owner;

  static {
    view_tree_view_model_store_owner = 2131296994;
  }
}
