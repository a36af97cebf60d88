/*
 * Lists blood-pressure readings in a RecyclerView backed by BpmListAdapter, with swipe-left to
 * delete. The host context must implement OnBpmListFragmentListener, or onAttach throws; that
 * listener is handed to the adapter, which reports deletions through it. An ItemTouchHelper
 * callback draws a red strip and a white delete icon under a swiped row and passes the swipe to
 * the adapter's scheduleRemoval. An item decoration paints red over the gap while the remaining
 * rows animate. Records come from the constructor or setRecords, and refreshRecords pushes them to
 * the adapter.
 */
package com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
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
import com.zenmerex.shane.drugs_new.main2.health.db.bp.BpReading;
import com.zenmerex.shane.drugs_new.main2.healthrecord.datainfo.list.adapter.BpmListAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class BpmListFragment extends Fragment
{
    /**
     * Shared by reference with the adapter created in setupRecyclerView.
     */
    private List<BpReading> records = new ArrayList<>();
    /**
     * Set in onAttach, which runs before onCreateView, so it is ready when the adapter is built.
     */
    private OnBpmListFragmentListener listener;
    private RecyclerView recyclerView;


    /**
     * Implemented by the host; it receives the time string of the reading to delete.
     */
    public interface OnBpmListFragmentListener {
        void onBpmDeleteRequested(String time);
    }

    /**
     * Fills the gap left by a removed row with red while the other rows slide into place.
     */
    private void addSwipeBackground() {
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // The drawable is created on the first draw instead of when the decoration is built.
            Drawable background;
            boolean backgroundReady;

            private void initBackground() {
                background = new ColorDrawable(Color.RED);
                backgroundReady = true;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                if (!backgroundReady)
                    initBackground();

                // Paints only while the item animator runs; when the list is at rest nothing extra
                // is drawn.
                if (parent.getItemAnimator().isRunning()) {
                    int rightEdge = parent.getWidth();
                    int topEdge = 0;
                    int bottomEdge = 0;

                    // Only the children currently laid out are scanned.
                    int itemCount = parent.getLayoutManager().getChildCount();
                    View lastViewComingDown = null;
                    View firstViewComingUp = null;

                    // left stays 0 and the right edge is the parent width, so the strip spans the
                    // full width.
                    int left = 0;
                    for (int i = 0; i < itemCount; i++)
                    {
                        View v = parent.getLayoutManager().getChildAt(i);

                        // Negative translationY means a view is still above its final place and
                        // moving down; the last such view marks the top of the gap. The first view
                        // with positive translationY marks the bottom.
                        if (v.getTranslationY() < 0)
                            lastViewComingDown = v;
                        else if (v.getTranslationY() > 0)
                            if (firstViewComingUp == null)
                                firstViewComingUp = v;
                    }
                    // Example: a view moving down with bottom 300 and translationY -50 gives a top
                    // of 250; a view moving up with top 300 and translationY 100 gives a bottom of
                    // 400, so red fills 250..400.
                    if (lastViewComingDown != null && firstViewComingUp != null) {
                        // views are coming down AND going up to meet
                        topEdge = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottomEdge = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    } else if (lastViewComingDown != null) {
                        // views are going down to meet
                        topEdge = lastViewComingDown.getBottom() + (int) lastViewComingDown.getTranslationY();
                        bottomEdge = lastViewComingDown.getBottom();
                    } else if (firstViewComingUp != null) {
                        // views are coming up to meet
                        topEdge = firstViewComingUp.getTop();
                        bottomEdge = firstViewComingUp.getTop() + (int) firstViewComingUp.getTranslationY();
                    }

                    // If no moving view was found, top and bottom stay 0 and the strip has no
                    // height.
                    background.setBounds(left, topEdge, rightEdge, bottomEdge);
                    background.draw(c);

                }
                super.onDraw(c, parent, state);
            }


        });
    }

    /**
     * Enables swipe-left on rows; a swipe only marks the row through scheduleRemoval, with no drag
     * reordering.
     */
    private void attachSwipeToDelete() {
        ItemTouchHelper.SimpleCallback swipeHelper = new ItemTouchHelper.SimpleCallback
                (0, ItemTouchHelper.LEFT) {
            Drawable swipeBackground;
            Drawable deleteIcon;
            int iconMargin;
            boolean initialized;

            // Runs on the first draw; it needs getContext() to be non-null. The icon is tinted
            // white to stand out on the red.
            private void initDrawables() {
                swipeBackground = new ColorDrawable(Color.RED);

                deleteIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_delete_black_24dp);
                deleteIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

                Resources resources = getContext().getResources();
                iconMargin = (int) resources.getDimension(R.dimen.ic_delete_black_margin);

                initialized = true;
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder,
                          float dX, float dY, int actionState,
                          boolean isCurrentlyActive)
            {
                View itemView = viewHolder.itemView;

                // if animating to dismiss a viewholder return since there exists no background view
                // for that viewholder (was removed in the adapter)
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;

                if (!initialized)
                    initDrawables();

                // draw red background
                swipeBackground.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                swipeBackground.draw(c);


                int itemHeight = itemView.getBottom() - itemView.getTop();

                int deleteIconWidth = deleteIcon.getIntrinsicWidth();
                int deleteIconHeight = deleteIcon.getIntrinsicHeight();

                // The icon sits iconMargin in from the item's right edge; its position does not
                // depend on dX.
                int deleteIconRight = itemView.getRight() - iconMargin;
                int deleteIconLeft = deleteIconRight - deleteIconWidth;

                // Centres the icon vertically. For example, an item height of 120 and an icon
                // height of 48 give an offset of 36 from the top.
                int deleteIconTop = itemView.getTop() + (itemHeight - deleteIconHeight) / 2;
                int deleteIconBottom = deleteIconTop + deleteIconHeight;

                deleteIcon.setBounds(deleteIconLeft,
                        deleteIconTop,
                        deleteIconRight,
                        deleteIconBottom);

                deleteIcon.draw(c);

                // The superclass call then applies the swipe translation to the row itself.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
                int swipePosition = viewHolder.getAdapterPosition();
                BpmListAdapter adapter = (BpmListAdapter) recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.scheduleRemoval(swipePosition);
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder source,
                                  RecyclerView.ViewHolder target) {
                // Returning false means rows are never reordered.
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int position = viewHolder.getAdapterPosition();
                BpmListAdapter adapter = (BpmListAdapter) recyclerView.getAdapter();
                if (adapter != null && adapter.isPendingRemoval(position))
                    return 0;

                return super.getSwipeDirs(recyclerView, viewHolder);
            }
        };

        ItemTouchHelper swipeToDeleteHelper = new ItemTouchHelper(swipeHelper);
        swipeToDeleteHelper.attachToRecyclerView(recyclerView);
    }

    public BpmListFragment(List<BpReading> records) {
        this.records = records;
    }

    /**
     * Used when the system recreates the fragment; it starts with no records.
     */
    public BpmListFragment() {
    }

    /**
     * The adapter receives the listener and the current records list; the swipe helpers are
     * attached to the same view.
     */
    private void setupRecyclerView()
    {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new BpmListAdapter(getContext(), listener, records));
        // Declares that adapter changes do not resize the RecyclerView itself.
        recyclerView.setHasFixedSize(true);

        attachSwipeToDelete();
        addSwipeBackground();
    }

    @Override
    public void onDestroy() {
        Log.d("BPMListFragment", "onDestroy");
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_bpm_list, container, false);
        // recyclerView must be set before setupRecyclerView, which uses it.
        recyclerView = view.findViewById(R.id.bpm_recyclerview);
        setupRecyclerView();

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the listener fails here with a RuntimeException, before
        // any view is created.
        if (context instanceof OnBpmListFragmentListener) {
            listener = (OnBpmListFragmentListener) context;
        }
        else {
            throw new RuntimeException(context.toString()
                    + " must implement OnBPMListFragmentListener");
        }
    }

    /**
     * Only stores the list; call refreshRecords to show it.
     */
    public void setRecords(List<BpReading> records) {
        this.records = records;
    }

    @Override
    public void onPause() {
        Log.d("BPMListFragment", "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d("BPMListFragment", "onResume");
        super.onResume();
    }

    /**
     * Does nothing before onCreateView has assigned recyclerView.
     */
    public void refreshRecords() {
        if (recyclerView != null)
            ((BpmListAdapter) recyclerView.getAdapter()).setItems(records);
    }
}
