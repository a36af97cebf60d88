/*
 * Shows a list of pulse-oximetry readings in a RecyclerView and lets the user swipe a row left to
 * delete it. onCreateView finds the list and calls setupRecyclerView, which attaches a
 * PoListAdapter, an ItemTouchHelper that passes swiped positions to the adapter's removeItem, and
 * a decoration that paints red gaps while rows animate. The host context must implement
 * OnPoListFragmentListener; onAttach stores it and the adapter later calls it with a reading's
 * time. The items list is handed to the adapter by reference, and a new list reaches an existing
 * adapter only through setItems followed by refreshAdapter.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.po;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main2.health.db.oxygen.OxygenReading;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.records.po.adapter.PoListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Contexts attaching this fragment MUST implement the {@link OnPoListFragmentListener}
 * interface.
 */
@SuppressLint("ValidFragment")
public class PoListFragment extends Fragment {

    /**
     * Only replaces the field; an adapter that already exists keeps its old list until
     * refreshAdapter is called.
     */
    public void setItems(List<OxygenReading> items) {
        this.items = items;
    }

    /**
     * Starts non-null so a fragment built with the no-argument constructor gives the adapter an
     * empty list.
     */
    private List<OxygenReading> items = new ArrayList<>();

    /**
     * Set in onAttach and cleared in onDetach, but setupRecyclerView has already passed the value
     * to the adapter, which keeps its own reference.
     */
    private OnPoListFragmentListener listener;
    /**
     * Assigned in onCreateView; until then refreshAdapter and the swipe callback's onSwiped have
     * no list to act on.
     */
    private RecyclerView recyclerView;

    /**
     * The list object itself is later handed to the adapter, so the caller and the adapter share
     * it.
     */
    public PoListFragment(List<OxygenReading> items) {
        this.items = items;

    }

    /**
     * Used when the system recreates the fragment; it starts with no items.
     */
    public PoListFragment() {
    }

