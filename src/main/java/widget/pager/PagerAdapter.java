/*
 * Abstract base for page adapters: subclasses supply the page count, titles, page creation and
 * removal, the primary page and saved state. The base only owns a DataSetObservable through which
 * observers are registered and unregistered, and gives defaults for item position and page width.
 */
package widget.pager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    /**
     * Created once in the constructor; both observer methods forward to it.
     */
    private final DataSetObservable observable;

    public abstract void finishUpdate(ViewGroup container);

    public abstract boolean isViewFromObject(View view, Object obj);

    public abstract void startUpdate(ViewGroup container);

    public PagerAdapter() {
        this.observable = new DataSetObservable();
    }

    public abstract int getCount();

    public abstract CharSequence getPageTitle(int i);

    public abstract void restoreState(Parcelable state, ClassLoader loader);

    void lockObserver(DataSetObserver observer) {
        // Only takes the adapter's lock; the observer is not used
        synchronized (this) {
        }
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        this.observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.observable.unregisterObserver(observer);
    }

    /**
     * Every object reports -1 unless a subclass overrides this.
     */
    public int getItemPosition(Object object) {
        return -1;
    }

    /**
     * Every page reports width 1.0 unless a subclass overrides this.
     */
    public float getPageWidth(int position) {
        return 1.0f;
    }

    public abstract Parcelable saveState();

    public abstract void setPrimaryItem(ViewGroup container, int position, Object object);

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);
}
