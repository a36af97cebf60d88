/*
 * Shows glucose readings in a RecyclerView where swiping a row left hands it to GlsAdapter for
 * delayed removal. While the row is swiping, red is drawn behind it; while the remaining rows
 * animate into place, red is drawn in the gap they leave. The host activity must implement
 * GlsListListener. onAttach stores that listener, and onCreateView then builds the adapter with it
 * and the current items list. Callers swap data with setItems followed by refreshAdapter; before
 * the view exists, only the list is replaced and setupRecyclerView picks it up later.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.chart;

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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenmerex.shane.drugs_new.R;
import com.zenmerex.shane.drugs_new.main2.health.db.glucose.GlucoseReading;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.gls.adapter.GlsAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class GlsListFragment extends Fragment {
    /**
     * Shared with the adapter: setupRecyclerView hands this same list reference to GlsAdapter, and
     * refreshAdapter passes whatever list setItems last stored.
     */
    private List<GlucoseReading> items = new ArrayList<>();

    /**
     * Implemented by the host activity; GlsAdapter.onItemRemoved calls it with the time string of
     * the removed reading.
     */
    public interface GlsListListener {
        void onGlsDeleteRequested(String time);
    }

    private RecyclerView recyclerView;
    /**
     * Set in onAttach, which runs before onCreateView, so the adapter built in setupRecyclerView
     * receives the attached activity.
     */
    private GlsListFragment.GlsListListener listener;

    /**
     * Keeps the caller's list by reference rather than copying it.
     */
    public GlsListFragment(List<GlucoseReading> items) {
        this.items = items;
    }

    /**
     * Used when the system recreates the fragment; it starts with no items.
     */
    public GlsListFragment() {
    }

    /**
     * Fills the space a removed row leaves while the item animator runs. ItemDecoration.onDraw
     * paints beneath the children, so the red shows only where rows have moved away.
     */
    private void addSwipeBackground() {
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // Created lazily on the first draw and reused for every later frame.
            boolean backgroundReady;
            Drawable background;

            private void initBackground() {
                background = new ColorDrawable(Color.RED);
                backgroundReady = true;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

                if (!backgroundReady) {
                    initBackground();
                }

                // Draws only while an animation runs, that is while rows are still translated
                // after a change; otherwise nothing extra is painted.
                if (parent.getItemAnimator().isRunning()) {

                    int width = parent.getWidth();
                    int index = 0;
                    int count = parent.getLayoutManager().getChildCount();
                    View aboveView = null;
                    View belowView = null;

                    // aboveView ends as the last child shifted upward (negative translationY),
                    // since each match overwrites it; belowView is the first child shifted
                    // downward.
                    while (index < count) {

                        final View child = parent.getLayoutManager().getChildAt(index);

                        if (child.getTranslationY() < 0) {
                            aboveView = child;
                        } else if (child.getTranslationY() > 0) {
                            if (belowView == null) {
                                belowView = child;
                            }
                        }

                        index++;
                    }

                    int top, bottom;

                    // Both sides moved: the strip runs between the two shifted edges. For example,
                    // aboveView bottom 300 with translation -100 and belowView top 300 with
                    // translation 120 give top 200 and bottom 420, a 220 px red band.
                    if (aboveView != null && belowView != null) {
                        top = aboveView.getBottom() + (int) aboveView.getTranslationY();
                        bottom = belowView.getTop() + (int) belowView.getTranslationY();
                    } else if (aboveView != null) {
                        top = aboveView.getBottom() + (int) aboveView.getTranslationY();
                        bottom = aboveView.getBottom();
                    } else if (belowView != null) {
                        top = belowView.getTop();
                        bottom = belowView.getTop() + (int) belowView.getTranslationY();
                    } else {
                        // No translated child gives zero-height bounds, so the draw below paints
                        // nothing.
                        top = 0;
                        bottom = 0;
                    }

                    background.setBounds(0, top, width, bottom);
                    background.draw(c);
                }

                super.onDraw(c, parent, state);
            }
        });
    }

    /**
     * Installs an ItemTouchHelper that allows left swipes only, with zero drag flags, and passes
     * swiped rows to the adapter for delayed removal.
     */
    private void attachSwipeToDelete() {

        // enable swipe-to-dismiss on the list
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback =
                new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

                    // The icon, margin and background are loaded by initDeleteResources on the
                    // first onChildDraw, when the fragment has a context to resolve resources.
                    Drawable deleteIcon;
                    int iconMargin;
                    boolean initialized;
                    private Drawable deleteBackground;

                    private void initDeleteResources() {

                        deleteBackground = new ColorDrawable(Color.RED);
                        deleteIcon = ContextCompat.getDrawable(GlsListFragment.this.getContext(), R.drawable.ic_delete_black_24dp);
                        // Tinted white so the icon stands out on the red background.
                        deleteIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                        iconMargin = (int) (GlsListFragment.this.getContext().getResources().
                                getDimension(R.dimen.ic_delete_black_margin));

                        initialized = true;
                    }

                    @Override
                    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                  float dX, float dY, int actionState, boolean isCurrentlyActive) {

                        View itemView = viewHolder.itemView;

                        // don't draw when the item has no adapter position
                        if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                            return;
                        }

                        if (!initialized) {
                            initDeleteResources();
                        }

                        // dX is negative for a left swipe, so the red area runs from the right
                        // edge minus the swipe distance to the right edge; right 1080 with dX -300
                        // paints 780 to 1080.
                        deleteBackground.setBounds(itemView.getRight() + (int) dX, itemView.getTop(),
                                itemView.getRight(), itemView.getBottom());
                        deleteBackground.draw(c);

                        // calculate position of delete icon
                        int itemHeight = itemView.getBottom() - itemView.getTop();
                        int intrinsicWidth = deleteIcon.getIntrinsicWidth();
                        int intrinsicHeight = deleteIcon.getIntrinsicHeight();
                        // The icon is right-aligned inside the row by iconMargin and centred
                        // vertically; a 150 px row with a 48 px icon puts its top at row top + 51.
                        int deleteIconLeft = itemView.getRight() - iconMargin - intrinsicWidth;
                        int deleteIconRight = itemView.getRight() - iconMargin;
                        int deleteIconTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
                        int deleteIconBottom = deleteIconTop + intrinsicHeight;
                        deleteIcon.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);
                        deleteIcon.draw(c);

                        // The super call translates the row by dX after the background and icon
                        // are drawn, so the row slides over them.
                        super.onChildDraw(c, recyclerView, viewHolder, dX, dY,
                                actionState, isCurrentlyActive);
                    }

                    @Override
                    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                        // Returning false rejects moves; drag is also off through the zero drag
                        // flags.
                        return false;
                    }

                    @Override
                    public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {

                        // get position that corresponding to a touched item
                        int position = viewHolder.getAdapterPosition();

                        // Uses the fragment's recyclerView field; the adapter receives the swiped
                        // position and schedules the removal itself.
                        GlsAdapter adapter = (GlsAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.scheduleRemoval(position);
                        }
                    }

                    @Override
                    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                        int position = viewHolder.getAdapterPosition();
                        GlsAdapter adapter = (GlsAdapter) recyclerView.getAdapter();
                        // A row already pending removal reports no swipe directions, so it cannot
                        // be swiped again while its undo button shows.
                        if (adapter != null && adapter.isPendingRemoval(position)) {
                            return 0;
                        }

                        return super.getSwipeDirs(recyclerView, viewHolder);
                    }
                };

        ItemTouchHelper touchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Sets the adapter before adding the touch helper and decoration. The adapter gets the
     * listener stored by onAttach and the current items.
     */
    private void setupRecyclerView() {

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new GlsAdapter(getContext(), listener, items));
        recyclerView.setHasFixedSize(true);

        attachSwipeToDelete();
        addSwipeBackground();
    }

    @Override
    public void onDestroy() {
        Log.d("GLSListFragment", "onDestroy");
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gls_list, container, false);

        recyclerView = view.findViewById(R.id.gls_recyclerview);
        setupRecyclerView();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof GlsListFragment.GlsListListener) {
            listener = (GlsListFragment.GlsListListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnBPMListFragmentListener");
        }
    }

    /**
     * Only replaces the reference; the screen changes when refreshAdapter runs or when
     * onCreateView builds the adapter.
     */
    public void setItems(List<GlucoseReading> records) {
        this.items = records;
    }

    @Override
    public void onPause() {
        Log.d("GLSListFragment", "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d("GLSListFragment", "onResume");
        super.onResume();
    }

    /**
     * Does nothing until onCreateView has assigned recyclerView; after that it pushes the latest
     * items into the existing GlsAdapter.
     */
    public void refreshAdapter(){
        if (recyclerView != null){
            ((GlsAdapter)recyclerView.getAdapter()).setItems(items);
        }
    }
}
