/*
 * Turns cursor rows into model objects through a CursorCreator and caches each one by row
 * position, so a row is built at most once. getModel reads the current row, and getModel(int)
 * reads any row and puts the cursor back where it was. fillCache walks every row to build all
 * models, and getListModel returns the cached models in row order. close clears the cache before
 * closing the wrapped cursor.
 */
package com.calvotor.common_lib.database;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.util.SparseArray;

import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;

public class ModelCursor<T> extends CursorWrapper {
    private final SparseArray<T> mCache;
    private final CursorCreator<T> mFactory;

    public ModelCursor(Cursor cursor, CursorCreator<T> factory) {
        super(cursor);
        if(cursor!=null) {
            // The row count is used as the initial capacity. With a null cursor the cache stays
            // null and both getModel methods return null before touching it.
            this.mCache= new SparseArray<T>(cursor.getCount());
        } else {
            this.mCache=null;
        }
        this.mFactory= factory;
    }

    public final T getModel() {
        final Cursor c = getWrappedCursor();

        if (c == null)
            return null;

        final int position = c.getPosition();
        // A row already built is returned as is, so later changes to the cursor's data for that
        // row are not seen.
        T obj = mCache.get(position);
        if (obj == null) {
            obj= mFactory.createFromCursor(c, mFactory.getClassName());
            mCache.put(position, obj);
        }
        return obj;
    }

    public final T getModel(int position) {
        final Cursor c = getWrappedCursor();

        if (c == null)
            return null;

        final int currentPosition = c.getPosition();
        T obj = mCache.get(position);
        if (obj == null) {
            // The cursor moves only on a cache miss, and it moves back afterward so the caller's
            // current position is unchanged.
            c.moveToPosition(position);
            obj= mFactory.createFromCursor(c, mFactory.getClassName());
            mCache.put(position, obj);
            c.moveToPosition(currentPosition);
        }
        return obj;
    }

    public final ArrayList<T> getListModel() {
        ArrayList<T> list= new ArrayList<T>();
        if(mCache!=null && mCache.size()!=0) {
            for(int i=0;i< mCache.size();i++) {
                // The cached models in row order, whichever rows were built.
                list.add(mCache.valueAt(i));
            }
        }
        return list;
    }

    @Override
    public Uri getNotificationUri() {
        return null;
    }

    final void fillCache() {
        try {
            final Cursor c = getWrappedCursor();
            // moveToFirst returns false on an empty cursor, so nothing is built. Otherwise each
            // getModel call caches the row the cursor is on. Any exception is printed and
            // swallowed, keeping whatever rows were cached so far.
            if(c!=null && c.moveToFirst()) {
                do {
                    getModel();
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Utils.printStackTrace(e);
        }
    }

    @Override
    public void close() {
        mCache.clear();
        super.close();
    }
}