    /**
     * Expects listener to be set already; the fragment lifecycle runs onAttach before
     * onCreateView, which calls this method.
     */
    private void setupRecyclerView() {

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

         recyclerView.setAdapter(new PoListAdapter(getContext(), listener, items));

        // Tells RecyclerView that adapter changes never resize the list itself, so it can skip a
        // full relayout on each insert or removal.
        recyclerView.setHasFixedSize(true);

        setupSwipeToDelete();
        setupUnderlayDecoration();
    }
    /**
     * The decoration's onDraw runs before the rows are drawn, so the red band it paints sits under
     * the rows. It fills the gap that is left while rows slide to close up after a removal.
     */
    private void setupUnderlayDecoration() {
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            Drawable underlay;
            boolean initialized;

            private void initialize() {
                underlay = new ColorDrawable(Color.RED);
                initialized = true;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // The drawable is created on the first draw and reused for every later frame.
                if (!initialized) {
                    initialize();
                }

                // Paints only while the item animator is running; in a still frame nothing is
                // drawn.
                if (parent.getItemAnimator().isRunning()) {

                    int width = parent.getWidth();

                    // iterate the visible items and draw the red background for removed ones
                    int childCount = parent.getLayoutManager().getChildCount();
                    View lastViewComingDown = null;
                    View firstViewComingUp = null;

                    // this is fixed
                    int left = 0;
                    int right = width;

                    int top = 0;
                    int bottom = 0;
                    // Keeps the last child that is shifted upward (negative translation, still
                    // sliding down) and the first child that is shifted downward (positive
                    // translation, sliding up). Example: if children 1 and 2 are negative and 3
                    // and 4 are positive, the loop keeps child 2 and child 3.
                    for (int i = 0; i < childCount; i++) {
                        View child = parent.getLayoutManager().getChildAt(i);

                        if (child.getTranslationY() < 0) {
                            // view is coming down
                            lastViewComingDown = child;
                        } else if (child.getTranslationY() > 0) {
                            // view is coming up
                            if (firstViewComingUp == null) {
                                firstViewComingUp = child;
                            }
                        }
                    }
                    // Example: a row with bottom 300 and translation -40 gives top 260, and a row
                    // with top 300 and translation +60 gives bottom 360, so the band runs from 260
                    // to 360 across the full width.
                    if (lastViewComingDown != null && firstViewComingUp != null) {
                        // views are coming down AND going up to fill the void
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    } else if (lastViewComingDown != null) {
                        // views are going down to fill the void
                        top = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        // Example: bottom 300 with translation -50 paints 250 to 300, the strip
                        // the row has not yet covered.
                        bottom = lastViewComingDown.getBottom();
                    } else if (firstViewComingUp != null) {
                        // views are coming up to fill the void
                        top = firstViewComingUp.getTop();
                        // Mirrors the case above: the band runs from the row's final top down to
                        // where it is currently drawn.
                        bottom = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    }
                    // When no child is translated, top and bottom stay 0, which gives an empty
                    // rectangle, so nothing is painted.
                    underlay.setBounds(left, top, right, bottom);
                    underlay.draw(c);
                }
                super.onDraw(c, parent, state);
            }
        });
    }

    /**
     * SimpleCallback(0, LEFT) allows no drag directions and only a left swipe.
     */
    private void setupSwipeToDelete() {
        androidx.recyclerview.widget.ItemTouchHelper.SimpleCallback swipeLeftHandler
                = new androidx.recyclerview.widget.ItemTouchHelper.SimpleCallback(0, androidx.recyclerview.widget.ItemTouchHelper.LEFT) {
            // These drawables and the margin are built by initialize on the first onChildDraw,
            // using the fragment's context and resources.
            Drawable background;
            Drawable xMark;
            int xMarkMargin;
            boolean initialized;


            // Returns 0 for a row the adapter reports as pending removal, so an undo row cannot be
            // swiped a second time; other rows get the LEFT direction given to the constructor.
            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                PoListAdapter adapter
                        = (PoListAdapter) recyclerView.getAdapter();
                if (adapter != null && adapter.isPendingRemoval(position)) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            private void initialize() {
                background = new ColorDrawable(Color.RED);
                xMark = androidx.core.content.ContextCompat.getDrawable(PoListFragment.this.getContext(), R.drawable.ic_delete_black_24dp);
                // SRC_ATOP keeps the icon's shape but paints it white, so it shows against the red
                // background.
                xMark.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                xMarkMargin = (int) PoListFragment.this.getContext().getResources().getDimension(R.dimen.ic_delete_black_margin);
                initialized = true;
            }

            // No drag directions are registered, so this is never asked to reorder rows; false
            // means nothing moves.
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                // Reads the list through the fragment's recyclerView field, because this callback
                // has no list parameter.
                int swipedPosition = viewHolder.getAdapterPosition();
                PoListAdapter adapter = (PoListAdapter) recyclerView.getAdapter();
                if (adapter != null)  adapter.removeItem(swipedPosition);
            }


            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                View itemView = viewHolder.itemView;

                // skip view holders that are already swiped away
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    // not interested in those
                    return;
                }

                if (!initialized) {
                    initialize();
                }

                // draw red background
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                // The rectangle runs from the row's right edge plus dX to that edge. dX is
                // negative when swiping left, so the red area grows as the row moves: right 1080
                // with dX -300 gives a red area from 780 to 1080.
                background.draw(c);

                // draw ic_delete_black_24dp mark
                int itemHeight = itemView.getBottom() - itemView.getTop();
                int intrinsicWidth = xMark.getIntrinsicWidth();
                int intrinsicHeight = xMark.getIntrinsicHeight();


                // The icon is placed against the right edge, inset by the margin, and centred
                // vertically. Example: right 1080, margin 32 and a 48-pixel icon give 1000 to
                // 1048; a row from 100 to 260 gives a top of 100 + (160 - 48) / 2 = 156.
                int xMarkLeft = itemView.getRight() - xMarkMargin - intrinsicWidth;
                int xMarkRight = itemView.getRight() - xMarkMargin;
                int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                int xMarkBottom = xMarkTop + intrinsicHeight;
                xMark.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);

                // The icon is drawn at a fixed place whatever dX is; the helper calls this before
                // the rows are drawn, so the sliding row hides the icon until it has moved past
                // it.
                xMark.draw(c);

                // The superclass applies dX as the row's translation; without this call the row
                // would not follow the finger.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

        };
        androidx.recyclerview.widget.ItemTouchHelper mItemTouchHelper = new androidx.recyclerview.widget.ItemTouchHelper(swipeLeftHandler);
        // Hooks the callback's touch handling and drawing onto the list.
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }


    @Override
    public void onDestroy() {
        Log.d("POListFragment", "onDestroy");
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("POListFragment", "onCreateView");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_po_list, container, false);
        // Set the adapter
        recyclerView = view.findViewById(R.id.po_recyclerview);
        // recyclerView must be assigned before this call, because every setup step uses it.
        setupRecyclerView();



        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, not at the first deletion, when the host does not implement the
        // callback.
        if (context instanceof OnPoListFragmentListener) {
            listener = (OnPoListFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnPOListFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only this field is cleared; the adapter created in onCreateView still holds the earlier
        // listener.
        listener = null;
    }

    @Override
    public void onPause() {
        Log.d("POListFragment", "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d("POListFragment", "onResume");
        super.onResume();
    }

    @Override
    public void onStop() {
        Log.d("POListFragment", "onStop");
        super.onStop();
    }
    /**
     * Needs onCreateView to have run and the adapter to be a PoListAdapter; it hands the current
     * items field to the adapter.
     */
    public void refreshAdapter(){
        ((PoListAdapter)recyclerView.getAdapter()).setItems(items);
    }
    /**
     * PoListAdapter.onItemRemoved calls this with the reading's time string.
     */
    public interface OnPoListFragmentListener {
        void onPoDeleteRequested(String time);
    }
}
